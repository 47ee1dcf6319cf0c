/*
 * Collects writes in an in-memory buffer, and on close copies the bytes into recordData at offset
 * and stores the whole array as an existing record in a named RecordStore. Callers get a stream
 * from open, write their fields, and must close it for anything to be saved.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class StreamFactory extends DataOutputStream {
	public ByteArrayOutputStream buffer;
	public int recordId;
	public byte[] recordData;
	public int offset;
	public String recordName;

	public static DataOutputStream open(int recordId,
			byte[] recordData, int offset,
			String recordName) {
		return new StreamFactory(new ByteArrayOutputStream(),
				recordId, recordData, offset, recordName);
	}

	@Override
	public final void close() throws IOException {
		RecordStore store = null;

		try {
			buffer.flush();

			byte[] bytes = buffer.toByteArray();
			System.arraycopy(bytes, 0, recordData, offset, bytes.length);

			(store = RecordStore.openRecordStore(recordName, false))
					.setRecord(recordId, recordData, 0, recordData.length);
		} catch (RecordStoreFullException ex) {
			throw new IOException("儲存空間已滿");
		} catch (RecordStoreException ex) {
			throw new IOException(ex.getMessage());
		} finally {
			// The store is closed whenever it was opened, and errors from closing are ignored so
			// they cannot replace the original exception.
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (RecordStoreException ex) {
					// スルー (Ignore)
				}
			}
		}
	}

	private StreamFactory(ByteArrayOutputStream buffer,
			int recordId, byte[] recordData, int offset,
			String recordName) {
		super(buffer);

		// The buffer is kept separately because close reads its bytes after the superclass has
		// written into it.
		this.buffer = buffer;
		this.recordId = recordId;
		this.recordData = recordData;
		this.offset = offset;
		this.recordName = recordName;
	}
}

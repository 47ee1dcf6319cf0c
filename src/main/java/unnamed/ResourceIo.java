/*
 * Loads jar resources by name and keeps save data in the "save" record store, where a caller's
 * index i is record id i + 1. prepare has to run first, because readRecord opens the store without
 * creating it. The loaders step the progress hook after each item they load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Jar resources and the save record store. Record index i is record id i + 1 of the store.
 */
public final class ResourceIo {
	public static final String STORE_NAME = "save";

	// 確保存檔區有一筆指定大小的紀錄
	public static void prepare(int size) throws Exception {
		RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
		try {
			if (store.getNumRecords() == 0) {
				// A record is added only when the store is empty, so an existing save is kept
				// whatever its size.
				store.addRecord(new byte[size], 0, size);
			}
		} finally {
			store.closeRecordStore();
		}
	}

	private static byte[] readRecord(int index) throws Exception {
		RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
		try {
			return store.getRecord(index + 1);
		} finally {
			store.closeRecordStore();
		}
	}

	public static DataInputStream openRecordInput(int index) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(readRecord(index)));
	}

	// 寫入的資料在 close 時存回紀錄
	public static DataOutputStream openRecordOutput(int index) throws Exception {
		// The stream starts from the current record bytes, so bytes that are never written keep
		// their saved values when the whole buffer is stored.
		return AppUtil.openStream(index + 1, readRecord(index), 0, STORE_NAME);
	}

	public static DataInputStream openResource(String name) throws IOException {
		// The leading slash resolves the name from the jar root rather than from this class's
		// package.
		InputStream in = ResourceIo.class.getResourceAsStream("/" + name);
		if (in == null) {
			// getResourceAsStream answers null for a missing resource; raising an exception here
			// stops the caller with the name instead.
			throw new IOException("resource not found: " + name);
		}
		return new DataInputStream(in);
	}

	static byte[] readAll(String name) throws IOException {
		DataInputStream in = openResource(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			// read returns -1 at the end of the stream, which ends this loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	// 每行一個字串
	public static String[] loadStrings(String name, Callback progress) throws IOException {
		String[] lines = BaseCanvas.splitByChar(new String(readAll(name), "UTF-8"), '\n');
		// The progress hook steps once for the whole file, not once per line.
		progress.step();
		return lines;
	}

	// 0 主題音樂, 1 失敗, 2 勝利, 3 出牌
	public static Sound[] loadSounds(String name, Callback progress) {
		Sound[] sounds = new Sound[4];
		for (int i = 0; i < sounds.length; i++) {
			// For example the name "m" loads "m0.mid" to "m3.mid"; a file that fails to load
			// leaves that Sound silent but still counts as a step.
			sounds[i] = new Sound(name + i + ".mid");
			progress.step();
		}
		return sounds;
	}
}

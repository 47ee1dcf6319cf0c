package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array of objects as the portal's server sends them: a() is its length, a(i) its i-th
 * object.
 */
public final class e {
	private JSONArray array;

	public e(String text) {
		this.array = new JSONArray(text);
	}

	public int a() {
		return this.array.length();
	}

	public RecordItem a(int index) {
		JSONObject object = this.array.optJSONObject(index);
		return new RecordItem(object == null ? new JSONObject() : object);
	}
}

package unnamed;

import org.json.JSONObject;

/**
 * One JSON object of a server answer: get answers null for a missing key or a JSON null,
 * getString the value as text (numbers too).
 */
public final class RecordItem {
	private JSONObject object;

	RecordItem(JSONObject object) {
		this.object = object;
	}

	public Object get(String key) {
		Object value = this.object.opt(key);
		return value == JSONObject.NULL ? null : value;
	}

	public String getString(String key) {
		Object value = this.get(key);
		return value == null ? null : value.toString();
	}
}

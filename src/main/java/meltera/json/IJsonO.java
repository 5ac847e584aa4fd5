package meltera.json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSONObject whose nested objects and arrays are IJsonO/IJsonA at every depth, so game code may
 * cast what getJSONObject/getJSONArray return.
 */
public class IJsonO extends JSONObject
{
	/**
	 * Parses text; every nested value is wrapped as it is read.
	 */
	public IJsonO(String text) throws JSONException
	{
		super(new Tokener(text));
	}

	IJsonO(JSONObject o) throws JSONException
	{
		Iterator<String> keys = o.keys();
		while (keys.hasNext())
		{
			String k = keys.next();
			put(k, o.get(k));
		}
	}

	@Override
	public IJsonO getJSONObject(String name) throws JSONException
	{
		return (IJsonO) super.getJSONObject(name);
	}

	@Override
	public IJsonA getJSONArray(String name) throws JSONException
	{
		return (IJsonA) super.getJSONArray(name);
	}

	/**
	 * Reads values innermost first, so children are already wrapped when their parent is copied.
	 */
	static class Tokener extends JSONTokener
	{
		Tokener(String text)
		{
			super(text);
		}

		@Override
		public Object nextValue() throws JSONException
		{
			Object v = super.nextValue();
			if (v instanceof JSONObject && !(v instanceof IJsonO))
				return new IJsonO((JSONObject) v);
			if (v instanceof JSONArray && !(v instanceof IJsonA))
				return new IJsonA((JSONArray) v);
			return v;
		}
	}
}

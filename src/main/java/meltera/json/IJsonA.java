package meltera.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSONArray whose elements are IJsonO/IJsonA at every depth (built by IJsonO's parser).
 */
public class IJsonA extends JSONArray
{
	IJsonA(JSONArray a) throws JSONException
	{
		for (int i = 0; i < a.length(); i++)
		{
			put(a.get(i));
		}
	}

	/**
	 * A null entry gives null: the actor lists mark an empty slot that way.
	 */
	@Override
	public IJsonO getJSONObject(int index) throws JSONException
	{
		if (isNull(index))
			return null;
		return (IJsonO) super.getJSONObject(index);
	}

	@Override
	public IJsonA getJSONArray(int index) throws JSONException
	{
		return (IJsonA) super.getJSONArray(index);
	}
}

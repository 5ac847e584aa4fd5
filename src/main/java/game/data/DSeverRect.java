/*
 * Parses a server group with its id, its name and a list of DSever entries, each linked back to
 * this group.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//电信，联通，移动
public class DSeverRect
{
	public int id;
	public String name;
	public List<DSever> severs;
	public DSeverRect(JSONObject json)
	{
		severs = new ArrayList<DSever>();
		try
		{
			id = json.getInt("id");
			name = json.getString("name");
			JSONArray arrayTemp = json.getJSONArray("list");
			// Each element must be a JSON object. A JSONException keeps the servers parsed so far,
			// but a cast failure is not caught.
			for(int i =0; i< arrayTemp.length(); i++)
			{
				DSever temp = new DSever((JSONObject) arrayTemp.get(i), this);
				severs.add(temp);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}

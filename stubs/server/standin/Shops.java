// A plain stand-in for the game's server: the requests of shops, payment, gifts, activities and daily rewards.
package standin;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Shops implements GameServer.Feature
{
	@Override
	public JSONObject answer(GameServer s, String php, Map<String, String> p) throws JSONException, IOException
	{
		switch (php)
		{
		}
		return null;
	}
}

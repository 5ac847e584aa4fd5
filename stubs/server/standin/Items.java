// A plain stand-in for the game's server: the requests of the bag, equipment, outfits, jewels, the job book and recycling.
package standin;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Items implements GameServer.Feature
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

/*
 * Holds one entry of descriptive text fields, filled from a JSON object by set.
 */
package game.conf;

import org.json.JSONException;
import org.json.JSONObject;

public class CCharacter {
	public int		id;
	public String	character;
	public String	profession;
	public String	satus;
	public String	speciallty;
	public String	other;
	public String	boy;
	public String	boyPro;
	public String	boychara;

	/**
	 * JSON keys differ from some field names, for example "specialty" goes to speciallty and
	 * "boy_character" goes to boychara. On a missing key the stack trace is printed and fields
	 * already read keep their new values.
	 */
	public void set(JSONObject jsonData) {
		try {
			this.id = jsonData.getInt("id");
			this.character = jsonData.getString("character");
			this.profession = jsonData.getString("profession");
			this.satus = jsonData.getString("satus");
			this.speciallty = jsonData.getString("specialty");
			this.other = jsonData.getString("other");
			this.boy = jsonData.getString("boy");
			this.boyPro = jsonData.getString("boy_profession");
			this.boychara = jsonData.getString("boy_character");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

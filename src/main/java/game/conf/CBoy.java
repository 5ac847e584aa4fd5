/*
 * Holds one entry's id, picture path, job id, open flag and text, filled by SetData. The -1 and
 * empty-string defaults show it has not been filled yet.
 */
package game.conf;

import meltera.json.IJsonO;

import org.json.JSONException;

public class CBoy {
	public int		id			= -1;
	public String	filePath	= "";
	public int		jobId		= -1;
	public boolean	open		= false;
	public String	charaString	= "";

	public void SetData(IJsonO data) throws JSONException {
		id = data.getInt("id");
		filePath = data.getString("pic");
		jobId = data.getInt("job_id");
		open = data.getBoolean("open");
		charaString = data.getString("msg");
	}
}

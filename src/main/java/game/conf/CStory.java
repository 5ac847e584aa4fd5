/*
 * Builds a list of story records, each with id, pic and name, from a JSON array in order.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CStory {
	public class story{
		public int id;
		public String pic;
		public String name;
		/**
		 * A missing key prints a stack trace and leaves that field and the later ones at their
		 * defaults. The story is still added.
		 */
		public story(IJsonO json){
			try {
				id=json.getInt("id");
				pic=json.getString("pic");
				name=json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<story> data=new ArrayList<story>();
	public CStory(IJsonA json){
		for (int i=0;i<json.length();i++){
			try {
				story s=new story(json.getJSONObject(i));
				data.add(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Builds a list of boy records from a JSON array, one per element, in order.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CNBoy {
	public class boy{
		public int id;
		public String pic;
		public String half;
		public int story_id;
		public String name;
		public int age;
		public String job;
		public String other;
		public String msg1;
		public String msg2;
		public boolean open;
		/**
		 * A missing or mistyped key prints a stack trace and stops reading. That key and all later
		 * ones keep their defaults, for example open stays false and msg2 stays null, and the boy
		 * is still added to data.
		 */
		public boy(IJsonO json){
			try {
				id         = json.getInt("id");
	            pic        = json.getString("pic");
	            half       = json.getString("half");
	            story_id   = json.getInt("story_id");
	            name       = json.getString("name");
	            age        = json.getInt("age");
	            job        = json.getString("job");
	            other      = json.getString("other");
	            msg1       = json.getString("msg1");
	            msg2       = json.getString("msg2");
	            open       = json.getBoolean("open");
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
		}
	}
	public List<boy> data=new ArrayList<boy>();
	
	public CNBoy(IJsonA json) {
		// The catch here only covers getJSONObject failing. Such an element is skipped and the
		// loop continues.
		for (int i=0;i<json.length();i++){
			try {
				boy b = new boy(json.getJSONObject(i));
				data.add(b);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}

/*
 * Fills a PVP opponent from JSON, choosing where the actor comes from by the type field.
 */
package game.conf;

import meltera.json.IJsonO;

import game.data.DActor;
import game.root.RF;
import game.root.RV;

import org.json.JSONException;

public class CPVP {
    public int mc;
    public int type;
    public String actorString;
    public DActor actorData = new DActor();
    public void setActor(IJsonO actorData) throws JSONException {
        mc = actorData.getInt("mc");
        type = actorData.getInt("type");
        // Type 0 writes the nested actor object into the current actorData. After a type 2 call
        // that object is RV.User itself, because type 2 assigns the reference. Types other than 0,
        // 1 and 2 change only mc and type.
        if (type==0){
        	actorString="";
        	this.actorData.setActor(actorData.getJSONObject("actor"));
        }
        if (type==1){
        	actorString=actorData.getString("actor");
        	// A string shorter than six characters leaves actorData as it was.
        	if (actorString.length()>=6){
        		this.actorData=RF.pvpStringToActor(actorString);
        	}
        }
        if (type==2){
        	actorString="";
        	this.actorData=RV.User;
        }
    }
}

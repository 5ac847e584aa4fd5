/*
 * Reads one suit config: its equipment list and four status tables from the keys t2 to t5.
 * disStatus index i holds tier i + 2, so disStatus.get(1) is t3.
 */
package game.conf;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CSuit extends CItemBase {
    
    public class status{
        /**
         * There are six fixed slots. A shorter array leaves trailing nulls, and a longer one
         * throws ArrayIndexOutOfBoundsException at the seventh element.
         */
        public String[] status=new String[6];
        public void setStatus(IJsonA data)throws JSONException{
            for (int i=0;i<data.length();i++){
                status[i]=data.getString(i);
            }
        }
    }

    public List<String> suitEquip = new ArrayList();
    public List<status> disStatus = new ArrayList();

    public CSuit() {
        id = -1;
    }

    /**
     * Appends to suitEquip and disStatus without clearing them. A second call on the same object
     * puts another t2 at index 4 and breaks the index-to-tier mapping.
     */
    public void setCSuit(IJsonO data) throws JSONException {
        id = data.getInt("id");
        nameString = data.getString("name");
        IJsonA equipAry = data.getJSONArray("equip");
        for (int i = 0; i < equipAry.length(); i++) {
            suitEquip.add(equipAry.getString(i));
        }
        IJsonA t2Array = data.getJSONArray("t2");
        status t2Status=new status();
        t2Status.setStatus(t2Array);
        disStatus.add(t2Status);
        IJsonA t3Array = data.getJSONArray("t3");
        status t3Status=new status();
        t3Status.setStatus(t3Array);
        disStatus.add(t3Status);
        
        IJsonA t4Array = data.getJSONArray("t4");
        status t4Status=new status();
        t4Status.setStatus(t4Array);
        disStatus.add(t4Status);
        
        IJsonA t5Array = data.getJSONArray("t5");
        status t5Status=new status();
        t5Status.setStatus(t5Array);
        disStatus.add(t5Status);
        
    }

}

/*
 * Holds sign-in data: reward configs, a table of integers, a combo reward and the next combo day.
 * setDSign replaces all of these from server JSON.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.logic.LBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

//签到信息
public class DSign
{
	//礼物
	public List<DItemTransf> signItemsConf;
	public List<Integer> signTables;
	public DItemTransf speicalItem;
	public int nextComboDay;
	
	public DSign()
	{
		signItemsConf = new ArrayList<DItemTransf>();
		signTables = new ArrayList<Integer>();
	}
	public void setDSign(IJsonO jsonData) throws JSONException
	{
		// A missing key throws after the lists are cleared, so fields read earlier are updated and
		// later ones keep their old values.
		signTables.clear();
		signItemsConf.clear();
		
		// The list just cleared is swapped for the new list from DItemTransf.readGet.
		signItemsConf = DItemTransf.readGet(jsonData.getJSONArray("sgin_cof"));	
			
		// This local shadows the field, and values are appended to the field through
		// this.signTables.
		IJsonA signTables = jsonData.getJSONArray("sgin_table");
		for(int i=0;i<signTables.length();i++)
		{
			int data = signTables.getInt(i);
			this.signTables.add(data);
		}
		//开始读配置
		
		//特殊配置
		speicalItem = new DItemTransf();
		IJsonO speicalData = jsonData.getJSONObject("combo_cof");
		speicalItem.id = speicalData.getInt("id");
		speicalItem.num = speicalData.getInt("num");
		// The numeric type is converted through LBase.getTypeWithInt.
		speicalItem.type = LBase.getTypeWithInt(speicalData.getInt("type"));
		nextComboDay = jsonData.getInt("combo_next_day");
	}
}

/*
 * Holds six stat values for display, with labels in a static array shared by every instance.
 */
package game.data;

import meltera.json.IJsonA;

import org.json.JSONException;

//展示属性数据
public class DStatus
{
	public static String[] statusName;
	public int[] status = new int[6];
	public DStatus()
	{
		for(int i=0;i<status.length;i++)
		{
			status[i] = 0;
		}
		// Each construction reallocates and refills the shared labels.
		statusName = new String[6];
		setStatusName(null);
	}
	//设置属性名称
	public void setStatusName(IJsonA nameData)
	{
		// The labels come from these fixed strings; nameData is not read.
		statusName[0] = "体能";
		statusName[1] = "颜值";
		statusName[2] = "才艺";
		statusName[3] = "造型";
		statusName[4] = "名气";
		statusName[5] = "活跃";
	}
	//设置属性
	public void setStatus(IJsonA statusData) throws JSONException
	{
		// Reads the first six entries in order, so the array must have at least six.
		for(int i=0;i<6;i++)
		{
			status[i] = statusData.getInt(i);
		}
	}
}

/*
 * Holds the logged-in player's ids, spending figures, VIP level and eight actor slots with lock
 * flags. setData fills them from server JSON. disposePlayer resets them to the constructor's -1
 * sentinels and fresh empty arrays.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import org.json.JSONArray;
import org.json.JSONException;

public class DPlayer
{
	public int sid =-1;
	public int uid = -1;		//用户id
	public int allSpendGem = -1;
	public int cost = -1;
	public DActor[] actors;
	public int gemnum = -1;
	public int signTime = -1;

	public DVip vipLevel = new DVip();
	
	public DPlayer()
	{
		actors = new DActor[8];
		// -1 and -2 mark an unloaded VIP level; disposePlayer sets the same values.
		vipLevel.level.setLevel(-1);
		vipLevel.level.setMaxExp(-2);
		vipLevel.level.setNowExp(-1);
		
		actorLock = new boolean[8];
		
	}
	
	public boolean[] actorLock;
	public void disposePlayer()
	{
		sid =-1;
		allSpendGem = -1;
		cost = -1;
		gemnum = -1;
		signTime = -1;

		uid = -1;		//用户id
		actors = new DActor[8];
		vipLevel = new DVip();
		vipLevel.level.setLevel(-1);
		vipLevel.level.setMaxExp(-2);
		vipLevel.level.setNowExp(-1);
		actorLock = new boolean[8];
	}
	public int actorNum()
	{
		int num =0;
		for(int i =0;i<actors.length;i++)
		{
			if(actors[i]!=null)
			{
				num++;
			}
		}
		return num;
	}
	public void setData(IJsonO JSData) throws JSONException
	{
		try
		{
			
			sid = JSData.getInt("sid");
			uid = JSData.getInt("uid");
			vipLevel.level.level = JSData.getInt("vip_level");
			cost = JSData.getInt("cost");
			// The VIP experience is taken from the player's total cost.
			vipLevel.level.nowExp = cost;
			
			JSONArray lockTemp = JSData.getJSONArray("lock_actor");
			// lock_actor needs at least eight entries, and only the string "1" locks a slot.
			for(int i=0;i<actorLock.length;i++)
			{
				if(lockTemp.getString(i).equals("1"))
				{
					actorLock[i] = true;
				}
				else
				{
					actorLock[i] = false;
				}
			}
				
			IJsonA actorArray = JSData.getJSONArray("actors");

			if(actors==null)
			{
				actors = new DActor[8];
			}
			// Actors are written by position: slots beyond the JSON list keep their earlier
			// actors, and a list longer than eight overflows the array.
			for (int i = 0; i < actorArray.length(); i++)
			{
				DActor temp = new DActor();
				if (actorArray.getJSONObject(i) != null)
				{
					temp.setActor(actorArray.getJSONObject(i));
					actors[i] = temp;
				}
			}
		}
		catch (JSONException e)
		{
			// The error is printed and then rethrown, so callers still see the failure.
			e.printStackTrace();
			throw e;
		}

	}
}

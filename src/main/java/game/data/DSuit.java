/*
 * Holds a suit id and count. getConf scans RV.suitConf for the id passed in, not the stored one,
 * and returns null when none matches.
 */
package game.data;

import game.conf.CSuit;
import game.root.RV;

public class DSuit
{
	int id;
	int num;
	
	public DSuit(int id,int num)
	{
		this.id = id;
		this.num = num;
	}
	public CSuit getConf(int id)
	{
		CSuit suitConf;
		for(int i=0;i<RV.suitConf.size();i++)
		{
			suitConf = RV.suitConf.get(i);
			if(suitConf.id == id)
			{
				return suitConf;
			}
		}
		return null;
	}
}

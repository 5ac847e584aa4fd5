/*
 * Tracks progress as chapter number, then slot number, then a 3x3 grid of ints plus a gift value,
 * parsed from nested JSON objects with integer-string keys. A cell counts as done when it is at
 * least 1. Chapter i has max[i] slots (2, 3, 3, 4, 4, 4, 4 for chapters 1 to 7), so it has
 * max[i]*9 cells. getLevelNum counts done cells, getbfb turns the count into a percentage, and
 * getNowLevel uses that percentage to pick the current chapter, kept within 1 to 7.
 */
package game.data;

import android.annotation.SuppressLint;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class DDate {
	public HashMap<Integer,HashMap<Integer,date>> main = new HashMap<Integer,HashMap<Integer,date>>();
	@SuppressLint("UseSparseArrays")
	public DDate(IJsonO json) throws JSONException
	{
		if(json!=null)
		{
			Iterator<String> itchap = json.keys();
			itchap = json.keys();
			while(itchap.hasNext())
			{
				String index = itchap.next();
				IJsonO chapJson = json.getJSONObject(index);
				Iterator<String> itdate = chapJson.keys();
				HashMap<Integer,date> map = new HashMap<Integer,date>();
				while(itdate.hasNext())
				{
					String index1 = itdate.next();
					DDate.date d = new DDate.date(chapJson.getJSONObject(index1));
					map.put(Integer.valueOf(index1), d);
				}
				main.put(Integer.valueOf(index), map);
			}
		}
	}
	/**
	 * A missing chapter yields a new empty map, which is not stored in main.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer,date> getChap(int i)
	{
		HashMap<Integer,date> h = main.get(i);
		if(h==null)
			h = new HashMap<Integer,date>();
		return h;
	}
	public date getDate(HashMap<Integer,date> hash,int i)
	{
		date d = hash.get(i);
		if(d==null)
		{
			d = new date();
			
		}
		return d;
	}
	/**
	 * Stops at the first chapter from 1 upward that is absent from main, and counts it as reached
	 * when the previous chapter is 100 percent done. For example, with chapters 1 and 2 present
	 * and 3 missing, all 27 cells done in chapter 2 gives 3; otherwise the result is 2.
	 */
	public int getNowLevel()
	{
		int max = 0;
		for(int i=1;i<10;i++)
		{
			if(main.get(i)!=null)
				continue;
			else
			{
				if(i==1)
				{
					max = i-1;
				}
				else
				{
					if(getbfb(i-1)>=100)
					{
						max = i;
					}
					else
					{
						max = i-1;
					}
				}
				break;
			}
		}
		if(max>7)
			max=7;
		if(max==0)
			max=1;
		return max;
	}
	/**
	 * i must be 1 to 7, because max[0] is 0 and the array has 8 slots. The division is integer, so
	 * 26 of 27 cells gives 96.
	 */
	public int getbfb(int i)
	{
		int[] max = new int[8];
		max[1] = 2;
		max[2] = 3;
		max[3] = 3;
		max[4] = 4;
		max[5] = 4;
		max[6] = 4;
		max[7] = 4;
		int maxNum = max[i]*9;
		int now = getLevelNum(i);
		return now*100/maxNum;
	}
	public int getNowNum()
	{
		int f = 0;
		for(int i=0;i<10;i++)
		{
			f+=this.getLevelNum(i);
		}
		return f;
	}
	public int getLevelNum(int i)
	{
		int f = 0;
		if(main.get(i)!=null)
		{
			int[] max = new int[8];
			max[1] = 2;
			max[2] = 3;
			max[3] = 3;
			max[4] = 4;
			max[5] = 4;
			max[6] = 4;
			max[7] = 4;
			HashMap<Integer,DDate.date> map = main.get(i);
			for(int j=1;j<=max[i];j++)
			{
				if(map.get(Integer.valueOf(j))!=null)
				{
					DDate.date d = map.get(Integer.valueOf(j));
					for(int s=0;s<3;s++)
					{
						for(int t=0;t<3;t++)
						{
							if(d.data[s][t]>=1)
								f++;
						}
					}
				}
			}
		}
		return f;
	}
	public class date
	{
		public int gift;
		public int[][] data;
		public date()
		{
			gift = 0;
			data = new int[3][3];
			for(int i=0;i<3;i++)
			{
				for(int j=0;j<3;j++)
					data[i][j] = 0;
			}
		}
		public date(IJsonO json) throws JSONException
		{
			gift= json.getInt("gift");
			IJsonA ja = json.getJSONArray("data");
			data = new int[3][3];
			for(int i=0;i<3;i++)
			{
				IJsonA ja1 = ja.getJSONArray(i);
				for(int j=0;j<3;j++)
				{
					data[i][j] = ja1.getInt(j);
				}
			}
		}
	}
}

/*
 * Stores local settings and tutorial progress in Android SharedPreferences. save writes every
 * field and commits. read loads them back and uses the field initialisers' defaults for missing
 * keys. Both need RV.activity to be set.
 */
package game.data;

import android.content.SharedPreferences;

import game.root.RV;

//存储的保存档
public class DSave
{
	public int lastLoginSeverId=-1;//最后登录id
	public int battleSpeed = 0;//最后战斗速率
	public boolean musicV = true;//音乐开关
	public boolean soundV = true;//音效开关
	public int music = 1;//音乐大小
	public int sound = 1;//音效大小
	
	/**
	 * The default is the literal text "null", not a null reference.
	 */
	public String key = "null";//最后一次登录的key
	
	public void setKey(String key){
		this.key = key;
	}
	public String getKey(){
		return this.key;
	}
	
	public int lastSelectActor = 0; //最后登录的英灵
	
	public int[] teachIndex;//教学
	
	public void save()
	{
		// Mode 0 is private to the app; read opens the same file name, so the two must match.
		SharedPreferences sp = RV.activity.getSharedPreferences("venus_save_data",0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("lastLoginSeverId", lastLoginSeverId);
		ed.putInt("battleSpeed", battleSpeed);
		ed.putBoolean("musicV", musicV);
		ed.putBoolean("soundV", soundV);
		ed.putInt("music", music);
		ed.putInt("sound", sound);
		ed.putString("key", key);
		ed.putInt("lastSelectActor", lastSelectActor);
		// An unset tutorial array is saved as 30 zeros, one key per entry: teachIndex0,
		// teachIndex1 and so on.
		if(teachIndex==null)
		{
			teachIndex = new int[30];
		}
		for(int i =0; i< teachIndex.length; i++)
		{
			ed.putInt("teachIndex"+i, teachIndex[i]);
		}
		// commit writes synchronously before it returns.
		ed.commit();
	}

	public void read()
	{
		SharedPreferences sp = RV.activity.getSharedPreferences("venus_save_data",0);
		lastLoginSeverId = sp.getInt("lastLoginSeverId",-1);
		battleSpeed = sp.getInt("battleSpeed",0);
		musicV = sp.getBoolean("musicV", true);
		soundV = sp.getBoolean("soundV", true);
		music = sp.getInt("music", 1);
		sound= sp.getInt("sound", 1);
		key = sp.getString("key", "null");
		lastSelectActor = sp.getInt("lastSelectActor", 0);
		// An existing array keeps its length, so only that many keys are read; missing keys become
		// 0.
		if(teachIndex==null)
		{
			teachIndex = new int[30];
		}
		for(int i =0; i< teachIndex.length; i++)
		{
			teachIndex[i] = sp.getInt("teachIndex"+i, 0);
		}
	}
}

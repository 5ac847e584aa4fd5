/*
 * Models one user pet parsed from server JSON. setActorPets collects pets into RV.User.pets, and
 * setDPet fills each one, takes its default name from RV.petConf, derives status from lifeTime and
 * computes final stats in makePow. Static helpers preview stats and growth for a config id, and
 * getLife and getDie format remaining time as text.
 */
package game.data;

import meltera.json.IJsonA;
import meltera.json.IJsonO;

import game.conf.CPet;
import game.conf.CPetSkill;
import game.logic.LBase;
import game.root.RV;

import org.json.JSONException;

//宠物
public class DPet
{
	/**
	 * -1 marks a pet that setDPet has not filled yet.
	 */
	public int id = -1;
	public int level;//等级
	public int exp;//经验
	public int rank;//品阶
	public int dieTime;
	public int goodWill;//当前心情值
	public int stateTime;//当前心情时间
	public int skill;//技能等级
	public String key;//石头
	public int lifeTime;//	时间
	public String defaultNmaeString;// 默认名字
	public String nameString;//　昵称
	/**
	 * Holds exactly three entries after setDPet; makePow reads indices 0 to 2.
	 */
	public int[] gorwUp;//成长
	public int[] pow; //最终属性
	public int status;//状态  0 离开  1 家 2战斗 3 留守
	/**
	 * Only ever yields 0 or 3 here: a lifeTime of zero gives 0, and every other value gives 3,
	 * including the -100 that getLife treats specially.
	 */
	public void setStatus()
	{
		status = 3;
		if(lifeTime==0)
		{
			status = 0;
		}
	}
	//设置数据
	public void setDPet(IJsonO data) throws JSONException
	{
		id = data.getInt("id");//1
		level = data.getInt("lv");//2
		rank = data.getInt("rank");//3
		key = data.getString("one");//4
		lifeTime = data.getInt("life");//5
		nameString = data.getString("name");//6
		goodWill = data.getInt("goodwill");//7
		stateTime = data.getInt("state");//8
		dieTime = data.getInt("dietime");//9
		exp = data.getInt("exp");//10
		gorwUp = new int[3];
		for(int i =0;i<gorwUp.length;i++)
		{
			gorwUp[i] = data.getJSONArray("growUp").getInt(i);//11
		}
		skill = data.getInt("skill");//12
		// With no pet config loaded, the method returns after reading the raw fields, so status,
		// pow and the default name stay unset.
		if(RV.petConf!=null)
		{
			for(int i = 0;i<RV.petConf.size();i++)
			{
				// There is no break, so if ids repeat in the config the last match supplies the
				// name; with no match it stays null.
				if(id == RV.petConf.get(i).id)
				{
					this.defaultNmaeString = RV.petConf.get(i).nameString;
				}
			}
		}
		else
		{
			return;
		}
		//根据年限得到状态
		setStatus();
		//算出特殊加成
		makePow();
		//算出名字
		if(this.nameString.equals(""))
		{
			// An empty nickname takes the config name, which is null when no config matched.
			this.nameString = this.defaultNmaeString;
		}
	}
	//设置宠物列表
	public static void setActorPets(IJsonA data) throws JSONException
	{
		//清空上次数据
		RV.User.pets.clear();
		// If any entry fails to parse, the exception propagates and the list keeps only the pets
		// added before it.
		for(int i=0;i<data.length();i++)
		{
			DPet temp = new DPet();
			IJsonO dataTemp = data.getJSONObject(i);
			temp.setDPet(dataTemp);
			RV.User.pets.add(temp);
		}
	}
	//算出最终属性
	public void makePow() {
		// Needs a config for this id and uses integer division, e.g. power 13 with gorwUp {2,1,0}:
		// 13 + 13/6*2 = 17, +13*1 = 30, +13*0*5 = 30.
		CPet cp  = this.getCof();
		this.pow = new int[6];
		for(int i =0;i<this.pow.length;i++)
		{
			//基本属性
			this.pow[i] = cp.power[i];
			//潜力加成
			this.pow[i]+= cp.power[i]/6*this.gorwUp[0];
			//萌化加成
			this.pow[i]+= cp.power[i]*this.gorwUp[1];
			//使魂加成
			this.pow[i]+= cp.power[i]*this.gorwUp[2]*5;
		}
	}
	//根据ID获得所需属性
	public static DStatus makeSatusWithId(int id,int lv)
	{
		DStatus realStatus = null;
		// Returns null when no pet config is loaded.
		if(RV.petConf==null)
		{
			return realStatus;
		}
		else
		{
			realStatus = new DStatus();

		}
		int[] basepow = new int[6];
		int[] addpow = new int[6];
		CPet cof = LBase.getPetConfWithID(id);
		//基础品阶
		int[] qhx = {1,9,21,28,36,48};
		// cof.lv must be 1 to 6 to index qhx, and only positive base powers gain the bonus, e.g.
		// power 90 with cof.lv 2 gives 90/9 = 10, times lv 3 = 30, status 120.
		for(int i =0;i<6;i++)
		{
			//基本属性
			basepow[i] = cof.power[i];
			if(cof.power[i]>0)
			{
				//品阶
				int baseqh = cof.power[i]/qhx[cof.lv-1];
				//加成
				addpow[i]  = baseqh*lv; 
			}
			realStatus.status[i] = basepow[i]+ addpow[i];
		}
		return realStatus;
	}
	//根据ID算出成长
	public static int makeAllPerctWithId(int id,int rank)
	{
		int i = 0;
		if(RV.petConf==null)
		{
			return i;
		}
		CPet cof = LBase.getPetConfWithID(id);
		//基础品阶
		int[] jc = {0,0,6,12,18,30};
		//成长量
		i = jc[cof.lv-1]*rank;
		return i;
	}
	//获得技能
	public CPetSkill.skill getSkill()
	{
		CPet c = LBase.getPetConfWithID(this.id);
		// Looks up the skill in RV.petSkills by the config's skillID.
		return RV.petSkills.get(c.skillID);
	}
	//获得配置
	public CPet getCof()
	{
		return LBase.getPetConfWithID(this.id);
	}
	/**
	 * Picks the largest whole unit and truncates, e.g. 7200 gives 2 hours; -100 is the forever
	 * label, 0 the near-death label, and other negatives give an empty string.
	 */
	public String getLife()
	{
		int s = this.lifeTime;
		if(s==-100)
		{
			return "永生";
		}
		else if(s>=86400)
		{
			return s/86400+"天";
		}
		else if(s>=3600)
		{
			return s/3600+"小时";
		}
		else if(s>=60)
		{
			return s/60+"分钟";
		}
		else if(s>0)
		{
			return s+"秒";
		}
		else if(s==0)
		{
			return "濒死";
		}
		else
		{
			return "";
		}
	}
	public String getDie()
	{
		// Seconds left of 172800 after dieTime, measured against RV.time; once more time has
		// passed, s goes negative and falls into the seconds branch.
		int s = 172800-(RV.time - this.dieTime);
		if(s>=86400)
		{
			return s/86400+"天";
		}
		else if(s>=3600)
		{
			return s/3600+"时";
		}
		else if(s>=60)
		{
			return s/60+"分";
		}
		else 
		{
			return s+"秒";
		}
	}
}

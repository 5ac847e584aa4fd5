/*
 * Holds the stage layout read from a resource stream as a tree: Sheel groups hold Chap chapters,
 * and chapters hold data stage entries. Chapter indices run on across all groups through the
 * shared count field, and each stage keeps its chapter index in findex. findChap, and through it
 * unmetLimit, rely on that index. getMissionNow and getRember build filtered frames from the
 * global RV.Frame rather than from this instance. unmetLimit checks a stage against the player's
 * level or job level.
 */
package game.data;

import meltera.rt.IRWFile;

import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能描述 关卡配置数据的备用类
 */
public class DMFrame {
	public int count;
	public String name;
	public List<Sheel> list;
	/**
	 *
	 * 功能描述 完全初始化
	 */
	public DMFrame(){
		list=new ArrayList<>();
		this.name="";
	}
	/**
	 *
	 * 功能描述 查找下一个要开始完成的任务
	 * @return data 若最后是NULL就是全部完成
	 */
	public data findLastData()
	{
		// Returns the first stage scored 0, walking groups, chapters and stages in order; the last
		// stage of each chapter is never returned.
		for (int i = 0; i < list.size(); i++) {
			Sheel sheel = list.get(i);
			for (int j = 0; j < sheel.list.size(); j++) {
				Chap chap = sheel.list.get(j);
				for (int k = 0; k < chap.list.size(); k++) {
					data d = chap.list.get(k);
					if(d.score==0&&k<chap.list.size()-1)return d;
				}
			}
		}
		return null;
	}
	/**
	 *
	 * 功能描述 获取当前关卡（除去玩过的）
	 * @return
	 */
	public DMFrame getMissionNow(){
		// Copies RV.Frame's groups and chapters but shares their stage objects. Each chapter is
		// added once its last stage is reached, and that stage is flagged ftmis. After the first
		// non-last stage with score ≤ 0, the frame is returned at the end of that chapter, so it
		// reaches up to the first unfinished chapter.
		DMFrame frame = new DMFrame();
		boolean reOut=false;//跳出被锁
		for(Sheel s:RV.Frame.list){
			Sheel ts=frame.new Sheel();
			ts.name=s.name;
			ts.index=s.index;
			frame.list.add(ts);
			for(Chap c:s.list){
				Chap tc=frame.new Chap();
				tc.name=c.name;
				tc.isRew=c.isRew;
				tc.index=c.index;
				tc.sheel=c.sheel;
				for(int i=0;i<c.list.size();i++)
				{
					if(i==c.list.size()-1)
					{
						//最后一个章节，也就是不用通过
						data dd=c.list.get(i);
						// Sets the flag on the stage object shared with RV.Frame, so it stays set
						// there too.
						dd.ftmis=true;
						tc.list.add(dd);
						ts.list.add(tc);
						if(reOut)return frame;
					}
					else{
						if(c.list.get(i).score<=0)
						{
							tc.list.add(c.list.get(i));
							reOut=true;
						}
						else {
							tc.list.add(c.list.get(i));
						}
					}
				}
			}
		}
		return frame;
	}
	/**
	 *
	 * 功能描述 重复记录当前关卡的配置文件
	 * @return
	 */
	public DMFrame getRember(){
		// Like getMissionNow, but only scored non-last stages and the last stage are copied. A
		// chapter is attached to its group only when its first stage has a positive score. The
		// result ends after the chapter holding the first unscored stage.
		DMFrame frame = new DMFrame();
		boolean reOut=false;//跳出被锁
		for(Sheel s:RV.Frame.list){
			Sheel ts=frame.new Sheel();
			ts.name=s.name;
			ts.index=s.index;
			frame.list.add(ts);
			for(Chap c:s.list){
				Chap tc=frame.new Chap();
				tc.name=c.name;
				tc.isRew=c.isRew;
				tc.index=c.index;
				tc.sheel=c.sheel;
				for(int i=0;i<c.list.size();i++)
				{
					if(i==c.list.size()-1)
					{
						//最后一个章节，也就是不用通过
						data dd=c.list.get(i);
						dd.ftmis=true;
						tc.list.add(dd);
						if(reOut)return frame;
					}
					else{
						if(c.list.get(i).score<=0)
						{
							reOut=true;
						}
						else {
							tc.list.add(c.list.get(i));
							if(i==0)ts.list.add(tc);
						}
					}
				}
			}
		}
		return frame;
	}
	/**
	 * 判定关卡类型是否为0或3
	 * */
	public static boolean isPhone(data d)
	{
		// True only for stage types 0 and 3.
		return d.type==0||d.type==3;
	}
	public class data {
		/**0是第一区，0~50是第1区(50)*/
		public int id;
		public String name;
		/*0=手机画面 1=图鉴亮 2=队伍出击 3=电脑画面*/
		public int type;
		/*type=1,2使用，其他type使用的总是为type=0*/
		public int typeId;
		public int times;
		public int tl;
		public String item;
		public String who;
		public int placeID;
		public int timesNow;
		/**当前场次的总分数*/
		public int score;
		/**章节映射*/
		public int findex;
		/**正常情况的分割item*/
		public List<DItemTransf> items;
		/**该关卡没有届限*/
		public boolean ftmis;
	
		public data() {
			super();
		}
		/**
		 * Fields are read in a fixed order: id, name, type, typeId, times, tl, item, who, placeID.
		 * score starts at 0 and timesNow starts equal to times.
		 */
		public data(IRWFile read,int findex) 
		{
			this.id=read.readInt32();
			this.name=read.readString();
			this.type=read.readInt32();;
			this.typeId=read.readInt32();;
			this.times=read.readInt32();;
			this.tl=read.readInt32();;
			this.item=read.readString();
			this.who=read.readString();
			this.placeID=read.readInt32();;
			this.timesNow=times;
			this.score=0;
			this.findex=findex;
			//不需要保存的
			items= new ArrayList<>();
			// Rewards are parsed only when item has no '|': entries "token:n" split by ',' with n
			// ignored, e.g. "c12:3,5:1" gives chip 12 ×1 and item 5 ×1.
			if(item.indexOf("|")<0)
			{
				String[] itembig = item.split(",");
				for (int i = 0; i < itembig.length; i++) {
					//米 XXX:1
					String its = itembig[i].split(":")[0];
					if(its.indexOf("c")==0)
					{
						int id=Integer.valueOf(its.substring(1));
						items.add(new DItemTransf(new DChip(id, 1)));
					}else if(its.indexOf("e")==0)
					{
						int id=Integer.valueOf(its.substring(1));
						items.add(new DItemTransf(new DEquip(id, "", 0, 0)));
					}else if(its.length()>0){
						//其他的
						int id=Integer.valueOf(its);
						items.add(new DItemTransf(id,0,1));
					}
				}
			}
			this.ftmis=false;
			
		}
		
	}

	/**
	 *
	 * 功能描述 文件导出
	 * @param read
	 */
	public DMFrame(IRWFile read)
	{
		// Stream layout: frame name, group count, then each group's name, chapter count, and each
		// chapter's name, stage count and stage records.
		this.name = read.readString();
		int length = read.readInt32();
		this.list=new ArrayList<Sheel>();
		int count=0;
		for (int i = 0; i < length; i++) {
			list.add(new Sheel(read,count));
			count++;
		}
	}
	public class Chap {
		public String name;
		public boolean isRew;
		public int index;
		public List<data> list;
		public Sheel sheel;
		public Chap(IRWFile read,int index,Sheel sheel)
		{
			this.index=index;
			this.name=read.readString();
			int length = read.readInt32();
			this.list=new ArrayList<DMFrame.data>();
			for (int j = 0; j < length; j++) {
				list.add(new data(read,index));
			}
			this.isRew=false;
			this.sheel=sheel;
		}
		public Chap() {
			super();
			this.name="";
			this.isRew=false;
			this.index=-1;
			this.list=new ArrayList<>();
		}
	}

	public class Sheel {
		public String name;
		public List<Chap> list;
		public int index;
		
		public Sheel(IRWFile read,int index)
		{
			this.index=index;
			this.name=read.readString();
			int length = read.readInt32();;
			this.list=new ArrayList<DMFrame.Chap>();
			for (int i = 0; i < length; i++) {
				// count here is the outer DMFrame field, not the constructor's local, so chapter
				// indices continue across groups: two groups of 3 chapters give indices 0 to 5.
				list.add(new Chap(read,count,this));
				count++;
			}
		}
		public Sheel() {
			super();
			this.name="";
			this.list=new ArrayList<>();
		}
	}
	/**
	 *
	 * 功能描述 判定是否可以选择
	 * @param d
	 * @return 返回不为空的数据则为UI返回
	 */
	public static dataLimit unmetLimit(data d)
	{
		Chap c = RV.Frame.findChap(d.findex);
		// The threshold comes from the current story's row of RV.missionB at the chapter index,
		// e.g. end 1005 requires job level ≥ 5, else dataLimit(1,5), while end 30 requires level ≥
		// 30, else dataLimit(0,30).
		int end = RV.missionB.get(RV.User.storyId-1)[c.index];
		if(end>1000)
		{
			//超过1000时按职业等级判定
			return RV.User.jobLevel>=(end-1000)?null:RV.Frame.new dataLimit(1, end-1000);
		}
		return RV.User.level.level>=end?null:RV.Frame.new dataLimit(0, end);
	}
	/**
	 *
	 * 功能描述 判定是否是特殊地图
	 * @param d
	 * @return
	 */
	public boolean isSpecialData(data d)
	{
		// A null stage counts as not special; otherwise the ftmis flag set on chapter-final stages
		// decides.
		if(d==null)return false;
		return d.ftmis;
	}
	public class dataLimit{
		public int type=0;
		public int num=0;
		public dataLimit(int type,int num)
		{
			this.type=type;
			this.num=num;
		}
	}
	/**
	 *
	 * 功能描述 查找章节
	 * @param index
	 * @return
	 */
	public Chap findChap(int index)
	{
		for (Sheel s: list) {
			for (Chap c:s.list) {
				if(c.index==index)
					return c;
			}
		}
		return null;
	}
	/**
	 *
	 * 功能描述 根据ID查找数据
	 * @param id
	 * @return
	 */
	public data findData(int id)
	{
		for (Sheel s: list) {
			for (Chap c:s.list) {
				for (data d:c.list) {
					if(d.id==id)
						return d;
				}
			}
		}
		return null;
	}
}

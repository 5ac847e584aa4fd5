/*
 * Shows the upgrade screen for the five company departments (headquarters, finance, business,
 * personnel, vending machine), one tab each, and lets the user queue a department upgrade or edit
 * the company notice. Selecting a tab runs makeDraw, which picks that department's level from
 * RV.nowCompany and passes its texts to updateDraw. updateDraw repaints the full-screen overlay
 * with the level, cost and headquarters requirements. update() checks the close button, then the
 * tabs, the notice button and the main button, and handles at most one of them per frame. Each
 * action first checks the current user's staff job, then queues one of the two RT.Event objects on
 * RV.rTask; those events share nowKey and setText with the scene.
 */
package game.company;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DCompany;
import game.logic.LCompany;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CSLevel extends SBase {
	ISprite back,draw;
	IButton close,setButton,mainButton;
	IScrollbar bar;
	List<ICheck> checks;
	/**
	 * nowIndex and nowKey are set together by makeDraw and name the selected tab; the main button
	 * and the levelup event read nowKey to choose which department to upgrade.
	 */
	int nowIndex;
	String nowKey;
	/**
	 * Filled by the input dialog's callback just before the notice event is queued, and read by
	 * that event.
	 */
	String setText;
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for(int i=0;i<checks.size();i++)checks.get(i).dispose();
		checks.clear();
		draw.dispose();
		setButton.dispose();
		mainButton.dispose();
		bar.dispose();
	}
	@Override
	public void Init() {
		back=new ISprite(RF.LoadRes("company/main/back.png"));
		back.setZ(1);
		close=new IButton(RF.LoadRes("jewel/backButton_0.png"),RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);close.setY(26);
		close.click=new ISound("sound/close.wav",60);
		
		setButton=new IButton(RF.LoadRes("company/button_setnotice_1.png"),RF.LoadRes("company/button_setnotice_0.png"));
		// Right-aligned with a 20 px margin on the 480 px wide layout.
		setButton.setX(480-setButton.width()-20);setButton.setY(92);
		setButton.setZ(5);
		
		checks=new ArrayList<ICheck>();
		String[] firsts={"总部","财务部","业务部","人事部","贩卖机"};
		// Tabs run left to right, each one tab width plus 2 px apart, starting at x=30; for
		// example i=2 sits at 2*(width+2)+30. Only the first tab starts checked, which matches
		// makeDraw(0) at the end of Init.
		for(int i=0;i<firsts.length;i++){
			ICheck data=new ICheck(RF.LoadRes("bag/check_top_0.png"),RF.LoadRes("bag/check_top_1.png") , 
					firsts[i], null, i==0);
			data.setX((data.width()+2)*i+30);
			data.setY(147);
			data.setOtherCheck(checks);
			data.setZ(10);
			checks.add(data);
		}
		// Full-screen transparent layer that updateDraw clears and repaints on every tab change.
		draw=new ISprite(480,800,IColor.Transparent());
		draw.setZ(15);
		
		mainButton=new IButton(RF.LoadRes("company/main/button_start_0.png"),RF.LoadRes("company/main/button_start_1.png"));
		mainButton.setEnableBitmap(RF.LoadRes("company/main/button_do.png"));
		mainButton.setX((480-mainButton.width())/2);mainButton.setY(570);
		mainButton.setZ(10);
		
		bar=new IScrollbar(RF.LoadRes("company/main/bar_0.png"),RF.LoadRes("company/main/bar_1.png"), 0, 100);
		// The progress bar sits 30 px below the top of the main button and stays hidden until the
		// headquarters tab has an upgrade in progress.
		bar.setX((480-bar.width())/2);bar.setY(mainButton.getY()+30);
		bar.SetVisible(false);
		bar.setZ(12);
		makeDraw(0);
	}
	/**
	 * The keys are in the same order as the tab captions in Init, so the tab index selects the
	 * level entry directly. Finance and business show lv+1 as the current effect, so finance at lv
	 * 2 reads 3 now and 4 next. Personnel looks up its staff cap in a table instead, so lv 0 gives
	 * 20 now and 30 next.
	 */
	void makeDraw(int index){
		String[] keys={"main","finance","business","person","shop"};
		int lv=RV.nowCompany.level.get(keys[index]);
		nowKey=keys[index];nowIndex=index;
		if(index==0){
			String effectNow="部门等级上限："+lv,effectNext="部门等级上限："+(lv+1);
			String msg="1、决定其他部门最高等级\\n"
					+"2、升级其他部门\\n"
					+"3、设置公司公告";
			updateDraw("总部",msg,lv, effectNow, effectNext);
		}else if(index==1){
			String effectNow="最大投资数："+(lv+1),effectNext="最大投资数："+(lv+2);
			String msg="1、投资获取个人贡献与公司贡献\\n"
					+"2、决定最大投资次数\\n";
			updateDraw("财务部",msg,lv, effectNow, effectNext);
		}else if(index==2){
			String effectNow="任务次数上限："+(lv+1),effectNext="任务次数上限："+(lv+2);
			String msg="1、完成任务获得个人贡献公司贡献\\n"
					+"2、若总部升级完成任务可增加建设值\\n"
					+"3、决定任务完成最大数";
			updateDraw("业务部",msg,lv, effectNow, effectNext);
		}else if(index==3){
			int[] ltype={20,30,45,60,80,100,120,150,180,220,300};
			String effectNow="最大人数："+ltype[lv],effectNext="最大人数："+ltype[lv+1];
			String msg="1、录用、解雇、任命公司员工\\n"
					+"2、决定公司员工最大数\\n"
					+"3、查看公司员工状态";
			updateDraw("人事部",msg,lv, effectNow, effectNext);
		}else if(index==4){
			String effectNow="可解锁"+lv+"级物品",effectNext="可解锁"+(lv+1)+"级物品";
			String msg="1、使用个人贡献兑换对应物品\\n"
					+"2、决定可贩售的物品\\n";
			updateDraw("贩卖机",msg,lv, effectNow, effectNext);
		}
		// On the headquarters tab, a non-negative levelbar means an upgrade is under way. The
		// button is then disabled and the bar shows levelbar against ltype[lv]; at lv 2 the target
		// is 30.
		if(index==0){
			if(RV.nowCompany.levelbar>=0){
				mainButton.setEnable(false);
				bar.SetVisible(true);
				{
					int[] ltype={0,8,30,80,200,550,1000,2400,4800,9999};
					bar.setValue(RV.nowCompany.levelbar, ltype[lv]);
				}
				bar.update();
			}else{
				bar.SetVisible(false);mainButton.setEnable(true);
				mainButton.setBitmap(RF.LoadRes("company/main/button_start_0.png"),
						RF.LoadRes("company/main/button_start_1.png"),true);
			}
		}else{
			bar.SetVisible(false);mainButton.setEnable(true);
			mainButton.setBitmap(RF.LoadRes("company/main/button_levelup_0.png"),
					RF.LoadRes("company/main/button_levelup_0.png"),true);
		}
	}
	/**
	 * The two level panels start at x=40 and x=272 and are 168 px wide, so the text is centred
	 * with (168-w)/2 plus the panel's x. The same w is reused for the right panel.
	 */
	void updateDraw(String pos,String msg,int lv,String effectNow,String effectNext ){
		draw.clearBitmap();
		int w=IFont.GetWidth(""+RV.nowCompany.money, 18);
		draw.drawText(IColor.White().TColor()+"\\s[18]"+RV.nowCompany.money, 290-w, 95, 2, RF.gc4());
		
		w=IFont.GetWidth(pos+"职能", 18);
		draw.drawText(IColor.White().TColor()+"\\s[18]"+pos+"职能", (480-w)/2, 208, 2, RF.gc1());
		draw.drawText(RF.gc4().TColor()+"\\s[16]"+msg, 40, 245);
		w=IFont.GetWidth("部门升级", 18);
		draw.drawText(IColor.White().TColor()+"\\s[18]部门升级", (480-w)/2, 358, 2, RF.gc1());
		draw.drawBitmap(RF.LoadRes("company/main/block.png"), 40, 400,true);
		draw.drawBitmap(RF.LoadRes("company/main/block.png"), 272, 400,true);
		draw.drawBitmap(RF.LoadRes("company/main/arrow.png"), 219, 460,true);
		w=IFont.GetWidth(lv+"级", 20);
		draw.drawText(IColor.White().TColor()+"\\s[20]"+lv+"级", (168-w)/2+40, 410, 2, RF.gc1());
		draw.drawText(RF.gc4().TColor()+"\\s[16]"+effectNow, 55, 450);
		// At level 9 or above, the right panel repeats the current level and effect instead of
		// showing a next level.
		if(lv>=9){
			draw.drawText(IColor.White().TColor()+"\\s[20]"+lv+"级", (168-w)/2+272, 410, 2, RF.gc1());
			draw.drawText(RF.gc4().TColor()+"\\s[16]"+effectNow, 287, 450);	
		}else{
			draw.drawText(IColor.White().TColor()+"\\s[20]"+(lv+1)+"级", (168-w)/2+272, 410, 2, RF.gc1());
			draw.drawText(RF.gc4().TColor()+"\\s[16]"+effectNext, 287, 450);	
		}		
		String str="";
		{
			// Headquarters pays limits[lv] and other departments pay half; at lv 1 that is 8000
			// for headquarters and 4000 for finance. At lv 9 or above the text becomes the
			// max-level message. If headquarters already has levelbar >= 0, it becomes the task
			// progress instead.
			int[] limits={2*1000,8*1000,16*1000,40*1000,100*1000,250*1000,600*1000,1000*1000,5000*1000,999999999};
			int num=0;
			if(pos.equals("总部"))num=limits[lv];else num=limits[lv]/2;
			str="消耗"+num+"点公司贡献值";	
			if(lv>=9)str="等级已达到最大";	
			else if(pos.equals("总部")){
				if(RV.nowCompany.levelbar>=0){
					int[] ltype={0,8,30,80,200,550,1000,2400,4800,9999};
					str="需完成业务"+RV.nowCompany.levelbar+"/"+ltype[lv];
				}
			}
			
		}
		w=IFont.GetWidth(str, 16);
		draw.drawText(RF.gc4().TColor()+"\\s[16]"+str, (480-w)/2, 632);
		{
			// The login target is indexed by the headquarters level, so at main level 2 it reads
			// x/7. isCanLevelup applies the same table.
			int[] ltype={0,3,7,12,20,30,40,55,70,80,100,120};
			if(RV.nowCompany.level.get("main")>=9){
				draw.drawText(RF.gc4().TColor()+
						"升级总部需要—— \\n"
						+"总部已达到最大等级", 35, 680);
			}else
			draw.drawText(RF.gc4().TColor()
					+"升级总部需要—— \\n"
					+"其他部门建设完成："+getOtherNum()+"/4     "
					+"同日登录人次："+getOnLineNum()+"/"+ltype[RV.nowCompany.level.get("main")], 35, 680);
		}
		draw.updateBitmap();
	}
	/**
	 * Both conditions are required: enough same-day logins for the current headquarters level, and
	 * all four other departments at least at headquarters level.
	 */
	boolean isCanLevelup(){
		int[] ltype={0,3,7,12,20,30,40,55,70,80,100,120};
		return getOnLineNum()>=ltype[RV.nowCompany.level.get("main")]&&
				getOtherNum()>=4;
	}
	/**
	 * Counts staff whose stored time is less than one day (86400 s) before RV.time. The integer
	 * division truncates, so 90000 s elapsed gives day 1 and is not counted.
	 */
	int getOnLineNum() {
		int num = 0;
		Iterator iter = RV.nowCompany.staffs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			DCompany.staff data = (DCompany.staff) entry.getValue();
			int time = RV.time - data.time;
			int day = time / (24 * 60 * 60);
			if (day == 0)
				num++;
		}
		return num;
	}
	/**
	 * Returns 0 to 4: the number of non-headquarters departments whose level is at or above the
	 * headquarters level.
	 */
	int getOtherNum(){
		String[] keys={"main","finance","business","person","shop"};
		int mlv=RV.nowCompany.level.get(keys[0]);
		int num=0;
		for(int i=1;i<keys.length;i++){
			if(RV.nowCompany.level.get(keys[i])>=mlv)num+=1;
		}
		return num;
	}
	@Override
	public void update() {
		// When RF.updateTouch returns true, the whole frame's input is skipped.
		if(RF.updateTouch())return;
		close.update();
		if(!close.isClick()){
			for(int i=0;i<checks.size();i++){
				checks.get(i).update();
				// makeDraw runs on each frame where a tab reports mouseOn, and the early return
				// keeps the other buttons from being processed in that frame.
				if(checks.get(i).mouseOn){
					makeDraw(i);
					return;
				}
			}
			setButton.update();
			if(setButton.isClick()){
				if(RV.nowCompany.staffs.get(RV.User.akey).job<7){
					MainActivity.ShowToast("只有经理以上才可设置公告");return;
				}
				// The dialog starts with the current notice. Its callback stores the entered text
				// and queues the notice event, so the network work runs through RV.rTask.
				MainActivity.InputText(RV.nowCompany.notice,new MainActivity.inputOver() {
					@Override
					public void endInput(String str) {
						setText=str;
						RV.rTask.runTask(event);
					}
				},2);
				return;
			}
			mainButton.update();
			if(mainButton.isClick()){
				// Headquarters needs job 10 or higher plus isCanLevelup. Other departments need
				// job 7 or higher and must stay below the headquarters level.
				if(nowKey.equals("main")){//总部升级
					if(RV.nowCompany.staffs.get(RV.User.akey).job<10){
						MainActivity.ShowToast("董事长才可操作");
						return;
					}
					if(!isCanLevelup()){
						MainActivity.ShowToast("尚不满足升级条件");return;
					}
					RV.rTask.runTask(levelup);
				}else{
					if(RV.nowCompany.staffs.get(RV.User.akey).job<7){
						MainActivity.ShowToast("经理级以上才可操作");
						return;
					}
					if(RV.nowCompany.level.get(nowKey)>=RV.nowCompany.level.get("main")){
						MainActivity.ShowToast("其他部门等级不能超过总部等级");
						return;
					}
					RV.rTask.runTask(levelup);
				}
			}
		}else{
			// Closing disposes this scene and returns to the company hub.
			dispose();IVal.scene=new CSMain();
		}
	}
	RT.Event event=new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			// success is reset on each run; a JSONException leaves it false, so callBackEvent
			// shows no toast.
			success=false;
			try {
				success=LCompany.notice(setText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(success){
				MainActivity.ShowToast("公告已更改");
			}
			return false;
		}
	};
	RT.Event levelup=new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			success=false;
			try {
				success=LCompany.levelup(nowKey);
			} catch (JSONException e) {
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(success){
				// A successful headquarters call only starts the upgrade, hence the hint to finish
				// tasks. Either way, makeDraw redraws the current tab from the updated company
				// data.
				if(nowKey.equals("main")){
					MainActivity.ShowToast("已完成升级准备工作，需前往业务部完成对应数量任务，方可升级");
				}else{
					RF.flash(IColor.White(), 40);
					// The effect volume scales with the saved sound setting times 80.
					IAudio.PalyerSE("music/system/levelup.wav",RV.saveData.sound*80);
					MainActivity.ShowToast("成功升级！");
				}
				makeDraw(nowIndex);
			}
			return false;
		}
	};
}

/*
 * Runs the company business-task screen: a horizontally scrolling row of task cards built from
 * RV.User.company_task.list, each described by its RV.companyTask entry, with an action button
 * under each card. Init() must run before update(), which each frame gives touch priority to
 * RF.updateTouch, then viewport dragging, then the back, refresh and task buttons. Type 1 tasks
 * start a battle scene; other tasks are handed in through overTask once getTimes reaches their
 * target. overTask and updateTask run through RV.rTask and, on success, rebuild the card and
 * button tags from the list before redrawing with updateList() and updateDraw().
 */
package game.company;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.battle.SBattleStartDouble;
import game.conf.CCompanyTask;
import game.data.DActor;
import game.data.DCat;
import game.data.DChip;
import game.data.DEquip;
import game.data.DItemTransf;
import game.data.DJewel;
import game.data.DPetUse;
import game.logic.LCompany;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

public class CSBusiness extends SBase {
	ISprite back;
	IButton close;
	ISprite draw;

	IButton bt;
	
	IViewport viewport;
	ISprite[] blocks;
	IButton[] buttons;

	/**
	 * Index of the card whose button was last clicked; overTask reads it when the task runs.
	 */
	int nowIndex;
	
	/**
	 * 完成任务事件
	 */
	RT.Event overTask = new RT.Event() {
		// Set by event() and read by callBackEvent(); a JSONException leaves it false.
		boolean success;

		@Override
		public boolean event() {
			success = false;
			try {
				success = LCompany.overTask(nowIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				MainActivity.ShowToast("任务已完成！");
				// Tags are refreshed by list index, so the list must still hold at least
				// blocks.length entries.
				for (int i = 0; i < blocks.length; i++) {
					blocks[i].tag = RV.User.company_task.list.get(i);
					DCat.cat c = (DCat.cat) blocks[i].tag;
					CCompanyTask.data d = RV.companyTask.get(c.id);
					buttons[i].tag = d;
				}
				updateList();
				updateDraw();
			}

			return false;
		}
	};
	
	/**
	 * 刷新任务事件
	 */
	RT.Event updateTask = new RT.Event() {
		// Set by event() and read by callBackEvent(); a JSONException leaves it false, so nothing
		// is redrawn.
		boolean success;

		@Override
		public boolean event() {
			success = false;
			try {
				success = LCompany.updateTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				RF.flash(IColor.White(), 30);
				MainActivity.ShowToast("任务刷新成功");
				for (int i = 0; i < blocks.length; i++) {
					blocks[i].tag = RV.User.company_task.list.get(i);
					DCat.cat c = (DCat.cat) blocks[i].tag;
					CCompanyTask.data d = RV.companyTask.get(c.id);
					buttons[i].tag = d;
				}
				updateList();
				updateDraw();
			}

			return false;
		}
	};
	
	@Override
	public void Init() {
		IAudio.StartBGM("music/bgm_map.mp3", RV.saveData.music * 75);
		back = new ISprite(RF.LoadRes("company/business/back.png"));
		back.setZ(1);
		// 返回主场景按钮
		close = new IButton(RF.LoadRes("jewel/backButton_0.png"), RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(26);
		close.click = new ISound("sound/close.wav", 60);
		// 绘制层		
		draw = new ISprite(480, 800, IColor.Transparent());
		draw.setZ(10);
		updateDraw();
		//滚动区域对象
		viewport = new IViewport(38, 270, 404, 388);
		viewport.dir = IViewport.Dir.Horizontal;
		viewport.isAutoMove = true;
		viewport.setZ(15);
		// One card and one button per task in the list; cards are 272x324 and sit 282 px apart, so
		// the third card starts at x 564 inside the viewport.
		blocks = new ISprite[RV.User.company_task.list.size()];
		buttons = new IButton[blocks.length];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new ISprite(IBitmap.CBitmap(272,324), viewport);			
			blocks[i].tag = RV.User.company_task.list.get(i);
			blocks[i].x = (blocks[i].width+10) * i ;
			blocks[i].y = 0;
			DCat.cat c = (DCat.cat) blocks[i].tag;
			CCompanyTask.data d = RV.companyTask.get(c.id);
			
			buttons[i] = new IButton(RF.LoadRes("company/business/button_0.png"),RF.LoadRes("company/business/button_1.png"),  " ", viewport, false);
			buttons[i].setEnableBitmap(RF.LoadRes("company/business/button_2.png"));
			buttons[i].setZ(10);
			// Each button sits directly below its card and is centred on it.
			buttons[i].setY(blocks[i].y + blocks[i].height);
			buttons[i].setX(blocks[i].x + (blocks[i].width - buttons[i].width()) / 2);
			buttons[i].tag = d;
		}
		updateList();
		// 刷新按钮
		bt = new IButton(RF.LoadRes("company/business/button_update_0.png"),RF.LoadRes("company/business/button_update_1.png"));
		bt.setZ(30);
		bt.setX(480- bt.width() - 30);
		bt.setY(700);
	}
	private void updateDraw() {
		draw.clearBitmap();
		draw.drawText(RF.gc4().TColor()+"\\s[16]1、任务等级红色 > 橙色 > 紫色 > 蓝色\\n2、完成任务可获得相应的贡献值奖励\\n3、刷新不会刷新已完成的任务\\n4、任务次数与任务内容每日0点刷新",45, 153);
		// The daily cap is the company's business level plus one, so level 2 shows "x/3"; update()
		// enforces the same limit.
		draw.drawText(IColor.Black().TColor()+"今日已完成："+getOverNum()+"/"+(RV.nowCompany.level.get("business")+1), 42, 660);
		draw.drawText(IColor.Black().TColor()+"100\\b[res/gem_1.png]", 380, 743);
		draw.drawText(RF.gc6().TColor()+"\\s[18]*注：不会刷新已完成的任务", 40, 710);
		
		draw.updateBitmap();
	}
	
	/**
	 * 获取任务完成数
	 */
	private int getOverNum(){
		int num = 0;
		for (int i = 0; i < RV.User.company_task.list.size(); i++) {
			if(RV.User.company_task.list.get(i).over){
				num++;
			}
		}
		return num;
	}
	
	/**
	 * 更新列表
	 */
	private void updateList(){
		// Backgrounds and rewards are indexed directly by task level, and only slots 3 to 6 are
		// filled. The bitmaps are recycled only after every card has been drawn.
		Bitmap[] bmps = new Bitmap[7]; 
		bmps[3] = RF.LoadRes("company/business/block_3.png");
		bmps[4] = RF.LoadRes("company/business/block_4.png");
		bmps[5] = RF.LoadRes("company/business/block_5.png");
		bmps[6] = RF.LoadRes("company/business/block_6.png");
		for (int i = 0; i < blocks.length; i++) {
			ISprite sp = blocks[i];
			DCat.cat c = (DCat.cat)sp.tag;
			CCompanyTask.data d = RV.companyTask.get(c.id);
			sp.clearBitmap();
			sp.drawBitmap(bmps[d.level], 0, 0, false);
			int w = IFont.GetWidth((i+1) + "-" + d.name, 26);
			sp.drawText("\\s[26]"+(i+1) + "-" + d.name, (sp.width-w)/2, 30, 2, RF.gc6());
			//任务说明
			String msg = d.msg;
			// Each literal \c1 marker in the description becomes a backslash followed by a colour
			// code, gc3 for level 5 and up and gc5 below that; \c0 becomes white.
			if(d.level >= 5){
				msg = msg.replaceAll("\\\\c1", "\\"+RF.gc3().TColor());
			}else{
				msg = msg.replaceAll("\\\\c1", "\\"+RF.gc5().TColor());
			}
			msg = msg.replaceAll("\\\\c0", "\\"+IColor.White().TColor());
			sp.drawText("\\s[18]"+msg, 40, 75, true,230);
			//任务进度
			if(d.type != 1 && c.over == false){
				sp.drawText("\\s[16]任务完成度："+getTimes(c, d)+" / "+d.other2, 40, 200, 2, RF.gc6());
			}
			
			//奖励
			int[] num = new int[7];
			// Rewards by level: a level 5 task shows +20 personal and +20 company contribution.
			// The centring width is measured on the first line only.
			num[3] = 5; num[4] = 10; num[5] = 20; num[6] = 35;
			String str = "个人贡献值+"+num[d.level];
			w = IFont.GetWidth(str, 18);
			sp.drawText(RF.gc4().TColor()+"\\s[18]"+str+"\\n公司贡献值+"+num[d.level], (sp.width-w)/2, 240);

			sp.updateBitmap();
			buttons[i].getText().clearBitmap();
			// Finished tasks get a disabled button and no title.
			if(c.over){
				buttons[i].setEnable(false);
			}else{
				if(d.type == 1){
					buttons[i].drawTitle("接受任务", IColor.White(), 8, 20);
				}else{
					buttons[i].drawTitle("缴纳任务", IColor.White(), 8, 20);
				}
			}
			buttons[i].getText().updateBitmap();
		}
		
		//释放资源
		for (int i = 0; i < bmps.length; i++) {
			if(bmps[i] != null){
				bmps[i].recycle();
			}
		}
	}
	
	/**
	 * 获取任务进度
	 */
	private int getTimes(DCat.cat c, CCompanyTask.data d){
		int num = 0;
		// Type 2 reads progress from the card's tag, capped at the target, so tag 7 with other2
		// "5" gives 5.
		if(d.type == 2){
			num = c.tag;
			if(num > Integer.valueOf(d.other2)){
				num = Integer.valueOf(d.other2);
			}
		}else if(d.type == 3){
			// Type 3 counts matching items in the bag. other1 names the item as c, e, p or j
			// followed by an id for DChip, DEquip, DPetUse or DJewel, or as a bare id for a plain
			// item. Any other type returns 0.
			int id = -1;
			DItemTransf dt = null;
			String its = d.other1;
			if(its.indexOf("c")==0){
				id = Integer.valueOf(its.substring(1));
				dt = new DItemTransf(new DChip(id,1));
			}else if(its.indexOf("e")==0){
				id = Integer.valueOf(its.substring(1));
				dt = new DItemTransf(new DEquip(id,"",0,0));
			}else if(its.indexOf("p")==0){
				id = Integer.valueOf(its.substring(1));
				dt = new DItemTransf(new DPetUse(id,1));
			}else if(its.indexOf("j")==0){
				id = Integer.valueOf(its.substring(1));
				dt = new DItemTransf(new DJewel(id,"",0));
			}else if(its.length() > 0){
				id = Integer.valueOf(its);
				dt = new DItemTransf(id,0,1);
			}
			num = RV.User.bag.getItemNum(id, dt.type);
		}
		return num;
	}
	
	@Override
	public void update() {
		// Buttons are polled only when neither RF.updateTouch() nor the viewport's move handling
		// returns true.
		if(!RF.updateTouch()){
			if(!viewport.updateMove()){
				close.update();
				if(close.isClick()){
					dispose();
					IVal.scene = new CSMain();
				}else{
					// 刷新按钮
					bt.update();
					if(bt.isClick()){
						RV.rTask.runTask(updateTask);
					}else{
						//任务按钮
						for (int i = 0; i < buttons.length; i++) {
							buttons[i].update();
							if(buttons[i].isClick()){
								// Clicks are refused once today's finished count reaches business
								// level + 1, before nowIndex changes.
								if(getOverNum() >= RV.nowCompany.level.get("business") + 1){
									MainActivity.ShowToast("任务已达上限，请明天再来");
									return;
								}
								nowIndex = i;
								DCat.cat c = (DCat.cat) blocks[i].tag;
								CCompanyTask.data d = (CCompanyTask.data) buttons[i].tag;
								if(d.type == 1){
									if(getOverNum() >= RV.nowCompany.level.get("business") + 1){
										MainActivity.ShowToast("任务已达上限，请明天再来");
										return;
									}
									// Enemy level scales by whole multiples of 30 in other1: user
									// level 40 with other1 "60" gives 80, and any value under 30
									// gives 0.
									int lv = RV.User.level.level * (Integer.valueOf(d.other1)/30);
									DActor act = RF.pvpStringToActor("e51_公司任务_"+lv);
									dispose();
									IVal.scene = new SBattleStartDouble(null, 6, act, i);
									// dispose() has just nulled buttons, so the loop must stop
									// here.
									break;
								}else if(getTimes(c, d) >= Integer.valueOf(d.other2)){
									// Hands in the task at nowIndex; the toast and redraw happen
									// in overTask's callback.
									RV.rTask.runTask(overTask);
									break;
								}else{
									MainActivity.ShowToast("还未完成该任务");
								}									
							}
						}
					}
				}				
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		draw.dispose();
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].dispose();
			buttons[i].dispose();
		}
		blocks = null;
		buttons = null;
		viewport.dispose();
		bt.dispose();
	}
}

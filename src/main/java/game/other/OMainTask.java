/*
 * Shows the player's current main task from RV.User.mainTaskIndex, with its description, a hint
 * chosen by task type, progress against its targets and the reward items. A single button either
 * claims the reward when the task is complete or acts as a go button. Close ends the panel with
 * end.endDo(null), and go ends it with end.endDo(mt.type). A claim runs get through RV.rTask; on
 * success an OGetItem popup takes over update(), and closing it reloads the task at the current
 * index and redraws.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.conf.CMainTask;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.logic.LMainTask;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OMainTask {
	ISprite maskSprite;
	ISprite back;
	IButton close;
	ISprite draw;
	List<LItemDis> items;
	Bitmap[] bmps;
	IButton button;
	/**
	 * The current task; it is replaced after a successful claim once the reward popup closes.
	 */
	CMainTask.mainTask mt;
	OGetItem oGetItem;
	
	public OEndDo end;
	
	
	public OMainTask(){
		maskSprite = RF.MakerMask(999);
		maskSprite.visible = true;
		back = new ISprite(RF.LoadRes("mission/task_back.png"));
		back.setZ(999 + 1);
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		close = new IButton(
				RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		close.setZ(999 + 2);
		close.setX(back.x + back.width - 38);
		close.setY(back.y + 10);
		close.click = new ISound("sound/close.wav", 60);
		draw = new ISprite(back.width, back.height, IColor.Transparent());
		draw.x = back.x;
		draw.y = back.y;
		draw.setZ(999 + 51);
		// Indices 0 and 1 are the claim button, 2 and 3 the go button; they are kept for every
		// reButton call and recycled only in dispose.
		bmps = new Bitmap[] {
				RF.LoadRes("mission/button_ok_0.png"),
				RF.LoadRes("mission/button_ok_1.png"),
				RF.LoadRes("mission/button_go_0.png"),
				RF.LoadRes("mission/button_go_1.png")
		};
		items = new ArrayList<LItemDis>();
		mt = RV.cMainTask.findMT(RV.User.mainTaskIndex);
		reDraw();
	}
	
	private void reDraw(){
		// For type 1, data[0] and data[1] are the two cleared-stage figures compared with code1
		// and code2; for other types only data[0] is used.
		int[] data = LMainTask.getTaskNow(mt);
		draw.clearBitmap();
		draw.drawText(RF.gc4().TColor() + "\\s[18]任务简介："
				+ mt.msg, 40, 102);
		
		String ts = "";
		// Types 1 to 11 each have a hint; any other type leaves the hint empty.
		if(mt.type == 1){
			ts = "通关指定关卡即可完成任务";
		} else if (mt.type == 2) {
			ts = "可以点击 [前往] 查询星实力增强的方法";
		} else if (mt.type == 3) {
			ts = "反复通过关卡，[练习室]，[每日任务]，[宠物任务]均可获得大量经验提升等级";
		} else if (mt.type == 4) {
			ts = "可以点击 [前往] 查看装备获得的方法";
		} else if (mt.type == 5) {
			ts = "强化用的金币可以通过主界面金币兑换或在背包中使用金砖、金珠、金沙获得。";
		} else if (mt.type == 6) {
			ts = "进阶石可以通过商城购买、章节完美通关奖励、七日礼包等获得";
		} else if (mt.type == 7) {
			ts = "镶嵌宝石可以直接增加宝石评分，可在 [我要变强] 中查看获得宝石的方法";
		} else if (mt.type == 8) {
			ts = "可以在 [我要变强] 中查看宠物获得的方法" ;
		} else if (mt.type == 9) {
			ts = "宠物进阶石可以在宠物商店中购买，特惠商城中偶尔也有出售";
		} else if (mt.type == 10) {
			ts = "可以使用金币或钻石对宠物进行培养，培养点通过宠物升级获得。";
		} else if (mt.type == 11) {
			ts = "次日登陆游戏，即可完成本任务。";
		}
		
		draw.drawText(RF.gc4().TColor() + "\\s[16]任务提示："
				+ ts, 30, 130, true, 350);

		boolean over = false;
		if (mt.type == 1) {
			// For example, data {2, 5} with code1 2 and code2 6 is not complete, because 5 < 6.
			over = data[0] >= mt.code1 && data[1] >= mt.code2;
		} else {
			over = data[0] >= mt.code1;
		}
		
		// The progress number is drawn in the gc6 colour while incomplete and in gc7 once
		// complete.
		String c = RF.gc6().TColor();
		if(over){
			c = RF.gc7().TColor();
		}
		
		if(mt.type == 1){
			draw.drawText(RF.gc4().TColor() + "\\s[15]已通关第" + data[0] + "/" + mt.code1 + "篇 第"
					+ c
					+ data[1] + RF.gc4().TColor()
					+ "/" + mt.code2 + "章", 40, 180);
		} else {
			draw.drawText(RF.gc4().TColor() + "\\s[15]任务进程："
					+ c + data[0] + RF.gc4().TColor()
					+ "/" + mt.code1, 40, 180);
		}
		
		draw.updateBitmap();
		
		this.reButton(over);
		
		// Old reward displays are disposed before rebuilding, so reDraw can run again after a
		// claim. Items are placed 85 pixels apart from back.x + 30, and chip items are flagged.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).dispose();
		}
		items.clear();
		for (int i = 0; i < mt.itemTransfs.size(); i++) {
			DItemTransf dit = mt.itemTransfs.get(i);
			LItemDis lid = new LItemDis(false, true, dit.getCItemBase(), 
					null, true, dit.num, (dit.type == DBag.itemType.chip), false,
					null, back.x + 30 + i * 85, back.y + 250, 999 + 61);
			items.add(lid);
		}

	}
	
	/**
	 * Only the claim button gets a tag; update uses a non-null tag to tell a claim from a go. The
	 * button is centred 10 pixels above the frame's bottom edge.
	 */
	private void reButton(boolean over){
		if(button != null){
			button.disposeMin();
			button = null;
		}
		if(over){
			button = new IButton(bmps[0], bmps[1]);
			button.tag = true;
		} else {
			button = new IButton(bmps[2], bmps[3]);
		}
		button.setX(back.x + (back.width - button.width()) / 2);
		button.setY(back.y + back.height - button.height() - 10);
		button.setZ(999 + 51);
	}
	
	public boolean update(){
		if (oGetItem == null || !oGetItem.update()) {
			this.close.update();
			if (!close.isClick()) {
				for (int i = 0; i < items.size(); i++) {
					items.get(i).update();
				}
				button.update();
				if (button.isClick()) {
					// The claim path returns at once and keeps the panel open for the reward
					// popup.
					if (button.tag != null) {
						RV.rTask.runTask(get);
						return true;
					}
					// Go closes the panel and passes the task type to end so the caller can
					// respond to it.
					dispose();
					end.endDo(mt.type);
				}
			} else {
				dispose();
				end.endDo(null);
			}
		}
		return true;
	}
	
	/**
	 * The four button bitmaps are recycled here, so nothing may use bmps afterwards. end is not
	 * fired here; update does that after calling dispose.
	 */
	public void dispose(){
		close.dispose();
		maskSprite.dispose();
		back.dispose();
		button.disposeMin();
		draw.dispose();
		for (int i = 0; i < items.size(); i++) {
			items.get(i).dispose();
		}
		for (int i = 0; i < bmps.length; i++) {
			bmps[i].recycle();
		}
		bmps = null;
	}
	
	RT.Event get = new RT.Event() {
		
		boolean success;
		
		@Override
		public boolean event() {
			// Reset before each request so that a result from an earlier claim cannot carry over.
			success = false;
			try {
				success = LGameInterface.mainTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			// success stays false if the request throws, so no reward popup appears.
			if (success) {
				oGetItem = new OGetItem(mt.itemTransfs, "恭喜获得，请在背包中查看");
				oGetItem.end = new OEndDo() {
					
					@Override
					public void endDo(Object obj) {
						oGetItem = null;
						// Loads the task at RV.User.mainTaskIndex and redraws the panel and button
						// for it.
						mt = RV.cMainTask
								.findMT(RV.User.mainTaskIndex);
						reDraw();
					}
				};
			}
			return false;
		}
	};
}

/*
 * Shows the current company's staff as a scrolling list and lets the player review applications,
 * open a member's details, leave the company or, as boss, dismiss it. Init builds the fixed
 * sprites and then calls updateList and updateDraw, which rebuild the rows and the staff count
 * from RV.nowCompany; both run again whenever an audit or detail panel closes. update hands input
 * to whichever panel is open before the page's own buttons, so an open COPersonDetail, OMessageBox
 * or COAudit blocks the list. Server work goes through RV.rTask with RT.Event objects: event
 * stores its result in a field, and callBackEvent acts on that field.
 */
package game.company;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DCompany;
import game.logic.LCompany;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 * 公司人员壳
 */
@SuppressLint("UseSparseArrays") public class CSPerson extends SBase {
	
	ISprite back, point;
	IButton close, audit, exit;
	IViewport viewport;
	
	/**
	 * person holds one row sprite per staff member, and details holds the matching detail button
	 * at the same index; updateList disposes and rebuilds both together.
	 */
	List<ISprite> person;
	List<IButton> details;
	
	ISprite draw;
	
	OMessageBox messageBox;
	/**
	 * Dismisses the company; a JSONException is printed and success keeps its earlier value, so
	 * callBackEvent does nothing unless LCompany.dismiss returned true.
	 */
	RT.Event dismiss = new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			try {
				success = LCompany.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if (success) {
				// The toast reads RV.nowCompany.name, so it has to run before the company is
				// cleared on the next line.
				MainActivity.ShowToast("已成功解散 " + RV.nowCompany.name);
				RV.nowCompany = null;
				// The scene is disposed and SMain created only once the transition reports it has
				// ended.
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane plane) {
						CSPerson.this.dispose();
						IVal.scene = new SMain();
					}
				});
			}
			return false;
		}
	};
	
	/**
	 * Loads actor data for any applicant not yet in RV.actormin, then opens the COAudit panel.
	 */
	RT.Event findactor = new RT.Event() {
		String keys;
		boolean success;
		@Override
		public boolean event() {
			keys = "";
			// Builds a comma-joined list of uncached audit keys; with audits a, b, c and only b
			// cached, keys becomes "a,c," and the trailing comma is cut below.
			for (int i = 0; i < RV.nowCompany.audits.size(); i++) 
				if (RV.actormin.get(RV.nowCompany.audits.get(i)) == null)
					keys += RV.nowCompany.audits.get(i) + ",";
			if (keys.length() > 0) {
				keys = keys.substring(0, keys.length()-1);
				success = false;
				try {
					success = LCompany.findActors(keys);
				} catch (Exception e) {}
			} else {
				// Every applicant is already cached, so the panel opens without a request.
				success = true;
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if (success) {
				coAudit = new COAudit();
				coAudit.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						// Closing the panel clears it and rebuilds the count and list, since
						// reviewing applications can change the staff.
						coAudit = null;
						updateDraw();
						updateList();
					}
				};
			}
			return false;
		}
	};
	
	COAudit coAudit;
	
	/**
	 * Works like findactor but for the single member whose detail button was clicked, taken from
	 * nowBt.tag.
	 */
	RT.Event findactorone = new RT.Event() {
		String keys;
		boolean success;
		@Override
		public boolean event() {
			DCompany.staff data = (DCompany.staff)nowBt.tag;
			keys = data.akey;
			success = false;
			if (keys.length() > 0) {
				try {
					success = LCompany.findActors(keys);
				} catch (Exception e) {}
			} else {
				success = true;
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if (success) {
				coPersonDetail = new COPersonDetail(RV.actormin.get(keys), keys);
				coPersonDetail.end = new OEndDo() {
					@Override
					public void endDo(Object obj) {
						coPersonDetail = null;
						updateDraw();
						updateList();
					}
				};
			}
			return false;
		}
	};
	
	/**
	 * Leaves the company; on success it follows the same steps as dismiss: toast, clear
	 * RV.nowCompany, then switch to SMain after the transition.
	 */
	RT.Event exitC = new RT.Event() {
		boolean success;
		@Override
		public boolean event() {
			try {
				success = LCompany.exit();
			} catch (Exception e) {}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if (success) {
				MainActivity.ShowToast("已成功离开 " + RV.nowCompany.name);
				RV.nowCompany = null;
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane plane) {
						CSPerson.this.dispose();
						IVal.scene = new SMain();
					}
				});
			}
			return false;
		}
	};
	
	/**
	 * nowBt is the detail button clicked last; findactorone reads its tag when the task runs.
	 */
	IButton nowBt;
	COPersonDetail coPersonDetail;

	@Override
	public void Init() {
		back = new ISprite(RF.LoadRes("company/person/back.png"));
		back.setZ(1);
		
		close = new IButton(RF.LoadRes("jewel/backButton_0.png"), RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(26);
		close.click = new ISound("sound/close.wav", 60);
		
		// The boss gets a dismiss button and everyone else an exit button; update checks the same
		// condition to choose the action.
		if (RV.nowCompany.boss_akey.equals(RV.User.akey)) 
			exit = new IButton(RF.LoadRes("company/person/button_dismiss_0.png"), RF.LoadRes("company/person/button_dismiss_1.png"));
		else 
			exit = new IButton(RF.LoadRes("company/person/button_exit_0.png"), RF.LoadRes("company/person/button_exit_1.png"));
		exit.setX(30);
		exit.setY(710);
		exit.setZ(13);
		
		audit = new IButton(RF.LoadRes("company/person/button_audit_0.png"), RF.LoadRes("company/person/button_audit_1.png"));
		audit.setX(330);
		audit.setY(710);
		audit.setZ(13);
		
		point = new ISprite(RF.LoadRes("company/person/point.png"));
		// The marker sits at the audit button's upper right and is shown only while applications
		// are pending.
		point.x = audit.getX() + 85;
		point.y = audit.getY() - 10;
		point.setZ(20);
		
		viewport = new IViewport(25, 155, 435, 545);
		viewport.setZ(10);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		
		person = new ArrayList<ISprite>();
		details = new ArrayList<IButton>();
		updateList();
		
		draw = new ISprite(200, 50, IColor.Transparent());
		draw.setZ(30);
		draw.x = 270;
		draw.y = 120;
		updateDraw();
	}
	
	private void updateDraw() {
		draw.clearBitmap();
		int num = RV.nowCompany.staffs.size();
		// level is the company's personnel level and indexes the limit table, so level 1 gives max
		// 30 and text such as 公司人数：12/30.
		int level = RV.nowCompany.level.get("person").intValue();
		// staff limit per company personnel level
		int max = new int[]{20, 30, 45, 60, 80, 100, 120, 150, 180, 220} [level];
		String str = "公司人数：" + num + "/" + max;
		int width = IFont.GetWidth(str, 16);
		// Right-aligns the text 10 px from the right edge of the 200 px draw sprite.
		draw.drawText(IColor.Black().TColor() + "\\s[16]" + str, draw.width - 10 - width, 0);
		draw.updateBitmap();
	}

	private void updateList() {
		// Old rows and buttons are disposed first, so a rebuild leaves no stale sprites in the
		// viewport.
		for (ISprite sp : person) sp.dispose();
		person.clear();
		for (IButton sp : details) sp.dispose();
		details.clear();
		
		Bitmap bmp = RF.LoadRes("company/person/block.png");
		Bitmap b1 = RF.LoadRes("company/person/button_d_0.png");
		Bitmap b2 = RF.LoadRes("company/person/button_d_1.png");
		
		// Maps job values to rank titles; a job value with no entry looks up null.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(0, "普通员工");
		map.put(3, "高级员工");
		map.put(5, "主管");
		map.put(7, "经理");
		map.put(10, "董事长");
		
		int index = 0;
		
		// Copies the map values into an array and writes each map key into the staff's akey, which
		// the detail buttons later use to look up actors.
		DCompany.staff[] sts = new DCompany.staff[RV.nowCompany.staffs.size()];
		for (Map.Entry<String, DCompany.staff> entry : RV.nowCompany.staffs.entrySet()) {
			sts[index] = entry.getValue();
			sts[index].akey = entry.getKey();
			index++;
		}
		
		// sort staff by job, highest first
		for (int i = 0; i < sts.length; i++)
			 for (int j = 0; j < sts.length - i - 1; j++) {
			      // Bubble sort with a strict comparison, so members with equal job keep their map
			      // iteration order.
			      if (sts[j].job < sts[j + 1].job) {
			    	  DCompany.staff temp = sts[j];
			    	  sts[j] = sts[j + 1];
			    	  sts[j + 1] = temp;
			      }
			 }
		
		index = 0;
		
		for (int i = 0; i < sts.length; i++) {
			DCompany.staff data = sts[i];
			ISprite sp = new ISprite(IBitmap.CBitmap(bmp.getWidth(), bmp.getHeight()), viewport);
			sp.drawBitmap(bmp, 0, 0, false);
			sp.drawText(IColor.Black().TColor() + "\\s[20]" + data.name, 10, 4);
			sp.drawText(IColor.Black().TColor() + "\\s[16]" + map.get(data.job), 120, 8);
			sp.drawText(RF.gc4().TColor() + "\\s[16]个人贡献：" + data.money, 10, 40);
			// Whole days since data.time, truncated; if RV.time is 90000 seconds ahead, the row
			// shows 1 day.
			int day = (RV.time - data.time) / (24*3600);
			int width = IFont.GetWidth("离线" + day + "天", 16);
			sp.drawText(IColor.Black().TColor() + "\\s[16]离线" + day + "天", sp.width - 10 - width, 7);
			sp.updateBitmap();
			// Rows stack with a 5 px gap, and each detail button uses the same row offset plus 31
			// so it sits inside its row.
			sp.y = (sp.height + 5) * index;
			person.add(sp);
			
			IButton bt = new IButton(b1, b2, "", viewport, false);
			bt.setZ(10);
			bt.setX(sp.width - bt.width() - 5);
			bt.setY((sp.height + 5) * index + 31);
			// The button carries the staff record so that a click can reach its akey.
			bt.tag = data;
			details.add(bt);
			
			index++;
		}
		bmp.recycle();
	}

	@Override
	public void update() {
		if (RF.updateTouch()) {
			return;
		}
		// Open panels take input first, in this order, and a true return ends the frame so taps
		// don't reach the page below.
		if (coPersonDetail != null && coPersonDetail.update()) return;
		if (messageBox != null && messageBox.update()) return;
		if (coAudit != null && coAudit.update()) return;
		if (viewport.updateMove()) return;
		point.visible = RV.nowCompany.audits.size() > 0;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new CSMain();
		} else {
			audit.update();
			if (audit.isClick()) {
				// Only job 5 (主管) or above may review applications.
				if (RV.nowCompany.staffs.get(RV.User.akey).job < 5) 
					MainActivity.ShowToast("主管以上才可审批简历");
				else 
					RV.rTask.runTask(findactor);
				return;
			} else {
				exit.update();
				if (exit.isClick()) {
					// A boss may dismiss only as the last member, after a confirmation box; anyone
					// else gets a confirmation box that runs exitC.
					if (RV.nowCompany.boss_akey.equals(RV.User.akey)) 
						if (RV.nowCompany.staffs.size() > 1)
							MainActivity.ShowToast("必须辞退公司全部员工才能解散公司！");
						else 
						{
							messageBox = new OMessageBox("提示", "是否解散 " + RV.nowCompany.name + "？次操作不可撤销，请谨慎操作！", "确认", "取消");
							messageBox.end = new OEndDo() {
								@Override
								public void endDo(Object obj) {
									messageBox = null;
									// A non-null result from the box starts the dismiss task; null
									// just closes it.
									if (obj != null) {
										RV.rTask.runTask(dismiss);
									}
								}
							};
						} 
					else {
						messageBox = new OMessageBox("提示", "是否离开 " + RV.nowCompany.name + "？确认后将失去公司状态，并清空所有公司贡献值，请谨慎操作！", "确认", "取消");
						messageBox.end = new OEndDo() {
							@Override
							public void endDo(Object obj) {
								messageBox = null;
								if (obj != null) {
									RV.rTask.runTask(exitC);
								}
							}
						};
					}
					return;
				}
			}
			// Only the first clicked button is handled each frame; a cached actor opens the detail
			// panel at once, otherwise findactorone loads it first.
			for (IButton bt : details) {
				bt.update();
				if (bt.isClick()) {
					nowBt = bt;
					DCompany.staff data = (DCompany.staff)nowBt.tag;
					String akey = data.akey;
					if (RV.actormin.get(akey) == null) {
						RV.rTask.runTask(findactorone);
					} else {
						coPersonDetail = new COPersonDetail(RV.actormin.get(akey), akey);
						coPersonDetail.end = new OEndDo() {
							@Override
							public void endDo(Object obj) {
								coPersonDetail = null;
								updateDraw();
								updateList();
							}
						};
					}
					break;
				}
			}
		}
	}

	@Override
	public void dispose() {
		// Releases every sprite and button, including all list rows; runs on close and before
		// switching to SMain after dismiss or exit.
		back.dispose();
		close.dispose();
		exit.dispose();
		audit.dispose();
		draw.dispose();
		for (ISprite sp : person) sp.dispose();
		person.clear();
		for (IButton sp : details) sp.dispose();
		details.clear();
		point.dispose();
		viewport.dispose();
	}

}

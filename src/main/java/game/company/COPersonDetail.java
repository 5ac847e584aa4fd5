/*
 * Shows a modal detail card for one company staff member, picked by the key passed in, and lets
 * the viewing user appoint or dismiss them. The constructor draws the name, job title,
 * contribution, level and ability from the DActorMin argument and the staff record in
 * RV.nowCompany. update() is called each frame and sends input either to an open COJob dialog or
 * to the close, appoint and dismiss buttons. Dismissal runs through RV.rTask with dismissEvent,
 * and every path that closes the card disposes its sprites before calling end.
 */
package game.company;

import android.annotation.SuppressLint;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.data.DActorMin;
import game.data.DCompany;
import game.logic.LCompany;
import game.other.OEndDo;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.HashMap;

public class COPersonDetail {
	/**
	 * Staff key of the member shown; it is compared with RV.User.akey to stop users acting on
	 * themselves, and it is passed to LCompany and COJob.
	 */
	String key;
	ISprite mask;
	ISprite back;
	IButton close;
	ISprite draw;

	IButton bJob;
	IButton bExit;

	
	/**
	 * Appointment dialog, non-null from the appoint click until its end callback; while it is set
	 * it gets first claim on input.
	 */
	COJob job;
	/**
	 * Called with null only after the card has disposed itself, whether by closing, a successful
	 * dismissal or a completed appointment.
	 */
	public OEndDo end;

	/**
	 * 辞退事件
	 */
	RT.Event dismissEvent = new RT.Event() {
		// Written by event() and read by callBackEvent(); if dismissStaff throws, it is set to false and
		// failed is set.
		boolean success;
		boolean failed;

		@Override
		public boolean event() {
			failed = false;
			try {
				success = LCompany.dismissStaff(key);
			} catch (Exception e) {
				success = false;
				failed = true;
			}

			return false;
		}

		@Override
		public boolean callBackEvent() {
			// A dismissal that returns false without an exception shows nothing and leaves the
			// card open; only an exception produces the failure toast.
			if (success) {
				dispose();
				if (end != null) {
					end.endDo(null);
				}
				MainActivity.ShowToast("成功辞退该员工");
			} else if (failed) {
				MainActivity.ShowToast("辞退失败");
			}

			return false;
		}
	};
	
	@SuppressLint("UseSparseArrays")
	public COPersonDetail(DActorMin am, String akey) {
		key = akey;
		// 遮罩
		mask = RF.MakerMask(999);
		mask.visible = true;
		// 场景背景
		back = new ISprite(RF.LoadRes("company/person/detail/back.png"));
		back.setZ(1000);
		// Centres the background on the 480x800 screen, so a 400x500 image lands at (40, 150).
		back.setXY((480 - back.width) / 2, (800 - back.height) / 2);
		// 关闭按钮
		close = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 38);
		close.setY(back.y + 10);
		close.click = new ISound("sound/close.wav", 60);

		// Maps job rank to title; the same ranks gate permissions in update(), where 5 (主管) is the
		// lowest rank allowed to appoint or dismiss.
		HashMap<Integer, String> jobMap = new HashMap<Integer, String>();
		jobMap.put(0, "普通员工");
		jobMap.put(3, "高级员工");
		jobMap.put(5, "主管");
		jobMap.put(7, "经理");
		jobMap.put(10, "董事长");

		DCompany.staff data = RV.nowCompany.staffs.get(akey);
		// 绘制层		
		draw = new ISprite(back.width, back.height, IColor.Transparent());
		draw.setZ(1005);
		draw.x = back.x;
		draw.y = back.y;
		draw.drawText(RF.gc4().TColor() + "\\s[22]姓名：" + am.name, 40, 60);
		draw.drawText(RF.gc4().TColor() + "\\s[22]职业：" + jobMap.get(data.job), 40, 90);
		draw.drawText(RF.gc4().TColor() + "\\s[22]个人贡献：" + data.money, 40, 120);

		draw.drawText(RF.gc4().TColor() + "\\s[22]角色等级：" + am.level, 40, 150);
		draw.drawText(RF.gc4().TColor() + "\\s[22]星实力：" + am.ability, 40, 180);

		draw.updateBitmap();
		// 功能按钮
		bJob = new IButton(RF.LoadRes("company/person/detail/button_in_0.png"),RF.LoadRes("company/person/detail/button_in_1.png"));
		bJob.setZ(1005);
		bJob.setX(back.x + 30);
		bJob.setY(back.y + back.height - 46);

		bExit = new IButton(RF.LoadRes("company/person/detail/button_out_0.png"),RF.LoadRes("company/person/detail/button_out_1.png"));
		bExit.setZ(1005);
		bExit.setX(back.x + 135 + 30);
		bExit.setY(back.y + back.height - 46);

	}

	public boolean update() {
		// If the job dialog returns true it has taken the frame and nothing else is checked;
		// otherwise buttons are polled in the order close, appoint, dismiss, and a click on one
		// skips the rest.
		if (job != null && job.update()) {

		} else {
			//关闭按钮
			close.update();
			if (close.isClick()) {
				dispose();
				if (end != null) {
					end.endDo(null);
				}
			} else {
				//任职按钮
				bJob.update();
				if (bJob.isClick()) {
					// Rank check on the viewer's own staff record: a viewer with job 3 is refused,
					// while 5 or higher goes on to the self check.
					if (RV.nowCompany.staffs.get(RV.User.akey).job < 5) {
						MainActivity.ShowToast("主管以上才有任命权");
					} else if (key.equals(RV.User.akey)) {
						MainActivity.ShowToast("自己不能操作自己");
					} else {
						job = new COJob(key);
						job.end = new OEndDo() {
							@Override
							public void endDo(Object obj) {
								job = null;
								// A non-null result closes this card as well; null only drops the
								// dialog and returns input to the card.
								if (obj != null) {
									dispose();
									if (end != null) {
										end.endDo(null);
									}
								}
							}
						};
					}
				} else {
					//辞退按钮
					bExit.update();
					if (bExit.isClick()) {
						if (RV.nowCompany.staffs.get(RV.User.akey).job < 5) {
							MainActivity.ShowToast("主管以上才有辞退权");
						} else if (key.equals(RV.User.akey)) {
							MainActivity.ShowToast("自己不能操作自己");
						} else {
							RV.rTask.runTask(dismissEvent);
						}
					}
				}
			}
		}
		return true;
	}

	public void dispose() {
		mask.dispose();
		back.dispose();
		close.dispose();
		draw.dispose();
		bJob.dispose();
		bExit.dispose();
	}
}

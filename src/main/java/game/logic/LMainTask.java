/*
 * Shows the current main task as a tappable panel. The panel is a background sprite at depth 100
 * with a text layer above it. It pulses in a loop while the task's goal is met. getTaskNow
 * measures progress as a two-value array according to the task type. drawThis compares that array
 * with the task's code1/code2 targets. A tap opens a task dialog; while the dialog is open, update
 * forwards to it and reports the input as used. When the dialog ends, the panel is redrawn, and
 * the returned type code may replace the current scene.
 */
package game.logic;

import meltera.root.shape.IPlane;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.conf.CEquip;
import game.conf.CMainTask;
import game.conf.CPet;
import game.data.DEquip;
import game.data.DJewel;
import game.data.DMFrame;
import game.data.DPet;
import game.other.OEndDo;
import game.other.OMainTask;
import game.pet.SPet;
import game.root.RF;
import game.root.RV;
import game.scene.SActor;
import game.scene.SJewel;
import game.scene.SPetShop;
import game.scene.SPow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LMainTask {

	ISprite back;
	ISprite draw;
	OMainTask oMainTask;
	
	public LMainTask(int x,int y) {
		back = new ISprite(RF.LoadRes("mission/task.png"));
		back.setZ(100);
		back.x = x;
		back.y = y;
		
		// The text layer is 20 pixels taller than the background, giving room below it.
		draw = new ISprite(back.width,back.height+20,IColor.Transparent());
		draw.x = x;
		draw.y = y;
		draw.setZ(101);
		drawThis();
	}

	public void drawThis() {
		CMainTask.mainTask mt =  RV.cMainTask.findMT(RV.User.mainTaskIndex);
		
		
		draw.clearBitmap();
		int w = IFont.GetWidth(mt.id + "." + mt.msg, 14);
		// The text is right-aligned 30 pixels from the layer's right edge, at y 30.
		draw.drawText("\\s[14]" + mt.id + "." + mt.msg, draw.width - w - 30,30, 2,RF.gc4());
		draw.updateBitmap();
		
		int[] data = getTaskNow(mt);
		boolean dos = false;
		// Type 1 needs both counters to reach their targets. Every other type compares only
		// data[0] with code1.
		if(mt.type == 1){
			if(data[0] >= mt.code1 && data[1] >= mt.code2){
				dos = true;
			}
		}else{
			if(data[0] >= mt.code1){
				dos = true;
			}
		}
		
		if(dos){
			
			// The loop pulses opacity 1.0 to 1.5 and back over 20 frames each, with a 20-frame
			// pause after each change.
			back.actionLoop = true;
			back.addAction(IPlane.action.fade, 1.0f, 1.5f, 20.0f);
			back.addAction(IPlane.action.wait, 20.0f);
			back.addAction(IPlane.action.fade, 1.5f, 1.0f, 20.0f);
			back.addAction(IPlane.action.wait, 20.0f);
			
		}else{
			back.actionLoop = false;
		}
		
	}
	
	/**
	 * Returns true when the open dialog or a new tap used this frame's input; while a dialog is
	 * open, the panel's own tap check is skipped.
	 */
	public boolean update() {
		if(oMainTask != null){
			if(oMainTask.update()){
				return true;
			}
		}
		
		if(back.isSelected()){
			if(IInput.OnTouchUp){
				IInput.OnTouchUp = false;
				
				oMainTask = new OMainTask();
				oMainTask.end = new OEndDo() {
					
					@Override
					public void endDo(Object obj) {
						// Clearing oMainTask first lets update poll the panel again, and drawThis
						// refreshes the text and pulse for the possibly changed task.
						oMainTask = null;
						drawThis();
						if(obj != null){
							Integer type = (Integer) obj;
							// Type codes 2-4 pick an SPow page, 5 and 6 open SActor, 7 opens
							// SJewel, 8 opens SPetShop, and 9 and 10 open SPet. Any other value
							// keeps the scene.
							if(type == 2){
								IVal.scene.dispose();
								IVal.scene = new SPow(0);
							}else if(type == 3){
								IVal.scene.dispose();
								IVal.scene = new SPow(2);
							}else if(type == 4){
								IVal.scene.dispose();
								IVal.scene = new SPow(6);
							}else if(type == 5 || type == 6){
								IVal.scene.dispose();
								IVal.scene = new SActor(RV.User,true,false);
							}else if(type == 7){
								IVal.scene.dispose();
								IVal.scene = new SJewel();
							}else if(type == 8){
								IVal.scene.dispose();
								IVal.scene = new SPetShop(0,false);
							}else if(type == 9){
								IVal.scene.dispose();
								IVal.scene = new SPet();
							}else if(type == 10){
								IVal.scene.dispose();
								IVal.scene = new SPet();
							}
							
						}
					}
				};
				
				
				return true;
			}
		}
		return false;
	}

	public void dispose() {
		back.dispose();
		draw.dispose();
	}
	
	/**
	 * Returns {0,0} for unknown types; data[1] is set only by type 1.
	 */
	public static int[] getTaskNow(CMainTask.mainTask mt){
		
		int[] data = new int[]{0,0};
		
		if(mt.type == 1){
			// data[0] counts the entries of the current mission frame. data[1] is the progress
			// inside entry code1 (1-based), and is 0 when that entry doesn't exist yet.
			DMFrame dmf = RV.Frame.getMissionNow();
			data[0] = dmf.list.size();
			//如果当前的大关任务小于需要的任务
			if(dmf.list.size() - 1 < mt.code1 - 1){
				data[1] = 0;
			}else{
				//获取任务关卡任务
				DMFrame.Sheel s = dmf.list.get(mt.code1 - 1);
				//如果找不到关卡任务 ，说明没有。
				
					if (s != null) {
						// An entry with at least 7 items reports 7 only when a later entry exists,
						// otherwise 6. For example, with code1 3, a list of 3 gives 6 and a list
						// of 4 gives 7. Shorter entries report size - 1.
						if (s.list.size() >= 7) {// 如果包含宝箱

							if (dmf.list.size() > mt.code1) {
								data[1] = 7;// 如果有下一任务，那么完成任务
							} else {
								data[1] = 6;// 否则停止在第6个
							}
						} else {
							data[1] = s.list.size() - 1; // 否则就是倒数的非宝箱任务
						}
					}
			}
			
			
			
			
		}else if(mt.type == 2){
			data[0] = RV.User.power;
		}else if(mt.type == 3){
			data[0] = RV.User.level.level;
		}else if(mt.type == 4){
			// Types 4 to 6 count equipment slots 1 to 10 whose config level, level or rank reaches
			// code2; empty slots are skipped.
			for(int i =1;i<=10;i++){
				DEquip e = RV.User.equipsHashMap.getEquip(i);
				if(e != null){
					CEquip cof = e.getCof();
					if(cof.lv >= mt.code2){
						data[0]++;
					}
				}
				
			}//end for
		}else if(mt.type == 5){
			for(int i =1;i<=10;i++){
				DEquip e = RV.User.equipsHashMap.getEquip(i);
				if(e != null){					
					if(e.level >= mt.code2){
						data[0]++;
					}
				}
				
			}//end for
		}else if(mt.type == 6){
			for(int i =1;i<=10;i++){
				DEquip e = RV.User.equipsHashMap.getEquip(i);
				if(e != null){					
					if(e.rank >= mt.code2){
						data[0]++;
					}
				}
				
			}//end for
		}else if (mt.type == 7){
			
			for(int i =1;i<=10;i++){
				HashMap<Integer, DJewel> map = RV.User.jewelMap.findPart(i+"");
				if(map != null){					
					Iterator<Map.Entry<Integer, DJewel>> iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						 Map.Entry<Integer,DJewel> entry = iter.next(); 
						 
						 DJewel val = entry.getValue(); 
						 
						 // Each jewel adds 3 raised to the digits of its id after the first; id 12
						 // adds 9. An id with one digit leaves an empty string, and
						 // Integer.valueOf then throws.
						 int t = (int) (Math.pow(3,Integer.valueOf((val.id+"").substring(1))));
						 
						 data[0] += t;
					}
				}
				
			}//end for
			
		}else if(mt.type == 8){
			for(int i =0;i<RV.User.userPets.length;i++){
				DPet e = RV.User.findDPet(RV.User.userPets[i]);
				if(e != null){
					CPet cof = e.getCof();
					if(cof.lv >= mt.code2){
						data[0]++;
					}
				}
				
			}//end for
		}else if(mt.type == 9){
			for(int i =0;i<RV.User.userPets.length;i++){
				DPet e = RV.User.findDPet(RV.User.userPets[i]);
				if(e != null){					
					if(e.rank >= mt.code2){
						data[0]++;
					}
				}
				
			}//end for
		}else if(mt.type == 10){
			for(int i =0;i<RV.User.userPets.length;i++){
				DPet e = RV.User.findDPet(RV.User.userPets[i]);
				if(e != null){					
					// Type 10 sums the first three growth values of every pet found.
					data[0] += e.gorwUp[0];
					data[0] += e.gorwUp[1];
					data[0] += e.gorwUp[2];
				}
				
			}//end for
		}else if(mt.type == 11){		
			data[0] = RV.User.loginDay;
		}
		
		return data;
	}

}

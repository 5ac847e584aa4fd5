/*
 * Builds a progress-guide scene with a horizontal strip of tab checks on top, a vertically
 * scrolling list below, and a score label. Tab 0 rates the player in several areas as a percentage
 * of level-based targets and averages those percentages into a score. The other tabs list text
 * entries, each with a go button that leads to another scene. drawPow and drawOther both discard
 * the current list through disposeBlock and then refill the shared blocks and buttons lists.
 * update routes a tab selection to one of these two methods and a button press to the OEndDo
 * stored in that button's tag; leaving the scene goes through RF.sceneStart2, whose callback
 * disposes this scene before assigning IVal.scene.
 */
package game.scene;

import android.graphics.Rect;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CEquip;
import game.conf.CPet;
import game.data.DDress;
import game.data.DEquip;
import game.data.DJewel;
import game.data.DPet;
import game.logic.LStartPow;
import game.other.OEndDo;
import game.pet.SPet;
import game.pet.SPetTask;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The scene keeps one tab strip for its whole life, while the list content below it is rebuilt
 * each time a tab is selected.
 */
public class SPow extends SBase {
	ISprite back;
	IButton close;
	LStartPow startPow;
	IViewport viewportTop;
	/**
	 * Tab checks in display order: index 0 is the score tab, and indices 1 to 8 are the guide tabs
	 * that drawOther takes as its type argument.
	 */
	List<ICheck> checks;
	IViewport viewportMain;
	/**
	 * Transparent 200x100 sprite placed beside the tab strip; drawPow redraws the rounded average
	 * score on it.
	 */
	ISprite draw;
	int type;//0: closing returns to SMain, otherwise to SMission; >= 2 opens tab (type - 1)
	/**
	 * Sprites of the list content currently shown in viewportMain; disposeBlock releases and
	 * empties this list before each rebuild.
	 */
	List<ISprite> blocks;
	/**
	 * Buttons paired with the blocks, each carrying its OEndDo callback in tag; update scans this
	 * list for clicks.
	 */
	List<IButton> buttons;
	
	/**
	 * Builds every fixed widget first and the list content last, because drawPow and drawOther
	 * need checks, viewportMain and draw to exist already.
	 */
	public SPow(int type) {
		this.type =type;
		blocks = new ArrayList<ISprite>();
		buttons = new ArrayList<IButton>();
		back = new ISprite(RF.LoadRes("power/back.jpg"));
		
		close = new IButton(RF.LoadRes("bag/backButton_0.png"), RF.LoadRes("bag/backButton_1.png"));
		close.setX(30);
		close.setY(22);
		close.setZ(10);
		close.click = new ISound("sound/close.wav", 60);
		
		startPow = new LStartPow(20, 196, 10);
		viewportTop = new IViewport(0, 95, 480, 80);
		viewportTop.setZ(15);
		viewportTop.isAutoMove = true;
		viewportTop.dir = IViewport.Dir.Horizontal;
		
		// One label per guide tab; the loop below runs one step past the array length because slot
		// 0 is the icon-only score tab, which gives nine checks in all.
		String[] name = new String[]{"我要升级", "我要钻石", "我要金币", "我要体力", "我要装备", "我要宝石", "我要宠物", "我要兑换券"};
		checks = new ArrayList<ICheck>();
		for(int i=0; i<=name.length; i++){
			ICheck check;
			
			if(i == 0){
				check = new ICheck(RF.LoadRes("power/top_1.png"), RF.LoadRes("power/top_0.png"), " ", viewportTop, true);
			}
			else{
				check = new ICheck(RF.LoadRes("power/bunner2_1.png"), RF.LoadRes("power/bunner2_0.png"), " ", viewportTop, false);
				ISprite sp = check.getText();
				// The check's default caption is erased and replaced by two lines: the first two
				// characters of the label at y 10 and the rest at y 35, each centred on the check
				// width measured at size 20.
				sp.clearBitmap();
				String str1 = name[i-1].substring(0, 2);
				String str2 = name[i-1].substring(2, name[i-1].length());
				int w = IFont.GetWidth(str1, 20);
				sp.drawText("\\s[18]" + str1, (check.getWidth() - w) / 2 + 2, 10, 2, RF.gc5());
				w = IFont.GetWidth(str2, 20);
				sp.drawText("\\s[18]" + str2, (check.getWidth() - w) / 2 + 2, 35, 2, RF.gc5());
				sp.updateBitmap();
			}
			// Later checks get higher z, and each is placed 15 pixels after the previous one
			// starting at x 10; for example, with a check width of 100 the third check (i = 2)
			// sits at x 240.
			check.setZ(i + 1);
			check.setX((check.width() + 15) * i + 10);
			checks.add(check);
			// Each check is handed the shared list right after being added to it, which groups the
			// tabs together.
			check.setOtherCheck(checks);
		}
		
		viewportMain = new IViewport(20, 230, 480, 530);
		viewportMain.setZ(15);
		viewportMain.isAutoMove = true;
		viewportMain.dir = IViewport.Dir.Vertical;
		
		draw = new ISprite(200, 100, IColor.Transparent());
		draw.setZ(15);
		draw.x = 400;
		draw.y = 202;
		
		// type 0 and 1 both open the score tab; type 2 opens tab 1, type 3 opens tab 2, and so on.
		if(type >= 2)
			drawOther(type - 1);
		else
			drawPow();
	}
	/**
	 * Each rated area adds its percentage 100 * current / target to fs, and m counts how many
	 * areas were drawn, so fs / m at the end is their plain average. The first three areas are
	 * always shown; the rest appear only at the level gates below. Percentages are not capped
	 * here, so one area over 100 can raise the score past 100 even though its bar stops at full.
	 */
	private void drawPow(){
		disposeBlock();
		int m = 0;
		float fs = 0;
		int index = 0;
		int target;
		int[] arr;
		String[] pat;
		String pa = "";
		String str1 = "", str2 = "";
		float current;
		
		current = 0;
		pa = "";
		target = 0;
		//装备品级
		if(RV.User.level.level >= 1 && RV.User.level.level <= 20){
			pa = "蓝×10";
			target = 30;
		}else if(RV.User.level.level > 20 && RV.User.level.level <= 40){
			pa = "紫×10";
			target = 40;
		}else if(RV.User.level.level > 40 && RV.User.level.level <= 72){
			pa = "橙×10";
			target = 50;
		}else if(RV.User.level.level > 72 && RV.User.level.level <= 500){
			pa = "红×10";
			target = 60;
		}
		// pat is indexed by a config grade value, so equipment and pet grades must lie in 0..6 to
		// fit arr, which has one counter per entry of pat.
		pat = new String[]{"", "", "绿", "蓝", "紫", "橙", "红"};
		arr = new int[pat.length];
		// The loop checks equipment slots 1 to 10; empty slots add nothing. current sums the slot
		// grades, and arr counts how many items have each grade, which str2 then lists as grade
		// name × count.
		for (int i = 1; i <= 10; i++) {
			DEquip dEquip = RV.User.equipsHashMap.getEquip(i);
			if(dEquip != null){
				CEquip cEquip = dEquip.getCof();
				current += cEquip.lv;
				arr[cEquip.lv]++;
			}
		}
		for (int i = 1; i < arr.length; i++) {
			if(arr[i] > 0)
				str2 += pat[i] + "×" + arr[i] + " ";
		}
		// When no slot is filled, this label is shown and current stays 0, giving 0%.
		if(str2.length() <= 0) str2 = "未穿戴装备";
		fs += 100f * current / target;
		powBlock(0, "icon_" + index + ".png", "装备品级", "推荐品级:" + pa, "当前品级:" + (str2), 100f * current / target, "我要装备", new OEndDo() {
			@Override
			public void endDo(Object value) {
				drawOther(5);
			}
		});
		m++;
		index++;
		
		//装备强化
		current = 0;
		// The recommended strengthening level is twice the player level minus one, so level 10
		// gives 19.
		target = RV.User.level.level * 2 - 1;
		str1 = "" + target;
		for (int i = 1; i <= 10; i++) {
			DEquip dEquip = RV.User.equipsHashMap.getEquip(i);
			if(dEquip != null){
				current += dEquip.level;
			}
		}
		// The sum is divided by a fixed 10, so empty slots count as level 0. For example, five
		// items at level 8 give an average of 4.0.
		current /= 10;
		str2 = new Formatter().format("%.1f", current).toString();
		fs += 100f * current / target;
		powBlock(90, "icon_" + index + ".png", "装备强化", "推荐装备平均等级:" + str1, "当前装备平均等级:" + str2, 100f * current / target, "前往强化", new OEndDo() {
			@Override
			public void endDo(Object value) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane ip) {
						SPow.this.dispose();
						IVal.scene = new SActor(RV.User, true, false);
					}
				});
			}
		});
		m++;
		index++;
		
		//装备进阶
		current = 0; 
		int b = 0;
		// b becomes the last index whose needLevel is at or below target, plus 1, so it is 1 when
		// none is reached. target must still hold level * 2 - 1 from the strengthening step, so that
		// step has to stay before this one.
		for (int i = 0; i < CEquip.needLevel.length; i++) {
			if(target >= CEquip.needLevel[i]){
				b = i;
			}
		}
		b += 1;
		target = b;
		for (int i = 1; i <= 10; i++) {
			DEquip dEquip = RV.User.equipsHashMap.getEquip(i);
			if(dEquip != null){
				current += dEquip.rank;
			}
		}
		// The rank sum is again averaged over all ten slots, and the rank target b comes from the
		// needLevel search above.
		current /= 10;
		fs += 100f * current / target;
		powBlock(180, "icon_" + index + ".png", "装备进阶", "推荐装备平均进阶等级:" + (target), "当前装备平均进阶等级:" + (new Formatter().format("%.1f", current).toString()), 100f * current / target, "前往进阶", new OEndDo() {
			@Override
			public void endDo(Object value) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane ip) {
						SPow.this.dispose();
						IVal.scene = new SActor(RV.User, true, false);
					}
				});
			}
		});
		str1 = "";
		str2 = "";
		m++;
		index++;
		
		//宝石评分
		current = 0;
		int jewelScore = 0;
		if(RV.User.level.level >= 15){
			// The player level is halved with integer division before the other factors are
			// applied, and the result is truncated. Level 20 gives 20 * 10 * 1.0 = 200, and level
			// 15 gives 15 * 7 * 0.75 = 78.75, which becomes 78.
			target = (int) (RV.User.level.level * (RV.User.level.level / 2) * (RV.User.level.level * 1.0f / 20f));
			for (int i = 1; i <= 10; i++) {
				// Jewels are looked up per part, with the part number passed as a string key;
				// parts with no map are skipped.
				HashMap<Integer, DJewel> sMap = RV.User.jewelMap.findPart(i + "");
				if(sMap != null){
					Iterator<Map.Entry<Integer, DJewel>> iterator = sMap.entrySet().iterator();
					while(iterator.hasNext()){
						Map.Entry<Integer, DJewel> next = iterator.next();
						DJewel l = next.getValue();
						// jewel level is the id without its first digit; each level is worth 3^level
						jewelScore = Integer.valueOf(("" + l.id).substring(1));
						// With a jewel id whose digits after the first read 3, the jewel scores
						// 3^3 = 27.
						jewelScore = (int) Math.pow(3, jewelScore);
						current += jewelScore;
					}
				}
			}
			fs += 100f * current / target;
			// The first three areas sit at fixed y values 0, 90 and 180. From here on, y is index
			// * 90, so gated areas stack directly under whichever areas were actually drawn.
			powBlock(270, "icon_" + index + ".png", "宝石评分", "推荐宝石评分:" + target, "当前宝石评分:" + current, 100f * current / target, "前往镶嵌", new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SJewel();
						}
					});
				}
			});
			str1 = "";
			str2 = "";
			m++;
			index++;
			current = 0;
		}
		
		//宠物品级
		if(RV.User.level.level >= 16){
			// This block only runs at level 16 or above, so the first branch, with target 2, is
			// never taken here.
			if(RV.User.level.level >= 1 && RV.User.level.level <= 20){
				str1 = "绿×1";
				target = 2;
			}else if(RV.User.level.level > 20 && RV.User.level.level <= 40){
				str1 = "蓝色×3";
				target = 9;
			}else if(RV.User.level.level > 40 && RV.User.level.level <= 72){
				str1 = "紫色×3";
				target = 12;
			}else if(RV.User.level.level > 72 && RV.User.level.level <= 500){
				str1 = "橙色×3";
				target = 15;
			}
			
			// arr is reallocated so the pet grade counts do not mix with the equipment counts.
			// str2 is still empty at this point, because the jewel block, which always runs at
			// these levels, cleared it.
			arr = new int[pat.length];
			for (int i = 0; i < RV.User.userPets.length; i++) {
				DPet dPet = RV.User.findDPet(RV.User.userPets[i]);
                // current is not reset right here. It depends on the reset at the end of the jewel
                // block, which always runs at level 16 and above.
                if (dPet != null) {
                	CPet cPet = dPet.getCof();
                	current += cPet.lv;
                	arr[cPet.lv]++;
                }
			}
			for (int i = 1; i < arr.length; i++) {
				if(arr[i] > 0)
					str2 += pat[i] + "×" + arr[i] + " ";
			}
			if(str2.length() <= 0) str2 = "未装备宠物";
			fs += 100f * current / target;
			powBlock(index * 90, "icon_" + index + ".png", "宠物品级", "推荐品级:" + str1, "当前品级:" + (str2), 100f * current / target, "我要宠物", new OEndDo() {
				@Override
				public void endDo(Object value) {
					drawOther(7);
				}
			});
			m++;
			index++;
			
			//宠物进阶
			current = 0;
			for (int i = 0; i < RV.User.userPets.length; i++) {
				DPet dPet = RV.User.findDPet(RV.User.userPets[i]);
                if (dPet != null) {
                	current += dPet.rank;
                }
			}
			// The rank sum over the pet slots is divided by a fixed 3, and b, the equipment rank
			// target from the needLevel search, is reused as the pet rank target.
			current /= 3;
			target = b;
			fs += 100f * current / target;
			powBlock(index * 90, "icon_" + index + ".png", "宠物进阶", "推荐宠物进阶等级:" + (target), "当前宠物进阶等级:" + (new Formatter().format("%.1f", current).toString()), 100f * current / target, "前往进阶", new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SPet();
						}
					});
				}
			});
			m++;
			index++;
			
			//宠物培养
			current = 0;
			// The recommended count of perfect trainings equals the player level. Element 2 of
			// each pet's growth array is summed as that pet's count and then averaged over 3.
			target = (int) (RV.User.level.level * 1f);
			for (int i = 0; i < RV.User.userPets.length; i++) {
				DPet dPet = RV.User.findDPet(RV.User.userPets[i]);
                if (dPet != null) {
                	current += dPet.gorwUp[2];
                }
			}
			current /= 3;
			fs += 100f * current / target;
			powBlock(index * 90, "icon_" + index + ".png", "宠物培养", "推荐完美培养次数:" + target, "当前完美培养次数:" + (new Formatter().format("%.1f", current).toString()), 100f * current / target, "前往培养", new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SPet();
						}
					});
				}
			});
			m++;
			index++;
			current = 0;
		}
		
		//职业手册
		if(RV.User.level.level >= 18){
			current = 0;
			// The target is six study sessions per player level. The loop sums the counts returned
			// for book ids 0 to 99 and skips ids that return null.
			target = RV.User.level.level * 6;
			for (int i = 0; i < 100; i++) {
				Integer n = RV.User.jobMapData.getBooK(i);
				if(null != n){
					current += n;
				}
			}
			fs += 100f * current / target;
			powBlock(index * 90, "icon_" + index + ".png", "职业手册", "推荐学习次数:" + target, "当前学习次数:" + (current), 100f * current / target, "前往学习", new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SAstrolabe();
						}
					});
				}
			});
			m++;
			index++;
			current = 0;
		}
		
		//时装
		if(RV.User.level.level >= 20){
			// Dress slots 1 to 4 are counted as worn when the lookup returns an entry, so this
			// area's percentage goes in steps of 25.
			target = 4;
			for (int i = 1; i <= target; i++) {
				DDress dDress = RV.User.dressHashMap.getDress(i);
				if(dDress != null)
					current++;
			}
			fs += 100f * current / target;
			powBlock(index * 90, "icon_" + index + ".png", "时装穿戴", "推荐装备:" + target + "件", "当前装备:" + (current) + "件", 100f * current / target, "前往穿戴", new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SActor(RV.User, true, true);
						}
					});
				}
			});
			m++;
			index++;
			current = 0;
		}
		
		// m is at least 3 because the first three areas are unconditional, so this division never
		// divides by zero. The score is truncated to an int when drawn.
		fs /= m;
		draw.clearBitmap();
		draw.drawText("\\s[22]" + (int)fs + "分", 0, 0, 2, RF.gc3());
		draw.updateBitmap();
	}
	/**
	 * type is a tab index from 1 to 8. clickBox marks that tab as selected, so the call works both
	 * from a tab press and from the score tab's buttons that jump to tabs 5 and 7. Entries are 135
	 * pixels apart, and index counts only the entries actually added, so level-gated entries leave
	 * no gaps.
	 */
	private void drawOther(int type){
		checks.get(type).clickBox();
		disposeBlock();
		
		String name;
		int index = 0;
		// Tab 1: level-up sources, with extra entries unlocked at levels 16, 23 and 43.
		if(type == 1){
			name = "已通过的关卡可以在限定次数内反复通关，以获得大量经验。当关卡达到3星时，可以消耗通关券或钻石来自动通关一次或者通关十次哦。";
			textBlock(0 * 135, "通关剧情", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SMission(-1);
						}
					});
				}
			});
			index++;
			
			// Each gated entry uses index * 135 rather than a fixed slot, so it lands right after
			// the last entry shown.
			if(RV.User.level.level >= 16){
				name = "使用紫色品级的宠物完成【宠物锻炼】的任务，可获得大量经验。";
				textBlock(index * 135, "宠物任务", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SPetTask();
							}
						});
					}
				});
				index++;
			}
			
			if(RV.User.level.level >= 23){
				name = "在练习室中，每天有一些可免费购买的挂机练习时间，练习完成后可以获得大量经验。";
				textBlock(index * 135, "练习室", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SMain("study");
							}
						});
					}
				});
				index++;
			}
			
			if(RV.User.level.level >= 43){
				name = "每完成一项任务，都可以获得一定的经验值。";
				textBlock(index * 135, "每日任务", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SMain("task");
							}
						});
					}
				});
				index++;
			}
		}
		else if(type == 2){
			name = "在充值界面中可以直接购买大量的钻石。";
			textBlock(0 * 135, "充值", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SPay("null");
						}
					});
				}
			});
			index++;
			name = "购买大月卡或小月卡，可在30天内每天领取对应额度的钻石奖励。两张月卡同时购买还可以领取双月卡福利哦。（月卡同服所有角色通用）";
			textBlock(index * 135, "月卡", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SActivity(0);
						}
					});
				}
			});
			index++;
			name = "购买终身卡，可每天领取200钻石和一些道具奖励。（终身卡同服所有角色通用）";
			textBlock(index * 135, "终身卡", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SActivity(0);
						}
					});
				}
			});
			index++;
			name = "活动中的【投资】功能，可以获得10倍的钻石回馈，累计获得10000钻石哦！";
			textBlock(index * 135, "投资", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SActivity(0);
						}
					});
				}
			});
			index++;
			name = "只要投入对应的钻石，就可以100%获得多于投入的钻石，稳赚不赔哦！";
			textBlock(index * 135, "喵喵换钻", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SActivity(0);
						}
					});
				}
			});
			index++;
		}
		else if(type == 3){
			name = "可以通过少量钻石，直接兑换出大量金币。每天首次兑换金币不消耗钻石，可免费获得大量金币哦。";
			textBlock(0 * 135, "金币兑换", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SMain();
						}
					});
				}
			});
			index++;
			name = "已通过的关卡可以在限定次数内反复通关，以获得大量金币。当关卡达到3星时，可以消耗通关券或钻石来自动通关一次或者通关十次哦。";
			textBlock(index * 135, "通关剧情", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SMission(-1);
						}
					});
				}
			});
			index++;
			name = "活动中的【等级礼包】、【终身卡】、【充值活动】、【消耗返利】等活动均可获得大量金币哦。";
			textBlock(index * 135, "多种活动", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SActivity(0);
						}
					});
				}
			});
			index++;
			if(RV.User.level.level >= 16){
				name = "使用蓝色品级的宠物完成【宠物表演】的任务，可获得大量的金币。";
				textBlock(index * 135, "宠物任务", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SPetTask();
							}
						});
					}
				});
				index++;
			}
		}
		else if(type == 4){
			name = "可以通过一些钻石，直接将体力补满。";
			textBlock(0 * 135, "体力兑换", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SMain();
						}
					});
				}
			});
			index++;
			name = "每天中午12:00-14:00，晚上18:00-20:00和21：00-22:00来到活动中的【餐厅】，即可领取50点体力。";
			textBlock(index * 135, "餐厅", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SActivity(0);
						}
					});
				}
			});
			index++;
			if(RV.User.level.level >= 26){
				name = "每天膜拜各路大神，可以获得少量体力奖励。";
				textBlock(index * 135, "荣耀殿堂", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SMain("glory");
							}
						});
					}
				});
				index++;
			}
			name = "特惠卖场的钻石礼包专区中，出售特价体力大礼包，非常划算。";
			textBlock(index * 135, "特惠卖场", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SMain("buy");
						}
					});
				}
			});
			index++;
		}
		else if(type == 5){
			if(RV.User.level.level < 50){
				name = "进入游戏赠送的新手礼包里面有丰富的装备奖励，达到等级即可获得。";
				textBlock(index * 135, "新手礼包", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SBag();
							}
						});
					}
				});
				index++;
			}
			name = "在福袋商店中进行精品福袋十连抽，有100%概率获得稀有装备哦。";
			textBlock(index * 135, "福袋商店", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SShop(1);
						}
					});
				}
			});
			index++;
			if(RV.User.level.level >= 37){
				name = "喵喵市场中可通过装备兑换券和挑战积分直接购买或兑换稀有装备哦。";
				textBlock(index * 135, "喵喵市场", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SCat();
							}
						});
					}
				});
				index++;
			}
			// The same fp test also gates the first-purchase entry on tab 7.
			if(RV.User.fp != 2){
				name = "首充礼包中内含两件稀有橙色装备，在充值界面中购买月卡、终身卡或者任意档位的钻石均可获得相应奖励。";
				textBlock(index * 135, "首充礼包", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SMain("fp");
							}
						});
					}
				});
				index++;
			}
		}
		else if(type == 6){
			name = "在商城的【日常用品】中可以直接购买随机宝石箱。";
			textBlock(0 * 135, "商城购买", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SShop(2);
						}
					});
				}
			});
			index++;
			name = "每完成一个主线任务均可获得随机宝石箱";
			textBlock(index * 135, "主线任务", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SMission(-1);
						}
					});
				}
			});
			index++;
		}
		else if(type == 7){
			name = "在宠物店中进行十连宠物砸蛋，有100%概率获得宠物哦。";
			textBlock(0 * 135, "宠物店", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SPetShop(0, false);
						}
					});
				}
			});
			index++;
			if(RV.User.fp != 2){
				name = "首充礼包中内含蓝色宠物蛋，在充值界面中购买月卡、终身卡或者任意档位的钻石均可获得相应奖励。";
				textBlock(index * 135, "首充礼包", name, true, new OEndDo() {
					@Override
					public void endDo(Object value) {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane ip) {
								SPow.this.dispose();
								IVal.scene = new SMain("fp");
							}
						});
					}
				});
				index++;
			}
		}
		else if(type == 8){
			name = "在回收小站中使用【装备回收】和【碎片回收】功能，均可获得一定量的装备兑换券。";
			textBlock(0 * 135, "装备兑换券", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SRecycle();
						}
					});
				}
			});
			index++;
			name = "在回收小站中使用【宠物回收】功能，可获得一定量的宠物兑换券。";
			textBlock(index * 135, "宠物兑换券", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SRecycle();
						}
					});
				}
			});
			index++;
			name = "在商城的【日常用品】中可以直接购买装备兑换券和宠物兑换券。";
			textBlock(index * 135, "商城购买", name, true, new OEndDo() {
				@Override
				public void endDo(Object value) {
					RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane ip) {
							SPow.this.dispose();
							IVal.scene = new SShop(2);
						}
					});
				}
			});
			index++;
		}
	}
	
	/**
	 * Draws a 446x128 card with its title at size 22 and the message wrapped at width 420, then
	 * places a go button at x 350, 6 pixels below the card top. Both are added to blocks and
	 * buttons so that the next disposeBlock removes them together. When showbt is false the button
	 * is created hidden, but it is still added to the list.
	 */
	private void textBlock(final int y, final String title, final String msg, final boolean showbt, final OEndDo end) {
		ISprite sp = new ISprite(IBitmap.CBitmap(446, 128), viewportMain);
		sp.clearBitmap();
		sp.drawBitmap(RF.LoadRes("power/b2.png"), 0, 0, true);
		sp.drawText("\\s[22]" + title, 8, 16);
		sp.drawText(RF.gc4().TColor() + "\\s[18]" + msg, 8,  46, true, 420);
		sp.updateBitmap();
		sp.setZ(1);
		sp.y = y;
		blocks.add(sp);
		
		IButton bt = new IButton(RF.LoadRes("power/button_go_0.png"), RF.LoadRes("power/button_go_1.png"), " ", viewportMain, false);
		bt.tag = end;
		bt.setX(350);
		bt.setY(y + 6);
		bt.setZ(2);
		bt.setVisible(showbt);
		buttons.add(bt);
	}

	/**
	 * Draws a 444x80 card with an icon, a name and two text lines, plus a progress bar whose
	 * filled part starts at x 105 and spans up to 331 pixels. The card is drawn 10 pixels below y,
	 * and its button 20 pixels below.
	 */
	private void powBlock(final int y, String icon, String name, String text1, String text2, final float value, String button, final OEndDo end){
		ISprite sp = new ISprite(IBitmap.CBitmap(444, 80), viewportMain);
		sp.clearBitmap();
		sp.drawBitmap(RF.LoadRes("power/b1.png"), 0, 0, true);
		sp.drawBitmap(RF.LoadRes("power/" + icon), 10, 10, true);
		sp.drawText(RF.gc4().TColor() + "\\s[16]" + name, 14,  55, 2, IColor.White());
		sp.drawText(RF.gc4().TColor() + "\\s[14]" + text1, 110,  10);
		sp.drawText(RF.gc4().TColor() + "\\s[14]" + text2, 110,  30);
		sp.drawBitmap(RF.LoadRes("power/bar_0.png"), 105, 56, true);
		float f;
		// The bar is capped at 100 percent. For example, a value of 62.5 fills 331 * 0.625 =
		// 206.875 pixels, so the right edge is int(311.875) = 311.
		f = value > 100 ? 100 : value;
		sp.drawBitmapRect(RF.LoadRes("power/bar_1.png"), new Rect(105, 56, (int)(105 + 331f * f / 100f), 73), true);
		sp.updateBitmap();
		sp.y = y + 10;
		blocks.add(sp);
		
		// The button's default caption is replaced by the label text centred on the button width
		// at size 18.
		IButton bt = new IButton(RF.LoadRes("power/button_null_0.png"), RF.LoadRes("power/button_null_1.png"), " ", viewportMain, false);
		ISprite s = bt.getText();
		s.clearBitmap();
		int w = IFont.GetWidth(button, 18);
		s.drawText("\\s[18]" + button, (bt.width() - w) / 2, 8, 2, RF.gc1());
		s.updateBitmap();
		bt.tag = end;
		bt.setX(345);
		bt.setY(y + 20);
		buttons.add(bt);
	}
	@Override
	public void update() {
		if(RF.updateTouch())return;
		if(viewportTop.updateMove())return;
		if(viewportMain.updateMove())return;
		close.update();
		if(close.isClick()){
			RF.sceneStart2(new IPlane.OnEndWait() {
				@Override
				public void endDo(IPlane ip) {
					SPow.this.dispose();
					if(type == 0)
						IVal.scene = new SMain();
					else
						IVal.scene = new SMission(-1);
				}
			});
			return;
		}
		for(int i=0; i<checks.size(); i++){
			ICheck check = checks.get(i);
			check.update();
			// When a tab reports the pointer on it, the list is rebuilt for that tab and the frame
			// ends, so the old buttons are not scanned afterwards.
			if(check.mouseOn){
				if(i == 0){
					drawPow();
				}
				else{
					drawOther(i);
				}
				return;
			}
		}
		for (int i = 0; i < buttons.size(); i++) {
			IButton bt = buttons.get(i);
			bt.update();
			if(bt.isClick()){
				// The frame returns after the first click because the callback may call drawOther,
				// which disposes and clears the buttons list that this loop is walking.
				OEndDo end = (OEndDo) bt.tag;
				if(null != end)
					end.endDo(null);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		startPow.dispose();
		viewportTop.dispose();
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).dispose();
		}
		checks.clear();
		draw.dispose();
		disposeBlock();
		viewportMain.dispose();
	}
	/**
	 * Releases every block sprite and button, then empties both lists, so repeated tab switches do
	 * not pile up widgets. It is safe to call when the lists are already empty.
	 */
	public void disposeBlock(){
		for(int i=0; i<blocks.size(); i++)
			blocks.get(i).dispose();
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).dispose();
		}
		blocks.clear();
		buttons.clear();
	}
	@Override
	public void Init() {
	}

}

/*
 * Builds the pet detail scene. It shows a header with the pet's name, level, experience bar and
 * scaled portrait, three currency titles, and five tab checks that switch between the detail,
 * level-up, growth, rank-up and return panels. selectBlock disposes the current PMBase panel and
 * creates the next one. update gives each frame first to touch handling, then the titles, then the
 * active panel, so a dialog open inside a panel blocks the tabs and the close button. Panels start
 * server calls by passing RT.Event objects to RV.rTask; event() calls LGameInterface and stores
 * the outcome, and callBackEvent() calls updateData and redraws. updateData rebinds pet to the
 * matching entry in the user's pet list, so panels read the outer pet field each time they draw
 * instead of keeping a copy.
 */
package game.pet;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.conf.CItemBase;
import game.conf.CPet;
import game.conf.CPetItem;
import game.conf.CPetSkill;
import game.data.DBag;
import game.data.DItemTransf;
import game.data.DPet;
import game.data.DPetUse;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.other.OPetLife;
import game.other.OTitle;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SPetMain extends SBase{
	ISprite back;
	IButton close;
	/**
	 * Index of the tab opened at construction, compared against 0 to 4. It matches the tag of the
	 * check that starts checked.
	 */
	int selectIndex;
	/**
	 * The five tab checks. Each check's tag holds its index, and update passes that tag to
	 * selectBlock.
	 */
	List<ICheck> checks;
	DPet pet;
	ISprite topBlock;
	ISprite topDraw;
	ISprite topPet;
	IScrollbar topBar;
	/**
	 * Chosen at construction. When true, closing opens SPet; otherwise closing opens SPetBag.
	 */
	boolean rHome;
	OTitle goldTitle;
	OTitle gemTitle;
	OTitle petCardTitle;
	/**
	 * Argument passed to LGameInterface.exchange when the exchange event runs.
	 */
	int changeType;
	/**
	 * event() makes the exchange request and keeps the result in success. The callback toasts only when
	 * it succeeded, but refreshes all three currency titles either way.
	 */
	RT.Event exchange=new RT.Event(){
		// Written by event() and read later by callBackEvent(), so it carries the result from one
		// call to the other.
		boolean success;
		public boolean event() {
			try {
				success=LGameInterface.exchange(changeType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		public boolean callBackEvent() {
			if(success){
				MainActivity.ShowToast("兑换成功");
			}
			gemTitle.updateDrawBackSP();
			petCardTitle.updateDrawBackSP();
			goldTitle.updateDrawBackSP();
			return false;
		}
	};
	/**
	 * The pet, the starting tab index and the close target are stored before initSelf, because
	 * initSelf reads all three.
	 */
	public SPetMain(DPet iPet,int index,boolean r){
		
		pet = iPet;
		rHome=r;
		selectIndex = index;
		initSelf();
	}
	/**
	 * Creates the background, the close button and the tab checks, then the header built from pet,
	 * then the first panel and the currency titles.
	 */
	private void initSelf() {
		back = new ISprite(RF.LoadRes("petDetail/back.jpg"));
		close = new IButton(RF.LoadRes("bag/backButton_0.png"),
				RF.LoadRes("bag/backButton_1.png"));
		close.setX(30);
		close.setY(22);
		close.setZ(10);
		close.click = new ISound(("sound/close.wav"), (int) ((60)));
		checks = new ArrayList<ICheck>();
		// Check i loads check_i_0 and check_i_1 and sits at x = width * i, so the five tabs tile
		// left to right at y 130. Only the check whose i equals selectIndex starts checked.
		for (int i = 0; i < 5; i++) {
			ICheck check = new ICheck(RF.LoadRes("petDetail/check_"
					+ i + "_0.png"), RF.LoadRes("petDetail/check_"
					+ i + "_1.png"), "", null, i == selectIndex);
			check.setZ(10);
			check.setX(check.width() * i);
			check.setY(130);
			checks.add(check);
			// Every check gets the same list through setOtherCheck, so the tabs act as one group.
			check.setOtherCheck(checks);
			check.tag=i;
		}
		
	    
			topBlock = new ISprite(RF.LoadRes("petDetail/top.png"));
			topBlock.setZ(15);
			// Centres the header block on the 480-pixel-wide screen at y 185.
			topBlock.setXY((480 - topBlock.width) / 2, 185);
			
			// A transparent overlay with topBlock's size and position, repainted by drawTop. Its z
			// of 21 keeps the text above the block (15), the portrait (17) and the bar (18).
			topDraw = new ISprite(topBlock.width, topBlock.height, IColor.Transparent());
			topDraw.setZ(21);
			topDraw.x = topBlock.x;
			topDraw.y = topBlock.y;
			// The bar's value and maximum come from the pet's current exp and getMaxExp of its
			// level, the same values drawTop writes as text.
			topBar = new IScrollbar(RF.LoadRes("petHome/detail/bar_0.png"),
					RF.LoadRes("petHome/detail/bar_1.png"), pet.exp, OPDetailMin.getMaxExp(pet.level));
			topBar.setX((480 - topBar.width()) / 2);
			topBar.setY(topDraw.y+160);
			topBar.setZ(18);
			topPet=new  ISprite(DisPetAnim.getPetBitmap(pet));
			// Scales the portrait to 120 pixels high. For a 240-pixel-high, 200-pixel-wide bitmap,
			// pp is 0.5 and x = (480 - 100) / 2 = 190.
			float pp=120*1.0F/topPet.height*1.0f;
			this.topPet.zoomX=this.topPet.zoomY=pp;
			this.topPet.x=(480-this.topPet.width*pp)/2.0f;
			// Centres the scaled portrait vertically inside topBlock.
			this.topPet.y=topBlock.y+(topBlock.height-this.topPet.height*pp)/2;
			topPet.setZ(17);
			// drawTop must run after topBar exists because it calls topBar.setValue. selectBlock
			// then builds the starting panel, and for tab 0 it hides this header.
			drawTop();
			selectBlock(selectIndex);
			// The titles are built after the first panel. update polls them before the panel each
			// frame, and updateData and the exchange callback refresh them.
			goldTitle=new OTitle(9,85,15,1,null,true);
			gemTitle=new OTitle(317,85,15,2,null,true);
			petCardTitle=new OTitle(163,85,15,4,null,true);
			// During this tutorial step, the second tab (level-up) becomes the target of a guided
			// task.
			if(RF.isTeach(3, 7)){
				RV.teach.addTask("点击升级",checks.get(1).getBack());
			}

	}
	/**
	 * Repaints the header overlay from the current pet: the name and level centred at y 19, and
	 * the exp fraction centred at y 161 near the bar. It then resets the bar to the same exp and
	 * maximum, so text and bar stay in step after a level change.
	 */
	private void drawTop() {
		topDraw.clearBitmap();
		String tString=pet.nameString+" Lv."+pet.level;
		int w=IFont.GetWidth(tString,18);
		topDraw.drawText(RF.gc4().TColor()+"\\s[18]"+tString, (topDraw.width-w)/2, 19);
		tString=pet.exp+"/"+OPDetailMin.getMaxExp(pet.level);
		w=IFont.GetWidth(tString,14);
		topDraw.drawText(RF.gc4().TColor()+"\\s[14]"+tString, (topDraw.width-w)/2, 161,2,IColor.White());
		topDraw.updateBitmap();
		topBar.setValue(pet.exp, OPDetailMin.getMaxExp(pet.level));
	}
	/**
	 * Shows or hides every header element together. Only selectBlock calls it, to hide the header
	 * for the detail tab.
	 */
	public void setVisibleTop(boolean b){
		topBar.SetVisible(b);
		topBlock.visible=b;
		topDraw.visible=b;
		topPet.visible=b;
	}
	/**
	 * Contract for the five tab panels. init builds sprites, update returns true when it consumed
	 * the frame, and dispose releases what init built.
	 */
	public abstract class PMBase{
		public abstract void init();
		public abstract boolean update();
		public abstract void dispose();
	}
	/**
	 * The active panel. It is null before the first selectBlock, after dispose, or when
	 * selectBlock receives an index outside 0 to 4.
	 */
	PMBase doBase;
	/**
	 * Disposes the old panel before building the new one, so two panels never draw at once.
	 * Picking the tab that is already shown rebuilds it from scratch.
	 */
	private void selectBlock(int index) {
		if(doBase!=null){
			doBase.dispose();
			doBase=null;
		}
		
		// Shows the header first so that leaving the detail tab brings it back; only index 0 hides
		// it again.
		setVisibleTop(true);
		if(index==0){
			setVisibleTop(false);
			doBase=new PMDetail();
			doBase.init();
		}else if(index==1){
			doBase=new PMLevel();
			doBase.init();
		}else if(index==2){
			doBase=new PMGrowUp();
			doBase.init();
		}else if(index==3){
			doBase=new PMRank();
			doBase.init();
		}else if(index==4){
			doBase=new PMReturn();
			doBase.init();
		}
	}
	/**
	 * Left empty; all setup happens in the constructor through initSelf.
	 */
	@Override
	public void Init() {
		
	}

	/**
	 * Order matters: touch handling, then the three titles, then the active panel each get a
	 * chance to consume the frame. Only if none does are the bar, the close button and the tabs
	 * updated.
	 */
	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if(petCardTitle.update())return;
		if(gemTitle.update())return;
		if(goldTitle.update())return;
		
		// A panel returns true while its dialog or hold-to-eat is active, which stops the close
		// button and the tab switching for that frame.
		if(doBase!=null&&doBase.update())return;
		topBar.update();
		close.update();
		if (close.isClick()) {
			// Releases every sprite of this scene before assigning the next scene to IVal.scene.
			dispose();
			if(rHome){
				IVal.scene = new SPet();
			}else{
				IVal.scene = new SPetBag();	
			}
			
		} else {
			for (ICheck check : checks) {
				check.update();
				if (check.mouseOn) {
					// mouseOn is cleared at once so one press rebuilds the tab only once.
					check.mouseOn = false;
					this.selectBlock((Integer) check.tag);
				}
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for (ICheck check : checks)
			check.dispose();
		checks.clear();
		topBlock.dispose();
		topDraw.dispose();
		topBar.dispose();
		topPet.dispose();
		if(doBase!=null){
			doBase.dispose();
			doBase=null;
		}
		gemTitle.dispose();
		goldTitle.dispose();
		petCardTitle.dispose();		
	}
	/**
	 * Refreshes the three currency titles, then replaces pet with the entry of the same key from
	 * RV.User.pets. If no entry matches, pet stays the old object.
	 */
	public void updateData(){
		gemTitle.updateDrawBackSP();
		goldTitle.updateDrawBackSP();
		petCardTitle.updateDrawBackSP();
		// refresh the shown pet from the user's current pet list
		for(int i=0;i<RV.User.pets.size();i++){
			if(RV.User.pets.get(i).key.equals(pet.key)){
				pet=RV.User.pets.get(i);
				break;
			}
		}
	}
	/**
	 * Detail tab. It shows the name, remaining life, goodwill, skill, rank, level and six stats.
	 * It offers rename, add-life and add-goodwill actions, each going through a dialog before its
	 * server event runs.
	 */
	class PMDetail extends PMBase{
		ISprite back,draw,petM;
		IButton changeName;
		IButton addLife;
		IButton addGoodwill;
		public void init(){
			back=new ISprite(RF.LoadRes("petDetail/back_detail.png"));
			back.setZ(20);
			petM=new ISprite(DisPetAnim.getPetBitmap(pet));
			// Centres the pet bitmap horizontally and rests its bottom edge at y 540.
			petM.x=(480-petM.width)/2;
			petM.y=540-petM.height;
			petM.setZ(25);
			// A full-screen transparent overlay (480x800), so drawThis can place text at absolute
			// screen positions.
			draw=new ISprite(480,800,IColor.Transparent());
			draw.setZ(26);
			drawThis();
			changeName=new IButton(RF.LoadRes("petDetail/button_changename_0.png"),RF.LoadRes("petDetail/button_changename_1.png"));
			changeName.setZ(30);
			changeName.setX(190);
			changeName.setY(193);
			addLife=new IButton(RF.LoadRes("petDetail/button_add_0.png"),RF.LoadRes("petDetail/button_add_1.png"));
			addLife.setZ(30);
			addLife.setX(425);
			addLife.setY(193);
			addGoodwill=new IButton(RF.LoadRes("petDetail/button_add_0.png"),RF.LoadRes("petDetail/button_add_1.png"));
			addGoodwill.setZ(30);
			addGoodwill.setX(410);
			addGoodwill.setY(580);
		}
		OMessageBox msgBox;
		/**
		 * Repaints all detail text from pet. Callbacks call it after updateData, so it shows the
		 * refreshed pet.
		 */
		private void drawThis(){
			int w;
			String tString;
			draw.clearBitmap();
			draw.drawText(RF.gc4().TColor()+"\\s[16]"+pet.nameString, 60, 199);
			tString="剩余寿命："+pet.getLife();
			draw.drawText(RF.gc4().TColor()+"\\s[16]"+tString, 260, 199);
			tString="好感度："+pet.goodWill;
			draw.drawText(RF.gc4().TColor()+"\\s[16]"+tString, 300, 586);
			// Without a skill, the label reads "no skill". Otherwise the label is built from the
			// skill's zd flag (0 picks the passive tag), its name, and the pet's rank as the skill
			// level.
			CPetSkill.skill sk=pet.getSkill();
			if(sk!=null)
				tString=(sk.zd==0?"[被动]":"[主动]")+sk.name+" Lv."+pet.rank;
			else
				tString="无技能";
			w=IFont.GetWidth(tString,16);
			// Centres the skill name inside a 162-pixel-wide box starting at x 25.
			draw.drawText(RF.gc6().TColor()+"\\s[16]"+tString, 25+(162-w)/2, 636);
			if(sk!=null)
				tString=sk.getMsg(pet.rank);
			else
				tString="该宠物未拥有宠物技能";
			draw.drawText(RF.gc4().TColor()+"\\s[14]"+tString, 28, 660,true,174);
			// The rank badge image is chosen by file name from pet.rank.
			draw.drawBitmap(RF.LoadRes("petHome/rank_"+pet.rank+".png"), 220, 638,true);
			draw.drawText(RF.gc4().TColor()+"\\s[16]"+"等级："+pet.level, 280, 638);
			for(int i=0;i<6;i++){
				// Six stats in two columns: even i at x 215, odd at 330, with row i/2 at 20-pixel
				// spacing. For example, i = 3 lands at (330, 694).
				draw.drawText(RF.gc4().TColor()+"\\s[16]"+RF.typeForName(i)+" + "+pet.pow[i], (i%2==0?215:330), (i/2)*20+674);
			}
			draw.updateBitmap();
		}
		OPGoodWill pGoodWill;
		OPetLife petLife;
		/**
		 * The choice returned by the goodwill or life dialog, read by whichever event runs next.
		 */
		int cindex;
		String cname;
		/**
		 * Returns true while a dialog is open or when addGoodwill or changeName was clicked. It
		 * returns false otherwise, including after an addLife click.
		 */
		public boolean update() {
			// Open dialogs take the frame first. Each one's end callback clears its field, which
			// hands input back to the buttons.
			if((pGoodWill!=null&&pGoodWill.update())||(msgBox!=null&&msgBox.update()))return true;
			if(petLife!=null&&petLife.upadte())return true;
			addGoodwill.update();
			if(addGoodwill.isClick()){
				pGoodWill=new OPGoodWill();
				pGoodWill.end=new OEndDo() {
					public void endDo(Object obj) {
						pGoodWill=null;
						if(obj!=null){
							cindex=(Integer) obj;
							RV.rTask.runTask(addGoodWill);
						}
					}
				};			 		
			}else{
				changeName.update();
				if(changeName.isClick()){
					// The rename is only confirmed in a second dialog. cname is captured there and
					// sent by changeNameEvent only if the user confirms.
					MainActivity.InputText(pet.nameString, new MainActivity.inputOver() {
						public void endInput(String inputString) {
							cname=inputString;
							msgBox=new OMessageBox("提示", "是否花费100钻石将名称修改为 "+inputString+" ？", "确认", "取消");
							msgBox.end=new OEndDo() {
								public void endDo(Object obj) {
									msgBox=null;
									if(obj!=null){
										RV.rTask.runTask(changeNameEvent);
									}
								}
							};
						}
					},1);
				}else{
					addLife.update();
					if(addLife.isClick()){
						// lifeTime selects the action: above 0 opens the life dialog, exactly 0
						// offers the 500-gem rescue, and -100 only shows a toast. Other negative
						// values do nothing.
						if(pet.lifeTime>0){
							petLife=new OPetLife();
							petLife.end=new OEndDo() {
								public void endDo(Object obj) {
									petLife=null;
									if(obj!=null){
										cindex=(Integer) obj;
										RV.rTask.runTask(addLifeE);
									}
								}
							};
						}else if(pet.lifeTime==0){
							msgBox=new OMessageBox("提示", "是否花费500钻石急救宠物？", "确定", "取消");
							msgBox.end=new OEndDo() {
								public void endDo(Object obj) {
									msgBox=null;
									if(obj!=null){
										RV.rTask.runTask(save);
									}
								}
							};
						}else if(pet.lifeTime==-100){
							MainActivity.ShowToast("寿命已达无限，无需增加");
						}
					}
					return false;
				}
			}
			return true;
		}
		/**
		 * Sends the chosen goodwill option and the pet key. On success it reloads pet and repaints
		 * the panel.
		 */
		RT.Event addGoodWill=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petGoodWill(cindex,pet.key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success){
					MainActivity.ShowToast("好感度增加成功");
					updateData();
					drawThis();
				}
				return false;
			}
		};
		/**
		 * cindex 2 is the life option that makes the pet permanent, so it gets its own toast.
		 */
		RT.Event addLifeE=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petLife(cindex,pet.key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success){
					updateData();
					drawThis();
					if(cindex==2){
						MainActivity.ShowToast("宠物已成为永生状态");
					}else{
						MainActivity.ShowToast("已成功增加寿命");							
					}
				}
				return false;
			}
		};
		/**
		 * The rescue call, offered only when lifeTime is 0. It needs only the pet key.
		 */
		RT.Event save=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petSave(pet.key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success){
					updateData();
					MainActivity.ShowToast("急救成功");
					drawThis();
				}
				return false;
			}
		};
		/**
		 * Sends the name captured from the input dialog, not the current pet.nameString.
		 */
		RT.Event changeNameEvent=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petChangeName(cname, pet.key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success){
					updateData();
					MainActivity.ShowToast("修改成功");
					drawThis();
				}
				return false;
			}
		};
		public void dispose() {
			back.dispose();
			petM.dispose();
			draw.dispose();
			changeName.dispose();
			addLife.dispose();
			addGoodwill.dispose();
		}
	}
	/**
	 * Level-up tab. Holding one of three item icons eats items locally at a growing rate. On
	 * release, one levelUp event reports the item type and count to the server.
	 */
	class PMLevel extends PMBase{
		ISprite back,draw;
		ISprite[] items;
		public void init(){
			back=new ISprite(RF.LoadRes("petDetail/back_level.png"));
			back.setZ(30);
			back.x=(480-back.width)/2;
			back.y=380;
			draw=new ISprite(back.width,back.height,IColor.Transparent());
			draw.setZ(32);
			draw.x=back.x;
			draw.y=back.y;
			drawThis();
			// Three item slots for pet-use items with ids 1 to 3, placed at x 75, 205 and 335.
			items=new ISprite[3];
			for(int i=0;i<items.length;i++){
				items[i]=new ISprite(72,85,IColor.Transparent());
				drawItem(items[i],i);		
				items[i].x=75+i*130;
				items[i].y=565;
				items[i].setZ(40);
			}
			// timeDown starts equal to timeDis, so the first frame of a press eats an item at
			// once.
			timeDis=30;
			timeDown=30;
			endEat=false;
			if(RF.isTeach(3, 8)){
				RV.teach.addTask("点击宠物罐头来提升一下自己的等级吧~",items[0]);
			}
		}
		/**
		 * Slot index maps to item id index + 1. The bag count is right-aligned 5 pixels from the
		 * 72-pixel slot edge, and the name is centred on top.
		 */
		private void drawItem(ISprite sp,int index) {
			int id=index+1;
			CPetItem cpi=LBase.getPetItemWithID(id);
			sp.clearBitmap();
			sp.drawBitmap(RF.cacheBitmapR("icon/"+cpi.icon+".png"), 0, 10,false);
			String tString="x"+RV.User.bag.getItemNum(id, DBag.itemType.petuse);
			int w=IFont.GetWidth(tString,16);
			sp.drawText(RF.gc4().TColor()+"\\s[16]"+tString, 72-w-5, 69);
			tString=cpi.nameString;
			w=IFont.GetWidth(tString,16);
			sp.drawText(RF.gc4().TColor()+"\\s[16]"+tString, (72-w)/2, 4);
			sp.updateBitmap();
		}
		/**
		 * The left column shows the current level against the rank cap from CPet.needLevel, and
		 * the right column shows level + 1 against the same cap.
		 */
		private void drawThis(){
			int w;
			String tString;
			draw.clearBitmap();
			tString="等级："+pet.level+"/"+CPet.needLevel[pet.rank];
			w=IFont.GetWidth(tString,20);
			draw.drawText(RF.gc6().TColor()+"\\s[20]"+tString, (142-w)/2+15, 22);
			tString="等级："+(pet.level+1)+"/"+CPet.needLevel[pet.rank];
			w=IFont.GetWidth(tString,20);
			draw.drawText(RF.gc6().TColor()+"\\s[20]"+tString, (142-w)/2+240, 22);
			// These values must match the exp array in update, or the labels would show different
			// gains than the items give.
			int[] exp={100,800,4000};
			for(int i=0;i<3;i++){
				tString="经验+"+exp[i];
				w=IFont.GetWidth(tString,15);
				// Converts each slot's screen x into overlay-local x, so each label sits under its
				// item.
				int bx=(int) (75+i*130-draw.x);
				draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, bx+(72-w)/2, 275);
			}
			draw.updateBitmap();
		}
		/**
		 * timeDis is the current gap between eats, and timeDown counts frames toward it. eatnum
		 * counts items eaten during this hold, and eattype is the slot last eaten from.
		 */
		int timeDis,timeDown;
		int eattype,eatnum;
		boolean eatStart,endEat;
		/**
		 * Sends the pet key, slot index and eaten count. On success, eatnum returns to 0 and the
		 * header and panel are redrawn from the refreshed pet.
		 */
		RT.Event levelUp=new RT.Event() {
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petLevelUp(pet.key,eattype,eatnum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				
				if(success){
					eatnum=0;
					updateData();
					drawTop();
					drawThis();
					if(RF.isTeach(3, 9)){
						RV.teach.addTask("太棒了！宠物的能力提升了。");
						RV.teach.addTask("每次提升宠物的等级，都将会获得成长点。");
						RV.teach.addTask("现在就让我们试试宠物培养吧，点击培养",checks.get(2).getBack());
					}
				}
				return false;
			}
		};
		/**
		 * Runs each frame. While a slot is held and its guards pass, it eats on schedule and
		 * returns false. On release it starts the server call and returns true.
		 */
		public boolean update() {
			for(int i=0;i<items.length;i++){
				if(items[i].isSelected()&&IInput.OnTouchDown){
					// Each guard (no items, level at the rank cap, lifeTime 0) shows a toast,
					// clears OnTouchDown so the hold stops, and breaks out.
					if(RV.User.bag.getItemNum(i+1, DBag.itemType.petuse)<=0){
						MainActivity.ShowToast("物品不足");
						endEat=false;
						IInput.OnTouchDown=false;
						break;
					}
					if(pet.level>=CPet.needLevel[pet.rank]){
						MainActivity.ShowToast("等级已达当前进阶上限");
						endEat=false;
						IInput.OnTouchDown=false;
						break;
					}
					if(pet.lifeTime==0){
						MainActivity.ShowToast("宠物濒死，请先急救！");
						endEat=false;
						IInput.OnTouchDown=false;
						break;
					}
					eatStart=true;
					eattype=i;
					// while held, an item is eaten each time the countdown runs out, faster each time
					if(timeDown==timeDis){
						timeDown=0;
						// With the starting value 30, the gap shrinks to 25, 20, 15, 10, 5, then 0
						// becomes 2. After each eat, timeDown climbs from 0 and the next eat fires
						// once it equals timeDis.
						timeDis-=5;
						if(timeDis<=0)timeDis=2;
						int[] exp={100,800,4000};
						// The experience is applied locally for instant feedback, and the bag
						// count drops by one. The server learns of it only through levelUp on
						// release.
						pet.exp+=exp[i];
						DPetUse pu=RV.User.bag.getPetUseWithID(i+1);
						pu.num--;
						eatnum++;
						drawItem(items[i],i);					
						if(pet.exp>=OPDetailMin.getMaxExp(pet.level)){
							// Carries overflow through several levels. For example, if every
							// threshold were 100, adding 800 to 50 exp would leave level + 8 with
							// 50 exp.
							do{
							pet.exp=pet.exp-OPDetailMin.getMaxExp(pet.level);
							pet.level++;
							}while(OPDetailMin.getMaxExp(pet.level)<=pet.exp);
							IAudio.PalyerSE("music/system/levelup.wav",RV.saveData.sound*80);
							topPet.flash(3, 3, 3, 20);
							drawThis();
						}
						drawTop();
						return false;
					}
					timeDown++;
				}
			}
			// Release ends the hold: the accumulated eats go to the server once, and the timers go
			// back to 30 so the next press eats immediately.
			if((eatStart&&IInput.OnTouchUp)||(eatStart&&endEat)){
				RV.rTask.runTask(levelUp);
				timeDis=30;
				timeDown=30;
				eatStart=false;
				// Clearing OnTouchUp stops the same release from being seen again.
				IInput.OnTouchUp=false;
				return true;
			}
			return false;
		}
		public void dispose() {
			back.dispose();
			draw.dispose();
			for(int i=0;i<items.length;i++){
				items[i].dispose();
			}
			items=null;
		}
	}
	/**
	 * Growth tab. It shows current stats beside the gain of each of three growth grades, offers
	 * one gold and two gem growth buttons, and a reload button that opens OPSkill.
	 */
	class PMGrowUp extends PMBase{
		ISprite back,draw;
		IButton money;
		IButton gem1;
		IButton gem2;
		IButton reload;
		public void init(){
			back=new ISprite(RF.LoadRes("petDetail/back_growup.png"));
			back.setZ(30);
			back.x=(480-back.width)/2;
			back.y=380;
			draw=new ISprite(back.width,back.height,IColor.Transparent());
			draw.setZ(35);
			draw.x=back.x;
			draw.y=back.y;
			drawThis();
			// Each cost button carries its price text, plus an icon, drawn into the button's text
			// sprite.
			money=new IButton(RF.LoadRes("petDetail/button_level1_0.png"),RF.LoadRes("petDetail/button_level1_1.png")," ",null,false);
			money.setZ(36);
			money.setX(45);
			money.setY(685);
			String tString="5000";
			// The extra 18 pixels reserve room for the icon, so text and icon together are
			// centred.
			int w=IFont.GetWidth(tString,15)+18;
			money.getText().drawText("\\s[15]"+tString+"\\b[res/gold_1.png]",(money.width()-w)/2,28,2,RF.gc1());	
			money.getText().updateBitmap();
			gem1=new IButton(RF.LoadRes("petDetail/button_level2_0.png"),RF.LoadRes("petDetail/button_level2_1.png")," ",null,false);
			gem1.setZ(36);
			gem1.setX(185);
			gem1.setY(685);
			tString="20";
			w=IFont.GetWidth(tString,15)+18;
			gem1.getText().drawText("\\s[15]"+tString+"\\b[res/gem_1.png]",(money.width()-w)/2,28,2,RF.gc1());	
			gem1.getText().updateBitmap();
			gem2=new IButton(RF.LoadRes("petDetail/button_level3_0.png"),RF.LoadRes("petDetail/button_level3_1.png")," ",null,false);
			gem2.setZ(36);
			gem2.setX(325);
			gem2.setY(685);
			tString="180";
			w=IFont.GetWidth(tString,15)+18;
			gem2.getText().drawText("\\s[15]"+tString+"\\b[res/gem_1.png]",(money.width()-w)/2,28,2,RF.gc1());	
			gem2.getText().updateBitmap();
			
			reload=new IButton(RF.LoadRes("petDetail/button_reload_0.png"),RF.LoadRes("petDetail/button_reload_1.png"));
			reload.setZ(40);
			reload.setX(340);
			reload.setY(draw.y+12);
			if(RF.isTeach(3, 10)){
				RV.teach.addTask("点击一般培养",money);
			}
		}
		/**
		 * Four columns: current stat, then power/6, power and power*5 from the pet's config. For
		 * example, power 10 shows +1, +10 and +50 (integer division).
		 */
		private void drawThis(){
			int w;
			String tString;
			CPet cp=pet.getCof();
			draw.clearBitmap();
			
			tString="剩余培养点："+pet.skill+"   特级培养度："+wm()+"%";
			draw.drawText(RF.gc4().TColor()+"\\s[16]"+tString, 20, 17);
			tString="当前属性";
			draw.drawText(RF.gc4().TColor()+"\\s[18]"+tString, 20, 58);
			tString="初级培养";
			draw.drawText("\\c[125,125,125]"+"\\s[18]"+tString, 120, 58);
			tString="高级培养";
			draw.drawText(RF.gc5().TColor()+"\\s[18]"+tString, 210, 58);
			tString="特级培养";
			draw.drawText(RF.gc6().TColor()+"\\s[18]"+tString, 300, 58);
			for(int i=0;i<6;i++){
				tString=RF.typeForName(i)+"："+pet.pow[i];
				draw.drawText(RF.gc4().TColor()+"\\s[16]"+tString, 18, i*26+95);
			}
			for(int i=0;i<6;i++){
				tString="+"+(cp.power[i]/6);
				w=IFont.GetWidth(tString,16);
				draw.drawText("\\c[125,125,125]"+"\\s[16]"+tString, 120+(80-w)/2, i*26+95);
			}
			for(int i=0;i<6;i++){
				tString="+"+cp.power[i];
				w=IFont.GetWidth(tString,16);
				draw.drawText(RF.gc5().TColor()+"\\s[16]"+tString, 210+(80-w)/2, i*26+95);
			}
			for(int i=0;i<6;i++){
				tString="+"+(cp.power[i]*5);
				w=IFont.GetWidth(tString,16);
				draw.drawText(RF.gc6().TColor()+"\\s[16]"+tString, 300+(80-w)/2, i*26+95);
			}
			draw.updateBitmap();
		}
		// share of special growth among all growth, in percent
		public int wm() {
			int max=pet.gorwUp[0]+pet.gorwUp[1]+pet.gorwUp[2];		
			// For example, gorwUp {2, 1, 1} gives max 4 and 1*100/4 = 25. With no growth at all,
			// it returns 0 instead of dividing by zero.
			return max>0?(pet.gorwUp[2]*100/max):0;
		}
		OPSkill opSkill;
		/**
		 * The OPSkill result sent with reSkill.
		 */
		int type;
		RT.Event reSkill=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petReSkill(type,pet.key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success){
					updateData();
					IAudio.PalyerSE("music/system/levelup.wav",RV.saveData.sound*80);
					topPet.flash(3, 3, 3, 20);
					drawThis();
				}
				return false;
			}
		};
		/**
		 * Growth grade sent with growup: 0, 1 and 2 for the money, gem1 and gem2 buttons, left to
		 * right.
		 */
		int doType;
		RT.Event growup=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petGrowUp(pet.key,doType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success){
					updateData();
					IAudio.PalyerSE("music/system/levelup.wav",RV.saveData.sound*80);
					topPet.flash(3, 3, 3, 20);
					drawThis();
					if(RF.isTeach(3, 11)){
						RV.teach.addTask("太好了~宠物已经得到了增强！");
						RV.teach.addTask("好了，关于宠物的说明也就到此结束了。");
						RV.teach.addTask("通过宠物的强化，可以让自己的星实力更上一层楼哦");
					}			
				}
				return false;
			}
		};
		/**
		 * The OPSkill dialog takes the frame first. Each button click starts its event and returns
		 * true; no click returns false.
		 */
		public boolean update() {
			if(opSkill!=null&&opSkill.update())return true;
			reload.update();
			if(reload.isClick()){
				opSkill=new OPSkill();
				opSkill.end=new OEndDo() {
					public void endDo(Object obj) {
						opSkill=null;
						if(obj!=null){
							type=(Integer) obj;
							RV.rTask.runTask(reSkill);
						}
					}
				};
				return true;
			}else{
				money.update();
				if(money.isClick()){
					doType=0;
					RV.rTask.runTask(growup);
					return true;
				}
			}
			gem1.update();
			if(gem1.isClick()){
				doType=1;
				RV.rTask.runTask(growup);
					return true;
			
			}else{
				gem2.update();
				if(gem2.isClick()){
					doType=2;
					RV.rTask.runTask(growup);
						return true;
				
				}
			}
			return false;
		}
				 public void dispose() {
			back.dispose();
			draw.dispose();
			money.dispose();
			gem1.dispose();
			gem2.dispose();			
			reload.dispose();
		}
		}
	/**
	 * Rank-up tab. It compares the current rank with the next one, lists the material costs with
	 * owned counts, and offers a rank button that checks requirements before calling the server.
	 */
	class PMRank extends PMBase{
		ISprite draw,back;
		public void init(){
			back=new ISprite(RF.LoadRes("petDetail/back_rank.png"));
			back.setZ(30);
			back.x=(480-back.width)/2;
			back.y=380;
			// The overlay is 100 pixels taller than the background, giving the text more room
			// below it.
			draw=new ISprite(back.width,back.height+100,IColor.Transparent());
			draw.setZ(35);
			draw.x=back.x;
			draw.y=back.y;
			drawThis();
			rank=new IButton(RF.LoadRes("petDetail/button_rank_0.png"),RF.LoadRes("petDetail/button_rank_1.png"));
			rank.setX(340);
			rank.setY(705);
			rank.setZ(40);
		}
		private void drawThis(){
			int w;
			String tString;
			draw.clearBitmap();
			tString=pet.rank+"阶";
			w=IFont.GetWidth(tString,18);
			draw.drawText(RF.gc6().TColor()+"\\s[18]"+tString, (160-w)/2+35, 15);
			tString="宠物任务奖励Lv."+(pet.rank+1);
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+35, 45);
			tString="宠物最大等级"+CPet.needLevel[pet.rank];
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+35, 68);
			// The stat bonus is CPet.addPow at the config's lv times the rank. For example, 3 at
			// rank 2 shows 6%.
			tString="人物基础属性提升"+CPet.addPow[pet.getCof().lv]*pet.rank+"%";
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+35, 91);
			if(pet.getSkill()!=null){
			tString="宠物技能Lv."+(pet.rank+1);
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+35, 114);
			}		
			// The next-rank column is capped at rank 9, so at rank 9 both columns describe rank 9.
			int petnext=pet.rank+1;
			if(petnext>9)petnext=9;
			tString=petnext+"阶";
			w=IFont.GetWidth(tString,18);
			draw.drawText(RF.gc6().TColor()+"\\s[18]"+tString, (160-w)/2+245, 15);
			tString="宠物任务奖励Lv."+(petnext+1);
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+245, 45);
			tString="宠物最大等级"+CPet.needLevel[petnext];
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+245, 68);
			tString="人物基础属性提升"+CPet.addPow[pet.getCof().lv]*(petnext)+"%";
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+245, 91);
			if(pet.getSkill()!=null){
			tString="宠物技能Lv."+(petnext+1);
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+tString, (160-w)/2+245, 114);
			}
			// types[i] is paired with temp[i] to build each DItemTransf. The third pair is used
			// only when this rank needs extra pets.
			int[] types={5,0,6};
			int temp[];
			if(CPet.needPet[pet.rank]>0){
				temp=new int[]{12,140,pet.id};
			}else{
				temp=new int[]{12,140};
			}
			for(int i=0;i<temp.length;i++){
				// Columns share 390 pixels. With three items, bw is 130 and icon x is 130*i + 51;
				// with two, bw is 195 and icon x is 195*i + 83.
				int bw=390/temp.length;
				int x=bw*i+25+(bw-78)/2;int y=194;
				DItemTransf dt=new DItemTransf(temp[i], types[i], 1);
				CItemBase cb=dt.getCItemBase();
				LItemDis.drawItemInSP(x, y, cb, false, 0, false, draw);
				tString=cb.nameString;
				w=IFont.GetWidth(tString,16);
				x=bw*i+25+(bw-w)/2;
				draw.drawText(RF.gc4().TColor()+"\\s[16]"+tString, x, 274);
				boolean gw;
				int n1=0,n2=0;
				// Owned versus needed: stones of id 12 in the bag, the user's petMoney against
				// needPetCard, and the count of pets with this id.
				if(i==0){n1=RV.User.bag.getItemNum(temp[0], DBag.itemType.petuse); n2=CPet.needStone[pet.rank];}
				else if(i==1){ n1=RV.User.petMoney; n2=CPet.needPetCard[pet.rank];}
				else if(i==2){n1=RV.User.getPetNum(pet.id); n2=CPet.needPet[pet.rank];}
				gw=n1>=n2;
				tString=n1+"/"+n2;
				w=IFont.GetWidth(tString,16);
				x=bw*i+25+(bw-w)/2;
				// The owned number uses gc7 colours when the requirement is met and gc6 when it is
				// short.
				draw.drawText("\\s[16]"+(gw?RF.gc7().TColor():RF.gc6().TColor())+n1+RF.gc4().TColor()+"/"+n2, x, 294);
			}
			int n1,n2;
			boolean gw;
			n1=pet.level;
			n2=CPet.needLevel[pet.rank];
			gw=n1>=n2;
			tString="所需宠物等级："+n1+"/"+n2;
			w=IFont.GetWidth(tString,15);
			// Measured with the full text, so the line ends at x 315.
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+"所需宠物等级："+(gw?RF.gc7().TColor():RF.gc6().TColor())+n1+RF.gc4().TColor()+"/"+n2, 315-w, 330);
			n1=pet.goodWill;
			n2=CPet.needGoodWill[pet.rank];
			gw=n1>=n2;
			tString="所需宠物好感度："+n1+"/"+n2;
			w=IFont.GetWidth(tString,15);
			draw.drawText(RF.gc4().TColor()+"\\s[15]"+"所需宠物好感度："+(gw?RF.gc7().TColor():RF.gc6().TColor())+n1+RF.gc4().TColor()+"/"+n2, 315-w, 350);
			
			draw.updateBitmap();
		}
		IButton rank;
		RT.Event rankUp=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petRankUp(pet.key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success){
					updateData();
					IAudio.PalyerSE("music/system/levelup.wav",RV.saveData.sound*80);
					topPet.flash(3, 3, 3, 20);
					drawThis();
				}
				return false;
			}
		};
		/**
		 * Checks goodwill, level, stones and cards in that order. The first one short shows a
		 * toast and stops; otherwise rankUp runs. Any click returns true.
		 */
		public boolean update() {
			rank.update();
			if(rank.isClick()){
				if(pet.goodWill<CPet.needGoodWill[pet.rank]){
					MainActivity.ShowToast("宠物好感度不足");
					return true;
				}
				if(pet.level<CPet.needLevel[pet.rank]){
					MainActivity.ShowToast("宠物等级不足");
					return true;
				}
				if(RV.User.bag.getItemNum(12, DBag.itemType.petuse)<CPet.needStone[pet.rank]){
					MainActivity.ShowToast("宠物进阶石不足");
					return true;
				}
				if(RV.User.petMoney<CPet.needPetCard[pet.rank]){
					MainActivity.ShowToast("宠物兑换券不足");
					return true;
				}
				RV.rTask.runTask(rankUp);
				return true;
			}
			return false;
		}
		public void dispose() {
			back.dispose();
			draw.dispose();
			rank.dispose();		
		}
	}
	/**
	 * Return tab. It shows what returning a ranked pet gives back and asks for a 200-gem
	 * confirmation before calling the server.
	 */
	class PMReturn extends PMBase{
		ISprite draw,back;
		IButton returnButton;
		OMessageBox messageBox;
		public void init(){
			back=new ISprite(RF.LoadRes("petDetail/back_return.png"));
			back.setZ(30);
			back.x=(480-back.width)/2;
			back.y=380;
			draw=new ISprite(back.width,back.height+100,IColor.Transparent());
			draw.setZ(35);
			draw.x=back.x;
			draw.y=back.y;
			drawThis();
			returnButton=new IButton(RF.LoadRes("petDetail/button_return_0.png"),RF.LoadRes("petDetail/button_return_1.png")," ",null,false);
			returnButton.setZ(36);
			returnButton.setX((480-returnButton.width())/2);
			returnButton.setY(600);
			String tString="200";
			int w=IFont.GetWidth(tString,15)+18;
			returnButton.getText().drawText("\\s[15]"+tString+"\\b[res/gem_1.png]",(returnButton.width()-w)/2,28,2,RF.gc1());	
			returnButton.getText().updateBitmap();
		}
		/**
		 * Sums the costs of every rank below the current one. For example, at rank 2 it returns
		 * needStone[0] + needStone[1] stones, and likewise for cards and pets.
		 */
		private void drawThis(){
			int w;
			String tString;
			draw.clearBitmap();
			int knum[]=new int[3];
			for(int i=0;i<pet.rank;i++){
				knum[0]+=CPet.needStone[i];
				knum[1]+=CPet.needPetCard[i];
				knum[2]+=CPet.needPet[i];
			}
			if(pet.rank<=0){
				tString="无获得物品";
				w=IFont.GetWidth(tString,18);
				draw.drawText(RF.gc4().TColor()+"\\s[18]"+tString, (draw.width-w)/2, 80);
			}else{
				int[] types={5,0,6};
				int[] ttemp;
				// The pet column appears only if some earlier rank needed pets, so knum[i] lines
				// up with ttemp[i].
				if(knum[2]>0){
					ttemp=new int[]{12,140,pet.id};
				}else{
					ttemp=new int[]{12,140};
				}
				for(int i=0;i<ttemp.length;i++){
					int bw=390/ttemp.length;
					int x=bw*i+24+(bw-78)/2;int y=40;
					DItemTransf dt=new DItemTransf(ttemp[i], types[i], 1);
					CItemBase cb=dt.getCItemBase();
					LItemDis.drawItemInSP(x, y, cb, false, 0, false, draw);
					tString=cb.nameString;
					w=IFont.GetWidth(tString,16);
					x=bw*i+24+(bw-w)/2;
					draw.drawText(RF.gc4().TColor()+"\\s[16]"+tString, x, 120);	
					tString="返还："+knum[i]
							;
					w=IFont.GetWidth(tString,16);
					x=bw*i+24+(bw-w)/2;
					draw.drawText(RF.gc4().TColor()+"\\s[16]"+tString, x, 140);	
					
				}		
			}
			
			draw.updateBitmap();
		}
		/**
		 * On success it redraws the header as well as the panel, because the header shows the
		 * pet's level and exp.
		 */
		RT.Event returnE=new RT.Event(){
			boolean success;
			public boolean event() {
				success=false;
				try {
					success=LGameInterface.petReturn(pet.key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}
			public boolean callBackEvent() {
				if(success)
				{
					updateData();
					IAudio.PalyerSE("music/system/levelup.wav",RV.saveData.sound*80);
					topPet.flash(3, 3, 3, 20);
					drawThis();
					drawTop();
				}
				return false;
			}
		};
		/**
		 * A pet at rank 0 gets only a toast. Otherwise a confirmation dialog opens, and returnE
		 * runs only if the user confirms.
		 */
		public boolean update() {
			if(messageBox!=null&&messageBox.update())return true;
			returnButton.update();
			if(returnButton.isClick()){
				if(pet.rank<=0){
					MainActivity.ShowToast("宠物1阶以上才可回生");
					return false;
				}
				messageBox=new OMessageBox("提示", "是否花费200钻石回生宠物，回收宠物操作不可撤回，请谨慎操作", "确认", "取消");
				messageBox.end=new OEndDo() {
					public void endDo(Object obj) {
						messageBox=null;
						if(obj!=null){
							RV.rTask.runTask(returnE);
						}
					}
				};
				return false;
			}
			return false;
		}
		public void dispose() {
			back.dispose();
			draw.dispose();
			returnButton.dispose();	
		}
	}
}

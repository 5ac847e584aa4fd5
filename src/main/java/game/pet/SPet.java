/*
 * Pet home scene: on its first update it starts updateStatus through RV.rTask, which fetches pet
 * data and builds the displayed pet, the three slot icons and the LMinCK chooser. Each later frame
 * gives input to the open overlays first, then the back, tab and slot controls. Server actions
 * (save, addLife, equip) are RT.Event objects: event() makes the request and keeps the outcome in
 * a field that callBackEvent() reads. They share selectKey and selectindex, which must be set
 * before runTask is called.
 */
package game.pet;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DPet;
import game.data.DPetTask;
import game.logic.LGameInterface;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.other.OPetLife;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SMain;
import game.scene.SPetShop;

import org.json.JSONException;

public class SPet extends SBase{
	IButton close;
	ISprite title,mic;
	boolean isReadOne;
	DisPetScene disPet;
	LPetIcon[]icons;
	OPetLife petLife;
	IButton ck,shop,task;
	public LMinCK minck;
	OPDetailMin petDetailMin;
	OMessageBox messageBox;
	String selectKey;
	int selectindex;
	@Override
	public void Init() {
		title=new ISprite(RF.LoadRes("petHome/title.png"));
		title.y=21;
		title.setZ(10);
		close=new IButton(RF.LoadRes("jewel/backButton_0.png"),RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(11);
		close.setX(20);
		close.setY(26);
		close.click=new ISound("sound/close.wav", 60);
		isReadOne=false;
		disPet=new DisPetScene();
		ck=new IButton(RF.LoadRes("petHome/button_ck_0.png"), RF.LoadRes("petHome/button_ck_1.png"));
		ck.setX(10);
		ck.setY(710);
		ck.setZ(100);
		
		shop=new IButton(RF.LoadRes("petHome/button_shop_0.png"), RF.LoadRes("petHome/button_shop_1.png"));
		shop.setX(100);
		shop.setY(710);
		shop.setZ(100);
		
		task=new IButton(RF.LoadRes("petHome/button_task_0.png"), RF.LoadRes("petHome/button_task_1.png"));
		task.setX(190);
		task.setY(710);
		task.setZ(100);
		
		mic=new ISprite(RF.LoadRes("petHome/main.png"));
		mic.setZ(25);
		mic.x=68;
		mic.y=125;
		mic.visible=false;
	}

	@Override
	public void update() {
		// A true result from RF.updateTouch ends the frame before any of this scene's input is
		// handled.
		if(RF.updateTouch())return;
		// icons and minck are only built inside updateStatus, so the first frame just starts that
		// request and stops.
		if(!isReadOne){
			isReadOne=true;
			RV.rTask.runTask(updateStatus);
			return;
		}
		// Overlays are checked in this order; the first whose update returns true takes the frame,
		// so its taps never reach the controls below.
		if(petLife!=null){
			if(petLife.upadte())return;
		}
		if(messageBox!=null){
			if(messageBox.update())return;
		}
		if(petDetailMin!=null){
			if(petDetailMin.update())return;
		}
		minck.update();
		if(minck.now){
			return;
		}
		
		close.update();
		if(close.isClick()){
			// The scene switch waits for the transition's end callback, where this scene is
			// disposed and SMain installed.
			RF.sceneStart2(new IPlane.OnEndWait() {
				
				@Override
				public void endDo(IPlane e) {
					SPet.this.dispose();
					IVal.scene=new SMain();
				}
			});
			return;
		}
		
		disPet.update();
		// Tapping the displayed pet opens SPetMain for it at index 0.
		if(disPet.pet!=null){
			if(disPet.pet.isSelect()){
				dispose();
				IVal.scene=new SPetMain(disPet.pet.pet, 0,true);
				return;
			}
		}
		
		for(int i=0;i<icons.length;i++){
			// Clearing OnTouchUp consumes the release so no later control in this frame reacts to
			// the same tap.
			if(icons[i].back.isSelected() && IInput.OnTouchUp){
				IInput.OnTouchUp=false;
				
				// Only occupied slots carry their DPet in tag (see initFace); an empty slot opens
				// the chooser straight away.
				if(icons[i].back.tag!=null){
					final DPet p=(DPet)icons[i].back.tag;
					petDetailMin=new OPDetailMin(i,p,this);
					petDetailMin.end=new OEndDo() {
						
						@Override
						public void endDo(Object obj) {
							petDetailMin=null;
							// Popup result: an index of 0 or more opens SPetMain at that index; -1
							// rebuilds the icons and drops the displayed pet when none is in use
							// or slot 0 holds "null"; -2 opens the chooser.
							if(obj!=null){
								int index=(Integer)obj;
								if(index>=0){
									SPet.this.dispose();
									IVal.scene=new SPetMain(p, index,true);
								}else if(index==-1){
									if(RV.User.usePet==null || RV.User.userPets[0].equals("null")){
										disPet.disposePet();
									}
									initFace();
								}else if(index==-2){
									minck.show(RV.User.userPets);
								}
							}
						}
					};
				}else{
					minck.show(RV.User.userPets);
				}
				
				// The tapped slot is kept so that equip sends it with the key picked in the
				// chooser.
				selectindex=i;
				return;
			}
		}
		
		ck.update();
		if(ck.isClick()){
			dispose();
			IVal.scene=new SPetBag();
			return;
		}
		shop.update();
		if(shop.isClick()){
			dispose();
			IVal.scene=new SPetShop(1, true);
			return;
		}
		task.update();
		if(task.isClick()){
			dispose();
			IVal.scene=new SPetTask();
			return;
		}
		
		updateIcon();
	}
	
	public void updateIcon(){
		for(int i=0;i<icons.length;i++){
			boolean b=false;
			if(icons[i].data!=null){
				if(icons[i].data.skill>0){
					b=true;
				}
			}
			// The jump is only started when looping turns on, so it is not restarted on every
			// frame.
			if(!icons[i].back.actionLoop && b){
				RF.SJump(icons[i].back);
			}
			icons[i].back.actionLoop=b;
		}
		
		
		// The task button loops when any of the four tasks has run out or all four are idle.
		// Example: dpt.time 100000 and RV.time 121700 give 21600-21700, clamped to 0, so the task
		// counts as finished.
		boolean b=false;
		int non=0;
		for(int i=0;i<4;i++){
			DPetTask dpt=RV.User.petTasks[i];
			if(dpt.time<=0){
				non++;
			}else{
				// time left on a running pet task
				int time=21600;
				int nowTime=RV.time-dpt.time;
				time=time-nowTime;
				if(time<=0){
					time=0;
				}
				if(time==0)
					b=true;
			}
		}
		if(!b){
			if(non>=4){
				b=true;
			}else{
				b=false;
			}
		}
		// Same edge-triggered start as the icons: BJump only runs when looping switches on.
		if(!task.getActLoop() && b){
			RF.BJump(task);
		}
		task.setActLoop(b);
	}
	
	/**
	 * Static form of the same test for callers without this scene: true if any of the first three
	 * equipped pets has skill above 0, any task has run out, or all four tasks are idle.
	 */
	public static boolean JumpPet(){
		boolean b=false;
		
		
		for(int i=0;i<3;i++){
			DPet pet=RV.User.findDPet(RV.User.userPets[i]);
			if(pet!=null)
				if(pet.skill>0){
					return true;
				}
		}
		
		
		int non=0;
		for(int i=0;i<4;i++){
			DPetTask dpt=RV.User.petTasks[i];
			if(dpt.time<=0){
				non++;
			}else{
				// time left on a running pet task
				int time=21600;
				int nowTime=RV.time-dpt.time;
				time=time-nowTime;
				if(time<=0){
					time=0;
				}
				if(time==0)
					return true;
			}
		}
		if(!b){
			if(non>=4){
				b=true;
			}else{
				b=false;
			}
		}
		
		return b;
	}

	@Override
	public void dispose() {
		title.dispose();
		close.dispose();
		
		disPet.dispose();
		disposeFace();
		ck.dispose();
		shop.dispose();
		task.dispose();
		mic.dispose();
		// minck is null until updateStatus has built it.
		if(minck!=null)
			minck.dispose();
	}
	
	/**
	 * Each icon is disposed and the array dropped, so initFace can rebuild from scratch.
	 */
	void disposeFace(){
		if(icons!=null){
			for(int i=0;i<icons.length;i++){
				icons[i].dispose();
				icons[i]=null;
			}
			icons=null;
		}
	}
	
	/**
	 * Slot x positions follow i*80 with an offset of 10, or 5 for slot 2, giving 10, 90 and 165;
	 * slots 1 and 2 are drawn at 0.9 scale.
	 */
	void initFace(){
		disposeFace();
		icons=new LPetIcon[3];
		for(int i=0;i<icons.length;i++){
			DPet pet=RV.User.findDPet(RV.User.userPets[i]);
			icons[i]=new LPetIcon(pet, null, false);
			if(i==2){
				icons[i].back.x=i*80+5;
			}else{
				icons[i].back.x=i*80+10;
			}
			
			icons[i].back.y=80;
			icons[i].back.setZ(20);
			if(i>=1){
				icons[i].back.zoomX=icons[i].back.zoomY=0.9f;
			}
			if(pet!=null)
				icons[i].back.tag=pet;
		}
		mic.visible=true;
	}
	
	
	/**
	 * Callback given to the displayed pet through initPet; both branches act on the pet key in
	 * slot 0. "save" asks for confirmation before running save, and "add" opens OPetLife and runs
	 * addLife.
	 */
	OEndDo petDo=new OEndDo() {
		
		@Override
		public void endDo(Object obj) {
			selectKey=RV.User.userPets[0];
			if(obj.equals("save")){
				messageBox=new OMessageBox("提示", "是否花费500钻石急救宠物？", "确定","取消");
				messageBox.end=new OEndDo() {
					
					@Override
					public void endDo(Object obj) {
						messageBox=null;
						if(obj!=null){
							// A non-null result from the box starts the save request.
							RV.rTask.runTask(save);
						}
					}
				};
			}else if(obj.equals("add")){
				petLife=new OPetLife();
				petLife.end=new OEndDo() {
					
					@Override
					public void endDo(Object obj) {
						petLife=null;
						if(obj!=null){
							// The OPetLife choice goes into selectindex for addLife, replacing the
							// slot index left there by an icon tap.
							selectindex=(Integer)obj;
							RV.rTask.runTask(addLife);
						}
					}
				};
			}
		}
	};
	
	RT.Event save=new RT.Event() {
		
		// Carries the request result from event() to callBackEvent(). A JSONException leaves it
		// false.
		boolean success;
		
		@Override
		public boolean event() {
			success=false;
			try {
				success=LGameInterface.petSave(selectKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(success){
				RF.flash(IColor.White(), 10);
				// The displayed pet is refreshed from the updated data for slot 0.
				disPet.pet.updateDate(RV.User.findDPet(RV.User.userPets[0]));
			}
			return false;
		}
	};
	
	RT.Event addLife=new RT.Event() {
		
		boolean success;
		
		@Override
		public boolean event() {
			success=false;
			try {
				success=LGameInterface.petLife(selectindex,selectKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(success){
				disPet.pet.updateDate(RV.User.findDPet(RV.User.userPets[0]));
				// Option 2 shows a toast saying the pet is now immortal; the other options say
				// that lifespan was added.
				if(selectindex==2){
					MainActivity.ShowToast("宠物已成为永生状态");
				}else{
					MainActivity.ShowToast("已成功增加寿命");
				}
			}
			return false;
		}
	};
	
	/**
	 * event() requests pet data and only builds the displayed pet when slot 0 holds a non-empty
	 * key other than "null". The icons and the chooser are built after that, unless a
	 * JSONException is thrown first. Picking a pet in the chooser sets selectKey and runs equip
	 * with the current selectindex.
	 */
	RT.Event updateStatus=new RT.Event() {
		
		boolean b;
		
		@Override
		public boolean event() {
			try {
				b=LGameInterface.petUpdate();
				
				if(b&& (RV.User.userPets[0]!=null) && !RV.User.userPets[0].equals("null") && RV.User.userPets[0].length()>0){
					disPet.initPet(RV.User.findDPet(RV.User.userPets[0]),petDo);
				}
				initFace();
				minck=new LMinCK();
				minck.end=new OEndDo() {
					
					@Override
					public void endDo(Object obj) {
						DPet pet=(DPet)obj;
						selectKey=pet.key;
						RV.rTask.runTask(equip);
					}
				};
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			// On failure the scene returns to SMain; on success, tutorial step (3,4) adds a hint
			// aimed at the first slot icon.
			if(!b){
				MainActivity.ShowToast("宠物数据更新失败");
				RF.sceneStart2(new IPlane.OnEndWait() {
					
					@Override
					public void endDo(IPlane e) {
						
						SPet.this.dispose();
						IVal.scene=new SMain();
					}
				});
			}else{
				if(RF.isTeach(3, 4)){
					RV.teach.addTask("小屋看起来有点空旷呢，快让我们的小宠物入住新家吧。点击宠物头像来装备宠物",icons[0].back);
				}
			}
			
			
			return false;
		}
	};
	
	RT.Event equip=new RT.Event() {
		
		boolean success;
		
		@Override
		public boolean event() {
			success=false;
			try {
				success=LGameInterface.petEquip(selectKey, selectindex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The displayed pet is only replaced when slot 0 was the one equipped; the icons are
			// rebuilt after every successful equip.
			if(success){
				if(selectindex==0){
					if((RV.User.userPets[0]!=null) && !RV.User.userPets[0].equals("null") && RV.User.userPets[0].length()>0){
						disPet.disposePet();
						disPet.initPet(RV.User.findDPet(RV.User.userPets[0]),petDo);
					}
				}
				
				initFace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(success){
				// Tutorial step (3,6) adds three hint lines, the last aimed at the displayed pet's
				// animation.
				if(RF.isTeach(3, 6)){
					RV.teach.addTask("太好了！小柯基已经开始活蹦乱跳了呢。");
					RV.teach.addTask("不过现在这只宠物的能力还不足以帮助我们，现在让我们去提升一下宠物的能力吧。");
					RV.teach.addTask("点击小柯基",disPet.pet.petAnim.sanim);
				}
			}
			return false;
		}
	};
}

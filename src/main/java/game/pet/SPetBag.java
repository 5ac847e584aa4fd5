/*
 * Pet bag scene: it lays out every pet the user owns as icons in a scrolling vertical viewport,
 * four per row. Tapping an icon selects it and redraws the info panel below the grid. That panel
 * also arms the detail button, which opens SPetMain for the pet in its tag. The back button
 * returns to SPet.
 */
package game.pet;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CPet;
import game.data.DPet;
import game.logic.LBase;
import game.root.RF;
import game.root.RV;

public class SPetBag extends SBase{

	ISprite backISprite,msgSprite,powerSprite;
	IButton backButton,into;
	IViewport petViewport;
	int nowSelect;
	LPetIcon[] items;
	
	public void initBackSp(){
		backISprite=new ISprite(RF.LoadRes("petBag/back.jpg"));
		backISprite.x=0;
		backISprite.y=0;
		backISprite.setZ(5);
	}
	
	
	public void initPetViewPort(){
		// The viewport's bounds limit where the icons are visible and where they scroll.
		petViewport=new IViewport(37, 152, 413, 493);
		petViewport.dir=IViewport.Dir.Vertical;
		petViewport.isAutoMove=true;
		petViewport.setZ(15);
	}
	
	public void initBackButton(){
		backButton=new IButton(RF.LoadRes("bag/backButton_0.png"),RF.LoadRes("bag/backButton_1.png"));
		backButton.setX(30);
		backButton.setY(22);
		backButton.setZ(20);
		backButton.click=new ISound("sound/close.wav", 60);
	}
	
	/**
	 * items must be non-null here; Init always creates it.
	 */
	public void disposeItems(){
		for(int i=0;i<items.length;i++){
			items[i].dispose();
		}
		items=null;
	}
	
	public void drawItems(){
		for(int i=0;i<items.length;i++){
			// Icon i shows pet i, so items has to be sized to RV.User.pets as in Init. Grid
			// example: i=5 is column 1, row 1, giving x=110 and y=100.
			LPetIcon lp=new LPetIcon(RV.User.pets.get(i), petViewport, true);
			lp.setX((i%4)*100+10);
			lp.setY((i/4)*90+10);
			lp.setZ(i);
			
			lp.setOther(items);
			items[i]=lp;
			
		}
		// The first icon starts selected; with no pets nothing is selected.
		if(items.length>0){
			items[0].selected();
		}
	}
	
	public void updateItems(){
		for(int i=0;i<items.length;i++){
			// The touch release is consumed so the same tap isn't handled twice.
			if(items[i].back.isSelected() && IInput.OnTouchUp){
				IInput.OnTouchUp=false;
				items[i].selected();
				nowSelect=i;
				drawMsgSp(items[i].data);
			}
		}
	}
	
	public void updateUseButton(){
	}
	
	public void initMsgSP(){
		msgSprite=new ISprite(480, 101, IColor.Transparent());
		msgSprite.x=32;
		msgSprite.y=680;
		msgSprite.setZ(20);
	}
	
	public void drawMsgSp(DPet pet){
		msgSprite.clearBitmap();
		// A null pet draws the empty-slot title and text instead of pet details.
		if(pet==null){
			String titleString="空的宠物栏";
			String colString=RF.colorToString(RF.getDefColorText());
			msgSprite.drawText("\\c["+colString+"]\\s[18]"+titleString, 15,8, 0, null);
		
			String msgString="这是一个空的宠物栏";
		
			msgSprite.drawText("\\c["+colString+"]\\s[16]"+msgString, 15,50, 0, null);
			
		}else{
			int rank=pet.rank;
			int level=pet.level;
		
			
			String nameString=pet.nameString;
			String colString=RF.colorToString(RF.getDefColorText());
			String levelString="等级："+level;
			
			CPet petConf=LBase.getPetConfWithID(pet.id);
			// The name is drawn just right of the rank badge, using the badge width; the level and
			// life text is offset again by the name's width at size 18.
			Bitmap bmp=RF.LoadRes("petHome/rank_"+rank+".png");
			int width=bmp.getWidth();
			msgSprite.drawBitmap(bmp, 15,5, true);
			msgSprite.drawText("\\c["+colString+"]\\s[18]"+nameString, width+20,5, 0, null);
			msgSprite.drawText("\\c["+colString+"]\\s[16]"+levelString+" 剩余寿命："+pet.getLife(), width+25+IFont.GetWidth(nameString, 18),8, 0, null);
			
			String msgString=petConf.msgString;
			
			
			msgSprite.drawText("\\c["+colString+"]\\s[12]"+msgString, 15,47, 0, null,true,270);
		}
		
		msgSprite.updateBitmap();
		
		// The detail button opens whatever pet is drawn here, and it becomes visible whenever the
		// panel is drawn.
		into.tag=pet;
		into.setVisible(true);
	
	}
	
	public void initPowerSp(){
		powerSprite=new ISprite(138, 39, IColor.Transparent());
		powerSprite.x=316;
		powerSprite.y=117;
		powerSprite.setZ(20);
	}
	
	public void drawPowerSP(){
		powerSprite.clearBitmap();
		powerSprite.updateBitmap();
	}
	
	@Override
	public void Init() {
		// Sized to the pet count before drawItems fills it.
		items=new LPetIcon[RV.User.pets.size()];
		nowSelect=0;
		into=new IButton(RF.LoadRes("petHome/detail/button_xq_0.png"), RF.LoadRes("petHome/detail/button_xq_0.png"));
		into.setZ(50);
		into.setX(355);
		into.setY(725);
		into.setVisible(false);
		initBackButton();
		
		initPetViewPort();
		initBackSp();
		initMsgSP();
		
		drawItems();
		// With no pets the panel is never drawn, so the detail button stays hidden.
		if(RV.User.pets.size()>0)
			drawMsgSp(RV.User.pets.get(0));
	}

	@Override
	public void update() {
		if(RF.updateTouch())return;
		
		backButton.update();
		if(backButton.isClick()){
			dispose();
			IVal.scene=new SPet();
			return ;
		}
		into.update();
		if(into.isClick()){
			dispose();
			IVal.scene=new SPetMain((DPet)into.tag, 0,false);
			return ;
		}
		
		// The viewport scroll is moved before taps are read, so hit tests use the current
		// positions.
		petViewport.updateMove();
		updateItems();
		updateUseButton();
	}

	@Override
	public void dispose() {
		if(backButton!=null)backButton.dispose();
		if(backISprite!=null)backISprite.dispose();
		if(msgSprite!=null)msgSprite.dispose();
		
		if(petViewport!=null)petViewport.dispose();
		// powerSprite is only made by initPowerSp, so it may be null here.
		if(powerSprite!=null)powerSprite.dispose();
		into.dispose();
		
		disposeItems();
	}

}

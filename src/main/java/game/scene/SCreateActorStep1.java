/*
 * Runs a character-creation screen where the player picks hair, face and outfit from three tabs
 * while a preview figure shows the current choice. Init builds the background, viewports, back and
 * next buttons, tab checks, the item grid for the open tab and the preview, and each of these must
 * exist before the parts that are placed in it. The choice lives in the shared RV.DActorTransfUse,
 * which Init replaces with a fresh DActorUse. Each frame polls touch, then tabs, back, next and
 * items. Changing tab rebuilds the item grid, picking an item rebuilds the preview, and back or
 * next disposes the scene and assigns a new one to IVal.scene.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.json.IJsonA;
import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CDress;
import game.data.DActorUse;
import game.data.DDressTransfer;
import game.logic.LBase;
import game.logic.LDisActor;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SCreateActorStep1 extends SBase{
	String pathString;
	ISprite backISprite;
	IViewport actorIViewport,buttonViewport,eleViewport;
	IButton backButton,nextButton;
	List<ICheck> eleChecks;
	List<ICheck> titleCheck;
	/**
	 * Open tab, counted from 1: 1 is hair, 2 is face and 3 is dress; updateTitleButton sets it to
	 * the tab index plus one.
	 */
	int nowSelect;
	
	LDisActor actorDis;
	
	@Override
	public void Init() {
		pathString="actorSelect/creatActor/";
		eleChecks=new ArrayList<ICheck>();
		titleCheck=new ArrayList<ICheck>();
		nowSelect=1;
		// Must run before drawEle and initActorDis, which read the chosen ids from this object to
		// mark the checked item and to dress the preview.
		RV.DActorTransfUse=new DActorUse();
		initBack();
		initBackButton();
		// The actor and item viewports are created before initActorDis and drawEle, which hand
		// them to the preview and to each item check.
		initActorViewPort();
		initButtonViewport();
		initEleViewport();
		initNextButton();
		drawTitleButton();
		drawEle();
		initActorDis();
	}
	
	public void initBack(){
		backISprite=new ISprite(RF.LoadRes(pathString+"step_1/back.jpg"));
		backISprite.x=0;
		backISprite.y=0;
		backISprite.setZ(30);
	}
	
	public void initButtonViewport(){
		buttonViewport=new IViewport(246, 214, 220, 300);
		buttonViewport.dir=IViewport.Dir.Horizontal;
		buttonViewport.isAutoMove=true;
		buttonViewport.setZ(35);
	}
	
	public void initActorViewPort(){
		actorIViewport=new IViewport(22, 221, 200, 460);
		actorIViewport.setZ(35);
	}
	
	public void initEleViewport(){
		eleViewport=new IViewport(247, 286, 223, 404);
		eleViewport.setZ(35);
	}
	
	public void initBackButton(){
		backButton=new IButton(
				RF.LoadRes(pathString+"button_back_0.png"),
				RF.LoadRes(pathString+"button_back_1.png"));
		backButton.setZ(35);
		backButton.setX(33);
		backButton.setY(24);
		backButton.click=new ISound("sound/close.wav",70);
	}
	
	public void initNextButton(){
		nextButton=new IButton(
				RF.LoadRes(pathString+"button_next_0.png"),
				RF.LoadRes(pathString+"button_next_1.png"));
		nextButton.setZ(35);
		nextButton.setX(350);
		nextButton.setY(730);
	}
	
	public void drawEle(){
		IJsonA sub=null;
		String arrName=null;
		int key=0;
		// A nowSelect outside 1 to 3 leaves arrName null and key 0.
		switch (nowSelect) {
		case 1:
			arrName="hair";
			key=1;
			break;
		case 2:
			arrName="face";
			key=2;
			break;
		case 3:
			arrName="dress";
			key=3;
			break;
		default:
			break;
		}
		try {
			// RV.defaultDress holds one array of dress ids for each tab, named after the part.
			sub=(IJsonA) RV.defaultDress.getJSONArray(arrName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < sub.length(); i++) {
			int dressId=0;
			try {
				dressId=sub.getInt(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int baseX=0;
			int baseY=0;
			// Two columns 110 apart. For i=3, x is 115 and y is 158 for hair or face; dress rows
			// are 240 apart because their cells are taller, so y would be 248.
			baseX=(i%2)*110+5;
			switch (key) {
			case 1:
				baseY=(i/2)*150+8;
				break;
			case 2:
				baseY=(i/2)*150+8;
				break;
			case 3:
				baseY=(i/2)*240+8;
				break;
			default:
				break;
			}
			// Only the item whose id equals the current choice for this part starts checked.
			int nowDressId=1;
			if(key==1)nowDressId=RV.DActorTransfUse.nowHairId;
			if(key==2)nowDressId=RV.DActorTransfUse.nowFaceId;
			if(key==3)nowDressId=RV.DActorTransfUse.nowDressId;
			// Items start off to the right and slide into place
			ICheck temp=drawEveryEle(dressId, key, baseX+800, baseY, 35,nowDressId==dressId);
			// Each item's move target is its own grid position; the last argument grows by one
			// with each index.
			temp.setAction(IPlane.action.move, temp.getX()-800, temp.getY(), 20+i);
			temp.tag=dressId;
			eleChecks.add(temp);
			// Each item check is given the same eleChecks list, and the tab checks do the same
			// with titleCheck.
			temp.setOtherCheck(eleChecks);
		}
	}
	
	
	
	// Fits the bitmap into r keeping its aspect ratio, centred in r
	public Rect getRectWithBmp(Bitmap bmp,Rect r){
		// mapBigger ends true when the bitmap is wider or taller than r; a bitmap that fits keeps
		// its own size and is only centred.
		boolean mapBigger=false;
		int bw=bmp.getWidth();
		int bh=bmp.getHeight();
		int rw=r.right-r.left;
		int rh=r.bottom-r.top;
		float zoomX=bw/(rw*1.0f);
		if(zoomX>1){
			zoomX=rw/(bw*1.0f);
			mapBigger=true;
		}
		float zoomY=bh/(rh*1.0f);
		if(mapBigger||zoomY>1){
			zoomY=rh/(bh*1.0f);
			zoomX=rw/(bw*1.0f);
			mapBigger=true;
		}
		int cX=r.left+(r.right-r.left)/2;
		int cY=r.top+(r.bottom-r.top)/2;
		int nbw,nbh;
		if(!mapBigger){
			nbw=bw;
			nbh=bh;
		}else if((zoomX>zoomY&&!mapBigger)||(zoomX>zoomY&&mapBigger)){
			nbw=(int) (bw*zoomY);
			nbh=(int) (bh*zoomY);
		}else{
			nbw=(int) (bw*zoomX);
			nbh=(int) (bh*zoomX);
		}
		// Halves are taken with integer division, so an odd size loses a pixel: with centre
		// (52,56), the 85x46 example gives (10,33,94,79).
		int nl=cX-nbw/2;
		int nr=cX+nbw/2;
		int nt=cY-nbh/2;
		int nb=cY+nbh/2;
		return new Rect(nl,nt,nr,nb);
	}
	
	public ICheck drawEveryEle(int dress,int key,int x,int y,int z,boolean chechSet){
		// Builds one item check in eleViewport, paints the item's shop bitmap fitted to a fixed
		// box and its name centred under it, then places it at x, y, z. The key picks the
		// background images, the box and the text row; any other key returns null.
		CDress dressData=LBase.getCDressWithID(dress);
		
		ICheck tempCheck = null;
		switch (key) {
		case 1:
			tempCheck=new ICheck(
					RF.LoadRes(pathString+"step_1/back_hair_1.png"),
					RF.LoadRes(pathString+"step_1/back_hair_0.png"),
					"   ",
					eleViewport,
					chechSet);
			ISprite temSPR=tempCheck.getDrawISprite();
			Bitmap goodsMap=new DDressTransfer(dressData).makeShopBitmap();
			Rect rect=getRectWithBmp(goodsMap,new Rect(10, 10, 95, 103));
			temSPR.drawBitmapRect(goodsMap, rect, true);
			String nameString=dressData.nameString;
			// Centres the name: half the sprite width minus half the text width at size 18.
			int x_t=temSPR.width/2-IFont.GetWidth(nameString,18)/2;
			String colString=RF.colorToString(RF.getDefColorText());
			temSPR.drawText("\\c["+colString+"]\\s[18]"+nameString, x_t, 114);
			tempCheck.setX(x);
			tempCheck.setY(y);
			tempCheck.setZ(z);
			temSPR.updateBitmap();
			
			break;
		case 2:
			tempCheck=new ICheck(
					RF.LoadRes(pathString+"step_1/back_face_1.png"),
					RF.LoadRes(pathString+"step_1/back_face_0.png"),"   ",eleViewport,chechSet);
			ISprite icSPR = tempCheck.getDrawISprite();
			Bitmap goodsMap2=new DDressTransfer(dressData).makeShopBitmap();
			Rect rect2=getRectWithBmp(goodsMap2,new Rect(10, 10, 90, 106));
			icSPR.drawBitmapRect(goodsMap2, rect2, true);
			String nameString2=dressData.nameString;
			int x_t2 = icSPR.width/2-IFont.GetWidth(nameString2,18)/2;
			String colString2=RF.colorToString(RF.getDefColorText());
			icSPR.drawText("\\c["+colString2+"]\\s[18]"+nameString2,x_t2, 114,0,null);
			tempCheck.setX(x);
			tempCheck.setY(y);
			tempCheck.setZ(z);
			icSPR.updateBitmap();
			break;
		case 3:
			tempCheck=new ICheck(
					RF.LoadRes(pathString+"step_1/back_dress_1.png"),
					RF.LoadRes(pathString+"step_1/back_dress_0.png"),"   ",eleViewport,chechSet);
			ISprite icSPR3=tempCheck.getDrawISprite();
			Bitmap bmp=new DDressTransfer(dressData).makeShopBitmap();
			// Dress cells use a taller box, to y 192, with the name at y 204; hair and face put it
			// at y 114.
			Rect rect3=getRectWithBmp(bmp,new Rect(9, 9, 94, 192));
			icSPR3.drawBitmapRect(bmp, rect3, true);
			String nameString3=dressData.nameString;
			int x_t3=icSPR3.width/2-IFont.GetWidth(nameString3,18)/2;
			String colString3=RF.colorToString(RF.getDefColorText());
			icSPR3.drawText("\\c["+colString3+"]\\s[18]"+nameString3,x_t3, 204,0,null);
			tempCheck.setX(x);
			tempCheck.setY(y);
			tempCheck.setZ(z);
			icSPR3.updateBitmap();
			break;
		default:
			break;
		}
		return tempCheck;
	}
	
	public void drawTitleButton(){
		// Labels for the three tabs, in the same order as nowSelect's values.
		String[] titleString={"发型","面部","时装"};
		for (int i = 0; i < 3; i++) {
			ICheck checks=new ICheck(
					RF.LoadRes(pathString+"step_1/button_select_1.png"),
					RF.LoadRes(pathString+"step_1/button_select_0.png"),"   ",buttonViewport,i==0);
			// Tabs sit 93 apart, at x 7, 100 and 193.
			checks.setX(i*93+7);
			checks.setY(4);
			ISprite thisSPR=checks.getDrawISprite();
			int x=thisSPR.width/2-IFont.GetWidth(titleString[i],18)/2;
			int y=thisSPR.height/2-IFont.GetHeight(titleString[i],18)/2;
			thisSPR.drawText("\\c[255,225,225]\\s[18]"+titleString[i],x, y,2,RF.gc1());
			thisSPR.updateBitmap();
			titleCheck.add(checks);
			checks.setOtherCheck(titleCheck);
			checks.setZ(15);
		}
	}

	@Override
	public void update() {
		// When RF.updateTouch returns true, nothing else runs this frame.
		if(RF.updateTouch())return;
		buttonViewport.updateMove();
		updateTitleButton();
		// Back and next return right after disposing the scene, so updateEle never runs on
		// disposed checks.
		if(updateBackButton())return;
		if(updateNextButton())return;
		updateEle();
		
	}
	
	public void disposeEle(){
		for (int i = 0; i < eleChecks.size(); i++) {
			eleChecks.get(i).dispose();
		}
		// Emptied so the next tab's items go into an empty list that is also the group list for
		// those checks.
		eleChecks.clear();
	}
	
	public void updateTitleButton(){
		for (int i = 0; i < titleCheck.size(); i++) {
			titleCheck.get(i).update();
			// Only a tab other than the open one is acted on; for it the item grid is rebuilt and
			// the preview is moved.
			if(titleCheck.get(i).mouseOn){
				if(nowSelect!=(i+1)){
					disposeEle();
					nowSelect=i+1;
					this.drawEle();
					updateActor();
				}
			}
		}
	}
	
	public boolean updateNextButton(){
		if(nextButton!=null){
			nextButton.update();
			if(nextButton.isClick()){
				// The choice in RV.DActorTransfUse is not reset by dispose, so it remains after
				// leaving the scene.
				dispose();
				IVal.scene=new SCreateActorStep4();
				return true;
			}
		}
		return false;
	}
	
	public boolean updateBackButton(){
		if (backButton!=null) {
			backButton.update();
			if(backButton.isClick()){
				dispose();
				// Goes back to actor selection when the player already has an actor, and to the
				// title scene otherwise.
				if(RV.player.actorNum()>0){
					IVal.scene=new SActorSelect();
				}else{
					IVal.scene=new STitle();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		// The null checks let dispose run even if Init stopped partway.
		if(actorIViewport!=null)actorIViewport.dispose();
		if(backISprite!=null)backISprite.dispose();
		if(backButton!=null)backButton.dispose();
		if(buttonViewport!=null)buttonViewport.dispose();
		if(eleChecks!=null)for (int i = 0; i < eleChecks.size(); i++) {
			eleChecks.get(i).dispose();
		}
		if(eleViewport!=null)eleViewport.dispose();
		if(nextButton!=null)nextButton.dispose();
		if(titleCheck!=null){
			for (int i = 0; i < titleCheck.size(); i++) {
				titleCheck.get(i).dispose();
			}
		}
	}
	
	public void initActorDis(){
		// Only indexes 0 to 2 are filled: hair, face and dress, in that order.
		DDressTransfer[] datas=new DDressTransfer[4];
		CDress conf1=LBase.getDressConfWithID(RV.DActorTransfUse.nowHairId);
		CDress conf2=LBase.getDressConfWithID(RV.DActorTransfUse.nowFaceId);
		CDress conf3=LBase.getDressConfWithID(RV.DActorTransfUse.nowDressId);
		datas[0]=new DDressTransfer(conf1);
		datas[1]=new DDressTransfer(conf2);
		datas[2]=new DDressTransfer(conf3);
		actorDis=new LDisActor(datas,actorIViewport);
		// These values are the same ones updateActor uses for tabs 1 and 2, so the preview starts
		// in the pose of the first tab.
		actorDis.setZoomX(1.15f);
		actorDis.setZoomY(1.15f);
		actorDis.setX(5);
		actorDis.setY(55);
		actorDis.setZ(40);
	}
	
	public void updateActor(){
		if(nowSelect==1||nowSelect==2){
			actorDis.moveAndZoomTo(5, 55, 1.15f, 1.15f, 20);
		}
		if(nowSelect==3){
			// The dress tab shrinks the preview to 0.55 and moves it to (45,10); the 20 matches
			// the value used for the other tabs.
			actorDis.moveAndZoomTo(45, 10, 0.55f, 0.55f, 20);
		}
	}
	
	public void updateEle(){
		for (int i = 0; i < eleChecks.size(); i++) {
			eleChecks.get(i).update();
			if(eleChecks.get(i).mouseOn){
				DDressTransfer[] datas=new DDressTransfer[4];
				// tag holds the dress id that drawEle stored as a boxed int.
				int id=(Integer) eleChecks.get(i).tag;
				if(nowSelect==1){
					RV.DActorTransfUse.nowHairId=id;
				}
				if(nowSelect==2){
					RV.DActorTransfUse.nowFaceId=id;
				}
				if(nowSelect==3){
					RV.DActorTransfUse.nowDressId=id;
				}
				// All three layers are rebuilt from the current ids, not only the part that
				// changed.
				CDress[] dress=new CDress[4];
				dress[0]=LBase.getCDressWithID(RV.DActorTransfUse.nowHairId);
				dress[1]=LBase.getCDressWithID(RV.DActorTransfUse.nowFaceId);
				dress[2]=LBase.getCDressWithID(RV.DActorTransfUse.nowDressId);
				datas[0]=new DDressTransfer(dress[0]);
				datas[1]=new DDressTransfer(dress[1]);
				datas[2]=new DDressTransfer(dress[2]);
				actorDis.changeDress(datas);
			}
		}
	}

}

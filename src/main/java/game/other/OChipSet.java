/*
 * Shows a modal panel that combines equipment chips with universal chips (bag item 30) into the
 * equipment piece named by the chip config's makeID, then sends the chosen counts to the game
 * interface. The constructor reads both stocks and picks starting counts. It then builds every
 * sprite and button at offsets from the centred backing sprite and draws them once. The owner sets
 * end and calls update each frame: update polls the add, sub, close, ok and max controls, and each
 * change to nowUseChip or nowUseWnspNum is followed by redrawing the three count displays.
 * Closing, or a finished combine request, disposes every sprite and calls end.endDo.
 */
package game.other;

import cedong.game.venus.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.conf.CChip;
import game.conf.CItemBase;
import game.data.DBag;
import game.data.DChip;
import game.data.DItem;
import game.data.DItemBase;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SBag;

import org.json.JSONException;

public class OChipSet {
	DItemBase itemData;
	LItemDis item;
	public OEndDo end;
	//界面量
	IButton subButton;
	IButton addButton;
	ISprite warningSp;//警告文本框
	IButton maxButton;//最大合成
	IButton okButton;//合成按钮
	ISprite drawTextSp;//提示文本框
	ISprite nameISprite;//装备名字显示框
	ISprite numSprite;//碎片数目显示框
	ISprite useNumISprite;//可使用数目显示框
	ISprite maskSprite;
	ISprite backISprite;
	IButton closeButton;

	//逻辑量
	CChip chipConf;//对应的碎片配置
	DChip chipData;//碎片数据
	DItem wnspData;//万能碎片数据
	/**
	 * Add and sub derive nowUseChip from this bound as allNum minus the universal count, so it
	 * must be set by initAllNum before either handler runs.
	 */
	int allNum;//所能使用的最大碎片数
	int wnspNum;//万能碎片数目
	int spNum;//碎片数目
	int nowUseChip;//当前使用碎片数目
	int nowUseWnspNum;//当前使用万能碎片数目
	boolean isdig;//是否在显示内
	SBag scene;
	/*
	 * 初始化所能使用的最大碎片数等于
	 * 最大所需数目或最大拥有碎片数目
	 * 中的最小值
	 * */
	public void initAllNum(){
		// Example: needNum 10 with 4 equipment and 3 universal chips gives allNum 7; with 8 and 5
		// chips it gives 10.
		if(wnspNum+spNum<chipConf.needNum){
			allNum = wnspNum+spNum;
		}else{
			allNum = chipConf.needNum;
		}
	}
	public boolean isCanCompose(){
		// Looks the config up again by chipData.id instead of using chipConf; the two chosen
		// counts must together reach needNum, e.g. 4 + 6 for needNum 10.
		return nowUseWnspNum+nowUseChip>=LBase.getCChipWithID(chipData.id).needNum;
	}
	public OChipSet(DChip chipData,SBag scene){
		this.scene = scene;
	
		// Item 30 in the bag is the universal chip stock; a missing entry counts as zero and
		// leaves wnspData null, which the max, add and sub handlers check.
		DItem wnsp = LBase.getBagItemWithID(30);
		if(wnsp==null){
			wnspNum = 0;
		}else{
			wnspNum = wnsp.num;
		}
		spNum = chipData.num ;
		this.chipData = chipData;
		this.chipConf = LBase.getCChipWithID(chipData.id);
		this.wnspData = wnsp;
		//初始化当前使用的碎片数目
		nowUseChip = spNum;
		if(nowUseChip>chipConf.needNum){
			nowUseChip = chipConf.needNum;
		}
		
		nowUseWnspNum = chipConf.needNum - nowUseChip;
		if(nowUseWnspNum>wnspNum){
			nowUseWnspNum = wnspNum;
		}
		
		//初始化当前使用的万能碎片数目
		if(nowUseWnspNum<0){
			nowUseWnspNum = 0;
		}
		isdig = true;
		//初始化所能使用的最大碎片数
		initAllNum();
		//创建所需元件
		initZZ();//初始化遮板
		initBack();//界面背板
		initAddButton();
		initSubButton();
		initCloseButton();
		//合成按钮
		initOkButton();
		//给出建议的警告框
		initWarningSp();
		//绘制提示文本框
		initDrawTextSp();
		//初始化装备格子
		initItemDis();
		//最大合成按钮
		initMaxButton();
		//申请显示装备碎片使用数目的框
		initText1SP();
		//申请显示万能碎片使用数目的框
		initText2SP();
		//申请装备名字框
		initNameSp();
		//申请碎片数目显示框
		initNumSp();
		initUseNumSp();
		//绘制各个组件
		drawNameSp();
		drawNumSp();
		drawText1();
		drawText2();
		drawWarnMsg();
		drawText();
		drawUseNumSp();
		
	}
	public void initUseNumSp(){
		useNumISprite = new ISprite(200, 24, IColor.Transparent());
		useNumISprite.x = backISprite.x+22;
		useNumISprite.y = backISprite.y+274;
		useNumISprite.setZ(10002);
	}
	public void drawUseNumSp(){
		useNumISprite.clearBitmap();
		int haveChipNum = 0;
		String colString = RF.colorToString(RF.getDefColorText());
		String disString = "";
		// A short total is shown in red as current/needed, e.g. 7/10; once it reaches needNum the
		// line reads needNum/needNum in the default colour, e.g. 10/10. The \c and \s markers set
		// colour and text size for drawText.
		if(nowUseWnspNum+nowUseChip<chipConf.needNum){
			haveChipNum = nowUseWnspNum+nowUseChip;
			disString = "\\c["+colString+"]\\s["+16+"]碎片合成：\\c[255,0,0]\\s["+16+"]"+haveChipNum+"/\\c["+colString+"]\\s["+16+"]"+chipConf.needNum;
		}else{
			haveChipNum = chipConf.needNum;
			disString = "\\c["+colString+"]\\s["+16+"]碎片合成：\\c["+colString+"]\\s["+16+"]"+chipConf.needNum+"/\\c["+colString+"]\\s["+16+"]"+chipConf.needNum;
		}
		useNumISprite.drawText(disString, 10, 5, 0, null);
		useNumISprite.updateBitmap();
	}
	/*申请碎片数目显示框*/
	public void initNumSp(){
		numSprite = new ISprite(241+8, 57, IColor.Transparent());
		numSprite.x = backISprite.x+111;
		numSprite.y = backISprite.y+105;
		numSprite.setZ(10002);
	}
	public void drawNumSp(){
		numSprite.clearBitmap();
		int remain = chipData.num-(chipConf.needNum-nowUseWnspNum);
		int wnspremain = 0;
		if(wnspData!=null){
			wnspremain = wnspData.num;
		}
		String colString = RF.colorToString(RF.getDefColorText());
		// Shows the whole stock of each kind, not what would be left after the current selection.
		numSprite.drawText("\\c["+colString+"]\\s["+16+"]装备碎片剩余："+chipData.num, 10, 5, 0, null);;
		numSprite.drawText("\\c["+colString+"]\\s["+16+"]万能碎片剩余："+wnspremain, 10, 27, 0, null);;
		numSprite.updateBitmap();
	}
	public void initNameSp(){
		nameISprite = new ISprite(120, 25, IColor.Transparent());
		nameISprite.x = backISprite.x+109;
		nameISprite.y = backISprite.y+75;
		nameISprite.setZ(10002);
	}
	public void drawNameSp(){
		nameISprite.clearBitmap();
		// The displayed name comes from the equipment config of the piece this chip makes, not
		// from the chip itself.
		CItemBase itemData = LBase.findConfWithId(chipConf.makeID, DBag.itemType.equip);
		String nameString = itemData.nameString;
		String colString = RF.colorToString(RF.getDefColorText());
		nameISprite.drawText("\\c["+colString+"]\\s[18]"+nameString, 10, 3, 0, null);;
		nameISprite.updateBitmap();
	}
	public void initMaxButton(){
		maxButton = new IButton(RF.LoadRes("chipUse/button_max_0.png"),RF.LoadRes("chipUse/button_max_1.png"));
		maxButton.setX(backISprite.x+302);
		maxButton.setY(backISprite.y+241);
		maxButton.setZ(10002);
	}
	public void initZZ(){
		maskSprite = RF.MakerMask(9999);
		maskSprite.x = 0;
		maskSprite.y = 0;
		maskSprite.visible = true;
	}
	public void initBack(){
		backISprite = new ISprite(RF.LoadRes("chipUse/back.png"));
		// Centres the panel on the point (240, 400); every other widget is then placed relative to
		// it.
		int x = 240-backISprite.width/2;
		int y = 400-backISprite.height/2;
		backISprite.x = x;
		backISprite.y = y;
		backISprite.setZ(10000);
	}
	public void initText1SP(){
		text1Sp = new ISprite(102, 25, IColor.Transparent());
		text1Sp.x = backISprite.x+164;
		text1Sp.y = backISprite.y+214;
		text1Sp.setZ(10002);
	}
	public void drawText1(){
		text1Sp.clearBitmap();
		text1Sp.drawBitmap(RF.LoadRes("chipUse/back_1.png"),0,0,true);
		int nowNum = nowUseChip;
		String nameString = nowNum+"";
		// Centres the number inside the 102x25 box using the metrics of the 16-point font.
		int x = text1Sp.width/2-(IFont.GetWidth(nameString, 16)/2);
		int y = text1Sp.height/2-(IFont.GetHeight(nameString, 16)/2);
		String colString = RF.colorToString(RF.getDefColorText());
		text1Sp.drawText("\\c["+colString+"]\\s[16]"+nameString, x, y, 0, null);;
		text1Sp.updateBitmap();
	}
	public void initOkButton(){
		okButton = new IButton(RF.LoadRes("chipUse/button_0.png"),RF.LoadRes("chipUse/button_1.png"),"   ",null,true);
		okButton.setX(backISprite.x+146);
		okButton.setY(backISprite.y+335);
		okButton.setZ(10002);
		ISprite okSprite = okButton.getSprite();
		String buttonString = "合成";
		int x = okSprite.width/2-(IFont.GetWidth(buttonString, 18)/2);
		// The label is raised 5 pixels above true vertical centre.
		int y = okSprite.height/2-(IFont.GetHeight(buttonString, 18)/2)-5;
		
		okSprite.drawText("\\c[255,255,255]\\s[18]"+buttonString, x, y, 2,RF.gc1());
		okSprite.updateBitmap();
	}
	public void initCloseButton(){
		closeButton = new IButton(RF.LoadRes("button_close_0.png"), RF.LoadRes("button_close_1.png"));
		// Aligns the close button to the panel's right edge; its y is the panel top plus the
		// button height minus 40.
		closeButton.setX(backISprite.x+backISprite.width-closeButton.width());
		closeButton.setY(backISprite.y+closeButton.height()-40);
		closeButton.setZ(10002);
		closeButton.click = new ISound("sound/close.wav",60);
	}
	public boolean updateCloseButton(){
		closeButton.update();
		boolean end = false;
		if(closeButton.isClick()){
			// After a true result the panel's sprites are gone; update then calls end.endDo.
			dispose();
			end = true;
		}
		return end;
	}
	public void dispose(){
		// Each field is null-checked and then cleared, so a second call does nothing beyond
		// resetting isdig.
		if(maskSprite!=null){
			maskSprite.dispose();maskSprite=null;
		}
		if(backISprite!=null){
			backISprite.dispose();backISprite=null;
		}
		if(closeButton!=null){
			closeButton.dispose();closeButton=null;
		}
		if(addButton!=null){
			addButton.dispose();addButton=null;
		}
		if(subButton!=null){
			subButton.dispose();subButton=null;
		}
		if(okButton!=null){
			okButton.dispose();okButton=null;
		}
		if(text1Sp!=null){
			text1Sp.dispose();text1Sp=null;
		}
		if(text2Sp!=null){
			text2Sp.dispose();text2Sp=null;
		}
		if(drawTextSp!=null){
			drawTextSp.dispose();drawTextSp=null;
		}
		if(nameISprite!=null){
			nameISprite.dispose();nameISprite=null;
		}
		if(numSprite!=null){
			numSprite.dispose();numSprite=null;
		}
		if(useNumISprite!=null){
			useNumISprite.dispose();useNumISprite=null;
		}
		if(maxButton!=null){
			maxButton.dispose();maxButton=null;
		}
		if(item!=null){
			item.dispose();item=null;
		}
		if(warningSp!=null){
			warningSp.dispose();warningSp=null;
		}
		
		isdig = false;
	}
	/*申请显示万能碎片使用数目的框*/
	public void initText2SP(){
		text2Sp = new ISprite(102, 25, IColor.Transparent());
		text2Sp.x = backISprite.x+164;
		text2Sp.y = backISprite.y+242;
		text2Sp.setZ(10002);
	}
	/*最大合成框*/
	public void updateMaxButton(){
		if(maxButton!=null){
			maxButton.update();
			if(maxButton.isClick()){
				if(wnspData!=null){
					// Max favours universal chips but keeps at least one equipment chip, matching
					// the warning text. Example: needNum 10 with 12 universal chips gives 9
					// universal and 1 equipment; with 4 universal chips it uses all 4 and lowers
					// nowUseChip to 6 only if it was higher.
					if(wnspData.num>=chipConf.needNum-1){
						nowUseWnspNum = chipConf.needNum-1;
						nowUseChip = 1;
					}else{
						nowUseWnspNum = wnspData.num;
						int tempnum = chipConf.needNum-nowUseWnspNum;
						if(nowUseChip>=tempnum){
							nowUseChip=tempnum;
						}
					}
					drawText1();
					drawText2();
					drawUseNumSp();
				}else{
					MainActivity.ShowToast("您没有万能碎片");
				}
				
			}
		}
	}
	public void updateAddButton(){
		if(addButton!=null){
			addButton.update();
			// mouseOn stays true while the button is held, so the count moves once per update call
			// for as long as it is pressed.
			if(addButton.mouseOn){
				if(wnspData!=null) {
					// Refuses the step if it would exceed the universal stock or leave no room
					// within allNum for an equipment chip; nothing is redrawn then. Example:
					// allNum 10, spNum 4, going from 3 to 4 universal sets nowUseChip to 6, which
					// is capped to 4.
					if(!(nowUseWnspNum+1>wnspData.num||allNum-(nowUseWnspNum+1)<1)){
						nowUseWnspNum++;
						nowUseChip = allNum - nowUseWnspNum;
						if(nowUseChip>spNum){
							nowUseChip=spNum;
						}
					}else{
						return;
					}
				}else{
					MainActivity.ShowToast("您没有万能碎片");
					return;
				}
				drawText1();
				drawText2();
				drawUseNumSp();
			}
		}
	}
	/**
	 * The combine request: event() calls userChip with the chosen counts and records whether it
	 * succeeded or threw. callBackEvent() reports the result, refreshes the bag scene, disposes
	 * the panel and calls end.endDo, so end must be set before a combine starts.
	 */
	RT.Event heCheng = new RT.Event() {
		boolean ok;
		boolean failed;
		@Override
		public boolean event() {
			failed = false;
			try {
				// A JSONException is printed and marks the request as failed.
				ok = LGameInterface.userChip(chipConf.id, nowUseChip, nowUseWnspNum);
			} catch (JSONException e) {
				e.printStackTrace();
				ok = false;
				failed = true;
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			// When userChip returned false without throwing, no toast is shown, but the panel
			// still refreshes and closes.
			if (failed)
				MainActivity.ShowToast("碎片合成失败");
			else if (ok)
				MainActivity.ShowToast("碎片合成成功！");
			scene.updateDisplay();
			dispose();
			end.endDo(null);
			return false;
		}
	};
	/*两个组件分别显示当前所要选择的碎片数目
	 * 组件1是装备碎片
	 * 组件2是万能碎片
	 * */
	ISprite text1Sp;
	ISprite text2Sp;
	/*增加万能碎片按钮*/
	public void initAddButton(){
		addButton = new IButton(RF.LoadRes("chipUse/button_add_0.png"),RF.LoadRes("chipUse/button_add_1.png"));
		addButton.setX(backISprite.x+269);
		addButton.setY(backISprite.y+242);
		addButton.setZ(10002);
	}
	/*减少万能碎片按钮*/
	public void initSubButton(){
		subButton = new IButton(RF.LoadRes("chipUse/button_sub_0.png"),RF.LoadRes("chipUse/button_sub_1.png"));
		subButton.setX(backISprite.x+131);
		subButton.setY(backISprite.y+242);
		subButton.setZ(10002);
	}
	/*初始化装备显示格子*/
	public void initItemDis(){
		CItemBase itemDataBase = LBase.findConfWithId(chipConf.makeID, DBag.itemType.equip);
		item = new LItemDis(false, true, itemDataBase,
				null, false , 0,false,false,null,backISprite.x+28,backISprite.y+76,10002);
	}
	public void initWarningSp(){
		warningSp = new ISprite(372, 32,IColor.Transparent());
		warningSp.x = backISprite.x;
		warningSp.y = backISprite.y+373;
		warningSp.setZ(10001);
	}
	public void drawWarnMsg(){
		warningSp.clearBitmap();
		String string = "合成最少使用一块装备碎片";
		int x = warningSp.width/2-(IFont.GetWidth(string, 16)/2);
		int y = 3;
		String colString = RF.colorToString(RF.getDefColorText());
		warningSp.drawText("\\c["+colString+"]\\s[16]"+string, x, y, 0, null);
		warningSp.updateBitmap();
	}
	/*第2个组件为万能碎片的个个位数量框*/
	public void drawText2(){
		text2Sp.clearBitmap();
		text2Sp.drawBitmap(RF.LoadRes("chipUse/back_1.png"),0,0,true);
		int nowNum = nowUseWnspNum;
		String nameString = nowNum+"";
		// Using text1Sp's size here works because both count boxes are created at 102x25.
		int x = text1Sp.width/2-(IFont.GetWidth(nameString, 16)/2);
		int y = text1Sp.height/2-(IFont.GetHeight(nameString, 16)/2);
		String colString = RF.colorToString(RF.getDefColorText());
		text2Sp.drawText("\\c["+colString+"]\\s[16]"+nameString, x, y, 0, null);
		text2Sp.updateBitmap();
	}
	/*绘制提示信息文本框*/
	public void initDrawTextSp(){
		drawTextSp = new ISprite(96, 63,IColor.Transparent());
		drawTextSp.x = backISprite.x+33;
		drawTextSp.y = backISprite.y+212;
		drawTextSp.setZ(10001);
	}
	public void drawText(){
		drawTextSp.clearBitmap();
		String colString = RF.colorToString(RF.getDefColorText());
		drawTextSp.drawText("\\c["+colString+"]\\s[18]装备碎片", 10, 5, 0, null);
		drawTextSp.drawText("\\c["+colString+"]\\s[18]万能碎片", 10, 38, 0, null);
		drawTextSp.updateBitmap();
	}
	public void updateSubButton(){
		if(subButton!=null){
			subButton.update();
			if(subButton.mouseOn&&(wnspData!=null)){
				// Decrements only while the count is above zero; equipment chips then refill up to
				// allNum, capped by spNum. Example: allNum 10 and spNum 8, going from 3 to 2
				// universal sets nowUseChip to 8.
				if(!(nowUseWnspNum - 1<0)){
					nowUseWnspNum --;
					nowUseChip = allNum - nowUseWnspNum;
					if(nowUseChip>spNum){
						nowUseChip=spNum;
					}
				}else{
					return;
				}
				drawText1();
				drawText2();
				drawUseNumSp();
			}
		}
	}
	public boolean updateOkButton(){
		if(okButton!=null){
			okButton.update();
			// A click returns true whether or not the combine starts, so update skips the max
			// button on that frame.
			if(okButton.isClick()){
				//合成
				if(isCanCompose()){
					// The panel stays open until heCheng's callback disposes it.
					RV.rTask.runTask(heCheng);
				}else{
					MainActivity.ShowToast("碎片不足");
				}
				return true;
				
			}else{
				return false;
			}
		}
		return false;
	}
	public boolean update(){
		// Add and sub are polled on every call; after them at most one of close, ok and max is
		// handled, and every path returns true.
		updateAddButton();
		updateSubButton();
		if(updateCloseButton()){
			// updateCloseButton has already disposed the panel by the time end is notified.
			end.endDo(null);
			return true;
		}else if(updateOkButton()){
			return true;
		}else{
			updateMaxButton();
			return true;
		}
	}

}

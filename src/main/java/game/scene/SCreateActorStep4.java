/*
 * Runs the last actor-creation step, where the player names the actor, picks a story and then a
 * boyfriend from that story, and confirms to create the actor and start the game. Story cards and
 * boyfriend cards share one scrolling list viewport, and only one set is shown at a time, so
 * switching fades the other set out. `update` checks input in a fixed priority order and returns
 * early once something handles the frame. Loading the portrait and creating the actor run as
 * `RV.rTask` tasks: `event()` does the work and `callBackEvent()` applies the result. `selectB`,
 * `half`, `cache` and `messageBox` carry state between frames and these tasks.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CNBoy;
import game.conf.CStory;
import game.logic.LHalf;
import game.logic.Llogin;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class SCreateActorStep4 extends SBase {
	ISprite back;
	IButton close;
	/**
	 * Each card's `tag` holds the story id as an Integer, which `update` casts back before calling
	 * `startBoy`.
	 */
	List<ISprite> sList;
	/**
	 * Boyfriend cards for the story that was opened; each `tag` holds its `CNBoy.boy`.
	 */
	List<ISprite> bList;
	IViewport listViewport;
	IViewport actorViewport;
	
	ISprite nameBlock;
	IButton rand;
	String actorName;
	
	IButton overButton;
	IButton lastButton;
	
	String basePath;
	/**当前半身*/
	LHalf half;
	/**
	 * Maps a resource path to the bitmap `makeHalfCache` loaded for it, and is handed to `LHalf`;
	 * its bitmaps are recycled before each refill and on dispose.
	 */
	public HashMap<String,Bitmap> cache;
	ISprite none,select;
	IButton up;
	
	/**
	 * Stays null until a boyfriend card is tapped; the confirm button refuses to go on while it is
	 * null.
	 */
	CNBoy.boy selectB;
	
	/**属性显示*/
	ISprite block;
	
	/**
	 * While this is non-null, `update` passes input only to the dialog, until its end callback
	 * sets it back to null.
	 */
	OMessageBox messageBox;
	@Override
	public void Init() {
		basePath = "actorSelect/creatActor/step_4/";
		back = new ISprite(RF.LoadRes(basePath + "back.jpg"));
		close = new IButton(RF.LoadRes("bag/backButton_0.png"),
				RF.LoadRes("bag/backButton_1.png"));
		close.setZ(5);
		close.setX(30f);
		close.setY(24f);
		close.click = new ISound("sound/close.wav", 70);
		
		nameBlock = new ISprite(156,36,IColor.Transparent());
		nameBlock.setZ(10);
		nameBlock.x = 142f;
		nameBlock.y = 730f;
		// `basePath` and `nameBlock` must already be set here, because `drawName` draws onto that
		// sprite from that folder.
		this.drawName(MakeName());
		
		rand = new IButton(RF.LoadRes(basePath + "icon_dice.png"),
				RF.LoadRes(basePath + "icon_dice.png"));
		// Puts the dice just right of the 156-wide name box: 142 + 156 = 298.
		rand.setX(156f + nameBlock.x);
		rand.setY(733f);
		rand.setZ(11);
		
		// The list column is 200 wide at x 0, and the portrait viewport sits beside it at x 200;
		// both start at y 217 and are 468 tall.
		listViewport = new IViewport(0f, 217f,200,468);
		listViewport.setZ(11);
		listViewport.isAutoMove = true;
		listViewport.dir = IViewport.Dir.Vertical;
		
		actorViewport = new IViewport(200f, 217f, 280,468);
		actorViewport.setZ(12);
		actorViewport.ox = 0;
		actorViewport.oy = 0;
		
		none = new ISprite(RF.LoadRes(basePath + "null.png"));
		none.setZ(12);
		none.x = 205f;
		none.y = 270f;
		none.visible = false;
		
		select = new ISprite(RF.LoadRes(basePath + "select.png"));
		select.setZ(15);
		select.x = 205f;
		select.y = 230f;
		select.visible = false;
		select.actionLoop = true;
		// The marker loops forever, shifting 10 right over 15 frames, pausing, shifting back and
		// pausing again.
		select.addAction(IPlane.action.move, 215f, 230f, 15f);
		select.addAction(IPlane.action.wait, 15f);
		select.addAction(IPlane.action.move, 205f, 230f, 15f);
		select.addAction(IPlane.action.wait, 15f);
		
		
		up = new IButton(RF.LoadRes(basePath + "button_up_0.png"),
				RF.LoadRes(basePath + "button_up_1.png"));
		up.setZ(20);
		up.setX(15f);
		up.setY(640f);
		up.setVisible(false);
		
		overButton = new IButton(RF.LoadRes("actorSelect/creatActor/button_over_0.png"),
				RF.LoadRes("actorSelect/creatActor/button_over_1.png"));
		overButton.setZ(35);
		overButton.setX(350f);
		overButton.setY(730f);
		overButton.click = new ISound("sound/book_2.wav", 70);
		
		lastButton = new IButton(RF.LoadRes("actorSelect/creatActor/button_fallback_0.png"),
				RF.LoadRes("actorSelect/creatActor/button_fallback_1.png"));
		lastButton.setX(30f);
		lastButton.setY(730f);
		lastButton.setZ(35);
		
		block = new ISprite(IBitmap.CBitmap(259, 90));
		block.setZ(20);
		// Centres the info block across the 280-wide portrait viewport, which starts at x 200.
		block.x = 200 + (280 - block.width) / 2;
		block.y = 580f;
		
		// Must come last, since `startStory` touches `block`, `select`, `none` and `up`.
		startStory();
	}
	/**
	 * Redraws the background and the four fields of `b` at fixed spots; the text only shows after
	 * `updateBitmap`.
	 */
	void drawBlock(CNBoy.boy b){
		block.clearBitmap();
		block.drawBitmap(RF.LoadRes(basePath + "block.png"), 0, 0, true);
		
		block.drawText("\\c[0,0,0]\\s[14]" + b.name, 58, 37);
		block.drawText("\\c[0,0,0]\\s[14]" + b.age, 178, 37);
		block.drawText("\\c[0,0,0]\\s[14]" + b.job, 58, 62);
		block.drawText("\\c[0,0,0]\\s[14]" + b.other, 178, 62);
		
		block.updateBitmap();
	}
	void startStory(){
		// Story cards are built once and reused, so later calls just reset and animate them again.
		if(sList == null){
			sList = new ArrayList<ISprite>();
			for(int i = 0 ; i < RV.cofStorys.data.size() ; i ++){
				CStory.story data = RV.cofStorys.data.get(i);
				
				// Parenting the card to `listViewport` makes it scroll and clip with the list.
				ISprite sp = new ISprite(IBitmap.CBitmap(180, 200),listViewport);
				sp.clearBitmap();				
				sp.drawBitmap(RF.LoadPark("boys/" + data.pic + ".png"), 0, 0, true);
				int w = IFont.GetWidth(data.name, 16);
				sp.drawText("\\s[16]" + data.name, (sp.width - w) / 2 - 5, 136, 2,RF.gc3());
				sp.updateBitmap();
				
				sp.tag = data.id;
				
				sList.add(sp);
			}
		}

		// Scrolls back to the top so the first card is in view.
		listViewport.oy = 0;
		if(bList != null)
		for(int i = 0 ; i < bList.size() ; i ++){
			bList.get(i).fadeTo(0.0f, 10);
		}
		for(int i = 0 ; i < sList.size() ; i ++){
			ISprite sp = sList.get(i);
			sp.opacity = 1.0f;
			sp.visible = true;
			// Card i has 800 added to its second coordinate pair, so that i*210+10 differs by 800;
			// for i = 2 the values are 1230 and 430. The last argument grows by 2 per card.
			sp.slide(10, i * 210 + 10 + 800, 10, i * 210 + 10, i * 2 + 15);
		}
		// Drops any portrait shown for the previously chosen boyfriend when going back to the
		// story list.
		if(half != null) half.dispose();
		block.visible = false;
		select.visible = true;
		none.visible = true;
		up.setVisible(false);
	}
	
	/**显示当前故事的所有男主*/
	void startBoy(int story){
		// The list is rebuilt on each call, and the old cards are disposed before clearing so
		// their bitmaps are released.
		if(bList == null) bList = new ArrayList<ISprite>();
		for(int i = 0 ; i < bList.size() ; i ++){
			bList.get(i).dispose();
		}
		bList.clear();
		for(int i = 0 ; i < RV.cofBoys.data.size() ; i ++){
			CNBoy.boy data = RV.cofBoys.data.get(i);
			// Only boyfriends whose `story_id` matches are listed; if none match, the list is
			// empty while the story cards still fade out.
			if(data.story_id == story){
				ISprite sp = new ISprite(IBitmap.CBitmap(197, 222),listViewport);
				sp.clearBitmap();				
				sp.drawBitmap(RF.LoadPark("boys/" + data.pic + ".png"), 0, 0, true);
				int w = IFont.GetWidth(data.msg1, 16);
				sp.drawText("\\s[16]" + data.msg1, (sp.width - w) / 2 - 10, 130, 2,IColor.Black());
				w = IFont.GetWidth(data.msg2, 16);
				sp.drawText("\\s[16]" + data.msg2, (sp.width - w) / 2 - 10, 153, 2,IColor.Black());
				sp.updateBitmap();
				
				sp.tag = data;
				
				bList.add(sp);
			}
		}

		listViewport.oy = 0;
		if(sList != null)
		for(int i = 0 ; i < sList.size() ; i ++){
			sList.get(i).fadeTo(0.0f, 10);
		}
		for(int i = 0 ; i < bList.size() ; i ++){
			ISprite sp = bList.get(i);
			sp.opacity = 1.0f;
			sp.visible = true;
			// Spacing comes from the card height, which is 222 from the bitmap, instead of the
			// fixed 210 used for story cards.
			sp.slide(10, sp.height * i + 10 + 800, 10, sp.height * i + 10, i * 2 + 15);
		}
		
		up.setVisible(true);
	}
	void drawName(String name){
		actorName = name;
		nameBlock.clearBitmap();
		nameBlock.drawBitmap(RF.LoadRes(basePath + "back_nameBox.png"), 0, 0, true);
		nameBlock.drawText("\\c[0,0,0]\\s[16]" + actorName, 15, 8);
		nameBlock.updateBitmap();
	}
	@Override
	public void update() {
		// Touch handling, an open dialog and list dragging each take up the whole frame; buttons
		// and cards react only when none of them did.
		if(RF.updateTouch()) return;
		if(messageBox != null && messageBox.update()) return;
		if(listViewport.updateMove()) return;
		if(half != null){
			half.update();
		}
		
		close.update();
		if(close.isClick()){
			dispose();
			// Back leads to actor selection when the player already has actors, and to the title
			// screen otherwise.
			if(RV.player.actorNum() > 0){
				IVal.scene = new SActorSelect();
			}else{
				IVal.scene = new STitle();
			}
			return;
		}

		// Clearing `OnTouchUp` stops the list checks further down from using the same tap; the
		// name is redrawn from the input callback.
		if(nameBlock.isSelected() && IInput.OnTouchUp){
			IInput.OnTouchUp = false;
			MainActivity.InputText("请输入姓名", new MainActivity.inputOver(){
				@Override
				public void endInput(String inputString) {
					drawName(inputString);
				}
			}, 1);
		}
		rand.update();
		if(rand.isClick()){
			drawName(MakeName());
			return;
		}
		
		lastButton.update();
		if(lastButton.isClick()){
			dispose();
			IVal.scene = new SCreateActorStep1();
			return;
		}
		overButton.update();
		if(overButton.isClick()){
			// The checks run in order: name, then selection, then the `open` flag. The first one
			// that fails shows a toast and keeps the scene as it is.
			if(actorName.length() <= 0){
				MainActivity.ShowToast("您还没有输入您的姓名哦");
				return;
			}
			if(selectB == null){
				MainActivity.ShowToast("您还没有选择男友哦");
				return;
			}
			if(!selectB.open){
				MainActivity.ShowToast("这个男友的故事还在制作中哦，敬请期待");
				return;
			}
			messageBox = new OMessageBox("提示", 
					RF.gc4().TColor() + "你的名字是" + RF.gc6().TColor() + actorName + RF.gc4().TColor() + "，\\n你要和" + RF.gc6().TColor() + selectB.name + RF.gc4().TColor() + "开始一段新恋情啦~" +
					"点击确定后，本角色的男友将不能更换，你决定好了吗？",
					"确定", "取消");
			// A non-null result starts `startGame`; either way the dialog is cleared first.
			messageBox.end = new OEndDo(){
				@Override
				public void endDo(Object obj) {
					messageBox = null;
					if(obj != null){
						RV.rTask.runTask(startGame);
					}
				}};
			return;
		}
		
		up.update();
		if(up.isClick()){
			this.startStory();
			return;
		}
		if(sList != null)
		for(int i = 0 ; i < sList.size() ; i ++){
			// Story cards faded to opacity 0 while boyfriends are shown stay in the list but
			// ignore taps.
			if(sList.get(i).opacity > 0 && sList.get(i).isSelected()){
				if(IInput.OnTouchUp){
					IInput.OnTouchUp = false;
					this.startBoy((Integer) sList.get(i).tag);
				}
			}
		}
		if(bList != null)
		for(int i = 0 ; i < bList.size() ; i ++){
			if(bList.get(i).opacity > 0 && bList.get(i).isSelected()){
				if(IInput.OnTouchUp){
					IInput.OnTouchUp = false;
					CNBoy.boy b = (CNBoy.boy) bList.get(i).tag;
					if(half != null) half.dispose();
					selectB = b;
					this.none.visible = false;
					this.select.visible = false;
					// The portrait loads in a task, so the marker and placeholder are hidden until
					// `callBackEvent` shows the result.
					RV.rTask.runTask(loadboy);
				}
			}
		}
	}
	/**
	 * `event()` fills `cache`; `callBackEvent()` then builds the half-body from it inside
	 * `actorViewport` and shows the info block for the same `selectB`.
	 */
	RT.Event loadboy = new RT.Event() {
		public boolean event() {
			makeHalfCache("story/half/" + selectB.half);
			return false;
		}

		@Override
		public boolean callBackEvent() {
			half = new LHalf("story/half/" + selectB.half, 1, actorViewport, 0.6f,
					cache);
			half.setZ(1);
			block.visible = true;
			drawBlock(selectB);
			return false;
		}
	};
	/**
	 * Creates the actor and, only if that works, starts the game with the key of the actor at
	 * `RV.nowSelectLoc`. A JSON or IO failure leaves `b` false.
	 */
	RT.Event startGame = new RT.Event() {
		// Carries the result of `event()` over to `callBackEvent()`.
		boolean b;
		public boolean event() {
			try {
				b = Llogin.creatActorEx(actorName, selectB);
				if(b){
					b = Llogin.startGameInterface(RV.player.actors[RV.nowSelectLoc].akey);
				}
			} catch (JSONException e) {
				b = false;
			} catch (IOException e) {
				b = false;
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			// When `b` is false nothing happens and the scene stays open; the dialog was already
			// closed.
			if(b)
			RF.sceneStart2(new IPlane.OnEndWait(){
				public void endDo(IPlane obj) {
					SCreateActorStep4.this.dispose();
					IVal.scene = new SStory(null, 2);
					return;
				}});
			return false;
		}
	};
	/**
	 * `path` needs a '.' after its last '/', or the substring call throws. For
	 * "story/half/k3_0.png" the name part splits into ["k3","0"], and six paths are loaded: the
	 * path itself, k3_1.png, k3_2.png and exp1_0.png to exp1_2.png, all in story/half.
	 */
	void makeHalfCache(String path) {
		if(cache == null) cache = new HashMap<String, Bitmap>();
		for (Map.Entry<String, Bitmap> entry : cache.entrySet())
			if (entry.getValue() != null && !entry.getValue().isRecycled())
				entry.getValue().recycle();

		List<String> paths = new ArrayList<String>();
		int sindex = path.lastIndexOf("/");
		int eindex = path.lastIndexOf(".");
		String[] args = path.substring(sindex + 1, eindex).split("_");
		String basepath = path.substring(0, sindex);
		paths.add(path);
		paths.add(basepath + "/" + args[0] + "_1.png");
		paths.add(basepath + "/" + args[0] + "_2.png");

		// `l` is 1, so the outer loop runs once, with i = 1.
		for (int i = 1, l = 1; i <= l; i++)
			for (int j = 0, l2 = 3; j < l2; j++) {
				paths.add(basepath + "/exp" + i + "_" + j + ".png");
			}
		for (int j = 0; j < paths.size(); j++) {
			// `put` replaces any earlier entry for the same path with a newly loaded bitmap.
			cache.put(paths.get(j), RF.LoadPark(paths.get(j)));
		}
	}
	
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		nameBlock.dispose();
		if(this.sList != null){
			for(ISprite sp : sList){
				sp.dispose();
			}
			sList.clear();
		}
		if(this.bList != null){
			for(ISprite sp : bList){
				sp.dispose();
			}
			bList.clear();
		}
		listViewport.dispose();
		actorViewport.dispose();
		none.dispose();
		select.dispose();
		up.dispose();
		overButton.dispose();
		lastButton.dispose();
		rand.dispose();
		// Bitmaps loaded for the portrait are recycled here, since they live in `cache` and not in
		// any sprite.
		if(this.cache != null)
		for (Map.Entry<String, Bitmap> entry : cache.entrySet())
			if (entry.getValue() != null && !entry.getValue().isRecycled())
				entry.getValue().recycle();
		block.dispose();
	}
	
	/**
	 * Builds 2 or 3 pieces: the first from list `x`, and the others from list `m`. For example,
	 * times = 3 gives one item from `x` and two from `m`; picks are independent, so repeats can
	 * happen.
	 */
	public String MakeName() {
		String x = "叶,苏,洛,安,沈,夏,沐,雪,柳,裴,萧,池,白,朴,宋,姜,杨,吴,金,黄,崔,郑,赵,尹,林,韩,申,徐,权,云,冷,任,伊,秋,南,上官,南宫,欧阳,慕容,七,陈";
		String m = "墨,晓,小,沐,秀,陌,心,爱,智,允,琳,静,艺,涵,蓉,婉,衣,菱,灵,晴,倩,慧,泫,清,然,柒,琪,雨,丽,暖,潇,熙,嫣,诺,菲,颜,言,盈,筱,梓,媛,楠,枫,璐,佳,欣,雪,恬,姗,卿,樱,寒,蔓,芊,柔,糖,幽,雅,浅,白,溪,梦,婷,茜,染,萌,羽,娜,妍,斯,乔,钰,瞳,君,星,歌,兮,慕,天,夕";
		String[] xs = x.split(",");
		String[] ms = m.split(",");
		Random rand = new Random();
		int times = rand.nextInt(2) + 2;
		String end = "";
		for (int i = 0; i < times; i++) {
			String one = null;
			if (i == 0) {
				int index = rand.nextInt(xs.length);
				one = xs[index];
			} else {
				int index = rand.nextInt(ms.length);
				one = ms[index];
			}
			end += one;
		}
		return end;
	}
}

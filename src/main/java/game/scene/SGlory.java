/*
 * Shows a leaderboard scene built from the DGlory array: a slide-out ranking list, the user's own
 * rank, and a detail view of the selected entry's character and first pet, with a button to give
 * that entry a point (膜拜). Selecting a row stores its key in nowAkey and runs getActor, whose
 * callback redraws the detail layer through drawActor. The rp button runs getRp with that same
 * nowAkey. update() checks taps in a fixed order: close, the list toggle, list rows, the rp
 * button, then a tap elsewhere that collapses the list.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.RectF;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DActor;
import game.data.DGlory;
import game.data.DPet;
import game.logic.LDisActor;
import game.logic.LGameInterface;
import game.pet.DisPetAnim;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
*	荣誉榜晒图界面
*/
public class SGlory extends SBase {
	ISprite back;
	IButton close;
	IParticle particle;
	ISprite out;//切换
	ISprite listback;//列表背景
	ISprite self;//自己排名
	List<ISprite> list;//列表
	IViewport viewport;
	ISprite draw;//晒图
	IButton rp;//膜拜
	DGlory[] data;
	LDisActor disActor;//模特
	/**
	 * True means the panel has slid off to the left; false, the starting value, means it is on
	 * screen.
	 */
	boolean isIn;//列表是否收起
	/**
	 * Stays false until update() auto-selects the first row, so the first lookup happens on the
	 * first frame.
	 */
	boolean isOne;//是否显示过
	DActor nowActor;//晒图玩家
	ISprite pet;
	int nowIndex;//当前晒图

	String nowAkey;//当前玩家ID
	/**
	 * Keys that got a point during this scene; it only grows, and repeats are refused locally with
	 * a toast.
	 */
	List<String> rpList;//膜拜过的玩家
	public SGlory(DGlory[] data)
	{
		this.data = data;
		isIn = false;
		isOne = false;
		rpList = new ArrayList<String>();
		// Must run after data is assigned, because drawSelf and drawList read it.
		InitSelf();

	}

	public void InitSelf()
	{
		back = new ISprite(RF.LoadRes("glory/back.jpg"));
		close = new IButton(RF.LoadRes("bag/backButton_0.png"),RF.LoadRes("bag/backButton_1.png"));
		close.setX(30);
		close.setY(22);
		close.setZ(10);
		close.click = new ISound("sound/close.wav",60);
		particle = new IParticle(new Bitmap[]{RF.LoadRes("bling.png")},15,30,0,null);
		particle.rect = new RectF(0,0,480,800);
		particle.setZ(5);
		listback = new ISprite(RF.LoadRes("glory/block_list.png"));
		listback.x = 0;
		listback.y = 800 - listback.height;
		listback.setZ(50);
		// Inset 20 pixels at the top and bottom of the panel; it must exist before drawList, which
		// parents each row to it.
		viewport = new IViewport(listback.x,listback.y+20,listback.width,listback.height - 40);
		viewport.setZ(52);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		self = new ISprite(236,50,IColor.Transparent());
		self.setZ(49);
		// Sits 10 pixels inside the panel's right edge; moveList keeps the same offset when
		// sliding.
		self.x = listback.width - 10;
		self.y = 800 - self.height - 40;
		drawSelf();
		out = new ISprite(RF.LoadRes("glory/button_in.png"));
		out.x = listback.width - 10;
		out.y = listback.y + 40;
		out.setZ(53);
		list = new ArrayList<ISprite>();
		drawList();
		draw = new ISprite(480,800,IColor.Transparent());
		draw.setZ(40);
		rp = new IButton(RF.LoadRes("glory/button_rp_0.png"),RF.LoadRes("glory/button_rp_1.png"));
		rp.setZ(41);
		rp.setX(342);
		rp.setY(465);
		rp.click = new ISound("sound/click_1.wav",50);
	}
	void drawSelf()
	{
		self.clearBitmap();
		self.drawBitmap(RF.LoadRes("glory/block_self.png"),0,0,true);
		String mc = "未上榜";
		//获得玩家名次
		for(int i = 0;i < data.length;i ++)
		{
			if(data[i].key.equals(RV.User.akey))
			{
				mc = "第" + (i + 1) + "名";
				break;
			}
		}
		self.drawText("\\c[220,57,57]\\s[20]我的名次：" + mc,30,14);
		self.updateBitmap();
	}
	/** 绘制列表 */
	void drawList()
	{
		Bitmap bmp = RF.LoadRes("glory/block_item.png");
		for(int i = 0;i < data.length;i ++)
		{
			ISprite sp = new ISprite(IBitmap.CBitmap(204,60),viewport);
			sp.drawBitmap(bmp,0,0,false);
			int top = i + 1;
			if(top <= 3)
			{
				sp.drawBitmap(RF.LoadRes("glory/top" + top + ".png"),2,15,true);
			}
			else
			{
				sp.drawText("\\c[255,255,208]\\s[18]" + top,2,25,2,RF.gc4());
			}
			sp.drawText("\\c[244,130,130]\\s[18]" + data[i].name,60,25);
			sp.drawBitmap(RF.LoadRes("vip/vip_" + data[i].vip + ".png"),120,3,true);
			sp.updateBitmap();
			// The tag is the same object as data[i], so a change to data[i] shows through
			// list.get(i).tag.
			sp.tag = data[i];
			// Rows stack with a 5 pixel gap: 60 pixel rows sit at y = 0, 65, 130 and so on.
			sp.y = (sp.height + 5) * i;
			list.add(sp);
		}
		bmp.recycle();
	}
	@Override
	public void update() {
		if(RF.updateTouch()) return;
		if(!isOne){
			selectList(0);
			isOne = true;
			return;
		}
		particle.update();
		// While the viewport is scrolling, taps go no further, so dragging over a row does not
		// select it.
		if(viewport.updateMove()) return;
		close.update();
		if(close.isClick()){
			RF.sceneStart2(new IPlane.OnEndWait(){
				@Override
				public void endDo(IPlane e) {
					dispose();
					IVal.scene = new SMain();
				}
			});
			return;
		}
		if(out.isSelected())
		{
			if(IInput.OnTouchUp)
			{
				// Clearing the flag consumes the release so no later check in this frame reacts to
				// the same tap.
				IInput.OnTouchUp = false;
				out.disposeBitmap();
				isIn = isIn?false:true;
				out.setBitmap(isIn?RF.LoadRes("glory/button_out.png"):RF.LoadRes("glory/button_in.png"));
				moveList(isIn);
				return;
			}
		}
		/** 点击列表 */
		for(int i = 0;i < list.size();i ++)
		{
			if(list.get(i).isSelected())
			{
				if(IInput.OnTouchUp)
				{
					IInput.OnTouchUp = false;
					selectList(i);
					return;
				}
			}
		}
		rp.update();
		if(rp.isClick())
		{
			// The refusal depends on nowAkey, the key of the entry being shown.
			for(int i = 0;i < rpList.size();i ++)
			{
				if(nowAkey.equals(rpList.get(i)))
				{
					MainActivity.ShowToast(nowActor.name + "已经膜拜过啦，换其他玩家试试看");
					return;
				}
			}
			RV.rTask.runTask(getRp);
			return;
		}
		// Reached only while the list is shown and the release missed the panel, so a tap
		// elsewhere collapses it.
		if(isIn) return;
		if(listback.isSelected()) return;
		if(IInput.OnTouchUp)
		{
			out.disposeBitmap();
			isIn = isIn?false:true;
			out.setBitmap(isIn?RF.LoadRes("glory/button_out.png"):RF.LoadRes("glory/button_in.png"));
			moveList(isIn);
		}
	}
	/**
	*   改变列表位置
	*/
	void moveList(boolean _isIn)
	{
		IAudio.PalyerSE("sound/button.wav",60);
		isIn = _isIn;
		if(_isIn){
			// The panel and viewport leave the screen fully, while self and out stop at x = -10
			// and stay partly visible as a handle.
			listback.slideTo(-listback.width,listback.y,20);
			viewport.slideTo(-listback.width,viewport.y,20);
			self.slideTo(-10,self.y,20);
			out.slideTo(-10,out.y,20);
		}else{
			listback.slideTo(0,listback.y,20);
			viewport.slideTo(0,viewport.y,20);
			self.slideTo(listback.width - 10,self.y,20);
			out.slideTo(listback.width - 10,out.y,20);
		}
	}
	/**
	*   选择列表
	*/
	void selectList(int index)
	{
		nowIndex = index;
		for(int i = 0;i < list.size();i ++){
			list.get(i).setColor(1f,1f,1f);
		}
		list.get(index).setColor(1.1f,1.1f,1.1f);
		//抓取模特
		DGlory d = (DGlory)list.get(index).tag;
		// A lookup starts only for a new key, so tapping the entry already shown does nothing.
		if(nowAkey == null || !nowAkey.equals(d.key))
		{
			nowAkey = d.key;
			RV.rTask.runTask(getActor);
		}
	}
	/**
	 * event() does the lookup and callBackEvent() draws the result. If the lookup throws, nothing
	 * new is drawn and the shown player stays the current one.
	 */
	RT.Event getActor = new RT.Event()
	{
		DActor actor;
		int shownIndex;
		@Override
		public boolean event() {
			actor = null;
			try {
				actor = LGameInterface.getDtActor(nowAkey);
			} catch (JSONException e){e.printStackTrace();}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(actor != null)
			{
				IAudio.PalyerSE("sound/book.wav",65);
				drawActor(actor);
				// Remembers the last row whose character was drawn successfully.
				shownIndex = nowIndex;
			}
			else if(nowActor != null)
			{
				// After a failed lookup, nowIndex and nowAkey roll back to that row so the rp
				// button still matches the screen.
				nowIndex = shownIndex;
				nowAkey = ((DGlory)list.get(shownIndex).tag).key;
			}
			return false;
		}
	};

	@Override
	public void Init()
	{

	}
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		particle.dispose();
		listback.dispose();
		out.dispose();
		self.dispose();
		for(int i = 0;i < list.size();i ++)
		{
			list.get(i).dispose();
		}
		list.clear();
		viewport.dispose();
		// disActor and pet are created only in drawActor, so they may still be null here.
		if(disActor != null)
		{
			disActor.dispose();
		}
		draw.dispose();
		rp.dispose();
		if(pet != null)
		{
			pet.dispose();
		}
	}
	/**
	*   显示模特
	*/
	void drawActor(DActor actor)
	{
		nowActor = actor;
		//显示模特
		if(disActor != null){
			disActor.dispose();
			disActor = null;
		}
		disActor = new LDisActor(actor,null);
		disActor.setX(180);
		disActor.setY(110);
		disActor.setZ(30);
		disActor.setZoomX(0.7f);
		disActor.setZoomY(0.7f);
		//显示信息
		DGlory d = (DGlory)list.get(nowIndex).tag;
		draw.clearBitmap();
		draw.drawBitmap(RF.LoadRes("glory/block_rp.png"),15,110,true);
		String str = "" + d.rp;
		int w = IFont.GetWidth(str,18);
		// Centres the count in a 112 pixel box starting at x = 20: a 30 pixel wide number is drawn
		// at x = 61.
		draw.drawText("\\c[185,70,73]\\s[18]" + str,(112 - w) / 2 + 20,200);
		draw.drawBitmap(RF.LoadRes("glory/block_times.png"),300,90,true);
		draw.drawText(RF.gc4().TColor() + "\\s[16]剩余膜拜次数：" + RV.User.rpTimes,310,95);
		draw.drawBitmap(RF.LoadRes("glory/block_actor.png"),320,280,true);
		str = actor.name;
		draw.drawText("\\s[18]\\c[255,255,255]" + str,335,295,2,RF.gc1());
		str = "等级:" + actor.level.level;
		draw.drawText("\\s[16]\\c[255,255,255]" + str,335,317,2,RF.gc1());
		str = "星实力:" + actor.power;
		draw.drawText(RF.gc4().TColor() + "\\s[15]" + str,335,350);
		str = "称号:" + RV.jobConf.get(actor.storyId)[actor.jobLevel];
		draw.drawText(RF.gc4().TColor() + "\\s[15]" + str,335,375);
		str = "钻石:" + actor.gem;
		draw.drawText(RF.gc4().TColor() + "\\s[15]" + str,335,400);
		str = "贵宾等级:" + actor.vipLevel;
		draw.drawText(RF.gc4().TColor() + "\\s[15]" + str,335,425);
		draw.drawText(RF.gc4().TColor() + "\\s[14]膜拜可获得3点体力",340,510);
		draw.drawText(RF.gc4().TColor() + "\\s[14]人气每周五凌晨5点结算，\\n每点人气可获得1000金币",15,80,2,IColor.White());
		//主炼兽师宠物形象
		if(pet != null)
		{
			pet.dispose();
			pet = null;
		}
		if(actor.pets.size() > 0 && actor.pets.get(0) != null){
			DPet pd =actor.pets.get(0);
			pet = DisPetAnim.getPetSprite(pd);
			pet.x = 300;
			pet.zoomX = 0.7f;
			pet.zoomY = 0.7f;
			// Puts the bottom of the 0.7-scaled pet at y = 680; a 200 pixel high sprite starts at
			// y = 540.
			pet.y = 680 - pet.height * 0.7f;
			pet.setZ(37);
			draw.drawBitmap(RF.LoadRes("glory/block_name.png"),300,670,true);
			draw.drawText("\\c[185,70,73]\\s[16]" + pd.nameString + "  Lv." + pd.level,315,682);
			draw.drawBitmap(RF.LoadRes("petHome/rank_" + pd.rank + ".png"),385,660,true);
		}

		draw.updateBitmap();

	}

	RT.Event getRp = new RT.Event()
	{
		boolean success;
		@Override
		public boolean event() {
			success = false;
			try {
				success = LGameInterface.getDtRp(nowAkey);
			} catch (JSONException e) {}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if(success)
			{
				// Records the key so the next tap on this entry is refused, then raises its count
				// and redraws.
				rpList.add(new String(nowAkey));
				MainActivity.ShowToast("获得3点体力");
				data[nowIndex].rp ++;
				/** 改变当前信息 */
				drawActor(nowActor);
			}
			return false;
		}

	};
}

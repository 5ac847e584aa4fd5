/*
 * Builds the investment panel and runs its claims: a description sprite, a background, invest and
 * pay buttons, and a vertically scrolling viewport with one reward row and one claim button for
 * each entry of RV.bankConf. init must run first, because it creates the lists and the viewport
 * that drawEles and drawButtons add into. After that, update polls the viewport and the buttons
 * every frame. Invest and claim clicks start an RT.Event on RV.rTask: event() makes the call
 * through LGameInterface, and callBackEvent() refreshes the buttons from RV.User.bankMark and
 * redraws the gem title. Button tags carry the state the click handlers read.
 */
package game.activity;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.conf.CBank;
import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 投资，其实是银行的界面也是一样的
 */
public class AInvest extends ABase {

	public ISprite textSprite;
	public ISprite backISprite;
	public IButton payButton;
	public IButton investButton;
	public IViewport eleVp;
	public List<ISprite> eles;
	public List<IButton> buttons;
	
	public SActivity scene;
	public String pathString;
	
	/**
	 * 绘制背景上的文字
	 */
	public void initTextSprite(){
		textSprite = new ISprite(428, 118, IColor.Transparent());
		textSprite.x  = 27;
		textSprite.y  = 248;
		textSprite.setZ(15);
		
		String name = "成长福利";
		String text = "贵宾2以上可以参与投资，只要等级达到就有相应钻石奖励，早投资早回报哦~（每个角色都有一次投资机会哦~）";
		int x = 14;
		int y = 33;
		// Centres the title: half the sprite width (214) minus half the title's width at size 18.
		int w1 = textSprite.width/2 - IFont.GetWidth(name, 18)/2;
		int y1 = 7;
		textSprite.drawText("\\c[210,70,8]\\s[18]"+name, w1, y1, 0, null);
		String tem = RF.colorToString(RF.getDefColorText());
		textSprite.drawText("\\c["+tem+"]\\s[15]"+text, x, y, 0, null, true, 400);
		//绘制bitmap
		textSprite.updateBitmap();
	}
		
		
	public void initBack(){
		//文本背景
		backISprite = new ISprite(IBitmap.CBitmap(432, 408));
		backISprite.x = 25;
		backISprite.y = 365;
		backISprite.setZ(50);
		backISprite.drawBitmap(RF.LoadRes(pathString+"back.png"), 0, 0, true);

	}
	
	public void initPayButton(){
		payButton = new IButton(RF.LoadRes(pathString+"button_pay_0.png"),
				RF.LoadRes(pathString+"button_pay_1.png"));
		payButton.setX(130);
		payButton.setY(690);
		payButton.setZ(51);
	}
	
	public void initInvestButton(){
		investButton = new IButton(RF.LoadRes(pathString+"button_invest_0.png"),
				RF.LoadRes(pathString+"button_invest_1.png"));
		
		// The grayscale copy serves as the disabled bitmap, and once the user has invested it also
		// becomes both the normal and the pressed bitmap.
		Bitmap tempBitmap = IBitmap.toGrayscale(RF.LoadRes(pathString+"button_invest_0.png"), true);
		investButton.setEnableBitmap(tempBitmap);
		investButton.setX(40);
		investButton.setY(690);
		investButton.setZ(51);
		// Tag 1 means not yet invested and tag 2 means already invested; updateInvesetButton and
		// openRank's callback read and write this tag.
		if(RV.User.bankOpen==false)
		{
			investButton.setBitmap(RF.LoadRes(pathString+"button_invest_0.png"),
					RF.LoadRes(pathString+"button_invest_1.png"),true);
			investButton.tag = 1;
			
		}else
		{
			investButton.setBitmap(tempBitmap, tempBitmap,true);
			investButton.tag = 2;
		}
	}
	
	public void drawEles(){
		// Row index i is also the index into RV.User.bankMark and into buttons, so bankMark must
		// hold at least as many entries as bankConf.
		for(int i = 0;i<RV.bankConf.size();i++){
			CBank bank = RV.bankConf.get(i);
			ISprite temp = new ISprite(IBitmap.CBitmap(206,69),eleVp);
			temp.drawBitmap(RF.LoadRes(pathString+"back_ele.png"), 0, 0, true);
			String tem = "等级"+bank.level+"级可领取";
			String tem2 = RF.colorToString(RF.getDefColorText());
			temp.drawText("\\c["+tem2+"]\\s[16]"+tem, 8, 10, 0, null);
			tem = bank.gem +" \\b[res/activity/invest/icon_gem.png]";
			temp.drawText("\\c["+tem2+"]\\s[22]"+tem, 10, 30, 0, null);
			temp.updateBitmap();
			temp.x = 10;
			// Rows sit 80 px apart from y=8, so the third row (i=2) is at y=168.
			temp.y = i*80+8;
			temp.setZ(20);
			// Any bankMark value other than 1 or 2 leaves the status at 0.
			int status = 0;
			if(RV.User.bankMark[i]==1)
				status = 1;
			if(RV.User.bankMark[i]==2)
				status = 2;
			eles.add(temp);
			// The claim button goes to x = 10+118+10 = 138 and y = row y + 17, so for the first
			// row it is at (138, 25).
			drawButtons(temp.x+118+10, temp.y+6+11, 22, status);
		}
	}
	
	public void drawButtons(float x,float y,int z ,int status){
		IButton temp = new IButton(RF.LoadRes(pathString+"button_get_0.png"),
				RF.LoadRes(pathString+"button_get_1.png"), "  ",eleVp,true);
		temp.setX(x);
		temp.setY(y);
		temp.setZ(z);
		// Status 1 keeps the normal/pressed pair from the constructor; only 0 (grayscale) and 2
		// (claimed image) swap bitmaps.
		if(status ==2)
			temp.setBitmap(RF.LoadRes(pathString+"button_get.png"), RF.LoadRes(pathString+"button_get.png"),true);
		if(status ==0){
			Bitmap bit = IBitmap.toGrayscale(RF.LoadRes(pathString+"button_get_0.png"),false);
			temp.setBitmap(bit,bit,true);
		}
		// 0：未达到等级，1：可领取，2：已领取
		temp.tag = status;
		buttons.add(temp);
	}
	
	/**
	 * Re-derives every claim button from bankMark by index. Values of 2 or more count as claimed
	 * here, while drawButtons matches only exactly 2, and a negative value leaves the button
	 * unchanged. init calls this right after drawEles, so this mapping decides the starting state.
	 */
	public void updateButtonStatus(){
		for(int i = 0;i<buttons.size();i++){
			if(RV.User.bankMark[i]==0){
				Bitmap bit = IBitmap.toGrayscale(RF.LoadRes(pathString+"button_get_0.png"),false);
				buttons.get(i).setBitmap(bit,bit,true);
				buttons.get(i).tag = 0;
				
			}if(RV.User.bankMark[i]==1){
				buttons.get(i).setBitmap(RF.LoadRes(pathString+"button_get_0.png"), RF.LoadRes(pathString+"button_get_1.png"),true);
				buttons.get(i).tag = 1;
			}
			if(RV.User.bankMark[i]>=2){
				buttons.get(i).setBitmap(RF.LoadRes(pathString+"button_get.png"), RF.LoadRes(pathString+"button_get.png"),true);
				buttons.get(i).tag = 2;
			}
		}
	}
	
	public void initViewPort(){
		// The viewport sits at x = 21+7+160+28 = 216 and y = 15+20+348 = 383, and is 218x372.
		eleVp = new IViewport(21+7+160+28,15+20+348,218,372);
		eleVp.setZ(52);
		eleVp.dir = IViewport.Dir.Vertical;
		eleVp.isAutoMove = true;
	}
	
	@Override
	public void init(SActivity main) {
		// Order matters: the lists and eleVp must exist before drawEles adds rows and buttons to
		// them, and updateBankMark runs before any row reads bankMark.
		scene = main;
		pathString = "activity/invest/";
		
		eles = new ArrayList<ISprite>();
		buttons = new ArrayList<IButton>();
		RV.User.updateBankMark();
		initBack();
		initTextSprite();
		initInvestButton();
		initPayButton();
		initViewPort();
		drawEles();
		updateButtonStatus();
	}

	@Override
	public boolean update() {
		// Always returns false, even when updatePayButton has just replaced the scene.
		eleVp.updateMove();
		updateButtons();
		updateInvesetButton();
		updatePayButton();
		return false;
	}

	/**
	 * The buttons and eles lists are used without null checks, so dispose requires init to have
	 * run.
	 */
	@Override
	public void dispose() {
		
		if(backISprite!=null)
			backISprite.dispose();
		for(int i = 0;i<buttons.size();i++){
			buttons.get(i).dispose();
		}

		for(int i = 0;i<eles.size();i++){
			eles.get(i).dispose();
		}
		if(eleVp!=null)
			eleVp.dispose();
		if(investButton!=null)
			investButton.dispose();
		if(payButton!=null)
			payButton.dispose();
		if(textSprite!=null)
			textSprite.dispose();
	}
	
	public boolean updatePayButton(){
		if(payButton==null)
			return false;
		payButton.update();
		// Disposes this scene and installs a new SPay as IVal.scene; update ignores the returned
		// true.
		if(payButton.isClick()){
			//充值
			scene.dispose();
			IVal.scene = new SPay("SActivity3");
			return  true;
		}
		return false;
	}
	
	public void updateInvesetButton(){
		if(investButton==null)
			return ;
		investButton.update();
		if(investButton.isClick()){
			//投资
			if(RV.player.vipLevel.level.level>=2)
			{
				// The VIP level is checked before the tag, so below level 2 the toast shows
				// regardless of the invest state.
				int tag = (Integer) investButton.tag;
				if(tag==1){
					RV.rTask.runTask(openRank);
				}else if(tag==2){
					MainActivity.ShowToast("您已经投资过了");
				}
			}else{
				MainActivity.ShowToast("贵宾2以上才能来投资哦~");
			}
		}
	}
	
	/**
	 * Set by updateButtons just before getBank is queued, and read in getBank's event.
	 */
	int selectIndex;
	/**
	 * Unlike getBank, success is not reset at the start of event().
	 */
	RT.Event openRank = new RT.Event() {
		boolean success = false;
		@Override
		public boolean event() {
			try {
				success = LGameInterface.bankOpen();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			// Button states are refreshed from bankMark whether or not the request succeeded. success is
			// only written when bankOpen returns, so after a JSONException it keeps its earlier
			// value.
			updateButtonStatus();
			if(success){
				MainActivity.ShowToast("您已经投资成功了");
				// Greys the invest button and sets tag 2, so later clicks only show the
				// already-invested toast.
				Bitmap tempBitmap = IBitmap.toGrayscale(RF.LoadRes(pathString+"button_invest_0.png"), true);
				investButton.setBitmap(tempBitmap,tempBitmap,true);
				investButton.tag = 2;
			}
			scene.gemTitle.updateDrawBackSP();
			return false;
		}
	};

	RT.Event getBank = new RT.Event() {
		boolean success = false;
		@Override
		public boolean event() {
			// Reset on each run so that a JSONException leaves false and the callback reports
			// failure.
			success = false;
			try {
				success = LGameInterface.bankGet(selectIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			updateButtonStatus();
			if(success){
			 MainActivity.ShowToast("领取成功");
			}else{
			 MainActivity.ShowToast("领取失败");
			}
			scene.gemTitle.updateDrawBackSP();
			return false;
		}
	};
	/**
	 * Claims act only after RV.User.bankOpen is true; a tag-1 click records its row in selectIndex
	 * and queues getBank.
	 */
	public void updateButtons(){
		for(int i = 0;i<buttons.size();i++){
			buttons.get(i).update();
			if(buttons.get(i).isClick()){
				if(RV.User.bankOpen==true)
				{
					int tag = (Integer) buttons.get(i).tag;
					if(tag==0){
						MainActivity.ShowToast("您还没有到这个等级呢");
					}if(tag==1){
						selectIndex = i;
						RV.rTask.runTask(getBank);
					}
					if(tag==2){
						MainActivity.ShowToast("您已经领取过了这个奖励了呢。");
					}
				}else{
					MainActivity.ShowToast("先投资才行啊~");
				}
			}
		}
	}

}

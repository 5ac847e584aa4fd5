/*
 * Runs a modal discount shop panel that shows a mask, a backdrop, close and refresh buttons, one
 * tab check per RV.buys entry, and a grid of offer tiles with buy buttons. update is called each
 * frame and returns true on every path, handling at most one action per call in a fixed order. A
 * buy first sets nowItem, then either hands cash offers to LPay or runs buyTask; buyOver then
 * shows the received item and redraws the tab. end must be set before close is clicked.
 */
package game.other;

import android.graphics.Rect;

import cedong.game.venus.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;

import game.conf.CBuy;
import game.conf.CChip;
import game.conf.CDress;
import game.conf.CItemBase;
import game.data.DBag;
import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.logic.LPay;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OBuy {
	public OEndDo end;
	IButton close;
	IButton find;
	List<ICheck> checks;
	ISprite back;
	ISprite mask;
	ISprite draw;
	OGetItem oGetItem;
	
	CBuy nowBuy;
	CBuy.buyItem nowItem; 
	ISprite[] items;
	IButton[] buys;
	
	public OBuy(){
		mask = RF.MakerMask(999);
		mask.visible = true;
		
		back = new ISprite(RF.LoadRes("buy/back.png"));
		back.setZ(1000);
		// Centers the backdrop within 480 by 800; a 440-wide image sits at x 20.
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		close = new IButton(RF.LoadRes("sevenGift/button_close_0.png"),RF.LoadRes("sevenGift/button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x+back.width - 50);
		close.setY(back.y+50);
		close.click = new ISound("sound/close.wav",60);
		
		find = new IButton(RF.LoadRes("buy/button_refuresh_0.png"),RF.LoadRes("buy/button_refuresh_1.png"));
		find.setZ(1001);
		find.setX(20);
		find.setY(back.y+50);
		
		checks = new ArrayList<ICheck>();
		for (int i = 0; i < RV.buys.length; i++) {
			CBuy cb = RV.buys[i];
			ICheck check = new ICheck(RF.LoadRes("buy/check_1.png"),RF.LoadRes("buy/check_0.png")," ",null,i==0);
			int w = IFont.GetWidth(cb.name, 18);
			check.getText().drawText("\\c["+230+","+ 101 +","+ 101 +"]\\s[18]"+cb.name, (check.width()-w)/2, 25, 2, IColor.White());
			// Tabs sit side by side 10 pixels apart from x 20; 100-pixel checks land at 20, 130
			// and 240.
			check.setX(((check.width()+10)*i + 20));
			check.setY(back.y + 105);
			check.setZ(1005);
			check.setOtherCheck(checks);
			check.tag = cb;
			// Only the first tab starts checked, and its tiles are drawn at once.
			if(i==0)drawShop(cb,true);
			checks.add(check);
		}
		
		draw = new ISprite(480, 100,IColor.Transparent());
		draw.drawText(RF.gc4().TColor()+"\\s[14]提示：购买以上商品只计入累计充值金额，不计入首充礼包和每日首充中哦。", 10, 2, 2,IColor.White());
		draw.setZ(1080);
		draw.y = back.y+back.height -34;
	}
	
	void drawShop(CBuy cb,boolean must) {
		// Rebuilds only when the tab changes or must is set, so a purchase can force a refresh of
		// the current tab.
		if((nowBuy != cb)||must){
			nowBuy = cb;
			if(items != null)disposeItem();
			items = new ISprite[cb.data.length];
			buys = new IButton[cb.data.length];
			for (int i = 0; i < cb.data.length; i++) {
				// Three columns 160 pixels apart and rows 205 pixels apart; index 4 goes to x 162,
				// y back.y+395.
				drawItem(cb.data[i],2+i%3*160,back.y+190 + (i/3)*205,i);
			}
		}
	}

	void drawItem(CBuy.buyItem data,float x,float y,int index){
		ISprite sp = new ISprite(157,192,IColor.Transparent());
		sp.drawBitmap(RF.LoadRes("buy/item_block.png"), 3, 0, true);
		LItemDis.drawItemInSP(41, 35, data.item.getCItemBase(),true,data.item.num,data.item.type == DBag.itemType.chip,sp);
		int w = IFont.GetWidth(data.name, 18);
		sp.drawText(RF.gc4().TColor()+"\\s[18]"+data.name, ((154-w)/2)+3, 115);
		sp.drawBitmap(RF.LoadRes("buy/"+data.discount+".png"), 120, 0, true);
		sp.drawBitmap(RF.LoadRes("buy/lim_block.png"), 0, 0, true);
		sp.drawText("\\s[14]限购",13,6,2,RF.gc4());
		// Shows the purchase count recorded under this offer's mark against its limit, e.g. 1/3.
		String s = RV.User.getTimesMaker(data.mark)+"/"+data.limit;
		w = IFont.GetWidth(s, 15);
		sp.drawText("\\s[15]"+s, (62-w)/2, 23,2,RF.gc4());
		sp.updateBitmap();
		sp.x = x;
		sp.y = y;
		sp.setZ(1050);
		sp.tag = data.item;
		items[index] = sp;
		
		IButton buy = new IButton(RF.LoadRes("buy/button_buy_0.png"),RF.LoadRes("buy/button_buy_1.png")," ",null,false);
		buy.setX(x+13);
		buy.setY(y+140);
		buy.setZ(1060);
		buy.tag = data;
		ISprite buyText = buy.getText();
		buyText.clearBitmap();
		String jgB = "";
		String jgm = "";
		// The price type picks the currency icons: a large one before the current price and a
		// small one before the old price; type 10 uses a yen sign, and any other type shows no
		// prefix.
		if(data.type == 0){
			jgB = "\\b[res/gem_1.png]";
			jgm = "\\b[res/icon_base_gem.png]";
		}else if(data.type == 1){
			jgB = "\\b[res/gold_1.png]";
			jgm = "\\b[res/icon_base_money.png]";
		}else if(data.type == 2){
			jgB = "\\b[res/petMoney_1.png]";
			jgm = "\\b[res/icon_base_petMoney.png]";
		}else if(data.type == 3){
			jgB = "\\b[res/equipMoney_1.png]";
			jgm = "\\b[res/icon_base_equipMoney.png]";
		}else if(data.type == 10){
			jgB = "￥";
			jgm = "￥";
		}
		
		w = IFont.GetWidth(data.price_old+"", 14);
		buyText.drawText("\\s[14]"+jgm+data.price_old, 10, 18,2,RF.gc4());
		// Draws a two-pixel bar across the old price, as wide as its digits plus 15 pixels.
		buyText.drawRect(new Rect(10,24,w+10+15,26), IColor.CreatColor(202, 97, 97));
		buyText.drawText("\\s[18]"+jgB+data.price_now, 60, 12,2,RF.gc4());
		buyText.updateBitmap();
		buys[index] = buy;
	}
	
	public void buyOver() {
		List<DItemTransf> list = new ArrayList<DItemTransf>();
		// Wraps the last chosen offer's item, so nowItem must be set before a purchase completes.
		list.add(nowItem.item);
		oGetItem = new OGetItem(list,"恭喜获得");
		oGetItem.end = new OEndDo() {
			@Override
			public void endDo(Object obj) {oGetItem = null;}
		};
		RF.addTalkdata("特惠礼包购买", nowItem.name);
		// The forced redraw rebuilds the tiles so the limit counters include the new purchase.
		drawShop(nowBuy,true);
	}
	
	private RT.Event buyTask = new RT.Event() {
		boolean buySuccess;
		
		@Override
		public boolean event() {
			// Reset on each run so an earlier success cannot trigger another buyOver; a
			// JSONException leaves it false.
			buySuccess = false;
			try {
				buySuccess = LGameInterface.buyTh(nowItem.id);
			} catch (JSONException e) {}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
			if(buySuccess)buyOver();
			return false;
		}
	};
	
	public boolean update(){
		if(oGetItem!=null){
			// While the item popup reports itself active, no other input is handled.
			if(oGetItem.update()) return true;
		}
		if(SPay.isUpdateDreaw){
			// Clearing the flag first makes buyOver run once each time SPay raises it.
			SPay.isUpdateDreaw = false;
			buyOver();
			return true;
		}
		close.update();
		if(close.isClick()){
			// end is called before dispose, so the owner is notified while the panel's objects
			// still exist.
			this.end.endDo(null);
			this.dispose();
			return true;
		}
		find.update();
		if(find.isClick()){
			RV.rTask.runTask(LPay.findPay);
			return true;
		}
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).update();
			// When a tab's mouseOn is set, its offers are shown; for the current tab drawShop does
			// nothing.
			if(checks.get(i).mouseOn){
				CBuy cb = (CBuy) checks.get(i).tag;
				drawShop(cb,false);
				return true;
			}
		}
		if(buys != null){
			for (int i = 0; i < buys.length; i++) {
				buys[i].update();
				if(buys[i].isClick()){
					CBuy.buyItem bi = (CBuy.buyItem) buys[i].tag;
					// Refuses the buy with a toast once the recorded count reaches the limit.
					if(RV.User.getTimesMaker(bi.mark) >= bi.limit){
						MainActivity.ShowToast("今日购买已达最大上限");
						return true;
					}
					nowItem = bi;
					// Type 10 offers go to LPay.Pay as goods; other types run buyTask through
					// RV.rTask.
					if(bi.type==10){
						LPay.Pay(bi.toGoods());
						return true;
					}
					RV.rTask.runTask(buyTask);
					return true;
				}
			}
		}
		if(items != null){
			for (int i = 0; i < items.length; i++) {
				// Only a selected tile reacts, and only on a touch release, which is then
				// consumed.
				if(!items[i].isSelected()) continue;
				if(IInput.OnTouchUp){
					IInput.OnTouchUp = false;
					DItemTransf dit = (DItemTransf) items[i].tag;
					CItemBase itemData = dit.getCItemBase();
					String titleString = itemData.nameString;
					String msgString = itemData.msgString;
					
					if(itemData instanceof CChip)
					{
						CChip chip = (CChip)itemData;
						// Fills the literal \num placeholder with the chip's needed count; for
						// example, "collect \num" with needNum 30 becomes "collect 30".
						msgString = msgString.replaceAll("\\\\num", chip.needNum + "");
					}
										
					if(itemData instanceof CDress){
						titleString = "时装 - "+titleString;
					}
					MainActivity.ShowTips(titleString,msgString);
					IAudio.PalyerSE("sound/link.wav", 60);
				}
			}
		}
		return true;
	}
	
	public void dispose(){
		back.dispose();
		this.mask.dispose();
		close.dispose();
		draw.dispose();
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).dispose();
		}
		checks.clear();
		find.dispose();
		disposeItem();
	}

	private void disposeItem() {
		// Nulls both arrays after disposal, so drawShop's null check skips a second disposal.
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		items = null;
		for (int i = 0; i < buys.length; i++) {
			buys[i].dispose();
		}
		buys = null;
	}
}

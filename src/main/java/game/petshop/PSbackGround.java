/*
 * Builds the background shop list: one row per entry of RV.petBackConf, each row being a card
 * sprite with a use/exchange/buy button and a print button, all placed in one vertical viewport.
 * The three lists eleISprites, buyButtons and printButtons are filled in config order, so index i
 * in any of them matches RV.petBackConf.get(i). In update(), button clicks start exchangeBackEvent
 * or buyBackEvent through RV.rTask. Their callbacks read ownership from RV.User again to refresh
 * button images and card prices. dispose() releases the viewport and every sprite and button.
 */
package game.petshop;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CPetBack;
import game.logic.LGameInterface;
import game.other.OPetPrint;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SPetShop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PSbackGround {
	IViewport itemViewport;
	List<ISprite> eleISprites = new ArrayList<ISprite>();
	List<IButton> buyButtons = new ArrayList<IButton>();
	List<IButton> printButtons = new ArrayList<IButton>();
	OPetPrint petPrintf;
	/**
	 * selectid and buyid carry the clicked config id from updateBuyButton into the event bodies,
	 * which take no arguments.
	 */
	int selectid;int buyid;
	SPetShop scenePetShop;
	public PSbackGround(SPetShop scene)
	{
		scenePetShop=scene;
		// The viewport must exist before initEle, because every row sprite and button is attached
		// to itemViewport.
		initViewPort();
		initEle();
		// Runs after initEle because it iterates eleISprites, which is empty until the rows have
		// been created.
		drawBackSprite();
	}
	public void initViewPort()
	{
		itemViewport = new IViewport(
				34, 186, 414, 553);
		itemViewport.dir = IViewport.Dir.Vertical;
		itemViewport.isAutoMove = true;
		itemViewport.setZ(20);
	}
	public void initEle()
	{
		int x=7;
		int y=8;
		int z = 20;
		List<CPetBack> data = RV.petBackConf;
		for (int i = 0; i < data.size(); i++) {
			// Rows are 130 pixels apart, so row 0 sits at y=8 and row 2 at y=268.
			y=8+i*130;
			CPetBack dataTemp = data.get(i);
			drawEle(x, y, z, i, dataTemp);
		}
	}
	public boolean isHaveThisBack(int id)
	{
		boolean b=false;
		for(int i=0;i<RV.User.havePetBackGround.size();i++)
		{
			int realid=RV.User.havePetBackGround.get(i);
			if(realid==id)
			{
				b=true;
				break;
			}
		}
		return b;
	}
	public boolean isUseThisBack(int id)
	{
		return id==RV.User.usePetBackGround;
	}
	public void drawEle(int x, int y, int z,  int i, CPetBack backData) 
	{
		ISprite temp = new ISprite(IBitmap.CBitmap(401, 113), itemViewport);
		// Each card starts 800 pixels below its slot and slides up into place; the slide argument
		// i+20 grows with the row index.
		temp.setXY(x, y+800);
		temp.slideTo(x, y,i+20);
		drawBuyButton(x + 300, y + 66, z + 5,i, backData.id);
		drawPrintfButton(x + 310, y + 22, z + 5, i,backData.id);
		eleISprites.add(temp);
	}
	public void drawBackSprite()
	{
		for(int i=0;i<eleISprites.size();i++)
		{
			CPetBack backData=RV.petBackConf.get(i);
			ISprite temp = eleISprites.get(i);
			temp.clearBitmap();
			temp.drawBitmap(RF.LoadRes("petShop/back_item.png"), 0, 0, true);
			String nameString = backData.nameString;
			String msgString =backData.msgString;
			temp.drawText("\\c[255,255,255]\\s[18]" + nameString, 28, 7, 2, RF.gc5());
			temp.drawText(RF.gc4().TColor() + "\\s[14]" + msgString, 116, 45,true,308);
			//价格
			if(!isHaveThisBack(backData.id))
			{
				String priceString=backData.price+"";
				String iconString="\\b[res/gem_1.png]";
				// Right-aligns the price before the gem icon: a price 30 pixels wide gives x =
				// 322-30-40 = 252.
				int x=322-IFont.GetWidth(priceString, 18)-40;
				int y=82;
				String colString=RF.colorToString(RF.getDefColorText());
				temp.drawText("\\c["+colString+"]\\s[18]" + priceString +iconString,x,y,0,null);
			}
			//图片
			Bitmap bmp = RF.LoadPark("icon/" + backData.iconString + ".png");
			temp.drawBitmap(bmp, 20, 40, true);
			temp.updateBitmap();
		}
	}
	/**
	 * Reads the id from RV.petBackConf.get(i), as the click handler does.
	 */
	public void updateBuyButtonStatus()
	{
		for(int i=0;i<buyButtons.size();i++)
		{
			// Status is looked up again for each branch; status 0 gets one image for both button
			// states, while 1 and 2 get a normal and a pressed image.
			if(getBuyButtonStatus(RV.petBackConf.get(i).id)==0)
			{
				buyButtons.get(i).setBitmap(RF.LoadRes("petShop/button_use.png"), RF.LoadRes("petShop/button_use.png"),true);
				// The tag stores the status so that updateBuyButton can choose the action on click
				// without looking it up again.
				buyButtons.get(i).tag=0;
			}
			if(getBuyButtonStatus(RV.petBackConf.get(i).id)==1)
			{
				buyButtons.get(i).setBitmap(RF.LoadRes("petShop/button_exchange_0.png"), RF.LoadRes("petShop/button_exchange_1.png"),true);
				buyButtons.get(i).tag=1;
			}
			if(getBuyButtonStatus(RV.petBackConf.get(i).id)==2)
			{
				buyButtons.get(i).setBitmap(RF.LoadRes("petShop/button_buy_0.png"), RF.LoadRes("petShop/button_buy_1.png"),true);
				buyButtons.get(i).tag=2;
			}
		}
	}
	public void updatePrintButtonStatus()
	{
		for(int i=0;i<printButtons.size();i++)
		{
			printButtons.get(i).setVisible(getPrintfStatus(i+1));
		}
	}
	public void updateBuyButton() {
		for (int i=0;i<buyButtons.size();i++)
		{
			buyButtons.get(i).update();
			if(buyButtons.get(i).isClick())
			{
				// Tag 0 only shows a toast, 1 starts an exchange to the owned background and 2
				// starts a purchase; the row index i maps back to the config id.
				int status=(Integer) buyButtons.get(i).tag;
				if(status==0)
				{
					MainActivity.ShowToast("正在使用这个背景");
				}
				if(status==1)
				{
					selectid=RV.petBackConf.get(i).id;
					RV.rTask.runTask(exchangeBackEvent);
				}
				if(status==2)
				{
					buyid=RV.petBackConf.get(i).id;
					RV.rTask.runTask(buyBackEvent);
				}
			}
		}
	}
	/**
	 * Sets succeeded from LGameInterface.changePetBack, with a JSONException counted as failure.
	 * The callback shows a toast only on success but refreshes both button sets either way.
	 */
	RT.Event exchangeBackEvent=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean event() {
			try {
				succeeded=LGameInterface.changePetBack(selectid);
			} catch (JSONException e) {
				succeeded=false;
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if (succeeded){MainActivity.ShowToast("替换成功");}
			updateBuyButtonStatus();updatePrintButtonStatus();
			return false;
		}
	};
	/**
	 * Buys the background with id buyid through petShopBuyItem. The callback also redraws the
	 * cards, so the price disappears, and asks the gold, gem and pet-card title bars of the scene
	 * to redraw.
	 */
	RT.Event buyBackEvent=new RT.Event() {
		boolean succeeded;
		@Override
		public boolean event() {
			try {
				succeeded=LGameInterface.petShopBuyItem(buyid, 2, 1);
			} catch (JSONException e) {
				succeeded=false;
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			if (succeeded){MainActivity.ShowToast("购买成功");}
			updateBuyButtonStatus();updatePrintButtonStatus();drawBackSprite();
			scenePetShop.goldTitle.updateDrawBackSP();scenePetShop.gemTitle.updateDrawBackSP();scenePetShop.petCardTitle.updateDrawBackSP();
			return false;
		}
	};
	public void updatePrintfButton() {
		for (int i=0;i<printButtons.size();i++)
		{
			printButtons.get(i).update();
			if(printButtons.get(i).isClick())
			{
				CPetBack temPetBack= RV.petBackConf.get(i);
				// Opens a preview built from the row's pathString; update() hands control to it
				// until its own update returns false.
				petPrintf=new OPetPrint(1,temPetBack.pathString);
			}
		}
	}
	//状态0使用 1兑换 2购买 
	public int getBuyButtonStatus(int id)
	{
		// Checking "in use" first gives it priority over "owned", so the background currently in
		// use shows status 0 even though it is also owned.
		int i=2;
		if(isUseThisBack(id)){i=0;}
		else if(isHaveThisBack(id)){i=1;}
		else if(!isHaveThisBack(id)){i=2;}
		return i;
	}
	public boolean getPrintfStatus(int id)
	{
		boolean b=true;
		if(isHaveThisBack(id)){b=true;}
		return b;
	}
	public void drawBuyButton(int x, int y, int z, int index, int id)
	{
		// Indices 0 to 2 match the status codes; 3 and 4 are the pressed images for buy and
		// exchange.
		Bitmap[] bmp = new Bitmap[] {
				RF.LoadRes("petShop/button_use.png"),//0
				RF.LoadRes("petShop/button_exchange_0.png"),//1
				RF.LoadRes("petShop/button_buy_0.png"),//2
				RF.LoadRes("petShop/button_buy_1.png"),//3
				RF.LoadRes("petShop/button_exchange_1.png"),//4

		};
		IButton temp = null;
		int i = getBuyButtonStatus(id);
		if(i==2){
			temp = new IButton(bmp[i],bmp[3], "   ", itemViewport, false);
		}else if(i==1){
			temp = new IButton(bmp[i],bmp[4], "   ", itemViewport, false);
		}else{
			temp = new IButton(bmp[i],bmp[i], "   ", itemViewport, false);
		}
		temp.tag=i;
		temp.setX(x);
		temp.setY(y+800);
		// Like the cards, the button starts 800 pixels low and slides with the same index-based
		// argument, so it moves together with its row.
		temp.setSlideTo(x, y, index + 20);
		temp.setZ(z);
		buyButtons.add(temp);
	}
	
	public void drawPrintfButton(int x, int y, int z,  int i, int id)
	{
		IButton button = new IButton(RF.LoadRes("petShop/button_print_0.png"), RF.LoadRes("petShop/button_print_1.png"), "   ", itemViewport, true);
		button.setX(x);
		button.setY(y + 800);
		button.setZ(z);
		button.setSlideTo(x, y, i + 20);
		button.setVisible(getPrintfStatus(id));
		printButtons.add(button);
	}

	
	public boolean update()
	{
		// While a print preview is open, update() returns true and skips scrolling and button
		// handling; the preview is dropped once its update returns false.
		if(petPrintf!=null)
		{
			if(petPrintf.update()){return true;}
			petPrintf=null;
		}
		itemViewport.updateMove();
		updateBuyButton();
		updatePrintfButton();
		return false;
	}
	public void dispose()
	{
		if(itemViewport!=null){itemViewport.dispose();}
		for(int i=0;i<buyButtons.size();i++)
		{
			buyButtons.get(i).dispose();
		}
		for(int i=0;i<eleISprites.size();i++)
		{
			eleISprites.get(i).dispose();
		}
		
		for(int i=0;i<printButtons.size();i++)
		{
			printButtons.get(i).dispose();
		}
	}
}

/*
 * A two-tab shop scene that lists goods from `RV.User.catEquip` or `RV.User.catPvp` and lets the
 * player buy them or refresh the list. `nowType` picks the tab and is shared by the list builder,
 * the text layer and the touch handler. Purchases and refreshes run through `RV.rTask` as
 * `RT.Event` objects. In each one, `event()` makes the logic call and keeps the result, and
 * `callBackEvent()` redraws both the text layer and the tiles when that call succeeded. `update()`
 * handles input each frame, and after the first action it handles it returns, so a frame triggers
 * at most one action.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.conf.CCat;
import game.conf.CChip;
import game.conf.CEquip;
import game.conf.CItemBase;
import game.data.DBag;
import game.data.DCat;
import game.data.DItemTransf;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OTitle;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SCat extends SBase
{
	ISprite                back;
	IButton                close;
	IButton                update;
	ISprite                draw;
	List<ICheck>           checks;
	/**
	 * 0 selects `catEquip` and 1 selects `catPvp`. For any other value, `updateList` changes
	 * nothing and buy clicks return without buying.
	 */
	int                    nowType = 0;			//店铺类型
	List<ISprite>          goods;
	List<IButton>          buttons;
	OTitle                 equipTitle;
	OTitle                 pointsTitle;
	/**
	 * Index into the current list and into `goods`. `update()` sets it right before it queues
	 * `buy`, which reads it.
	 */
	int                    buyId = 0;				//购买的ID
	/**
	 * Keeps the purchase result in `bought` so that `callBackEvent()` can decide whether to show
	 * the success feedback and rebuild the screen.
	 */
	RT.Event buy = new RT.Event()
	{
		boolean bought;
		@Override
		public boolean event()
		{
			try
			{
				bought = LGameInterface.buyCat( nowType , buyId );
			}
			catch( JSONException e )
			{
				// A `JSONException` counts as a failed purchase, so the callback shows nothing and
				// redraws nothing.
				bought = false;
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent()
		{
			if( bought )
			{
				MainActivity.ShowToast( "购买成功" );
				IAudio.PalyerSE( "sound/book_3.wav" , 60 );
				// Both currency titles are redrawn, because either currency may have been spent.
				equipTitle.updateDrawBackSP();
				pointsTitle.updateDrawBackSP();
				updateDraw();
				updateList();
			}
			return false;
		}
	};
	/**
	 * Refreshes the current tab's list. As with `buy`, the result is stored in `event()` and used
	 * later by `callBackEvent()`.
	 */
	RT.Event updateCat = new RT.Event()
	{
		boolean updated = false;
		@Override
		public boolean event()
		{
			try
			{
				updated = LGameInterface.updateCat( nowType );
			}
			catch( JSONException e )
			{
				updated = false;
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent()
		{
			if( updated )
			{
				IAudio.PalyerSE( "sound/line1.wav" , 60 );
				RF.flash( IColor.White() , 30 );
				updateDraw();
				updateList();
			}
			return false;
		}
	};
	/**
	 * 初始化
	 */
	@Override public void Init()
	{
		back = new ISprite( RF.LoadRes( "catshop/back.jpg" ) );
		back.setZ( 1 );
		close = new IButton( RF.LoadRes( "catshop/button_return_0.png" ) , RF.LoadRes( "catshop/button_return_1.png" ) );
		close.setZ( 5 );
		close.setX( 20 );
		close.setY( 22 );
		close.click = new ISound( "sound/close.wav" , 60 );
		update = new IButton( RF.LoadRes( "catshop/update_button_0.png" ) , RF.LoadRes( "catshop/update_button_1.png" ) );
		update.setZ( 6 );
		update.setX( 320 );
		update.setY( 643 );
		goods = new ArrayList<ISprite>();
		buttons = new ArrayList<IButton>();
		checks = new ArrayList<ICheck>();
		// The first tab starts checked, which matches the initial `nowType` of 0.
		ICheck c1 = new ICheck( RF.LoadRes( "catshop/check_0.png" ) , RF.LoadRes( "catshop/check_1.png" ) , " " , null , true );
		ICheck c2 = new ICheck( RF.LoadRes( "catshop/check_0.png" ) , RF.LoadRes( "catshop/check_1.png" ) , " " , null , false );
		checks.add( c1 );
		checks.add( c2 );
		String[] names = {"装备商店" , "积分商店"};
		for( int i = 0 ; i < checks.size() ; i++ )
		{
			ICheck c = checks.get( i );
			c.setZ( 10 + i );
			// The tabs sit 100 pixels apart, at x 20 and x 120.
			c.setX( ( i ) * 100 + 20 );
			c.setY( 127 );
			c.getText().drawText( "\\c[255,255,255]\\s[16]" + names[i] , 16 , 14 , 2 , RF.gc5() );
			c.getText().updateBitmap();
			c.setOtherCheck( checks );
		}
		draw = new ISprite( 480 , 800 , IColor.Transparent() );
		draw.setZ( 30 );
		equipTitle = new OTitle( 130 , 85 , 20 , 5 , null , true );
		pointsTitle = new OTitle( 300 , 85 , 20 , 6 , null , false );
		nowType = 0;
		updateDraw();
		updateList();
	}

	/**
	 * Rebuilds one tile sprite per list entry, plus buy buttons, for the current tab. The old
	 * tiles and buttons are disposed first so that nothing from the other tab stays on screen.
	 */
	private void updateList()
	{
		DCat ct = null;
		if( nowType == 0 )
		{
			ct = RV.User.catEquip;
		}
		else if( nowType == 1 )
		{
			ct = RV.User.catPvp;
		}
		// If no list is selected, the existing tiles and buttons are left untouched.
		if( ct != null )
		{
			for( int i = 0 ; i < goods.size() ; i++ )
			{
				goods.get( i ).dispose();
			}
			goods.clear();
			for( int i = 0 ; i < buttons.size() ; i++ )
			{
				buttons.get( i ).dispose();
			}
			buttons.clear();
			Bitmap blockBmp = RF.LoadRes( "catshop/block.png" );
			Bitmap equipMoneyBmp = RF.LoadRes( "icon_equipMoney.png" );
			Bitmap pointsBmp = RF.LoadRes( "icon_jifen.png" );
			Bitmap overBmp = RF.LoadRes( "catshop/over.png" );
			for( int i = 0 ; i < ct.list.size() ; i++ )
			{
				DCat.cat c = ct.list.get( i );
				ISprite sp = new ISprite( 118 , 182 , IColor.Transparent() );
				sp.drawBitmap( blockBmp , 0 , 0 , false );
				DItemTransf data = c.getCof( nowType ).getDT();
				CItemBase cb = data.getCItemBase();
				LItemDis.drawItemInSP( 22 , 16 , cb , false , 0 , data.type == DBag.itemType.chip , sp );
				if( data.type == DBag.itemType.chip )
				{
					int nowNum = RV.User.bag.getItemNum( data.id , DBag.itemType.chip );
					String str = nowNum + "/ " + ( ( CChip )cb ).needNum;
					// The chip progress text is right-aligned so that it ends at x 100. It turns
					// to the `gc7` colour once the owned count reaches `needNum`.
					int w = IFont.GetWidth( str , 13 );
					IColor color = nowNum >= ( ( CChip )cb ).needNum ? RF.gc7() : RF.gc6();
					sp.drawText( color.TColor() + "\\s[13]" + nowNum + "\\c[255,255,255]/" + ( ( CChip )cb ).needNum , 100 - w , 75 , 2 , IColor.Black() );
				}
				int w = IFont.GetWidth( cb.nameString + "x" + data.num , 14 );
				if( ( cb instanceof CEquip || cb instanceof CChip ) && cb.lv == 6 )
				{
					sp.drawBitmap( RF.LoadRes( "catshop/v6.png" ) , 0 , 0 , true );
					sp.tag = true;
				}
				sp.drawText( "\\s[14]\\c[255,255,255]" + cb.nameString + "x" + data.num , ( sp.width - w ) / 2 , 105 , 2 , IColor.Black() );
				sp.setZ( 50 + i );
				// Tiles form a grid of three columns, 130 pixels wide and 200 pixels tall. For
				// example, i = 4 goes to x = 50 + 1×130 = 180 and y = 220 + 1×200 = 420.
				sp.setXY( 50 + i % 3 * 130 , 220 + i / 3 * 200 );
				// An entry marked `over` gets the overlay and no button, so it cannot be bought.
				if( !c.over )
				{
					IButton bt = new IButton( RF.LoadRes( "catshop/buy_button_0.png" ) , RF.LoadRes( "catshop/buy_button_1.png" ) , " " , null , false );
					bt.setX( sp.x + 5 );
					bt.setY( sp.y + 135 );
					bt.setZ( sp.z + 1 );
					w = IFont.GetWidth( c.getCof( nowType ).price + "" , 16 );
					//货币图标
					if( c.getCof( nowType ).pType == 3 )
					{
						bt.getText().drawBitmap( equipMoneyBmp , 5 , 5 , false );
					}
					else if( c.getCof( nowType ).pType == 4 )
					{
						bt.getText().drawBitmap( pointsBmp , 5 , 5 , false );
					}
					bt.getText().drawText( "\\c[255,255,255]\\s[16]" + c.getCof( nowType ).price , ( bt.width() - w ) / 2 , 14 , 2 , IColor.Black() );
					bt.getText().updateBitmap();
					// The tag holds the list index, not the button's position in `buttons`.
					// Skipped `over` entries make these differ, and `update()` uses the tag to
					// reach both `goods` and the user's list.
					bt.tag = i;
					buttons.add( bt );
				}
				else
				{
					sp.drawBitmap( overBmp , 0 , 0 , false );
				}
				sp.tag = cb;
				sp.updateBitmap();
				goods.add( sp );
			}
			// These shared bitmaps are loaded once per rebuild and recycled only after every tile
			// has been drawn.
			blockBmp.recycle();
			equipMoneyBmp.recycle();
			pointsBmp.recycle();
			overBmp.recycle();
		}
	}

	/**
	 * Repaints the full-screen text layer: a hint for the current tab, the free refresh count, the
	 * bag count of item 35 and a daily note.
	 */
	private void updateDraw()
	{
		draw.clearBitmap();
		if( nowType == 0 )
		{
			draw.drawText( IColor.Black().TColor() + "\\s[16]温馨提示：装备兑换券可以通过分解装备获得" , 40 , 715 );
		}
		else if( nowType == 1 )
		{
			draw.drawText( IColor.Black().TColor() + "\\s[16]温馨提示：挑战积分可以通过国际挑战赛排位战获得" , 40 , 715 );
		}
		draw.drawText( "\\s[14]\\c[255,255,255]" + "剩余免费次数" + RV.User.catFree + "次" , 325 , 693 , 2 , RF.gc3() );
		String nums = RV.User.bag.getItemNum( 35 , DBag.itemType.item ) + "";
		int w = IFont.GetWidth( nums , 16 );
		// The count is right-aligned so that it ends at x 280.
		draw.drawText( IColor.Black().TColor() + "\\s[16]" + nums , 280 - w , 666 );
		draw.drawText( IColor.Black().TColor() + "\\s[16]喵喵市场每日0:00点免费刷新" , 220 , 185 );
		draw.updateBitmap();
	}

	/**
	 * 每帧更新，处理触摸操作
	 */
	@Override public void update()
	{
		// When `RF.updateTouch()` or `equipTitle.update()` returns true, nothing else is handled
		// this frame.
		if( !RF.updateTouch() )
		{
			if( !equipTitle.update() )
			{
				close.update();
				if( close.isClick() )
				{
					// The scene disposes itself and switches to `SMain` only when the transition
					// calls back.
					RF.sceneStart2( new IPlane.OnEndWait()
					{
						@Override
						public void endDo( IPlane e )
						{
							SCat.this.dispose();
							IVal.scene = new SMain();
						}
					} );
					return;
				}
				update.update();
				if( update.isClick() )
				{
					// A refresh is allowed when at least one free refresh remains or the bag holds
					// at least one of item 35.
					if( RV.User.catFree <= 0 && RV.User.bag.getItemNum( 35 , DBag.itemType.item ) <= 0 )
					{
						MainActivity.ShowToast( "刷新卷不足" );
					}
					else
					{
						RV.rTask.runTask( updateCat );
					}
					return;
				}
				for( int i = 0 ; i < buttons.size() ; i++ )
				{
					buttons.get( i ).update();
					if( buttons.get( i ).isClick() )
					{
						int index = ( Integer )buttons.get( i ).tag;
						CItemBase cb = ( CItemBase )goods.get( index ).tag;
						// Level-6 equipment and chips need `vipLevel` 6 or higher; this is checked
						// before any currency.
						if( ( ( cb instanceof CEquip ) || ( cb instanceof CChip ) ) && cb.lv == 6 && RV.User.vipLevel < 6 )
						{
							MainActivity.ShowToast( "贵宾等级达到6级即可兑换红色品级装备或装备碎片" );
							return;
						}
						DCat.cat ct;
						if( nowType == 0 )
						{
							ct = RV.User.catEquip.list.get( index );
						}
						else if( nowType == 1 )
						{
							ct = RV.User.catPvp.list.get( index );
						}
						else
						{
							return;
						}
						CCat.cat cc = ct.getCof( nowType );
						// A `pType` of 3 is checked against `equipMoney` and a `pType` of 4
						// against `pvpMoney`. Any other `pType` skips both checks.
						if( cc.pType == 3 && RV.User.equipMoney < cc.price )
						{
							MainActivity.ShowToast( "装备兑换券不足" );
							return;
						}
						if( cc.pType == 4 && RV.User.pvpMoney < cc.price )
						{
							MainActivity.ShowToast( "挑战积分不足" );
							return;
						}
						buyId = index;
						RV.rTask.runTask( buy );
						return;
					}
				}
				for( int i = 0 ; i < goods.size() ; i++ )
				{
					if( goods.get( i ).isSelected() && IInput.OnTouchUp )
					{
						// Clearing the flag consumes this touch release, so later handlers and
						// frames do not react to it again.
						IInput.OnTouchUp = false;
						CItemBase itemData = ( CItemBase )goods.get( i ).tag;
						String titleString = itemData.nameString;
						String msgString = itemData.msgString;
						if( itemData instanceof CChip )
						{
							CChip chip = ( CChip )itemData;
							// The regex matches a literal backslash followed by `num` and puts the
							// chip's `needNum` in its place.
							msgString = msgString.replaceAll( "\\\\num" , chip.needNum + "" );
						}
						MainActivity.ShowTips( titleString , msgString );
						return;
					}
				}
				for( int i = 0 ; i < checks.size() ; i++ )
				{
					checks.get( i ).update();
					// Touching a tab sets `nowType` to that tab's index and rebuilds both the text
					// layer and the tiles.
					if( checks.get( i ).mouseOn )
					{
						nowType = i;
						updateDraw();
						updateList();
						return;
					}
				}
			}
		}
	}

	/**
	 * 释放
	 */
	@Override public void dispose()
	{
		// Releases every sprite, button, check and title. `goods` and `buttons` are also cleared,
		// so they hold no disposed objects.
		back.dispose();
		close.dispose();
		draw.dispose();
		update.dispose();
		equipTitle.dispose();
		pointsTitle.dispose();
		for( int i = 0 ; i < checks.size() ; i++ )
		{
			checks.get( i ).dispose();
		}
		for( int i = 0 ; i < goods.size() ; i++ )
		{
			goods.get( i ).dispose();
		}
		goods.clear();
		for( int i = 0 ; i < buttons.size() ; i++ )
		{
			buttons.get( i ).dispose();
		}
		buttons.clear();
	}
}

/*
 * Runs a shop screen with three tabs, each shown by a page object: 1 builds ShopSecond, 2 builds
 * ShopItemBuy and 3 builds ShopFouth. The constructor builds the background, the tabs, the return
 * button and the starting page, then the gold and gem title bars; Init does nothing. nowSelect
 * holds the 1-based tab and is the only input to initMain, so a tab switch sets it, disposes the
 * current page and builds the new one. update lets touch, both title bars and the current page
 * take the frame before the tabs and the return button are checked.
 */
package game.scene;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.other.OTitle;
import game.root.RF;
import game.shop.ShopFouth;
import game.shop.ShopItemBuy;
import game.shop.ShopSecond;

import java.util.ArrayList;
import java.util.List;

public class SShop extends SBase {

  ISprite backISprite;
  List<ICheck> checks;
  public IButton returnButton;
  public OTitle goldTitle;
  public OTitle gemTitle;
  /**
   * 1-based tab number; any value other than 1, 2 or 3 leaves no page built.
   */
  int nowSelect;
  ShopSecond extratChap;
  ShopItemBuy shopBuyItem;
  ShopFouth vipBagChap;

  /**
   * nowSelect is assigned before initchecks and initMain, which both read it; for example, 2
   * preselects the second tab and builds ShopItemBuy.
   */
  public SShop(int nowSelectSet) {
    initBack();
    nowSelect = nowSelectSet;
    initchecks();
    initReturnButton();
    initMain();
    gemTitle = new OTitle(320, 87, 40, 2, null, true);
    goldTitle = new OTitle(155, 87, 40, 1, null, true);
  }


  public void initReturnButton() {
    returnButton = new IButton(RF.LoadRes("shop/button_return_0.png"), RF.LoadRes("shop/button_return_1.png"));
    returnButton.setX(29);
    returnButton.setY(25);
    returnButton.setZ(15);
    returnButton.click =new ISound("sound/close.wav", 60);
  }

  public void initBack() {
    backISprite = new ISprite(RF.LoadRes("shop/back.png"));
    backISprite.x = 0;
    backISprite.y = 0;
    backISprite.setZ(5);
  }


  public void initchecks() {
    String[] checkName = new String[]{"福袋商店",
        "日常用品", "贵宾礼包"
    };
    checks = new ArrayList<>();
    for (int i = 0; i < checkName.length; i++) {
      // The check gets a blank label, and the real text is drawn onto its sprite below.
      ICheck tempCheck = new ICheck(RF.LoadRes("shop/check_0.png"), RF.LoadRes("shop/check_1.png"), "   ", null, false);
      checks.add(tempCheck);
      // Tabs are 100 px apart, at x = 21, 121 and 221.
      tempCheck.setX(i * 100 + 21);
      tempCheck.setY(126);
      tempCheck.setZ(20);
      ISprite tempSp = tempCheck.getDrawISprite();
      
      // Centres the label on the tab; for a tab 96 px wide and text 72 px wide, x = 48 - 36 = 12.
      int x = tempSp.width / 2 - IFont.GetWidth(checkName[i], 18) / 2;
      int y = 11;
      tempSp.drawText("\\c[255,255,255]\\s[18]" + checkName[i], x, y, 2, new IColor(255, 182, 104));
      tempSp.updateBitmap();
      // Converts the 1-based nowSelect into the 0-based loop index to choose the preselected tab.
      tempCheck.selected = (i == nowSelect - 1);//设置默认选择状态
      tempCheck.setOtherCheck(checks);
    }
  }

  public void updateReturnButton() {
    returnButton.update();
    if (returnButton.isClick()) {
      // The scene is replaced only when the sceneStart2 transition ends.
      RF.sceneStart2(new IPlane.OnEndWait() {

							@Override
							public void endDo(IPlane e) {
								SShop.this.dispose();
	              IVal.scene=new SMain();
							}
						});
    }

  }

  public void initMain() {
    if(nowSelect == 1) {
      extratChap = new ShopSecond(this);
    }
    if(nowSelect == 2) {
      shopBuyItem = new ShopItemBuy(this);
    }
    if(nowSelect == 3) {
      vipBagChap = new ShopFouth(this);
    }
  }

  /**
   * Each page is nulled after disposal, so update and dispose skip it.
   */
  public void disposeMain() {
    if(extratChap != null) {
      extratChap.dispose();
      extratChap = null;
    }
    if(shopBuyItem != null) {
      shopBuyItem.dispose();
      shopBuyItem = null;
    }
    if(vipBagChap != null){
      vipBagChap.dispose();
      vipBagChap = null;
    }
  }

  public void updateMain() {
  }
  
  public void updaeCheck(){
    for (int i = 0; i < checks.size(); i++) {
      checks.get(i).update();
      if(checks.get(i).mouseOn){
        // Choosing the tab already shown returns at once. The page is not rebuilt, and later tabs
        // are not updated this frame.
        if(nowSelect == i+1){
          return;
        }
        switch (i+1) {
          case 1:
            nowSelect = 1;
            disposeMain();
            initMain();
            break;
          case 2:
            nowSelect = 2;
            disposeMain();
            initMain();
            break;
          case 3:
            nowSelect = 3;
            disposeMain();
            initMain();
            break;
          case 4:
            nowSelect = 4;
            disposeMain();
            initMain();
          default:
            break;
        }
      }
      
    }
  }

  @Override
  public void Init() {
  }

  @Override
  public void update() {
    // Each branch whose update returns true takes the frame; a page counts only when it matches
    // nowSelect and exists.
    if (RF.updateTouch()) {

    } else if (gemTitle.update()) {
    } else if (goldTitle.update()) {
    } else if (nowSelect == 1 && extratChap != null && extratChap.update()) {
    } else if (nowSelect == 2 && shopBuyItem != null && shopBuyItem.update()) {
    } else if (nowSelect == 3 && vipBagChap != null && vipBagChap.update()) {
    } else {
      updaeCheck();
      updateReturnButton();
    }
  }

  /**
   * The pages and title bars are null-checked, since at most one page exists at a time.
   */
  @Override
  public void dispose() {
    backISprite.dispose();
    for (int i = 0; i < checks.size(); i++) {
      checks.get(i).dispose();
    }
    returnButton.dispose();
    if(extratChap != null)
    extratChap.dispose();
    if(shopBuyItem != null)
    shopBuyItem.dispose();
    if(vipBagChap != null)
    vipBagChap.dispose();
    if(goldTitle != null)
    	goldTitle.dispose();
    if(gemTitle != null)
    	gemTitle.dispose();
  }

}

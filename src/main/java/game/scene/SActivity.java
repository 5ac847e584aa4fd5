/*
 * Runs the activity screen: a horizontally scrolling row of tabs above a main panel that is built
 * from the selected tab's tag. The row holds one tab per configured activity, followed by six
 * fixed tabs (food, month card, life card, invest, level, gem). Tapping a tab disposes the current
 * ABase panel and builds the next one, which receives this scene through init. Each frame, touch
 * handling, viewport dragging and the gem title can each end the update early; otherwise the
 * return button, panel, tabs and tab animations run in that order. The static isJump lets other
 * screens ask whether any reward is waiting without building this scene.
 */
package game.scene;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.activity.ABase;
import game.activity.AGem;
import game.activity.AHi;
import game.activity.AInvest;
import game.activity.ALevel;
import game.activity.ALifeCard;
import game.activity.AMonthCard;
import game.activity.AType1;
import game.activity.AType2;
import game.activity.AType3;
import game.activity.AType4;
import game.activity.AType5;
import game.conf.CActivity;
import game.data.DActivity;
import game.other.OMessageBox;
import game.other.OTitle;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SActivity extends SBase{

  ISprite backSp;
  IViewport checkViewPort;
  List<ICheck> checks;
  /**
   * Panel of the selected tab; null after disposeMain, or when an activity type has no panel
   * class.
   */
  ABase nowAction;
  IButton returnButton;
  /**
   * One-based tab position after a tap; the constructor stores the index it was given.
   */
  int nowSelect;
  String doSelect;
  OMessageBox msgBox;
  public OTitle gemTitle;

  /**
   * Returns true at the first pending reward it finds, and false only when every check fails.
   * Checks run in this order: card flags, monthly gift, bank marks (refreshed by updateBankMark
   * first), the food flag, the level check, then each configured activity.
   */
  public static boolean isJump(){
    boolean hasB = true;
    // 判断开启，用来判断跳跃
    if(RV.User.lifeCard.read == 1 
        && RV.User.lifeCard.open)

      return hasB;
    
    if(RV.User.monthCard.read == 1 
        && RV.User.monthCard.open)
    
      return hasB;

    if(RV.User.bigMonthCard.read == 1 
        && RV.User.bigMonthCard.open)
    
      return hasB;

    if(RV.User.monthgift == 1)

      return hasB;
    RV.User.updateBankMark();

    // A mark only counts while the bank is open; an open bank whose marks are all other than 1
    // falls through.
    for(int i = 0;i < RV.User.bankMark.length;i++){
      if(RV.User.bankOpen
          && RV.User.bankMark[i] == 1)
        return hasB;
    }
    
    if(RV.User.hi == 1)
    
      return hasB;
    if(ALevel.getB())
    
      return hasB;
    for(int i = 0;i < RV.activitys.acts.length;i++){
      CActivity.actItem act = RV.activitys.acts[i];
      // 活动数据
      DActivity data = RV.User.findActivity(act.id);
      // Types 0 and 1 grant rewards by accumulated cost: item j is pending once data.cost reaches
      // its threshold and get[j] is not 1, e.g. cost 120 against thresholds 100 and 200 flags only
      // item 0, if it is unclaimed.
      if(act.type <= 1){
        if(data == null)
          continue;
        for(int j = 0;j < act.items.length;j++){
          if(data.cost >= act.items[j].cost
              && data.get[j] != 1)
            return hasB;
        }
      }
      //开启了但是没领取
      if(act.type == 3){
        // Type 3 counts as pending when no record exists for the activity yet.
        if(data == null)
          return hasB;
      }
      // 购买物品的还要判定物品
      if(act.type == 4){
        if(data == null)
          continue;
        // Item j is pending while its claim count is below act.times[j] and the bag holds at least
        // the quantity of the first required item, e.g. holding 3 against 2 needed returns true.
        for(int j = 0;j < act.times.length;j++){
          // 判断所需要花费，必须！
          if(data.get[j] < act.times[j]){
            int num1 = RV.User.bag.getItemNum(act.itemO2[j][0].id, act.itemO2[j][0].type);
            int num2 = act.itemO2[j][0].num;
            if(num1 >= num2)
              return hasB;
          }            
        }
      }
    }
    
    return false;
  }

  public void initGemTitle(){
    gemTitle = new OTitle(310, 74, 52, 2, null, true);
  }
  /**
   * 背景图片
   */
  public void initBack(){
    // Z order on this screen: background 5, tabs 10, viewport and return button 15.
    backSp = new ISprite(RF.LoadRes("activity/back.jpg"));
    backSp.x = 0;
    backSp.y = 0;
    backSp.setZ(5);
  }
  /**
   * 返回按钮
   */
  public void initReturnButton(){
    returnButton = new IButton(RF.LoadRes("shop/button_return_0.png"), RF.LoadRes("shop/button_return_1.png"));
    returnButton.setX(33);
    returnButton.setY(25);
    returnButton.setZ(15);
    returnButton.click = new ISound("sound/close.wav", 60);
  }
  /**
   * 分区滚动视图，利用视图管理checkbox
   */
  public void initViewPort(){
    checkViewPort = new IViewport(0, 130, 480, 92);
    checkViewPort.dir = IViewport.Dir.Horizontal;
    checkViewPort.isAutoMove = true;
    checkViewPort.setZ(15);
    
  }
  /**设置checkview
   * 
   */
  public void initCheck(){
    checks = new ArrayList<ICheck>();
    
    // Indexed by act.type, so activity types must lie in 0..4; the _1 image is passed first and
    // the _0 image second.
    String[] nameI = new String[]{"icon_type_0","icon_type_1","icon_type_2","icon_type_3","icon_type_4"};
    for(int i = 0;i < RV.activitys.acts.length;i++){
      CActivity.actItem act = RV.activitys.acts[i];
      // Only the first activity tab starts selected; the constructor later moves the selection.
      ICheck ck = new ICheck(RF.LoadRes("activity/" + nameI[act.type] + "_1.png"),
          RF.LoadRes("activity/" + nameI[act.type] + "_0.png"),"",checkViewPort,(i == 0));
      // Every tab is given the same list, which keeps growing as later tabs are added.
      ck.setOtherCheck(checks);
      ck.tag = act;
      checks.add(ck);
    }
    
    // The six fixed tabs carry String tags that initMain and findCheck match by text.
    ICheck foodTab = new ICheck(RF.LoadRes("activity/icon_food_1.png"),
                                      RF.LoadRes("activity/icon_food_0.png"),
                                      "   ",checkViewPort,false);
    foodTab.setOtherCheck(checks);
    foodTab.tag = "food";
    checks.add(foodTab);
    
    ICheck monthCardTab = new ICheck(RF.LoadRes("activity/icon_monthCard_1.png"),
        RF.LoadRes("activity/icon_monthCard_0.png"),
        "   ",checkViewPort,false);
    monthCardTab.setOtherCheck(checks);
    monthCardTab.tag = "month";
    checks.add(monthCardTab);
    
    ICheck lifeCardTab = new ICheck(RF.LoadRes("activity/icon_lifecard_1.png"),
        RF.LoadRes("activity/icon_lifecard_0.png"),
        "   ",checkViewPort,false);
    lifeCardTab.setOtherCheck(checks);
    lifeCardTab.tag = "life";
    checks.add(lifeCardTab);
    
    ICheck investTab = new ICheck(RF.LoadRes("activity/icon_invest_1.png"),
        RF.LoadRes("activity/icon_invest_0.png"),
        "   ",checkViewPort,false);
    investTab.setOtherCheck(checks);
    investTab.tag = "invest";
    checks.add(investTab);
    
    ICheck levelTab = new ICheck(RF.LoadRes("activity/icon_level_1.png"),
        RF.LoadRes("activity/icon_level_0.png"),
        "   ",checkViewPort,false);
    levelTab.setOtherCheck(checks);
    levelTab.tag = "level";
    checks.add(levelTab);
    
    ICheck gemTab = new ICheck(RF.LoadRes("activity/icon_gem_1.png"),
        RF.LoadRes("activity/icon_gem_0.png"),
        "   ",checkViewPort,false);
    gemTab.setOtherCheck(checks);
    gemTab.tag = "gem";
    checks.add(gemTab);
    
    
    for(int i = 0;i < checks.size();i++){                                        
      // With three activities there are nine tabs, and the last sits at x = 5 + 8 * 80 = 645, past
      // the 480-wide viewport, so the strip scrolls.
      checks.get(i).setX(5 + i * 80);
      checks.get(i).setY(5);
      checks.get(i).setZ(10);
    }
  }
  /**更新选项卡，选中时切换主区域
   * 
   */
  public void updateCheck(){
    for(int i = 0;i < checks.size();i++){
      // The old panel is disposed before the new one is created, so only one panel exists; the
      // tab's own update still runs afterwards in the same pass.
      if(checks.get(i).isMouseOn()){
        disposeMain();
        nowSelect = i + 1;
        initMain(checks.get(i).tag);
      }
      checks.get(i).update();
    }
  }
  
  /**释放主要区域
   * 
   */
  public void disposeMain(){
    if(nowAction != null){
      nowAction.dispose();
      nowAction = null;
    }
  }

  /**初始化主界面
   * @param act 选项卡的tag
   */
  public void initMain(Object act){
    // Activity tags pick a panel by type 0..4 (AType1..AType5); any other type leaves nowAction
    // null, so no panel shows.
    if(act instanceof CActivity.actItem){
      CActivity.actItem ac = (CActivity.actItem) act;
      switch (ac.type) {
        case 0:
          nowAction = new AType1(ac);
          break;
        case 1:
          nowAction = new AType2(ac);
          break;
        case 2:
          nowAction = new AType3(ac);
          break;
        case 3:
          nowAction = new AType4(ac);
          break;
        case 4:
          nowAction = new AType5(ac);
          break;
        default:
          break;
      }
    }
    else if(act instanceof String){
      if(act.equals("food"))
        nowAction = new AHi();
      else if(act.equals("month"))
        nowAction = new AMonthCard();
      else if(act.equals("life"))
        nowAction = new ALifeCard();
      else if(act.equals("invest"))
        nowAction = new AInvest();
      else if(act.equals("level"))
        nowAction = new ALevel();
      else if(act.equals("gem"))
        nowAction = new AGem();
    }
    // init runs only when a panel was built, and hands this scene to it.
    if(nowAction != null)
      nowAction.init(this);
  }
  ///////////////////////////////////////////////////////////////////////
  public SActivity(int index){
    nowSelect = index;
    initBack();
    initReturnButton();
    initViewPort();
    initCheck();
    // index 1..3: the month card, life card and invest tabs (after the activities and food), as SPay returns
    ICheck first = checks.get(index == 0 ? 0 : RV.activitys.acts.length + index);
    // The default tab's selection is cleared before the chosen tab is set, so with index 0 the
    // default tab ends up selected again; with three activities, index 2 selects checks[5], the
    // life card tab.
    checks.get(0).selected = false;
    first.selected = true;
    initMain(first.tag);
    initGemTitle();
  }
  @Override
  public void Init() {
  }
  public void updateMain(){
    if(nowAction != null)
      nowAction.update();
  }
  @Override
  public void update() {

    // Each early return skips everything after it for this frame, so while the viewport is being
    // dragged no tab or panel is updated.
    if(RF.updateTouch())
      return;

    if(checkViewPort.updateMove())
      return;

    if(gemTitle.update())
      return;

    // 触发动作
    if(returnButton != null){
      returnButton.update();
      if(returnButton.isClick()){
        // The scene switch happens in the transition's end callback, which disposes this scene
        // before SMain replaces it; returning at once keeps the panel from updating during the
        // transition.
        RF.sceneStart2(new IPlane.OnEndWait(){
          @Override
          public void endDo(IPlane plane) {
            SActivity.this.dispose();
            IVal.scene = new SMain();
          }
        });
        return;
      } 
    }
    updateMain();
    updateCheck();
    updateJumpB();
  }
  /**
   * Drives the bouncing hint on each tab's background sprite. RF.SJump starts only when a flag
   * turns on while the sprite is not looping; actionLoop is then set to the flag, so the hint
   * stops once the condition clears.
   */
  private void updateJumpB() {
    // 前面光标闪烁
    for(int i = 0;i < checks.size();i++){
      boolean jump = false;
      if(checks.get(i).tag instanceof CActivity.actItem){
        CActivity.actItem act = (CActivity.actItem)checks.get(i).tag;
        // 获取数据
        DActivity data = RV.User.findActivity(act.id);
        
        if(act.type <= 1){
          // For types 0, 1 and 4, a missing record skips the tab with continue, leaving its
          // actionLoop as it was.
          if(data == null)
            continue;
          for(int j = 0;j < act.items.length;j++){
            if(data.cost >= act.items[j].cost
                && data.get[j] != 1){
              jump = true;
              break;
            }
          }
        }
        //开启了但是没领取
        if(act.type == 3){
          if(data == null)
            jump = true;
        }
        if(act.type == 4){
          if(data == null)
            continue;
          
          for(int j = 0;j < act.times.length;j++){
            if(data.get[j] < act.times[j]){
              int num1 = RV.User.bag.getItemNum(act.itemO2[j][0].id, act.itemO2[j][0].type);
              int num2 = act.itemO2[j][0].num;
              if(num1 >= num2){
                jump = true;
                break;
              }
            }            
          }
        }
        ISprite s = checks.get(i).getBack();
        if(!s.actionLoop){
          if(jump)
            RF.SJump(s);
        }
        
        s.actionLoop = jump;
      }
    }
    ISprite s;
    boolean flag;
    s = findCheck("food").getBack();
    if(!s.actionLoop){
      if(RV.User.hi == 1)
        RF.SJump(s);
    }
    s.actionLoop = RV.User.hi == 1;
    
    s = findCheck("month").getBack();
    if((RV.User.monthCard.read == 1 && RV.User.monthCard.open)
       || (RV.User.bigMonthCard.read == 1 && RV.User.bigMonthCard.open))
      flag = true;
    else
      flag = false;
    if(!s.actionLoop){
      if(flag)
        RF.SJump(s);
    }
    s.actionLoop = flag;

    s = findCheck("life").getBack();
    if(RV.User.lifeCard.read == 1 && RV.User.lifeCard.open)
      flag = true;
    else
      flag = false;
    if(!s.actionLoop){
      if(flag)
        RF.SJump(s);
    }
    s.actionLoop = flag;
    
    
    s = findCheck("invest").getBack();
    // The invest tab is flagged whenever the bank is closed; once the bank is open, a mark equal
    // to 1 is needed. Bank marks are read as they stand here, while isJump refreshes them first.
    flag = RV.User.bankOpen?false:true;
    if(!flag){
      for(int i = 0;i < RV.User.bankMark.length;i++){
        if(RV.User.bankOpen
            && RV.User.bankMark[i] == 1){
          flag = true;
          break;
        }
      }
    }

    if(!s.actionLoop){
      if(flag)
        RF.SJump(s);
    }
    s.actionLoop = flag;
    s = findCheck("level").getBack();
    flag = ALevel.getB();
    if(!s.actionLoop){
      if(flag)
        RF.SJump(s);
    }
    s.actionLoop = flag;
    s = findCheck("gem").getBack();
    // The gem tab bounces while active_lb is below 9, e.g. 8 flags it and 9 does not.
    if(RV.User.active_lb < 9)
      flag = true;
    else
      flag = false;
    
    if(!s.actionLoop){
      if(flag)
        RF.SJump(s);
    }
    s.actionLoop = flag;
  }
  /**
   * Compares each tab's tag to the text with equals and returns null if none match; initCheck
   * always adds the six fixed tags that updateJumpB looks up.
   */
  private ICheck findCheck(String string) {

    for(ICheck c : checks){
      if(c.tag.equals(string))
        return c;
    }
    return null;
  }
  @Override
  public void dispose() {
    // The panel is released first, then the title, background, tabs, viewport and return button.
    disposeMain();
    gemTitle.dispose();
    backSp.dispose();
    for(int i = 0;i < checks.size();i++)
      checks.get(i).dispose();
    checkViewPort.dispose();
    
    returnButton.dispose();
  }
  
}

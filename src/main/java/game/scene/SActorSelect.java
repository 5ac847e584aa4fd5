/*
 * Shows the character select screen: eight slot tiles along the bottom, an animated highlight on
 * the chosen slot, and a detail panel plus a figure of that slot's actor. Init picks the slot to
 * show and drawBlock builds the tiles. selectBlock then moves the highlight and either draws the
 * actor through drawThis or hands off to character creation for an empty unlocked slot. Start and
 * delete run as RT.Event tasks on RV.rTask: event makes the login call and callBackEvent changes
 * scenes on success.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DActor;
import game.logic.LDisActor;
import game.logic.Llogin;
import game.other.ODelActor;
import game.other.OEndDo;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class SActorSelect extends SBase {

  ISprite back;
  IButton close;
  ISprite draw;
  /**
   * Parallel arrays of 8: items hold each slot's drawn content and backBlock holds its tile
   * background.
   */
  ISprite[] items,backBlock;
  /**
   * The slot that start and delete act on; selectBlock also copies it into RV.nowSelectLoc.
   */
  int nowIndex;
  LDisActor disActor;
  IAnim anim;
  IButton start;
  IButton del;
  ODelActor delBox;
  
  @Override
  public void Init() {
    IAudio.StartBGM("music/bgm_title.mp3", RV.saveData.music * 75);
    back = new ISprite(RF.LoadRes("actorSelect/back.jpg"));
    back.setZ(1);
    
    close = new IButton(RF.LoadRes("cafe/backButton_0.png"), RF.LoadRes("cafe/backButton_1.png"));
    close.setZ(5);
    close.setX(20);
    close.setY(26);
    
    Bitmap[] bmps = new Bitmap[10]; 
    for(int i = 0;i < bmps.length;i++)
      bmps[i] = RF.LoadRes("actorSelect/anim/" + (i + 1) + ".png");
    anim = new IAnim(bmps, 26);
    anim.setSpeed(6);
    anim.isLoop = true;
    anim.statr();
    
    // A full-screen transparent 480x800 layer that drawThis repaints for each chosen actor.
    draw = new ISprite(480,800,IColor.Transparent());
    draw.setZ(20);
    
    // The saved slot falls back to 0 if it is locked or empty.
    nowIndex = RV.saveData.lastSelectActor;
    if(!RV.player.actorLock[nowIndex])
      nowIndex = 0;
    
    if(RV.player.actors[nowIndex] == null)
      nowIndex = 0;
    // Slot 0 may be empty too once its actor is deleted: the first slot holding one is shown.
    while(RV.player.actors[nowIndex] == null)
      nowIndex++;
    
    // 画出图角
    drawBlock();
    // 画界面
    selectBlock(nowIndex,true);
    
    start = new IButton(RF.LoadRes("actorSelect/button_start_0.png"), RF.LoadRes("actorSelect/button_start_1.png"));
    start.setZ(30);
    start.setX(287);
    start.setY(475);
    start.click = new ISound("sound/book_2.wav", 60);
    
    del = new IButton(RF.LoadRes("actorSelect/button_del_0.png"), RF.LoadRes("actorSelect/button_del_1.png"));
    del.setZ(5);
    del.setX(460 - del.width());
    del.setY(26);
  }

  void drawBlock(){
    backBlock = new ISprite[8];
    items = new ISprite[8];
    // Unlock levels printed on locked tiles; slots 0 and 1 stay at 0, and slot 4 reads level 6.
    int[] needLevel = new int[8];
    
    needLevel[2] = 1;
    needLevel[3] = 3;
    needLevel[4] = 6;
    needLevel[5] = 8;
    needLevel[6] = 11;
    needLevel[7] = 13;
    
    // The tile arrays hold 8 entries, so at most 8 actor slots fit.
    for(int i = 0;i < RV.player.actors.length;i++){
      // Four tiles per row, with the second row shifted right by 45 and down by 90: slot 5 lands
      // at x = 1 * 110 + 45 = 155, y = 578 + 90 = 668.
      int x = i % 4 * 110 + (i / 4) * 45;
      int y = 578 + (i / 4) * 90;
      
      DActor actor = RV.player.actors[i];
      ISprite it = new ISprite(88,64,IColor.Transparent());
      
      ISprite bk;
      
      if(RV.player.actorLock[i]){
        bk = new ISprite(RF.LoadRes("actorSelect/item_back_1.png"));
        if(actor == null)
          it.drawBitmap(RF.LoadRes("actorSelect/item_new.png"), 0, 0, true);
        else{
          it.drawBitmap(RF.LoadRes("actorSelect/item_block.png"), 0, 0, true);
          int w;
          String s = "等级：" + actor.level.level;
          w = IFont.GetWidth(s, 14);
          // Text is centred in the 88-wide tile by halving the leftover width.
          it.drawText("\\s[14]" + s, (it.width - w) / 2 , 44);
          
          // 名加双行显示
          if(actor.name.length() > 5){
            // Names longer than five characters wrap, with the last four characters on the second
            // line; a seven-character name splits 3 + 4.
            String s1 = actor.name.substring(0, actor.name.length() - 4);
            String s2 = actor.name.substring(s1.length(), actor.name.length());
            
            w = IFont.GetWidth(s1, 14);
            it.drawText(RF.gc4().TColor() + "\\s[14]" + s1, (it.width - w) / 2 , 9);
            
            w = IFont.GetWidth(s2, 14);
            it.drawText(RF.gc4().TColor() + "\\s[14]" + s2, (it.width - w) / 2 , 24);
          }
          else{
            s = actor.name;
            w = IFont.GetWidth(s, 15);
            it.drawText(RF.gc4().TColor() + "\\s[15]" + s, (it.width - w) / 2 , 14);
          }
        }
      }
      else{
        bk = new ISprite(RF.LoadRes("actorSelect/item_back_0.png"));
        it.drawBitmap(RF.LoadRes("actorSelect/item_lock.png"), 0, 0, true);
        String s = "贵宾" + needLevel[i] + "开启";
        int w;
        w = IFont.GetWidth(s, 14);
        it.drawText("\\s[14]" + s, (it.width - w) / 2 , 40);
      }
      it.updateBitmap();
      it.setZ(27);
      // Content sits 11 right and 23 down from its tile background, and at z 27, above the
      // background's z 25.
      it.x = x + 11;
      it.y = y + 23;
      items[i] = it;

      bk.setZ(25);
      bk.x = x;
      bk.y = y;
      backBlock[i] = bk;
    }
  }

  /**
   * Only unlocked slots react. must forces the redraw even for the current slot and silences the
   * click sound; Init passes true and taps pass false.
   */
  void selectBlock(int index,boolean must){
    if(RV.player.actorLock[index]){ 
      if(nowIndex != index || must){
        if(!must)
         IAudio.PalyerSE("sound/button.wav", 60);
        
        nowIndex = index;
        
        // Stored before any scene change, so character creation knows which slot to fill.
        RV.nowSelectLoc = nowIndex;
        
        // 更新位置
        anim.setXY(backBlock[index].x, backBlock[index].y);

        if(RV.player.actors[index] != null)      // 可以选
          drawThis(RV.player.actors[index]);    
        else{
          // An unlocked empty slot leaves this scene for character creation.
          dispose();
          IVal.scene = new SCreateActorStep1();              // 创建角色
        }
      }
    }
  }
  
  /**
   * Repaints the detail layer: the name centred in a 182-wide box, then level, power, and the
   * boyfriend name looked up by storyId (blank if none matches). It also draws the title from
   * jobConf indexed by jobLevel, how long ago the actor last logged in, and the VIP badge.
   */
  void drawThis(DActor actor){
    draw.clearBitmap();
    
    draw.drawBitmap(RF.LoadRes("actorSelect/bottom_block.png"), 0, 630, true);
    
    int tx = 267;
    int ty = 216;
    
    draw.drawBitmap(RF.LoadRes("actorSelect/data_block.png"), tx, ty, true);
    
    int w = IFont.GetWidth(actor.name, 22);
    draw.drawText(RF.gc4().TColor() + "\\s[22]" + actor.name, tx + (182 - w) / 2, 238);
    draw.drawText(RF.gc4().TColor() + "\\s[16]等级："+ actor.level.level, 287, 286);
    draw.drawText(RF.gc4().TColor() + "\\s[16]星实力："+ actor.power, 287, 310);

    String name = "";
    for(int i = 0;i < RV.cofBoys.data.size();i++){
      if(RV.cofBoys.data.get(i).id == actor.storyId){
        name = RV.cofBoys.data.get(i).name;
        break;
      }
    }
    
    draw.drawText(RF.gc4().TColor() + "\\s[16]男友：" + name, 287, 335);
    draw.drawText(RF.gc4().TColor() + "\\s[16]称号："+ RV.jobConf.get(actor.storyId)[actor.jobLevel], 287, 360);
    
    // Elapsed seconds: 90000 gives 1 day; 7200 gives 0 days and then 2 hours; anything under 3600
    // reads as just now.
    int time = RV.time - actor.outTime;
    int day = time / 86400;
    if(day <= 0){
      day = time / 3600;
      name = day + "小时前";
      if(day <= 0)
        name = "刚刚";
    }
    else
      name = day + "天前";
    
    draw.drawText(RF.gc4().TColor() + "\\s[16]最后登录：" + name, 287, 385);
    
    draw.drawBitmap(RF.LoadRes("vip/vip_" + RV.player.vipLevel.level.level + ".png"), 369, 150,true);
    draw.drawText(RF.gc4().TColor() + "\\s[16](贵宾等级各角色通用" + ")", 290, 172);
    draw.updateBitmap();

    // 释放
    if(disActor != null){
      // The previous figure is disposed before a new one replaces it.
      disActor.dispose();
      disActor = null;
    }
    
    disActor = new LDisActor(actor, null);
    disActor.setZoomX(0.9f);
    disActor.setZoomY(0.9f);
    disActor.setX(80);
    disActor.setY(130);
    disActor.setZ(5);
  }
  
  RT.Event startGame = new RT.Event() {
    // 登录NET
    boolean success = false;
    @Override
    public boolean event() {
      try{
        // If the call throws, success keeps its previous value.
        success = Llogin.startGameInterface(RV.player.actors[nowIndex].akey);; }
      catch(Exception e){}
      
      return false;
    }

    @Override
    public boolean callBackEvent() {
      
      // On success, the chosen slot is saved as the last selection inside the transition callback,
      // then this scene gives way to SMain.
      if(success){
        IAudio.BgmFade(1);
        RF.sceneStart2(new IPlane.OnEndWait(){
          @Override
          public void endDo(IPlane plane) {
            // 记录
            RV.saveData.lastSelectActor = nowIndex;
            RV.saveData.save();
            
            SActorSelect.this.dispose();
            IVal.scene = new SMain();
          }
        });
      }
      
      return false;
    }
    
  };
  
  RT.Event delEvent = new RT.Event() {
    boolean success = false;
    @Override
    public boolean event() {
      try{
        // Any failure, including an exception, sets success to false, so the scene stays as it is.
        success = Llogin.delActor(nowIndex); }
      catch(Exception e){ success = false; }
      return false;
    }

    @Override
    public boolean callBackEvent() {
      // The slots are drawn again from the reply; with none left, creation starts with slot 0.
      if(success){
        dispose();
        if(RV.player.actorNum() > 0)
          IVal.scene = new SActorSelect();
        else{
          RV.nowSelectLoc = 0;
          IVal.scene = new SCreateActorStep1();
        }
      }
      return false;
    }
  };
  
  @Override
  public void update() {
    if(RF.updateTouch())
      return;
    
    // While the delete dialog is open, it takes the whole frame.
    if(delBox != null && delBox.update())
      return;
    
    del.update();
    if(del.isClick()){
      delBox = new ODelActor("删除角色", "删除后无法恢复。确定删除请在下方输入：我要删除", "确定", "取消");
      delBox.end = new OEndDo() {
        @Override
        public void endDo(Object obj) {
          // The dialog reference is cleared first; a result of 1 starts the delete task.
          delBox = null;
          if((Integer)obj == 1)
            RV.rTask.runTask(delEvent);
        }
      };
      return;
    }
    
    anim.update();
    
    close.update();
    
    if(close.isClick()){
      RF.sceneStart2(new IPlane.OnEndWait(){
        @Override
        public void endDo(IPlane plane) {
          SActorSelect.this.dispose();
          IVal.scene = new STitle();
        }
      });
      return;
    }
 
    start.update();
    
    if(start.isClick()){
      RV.rTask.runTask(startGame);
      return;
    }
    
    for(int i = 0;i < items.length;i++){
      // OnTouchUp is cleared so that one release selects only one slot.
      if(items[i].isSelected() && IInput.OnTouchUp){
        IInput.OnTouchUp = false;
        selectBlock(i, false);
        return;
      }
    }
  }

  @Override
  public void dispose() {
    back.dispose();
    close.dispose();
    draw.dispose();
    // disActor is disposed without a null check, so drawThis must have run before this.
    disActor.dispose();
    for(int i = 0;i < backBlock.length;i++){
      backBlock[i].dispose();
      backBlock[i] = null;
    }
    backBlock = null;
    for(int i = 0;i < items.length;i++){
      items[i].dispose();
      items[i] = null;
    }
    items = null;
    anim.dispose();
    start.dispose();
    del.dispose();
  }

}

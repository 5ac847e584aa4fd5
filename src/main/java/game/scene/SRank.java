/*
 * Shows a two-tab leaderboard in which tab 1 draws the cached RV.rank_g list and tab 2 draws
 * RV.rank_a. Each entry becomes a row sprite inside a vertically scrolling viewport, below a
 * header sprite. When the cache for the chosen tab is null, the run event is handed to RV.rTask,
 * and its callback calls drawList once the fetch has finished. The type field is shared by the tab
 * handling and that event. drawList disposes the previous rows before building new ones, so only
 * one list's rows exist at a time.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DRank;
import game.logic.LGameInterface;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 排行榜
 *
 */
public class SRank extends SBase{
  ISprite back;
  IButton close;
  List<ICheck> checks;
  /**
   * 1 means RV.rank_g and 2 means RV.rank_a; update sets it to the tab index plus one.
   */
  int type;
  IViewport view;
  ISprite draw;
  /**
   * Row sprites of the list now shown; they are released by drawList before a redraw and by
   * dispose.
   */
  List<ISprite> sps;

  /**
   * Opens on tab 1 (wealth, RV.rank_g). With no list yet, the fetch runs as a scene action;
   * otherwise the cached list is drawn at once.
   */
  @Override
  public void Init(){
    back = new ISprite(RF.LoadRes("rank/back.png"));
    close = new IButton(RF.LoadRes("jewel/backButton_0.png"), 
    		RF.LoadRes("jewel/backButton_1.png"));
    close.setZ(3);
    close.setX(20);
    close.setY(26);
    checks = new ArrayList<>();
    ICheck tcheck = new ICheck(RF.LoadRes("rank/check_1.png"),
  		  RF.LoadRes("rank/check_0.png"), "财富榜", null, true);
    ICheck tcheck2 = new ICheck(RF.LoadRes("rank/check_1.png"),
  		  RF.LoadRes("rank/check_0.png"), "星实力榜", null, false);
    checks.add(tcheck);
    checks.add(tcheck2);
    // Both checks are given the same list as their group.
    tcheck.setOtherCheck(checks);
    tcheck2.setOtherCheck(checks);

    for (int i = 0; i < checks.size(); i++) {
      checks.get(i).setZ(5 + i);
      // Tabs sit 95 px apart, so the first is at x = 23 and the second at x = 118.
      checks.get(i).setX( 23 + i * 95);
      checks.get(i).setY( 97);
    }

    type = 1;

    draw = new ISprite(422, 48, IColor.Transparent());
    draw.setZ(10);
    draw.setXY(30.f, 155.f);

    // Rows are created with this viewport as parent, so their positions in drawList are relative
    // to it.
    view = new IViewport(33, 194, 422, 530);
    view.setZ(11);
    view.dir = IViewport.Dir.Vertical;
    view.isAutoMove = true;

    sps = new ArrayList<>();
    if(RV.rank_g == null){
      setAction(new SBase.SceneAction() {

		@Override
		public void doAction() {
			RV.rTask.runTask(SRank.this.run);
		}
	});
    } else {
      drawList(RV.rank_g, 1);
    }
  }

  /**
   * Repaints the header labels for the given type, then replaces every row sprite with one per
   * entry of r.list. Rows are stacked by their own height, so with block height h the row at index
   * i sits at y = h * i.
   */
  private void drawList(DRank r, int type){
    draw.clearBitmap();
    draw.drawText("\\c[0,0,0]\\s[18]排名", 20, 10);
    draw.drawText("\\c[0,0,0]\\s[18]玩家姓名", 165, 10);
    draw.drawText("\\c[0,0,0]\\s[18]" + (type == 1 ? "钻石" : "星实力"), 340, 10);
    draw.updateBitmap();

    // Disposing before clear releases the previous list's sprites; clear alone would only drop the
    // references.
    for (int i = 0; i < sps.size(); i++) {
      sps.get(i).dispose();
    }
    sps.clear();
    Bitmap bb = RF.LoadRes("rank/block_1.png");
    Bitmap bb2 = RF.LoadRes("rank/block_2.png");

    for (int i = 0; i < r.list.size(); i++) {
      DRank.rank rk = r.list.get(i);
      ISprite sp = new ISprite(IBitmap.CBitmap(bb.getWidth(),bb.getHeight()), view);
      // Even indices use block_1 and odd ones use block_2, which gives alternating row
      // backgrounds.
      sp.drawBitmap(i % 2 == 0 ? bb : bb2, 0, 0, false);
      int w = IFont.GetWidth("" + rk.rank, 18);
      // Centres the rank in a 70 px column, so a number 20 px wide starts at (70 - 20) / 2 = 25.
      sp.drawText("\\c[0,0,0]\\s[18]" + rk.rank, (70 - w) / 2, 14);

      w = IFont.GetWidth(rk.name, 18);
      // Centres the name in the 240 px column that starts at x = 70.
      sp.drawText("\\c[0,0,0]\\s[18]" + rk.name, 70 + (240 - w) / 2, 14);
      sp.drawText("\\c[0,0,0]\\s[14]" + rk.other, 330, 14);
      sp.updateBitmap();

      sp.setZ(i);
      sp.setXY(0, sp.height * i);

      sps.add(sp);
    }

  }

  @Override
  public void update(){
    if(RF.updateTouch()){}
    // When view.updateMove() returns true, the close button and the tabs are skipped for this
    // frame.
    if(!view.updateMove()){
      close.update();
      if(close.isClick()){
        dispose();
        IVal.scene = new SMain();
      } else {
        for (int i = 0; i < checks.size(); i++) {
          checks.get(i).update();
          // A tab reporting mouseOn sets type and either draws its cached list or starts a fetch
          // when that cache is null.
          if(checks.get(i).mouseOn){
            DRank rk;
            if(i == 0){
              rk = RV.rank_g;
            } else {
              rk = RV.rank_a;
            }

            type = i + 1;
            if(rk == null){
              RV.rTask.runTask(run);
            } else {
              drawList(rk, type);
            }
          }
        }
      }
    }
  }

  /**
   * event() fetches the list for the current type. callBackEvent() redraws only when the fetch
   * returned true and that type is still shown; a JSONException leaves success false.
   */
  RT.Event run = new RT.Event() {
	boolean success;
	// Snapshot of the type at fetch time, so callBackEvent can tell whether the tab changed while
	// the request ran.
	int t;
	  
	@Override
	public boolean event() {
		t = SRank.this.type;
		success = false;
		try {
            success = LGameInterface.getRank(t);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
	}
	
	@Override
	public boolean callBackEvent() {
            DRank r = t == 1 ? RV.rank_g : RV.rank_a;
            if(success && t == SRank.this.type && r != null){
                SRank.this.drawList(r, t);
            }
        return false;
	}
};

  /**
   * Releases every sprite and control created by this scene, including the current row sprites.
   */
  @Override
  public void dispose(){
    back.dispose();
    close.dispose();
    for (int i = 0; i < checks.size(); i++) {
      checks.get(i).dispose();
    }
    draw.dispose();
    view.dispose();
    for (int i = 0; i < sps.size(); i++) {
      sps.get(i).dispose();
    }
  }

}

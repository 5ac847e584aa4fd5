/*
 * Shows the player's profile: server name, face, VIP badge, name, nickname, an experience bar with
 * its numbers, power, job title and status values, all painted into one full-screen sprite by
 * drawThis. update first passes input to whichever overlay is open (code, settings or message
 * box). Otherwise it checks the buttons in a fixed else-chain, so at most one button is handled
 * per frame. Renaming runs through an input dialog, a confirmation from makeMesg and the eName
 * event. Changing the face runs through the picker, the eFace event and uploadfile, linked by
 * RV.facePath and cfaced.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.logic.LGameInterface;
import game.other.OCode;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.other.OSet;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

/**
 * 个人信息
 *
 */
public class SSelf extends SBase{
  ISprite back;
  IButton close;
  ISprite draw;
  IButton bnick;
  IButton bname;
  IButton bface;
  IButton bactor;
  IButton bcode;
  IButton bset;
  OCode code;
  OSet set;
  /**
   * Set by eFace's callback after cFace succeeds, so that update saves the picked image on a later
   * frame.
   */
  boolean cfaced;
  IScrollbar bar;
  OMessageBox messageBox;
  int type;//0 name,1 nick
  /**
   * Text from the last input dialog, read by eName when it runs.
   */
  String endName;

  @Override
  public void Init(){
    // Cleared on entry so that a path left from an earlier visit does not trigger the face
    // handling in update.
    RV.facePath = "";
    back = new ISprite(RF.LoadRes("self/back.jpg"));
    back.setZ(1);
    close = new IButton(RF.LoadRes("self/backButton_0.png"), 
    		RF.LoadRes("self/backButton_1.png"));
    close.setZ(5);
    close.setX(20);
    close.setY(26);
    close.click = new ISound("sound/close.wav", 60);

    draw = new ISprite(480, 800, IColor.Transparent());
    draw.setZ(10);
    // The bar is built from the current and maximum experience, the same values drawThis prints
    // over it.
    bar = new IScrollbar(RF.LoadRes("self/bar_exp_0.png"), 
    		RF.LoadRes("self/bar_exp_1.png"), RV.User.level.nowExp, RV.User.level.maxExp);
    bar.setZ(6);
    bar.setX(30);
    bar.setY(285);

    bface = new IButton(RF.LoadRes("self/button_face_0.png"), 
    		RF.LoadRes("self/button_face_1.png"));
    bface.setZ(7);
    bface.setX(372);
    bface.setY(160);

    bname = new IButton(RF.LoadRes("self/button_name_0.png"), 
    		RF.LoadRes("self/button_name_1.png"));
    bname.setZ(7);
    bname.setX(372);
    bname.setY(210);

    bnick = new IButton(RF.LoadRes("self/button_nick_0.png"), 
    		RF.LoadRes("self/button_nick_1.png"));
    bnick.setZ(7);
    bnick.setX(372);
    bnick.setY(260);

    bactor = new IButton(RF.LoadRes("self/button_actor_0.png"), 
    		RF.LoadRes("self/button_actor_1.png"));
    bactor.setZ(7);
    bactor.setX(26);
    bactor.setY(520);

    bcode = new IButton(RF.LoadRes("self/button_code_0.png"), RF.LoadRes("self/button_code_1.png"));
    bcode.setZ(7);
    bcode.setX(186);
    bcode.setY(520);

    bset = new IButton(RF.LoadRes("self/button_set_0.png"), 
    		RF.LoadRes("self/button_set_1.png"));
    bset.setZ(7);
    bset.setX(346);
    bset.setY(520);

    drawThis();
  }

  private void drawThis(){
    draw.clearBitmap();

    String text = RV.nowServer.name;
    int w = IFont.GetWidth(text, 16);
    // Right-aligns the server name to x = 350, so a name 100 px wide starts at x = 250.
    draw.drawText("\\s[16]" + text , 350 - w, 156);

    draw.drawBitmap(RF.getUserFace(), 39, 192, true);
    // The badge image is picked by VIP level; for example, level 3 loads vip/vip_3.png.
    draw.drawBitmap(RF.LoadRes("vip/vip_" + RV.User.vipLevel + ".png"), 140, 192, true);

    draw.drawText(RF.gc4().TColor() + "\\s[20]" + RV.User.name, 140, 220);

    String nickName = "未设置昵称";
    // An empty nickname shows the placeholder text instead.
    if(RV.User.nickName.length() > 0){
      nickName = RV.User.nickName;
    }
    draw.drawText(RF.gc4().TColor() + "\\s[18]" + nickName, 140, 252);


    text = RV.User.level.nowExp + " / " + RV.User.level.maxExp;
    w = IFont.GetWidth(text, 16);
    // Centres the experience text over the bar, which starts at x = 30.
    draw.drawText("\\s[16]" + text , 30 + (bar.width() - w) / 2, 285, 2, IColor.Black());

    draw.drawText("\\s[18]" + RV.User.power, 105, 352, 2, RF.gc4());

    String s3 = getJobName(RV.User.jobLevel);
    w = IFont.GetWidth(s3, 18);
    draw.drawText("\\s[18]" + s3, 460 - w, 348);


    int[] pow = RV.User.realStatus.status;
    for (int j = 0; j < pow.length; j++) {
      // Status values are laid out two per row; for example, j = 3 lands at x = 70 + 210 = 280 and
      // y = 405 + 30 = 435.
      draw.drawText("\\s[18]\\c[0,0,0]" + RF.typeForName(j) + " + " + pow[j], 70 + (j % 2) * 210, 405 + (j / 2) * 30);
    }

    draw.updateBitmap();
  }

  /**
   * Takes the job title array for the user's story and indexes it by job level, so the level must
   * be a valid index into that array.
   */
  private String getJobName(int event){
    String[] jobNameString = RV.jobConf.get(RV.User.storyId);
    return jobNameString[event];
  }

  @Override
  public void update(){
    // Touch handling comes first, then any open overlay; an update that returns true takes the
    // whole frame.
    if(RF.updateTouch()){}
    else if(code != null && code.update()){}
    else if(set != null && set.update()){}
    else if(messageBox != null && messageBox.update()){}
    else {
      bface.update();
      if(bface.isClick()){
        // A custom face needs VIP level 4 or more; below that, only a toast is shown.
        if(RV.User.vipLevel < 4){
          MainActivity.ShowToast("贵宾4开启更换自定义头像功能");
        } else {
          MainActivity.selectPic();
        }
      } else {
        bname.update();
        if (bname.isClick()) {
          // Reset before the dialog so that text from an earlier input is not carried over.
          endName = "";
          MainActivity.InputText("请输入姓名", new MainActivity.inputOver() {

            @Override
            public void endInput(String inputString) {
              endName = inputString;
              // The second makeMesg argument becomes type: 0 renames the character and 1 sets the
              // nickname.
              makeMesg("是否花费300钻石将角色名称修改为" + endName, 0);
            }
          }, 1);
        } else {
          bnick.update();
          if (bnick.isClick()) {
            endName = "";
            MainActivity.InputText("请输入昵称", new MainActivity.inputOver() {

              @Override
              public void endInput(String inputString) {
                endName = inputString;
                makeMesg("是否花费300钻石将角色昵称修改为" + endName, 1);
              }
            }, 1);
          } else {
            bcode.update();
            if (bcode.isClick()) {
              // The overlay clears this field through its end callback, which returns later frames
              // to the button checks.
              code = new OCode();
              code.end = new OEndDo() {

                @Override
                public void endDo(Object obj) {
                  code = null;
                }
              };
            } else {
              bset.update();
              if (bset.isClick()) {
                set = new OSet();
                set.end = new OEndDo() {

                  @Override
                  public void endDo(Object obj) {
                    set = null;
                  }
                };
              } else {
                bactor.update();
                if(bactor.isClick()){
                  messageBox = new OMessageBox("提示", "是否回到角色管理界面？", "确定", "取消");
                  messageBox.end = new OEndDo() {

                    @Override
                    public void endDo(Object obj) {
                      messageBox = null;
                      // Only a non-null result leads back to actor selection, and the scene is
                      // swapped after the sceneStart2 transition ends.
                      if(obj != null){
                        RF.sceneStart2(new IPlane.OnEndWait() {
                          @Override
                          public void endDo(IPlane e) {
                            SSelf.this.dispose();
                            IVal.scene = new SActorSelect();
                          }
                        });
                      }
                    }
                  };
                } else {
                  close.update();
                  if(close.isClick()){
                    RF.sceneStart2(new IPlane.OnEndWait() {
                      @Override
                      public void endDo(IPlane e) {
                        SSelf.this.dispose();
                        IVal.scene = new SMain();
                      }
                    });
                  } else {
                    // Runs when the picker has set RV.facePath or eFace has set cfaced. With face
                    // >= 100 the image is saved and redrawn. Otherwise cFace runs first, and its
                    // callback sets cfaced so this branch runs again on a later frame. The path is
                    // kept until the picture is saved (a failed cFace drops it).
                    if(!RV.facePath.equals("") || cfaced){

                      if(RV.User.face >= 100){
                        uploadfile();
                        drawThis();
                        RV.facePath = "";
                      } else {
                        RV.rTask.runTask(eFace);
                      }
                      // Cleared on every pass, so each successful cFace leads to a single save.
                      cfaced = false;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  RT.Event eFace = new RT.Event() {
	  boolean success;
		@Override
		public boolean event() {
			success = false;
			try {
				// Runs through RV.rTask, and the outcome is kept in success for callBackEvent.
				success = LGameInterface.cFace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
	            if(success){
	                cfaced = true;
	            } else {
	                RV.facePath = "";
	            }
	        return false;
		}
	};

	/**
	 * Sends endName together with the type stored by makeMesg; on success it shows a toast and
	 * repaints the profile sprite.
	 */
	RT.Event eName = new RT.Event() {
	  boolean success;
	  
		@Override
		public boolean event() {
			success = false;
			try {
				success = LGameInterface.cName(endName, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {
	            if(success){
	                MainActivity.ShowToast("更名成功");
	                drawThis();
	            }
	        return false;
		}
	};

  /**
   * Opens a confirmation box. A non-null result starts eName only if at least 300 gems are held,
   * and otherwise shows a toast; with 299 gems, for example, no request is sent.
   */
  public void makeMesg(String msg, int type){
    messageBox = new OMessageBox("提示", msg, "确定", "取消");
    messageBox.end = new OEndDo() {

      @Override
      public void endDo(Object obj) {
        messageBox = null;
        if(obj != null){
          if(RV.User.gem < 300){
            MainActivity.ShowToast("钻石不足");
          } else {
            // Stored here rather than when the box opens, so eName reads the type of the request
            // that was confirmed.
            SSelf.this.type = type;
            RV.rTask.runTask(eName);
          }
        }
      }
    };
  }

  @Override
  public void dispose(){
    back.dispose();
    close.dispose();
    draw.dispose();

    bface.dispose();
    bname.dispose();
    bnick.dispose();
    bar.dispose();

    bcode.dispose();
    bset.dispose();
    bactor.dispose();
  }


  /**
   * Decodes the picked file and draws it scaled to cover a 78 x 78 bitmap, centred along the
   * longer side, and returns null if decoding fails. For a 156 x 100 image, zoom = 78 / 100 =
   * 0.78, the scaled width is 121.68 and dx = (int) ((78 - 121.68) / 2) = -21, so about 21 px are
   * cut from each side.
   */
  public Bitmap MakerNewFace() {
    int w = 78;
    int h = 78;
    Bitmap drawface = IBitmap.CBitmap(w, h);
    // 图片

    Bitmap bmp = BitmapFactory.decodeFile(RV.facePath);


    if (null == bmp) {
      MainActivity.ShowToast("图片错误，换一张试试看:>");

      drawface = null;
    } else {
      // 新建矩形图
      Canvas g = new Canvas(drawface);

      Matrix matrix = new Matrix();
      float zoom = 1;

      int dx = 0;
      int dy = 0;

      // 进行缩放调整
      if (bmp.getWidth() > bmp.getHeight()) {
        // 宽>高
        zoom = (w * 1.0f / bmp.getHeight())* 1.0f;
        dx = (int) ((w - bmp.getWidth() * zoom) / 2);
      } else {
        // 高>=宽
        zoom = (w * 1.0f / bmp.getWidth())* 1.0f;
        // The width is the shorter side here, so it is scaled to 78 and the overflow in height is
        // split above and below.
        dy = (int) ((w - bmp.getHeight() * zoom) / 2);
      }
      matrix.postScale(zoom, zoom); // 长和宽放大缩小的比例
      matrix.postTranslate(dx, dy); // 平移

      g.drawBitmap(bmp, matrix, null);
      // The decoded source is recycled after drawing; only drawface is returned.
      bmp.recycle();
    }

    return drawface;
  }

  /**
   * 将新头像存储到SD卡
   */
  public boolean uploadfile() {
    boolean result = false;
    if (RV.SDPath != null) {
      IBitmap.saveBmp(RV.SDPath + "myself.png", MakerNewFace(), Bitmap.CompressFormat.PNG);
      result = true;
    } else {
      MainActivity.ShowToast("SD卡不存在，无法文件储存本地并上传");
    }
    return result;
  }

}

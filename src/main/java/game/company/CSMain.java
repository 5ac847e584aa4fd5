/*
 * Draws the company hub: four door buttons, a shop button, a notice button and a static overlay
 * with department levels, company name, the current user's money and the company ID. Each door and
 * the shop dispose this scene and swap IVal.scene to a department scene. The close button returns
 * to SMain after a transition. A notice popup (CONotice) opens on the first Init while
 * RV.showNotice is false and again whenever the notice button is clicked. While it is open, it
 * takes input before anything else.
 */
package game.company;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.other.OEndDo;
import game.root.RF;
import game.root.RV;
import game.scene.SMain;

public class CSMain extends SBase {
	ISprite back,draw;
	IButton close,shop,notice;
	IButton[] doors;//公司入口
	/**
	 * Null when no popup is shown; the popup's end callback sets it back to null.
	 */
	CONotice notice2;
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for(int i=0;i<doors.length;i++)doors[i].dispose();doors=null;
		shop.dispose();
		notice.dispose();
		draw.dispose();
	}
	@Override
	public void Init() {
		back=new ISprite(RF.LoadRes("company/back.png"));
		back.setZ(1);
		
		close=new IButton(RF.LoadRes("jewel/backButton_0.png"),RF.LoadRes("jewel/backButton_1.png"));
		close.setZ(3);
		close.setX(20);close.setY(26);//关闭按钮
		close.click=new ISound("sound/close.wav",60);
		
		doors=new IButton[4];
		// Door index order matters. update() maps 0 to personnel, 1 to business, 2 to CSLevel and
		// 3 to finance, and Init labels the doors with the level keys in that same order.
		int[] dx={18,208,20,184};
		int[] dy={174,174,458,458};
		for(int i=0;i<doors.length;i++){
			IButton button=new IButton(RF.LoadRes("company/door_0.png"),RF.LoadRes("company/door_1.png"));
			button.setX(dx[i]);button.setY(dy[i]);
			button.setZ(10);
			doors[i]=button;
		}
		
		shop=new IButton(RF.LoadRes("company/shop_0.png"),RF.LoadRes("company/shop_1.png"));
		shop.setX(340);shop.setY(210);
		shop.setZ(20);
		notice=new IButton(RF.LoadRes("company/notice_0.png"),RF.LoadRes("company/notice_1.png"));
		notice.setX(306);notice.setY(608);
		notice.setZ(20);
		
		draw=new ISprite(480, 800, IColor.Transparent());
		String[] str={"person","business","main","finance"};
		for(int i=0;i<str.length;i++){
			draw.drawText(IColor.Black().TColor()+"\\s[16]"+RV.nowCompany.level.get(str[i])+"级", 
					(int)(doors[i].getX()+75), (int)doors[i].getY()+39);
		}
		draw.drawText(IColor.Black().TColor()+"\\s[16]"+RV.nowCompany.level.get("shop")+"级", (int)shop.getX()+45, 
				(int)shop.getY()+143);
		draw.drawText("\\s[16]等级 "+RV.nowCompany.level.get("main"), 55, 692);
		draw.drawText(RF.gc4().TColor()+"\\s[22]"+RV.nowCompany.name, 130, 688);
		
		// The user's own staff money is right-aligned to x=450.
		int w=IFont.GetWidth(RV.nowCompany.staffs.get(RV.User.akey).money+"", 16);
		draw.drawText("\\s[16]"+RV.nowCompany.staffs.get(RV.User.akey).money,
				450-w, 80,2,RF.gc4());
		
		draw.drawText(RF.gc4().TColor()+"\\s[20]公司ID：\\n"+(RV.nowCompany.cid+11037), 310, 720);
		// Placed at Z 30, above the doors (10) and the shop and notice buttons (20).
		draw.updateBitmap();draw.setZ(30);
		// RV.showNotice lives outside this scene, so returning here from a department scene does
		// not reopen the notice automatically.
		if(!RV.showNotice){
			initNotice();
			RV.showNotice=true;
		}
	}
	private void initNotice() {
		notice2=new CONotice(RV.nowCompany.notice);
		notice2.end=new OEndDo() {
			@Override
			public void endDo(Object e) {
				notice2=null;
			}
		};
	}
	@Override
	public void update() {
		if(RF.updateTouch())return;
		// While the popup is open and its update returns true, the rest of the frame's input is
		// ignored.
		if(notice2!=null)
		if(notice2.update())return;
		close.update();
		if(close.isClick()){
			// Disposal is deferred to the transition's end callback, which uses CSMain.this
			// because it runs inside an anonymous class.
			RF.sceneStart2(new IPlane.OnEndWait() {
				@Override
				public void endDo(IPlane obj) {
					CSMain.this.dispose();IVal.scene=new SMain();
				}
			});
			
		}else{
			// The buttons are checked one at a time in a nested chain, so once one is clicked, the
			// buttons after it are not updated in that frame.
			doors[0].update();
			if(doors[0].isClick()){
				dispose();IVal.scene=new CSPerson();
			}else{
				doors[1].update();
				if(doors[1].isClick()){
					dispose();IVal.scene=new CSBusiness();
				}else{
					doors[2].update();
					if(doors[2].isClick()){
						dispose();IVal.scene=new CSLevel();
					}else{
						doors[3].update();
						if(doors[3].isClick()){
							dispose();IVal.scene=new CSFinance();
						}else{
							shop.update();
							if(shop.isClick()){
								dispose();IVal.scene=new CSSHop();
							}else{
								notice.update();
								if(notice.isClick()){
									// Reopens the notice whatever RV.showNotice holds, replacing
									// any current popup.
									initNotice();
								}
							}
						}
						
					}
				}
			}
		}
	}
}

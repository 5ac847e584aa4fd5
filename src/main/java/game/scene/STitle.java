/*
 * Runs the title screen. Init builds a panning background, swaying twigs, petals, an eclipse
 * animation, and a logo, buttons and bars that fade in after timed waits, and it picks a default
 * server. update animates these every frame and lets an open message box, server picker or notice
 * take input, in that order. It then counts down an intro delay before it handles the server and
 * start buttons. Start checks the connection, maintenance and client version, runs a resource
 * update when the server's resources are newer, and logs in through LStart before moving to actor
 * selection or creation.
 */
package game.scene;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.root.shape.IPlane.OnEndWait;
import meltera.root.shape.IPlane.action;
import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IRWFile;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DFileList;
import game.data.DSever;
import game.logic.LAutoUpdate;
import game.logic.LPetal;
import game.logic.LStart;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.other.ONotice;
import game.other.OSeverSelect;
import game.root.RF;
import game.root.RV;

import java.io.FileInputStream;
import java.io.IOException;

public class STitle extends SBase{
	
	LAutoUpdate autoUpdate;
	/**背景*/
	ISprite back;
	IViewport vp;
	/**树叶*/
	ISprite[] twig;
	/**花瓣*/
	LPetal petal;
	/**标题*/
	ISprite logo;
	/**选服按钮(服务器)*/
	IButton	   server;
	/**开始按钮*/
	IButton start;
	/**底部*/
	ISprite bottom;
	/**顶部*/
	ISprite top;
	/**日蚀*/
	IAnim sunshine;
	/**服务器选择*/
	OSeverSelect severSelect;
	DSever nowSelectSever;
	OMessageBox messageBox;
	ONotice oNotice;
	int varCode;
	int wait;

	@Override
	public void Init() {
		IAudio.StartBGM("music/bgm_title.mp3", RV.saveData.music * 75);
		// Number of updates during which the buttons are ignored; when it reaches zero, the notice
		// opens if the web connection is up.
		this.wait = 5*60;
		autoUpdate = new LAutoUpdate();

		/** 背景*/
		this.vp = new IViewport(0, 0, 480,800);
		// The viewport starts 120 pixels offset, and ShiftingTo slides it back to the origin over
		// 200.
		this.vp.ox = -120;
		this.vp.setZ(1);
		back = new ISprite(RF.LoadRes("title/back.jpg"), vp);
		back.setZ(1);
		this.vp.ShiftingTo(0, 0, 200);
		
		/** 树枝*/
		int x[] = {56,0,13*1,2*1};
		int y[] = {171,104,181,307};
		float rt[] = {1.4f,1.2f,1f,1.6f};
		this.twig = new ISprite[4];
		// Each twig rotates by its rt angle, pauses, rotates back and pauses, and loops forever,
		// so the four sprites sway by different amounts.
		for (int i = 0; i < twig.length; i++) {
			twig[i] = new ISprite(RF.LoadRes("title/item"+i+".png"), this.vp);
			twig[i].x  = x[i];
			twig[i].y  = y[i];
			twig[i].setZ(2 + i);
			twig[i].addAction(action.rotate, rt[i], 60);
			twig[i].addAction(action.wait, 60);
			twig[i].addAction(action.rotate, -rt[i], 60);
			twig[i].addAction(action.wait, 60);
			twig[i].actionLoop = true;
		}
		
		
		/** 花瓣*/
		this.petal = new LPetal(40, 90, null);
		
		/** LOGO*/
		this.logo = new ISprite(RF.LoadRes("title/logo.png"));
		this.logo.setZ(30);
		// Centred on the 480-wide screen; after a wait of 150 it fades in over 60.
		this.logo.x = (480 - this.logo.width)/2;
		this.logo.y = 50;
		this.logo.opacity = 0;
		this.logo.addAction(action.wait, 150);
		this.logo.addAction(action.fade, 1, 60);
		
		server = new IButton(RF.LoadRes("title/button_server.png"), RF.LoadRes("title/button_server.png"), " ", null, true);
		server.setX((480 - server.width()) / 2);
		server.setY(560);
		server.setZ(15);
		server.setOpactiy(0);
		// The server and start buttons wait 210 before fading in, and the bottom and top bars wait
		// 240.
		server.setAction(action.wait, 210);
		server.setAction(action.fade, 1,60);
		
		/**获取最新服务器*/
		DSever severTemp = null;
		// A player who never logged in gets the newest server; otherwise the saved id is looked
		// up, with the newest server as fallback. An empty list leaves severTemp null, and the
		// button then shows the failure state.
		if(RV.saveData.lastLoginSeverId == -1 && RV.seversList.size() != 0){//没登陆过，登陆最新的服
			severTemp = RF.getLastServer();
		}else if(RV.seversList.size() != 0){
			severTemp = RF.findServer(RV.saveData.lastLoginSeverId);//依据id查询是否存在这个服务器。
			if (severTemp == null) {
				severTemp = RF.getLastServer();//不存在，则获取最新服。
			}
		}
		drawSeverButton(severTemp);
		nowSelectSever = severTemp;
		/**开始按钮*/
		start = new IButton(RF.LoadRes("title/button_start_0.png"), RF.LoadRes("title/button_start_1.png"));
		start.setX((480 - start.width()) / 2);
		start.setY(620);
		start.setZ(16);
		start.setOpactiy(0);
		start.setAction(action.wait, 210);
		start.setAction(action.fade, 1,60);
		
		/**底部*/
		bottom = new ISprite(RF.LoadRes("title/bottom.png"));
		bottom.y = 800 - bottom.height;
		bottom.opacity = 0f;
		bottom.setZ(70);
		bottom.addAction(action.wait, 240);
		bottom.addAction(action.fade, 1, 60);
		
		/**获取客户端版本*/
		top = new ISprite(480, 24, IColor.CreatColor(0, 0, 0, 100));
		// If the package lookup fails, the label reads 1.0 and varCode stays 0, so start treats
		// the client as outdated whenever RV.verAndriod is positive.
		String versionName = "1.0";
		try {
			PackageInfo info = RV.activity.getPackageManager().getPackageInfo(RV.activity.getPackageName(), 0);
			versionName = info.versionName;
			this.varCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		top.drawText("\\s[14]当前版本："+versionName, 3, 2);
		if (RV.isWeb) {
			String qqString = "客服QQ："+RV.severConf.qq;
			// Right-aligns the QQ text 3 pixels from the bar's edge: a 480-wide bar and a
			// 120-pixel string give x2 = 357.
			int x2 = top.width-IFont.GetWidth(qqString, 14)-3;
			top.drawText("\\s[14]"+qqString, x2, 2);
		}
		top.updateBitmap();
		top.setZ(70);
		top.opacity = 0f;
		top.addAction(action.wait, 240);
		top.addAction(action.fade, 1, 60);
		
		/**日蚀效果*/
		Bitmap[] bmps = new Bitmap[22];
		// Loads frames title/sunshine/1.png to 22.png; the sprite then repeatedly fades up while
		// zooming to 1.5, and fades to half while zooming back to 1.
		for (int i = 0; i < bmps.length; i++) {
			bmps[i] = RF.LoadRes("title/sunshine/"+(i+1)+".png");
		}
		sunshine = new IAnim(bmps, 71);
		sunshine.isLoop = true;
		sunshine.setSpeed(10);
		sunshine.sanim.opacity = 0;
		sunshine.statr();
		sunshine.isLoop = true;
		sunshine.sanim.addAction(action.wait, 90);
		sunshine.sanim.addAction(action.fade, 1, 90);
		sunshine.sanim.addAction(action.zoom, 1.5f, 1.5f, 90);
		sunshine.sanim.addAction(action.wait, 90);
		sunshine.sanim.addAction(action.fade, 0.5f, 90);
		sunshine.sanim.addAction(action.zoom, 1f, 1f, 90);
	}
	
	/**
	 *绘制服务器按钮
	 */
	public void drawSeverButton(DSever data){
		// Redraws the button face. Without a server or web connection it draws icon 2 and a
		// failure text with no tap hint. Otherwise it draws the server's type icon, area and name
		// plus a tap hint, and makes that server the current selection.
		Bitmap bitmap;
		String disString;
		int status; //判断服务器连接状态。
		ISprite selectISprite = server.getSprite();
		selectISprite.clearBitmap();
		if (data == null || !RV.isWeb) { //服务器无法连接
			bitmap = RF.LoadRes("title/icon_type_"+2+".png");
			selectISprite.drawBitmap(bitmap, 10, 12, true);
			disString = "服务器列表获取失败";
			status = 1;//服务器无法连接。
		}else{
			DSever serverTemp = data;
			disString = serverTemp.rect.name+" "+serverTemp.name;
			bitmap = RF.LoadRes("title/icon_type_"+serverTemp.type+".png");
			selectISprite.drawBitmap(bitmap, 10, 12, true);
			nowSelectSever = serverTemp;
			status = 2;//服务已经连接成功
		}
		selectISprite.drawText("\\s[16]\\c[255,255,255]"+disString, 40, 10,2, IColor.CreatColor(85, 62, 82));
		if (status == 2) {
			selectISprite.drawText("\\s[14]\\c[255,255,255]点击选服", 210, 12,2, IColor.CreatColor(85, 62, 82));
		}
		selectISprite.updateBitmap();
	}
	

	@Override
	public void update() {
		if (RF.updateTouch()) {//点击被截取
			return;
		}
		// These animations run before the overlay checks, so they keep moving while an overlay
		// holds input.
		petal.update();
		autoUpdate.update();
		sunshine.update();
		// A true result means the overlay consumed this frame.
		if (messageBox != null && messageBox.update()) {//系统信息框被点击到
			return;
		}
		if (severSelect != null && severSelect.update()) {//优先选服务为打开，高于其余按钮
			return;
		}
		if (oNotice != null && oNotice.update()) {
			return;
		}
		if (wait > 0) {//播放动画
			wait--;
			// wait reaches zero only once, so the notice is created on that frame alone.
			if (wait == 0 && RV.isWeb) {
				oNotice = new ONotice();
				oNotice.end = new OEndDo() {
					
					@Override
					public void endDo(Object obj) {
						oNotice = null;
					}
				};
			}
		}else{
			server.update();
			if (server.isClick()) { //选服按钮被点击，打开服务器选择。
				if (!RV.isWeb) {
					MainActivity.ShowToast("服务器列表获取失败");	
				}else{
					severSelect = new OSeverSelect(this);
					severSelect.end = new OEndDo() {
						
						@Override
						public void endDo(Object obj) {
							severSelect = null;
						}
					};
				}
			}
			start.update();
			if (start.isClick()) {//登陆按钮被点击
				if (!RV.isWeb) {
					MainActivity.ShowToast("连接服务器失败_(:з」∠)_");
				}else{
					// The choice is saved as the last login before the maintenance and version
					// checks, so it is remembered even when those checks stop the login.
					RV.nowServer = this.nowSelectSever; //默认开始连接的就是该服务器
					RV.saveData.lastLoginSeverId = RV.nowServer.id;
					RV.saveData.save();//将选择服务器 保存
					// Server type 2 marks maintenance and blocks login unless IVal.DEBUG is set.
					if (RV.nowServer.type == 2 && !IVal.DEBUG) {//维护
						MainActivity.ShowToast("服务器维护中..");
					}else{
						if(varCode < RV.verAndriod){//版本过低
							messageBox = new OMessageBox("提示", "您的客户端版本过低，是否前往网页进行下载更新？（建议wifi环境下更新）", "确定", "取消");
							messageBox.end = new OEndDo() {
								
								@Override
								public void endDo(Object obj) {
									messageBox = null;
									// A non-null result means the player confirmed, and the
									// download page opens; the login does not continue.
									if (obj != null) {
										MainActivity.OpenUrl(RV.severConf.game_url);
									}
								}
							};
						}else if(RV.fileList != null && RV.verRes > RV.fileList.var){
							// Resources newer on the server: the update runs first and the login follows it.
							autoUpdate.startTask(new OEndDo() {

								@Override
								public void endDo(Object obj) {
									if ("OK".equals(obj)) {
										// The file list just saved holds the new version and packs.
										try (FileInputStream in = new FileInputStream(RV.SDPath + "fmap.b")) {
											RV.fileList = new DFileList(new IRWFile(in), "resdata.r");
										} catch (IOException e) {
										}
										startGame();
									}
								}
							});
						}else{
							startGame();
						}
					}
				}
			}
		}
	}
	void startGame() {
		//进入游戏
		LStart star = new LStart();
		// Only a non-null login result plays the chime and starts the transition. Its callback
		// disposes this scene, sends a player who has actors to selection, and starts creation at
		// location 0 otherwise.
		star.statrGame(new OEndDo() {
			
			@Override
			public void endDo(Object obj) {
				if (obj!=null) {
					IAudio.PalyerSE("sound/ling2.mp3", 40);							
					RF.sceneStart2(new OnEndWait() {
						
						@Override
						public void endDo(IPlane e) {
							dispose();
							if (RV.player.actorNum() > 0) {
								IVal.scene = new SActorSelect();
							}else{
								RV.nowSelectLoc = 0;
								IVal.scene = new SCreateActorStep1();
							}
						}
					});
				}
			}
		});
	}
	@Override
	public void dispose() {
		// Releases the petals, logo, twigs, viewport, background, bars, buttons, updater and
		// eclipse animation built in Init.
		petal.dispose();
		logo.dispose();
		for (int i = 0; i < twig.length; i++) {
			twig[i].dispose();
		}
		vp.dispose();
		back.dispose();
		bottom.dispose();
		top.dispose();
		server.dispose();
		start.dispose();
		autoUpdate.dispose();
		sunshine.dispose();
	}
}

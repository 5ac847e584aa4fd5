/*
 * Runs the startup splash: Init creates shared runtime objects when they are absent, reads the
 * save, prepares the resource file list on external storage, and shows the logo over a white
 * backdrop. update counts frames, and at frame 10 it fetches the login JSON; getLoginData then
 * fills the server config, version numbers and server list. A successful parse, a parse failure,
 * or 300 frames without a login all lead to dispose, which fades the logo and switches to STitle.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IColor;
import meltera.rt.IParticle;
import meltera.rt.IRWFile;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import weldavan.game.scene.SBase;

import game.data.DFileList;
import game.data.DSave;
import game.data.DSeverCof;
import game.data.DSeverRect;
import game.logic.LTeach;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLogo extends SBase {
	ISprite logoSP;
	ISprite backSp;// 白色背景来加载闪屏

	@Override
	public void Init() {

		times = 0;
		loginFalg = false;
		// 检测各个实例
		if (RV.rTask == null){
			RV.rTask = new RT();
			}
		if (RV.teach == null)
			RV.teach = new LTeach();
		if (RV.cloud == null) {
			RV.cloud = new ISprite[2];
			Bitmap bCloud = RF.LoadRes("bigCloud.png");
			for (int i = 0; i < 2; i++) {
				ISprite sp = new ISprite(bCloud);
				sp.setZ(9999999);
				sp.visible = false;
				RV.cloud[i] = sp;
			}
		}
		if (RV.touchParticle == null) {
			RV.touchParticle = new IParticle(
					new Bitmap[] { RF.LoadRes("tl.png") }, 15, 30,
					1, null);
			RV.touchParticle.radii = 30;
			RV.touchParticle.setZ(10000000);
		}
		if (RV.flower == null) {
			RV.flower = new Bitmap[] {
					RF.LoadRes("title/link0.png"),
					RF.LoadRes("title/link1.png"),
					RF.LoadRes("title/link2.png"), };
		}
		RV.saveData = new DSave();
		RV.saveData.read();
		makerRes();
		RV.seversList = new ArrayList<DSeverRect>();
		RV.seversList.clear();
		RV.actormin = new HashMap<>();

		backSp = new ISprite(480, 800, IColor.White());
		backSp.x = 0;
		backSp.y = 0;
		backSp.setZ(5);
		// 登录初始化操作
		if (IVal.DEBUG) {
			RV.loginURL = "scof_debug.php";
		} else {
			RV.loginURL = "scof.php";
		}
		url = RV.severURLCof + RV.loginURL;

		logoSP = new ISprite(RF.LoadRes("logo/logo.jpg"));
		logoSP.setZ(15);

		RV.dressConf = new ArrayList<>();
		RV.cacheBitmap = new HashMap<>();
	}

	int times;
	String url;
	JSONObject jsdata;

	/**
	 * 加载网页数据
	 * <p>
	 * 登录数据解析失败并已切换场景时返回 <b>true</b>
	 * <p>
	 * 否则 <b>false</b>
	 * 
	 * @param url
	 *            网址
	 * @return 是否已切换场景
	 */
	public boolean loadData(String url) {
		try {
			// Blocks the calling thread for two seconds before fetching.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
		}
		jsdata = IWeb.getJsonObj(url);
		// A failed fetch only marks the game as offline; update keeps counting until the 300-frame
		// timeout.
		if (jsdata == null) {
			RV.isWeb = false;
			return false;
		} else {
			IAudio.StartBGM("music/bgm_title.mp3", RV.saveData.music * 75);
			RV.isWeb = true;
			return getLoginData(jsdata);
		}
	}

	/**
	 * A missing or mistyped field stops the parse, keeps any servers already added, and disposes
	 * at once; returning true tells update that the scene was already switched.
	 */
	public boolean getLoginData(JSONObject loginData) {
		try {
			RV.severConf = new DSeverCof(loginData);
			RV.notice = loginData.getString("notice");
			RV.XOR = loginData.getString("xor");
			RV.verAndriod = loginData.getInt("ver_android");
			RV.verRes = loginData.getInt("ver_res");
			// 管理服务器列表
			JSONArray severArray = loginData.getJSONArray("server");
			int arrayLen = severArray.length();
			for (int i = 0; i < arrayLen; i++) {
				JSONObject tempJson = severArray.getJSONObject(i);
				DSeverRect severData = new DSeverRect(tempJson);
				RV.seversList.add(severData);
			}

			loginFalg = true;
		} catch (JSONException e) {
			loginFalg = false;
			dispose();
			return true;
		}

		return false;
	}

	boolean loginFalg;

	@Override
	public void update() {
		if (RF.updateTouch()) {
			return;
		}
		times++;
		// loadData runs only on frame 10; a successful parse sets loginFalg, so the else branch
		// below disposes in the same frame.
		if (times == 10 && loadData(url)) {
			return;
		}
		// Without a login after 300 frames, the player is warned and the scene still moves on,
		// offline.
		if (times >= 300 && !loginFalg) {
			MainActivity.ShowToast("请检查网络连接");
			dispose();
			RV.isWeb = false;
		} else if (loginFalg) {
			dispose();
		}
	}

	/**
	 * Needs external storage: it creates the data and update folders, makes sure fmap.b exists
	 * there, then compares its version with the asset copy. It recopies when the asset is the same
	 * or newer, for example asset 5 against local 3, or 4 against 4.
	 */
	public void makerRes() {

		if (RV.SDPath != null) {
			// 有SD卡时准备资源目录与文件列表
			String dir = RV.SDPath;
			File dirf = new File(dir);
			dirf.mkdirs();
			String update = RV.SDPath + "update/";
			File dirupdate = new File(update);
			dirupdate.mkdirs();

			File fmap = new File(dir + "fmap.b");
			if (!fmap.exists()) {
				copyFileList(dir, "fmap.b", "pack/fmap.b");
			}

			InputStream is = null;
			InputStream in = null;
			try {

				is = new FileInputStream(fmap);
				in = IVal.context.getAssets()
						.open("pack/fmap.b");
				DFileList fileList = new DFileList(new IRWFile(in),
						"resdata.r");
				RV.fileList = new DFileList(new IRWFile(is),
						"resdata.r");
				if (fileList.var >= RV.fileList.var) {
					copyFileList(dir, "fmap.b", "pack/fmap.b");
					// The local stream is reopened after the copy, so the list is read from the
					// new file.
					is.close();
					is = new FileInputStream(fmap);
					RV.fileList = new DFileList(new IRWFile(is),
							"resdata.r");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed here on every path, and errors from closing are ignored.
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
			}
			RV.isSD = true;
		} else {
			RV.isSD = false;
			MainActivity.ShowToast("您没有安装SD卡，不能运行游戏_(:з」∠)_");

		}
	}

	/**
	 * Overwrites dir + fileName with the asset's bytes in 1 KB chunks; failures are only printed,
	 * leaving whatever was already written.
	 */
	public void copyFileList(String dir, String fileName, String assetName) {
		File fmap = new File(dir + fileName);
		try (OutputStream out = new FileOutputStream(fmap);
				InputStream in = IVal.context.getAssets().open(assetName)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		// loginFalg is reset so the else branch in update does not call dispose again. Both
		// sprites fade to 0 over 20, the next scene is set at once, and both sprites are freed in
		// backSp's fade-end callback; logoSP uses the same duration, so it finishes at the same
		// time.
		loginFalg = false;
		logoSP.fadeTo(0, 20);
		backSp.fadeTo(0, 20);

		IVal.scene = new STitle();
		backSp.setOnEndFade(new IPlane.OnEndFade() {

			@Override
			public void endDo(IPlane e) {
				logoSP.dispose();
				backSp.dispose();
			}
		});

	}

}

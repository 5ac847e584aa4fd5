/*
 * Static helpers for the game's screens, all sharing state through the static fields of RV. They
 * parse JSON int arrays, build colors and item views, and do layout math. They queue IPlane
 * actions for the open-zoom and jump animations and the white-flash and cloud scene transitions.
 * They also load bitmaps through two caches kept in RV, build exchange message boxes whose tag
 * holds the gem price, format durations and look up servers. The transitions set RV.isdo and
 * RV.isCloud, and updateTouch reads those flags back to block input while a transition runs.
 */
package game.root;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import cedong.game.venus.MainActivity;

import com.tendcloud.tenddata.TCAgent;

import meltera.json.IJsonA;
import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.conf.CItemBase;
import game.conf.CVip;
import game.data.DActor;
import game.data.DBag;
import game.data.DFunction;
import game.data.DItemTransf;
import game.data.DSever;
import game.logic.LBase;
import game.logic.LItemDis;
import game.logic.LPetal;
import game.other.OLevelUp;
import game.other.OMessageBox;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class RF {
	/**
	 * Copies each element with getInt into a new array of the same length, so an empty JSON array
	 * gives an empty int array; a non-integer element makes getInt throw JSONException.
	 */
	public static int[] readAI(IJsonA x) throws JSONException{
		int[] neos=new int[x.length()];
		for (int i = 0; i < neos.length; i++) {
			neos[i]=x.getInt(i);
		}
		return neos;
	}
	/**int到String的颜色转换*/
	public static String colorToString(IColor color) {
		// Joins only R, G and B with commas and drops any alpha, so a color of 90, 70, 70 becomes
		// "90,70,70".
		return new StringBuilder(String.valueOf(color.R)).append(",")
				.append(color.G).append(",").append(color.B).toString();
	}
	/**获取默认字体颜色
	 * @return IColor*/
	public static IColor getDefColorText(){
		// Builds a new IColor on every call, so a caller that changes the returned color does not
		// affect other callers.
		return new IColor(90, 70, 70);
	}
	/**获取物品View
	 * @param data 物品描述
	 * @param disIViewport 依赖的IViewport
	 * @param x 位置x
	 * @param y 位置y
	 * @param z 层级
	 * @return LItemDis*/
	public static LItemDis getItemDraw(DItemTransf data,IViewport disIViewport, float x, float y,
			int z) {
		// Null input gives a null view, so callers must check the result before using it.
		if (data == null) {
			return null;
		} else {
			boolean isNeedNum = false;
			boolean ischip=false;
			// The config is found by id and type before the type checks, and those checks only set
			// the two display flags.
			CItemBase itemData = LBase.findConfWithId(data.id, data.type);
			// Only item, chip and petuse show a count. Only chip also sets the chip flag, and
			// petuse keeps it off. Any other type shows no number.
			if (data.type == DBag.itemType.item) {
				isNeedNum = true;
			}
			if (data.type == DBag.itemType.chip) {
				isNeedNum = true;
				ischip=true;
			}
			if(data.type==DBag.itemType.petuse){
				ischip=false;
				isNeedNum = true;
			}
			// Every flag except the count and chip flags is passed as a constant, and data.num is
			// handed over whether or not a count is shown.
			return new LItemDis(false,true,
					itemData, disIViewport, isNeedNum, data.num, ischip, false,null, x,y,z);
		}
	}
	/**通过分段求中心
	 * @param startX 开始位置x
	 * @param endX 结束位置x（右侧）
	 * @param num 分段数
	 * @param i 当前段
	 * @param weight 对象本身的宽度
	 * @return 中心点x位置*/
	public static float getCenterX(float startX,float endX,int num,int i,int weight){
		// The span is split into num equal parts, and i counts from 1. Example: getCenterX(0, 300,
		// 3, 1, 40) gives m2 = 100 and m3 = 100 + 0 - 50 = 50, then returns 50 - 20 = 30. Because
		// weight/2 is integer division, a weight of 41 also subtracts 20. A num of 0 makes the
		// float division give an infinite or NaN result.
		float m1=(endX-startX);
		float m2=m1/num;
		float m3=(i*m2+startX)-m2/2;
		return m3-weight/2;
	}

	/**创建窗口的放大效果
	 * 
	 * @param arg
	 *            放大的内容(0为底板，之后按照size顺序)
	 * @see IAnim*/
	public static void windowsZoom(final List<Object> arg) {
		// The first pass hides every entry, backdrop included. Buttons and checks are hidden
		// through setVisible; plain sprites and the sprite inside an IAnim are hidden through the
		// visible field.
		for (int i = 0; i < arg.size(); i++) {
			ISprite temp = null;
			if (arg.get(i) instanceof ISprite) {
				temp = (ISprite) arg.get(i);
			}
			if (arg.get(i) instanceof IButton) {
				IButton tempButton = (IButton) arg.get(i);
				tempButton.setVisible(false);
			}
			if (arg.get(i) instanceof ICheck) {
				ICheck tempCheck = (ICheck) arg.get(i);
				tempCheck.setVisible(false);
			}
			if (arg.get(i) instanceof IAnim) {
				temp = ((IAnim) arg.get(i)).sanim;
			}
			if (temp != null) {
				temp.visible = false;
			}
		}
		// Entry 0 is cast to ISprite, so the list must start with a sprite. It is animated alone,
		// and the other entries stay hidden until its action queue ends.
		final ISprite back = (ISprite) arg.get(0);
		back.zoomX = 0.05f;
		back.zoomY = 0.05f;
		back.visible = true;
		float x = back.x;
		float y = back.y;
		int width = back.width;
		int height = back.height;
		float zoomx = back.zoomX;
		float zoomy = back.zoomY;
		// p1 is the top-left corner that keeps the 5% sprite centred in its full-size box, and p2
		// is the corner for 105%. Example: x = 100 and width = 200 give p1.x = round(95 + 100) =
		// 195 and p2.x = round(100 - 5) = 95.
		PointF p1 = GetCenterPoint(x, y, width, height, zoomx, zoomy);
		PointF p2 = GetCenterPoint(x, y, width, height, 1.05f, 1.05f);
		// Zoom and move run over the same 10 frames, so the sprite seems to grow from its centre.
		// It then shrinks back to scale 1 and the stored x, y over 5 frames.
		back.addAction(IPlane.action.zoom, 1.05f, 1.05f, 10);
		back.addAction(IPlane.action.move, p1.x, p1.y, p2.x, p2.y, 10);
		back.addAction(IPlane.action.wait, 10);
		back.addAction(IPlane.action.zoom, 1, 1, 5);
		back.addAction(IPlane.action.move, p2.x, p2.y, x, y, 5);
		back.addAction(IPlane.action.wait, 5);
		// This listener runs once the backdrop's queued actions finish, and only then are the
		// remaining entries shown and animated.
		back.setOnEndAction(new IPlane.OnEndAction() {
			@Override
			public void endDo(IPlane e) {
				// Starts at 1 because entry 0 is the backdrop that has just finished animating.
				for (int i = 1; i < arg.size(); i++) {
					ISprite temp = null;
					if (arg.get(i) instanceof ISprite) {
						temp = (ISprite) arg.get(i);
					}
					// Buttons are driven through their own setters and setAction, and their zoom
					// is read from the back sprite after setting it to 0.05. Moving them to p1
					// first makes them grow from their centre, like the backdrop.
					if (arg.get(i) instanceof IButton) {
						IButton tempButton = (IButton) arg.get(i);
						tempButton.setVisible(true);
						tempButton.setZoomX(0.05f);
						tempButton.setZoomY(0.05f);
						float x = tempButton.getX();
						float y = tempButton.getY();
						int width = tempButton.width();
						int height = tempButton.height();
						float zoomx = tempButton.getBack().zoomX;
						float zoomy = tempButton.getBack().zoomY;
						PointF p1 = GetCenterPoint(x, y, width, height, zoomx,
								zoomy);
						PointF p2 = GetCenterPoint(x, y, width, height, 1.05f,
								1.05f);
						tempButton.setX(p1.x);
						tempButton.setY(p1.y);
						tempButton.setAction(IPlane.action.zoom, 1.05f, 1.05f, 10);
						tempButton.setAction(IPlane.action.move, p1.x, p1.y, p2.x, p2.y,
								10);
						tempButton.setAction(IPlane.action.wait, 10);
						tempButton.setAction(IPlane.action.zoom, 1, 1, 5);
						tempButton.setAction(IPlane.action.move, p2.x, p2.y, x, y, 5);
						tempButton.setAction(IPlane.action.wait, 5);
					}
					// Checks follow the same steps as buttons, with the zoom read from sprBack.
					if (arg.get(i) instanceof ICheck) {
						ICheck tempCheck = (ICheck) arg.get(i);
						tempCheck.setVisible(true);
						tempCheck.setZoomX(0.05f);
						tempCheck.setZoomY(0.05f);
						float x = tempCheck.getX();
						float y = tempCheck.getY();
						int width = tempCheck.width();
						int height = tempCheck.height();
						float zoomx = tempCheck.sprBack.zoomX;
						float zoomy = tempCheck.sprBack.zoomY;
						PointF p1 = GetCenterPoint(x, y, width, height, zoomx,
								zoomy);
						PointF p2 = GetCenterPoint(x, y, width, height, 1.05f,
								1.05f);
						tempCheck.setX(p1.x);
						tempCheck.setY(p1.y);
						tempCheck.setAction(IPlane.action.zoom, 1.05f, 1.05f, 10);
						tempCheck.setAction(IPlane.action.move, p1.x, p1.y, p2.x, p2.y,
								10);
						tempCheck.setAction(IPlane.action.wait, 10);
						tempCheck.setAction(IPlane.action.zoom, 1, 1, 5);
						tempCheck.setAction(IPlane.action.move, p2.x, p2.y, x, y, 5);
						tempCheck.setAction(IPlane.action.wait, 5);
					}
					// For an IAnim, its inner sprite is animated like a plain sprite in the block
					// below.
					if (arg.get(i) instanceof IAnim) {
						temp = ((IAnim) arg.get(i)).sanim;
					}
					// temp is set only for ISprite or IAnim entries, so buttons and checks are not
					// animated twice here.
					if (temp != null) {
						temp.visible = true;
						temp.zoomX = 0.05f;
						temp.zoomY = 0.05f;
						float x = temp.x;
						float y = temp.y;
						int width = temp.width;
						int height = temp.height;
						float zoomx = temp.zoomX;
						float zoomy = temp.zoomY;
						PointF p1 = GetCenterPoint(x, y, width, height, zoomx,
								zoomy);
						PointF p2 = GetCenterPoint(x, y, width, height, 1.05f,
								1.05f);
						temp.x = p1.x;
						temp.y = p1.y;
						temp.addAction(IPlane.action.zoom, 1.05f, 1.05f, 10);
						temp.addAction(IPlane.action.move, p1.x, p1.y, p2.x, p2.y, 10);
						temp.addAction(IPlane.action.wait, 10);
						temp.addAction(IPlane.action.zoom, 1, 1, 5);
						temp.addAction(IPlane.action.move, p2.x, p2.y, x, y, 5);
						temp.addAction(IPlane.action.wait, 5);
					}
				}
			}
		});
	}

	/**辅助计算中心的算法
	 * @param x 原始图像位置x
	 * @param y 原始图像位置y
	 * @param width 原始图像宽度
	 * @param height 原始图像高度
	 * @param zoomx 缩放比x
	 * @param zoomy 缩放比y
	 * @return PointF*/
	public static PointF GetCenterPoint(float x, float y, int width,
			int height, float zoomx, float zoomy) {
		// Both branches of each axis give the same offset, x + width·(1 - zoom)/2, rounded to
		// whole pixels. Example: width 200 at zoom 1.05 moves x left by 5, and at zoom 0.05 moves
		// it right by 95.
		float oldx = x;
		float oldy = y;
		float newx, newy;
		if (zoomx >= 1) {
			newx = Math.round(oldx - ((width * zoomx) - width) / 2);
		} else {
			newx = Math.round(((width - (width * zoomx)) / 2) + oldx);
		}
		if (zoomy >= 1) {
			newy = Math.round(oldy - ((height * zoomy) - height) / 2);
		} else {
			newy = Math.round(((height - (height * zoomy)) / 2) + oldy);
		}
		return new PointF(newx, newy);
	}

	/**状态更新辅助
	 * @return boolean*/
	public static boolean updateTouch() {
		// The touch particle follows the finger only while a touch is down.
		if (IInput.OnTouchDown){
			RV.touchParticle.x = IInput.TouchXG();
			RV.touchParticle.y = IInput.TouchYG();
			RV.touchParticle.update();
		}
		// The task system updates only when no tutorial exists or the tutorial's update returns
		// true. Otherwise the method returns true at once, before the back button is checked.
		if ((RV.teach == null || RV.teach.update())) {
			RV.rTask.update();
		} else {
			return true;
		}
		if (IInput.BackButton) {
			// The flag is cleared before the exit message is posted, so one press sends one
			// message.
			IInput.BackButton = false;
			MainActivity.EXIT.sendMessage(MainActivity.EXIT.obtainMessage());
			return true;
		} else if (RV.NoThouch||RV.isCloud||RV.isdo) {
			return true;
		}
		return false;
	}

	/**判断教学是否开启
	 * @param index 教学编号
	 * @param step 步骤编号
	 * @return boolean*/
	public static boolean isTeach(int index, int step) {
		// teachIndex holds the current step of each tutorial. On a match RV.teach.index is
		// written, so RV.teach must already exist, and an index past the array's end throws.
		if (RV.saveData.teachIndex[index] == step) {
			RV.teach.index = index;
			return true;
		} else {
			return false;
		}
	}

	/**闪现辅助
	 * @param color 颜色
	 * @param time 时间*/
	public static void flash(IColor color, int time) {
		// Any earlier flash is disposed first, so at most one flash overlay is held in RV.Flash.
		if (RV.Flash != null) {
			RV.Flash.dispose();
			RV.Flash = null;
		}
		// A 1×1 sprite is scaled to the game size and placed at z 100000, then fades from 1 to 0
		// over the given time.
		RV.Flash = new ISprite(1, 1, color);
		RV.Flash.setZ(100000);
		RV.Flash.zoomX = IVal.GWidth;
		RV.Flash.zoomY = IVal.GHeight;
		RV.Flash.fade(1, 0, time);
	}

	/**获取反转后的XOR密钥
	 * @param XORData 未使用
	 * @return 新的密码*/
	public static String GetXorKey(String XORData) {
		// Returns the characters of RV.XOR in reverse order, for example "abc" becomes "cba".
		char[] xorTemp = RV.XOR.toCharArray();
		char[] useXorTemp = new char[xorTemp.length];
		for (int i = 0; i < xorTemp.length; i++) {
			useXorTemp[xorTemp.length - i - 1] = xorTemp[i];
		}
		return new String(useXorTemp);
	}

	/**生成一个黑色透明的遮罩
	 * @param z 层级
	 * @return ISprite*/
	public static ISprite MakerMask(int z) {
		// The mask covers the game size and has an alpha of 150 out of 255. It starts hidden.
		ISprite zz = new ISprite(IVal.GWidth, IVal.GHeight, new IColor(0, 0, 0, 150));
		// The z order comes from the caller, and the mask stays hidden until the caller sets
		// visible.
		zz.setZ(z);
		zz.visible = false;
		return zz;
	}

	/**尝试加载图片
	 * @param str 名称
	 * @return Bitmap*/
	public static Bitmap LoadPark(String str) {
		// Images under the "game/" root; LoadRes reads the "res/" root, and the caches below build
		// their keys from these same prefixes.
		return IBitmap.ABitmap("game/" + str);
	}
	/**尝试加载图片
	 * @param str 名称
	 * @param size 图片大小
	 * @return Bitmap*/
	public static Bitmap LoadPark(String str, int size) {
		return IBitmap.ABitmap("game/" + str);
	}

	/**读取资源
	 * @param path 资源路径
	 * @return Bitmap*/
	public static Bitmap LoadRes(String path) {
		return IBitmap.ABitmap("res/" + path);
	}
	
	/**缓存加载资源图片
	 * @param path 资源路径
	 * @return Bitmap*/
	public static Bitmap cacheBitmapA(String path){
		// The key carries the "res/" prefix, so it cannot clash with the "game/" keys that
		// cacheBitmapR stores in the same map. A null load result is stored, but the null check
		// makes the next call try loading again.
		Bitmap bmp;
		if(RV.cacheBitmap.get("res/" + path)!=null){
			bmp=RV.cacheBitmap.get("res/" + path);
		}else{
			bmp= RF.LoadRes(path);
			RV.cacheBitmap.put("res/" + path, bmp);			
		}
		return bmp;
	}
	/**缓存加载游戏图片
	 * @param path 资源路径
	 * @return Bitmap*/
	public static Bitmap cacheBitmapR(String path){
		// Same caching as cacheBitmapA, with "game/" keys in RV.cacheBitmap.
		Bitmap bmp;
		if(RV.cacheBitmap.get("game/" + path)!=null){
			bmp=RV.cacheBitmap.get("game/" + path);
		}else{
			bmp= RF.LoadPark(path);
			RV.cacheBitmap.put("game/" + path, bmp);			
		}
		return bmp;
	}

	/**添加资源
	 * @param path 资源路径
	 * @return Bitmap*/
	public static Bitmap CacheRes(String path) {
		// Uses RV.resCache, keyed by the bare path. A missing or recycled bitmap is loaded again
		// and replaces the old entry.
		Bitmap bmp = RV.resCache.get(path);
		if (bmp == null||bmp.isRecycled()) {
			bmp = RF.LoadRes(path);
			RV.resCache.put(path, bmp);
		}
		return bmp;
	}

	/**
	 * Same reload-on-missing-or-recycled rule as CacheRes, loading from the "game/" root into the
	 * same RV.resCache map.
	 */
	public static Bitmap CachePark(String path) {
		Bitmap bmp = RV.resCache.get(path);
		if (bmp == null||bmp.isRecycled()) {
			bmp = RF.LoadPark(path);
			RV.resCache.put(path, bmp);
		}
		return bmp;
	}

	/**获取主色调
	 * @return IColor*/
	public static IColor gc1() {
		return IColor.CreatColor(205, 68, 101);
	}
	/**获取主色调
	 * @return IColor*/
	public static IColor gc2() {
		return IColor.CreatColor(175, 130, 192);
	}
	/**获取主色调
	 * @return IColor*/
	public static IColor gc3() {
		return IColor.CreatColor(57, 58, 63);
	}
	/**获取主色调
	 * @return IColor*/
	public static IColor gc4() {
		return IColor.CreatColor(48, 17, 17);
	}
	/**获取主色调
	 * @return IColor*/
	public static IColor gc5() {
		return IColor.CreatColor(197, 92, 41);
	}
	/**获取主色调
	 * @return IColor*/
	public static IColor gc6() {
		return IColor.CreatColor(249, 17, 28);
	}
	/**获取主色调
	 * @return IColor*/
	public static IColor gc7() {
		return IColor.CreatColor(32, 158, 15);
	}

	/**创建上下抖动效果
	 * @param sprite 抖动对象*/
	public static void SJump(ISprite sprite) {
		// First squashes the sprite to 90% height over 20 frames while moving it down by 10% of
		// its height, so a 100-pixel sprite moves 10 pixels. It then restores full height, rises 8
		// pixels above the start and settles back at x, y.
		float x = sprite.x;
		float y = sprite.y;
		sprite.addAction(IPlane.action.zoom, 1f, 0.9f, 20);
		sprite.addAction(IPlane.action.move, x, y + sprite.height * (1f - 0.9f), 20);
		sprite.addAction(IPlane.action.wait, 26);
		sprite.addAction(IPlane.action.zoom, 1f, 1f, 20);
		sprite.addAction(IPlane.action.move, x, y - 8, 12);
		sprite.addAction(IPlane.action.wait, 12);
		sprite.addAction(IPlane.action.move, x, y, 8);
		sprite.addAction(IPlane.action.wait, 16);
	}

	/**创建兑换装备窗口
	 * @param titleString 标题
	 * @param okString 确定按键内容
	 * @param canleString 取消按键内容
	 * @return OMessageBox*/
	public static OMessageBox addEquipMessageBox(String titleString,
			String okString, String canleString) {
		// The tag holds the gem price written in the text, 500, so the caller can read the cost
		// back from the box.
		String disString = "是否花费500钻石兑换500张装备兑换券？";
		OMessageBox msgBox = new OMessageBox(titleString, disString, okString, canleString);
		msgBox.tag = 500;
		return msgBox;
	}
	/**创建兑换宠物窗口
	 * @param titleString 标题
	 * @param okString 确定按键内容
	 * @param canleString 取消按键内容
	 * @return OMessageBox*/
	public static OMessageBox addPetMessageBox(String titleString,
			String okString, String canleString) {
		String disString = "是否花费500钻石兑换500张宠物兑换券？";
		OMessageBox msgBox = new OMessageBox(titleString, disString, okString, canleString);
		msgBox.tag = 500;
		return msgBox;
	}
	/**创建兑换金币窗口
	 * @param titleString 标题
	 * @param okString 确定按键内容
	 * @param canleString 取消按键内容
	 * @return OMessageBox*/
	public static OMessageBox addGoldMessageBox(String titleString,
			String okString, String canleString) {
		// The exchange cap comes from the VIP config for the player's VIP level, while the use
		// count comes from RV.User.
		CVip vipData = LBase.getVipConfWithLevel(RV.player.vipLevel
				.level.level);
		int nowTimes=RV.User.getTimesMaker("exchange_money");
		int maxTimes=vipData.goldTimes;
		// The price grows with the exchanges already made. Example: after 2 exchanges at job level
		// 3, the box asks 40 gems for 125000 gold, and a first exchange costs 0.
		int needGem = 20 * nowTimes;
		int gold = 25000 * RV.User.jobLevel + 50000;
		String msgString = "是否花费" + needGem
				+ "钻石兑换" + gold + "金币？"+"已兑换"+nowTimes+"/"+maxTimes;
		OMessageBox box=new OMessageBox(titleString, msgString, "确定", "取消");
		box.tag=needGem;
		return box;
	}
	/**创建兑换体力窗口
	 * @param titleString 标题
	 * @param okString 确定按键内容
	 * @param canleString 取消按键内容
	 * @return OMessageBox*/
	public static OMessageBox addEnergyMessageBox(String titleString,
			String okString, String canleString) {
		CVip vipData = LBase.getVipConfWithLevel(RV.player.vipLevel
				.level.level);
		int nowTimes=RV.User.getTimesMaker("exchange_energy");
		int maxTimes=vipData.energyTimes;
		// The energy price starts at 100 and adds 50 per exchange already made, so the third
		// exchange (nowTimes 2) costs 200 gems.
		int needGem = 100 + 50 * nowTimes;
		OMessageBox box=new OMessageBox(
				titleString,
				"是否花费"
						+ needGem
						+ "钻石兑换120点体力？已兑换"
						+ nowTimes
						+ "/" + maxTimes, "确定", "取消");
		box.tag=needGem;
		return box;
	}

	/**创建按键上下抖动效果
	 * @param button 抖动按键*/
	public static void BJump(IButton  button) {
		// The same squash, rise and settle sequence as SJump, driven through the button's setters.
		float x = button.getX();
		float y = button.getY();
		button.setAction(IPlane.action.zoom, 1f, 0.9f, 20);
		button.setAction(IPlane.action.move, x, y + button.height() * (1f - 0.9f), 20);
		button.setAction(IPlane.action.wait, 26);
		button.setAction(IPlane.action.zoom, 1f, 1f, 20);
		button.setAction(IPlane.action.move, x, y - 8, 12);
		button.setAction(IPlane.action.wait, 12);
		button.setAction(IPlane.action.move, x, y, 8);
		button.setAction(IPlane.action.wait, 16);
	}

	/**创建边框
	 * @param fbmp 目标图片
	 * @param bmp 边框资源(9个)
	 * @param w 宽度
	 * @param h 高度
	 * @param x 位置x
	 * @param y 位置y*/
	public static void drawFrame(Bitmap fbmp, Bitmap[] bmp, int w, int h, int x,
			int y) {
		// Nine-slice drawing: 0, 2, 5 and 7 are the top-left, top-right, bottom-left and
		// bottom-right corners; 1 and 6 are the top and bottom edges; 3 and 4 are the left and
		// right edges; 8 is the centre. The corners are drawn unscaled first.
		int width = w;
		int height = h;
		Canvas g = new Canvas(fbmp);
		g.drawBitmap(bmp[0], x, y, null);
		g.drawBitmap(bmp[2],
				x + width - bmp[2].getWidth(), y, null);
		g.drawBitmap(bmp[5], x, y
				+ height - bmp[5].getHeight(), null);
		g.drawBitmap(bmp[7], x
				+ width - bmp[7].getWidth(), y + height
				- bmp[7].getHeight(), null);
		// The interior size is taken from the top corners' widths and the left corners' heights.
		// Example: w = 200 with 20-pixel corners leaves 160, so a 10-pixel top edge is stretched
		// 16 times.
		width = width - bmp[0].getWidth() - bmp[2].getWidth();
		height = height - bmp[0].getHeight()
				- bmp[5].getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = width / (float) bmp[1].getWidth();
		matrix.postScale(scaleWidth, 1);
		matrix.postTranslate(bmp[0].getWidth() + x, y);
		g.drawBitmap(bmp[1], matrix, null);
		Matrix matrix1 = new Matrix();
		matrix1.postScale(scaleWidth, 1);
		// The bottom edge reuses the top edge's horizontal scale, so bmp[6] must share bmp[1]'s
		// width for the strip to fill the gap.
		matrix1.postTranslate(bmp[5].getWidth() + x, y + h
				- bmp[6].getHeight());
		g.drawBitmap(bmp[6], matrix1, null);
		Matrix matrix2 = new Matrix();
		float scaleHeight = height / (float) bmp[3].getHeight();
		matrix2.postScale(1, scaleHeight);
		matrix2.postTranslate(x, bmp[0].getHeight() + y);
		g.drawBitmap(bmp[3], matrix2, null);
		Matrix matrix3 = new Matrix();
		matrix3.postScale(1, scaleHeight);
		matrix3.postTranslate(x + w
				- bmp[4].getWidth(), bmp[0].getHeight()
				+ y);
		g.drawBitmap(bmp[4], matrix3, null);
		Matrix matrix4 = new Matrix();
		// The centre is stretched on both axes to fill the interior size found above.
		scaleWidth = width / (float) bmp[8].getWidth();
		scaleHeight = height / (float) bmp[8].getHeight();
		matrix4.postScale(scaleWidth, scaleHeight);
		matrix4.postTranslate(bmp[0].getWidth() + x, bmp[0]
				.getHeight() + y);
		g.drawBitmap(bmp[8], matrix4, null);

	}

	/**获取人物头像
	 * @param name 人物name
	 * @return Bitmap*/
	public static Bitmap getFace(String name) {
		// The name is normalised with toRegular before the RV.face lookup. When loading gives
		// null, the face_404.png resource is used instead.
		String s = ISprite.toRegular(name);
		Bitmap bmp = RF.LoadPark("face/"
				+ RV.face.get(s) + ".png");
		if (bmp == null) {
			bmp = RF.LoadRes("face_404.png");
		}
		return bmp;
	}
	/**获取默认玩家头像
	 * @return Bitmap*/
	public static Bitmap getDFace() {
		return RF.LoadPark("face/face_user.png");
	}
	/**获取玩家头像
	 * @return Bitmap*/
	public static Bitmap getUserFace() {
		Bitmap dface;
		// Face values above 50 select a photo file on the SD path. decodeFile returns null when
		// that file is missing or cannot be decoded, and then the default face is used.
		if (RV.User.face > 50) {
			dface=BitmapFactory.decodeFile(RV.SDPath+"myself.png");
			if(dface==null){
				dface=getDFace();
			}
		} else {
			dface = getDFace();
		}
		return dface;
	}

	/**创建升级窗口
	 * @return OLevelUp*/
	public static OLevelUp makeLevelUp() {
		// tempBase is the per-level stat gain, level + 5 + level/2, the same formula
		// pvpStringToActor sums. Example: at level 4, tempBase is 11, so power loses 66 and each
		// other stat loses 11 to give the old values.
		int tempBase = Integer.valueOf(RV.User.level.level + 5
				+ RV.User.level.level / 2);
		int[] oldStatus = new int[7];
		for (int i = 0; i < oldStatus.length; i++) {
			if (i == 0) {
				oldStatus[i] = RV.User.power - tempBase * 6;
			} else {
				// Slots 1 to 6 read status[0] to status[5], so realStatus.status needs at least
				// six entries.
				oldStatus[i] = RV.User.realStatus.status[i - 1]
						- tempBase;
			}
		}
		int[] nowStatus = new int[7];
		for (int i = 0; i < nowStatus.length; i++) {
			if (i == 0) {
				nowStatus[i] = RV.User.power;
			} else {
				nowStatus[i] = RV.User.realStatus.status[i - 1];
			}
		}
		return new OLevelUp(RV.User.level.level - 1,
				RV.User.level.level, oldStatus, nowStatus);
	}

	/**将小时转为string显示
	 * @param s 秒
	 * @return String*/
	public static String makerHour(int s) {
		// Truncates rather than rounds: 5400 seconds gives "1小时" and 59 seconds gives "0分钟".
		String time;
		if (s >= 3600) {
			time=new StringBuilder(String.valueOf(s / 3600)).append("小时").toString();
		} else {
			time=new StringBuilder(String.valueOf(s / 60)).append("分钟").toString();
		}
		return time;
	}

	/**将小时转为string显示
	 * @param s 秒
	 * @return String*/
	public static String makerHourTime(int s) {
		// Drops the seconds: 3725 gives "1时2分", and under an hour only whole minutes are shown.
		String time;
		if (s >= 3600) {
			time=new StringBuilder(String.valueOf(s / 3600)).append("时")
					.append(s / 60 % 60).append("分").toString();
		} else {
			time=new StringBuilder(String.valueOf(s / 60)).append("分").toString();
		}
		return time;
	}

	/**将秒转为string显示
	 * @param s 秒
	 * @return String*/
	public static String makerTime(int s) {
		// Example: 3725 gives "1时2分5秒", 125 gives "2分5秒" and 45 gives "45秒".
		String time;
		if (s >= 3600) {
			time=new StringBuilder(String.valueOf(s / 3600)).append("时")
					.append(s / 60 % 60).append("分").append(s % 60)
					.append("秒").toString();
		} else if (s >= 60) {
			time=new StringBuilder(String.valueOf(s / 60)).append("分")
					.append(s % 60).append("秒").toString();
		} else {
			time=new StringBuilder(String.valueOf(s)).append("秒").toString();
		}
		return time;
	}

	/**倒计时秒转string*/
	public static String makerTimeAll(int s) {
		String time;
		// Formats the absolute value and adds the sign at the end, so -65 gives "-00:01:05". Hours
		// are not capped at two digits: 360000 gives "100:00:00".
		int sn = Math.abs(s);
		if (sn >= 3600) {
			time =new StringBuilder(String.format("%02d", sn / 3600)).append(":").append(String
					.format("%02d", sn / 60 % 60)).append(":").append(String.format(
					"%02d", sn % 60)).toString();
		} else if (sn >= 60) {
			time = "00:" + String.format("%02d", sn / 60) + ":"
					+ String.format("%02d", sn % 60);
		} else {
			time = "00:00:" + String.format("%02d", sn);
		}
		if (s < 0) {
			time = "-" + time;
		}
		return time;
	}

	/**版本pvp转角色数据*/
	public static DActor pvpStringToActor(String str) {
		DActor actor = new DActor();
		// The string needs at least three "_"-separated parts: part 1 is the name and part 2 the
		// level, and part 0 is not read.
		String[] strs = str.split("_");
		int level = Integer.valueOf(strs[2]);
		actor.name = strs[1];
		actor.level.level = level;
		int baseAdd = 0;
		// Sums the per-level gain for every level up to the given one. Example: level 3 gives 6 +
		// 8 + 9 = 23, which becomes each of the six base stats, and power becomes 138.
		for (int i = 1; i <= level; i++) {
			baseAdd += i + 5 + i / 2;
		}
		for (int i = 0; i < 6; i++) {
			actor.baseStatus.status[i] = baseAdd;
		}
		// Called only after all six base stats are set.
		actor.setRealStatus();
		HashMap<String, Integer> defaultShow = new HashMap<String, Integer>();
		defaultShow.put("1", 3);
		defaultShow.put("2", 5);
		defaultShow.put("3", 8);
		actor.defaultShow = defaultShow;
		actor.userPets = new String[] { "", "", "" };
		actor.power = (baseAdd) * 6;
		return actor;
	}
	public static String typeForName(int type){
		// Valid types are 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
		String[] strs=new String[]{"体能","颜值","才艺","造型","名气","活跃"};
		return strs[type];
	}
	public static void sceneStart2(final IPlane.OnEndWait event){
		LPetal.Play(0.3f, 0.6f, 30);
		// Flash2 is created once and kept in RV at z 99997, and later calls only queue new actions
		// on it.
		if(RV.Flash2==null){
			RV.Flash2 = new ISprite(1, 1, IColor.White());
			RV.Flash2.setZ(99997);
			RV.Flash2.zoomX = IVal.GWidth;
			RV.Flash2.zoomY = IVal.GHeight;
		}
		// Fades white in over 60 frames, then waits 60 before the listener runs.
		RV.Flash2.addAction(IPlane.action.fade,0,1,60);
		RV.Flash2.addAction(IPlane.action.wait,60);
		RV.Flash2.setOnEndWait(new IPlane.OnEndWait() {
			@Override
			public void endDo(IPlane e) {
				// Clears its own listener before calling the event, then starts the fade-out. The
				// event receives null rather than the plane.
				RV.Flash2.setOnEndWait(null);
				event.endDo(null);
				sceneEnd2();
			}
		});
		// isdo is set as soon as the fade-in is queued, so updateTouch blocks input until
		// sceneEnd2's listener clears it.
		RV.isdo=true;
}
	public static void sceneEnd2(){
		// Relies on Flash2 having been created by sceneStart2. The fade-out takes 20 frames and is
		// followed by a 20-frame wait.
		RV.Flash2.addAction(IPlane.action.fade,0,20);
		RV.Flash2.addAction(IPlane.action.wait,20);
		RV.Flash2.setOnEndWait(new IPlane.OnEndWait() {
			@Override
			public void endDo(IPlane e) {
				// Input is released only when the fade-out ends, and the listener then removes
				// itself.
				RV.isdo=false;
				RV.Flash2.setOnEndWait(null);
			}
		});
	}
	public static void sceneStart(final IPlane.OnEndWait event){
		// The old listener is cleared before the new actions are queued, and the caller's event is
		// attached only after them.
		RV.cloud[0].visible = true;
		RV.cloud[1].visible = true;
		RV.cloud[0].setOnEndWait(null);
		RV.cloud[0].addAction(IPlane.action.move,-960, 0, -400, 0,60);
		RV.cloud[0].addAction(IPlane.action.wait,60);
		RV.cloud[1].slide(480, 0, -80, 0, 60);
		RV.cloud[0].setOnEndWait(event);
		// isCloud stays set until sceneEnd is called, so updateTouch keeps returning true during
		// the cloud cover.
		RV.isCloud=true;
	}
public static void sceneEnd(){
	// The wind sound's volume is the saved sound setting times 40.
	IAudio.PalyerVoice("music/system/wind.wav", RV.saveData.sound*40);
	RV.cloud[0].slide(-400, 0, -960, 0,40);
	RV.cloud[1].slide(-80, 0,480, 0, 40);
	RV.cloud[0].setOnEndWait(null);
	// The flag is cleared at once, not when the slide ends, so input resumes while the clouds are
	// still moving.
	RV.isCloud=false;
}
@SuppressLint("UseSparseArrays")
public static DFunction getFunctions(int level){
	// The map is rebuilt on each call and matched on the exact level only, so 16 gives the pet
	// entry and 17 gives null.
	HashMap<Integer, DFunction> map=new HashMap<Integer,DFunction>();
	map.put(3, new DFunction("人物", "main/icon/m_actor_0.png","actor"));
	map.put(5, new DFunction("在线礼包", "main/icon/n_line_0.png","line"));
	map.put(6, new DFunction("七日礼包", "main/icon/n_seven_0.png","seven"));
	map.put(9, new DFunction("签到", "main/icon/n_sgin_0.png","sgin"));
	map.put(12, new DFunction("回收站", "main/icon/n_return_0.png","return"));
	map.put(15, new DFunction("宝石", "main/icon/n_gem_0.png","gem"));
	map.put(16, new DFunction("宠物", "main/icon/m_pet_0.png","pet"));
	map.put(18, new DFunction("职业手册", "main/icon/n_job_0.png","job"));
	map.put(23, new DFunction("练习室", "main/icon/m_study_0.png","study"));
	map.put(26, new DFunction("荣耀殿堂", "main/icon/n_glory_0.png","glory"));
	map.put(29, new DFunction("公司", "main/icon/n_company_0.png","company"));
	map.put(34, new DFunction("挑战赛", "main/icon/big_pvp_0.png","pvp"));
	map.put(37, new DFunction("喵喵市场", "main/icon/n_cat_0.png","cat"));
	map.put(40, new DFunction("约会", "main/icon/big_date_0.png","date"));
	map.put(43, new DFunction("每日任务", "main/icon/n_task_0.png","task"));
	return map.get(level);
}
public static DSever findServer(int id){
	// Scans the groups in order and returns the first server with a matching id, or null when none
	// matches.
	for (int i = 0; i < RV.seversList.size(); i++) {
		List<DSever> severs=RV.seversList.get(i).severs;
		for (int j = 0; j < severs.size(); j++) {
			if(severs.get(j).id==id){
				return severs.get(j);
			}
		}
	}
	return null;
}
public static DSever getLastServer(){
	// Returns the last server of the last group. An empty group list or an empty last group
	// throws.
	List<DSever> severs=RV.seversList.get(RV.seversList.size()-1).severs;
	return severs.get(severs.size()-1);
}
public static void addTalkdata(String event,String other){
	try {
		// Any exception from the analytics call is caught and dropped, so event logging cannot
		// stop the game.
		TCAgent.onEvent(RV.activity, event, other);
	} catch (Exception e) {
	}
}
}

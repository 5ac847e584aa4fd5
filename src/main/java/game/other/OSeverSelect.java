/*
 * Shows a server-picking popup over the title scene. It has a mask and a centered panel, one
 * district check per entry of RV.seversList in a scrolling viewport, and the selected district's
 * servers as buttons in a second viewport. It also adds a recommended-server button, a last-login
 * button when that server is found, and a close button. The constructor builds everything and then
 * groups the panel widgets for RF.windowsZoom. The owner calls update() each frame; picking a
 * server hands it to the title scene's drawSeverButton, and any pick or close disposes all widgets
 * before calling end.endDo(null).
 */
package game.other;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DSever;
import game.data.DSeverRect;
import game.root.RF;
import game.root.RV;
import game.scene.STitle;

import java.util.ArrayList;
import java.util.List;

public class OSeverSelect {

	/**
	 * Callback run after a pick or a close; update() calls it with no null check, so the owner has
	 * to assign it before any click can happen.
	 */
	public OEndDo end;

	/**
	 * Mask at z 9998, one below the panel at 9999 and two below the widgets at 10000, so it sits
	 * under the whole popup.
	 */
	ISprite backZZ = RF.MakerMask(9998);
	ISprite back;
	IButton closeButton;
	IButton lastSelectButton;
	IButton recommendIButton;
	IViewport severViewport;
	IViewport disViewport;
	List<Object> zoomList;
	boolean isselect;
	// 服务器列表box
	List<ICheck> serverRectChecks;
	// 服务器列表
	List<IButton> severList;
	STitle titleSence;
	/**
	 * Index into RV.seversList of the district whose servers drawServerList() shows;
	 * updateCheckBox() changes it.
	 */
	int nowSelectRect;

	public OSeverSelect(STitle scene) {
		backZZ.x = 0;
		backZZ.y = 0;
		backZZ.fade(0, 1, 20);
		backZZ.visible = true;

		back = new ISprite(RF.LoadRes("title/server/back.png"));
		// Centers the panel on a 480 by 800 layout; a 440-wide image gets x = (480 - 440) / 2 =
		// 20.
		back.x = (480 - back.width) / 2;
		back.y = (800 - back.height) / 2;
		back.setZ(9999);

		// District column at the panel's left and server column to its right, both 378 tall; only
		// severViewport gets updateMove() calls in update().
		severViewport = new IViewport(back.x + 20, back.y + 225, 150, 378);
		severViewport.dir = IViewport.Dir.Vertical;
		severViewport.isAutoMove = true;
		severViewport.setZ(10000);

		disViewport = new IViewport(back.x + 170, back.y + 230, 220, 378);
		disViewport.setZ(10000);

		isselect = false;
		serverRectChecks = new ArrayList<ICheck>();
		severList = new ArrayList<IButton>();
		this.titleSence = scene;

		initSeverBox();

		// 默认显示最后一个区的服务器
		nowSelectRect = RV.seversList.size() - 1;
		// nowSelectRect now points at the last district, the same one initSeverBox() pre-checks;
		// with an empty RV.seversList it is -1 and get(-1) throws.
		drawServerList();
		initLastSelectISprite();
		initNewSelectISprite();
		initCloseBUtton();
		// Runs last because it reads closeButton and recommendIButton, which stay null until their
		// init methods have run.
		zoomAction();
	}

	/**
	 * Collects the panel, the optional last-login button, the close and recommended buttons and
	 * every district check into a new list for RF.windowsZoom; server buttons and viewports are
	 * left out.
	 */
	public void zoomAction() {
		zoomList = new ArrayList<Object>();
		zoomList.add(back);
		if (lastSelectButton != null) {
			zoomList.add(lastSelectButton);
		}
		zoomList.add(closeButton);
		zoomList.add(recommendIButton);
		for (int i = 0; i < serverRectChecks.size(); i++) {
			zoomList.add(serverRectChecks.get(i));
		}
		RF.windowsZoom(zoomList);
	}

	public void initCloseBUtton() {
		closeButton = new IButton(RF.LoadRes("title/server/button_close_0.png"),
				RF.LoadRes("title/server/button_close_1.png"));
		closeButton.setX(back.x + 375);
		closeButton.setY(back.y + 5);
		closeButton.setZ(10000);
		closeButton.click = new ISound("sound/close.wav", 70);
	}

	/**
	 * 最近登录过的服务器(最近玩的服务器)
	 */
	public void initLastSelectISprite() {
		// The lookup runs before the -1 test; a -1 id or a missing server returns early and leaves
		// lastSelectButton null, which zoomAction(), update() and dispose() all check for.
		DSever server = RF.findServer(RV.saveData.lastLoginSeverId);
		if (RV.saveData.lastLoginSeverId == -1 || server == null)
			return;
		lastSelectButton = new IButton(RF.LoadRes("title/server/button_item_0.png"),
				RF.LoadRes("title/server/button_item_1.png"), "   ", null, true);
		ISprite lastSelectISprite = lastSelectButton.getSprite();
		// Uses fixed screen coordinates rather than offsets from back; the recommended button sits
		// 48 px lower at y 203.
		lastSelectButton.setX(215);
		lastSelectButton.setY(155);
		lastSelectButton.setZ(10000);

		String severRectName = server.rect.name;
		String disString = severRectName + " " + server.name;
		int posx = 16;
		// Text starts 16 px in and 10 px above the vertical center, reading as district name, a
		// space, then server name.
		int posy = lastSelectISprite.height / 2 - 10;
		lastSelectISprite.drawText("\\c[244,237,255]\\s[18]" + disString, posx, posy, 2, RF.gc2());
		lastSelectISprite.updateBitmap();
		// The server id goes into tag so update() can cast it back to Integer and look the server
		// up again.
		lastSelectButton.tag = server.id;
	}

	public void initNewSelectISprite() {
		recommendIButton = new IButton(RF.LoadRes("title/server/button_item_0.png"),
				RF.LoadRes("title/server/button_item_1.png"), "   ", null, true);
		ISprite recomSprite = recommendIButton.getSprite();
		recommendIButton.setX(215);
		recommendIButton.setY(203);
		recommendIButton.setZ(10000);

		// There is no null check here, so RF.getLastServer() has to return a server whose district
		// is set.
		DSever severData = RF.getLastServer();
		String rectNameString = severData.rect.name;
		String severNameString = severData.name;

		String disString = rectNameString + " " + severNameString;

		int posx = 16;
		int posy = recomSprite.height / 2 - 10;

		recomSprite.drawText("\\c[244,237,255]\\s[18]" + disString, posx, posy, 2, RF.gc2());
		recomSprite.updateBitmap();
		recommendIButton.tag = severData.id;

	}

	public void initSeverBox() {
		RF.findServer(RV.saveData.lastLoginSeverId);

		for (int i = 0; i < RV.seversList.size(); i++) {
			DSeverRect sr = RV.seversList.get(i);
			// 最后一个区默认选中
			ICheck checkTemp = new ICheck(RF.LoadRes("title/server/button_district_0.png"),
					RF.LoadRes("title/server/button_district_1.png"), " ", severViewport,
					i == RV.seversList.size() - 1);

			checkTemp.setX(0);
			// Stacks checks 45 px apart from y 20 inside severViewport: district 0 at 20, district
			// 1 at 65, district 2 at 110.
			checkTemp.setY(i * 45 + 20);
			checkTemp.setZ(10000);

			String nameString = sr.name;
			int posy = checkTemp.getHeight() / 2 - 8;
			// Centers the name: a 120-wide check with 60-wide text gives posx = 60 - 30 = 30.
			int posx = checkTemp.getWidth() / 2 - IFont.GetWidth(nameString, 18) / 2;

			ISprite temp = checkTemp.getText();
			temp.drawText("\\c[244,237,255]\\s[18]" + nameString, posx, posy, 2, new IColor(246, 112, 166));

			serverRectChecks.add(checkTemp);
			checkTemp.setOtherCheck(serverRectChecks);

		}
	}

	public void drawServerList() {

		// Appends to severList without clearing it, so replacing a district needs the list emptied
		// first, as redrawSeverList() does in its last fade callback.
		for (int i = 0; i < RV.seversList.get(nowSelectRect).severs.size(); i++) {
			IButton tempButton = new IButton(RF.LoadRes("title/server/button_item_0.png"),
					RF.LoadRes("title/server/button_item_1.png"), "  ", disViewport, true);
			tempButton.setX(10);
			// Each row starts more than 800 px down and setSlideTo gives its resting place: row 2
			// starts at y 880, targets (10, 90) and gets 26 as third argument.
			tempButton.setY(i * 35 + 10 + 800);
			tempButton.setSlideTo(10, i * 40 + 10, i * 3 + 20);
			tempButton.setZ(10000);

			ISprite temp = tempButton.getSprite();

			DSever severTempDSever = RV.seversList.get(nowSelectRect).severs.get(i);

			String nameString = severTempDSever.name;
			int posX = 40;
			int posY = temp.height / 2 - 6;
			temp.drawText("\\c[244,243,255]\\s[16]" + nameString, posX, posY, 2, new IColor(212, 161, 234));

			int posy = tempButton.height() / 2 - 8;
			temp.drawBitmap(RF.LoadRes("title/icon_type_" + severTempDSever.type + ".png"), temp.width - 50,
					posy, true);

			temp.updateBitmap();
			tempButton.tag = severTempDSever.id;
			severList.add(tempButton);

		}

	}

	/**
	 * Each button fades out and disposes itself. Only the last button's fade end clears the list
	 * and draws the newly selected district. If the list is empty, the newly selected district is
	 * drawn at once.
	 */
	public void redrawSeverList() {
		if (severList.isEmpty()) {
			drawServerList();
			return;
		}
		for (int i = 0; i < severList.size(); i++) {
			// Final so the anonymous fade callback can capture and dispose this exact button.
			final IButton temp = severList.get(i);
			temp.setFadeTo(0, 20);
			// Until this last callback runs, the old buttons stay in severList and update() still
			// polls them for clicks.
			if (i == severList.size() - 1) {
				temp.getBack().setOnEndFade(new IPlane.OnEndFade() {
					@Override
					public void endDo(IPlane e) {
						temp.dispose();
						severList.clear();
						drawServerList();
					}
				});
			} else {
				temp.getBack().setOnEndFade(new IPlane.OnEndFade() {
					@Override
					public void endDo(IPlane e) {
						temp.dispose();
					}
				});
			}
		}
	}

	public void updateCheckBox() {
		// Each check with mouseOn true this frame sets nowSelectRect and calls redrawSeverList();
		// the index is only read when drawServerList() finally runs.
		for (int i = 0; i < serverRectChecks.size(); i++) {
			serverRectChecks.get(i).update();
			if (serverRectChecks.get(i).mouseOn) {
				nowSelectRect = i;
				redrawSeverList();
			}
		}
	}

	public void updateSeverList() {
	}

	public boolean update() {

		// Close is checked first and only closes: no server goes to the title scene and nothing is
		// saved.
		if (closeButton != null) {
			closeButton.update();
			if (closeButton.isClick()) {
				isselect = true;
				// dispose() runs before end.endDo(null), and the method returns at once because
				// the widget fields are now null.
				dispose();
				end.endDo(null);
				return true;

			}
		}

		if (severViewport != null) {
			severViewport.updateMove();
		}

		recommendIButton.update();
		if (recommendIButton.isClick()) {
			int id = (Integer) recommendIButton.tag;
			DSever server = RF.findServer(id);
			titleSence.drawSeverButton(server);
			isselect = true;
			dispose();
			end.endDo(null);
			return true;
		}

		if (lastSelectButton != null) {
			lastSelectButton.update();
			if (lastSelectButton.isClick()) {
				int id = (Integer) lastSelectButton.tag;
				DSever server = RF.findServer(id);
				titleSence.drawSeverButton(server);
				isselect = true;
				dispose();
				end.endDo(null);
				return true;
			}
		}
		updateCheckBox();

		// This is the only pick path that calls RV.saveData.save() before end.endDo(null).
		for (int i = 0; i < severList.size(); i++) {
			if (severList.get(i).isClick()) {
				int id = (Integer) severList.get(i).tag;
				DSever server = RF.findServer(id);
				titleSence.drawSeverButton(server);
				isselect = true;
				dispose();
				RV.saveData.save();
				end.endDo(null);
				return true;
			}
		}

		// Returns true on every path, including when nothing was clicked.
		return true;
	}

	/**
	 * Each widget is disposed once and its field nulled, so a second call skips it; both lists are
	 * emptied after their items are disposed.
	 */
	public void dispose() {
		if (backZZ != null) {
			backZZ.dispose();
			backZZ = null;
		}

		for (int i = 0; i < serverRectChecks.size(); i++) {
			serverRectChecks.get(i).dispose();
		}
		serverRectChecks.clear();

		for (int i = 0; i < severList.size(); i++) {
			severList.get(i).dispose();
		}
		severList.clear();

		if (lastSelectButton != null) {
			lastSelectButton.dispose();
			lastSelectButton = null;
		}

		if (recommendIButton != null) {
			recommendIButton.dispose();
			recommendIButton = null;
		}

		if (closeButton != null) {
			closeButton.dispose();
			closeButton = null;
		}

		if (back != null) {
			back.dispose();
			back = null;
		}

		if (severViewport != null) {
			severViewport.dispose();
			severViewport = null;
		}

		if (disViewport != null) {
			disViewport.dispose();
			disViewport = null;
		}
	}

}

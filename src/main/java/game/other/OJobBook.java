/*
 * Builds and animates a book panel for the astrolabe scene: a 464x400 page with a two-column grid
 * of twelve chapter entries, a title, the current map's name and two page-number footers, all
 * placed relative to the book sprite. The constructor loads the frames, places the book, then
 * creates and draws each layer once; updateBookDraw repaints them and also runs when the page-turn
 * animation finishes. The owner calls update each frame, which returns true while the page-turn is
 * still playing. playIconAnim places its effects at the icon whose position drawBook stored in
 * nowindex.
 */
package game.other;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;

import game.data.DStatus;
import game.root.RF;
import game.scene.SAstrolabe;

import java.util.ArrayList;
import java.util.List;

public class OJobBook {
	IAnim bookAnim;
	ISprite bookISprite, nameISprite, titleSprite, footerISprite1,
			footerISprite2;
	List<ISprite> iconSprites = new ArrayList<ISprite>();
	List<IAnim> actionsAnims = new ArrayList<IAnim>();
	/**
	 * Six effect frames shared by every animation that playIconAnim builds; dispose recycles them
	 * itself.
	 */
	Bitmap[] min;
	SAstrolabe scene;
	/**
	 * Position in iconSprites of the in-progress icon, set by drawBook and read by playIconAnim.
	 */
	int nowindex;

	public OJobBook(SAstrolabe scene) {
		this.scene = scene;
		min = new Bitmap[6];
		min[0] = RF.LoadRes(scene.pathString + "effect/anim_0.png");
		min[1] = RF.LoadRes(scene.pathString + "effect/anim_1.png");
		min[2] = RF.LoadRes(scene.pathString + "effect/anim_2.png");
		min[3] = RF.LoadRes(scene.pathString + "effect/anim_3.png");
		min[4] = RF.LoadRes(scene.pathString + "effect/anim_4.png");
		min[5] = RF.LoadRes(scene.pathString + "effect/anim_5.png");
		bookAnim = new IAnim(new Bitmap[] {
				RF.LoadRes(scene.pathString + "anim_book_0.png"),
				RF.LoadRes(scene.pathString + "anim_book_1.png"),
				RF.LoadRes(scene.pathString + "anim_book_2.png"),
				RF.LoadRes(scene.pathString + "anim_book_3.png"),
				RF.LoadRes(scene.pathString + "anim_book_4.png"),
				RF.LoadRes(scene.pathString + "anim_book_5.png"),
				RF.LoadRes(scene.pathString + "anim_book_6.png"),
				RF.LoadRes(scene.pathString + "anim_book_7.png"),
				RF.LoadRes(scene.pathString + "anim_book_8.png"),
				RF.LoadRes(scene.pathString + "anim_book_9.png"),
				RF.LoadRes(scene.pathString + "anim_book_10.png"),
				RF.LoadRes(scene.pathString + "anim_book_11.png") }, 40);
		bookAnim.setSpeed(4);
		// The page-turn layer stays hidden until playBookAnim shows it.
		bookAnim.sanim.visible = false;
		// initBook must run first, because the animation is placed at the book sprite's
		// coordinates.
		initBook();
		bookAnim.setXY(bookISprite.x, bookISprite.y);
		// When the turn ends, the animation layer fades out and the pages are repainted so they
		// show the current progress.
		bookAnim.setOnFinishAnim(new IAnim.onFinishAnim() {
			@Override
			public void finish(IAnim anim) {
				anim.sanim.visible = true;
				anim.sanim.fadeTo(0, 20);
				updateBookDraw();
			}
		});
		// Each init method creates a sprite that the matching draw method then clears and paints,
		// so all init calls come before the draws.
		initFooterSprite();
		initNameSprite();
		initTitleSprite();
		drawBook();
		drawFooterSprite();
		drawNameSprite();
		drawTitleSprite();
	}

	public void updateBookDraw() {
		drawBook();
		drawFooterSprite();
		drawNameSprite();
		drawTitleSprite();
	}

	public void initBook() {
		bookISprite = new ISprite(464, 400, IColor.Transparent());
		// Centres the book on 240 across and 400 down, then shifts it 50 lower: for a 464x400
		// sprite, x = 240 - 232 = 8 and y = 400 - 200 + 50 = 250.
		bookISprite.x = 240 - bookISprite.width / 2;
		bookISprite.y = 400 - bookISprite.height / 2 + 50;
		bookISprite.setZ(30);
	}

	/**
	 * 动态获取当前图标
	 * 
	 * @param i
	 * @return 1是正在进行的 2是完成的 0是未完成的
	 */
	public int getNowSelectStatus(int i) {
		// Entries are numbered 1 to 12 and useNum is progress mod 12. Entries up to useNum are
		// done (2), the next is in progress (1), the rest 0. Example: getNowNum() = 14 gives
		// useNum 2, so entries 1-2 return 2, entry 3 returns 1, and 4-12 return 0. Since useNum is
		// at most 11, entry 12 never shows as done.
		int status = 0;
		int useNum = scene.actorData.getNowNum() % 12;
		if (i < useNum + 1)
			status = 2;
		if (i == useNum + 1)
			status = 1;
		return status;

	}

	public void drawBook() {
		// Old overlay icons are disposed first so repeated redraws do not stack sprites.
		if (iconSprites != null) {
			for (int i = 0; i < iconSprites.size(); i++) {
				iconSprites.get(i).dispose();
			}
			iconSprites.clear();
		}
		bookISprite.clearBitmap();
		bookISprite.drawBitmap(RF.LoadRes(scene.pathString
				+ "anim_book_0.png"), 0, 0, true);
		int index = 0;
		Bitmap block = RF.LoadRes(scene.pathString + "icon_0.png");
		// i is the column (216 px apart) and j is the row (40 px apart); index counts 1..12 down
		// column 0 and then column 1.
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 6; j++) {
				index++;
				int x = i * 216 + 35;
				int y = j * 40 + 108;
				int status = getNowSelectStatus(index);
				// Entries with status 0 get no overlay. Others get a separate sprite placed in
				// screen coordinates, at the book position plus the cell offset.
				if (status != 0) {
					ISprite tempISprite = new ISprite(
							RF.LoadRes(scene.pathString + "icon_"
									+ status + ".png"));
					tempISprite.x = bookISprite.x + x;
					tempISprite.y = bookISprite.y + y;
					tempISprite.setZ(35);
					tempISprite.updateBitmap();
					// The in-progress icon loops a fade and wait cycle so that it pulses.
					if (status == 1) {
						tempISprite.addAction(IPlane.action.fade, 0.2f, 15f);
						tempISprite.addAction(IPlane.action.wait, 15f);
						tempISprite.addAction(IPlane.action.fade, 1f, 15f);
						tempISprite.addAction(IPlane.action.wait, 15f);
						tempISprite.actionLoop = true;// 设置循环
						nowindex = iconSprites.size();// 位置索引
					}
					iconSprites.add(tempISprite);
				}
				x = x + 25;
				y = y - 2;
				// The bonus is (map id + 1)^2 * 7, for example 63 when the id is 2. All twelve
				// entries show the same bonus.
				int disStatus = (scene.nowMap.id + 1) * (scene.nowMap.id + 1)
						* 7;
				// The label uses the row j, so both columns read chapters 1 to 6 with the same
				// statusName entries. statusName needs at least six entries.
				String disString = "第" + (j + 1) + "章" + "：+" + DStatus.statusName[j]
						+ "：" + disStatus;
				String colString = RF.colorToString(RF
						.getDefColorText());
				// The block goes back at the cell origin by undoing the +25 and -2 shifts, and the
				// text sits 25 px right of it.
				bookISprite.drawBitmap(block, x - 25, y + 2, false);// 图标
				bookISprite.drawText("\\c[" + colString + "]\\s[16]"
						+ disString, x, y, 0, null);// 文字
			}
		}
		block.recycle();
		bookISprite.updateBitmap();
	}

	public void initTitleSprite() {
		titleSprite = new ISprite(68, 48, IColor.Transparent());
		// Centres the title over the left page: a quarter of 464 is 116, minus half of 68 puts it
		// 82 px in from the book's edge.
		titleSprite.x = bookISprite.x + (bookISprite.width) / 4
				- (titleSprite.width) / 2;
		titleSprite.y = bookISprite.y + 55;
		titleSprite.setZ(35);
	}

	public void drawTitleSprite() {
		titleSprite.clearBitmap();
		String titleString = "目录";
		String colString = RF.colorToString(RF.getDefColorText());
		// Centres the text using its width at size 20, which matches the \s[20] tag.
		int x = (titleSprite.width / 2)
				- (IFont.GetWidth(titleString, 20) / 2);
		titleSprite.drawText("\\c[" + colString + "]\\s[20]" + titleString, x,
				5, 0, null);
		titleSprite.updateBitmap();
	}

	public void initNameSprite() {
		nameISprite = new ISprite(207, 90, IColor.Transparent());
		// Places the name sprite on the right page, 5 px past the middle of the book.
		nameISprite.x = bookISprite.x + (bookISprite.width) / 2 + 5;
		nameISprite.y = bookISprite.y + 15;
		nameISprite.setZ(35);
	}

	public void drawNameSprite() {
		nameISprite.clearBitmap();
		String nameString = scene.nowMap.nameString;
		// Right-aligns the name with a 5 px margin and centres it vertically; the draw call then
		// nudges it 4 px down.
		int x = nameISprite.width - IFont.GetWidth(nameString, 20) - 5;
		int y = (nameISprite.height / 2) - IFont.GetHeight(nameString, 20) / 2;
		String colString = RF.colorToString(RF.getDefColorText());
		nameISprite.drawText(
				"\\c[" + colString + "]\\s[20]" + nameString, x, y + 4, 0,
				null);
		nameISprite.updateBitmap();
	}

	public void initFooterSprite() {
		footerISprite1 = new ISprite(189, 24, IColor.Transparent());
		footerISprite1.x = bookISprite.x + 20;
		footerISprite1.y = bookISprite.y + bookISprite.height
				- footerISprite1.height - 30;
		footerISprite1.setZ(35);

		footerISprite2 = new ISprite(189, 24, IColor.Transparent());
		footerISprite2.x = bookISprite.x + (bookISprite.width) / 2 + 10;
		// Both footers share one baseline, 30 px above the book's bottom edge.
		footerISprite2.y = bookISprite.y + bookISprite.height
				- footerISprite1.height - 30;
		footerISprite2.setZ(35);
	}

	/**
	 * Gives the left page number: 1 when scene.oldMap is set. Otherwise it is 1 plus 2 for each
	 * full 12 of progress; for example, 25 gives 1 + 2*2 = 5, and the right footer shows 6.
	 */
	public int getLiftFootNum() {
		if (scene.oldMap != null)
			return 1;
		else {
			int num = 1;
			num += (scene.actorData.getNowNum() / 12) * 2;// 每12次加2页开始
			return num;
		}
	}

	public void drawFooterSprite() {
		String colString = RF.colorToString(RF.getDefColorText());
		//left
		footerISprite1.clearBitmap();
		String disString = getLiftFootNum() + "/" + scene.nowMap.maxPage;
		int x = (footerISprite1.width / 2)
				- (IFont.GetWidth(disString, 16) / 2);
		int y = 3;
		footerISprite1.drawText("\\c[" + colString + "]\\s[16]" + disString, x,
				y, 0, null);
		footerISprite1.updateBitmap();

		//right
		footerISprite2.clearBitmap();
		disString = (getLiftFootNum() + 1) + "/" + scene.nowMap.maxPage;
		x = (footerISprite2.width / 2)
				- (IFont.GetWidth(disString, 16) / 2);
		y = 3;
		footerISprite2.drawText("\\c[" + colString + "]\\s[16]" + disString, x,
				y, 0, null);
		footerISprite2.updateBitmap();
	}

	public void playBookAnim() {
		bookAnim.sanim.visible = true;
		// Shows the page-turn layer and fades it in while its frames start, so update reports busy
		// until it finishes.
		bookAnim.sanim.fade(0, 1f, 10);
		bookAnim.statr();
	}

	public void playIconAnim(int times) {
		// Previous effect animations are released and cleared before new ones are made.
		if (actionsAnims != null) {
			for (int i = 0; i < actionsAnims.size(); i++) {
				actionsAnims.get(i).disposeMin();
			}
			actionsAnims.clear();
		}
		RF.flash(IColor.White(), 10);
		// Makes one effect per step, stacked 40 px apart going down from the in-progress icon and
		// shifted 17 px up and left. Every effect shares the frames in min.
		for (int i = 0; i < times; i++) {
			IAnim anim = new IAnim(min, 40);
			anim.setXY(iconSprites.get(nowindex).x - 17, // 偏差设计
					iconSprites.get(nowindex).y + 40 * i - 17); // 偏差设计
			anim.setSpeed(3);
			anim.statr();
			actionsAnims.add(anim);
		}
	}

	/**
	 * While the page-turn is running, this returns true and does not advance the effects. After
	 * that, it advances each effect and returns false.
	 */
	public boolean update() {
		if (bookAnim != null) {
			bookAnim.update();
			if (!bookAnim.isFinishd())
				return true;
		}
		for (int i = 0; i < actionsAnims.size(); i++) {
			actionsAnims.get(i).update();
		}
		return false;
	}

	/**
	 * Releases every sprite, the shared frames, the effect animations and the page-turn animation,
	 * which is released last.
	 */
	public void dispose() {
		if (bookISprite != null)
			bookISprite.dispose();
		if (nameISprite != null)
			nameISprite.dispose();
		if (footerISprite1 != null)
			footerISprite1.dispose();
		if (footerISprite2 != null)
			footerISprite2.dispose();
		if (titleSprite != null)
			titleSprite.dispose();
		for (int i = 0; i < iconSprites.size(); i++) {
			iconSprites.get(i).dispose();
		}
		for (int i = 0; i < min.length; i++) {
			min[i].recycle();
		}
		min = null;
		if (actionsAnims != null) {
			for (int i = 0; i < actionsAnims.size(); i++) {
				actionsAnims.get(i).dispose();
			}
			actionsAnims.clear();
		}
		bookAnim.dispose();
	}
}

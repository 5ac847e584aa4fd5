/*
 * Builds and runs the main hub scene: an animated background, three currency titles, a profile
 * block with level and exp bar, a central start button and many feature buttons kept in the
 * buttons list. The constructors call selfInit, which creates everything except the four map
 * icons; update creates those when the time countdown reaches zero, and the end of their appear
 * animation runs an optional button action and then initTeach. Each update gives input to the
 * first open popup, then to the titles, start button and buttons in order, and stops at the first
 * one that consumes it. Leaving the hub means disposing this scene and assigning a new one to
 * IVal.scene, usually inside a callback given to RF.sceneStart2. Network-backed targets run as
 * RT.Event objects: event() stores its result in a field and callBackEvent() reads that field to
 * decide whether to switch.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.company.CSJoin;
import game.company.CSMain;
import game.data.DCompany;
import game.data.DFunction;
import game.data.DGlory;
import game.logic.LCompany;
import game.logic.LGameInterface;
import game.logic.LStartPow;
import game.logic.LTv;
import game.other.OBuy;
import game.other.OEndDo;
import game.other.OFirstPay;
import game.other.OLetter;
import game.other.OLineGift;
import game.other.OSeven;
import game.other.OSign;
import game.other.OStudy;
import game.other.OTask;
import game.other.OTitle;
import game.pet.SPet;
import game.petshop.PSegg;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.shop.ShopSecond;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SMain extends SBase {
	ISprite bg;
	MainButton start;
	ISprite topBlock;
	ISprite bottomBlock;
	/**
	 * Redrawn by updateAll after popups close; created at z 11 beside the start button.
	 */
	LStartPow startPow;
	OTitle rightTitle;
	OTitle gem;
	OTitle gold;
	IScrollbar expBar;
	/**
	 * Each OneButton adds itself here in its constructor, so the order of the init calls sets both
	 * click priority in update and which button findButton returns for a key.
	 */
	List<OneButton> buttons;
	/**
	 * Created only below level 43, which is why dispose checks it for null.
	 */
	ISprite funcBlock;
	LTv tvLogic;

	/**
	 * Opens the hub with no follow-up action; bg.tag stays null.
	 */
	public SMain() {
		selfInit(null);
	}

	/**
	 * The stored action runs once the map icons finish appearing. At that point it calls the
	 * matching button's doThis directly, so the level check in OneButton.update is skipped. The
	 * key must match a button that exists by then, which includes the map icons.
	 */
	public SMain(String key) {
		OEndDo end = new OEndDo() {
			public void endDo(Object how) {
				findButton(key).event.doThis();
			}
		};
		selfInit(end);
	}

	/**
	 * Setup happens in selfInit, called from the constructors, so this override is left empty.
	 */
	@Override
	public void Init() {

	}

	/**
	 * Queues tutorial tasks on RV.teach for each step RF.isTeach reports, passing a target button
	 * where there is one. It runs from the end-wait listener set in initMapIcon, after all buttons
	 * exist, so every findButton call here can find its key.
	 */
	public void initTeach() {
		// Level 10 or more marks chain 0 as done by writing 100 and saving. This is also above the
		// 57 threshold that selfInit uses for vTeach.
		if (RV.User.level.level >= 10) {
			RV.saveData.teachIndex[0] = 100;
			RV.saveData.save();
		}
		// The chain 0 checks are separate ifs, so each step that matches queues its own tasks.
		if (RF.isTeach(0, 1)) {
			RV.teach
					.addTask("\u54a6\uff1f\u597d\u50cf\u6536\u5230\u4e86\u65b0\u7684\u4fe1\u606f\u5462\uff1f\u8ba9\u6211\u4eec\u5feb\u53bb\u67e5\u770b\u4e00\u4e0b\u5427\uff01");
			RV.teach
					.addTask("\u70b9\u51fb\\c[210,20,20]\u5f00\u59cb\u884c\u7a0b\\c[57,58,63]\u3002",
							start.top);
		}
		if (RF.isTeach(0, 12)) {
			RV.teach
					.addTask("\u4e3a\u4e86\u8fd9\u4e00\u6b21\u7684\\c[210,20,20]\u4efb\u52a1\\c[57,58,63]\uff0c\u6211\u6628\u665a\u7279\u5730\u5e2e\u4f60\u51c6\u5907\u4e86\u65b0\u624b\u5927\u793c\u76d2\u3002");
			RV.teach
					.addTask("\u73b0\u5728\u70b9\u51fb\\c[210,20,20]\u80cc\u5305\\c[57,58,63]\uff0c\u53bb\u770b\u770b\u6211\u4e3a\u4f60\u51c6\u5907\u7684\u60ca\u559c\u5427\uff01",
							findButton("bag").button);
		}
		if (RF.isTeach(0, 21)) {
			RV.teach
					.addTask("\u70b9\u51fb\\c[210,20,20]\u5f00\u59cb\u884c\u7a0b\\c[57,58,63]\u3002",
							start.top);
		}
		if (RF.isTeach(0, 28)) {
			RV.teach
					.addTask("\u70b9\u51fb\\c[210,20,20]\u5546\u57ce\\c[57,58,63]\u3002",
							findButton("shop").button);
		}
		if (RF.isTeach(0, 32)) {
			RV.teach
					.addTask("\u70b9\u51fb\\c[210,20,20]\u4eba\u7269\\c[57,58,63]\u3002",
							findButton("actor").button);
		}
		if (RF.isTeach(0, 36)) {
			RV.teach
					.addTask("\u70b9\u51fb\\c[210,20,20]\u5f00\u59cb\u884c\u7a0b\\c[57,58,63]\u3002",
							start.top);
		}
		if (RF.isTeach(0, 45)) {
			RV.teach
					.addTask("\\c[210,20,20]\u707f\u70c8\\c[57,58,63]\u7ed9\u4f60\u9001\u6765\u4e86\u793c\u5305\uff01\u54fc\u6211\u5403\u918b\u4e86\uff01");
			RV.teach
					.addTask("\u5feb\u70b9\u51fb\\c[210,20,20]\u4e03\u65e5\u793c\u5305\\c[57,58,63]\u770b\u770b\u5427\uff01",
							findButton("seven").button);
		}
		if (RF.isTeach(0, 56)) {
			RV.teach
					.addTask("\u70b9\u51fb\\c[210,20,20]\u5f00\u59cb\u884c\u7a0b\\c[57,58,63]\u3002",
							start.top);
		}
		// Chains 3, 4 and 5 form one if/else-if ladder, so at most one branch is entered per call.
		// When the chain 3 opening condition holds (level 16, empty first pet slot, zero
		// sliverEggTime), the later branches are not tried, even if isTeach(3, 0) is false.
		if (RV.saveData.teachIndex[3] == 0
				&& RV.User.level.level >= 16
				&& RV.User.userPets[0].length() <= 0
				&& RV.User.sliverEggTime == 0) {
			if (RF.isTeach(3, 0)) {
				RV.teach.addTask("\u597d\u4e45\u4e0d\u89c1\uff01\u8fd8\u8bb0\u5f97\u6211\u561b\uff1f");
				RV.teach.addTask("\u636e\u8bf4\u5ba0\u7269\u5e97\u5df2\u7ecf\u5f00\u5f20\u4e86\uff01\u5feb\u8ba9\u6211\u4eec\u53bb\u770b\u770b\u5427\uff01");
				RV.teach
						.addTask("\u70b9\u51fb\\c[210,20,20]\u5ba0\u7269\u5546\u5e97\\c[57,58,63]\u3002",
								findButton("petshop").button);
			}
		} else if (RF.isTeach(3, 3)) {
			RV.teach
					.addTask("\u70b9\u51fb\\c[210,20,20]\u5ba0\u7269\\c[57,58,63]\u3002\u5feb\u53bb\u770b\u770b\u6211\u4eec\u7684\u5ba0\u7269\u5427\uff01",
							findButton("pet").button);
		} else if (RV.saveData.teachIndex[4] == 0
				&& RV.User.level.level >= 18
				&& RV.User.jobMapData.nowBookId() == 0
				&& RV.User.jobMapData.getNowNum() == 0) {
			// Chain 4 is only reached at level 18 or more, with the job map at book 0 and count 0.
			if (RF.isTeach(4, 0)) {
				RV.teach.addTask("\u7ecf\u5386\u4e86\u8fd9\u4e48\u591a\uff0c\u662f\u65f6\u5019\u4e3a\u4f60\u7684\u804c\u4e1a\u751f\u6daf\u505a\u4e00\u4e9b\u664b\u5347\u4e86\u3002");
				RV.teach
						.addTask("\u70b9\u51fb\\c[210,20,20]\u804c\u4e1a\u624b\u518c\\c[57,58,63]\u3002",
								findButton("job").button);
			}
		} else if (RV.saveData.teachIndex[5] == 0
				&& RV.User.level.level >= 40
				&& RV.User.date.main.size() <= 0
				&& RV.openDate[RV.User.storyId] == 1) {
			// Chain 5 also needs date opened for the current story and no entries in date.main.
			if (RF.isTeach(5, 0)) {
				RV.teach.addTask("\u7ea6\u4f1a\u529f\u80fd\u5df2\u7ecf\u5f00\u542f\u4e86\uff0c\u8fd8\u4e0d\u5feb\u6765\u548c\u7537\u53cb\u4f53\u9a8c\u4e00\u4e0b\u751c\u871c\u7684\u65f6\u5149\u3002");
				RV.teach
						.addTask("\u70b9\u51fb\\c[210,20,20]\u7ea6\u4f1a\\c[57,58,63]\u3002",
								findButton("date").button);
			}
		}
		// Until this runs, update returns right after the countdown step whenever vTeach is set,
		// so the hub's own controls ignore input while the map icons appear.
		vTeach = false;
	}

	public void selfInit(OEndDo end) {
		// vTeach is set only while chain 0 is below 57; otherwise it keeps its default false from
		// the field.
		if (RV.saveData.teachIndex[0] < 57) {
			vTeach = true;
		}
		// The saved music setting is multiplied by 75 to get the volume passed to StartBGM.
		IAudio.StartBGM("music/bgm_map.mp3",
				RV.saveData.music * 75);
		buttons = new ArrayList<OneButton>();
		// buttons must exist before any OneButton is built, because each constructor adds itself
		// to it.
		bg = new ISprite(RF.LoadRes("main/back.jpg"));
		// The background starts at 0.9 zoom and scaleTo brings it to 1.0 over 60, paired with a
		// slide over the same 60.
		bg.zoomX = 0.9f;
		bg.zoomY = 0.9f;
		bg.setZ(1);
		bg.scaleTo(1.0f, 1.0f, 60);
		bg.slide(-21, -5, -75, -60, 60);
		// bg.tag carries the follow-up action from the key constructor to the listener in
		// initMapIcon; it is null from the plain constructor.
		bg.tag = end;
		// update decrements this and calls initMapIcon when it reaches 0, so the map icons are
		// created 30 updates after the scene opens. Updates skipped by RF.updateTouch or a popup
		// do not count.
		time = 30;

		gem = new OTitle(2, 5, 5, 2, null, true);
		gold = new OTitle(162, 5, 5, 1, null, true);
		// gold and rightTitle share titleUpdate, which redraws only gem.
		gold.end = titleUpdate;
		rightTitle = new OTitle(322, 5, 5, 3, null, true);
		rightTitle.end = titleUpdate;

		// A transparent 304x98 canvas; drawTopBlock paints the face, frame, level and name into
		// it.
		topBlock = new ISprite(304, 98, IColor.Transparent());
		topBlock.setZ(10);
		topBlock.y = 45;
		drawTopBlock();

		startPow = new LStartPow(92, 88, 11);

		expBar = new IScrollbar(IBitmap.CBitmap(171, 12),
				RF.LoadRes("main/bar_exp_1.png"),
				RV.User.level.nowExp, RV.User.level.maxExp);
		// The bar is placed relative to topBlock, at offsets 85 and 72, so moving the block means
		// moving these too.
		expBar.setX(topBlock.x + 85);
		expBar.setY(topBlock.y + 72);
		expBar.setZ(12);

		bottomBlock = new ISprite(RF.LoadRes("main/bottom_block.png"));
		// Anchored to the bottom of the 800-high layout.
		bottomBlock.y = 800 - bottomBlock.height;
		bottomBlock.setZ(10);

		start = new MainButton(168, 644, 11);
		tvLogic = new LTv();

		initFuncBlack();

		// Order matters for findButton, which returns the first button with a key, and for update,
		// which stops at the first click.
		initBottomButton();
		initLeftBottom();
		initLeftTop();
		initRightBottom();
		initRightTop();
	}

	/**
	 * Below level 43, scans levels from current + 1 up to 43 and takes the first one where
	 * RF.getFunctions is non-null. It then draws that level with df.name on a banner. Example: at
	 * level 20 with entries at 23 and 26, the loop stops at 23.
	 */
	private void initFuncBlack() {
		if (RV.User.level.level < 43) {
			funcBlock = new ISprite(140, 30, IColor.Transparent());
			funcBlock.setZ(30);
			// Centred in the 480-wide layout: (480 - 140) / 2 = 170; y is 800 - 30 - 3 = 767.
			funcBlock.x = (480 - funcBlock.width) / 2;
			funcBlock.y = 800 - funcBlock.height - 3;

			DFunction df = null;
			int lv = 0;
			for (int i = RV.User.level.level + 1; i <= 43; i++) {
				df = RF.getFunctions(i);
				if (df != null) {
					lv = i;
					break;
				}
			}
			// If no level up to 43 has an entry, funcBlock still exists but stays blank.
			if (df != null) {
				funcBlock.clearBitmap();
				funcBlock
						.drawBitmap(RF.LoadRes("main/func_block.png"),
								0, 0, true);
				String str = lv
						+ "\u7ea7\u5f00\u542f"
						+ df.name;
				// The text is measured at size 16, matching the \s[16] tag, so (width - w) / 2
				// centres it.
				int w = IFont.GetWidth(str, 16);
				funcBlock.drawText("\\s[16]" + str, (funcBlock.width - w) / 2,
						4, 2, RF.gc3());
				funcBlock.updateBitmap();
			}
		}
	}

	/**
	 * Creates the four type-2 map icons. OneButton starts each one at zero opacity, and a move of
	 * 20 plus a fade over 30 brings it in. Date and pvp get that animation only at levels 40 and
	 * 34, matching their lv, so locked icons stay transparent as well as hidden.
	 */
	void initMapIcon() {
		OneButton b1 = new OneButton("shop", "big_shop", 320, 480, 20, 0,
				2, new EventBt() {
					@Override
					public boolean ifThis() {
						return ShopSecond.getB();
					}

					@Override
					public void doThis() {
						// Same navigation pattern as the other buttons: the callback given to
						// RF.sceneStart2 disposes this scene before installing the next one.
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SShop(1);
							}
						});
					}
				});
		b1.button.setAction(IPlane.action.move, 320, 460, 30);
		b1.button.setAction(IPlane.action.fade, 0.0f, 1.0f, 30);
		OneButton b2 = new OneButton("dress", "big_dress", 144, 382, 20, 0,
				2, new EventBt() {
					@Override
					public boolean ifThis() {
						// The point shows until the "dress" key is put into showOnePoint, which
						// happens on entering the dress scene.
						return RV.showOnePoint.get("dress") == null;
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {

							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SDress();
								RV.showOnePoint.put("dress", 0);
							}
						});

					}
				});
		b2.button.setAction(IPlane.action.move, 144, 402, 30);
		b2.button.setAction(IPlane.action.fade, 0.0f, 1.0f, 30);
		OneButton b3 = new OneButton("date", "big_date", 98, 266, 20, 40,
				2, new EventBt() {
					@Override
					public boolean ifThis() {
						return RV.User.dateTimes > 0;
					}

					@Override
					public void doThis() {
						// A story whose openDate entry is 0 gets a toast, and the hub stays.
						if (RV.openDate[RV.User.storyId] == 0) {
							MainActivity
									.ShowToast("\u672c\u6545\u4e8b\u7ebf\u7ea6\u4f1a\u6682\u672a\u5f00\u542f\uff0c\u5f00\u53d1\u7ec4\u6b63\u5728\u7206\u809d\u5f00\u53d1\u4e2d....");
						} else {
							RF.sceneStart2(new IPlane.OnEndWait() {

								@Override
								public void endDo(IPlane plane) {
									dispose();
									IVal.scene = new SDate();
								}
							});
						}
					}
				});
		if (RV.User.level.level >= 40) {
			b3.button.setAction(IPlane.action.move, 98, 246, 30);
			b3.button.setAction(IPlane.action.fade, 0.0f, 1.0f, 30);
		}
		OneButton b4 = new OneButton("pvp", "big_pvp", 283, 199, 20, 34,
				2, new EventBt() {
					@Override
					public boolean ifThis() {
						return RV.User.pvpTimes > 0;
					}

					@Override
					public void doThis() {
						// The pvp scene opens only if loadPvpData reports success.
						RV.rTask.runTask(loadPvpData);
					}
				});
		if (RV.User.level.level >= 34) {
			b4.button.setAction(IPlane.action.move, 283, 219, 30);
			b4.button.setAction(IPlane.action.fade, 0.0f, 1.0f, 30);
		}
		// After shop's move and fade, a wait of 30 is queued. The end-wait listener then runs the
		// pending key action from bg.tag and then initTeach.
		b1.button.setAction(IPlane.action.wait, 30);
		b1.button.getBack().setOnEndWait(new IPlane.OnEndWait() {
			@Override
			public void endDo(IPlane plane) {
				OEndDo end = (OEndDo) bg.tag;
				if (end != null) {
					end.endDo(null);
				}
				initTeach();
			}
		});
	}

	/**
	 * Type 1 buttons stay visible at every level; below their lv they are grayed, and a click only
	 * shows the level toast.
	 */
	void initBottomButton() {
		new OneButton("bag", "m_bag", 6, 720, 15, 0, 1,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return SBag.isJump();
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SBag();
							}
						});

					}
				});
		new OneButton("actor", "m_actor", 90, 720, 15, 0, 1,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return SActor.isJump();
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SActor(RV.User, true,
										false);
							}
						});

					}
				});
		new OneButton("pet", "m_pet", 318, 720, 15, 16, 1,
				new EventBt() {

					@Override
					public boolean ifThis() {
						return SPet.JumpPet();
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SPet();
							}
						});

					}
				});
		new OneButton("study", "m_study", 402, 720, 15, 23, 1,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return OStudy.getB();
					}

					@Override
					public void doThis() {
						// Popups are kept in fields so update can feed them input first. The end
						// callback clears the field and refreshes via updateAll, because the popup
						// may have changed user data.
						oStudy = new OStudy();
						oStudy.end = new OEndDo() {
							public void endDo(Object how) {
								oStudy = null;
								updateAll();
							}
						};
					}
				});
	}

	/**
	 * Side buttons here are type 0, hidden until the user reaches each lv.
	 */
	void initLeftBottom() {
		new OneButton("sgin", "n_sgin", 10, 645, 15, 8, 0,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return OSign.isJump();
					}

					@Override
					public void doThis() {
						oSign = new OSign();
						oSign.end = new OEndDo() {
							public void endDo(Object how) {
								oSign = null;
							}
						};
					}
				});
		new OneButton("cat", "n_cat", 10, 571, 15, 37, 0,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return RV.showOnePoint.get("cat") == null;
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane planel) {
								// The point is cleared when the cat scene opens, so it shows only
								// until the first visit.
								RV.showOnePoint.put("cat", 0);
								dispose();
								IVal.scene = new SCat();
							}
						});

					}
				});
		// The rank lists, in the gap between the seven-day gift and the cat market
		new OneButton("rank", "n_rank", 10, 497, 15, 0, 0, new EventBt() {
			@Override
			public boolean ifThis() {
				// Always false, so this button never shows a point.
				return false;
			}

			@Override
			public void doThis() {
				// Unlike most buttons, this one disposes and switches at once, without
				// RF.sceneStart2.
				dispose();
				IVal.scene = new SRank();
			}
		});
		OneButton b1 = new OneButton("seven", "n_seven", 10, 423, 15, 6,
				0, new EventBt() {
					@Override
					public boolean ifThis() {
						return OSeven.getStatus() == 1;
					}

					@Override
					public void doThis() {
						oSeven = new OSeven();
						oSeven.end = new OEndDo() {
							@Override
							public void endDo(Object how) {
								oSeven = null;
								// Closing the seven popup can continue chain 0 at step 48 by
								// pointing at the actor button.
								if (RF.isTeach(0, 48)) {
									RV.teach.addTask("\u70b9\u51fb\\c[210,20,20]\u4eba\u7269\\c[57,58,63]\u3002",
											findButton("actor").button);
								}
							}
						};
					}
				});
		// Status 2 hides the seven-day button for the whole life of this scene. OneButton.update
		// skips the level-based visibility for "seven" at status 2 so this hide stays in place.
		if (OSeven.getStatus() == 2) {
			b1.button.setVisible(false);
		}
	}

	/**
	 * Buttons along the top-left row, plus the line gift below the letter.
	 */
	void initLeftTop() {
		new OneButton("letter", "n_letter", 10, 160, 15, 0, 0,
				new EventBt() {

					@Override
					public boolean ifThis() {
						return RV.letters.size() > 0;
					}

					@Override
					public void doThis() {
						oLetter = new OLetter();
						oLetter.enddo = new OEndDo() {
							@Override
							public void endDo(Object how) {
								oLetter = null;
							}
						};
					}
				});
		new OneButton("activity", "n_activity", 84, 160, 15, 0,
				0, new EventBt() {
					@Override
					public boolean ifThis() {
						return SActivity.isJump();
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SActivity(0);
							}
						});

					}
				});
		new OneButton("task", "n_task", 158, 160, 15, 43, 0,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return OTask.isJump();
					}

					@Override
					public void doThis() {
						oTask = new OTask();
						oTask.end = new OEndDo() {
							public void endDo(Object how) {
								oTask = null;
								updateAll();
								// how is an Integer code: 1 mission, 2 cat, 3 pvp load, 4 shop 1,
								// 6 study popup, 7 actor, 8 shop 2, 9 pet, 10 jewel, 11 pay. Other
								// codes and null only close the popup. These switches skip
								// RF.sceneStart2, and updateAll has already run.
								if (how != null) {
									Integer type = (Integer) how;
									if (type == 1) {
										dispose();
										IVal.scene = new SMission(-1);
									} else if (type == 2) {
										dispose();
										IVal.scene = new SCat();
									} else if (type == 3) {
										RV.rTask.runTask(loadPvpData);
									} else if (type == 4) {
										dispose();
										IVal.scene = new SShop(1);
									} else if (type == 6) {
										// Reuses the study button's own action, so the study popup
										// gets its usual end callback.
										findButton("study").event.doThis();
									} else if (type == 7) {
										dispose();
										IVal.scene = new SActor(
												RV.User,
												true, false);
									} else if (type == 8) {
										dispose();
										IVal.scene = new SShop(2);
									} else if (type == 9) {
										dispose();
										IVal.scene = new SPet();
									} else if (type == 10) {
										dispose();
										IVal.scene = new SJewel();
									} else if (type == 11) {
										dispose();
										IVal.scene = new SPay("null");
									}
								}
							}
						};
					}
				});
		new OneButton("glory", "n_glory", 232, 160, 15, 26, 0,
				new EventBt() {

					@Override
					public boolean ifThis() {
						return RV.User.rpTimes > 0;
					}

					@Override
					public void doThis() {
						// The glory list is fetched by toGlory, which opens SGlory or shows a
						// toast.
						RV.rTask.runTask(toGlory);
					}
				});
		new OneButton("line", "n_line", 10, 234, 15, 5, 0,
				new EventBt() {

					@Override
					public boolean ifThis() {
						return OLineGift.getB();
					}

					@Override
					public void doThis() {
						oLineGift = new OLineGift();
						oLineGift.end = new OEndDo() {

							@Override
							public void endDo(Object how) {
								oLineGift = null;
							}
						};
					}
				});
	}

	/**
	 * Right-side column; each button is spaced 74 apart on y.
	 */
	void initRightBottom() {
		new OneButton("return", "n_return", 406, 636, 15, 12, 0,
				new EventBt() {
					@Override
					public boolean ifThis() {
						// Always false, so the recycle button never shows a point.
						return false;
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SRecycle();
							}
						});

					}
				});
		new OneButton("gem", "n_gem", 406, 562, 15, 15, 0,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return SJewel.haveJump();
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SJewel();
							}
						});

					}
				});

		new OneButton("petshop", "n_petshop", 406, 488, 15, 16,
				0, new EventBt() {
					@Override
					public boolean ifThis() {
						return PSegg.getB();
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SPetShop(0, false);
							}
						});

					}
				});
		new OneButton("job", "n_job", 406, 414, 15, 18, 0,
				new EventBt() {
					@Override
					public boolean ifThis() {
						// The point shows at 3 stars or more; the button opens SAstrolabe.
						return RV.User.star >= 3;
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SAstrolabe();
							}
						});

					}
				});
		new OneButton("company", "n_company", 406, 340, 15, 29,
				0, new EventBt() {
					@Override
					public boolean ifThis() {
						// The point shows for a user in a company (id 0 or more) whose
						// company_get_times is still 0.
						return RV.User.company_id >= 0
								&& RV.User.company_get_times == 0;
					}

					@Override
					public void doThis() {
						// getCompany decides between the join list and the user's own company.
						RV.rTask.runTask(getCompany);
					}
				});
	}

	/**
	 * Top-right buttons; fp and dfp sit one column left of the others.
	 */
	void initRightTop() {
		new OneButton("pay", "n_pay", 406, 50, 15, 0, 0,
				new EventBt() {

					@Override
					public boolean ifThis() {
						return SPay.getButtonStatus();
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {
							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SPay("null");
							}
						});

					}
				});
		new OneButton("buy", "n_buy", 406, 128, 15, 0, 0,
				new EventBt() {

					@Override
					public boolean ifThis() {
						return RV.showOnePoint.get("buy") == null;
					}

					@Override
					public void doThis() {
						RV.showOnePoint.put("buy", 1);
						oBuy = new OBuy();
						oBuy.end = new OEndDo() {
							public void endDo(Object how) {
								oBuy = null;
								updateAll();
							}
						};
					}
				});
		new OneButton("pow", "n_pow", 400, 202, 15, 0, 0,
				new EventBt() {

					@Override
					public boolean ifThis() {
						return false;
					}

					@Override
					public void doThis() {
						RF.sceneStart2(new IPlane.OnEndWait() {

							@Override
							public void endDo(IPlane plane) {
								dispose();
								IVal.scene = new SPow(0);
							}
						});

					}
				});
		OneButton b1 = new OneButton("fp", "n_fp", 332, 50, 15, 0,
				0, new EventBt() {
					@Override
					public boolean ifThis() {
						return RV.User.fp == 1;
					}

					@Override
					public void doThis() {
						// Mode 1 first-pay popup. Its end code 1 opens the pay scene, and code 2
						// sets vFp so the next update hides the fp button.
						oFirstPay = new OFirstPay(1, RV.User.fp == 1,
								RV.datasFP);
						oFirstPay.end = new OEndDo() {
							@Override
							public void endDo(Object how) {
								oFirstPay = null;
								if (how != null) {
									Integer index = (Integer) how;
									if (index == 1) {
										RF
												.sceneStart2(new IPlane.OnEndWait() {

													@Override
													public void endDo(
															IPlane ps) {
														dispose();
														IVal.scene = new SPay(
																"");
													}
												});
									} else if (index == 2) {
										vFp = true;
									}
								}
							}
						};
					}
				});
		// Hidden when fp is 2. OneButton.update skips "fp" in its visibility rule, so this choice
		// and the later vFp hide both last.
		b1.button.setVisible(RV.User.fp != 2);
		new OneButton("dfp", "n_dfp", 332, 128, 15, 0, 0,
				new EventBt() {
					@Override
					public boolean ifThis() {
						return RV.User.dfp == 1;
					}

					@Override
					public void doThis() {
						// Maps dfp to the popup arguments: 1 gives type 2 with isget true, 2 gives
						// type 3, any other value gives type 2 with isget false.
						boolean isget = false;
						int type = 2;
						if (RV.User.dfp == 1) {
							isget = true;
						}
						if (RV.User.dfp == 2) {
							type = 3;
						}

						oDayFp = new OFirstPay(type, isget, RV.datasDFP);
						oDayFp.end = new OEndDo() {
							@Override
							public void endDo(Object how) {
								oDayFp = null;
								if (how != null) {
									Integer index = (Integer) how;
									if (index == 1) {
										RF
												.sceneStart2(new IPlane.OnEndWait() {

													@Override
													public void endDo(
															IPlane ps) {
														dispose();
														IVal.scene = new SPay(
																"");
													}
												});
									}
								}
							}
						};
					}
				});
	}

	// type: 0 side button, 1 bottom button (grayed out below its level), 2 map icon (faded in)
	class OneButton {
		/**
		 * Lookup key for findButton and isKey; update also compares it against "fp" and "seven".
		 */
		String key;
		public IButton button;
		public ISprite point;
		/**
		 * Level needed to use the button; update compares it with the current user level.
		 */
		int lv;
		int type;
		/**
		 * ifThis decides whether the point shows, doThis runs on click; null means clicks do
		 * nothing.
		 */
		EventBt event;

		/**
		 * Loads the icon's _0 and _1 images as the two button bitmaps.
		 */
		public OneButton(String key, String icon, int x, int y, int z, int lv,
				int type, EventBt event) {
			this.key = key;
			this.lv = lv;
			this.type = type;
			this.event = event;
			button = new IButton(RF.LoadRes("main/icon/" + icon + "_0.png"),
					RF.LoadRes("main/icon/" + icon + "_1.png"));
			button.setX(x);
			button.setY(y);
			button.setZ(z);
			// Type 1 swaps in grayscale copies of both images while the user is below lv.
			if (type == 1) {
				if (RV.User.level.level < lv) {
					button.setBitmap(
							IBitmap.toGrayscale(
									RF.cacheBitmapA("main/icon/" + icon
											+ "_0.png"), false),
							IBitmap.toGrayscale(
									RF.cacheBitmapA("main/icon/" + icon
											+ "_1.png"), false), false);
				}
			} else {
				// Types 0 and 2 are hidden below lv; update re-applies this every frame.
				button.setVisible(RV.User.level.level >= lv);
			}

			// The point sprite is drawn one z above its button and starts hidden.
			point = new ISprite(RF.cacheBitmapA("point_o.png"));
			point.setZ(z + 1);
			point.visible = false;
			buttons.add(this);
			// Side and bottom buttons get a looping bob: move 3 down over 30, wait 30, move back,
			// wait 30.
			if (type == 0 || type == 1) {
				point.x = x - 5;
				point.y = y + 12;
				point.addAction(IPlane.action.move, x - 5, y + 15, 30);
				point.addAction(IPlane.action.wait, 30);
				point.addAction(IPlane.action.move, x - 5, y + 12, 30);
				point.addAction(IPlane.action.wait, 30);
				point.actionLoop = true;
				boolean newFc = false;
				// A key found in RV.showButton is removed as soon as it is matched, so the
				// highlight fade plays only the first time the button is built.
				for (int i = 0; i < RV.showButton.size(); i++) {
					if (RV.showButton.get(i).equals(key)) {
						newFc = true;
						RV.showButton.remove(i);
						break;
					}
				}
				if (newFc) {
					button.setAction(IPlane.action.fade, 0.0f, 3.0f, 120);
					button.setAction(IPlane.action.wait, 120);
					button.setAction(IPlane.action.fade, 1.0f, 40);
				}
			} else if (type == 2) {
				// Map icons start invisible and rely on initMapIcon's fade to appear.
				button.setOpactiy(0.0f);
			}
		}

		/**
		 * Returns true when the button was clicked this frame, which stops the outer loop from
		 * updating later buttons. The point refreshes only while the button is visible and not
		 * animating, and only when the level is strictly above lv.
		 */
		public boolean update() {
			if (button.getBack().isAnim()) {

			} else {
				if (event != null && button.getBack().visible) {
					if (RV.User.level.level > lv) {
						// Map icons move while appearing, so the point is placed at the button's
						// current x and 6 below its y.
						if (type == 2) {
							point.x = button.getX();
							point.y = button.getY() + 6;
						}
						point.visible = event.ifThis();
					}
				}
			}

			// Visibility for types 0 and 2 follows the level every frame. The exceptions are fp
			// and seven at status 2, which keep the visibility set elsewhere.
			if (type == 0 || type == 2) {
				if (!key.equals("fp")
						&& !(key.equals("seven") && OSeven.getStatus() == 2)) {
					button.setVisible(RV.User.level.level >= lv);
				}
			}
			button.update();
			if (button.isClick()) {
				// A locked click still returns true, so it consumes the frame after showing the
				// level toast.
				if (RV.User.level.level < lv) {
					MainActivity
							.ShowToast("\u7b49\u7ea7\u8fbe\u5230"
									+ lv
									+ "\u5f00\u542f\u6b64\u529f\u80fd");
				} else {
					if (event != null) {
						event.doThis();
					}
				}
				return true;
			}
			return false;
		}

		public boolean isKey(String k) {
			return k.equals(key);
		}

		public void dispose() {
			point.disposeMin();
			button.dispose();
		}

		/**
		 * Hides or shows the point together with the button; used for the deferred fp hide.
		 */
		public void setVisible(boolean b) {
			button.setVisible(b);
			point.visible = b;
		}
	}

	@Override
	public void update() {
		// When RF.updateTouch returns true nothing else runs this frame, including the map icon
		// countdown.
		if (RF.updateTouch()) {
			return;
		}
		// Popups are checked in a fixed order, and the first open one whose update returns true
		// consumes the frame.
		if (oStudy != null && oStudy.update()) {
			return;
		}
		if (oSeven != null && oSeven.update()) {
			return;
		}

		if (oSign != null && oSign.update()) {
			return;
		}

		if (oLetter != null && oLetter.update()) {
			return;
		}
		if (oTask != null && oTask.update()) {
			return;
		}
		if (oFirstPay != null && oFirstPay.update()) {
			return;
		}
		if (oLineGift != null && oLineGift.update()) {
			return;
		}
		if (oDayFp != null && oDayFp.update()) {
			return;
		}
		if (oBuy != null && oBuy.update()) {
			return;
		}
		// The TV logic and the countdown still run while vTeach holds back the rest of the hub.
		tvLogic.update();
		if (time > 0) {
			time--;
			if (time == 0) {
				initMapIcon();
			}
		}
		if (vTeach) {
			return;
		}
		// Hides fp here rather than inside the first-pay end callback; vFp is reset so the hide
		// runs once.
		if (vFp) {
			findButton("fp").setVisible(false);
			vFp = false;
		}
		if (gem.update()) {
			return;
		}
		if (gold.update()) {
			return;
		}
		if (rightTitle.update()) {
			return;
		}
		// The start button is checked before the feature buttons, so it wins a shared click.
		if (start.update()) {
			return;
		}
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).update()) {
				return;
			}
		}
		// A release on the profile block opens SSelf; OnTouchUp is reset so the same release is
		// consumed here.
		if (topBlock.isSelected() && IInput.OnTouchUp) {
			IInput.OnTouchUp = false;
			RF.sceneStart2(new IPlane.OnEndWait() {
				@Override
				public void endDo(IPlane plane) {
					dispose();
					IVal.scene = new SSelf();
				}
			});
		}

	}

	/**
	 * Releases every sprite and button this scene created, and empties buttons so findButton finds
	 * nothing afterwards.
	 */
	@Override
	public void dispose() {
		bg.dispose();
		gem.dispose();
		gold.dispose();
		rightTitle.dispose();
		topBlock.dispose();
		startPow.dispose();
		start.dispose();
		bottomBlock.dispose();
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).dispose();
		}
		buttons.clear();
		expBar.dispose();
		tvLogic.dispose();
		if (funcBlock != null) {
			funcBlock.dispose();
		}
	}

	/**
	 * The start button is built from four layers: a back button, a rotating light behind it, an
	 * eight-frame looping animation and a top button. Both buttons share the same x, y and z
	 * range.
	 */
	class MainButton {
		public IButton back;
		public ISprite light;
		public IAnim anim;
		public IButton top;

		public MainButton(int x, int y, int z) {
			back = new IButton(RF.LoadRes("main/main_b_0.png"),
					RF.LoadRes("main/main_b_1.png"));
			back.setZ(z);
			back.setX(x);
			back.setY(y);
			// Only the top layer has a click sound; the back's click is set to null.
			back.click = null;

			light = new ISprite(RF.LoadRes("main/light.png"));
			light.x = back.getX() + (back.width() - light.width) / 2;
			light.y = back.getY() + (back.height() - light.height) / 2;
			light.setZ(z - 1);
			light.startRotate(1.0f);
			// The light's visibility is read once from SMission.isNowGame, when the button is
			// built.
			light.visible = SMission.isNowGame();

			anim = new IAnim(new Bitmap[] {
					RF.LoadRes("main/anim/1.png"),
					RF.LoadRes("main/anim/2.png"),
					RF.LoadRes("main/anim/3.png"),
					RF.LoadRes("main/anim/4.png"),
					RF.LoadRes("main/anim/5.png"),
					RF.LoadRes("main/anim/6.png"),
					RF.LoadRes("main/anim/7.png"),
					RF.LoadRes("main/anim/8.png") }, z + 1);
			anim.setXY(x, y);
			anim.setSpeed(8);
			anim.isLoop = true;
			anim.statr();

			top = new IButton(RF.LoadRes("main/main_t_0.png"),
					RF.LoadRes("main/main_t_1.png"));
			top.setZ(z + 2);
			top.setX(x);
			top.setY(y);
			top.click = new ISound("sound/book_2.wav", 60);

		}

		public boolean update() {
			anim.update();
			back.update();
			top.update();
			// A click on either layer opens SMission(-1). SMain.this is needed because this class
			// has its own dispose.
			if (top.isClick() || back.isClick()) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					public void endDo(IPlane plane) {
						SMain.this.dispose();
						IVal.scene = new SMission(-1);
					}
				});
				return true;
			}
			return false;
		}

		public void dispose() {
			back.dispose();
			anim.dispose();
			top.dispose();
			light.dispose();
		}
	}

	/**
	 * ifThis drives the point on a button; doThis is its click action.
	 */
	interface EventBt {
		boolean ifThis();

		void doThis();
	}

	/**
	 * Each popup field is non-null only while that popup is open; its end callback sets it back to
	 * null.
	 */
	OBuy oBuy;
	OSign oSign;
	OTask oTask;
	OLetter oLetter;
	OStudy oStudy;
	OFirstPay oFirstPay;
	OFirstPay oDayFp;
	OLineGift oLineGift;
	OSeven oSeven;
	/**
	 * Countdown in updates until initMapIcon runs.
	 */
	int time;
	/**
	 * Set by the first-pay popup's end code 2, consumed by update.
	 */
	boolean vFp;
	boolean vTeach;

	/**
	 * Used as the end callback of gold and rightTitle; it redraws only gem.
	 */
	OEndDo titleUpdate = new OEndDo() {
		@Override
		public void endDo(Object how) {
			gem.updateDrawBackSP();
		}
	};

	/**
	 * event() stores the glories in ex. callBackEvent() opens SGlory for a non-empty array and
	 * otherwise shows a toast.
	 */
	RT.Event toGlory = new RT.Event() {
		DGlory[] ex;

		@Override
		public boolean event() {
			try {
				ex = LGameInterface.getGlories();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (ex != null && ex.length > 0) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane plane) {
						dispose();
						IVal.scene = new SGlory(ex);
					}
				});
			} else {
				MainActivity
						.ShowToast("\u8363\u8000\u6bbf\u5802\u91cc\uff0c\u73b0\u5728\u8fd8\u6ca1\u6709\u4eba\u5462\u3002");
			}
			return false;
		}
	};

	/**
	 * A negative company_id fetches the list with -1 for joining; otherwise it fetches the user's
	 * company by id. A null list leaves the hub unchanged.
	 */
	RT.Event getCompany = new RT.Event() {
		List<DCompany> list;

		@Override
		public boolean event() {
			try {
				if (RV.User.company_id < 0) {
					list = LCompany.findCompany(-1);
				} else {
					list = LCompany.findCompany(RV.User.company_id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (list != null) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane plane) {
						dispose();
						// company_id is read again here. When it is 0 or more, the first list
						// entry becomes RV.nowCompany before CSMain opens.
						if (RV.User.company_id >= 0) {
							RV.nowCompany = list.get(0);
							IVal.scene = new CSMain();
						} else {
							IVal.scene = new CSJoin(list);
						}
					}
				});
			}
			return false;
		}
	};

	/**
	 * event() stores the result of getPvpList, and callBackEvent() opens SPvp only when it is
	 * true.
	 */
	RT.Event loadPvpData = new RT.Event() {
		boolean success;

		@Override
		public boolean event() {
			try {
				success = LGameInterface.getPvpList();
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (success) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane plane) {
						dispose();
						IVal.scene = new SPvp();
					}
				});
			}
			return false;
		}
	};

	/**
	 * Refreshes every part that shows user data after a popup may have changed it: exp bar,
	 * profile block, start power and all three titles.
	 */
	void updateAll() {
		updateExp();
		drawTopBlock();
		startPow.draw();
		gem.updateDrawBackSP();
		gold.updateDrawBackSP();
		rightTitle.updateDrawBackSP();
	}

	void updateExp() {
		expBar.setValue(RV.User.level.nowExp, RV.User.level.maxExp);
		expBar.update();
	}

	/**
	 * Clears and repaints the profile block: the face at 5,5, the frame image drawn over it, then
	 * the level text and the name.
	 */
	void drawTopBlock() {
		topBlock.clearBitmap();
		topBlock.drawBitmap(RF.getUserFace(), 5, 5, true);
		topBlock.drawBitmap(RF.LoadRes("main/top_block.png"), 0, 0, true);
		topBlock.drawText(RF.gc4().TColor() + "\\s[14]"
				+ "Lv." + RV.User.level.level, 98, 18);
		topBlock.drawText(RF.gc4().TColor() + "\\s[20]"
				+ RV.User.name, 165, 12);
		topBlock.updateBitmap();
	}

	/**
	 * Returns the first button whose key matches, or null when none does.
	 */
	OneButton findButton(String key) {
		for (OneButton ob : buttons) {
			if (ob.isKey(key)) {
				return ob;
			}
		}
		return null;
	}
}

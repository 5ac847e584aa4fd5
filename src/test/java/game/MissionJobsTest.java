package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import meltera.rt.IVal;

import game.other.OMissionMsg;
import game.root.RV;
import game.scene.SMission;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.GameServer;

/** Missions, stories and battles, played from the hub. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest
{
	// SMain's start button; SMission's stage sprites (146x150) and where OMissionMsg puts its buttons.
	static final int[] START = { 228, 669 };
	static final int[] SX = { 96, 307, 0, 248, 83, 329, 160, 10 }, SY = { 766, 682, 603, 505, 433, 350, 288, 200 };
	static final int[] MSG_START = { 356, 619 }, MSG_ONE = { 125, 619 }, MSG_TEN = { 242, 619 }, MSG_ADD = { 401, 285 };
	// OGetItem's OK; OMessageBox's OK.
	static final int[] OK_GET = { 240, 430 }, OK_BOX = { 196, 484 };

	Device d;
	GameServer s;

	/** SSMS's talk bar and its last reply; SWeibo's choice bar and last reply; a story choice bubble (left, right) dragged to the dialog. */
	static final int[] TALK = { 100, 790 }, LAST_REPLY = { 440, 782 }, WB_BAR = { 240, 760 }, WB_LAST = { 240, 782 };
	static final int[][] BUBBLE = { { 120, 262 }, { 360, 342 } };
	/** OMissionSuccessful's OK; OMissionFiled's OK (other stages, battles). */
	static final int[] WIN_OK = { 392, 605 }, LOSE_OK = { 240, 445 }, LOSE_OK_BATTLE = { 240, 603 };
	/** SBattleMain*'s pause and auto; OBattleStop's resume, quit and help; OBattleHelp's next (= over) and up. */
	static final int[] PAUSE = { 420, 25 }, AUTO = { 420, 185 }, RESUME = { 240, 365 }, QUIT = { 240, 525 }, HELP = { 240, 605 };
	static final int[] HELP_NEXT = { 370, 695 }, HELP_UP = { 110, 695 };

	/** Opens stage i from SMission (its OMissionMsg) and starts it. */
	void play(int i, int now)
	{
		tapStage(i, now, 1000);
		d.frames(60);
		d.tap(MSG_START[0], MSG_START[1]);
		d.waitIdle(600);
	}

	/** Taps as the user goes on through a stage (and its result's OK) until SMission is back. */
	void until(Runnable step)
	{
		for (int i = 0; i < 300 && !(IVal.scene instanceof SMission); i++)
		{
			step.run();
			t(WIN_OK);
			d.frames(20);
		}
		d.waitIdle(600);
		assertTrue(IVal.scene instanceof SMission);
	}

	/** A tap while the stage (or its result) is still on: none once SMission is back. */
	void t(int[] at)
	{
		d.waitIdle(600);
		if (!(IVal.scene instanceof SMission))
			d.tap(at[0], at[1]);
	}

	/** OLevelUp's OK. */
	static final int[] LEVEL_OK = { 240, 655 };
	/** SMission's bottle, next chapter (map at the top), previous chapter (map scrolled to its end), chapter list; the list's chapter 2. */
	static final int[] BOTTLE = { 55, 735 }, NEXT = { 336, 220 }, PREV = { 266, 690 }, SELECT = { 410, 770 }, LIST_CHAP2 = { 150, 250 };

	/** Stage i of the shown chapter on screen: SMission scrolls the first unplayed stage (index now) to y 340. */
	void tapStage(int i, int now, int bgHeight)
	{
		int oy = Math.max(800 - bgHeight, Math.min(0, -SY[now] + 340));
		d.tap(SX[i] + 60, SY[i] + oy + 60);
	}

	/** From the hub into SMission, the account's stages in the state given (actor.mission). */
	void toMissions(String mission, int gem, int energy) throws Exception
	{
		d = missions("{level:1,mission:" + mission + ",gem:" + gem + ",energy:" + energy + "}");
		s = d.server;
	}

	/** A device in the hub with these values set on the character (Device.hub), then SMain's start into SMission. */
	static Device missions(String actor)
	{
		Device d = Device.hub(actor);
		d.tap(START[0], START[1]);
		assertTrue(d.waitFor(SMission.class, 600));
		d.waitIdle(600);
		return d;
	}

	/** Runs frames until the server has seen a request to this php. */
	void waitRequest(String php)
	{
		for (int i = 0; i < 600 && !s.requests().toString().contains(php); i++)
			d.frame();
	}

	/** The stage state the server keeps: [attempts left, stars]. */
	int[] record(int id) throws Exception
	{
		JSONArray ms = s.user.getJSONArray("mission");
		for (int i = 0; i < ms.length(); i++)
		{
			JSONArray a = ms.getJSONObject(i).getJSONArray("data");
			for (int j = 0; j < a.length(); j++)
			{
				if (a.getJSONObject(j).getInt("id") == id)
					return new int[] { a.getJSONObject(j).getInt("t"), a.getJSONObject(j).getInt("s") };
			}
		}
		return null;
	}

	/** Stage 1's quick pass from SMission (its OMissionMsg), and the reward's OK. */
	void quickPassStage1()
	{
		tapStage(0, 1, 1000);
		d.frames(65);
		d.tap(MSG_ONE[0], MSG_ONE[1]);
		waitRequest("g_mission.php");
		d.frames(90);
		d.tap(OK_GET[0], OK_GET[1]);
	}

	@Test
	public void quickPassOnceThenBuyAttempts() throws Exception
	{
		// Stage 1 was cleared with three stars and has its 10 attempts; stage 2 is the current one.
		toMissions("[{id:0,award:0,data:[{id:1,t:10,s:3}]}]", 500, 100);
		quickPassStage1();
		// 9 attempts left: the ten pass is refused on the client, then 10 are bought back for 200 gems.
		d.frames(60);
		d.tap(MSG_TEN[0], MSG_TEN[1]);
		assertEquals("通关次数不足", d.lastToast());
		d.tap(MSG_ADD[0], MSG_ADD[1]);
		d.frames(60);
		d.tap(OK_BOX[0], OK_BOX[1]);
		d.waitIdle(300);
		d.frames(30);
		assertEquals("购买成功", d.lastToast());
		assertEquals(10, record(1)[0]);
		assertEquals(500 - 1 - 200, s.user.getInt("gem"));
		assertEquals(100 - 5, s.user.getInt("energy"));
		assertEquals(10, RV.Frame.findData(1).timesNow);
		assertEquals(s.user.getInt("expNow"), RV.User.level.nowExp);
		// With the 10 attempts back, the ten pass goes through.
		d.tap(MSG_TEN[0], MSG_TEN[1]);
		waitRequest("type=2");
		d.frames(90);
		assertEquals(0, record(1)[0]);
	}

	@Test
	public void theLastQuickPassTicketUsedTheNextPassCostsGems() throws Exception
	{
		// One ticket (item 70) and no gems
		d = missions("{level:1,gem:0,energy:100,mission:[{id:0,award:0,data:[{id:1,t:10,s:3}]}],"
				+ "bag:{item:[{id:70,num:1}],show:[],equip:[],chip:[],pet:[],jewel:[]}}");
		s = d.server;
		quickPassStage1();
		d.frames(60);
		d.tap(MSG_ONE[0], MSG_ONE[1]);
		d.frames(30);
		assertEquals("钻石不足", d.lastToast());
		assertEquals(1, s.requests().stream().filter(r -> r.contains("g_mission.php")).count());
	}

	@Test
	public void aStageStartedWithTooLittleEnergyIsRefused() throws Exception
	{
		toMissions("[]", 100, 4);
		tapStage(0, 0, 1000);
		d.tap(MSG_START[0], MSG_START[1]);
		assertEquals("体力不足5点", d.lastToast());
		d.frames(30);
		assertTrue(IVal.scene instanceof SMission);
	}

	@Test
	public void aChatStageFailsAndAMicroBlogStagePasses() throws Exception
	{
		toMissions("[{id:0,award:0,data:[{id:1,t:10,s:1},{id:2,t:10,s:1}]}]", 0, 100);
		// Chat: always the last reply (no score, then 60 of the 100 needed) -> OMissionFiled, back.
		play(0, 2);
		assertTrue(IVal.scene instanceof game.scene.SSMS);
		until(() -> {
			t(TALK);
			d.frames(15);
			t(LAST_REPLY);
			d.frames(30);
			t(LOSE_OK);
		});
		assertTrue(!s.requests().toString().contains("g_mission.php"));
		assertEquals(1, record(1)[1]);
		// Micro-blog: the last reply scores 100 -> one star, the stage's rewards, back.
		d.frames(60);
		play(2, 2);
		assertTrue(IVal.scene instanceof game.scene.SWeibo);
		until(() -> {
			t(WB_BAR);
			d.frames(15);
			t(WB_LAST);
			d.frames(30);
		});
		assertTrue(s.requests().toString().contains("mid=3&cid=0&type=0&score=1"));
		assertEquals(1, record(3)[1]);
		assertEquals(100 - 5, s.user.getInt("energy"));
	}

	@Test
	public void aStoryChoiceTakenTwoWaysLeadsToItsTwoBranches() throws Exception
	{
		toMissions("[{id:0,award:0,data:[{id:1,t:10,s:1}]}]", 0, 100);
		for (int way = 0; way < 2; way++)
		{
			final int[] b = BUBBLE[way];
			play(1, way == 0 ? 1 : 2);
			assertTrue(IVal.scene instanceof game.scene.SStory);
			// The text goes on at a tap; the choice bubbles (PChoice) are dragged down onto the dialog.
			until(() -> {
				if (RV.StoryCanvas != null && RV.StoryCanvas.pChoice != null && RV.StoryCanvas.pChoice.isW)
				{
					d.frames(40);
					d.drag(b[0], b[1], b[0], 700, 10);
				}
				else
					t(new int[] { 240, 500 });
			});
			d.frames(60);
		}
		// "好啊！" scores 250 (two stars), "下次吧。" 100 (one); the record keeps the best.
		String r = s.requests().toString();
		assertTrue(r, r.contains("mid=2&cid=0&type=0&score=2") && r.contains("mid=2&cid=0&type=0&score=1"));
		assertEquals(2, record(2)[1]);
	}

	@Test
	public void singleAndDoubleBattlesReachTheirResults() throws Exception
	{
		toMissions("[{id:0,award:0,data:[{id:1,t:10,s:1},{id:2,t:10,s:1},{id:3,t:10,s:1}]}]", 0, 100);
		play(3, 3);
		assertTrue(d.waitFor(game.battle.SBattleMainSingle.class, 600));
		d.frames(30);
		d.tap(AUTO[0], AUTO[1]);
		until(() -> {
			d.frames(60);
			t(LOSE_OK_BATTLE);
		});
		// Auto collects the bubbles: a three-star win, its rewards, back.
		assertTrue(s.requests().toString().contains("mid=4&cid=0&type=0&score=3"));
		assertEquals(3, record(4)[1]);
		d.frames(60);
		play(4, 4);
		assertTrue(d.waitFor(game.battle.SBattleMainDouble.class, 600));
		// The enemy (power 86, under 120) works on: its 120th of a tick is not rounded away.
		d.frames(630);
		assertTrue((Integer) field(IVal.scene, "nowWorkE") > 0);
		d.tap(AUTO[0], AUTO[1]);
		until(() -> {
			d.frames(60);
			t(LOSE_OK_BATTLE);
		});
		assertTrue(s.requests().toString().contains("mid=5&cid=0&type=0&score="));
		assertTrue(record(5)[1] > 0);
		assertEquals(100 - 10, s.user.getInt("energy"));
	}

	@Test
	public void aBattleIsPausedGetsHelpResumesAndIsQuit() throws Exception
	{
		toMissions("[{id:0,award:0,data:[{id:1,t:10,s:1},{id:2,t:10,s:1},{id:3,t:10,s:1}]}]", 0, 100);
		play(3, 3);
		assertTrue(d.waitFor(game.battle.SBattleMainSingle.class, 600));
		d.frames(30);
		d.tap(PAUSE[0], PAUSE[1]);
		d.frames(10);
		assertTrue(field(IVal.scene, "obs") != null);
		int time = (Integer) field(IVal.scene, "time");
		d.frames(120);
		assertEquals(time, ((Integer) field(IVal.scene, "time")).intValue());
		// Help: page 1 -> 2 -> 3 -> 2 -> 3 -> 4 (over) closes it, the pause menu stays.
		d.tap(HELP[0], HELP[1]);
		Object help = field(field(IVal.scene, "obs"), "help");
		assertTrue(help != null);
		d.tap(HELP_NEXT[0], HELP_NEXT[1]);
		d.tap(HELP_NEXT[0], HELP_NEXT[1]);
		d.tap(HELP_UP[0], HELP_UP[1]);
		assertEquals(1, ((Integer) field(help, "index")).intValue());
		d.tap(HELP_NEXT[0], HELP_NEXT[1]);
		d.tap(HELP_NEXT[0], HELP_NEXT[1]);
		assertEquals(3, ((Integer) field(help, "index")).intValue());
		d.tap(HELP_NEXT[0], HELP_NEXT[1]);
		assertTrue(field(field(IVal.scene, "obs"), "help") == null);
		// Resume: the clock runs again; pause again and quit to SMission, the stage not played.
		d.tap(RESUME[0], RESUME[1]);
		d.frames(180);
		assertTrue(field(IVal.scene, "obs") == null);
		assertTrue((Integer) field(IVal.scene, "time") > time);
		d.tap(PAUSE[0], PAUSE[1]);
		d.frames(10);
		d.tap(QUIT[0], QUIT[1]);
		assertTrue(d.waitFor(SMission.class, 600));
		assertTrue(!s.requests().toString().contains("g_mission.php"));
		assertEquals(100, s.user.getInt("energy"));
	}

	@Test
	public void chaptersNextPreviousPickedAndTheBottleAt24Stars() throws Exception
	{
		StringBuilder m = new StringBuilder("[{id:0,award:0,data:[");
		for (int id = 1; id <= 8; id++)
			m.append(id > 1 ? "," : "").append("{id:").append(id).append(",t:10,s:3}");
		toMissions(m.append("]}]").toString(), 0, 100);
		// Chapter 1 has all its stages played: SMission(-1) shows it, 24 stars; the bottle gives its items once.
		assertEquals(0, chapter());
		d.tap(BOTTLE[0], BOTTLE[1]);
		waitRequest("g_missionRew.php");
		d.frames(120);
		d.tap(OK_GET[0], OK_GET[1]);
		d.frames(30);
		assertEquals(100 + 50, s.user.getInt("energy"));
		d.tap(BOTTLE[0], BOTTLE[1]);
		d.frames(10);
		assertEquals("奖励已领取", d.lastToast());
		// Next chapter (top of the map), previous (bottom of the scrolled map), then chapter 2 from the list.
		d.tap(NEXT[0], NEXT[1]);
		d.waitIdle(600);
		d.frames(30);
		assertEquals(1, chapter());
		d.tap(PREV[0], PREV[1]);
		d.waitIdle(600);
		d.frames(30);
		assertEquals(0, chapter());
		d.tap(SELECT[0], SELECT[1]);
		d.frames(60);
		d.tap(LIST_CHAP2[0], LIST_CHAP2[1]);
		d.waitIdle(600);
		d.frames(30);
		assertEquals(1, chapter());
	}

	/** The chapter SMission shows. */
	int chapter() throws Exception
	{
		return ((game.data.DMFrame.Chap) field(IVal.scene, "chap")).index;
	}

	@Test
	public void aRewardThatLevelsUpShowsOLevelUpAndTheFeatureItOpens() throws Exception
	{
		// Level 2, 10 exp short: a quick pass (20 exp) levels to 3, which opens the actor screen (OFunction).
		d = missions("{level:2,expNow:90,expMax:100,gem:10,energy:100,mission:[{id:0,award:0,data:[{id:1,t:10,s:3}]}]}");
		s = d.server;
		tapStage(0, 1, 1000);
		d.frames(60);
		d.tap(MSG_ONE[0], MSG_ONE[1]);
		waitRequest("g_levelUp.php");
		d.frames(90);
		assertEquals(3, RV.User.level.level);
		assertEquals(3, s.user.getInt("level"));
		assertTrue(RV.showButton.contains("actor"));
		// OFunction closes at a tap, then OLevelUp's OK, then the rewards' OK.
		d.tap(240, 400);
		d.frames(30);
		d.tap(LEVEL_OK[0], LEVEL_OK[1]);
		d.frames(90);
		d.tap(OK_GET[0], OK_GET[1]);
		d.frames(30);
		assertTrue(field(field(IVal.scene, "missionMsg"), "levelUp") == null);
		assertTrue(field(field(IVal.scene, "missionMsg"), "itemGet") == null);
	}

	static Object field(Object o, String name) throws Exception
	{
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e)
			{
			}
		}
		return null;
	}
}

package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import meltera.rt.IVal;

import game.company.CSJoin;
import game.company.CSMain;
import game.root.RV;
import game.scene.SDate;
import game.scene.SGlory;
import game.scene.SMain;
import game.scene.SPvp;
import game.scene.SRank;
import game.scene.SSelf;
import game.scene.STitle;
import game.scene.SActor;
import game.scene.SCat;
import game.battle.SBattleMainDouble;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import standin.Device;
import standin.GameServer;

/** Dating, company, PvP, glory hall, rank lists, cat market, practice room, profile and settings, from the hub. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest
{
	// SMain: the map and side icons (64x64) and the top block; OMessageBox's OK; an overlay's close (its back at 20,80).
	static final int[] PVP = { 315, 251 }, GLORY = { 264, 192 }, RANK = { 42, 529 }, CAT = { 42, 603 }, STUDY = { 434, 752 },
			DATE = { 130, 278 }, COMPANY = { 438, 372 }, TOP = { 150, 90 }, OK_BOX = { 196, 484 }, CLOSE = { 440, 115 };

	Device d;
	GameServer s;

	/** The hub with these values on the character (level, vipLevel, gem...), no frame pacing. */
	void hub(String actor)
	{
		d = Device.hub(actor);
		d.frameMs = 0;
		s = d.server;
	}

	void tap(int[] at)
	{
		tap(at[0], at[1]);
	}

	/** A tap once the game takes input again (server answers take a while against unpaced frames). */
	void tap(int x, int y)
	{
		idle();
		d.tap(x, y);
	}

	/** Frames while the game ignores input (a server call, a transition), at most 20 s. */
	void idle()
	{
		long end = System.currentTimeMillis() + 20000;
		while ((RV.NoThouch || RV.isCloud || RV.isdo) && System.currentTimeMillis() < end)
		{
			d.frame();
			try
			{
				Thread.sleep(1);
			} catch (InterruptedException e)
			{
			}
		}
	}

	/** A tap whose answer comes from the server: the loading mask, then a few frames. */
	void tapWait(int x, int y)
	{
		tap(x, y);
		settle();
	}

	/** Frames until a request started now has been answered and its result shown. */
	void settle()
	{
		d.frames(5);
		idle();
		d.frames(20);
		idle();
	}

	int count(String php)
	{
		int n = 0;
		for (String r : s.requests())
			n += r.startsWith("/" + php + ".php") ? 1 : 0;
		return n;
	}

	void toSelf()
	{
		tap(TOP);
		settle();
		assertTrue(d.waitFor(SSelf.class, 3000));
		settle();
	}

	// ===== PvP =====

	@Test
	public void pvpFightWonTakesTheOpponentsRankThenALostOneCloses() throws Exception
	{
		hub("{\"level\":34,\"vipLevel\":3,\"ability\":120}");
		tap(PVP);
		settle();
		assertTrue(d.waitFor(SPvp.class, 3000));
		settle();
		// Opponents by rank: 林可 400, 阿雅 150, 思思 90, 小雨 80 (4th row), ...; the player is 7th.
		assertEquals(7, RV.User.pvpMc);
		tapWait(420, 590);
		settle();
		assertTrue(d.waitFor(SBattleMainDouble.class, 3000));
		d.frames(30);
		// Skip (VIP 3): power 120 beats 80
		tapWait(280, 75);
		d.frames(60);
		assertEquals(4, RV.User.pvpMc);
		assertEquals(4, s.user.getInt("pvp_times"));
		assertEquals(5, s.user.getInt("pvp_score"));
		// The result's OK reloads the list
		tapWait(240, 505);
		settle();
		assertTrue(d.waitFor(SPvp.class, 3000));
		assertEquals(2, count("pvp_list"));
		// The first row (林可, 400): power 120 loses; OPvpFalse's OK, on screen, closes it
		tapWait(411, 236);
		settle();
		assertTrue(d.waitFor(SBattleMainDouble.class, 3000));
		d.frames(30);
		tapWait(280, 75);
		d.frames(60);
		assertTrue(s.requests().toString().contains("win=0"));
		tapWait(240, 507);
		settle();
		assertTrue(d.waitFor(SPvp.class, 3000));
		assertEquals(3, count("pvp_list"));
	}

	@Test
	public void pvpViewOpponentAndBuyTries() throws Exception
	{
		hub("{\"level\":34,\"gem\":60}");
		tap(PVP);
		settle();
		assertTrue(d.waitFor(SPvp.class, 3000));
		settle();
		tap(436, 556);
		settle();
		assertTrue(d.waitFor(SActor.class, 3000));
		d.frames(30);
		tap(80, 48);
		settle();
		assertTrue(d.waitFor(SPvp.class, 3000));
		d.frames(30);
		// A try for 50 gems; the second is refused
		for (int i = 0; i < 2; i++)
		{
			tap(450, 110);
			d.frames(30);
			tapWait(OK_BOX[0], OK_BOX[1]);
		}
		assertEquals(6, s.user.getInt("pvp_times"));
		assertEquals(10, s.user.getInt("gem"));
		assertEquals("钻石不足", d.lastToast());
	}

	// ===== profile and settings =====

	@Test
	public void renameNicknameAndEmptyName() throws Exception
	{
		hub("{\"gem\":1000}");
		toSelf();
		tap(432, 235);
		d.frames(5);
		d.type("小星");
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertEquals("更名成功", d.lastToast());
		assertEquals("小星", RV.User.name);
		assertEquals("小星", s.actors[0].getString("name"));
		tap(432, 285);
		d.frames(5);
		d.type("星星");
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertEquals("星星", s.user.getString("nickname"));
		// An empty name is sent as typed and refused; no gems go
		tap(432, 235);
		d.frames(5);
		d.type("");
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertEquals("名字不能为空", d.lastToast());
		assertEquals(400, s.user.getInt("gem"));
		assertEquals("小星", RV.User.name);
	}

	@Test
	public void giftCodeKnownOnceUnknownRefused() throws Exception
	{
		hub("{}");
		toSelf();
		tap(246, 545);
		d.frames(10);
		tap(120, 165);
		d.frames(5);
		d.type("NOPE");
		d.frames(5);
		tapWait(290, 175);
		assertEquals("激活码不存在", d.lastToast());
		tap(120, 165);
		d.frames(5);
		d.type("venus2024");
		d.frames(5);
		tapWait(290, 175);
		assertEquals(2 + 2, RV.User.bag.getItemNum(3, game.data.DBag.itemType.item));
		assertTrue(s.user.getJSONArray("codes_used").toString().contains("VENUS2024"));
	}

	@Test
	public void facePictureSavedAndIdCopied() throws Exception
	{
		hub("{\"vipLevel\":4}");
		toSelf();
		File png = new File("target/face_test.png");
		Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(432, 185);
		d.pick(png.getPath());
		settle();
		settle();
		assertEquals(100, RV.User.face);
		assertTrue(new File(RV.SDPath + "myself.png").exists());
		assertFalse(d.toasts().contains("图片错误，换一张试试看:>"));
		// Back to the hub, the actor screen: its copy button
		tap(80, 51);
		settle();
		assertTrue(d.waitFor(SMain.class, 3000));
		settle();
		tap(122, 752);
		settle();
		assertTrue(d.waitFor(SActor.class, 3000));
		settle();
		tap(250, 181);
		assertEquals("复制成功了", d.lastToast());
		assertEquals(String.valueOf(s.uid), ((ClipboardManager) d.activity.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void settingsKeptAcrossRestart() throws Exception
	{
		hub("{}");
		toSelf();
		tap(406, 545);
		d.frames(10);
		assertEquals(1, RV.saveData.music);
		tap(100, 185);
		tap(260, 185);
		assertEquals(0, RV.saveData.music);
		assertEquals(0, RV.saveData.sound);
		tap(260, 185);
		// A new start of the program on the same install
		Device again = new Device(s);
		again.frameMs = 0;
		assertTrue(again.waitFor(STitle.class, 3000));
		assertEquals(0, RV.saveData.music);
		assertEquals(1, RV.saveData.sound);
	}

	// ===== rank lists, glory hall =====

	@Test
	public void rankListsBothTabs() throws Exception
	{
		hub("{\"gem\":4000}");
		tap(RANK);
		settle();
		assertTrue(d.waitFor(SRank.class, 3000));
		settle();
		// Wealth first: 林可 5000, then the player with 4000
		assertEquals("林可", RV.rank_g.list.get(0).name);
		assertEquals(4000, RV.rank_g.list.get(1).other);
		tapWait(200, 122);
		assertEquals(400, RV.rank_a.list.get(0).other);
		// Again from the hub: the wealth tab shows the wealth list, with no new request
		tap(50, 45);
		settle();
		assertTrue(d.waitFor(SMain.class, 3000));
		d.frames(120);
		tap(RANK);
		settle();
		assertTrue(d.waitFor(SRank.class, 3000));
		d.frames(10);
		assertEquals(2, count("b_rank"));
	}

	@Test
	public void gloryHallWorshipOncePerPlayer() throws Exception
	{
		hub("{\"level\":26}");
		tap(GLORY);
		settle();
		assertTrue(d.waitFor(SGlory.class, 3000));
		settle();
		assertEquals(1, count("g_dtActor"));
		int energy = s.user.getInt("energy");
		tapWait(400, 490);
		assertEquals("获得3点体力", d.lastToast());
		assertEquals(energy + 3, s.user.getInt("energy"));
		assertEquals(2, RV.User.rpTimes);
		tap(400, 490);
		d.frames(10);
		assertEquals("林可已经膜拜过啦，换其他玩家试试看", d.lastToast());
		assertEquals(1, count("g_dtRp"));
	}

	// ===== practice room, cat market =====

	@Test
	public void practiceStartAddTimeFinishCollect() throws Exception
	{
		hub("{\"level\":23,\"gem\":100}");
		tap(STUDY);
		settle();
		tapWait(140, 680);
		assertEquals(1, s.user.getInt("doStudy"));
		// 30 more minutes, free once at VIP 0
		tap(230, 575);
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertEquals(5400, s.user.getJSONArray("study").getInt(1));
		// Finish now: a gem a minute left (90), then collect level x 2 exp a minute
		tapWait(350, 680);
		assertEquals("练习已完成！", d.lastToast());
		assertEquals(10, s.user.getInt("gem"));
		tapWait(140, 680);
		assertEquals("结束练习，获得经验" + 90 * 23 * 2 + "点", d.lastToast());
		assertEquals(0, s.user.getInt("doStudy"));
		assertEquals(0, s.user.getJSONArray("study").getInt(1));
	}

	@Test
	public void catMarketBuyRefreshAndPointsShop() throws Exception
	{
		hub("{\"level\":37,\"equipMoney\":150}");
		tap(CAT);
		settle();
		assertTrue(d.waitFor(SCat.class, 3000));
		settle();
		tapWait(115, 380);
		assertEquals("购买成功", d.lastToast());
		assertEquals(50, s.user.getInt("equipMoney"));
		assertTrue(s.user.getJSONArray("cat_equip").getJSONObject(0).getBoolean("buy"));
		// The free refresh puts the goods on sale again; the next needs a ticket
		tapWait(380, 668);
		assertFalse(s.user.getJSONArray("cat_equip").getJSONObject(0).getBoolean("buy"));
		assertEquals(0, RV.User.catFree);
		tap(380, 668);
		d.frames(5);
		assertEquals("刷新卷不足", d.lastToast());
		// The points shop: no challenge points yet
		tapWait(180, 152);
		tap(115, 380);
		d.frames(5);
		assertEquals("挑战积分不足", d.lastToast());
		assertEquals(1, count("g_catbuy"));
	}

	// ===== company =====

	/** From the hub into the company: CSJoin without one, CSMain (its notice closed) with one. */
	void toCompany()
	{
		tap(COMPANY);
		settle();
	}

	@Test
	public void companyCreateHireAppointDismissDissolve() throws Exception
	{
		hub("{\"level\":29,\"gem\":700}");
		toCompany();
		assertTrue(IVal.scene instanceof CSJoin);
		// COCreat: name, slogan, create (600 gems), confirm
		tap(140, 740);
		d.frames(10);
		tap(148, 195);
		d.frames(5);
		d.type("星辰");
		tap(148, 285);
		d.frames(5);
		d.type("闪耀吧");
		tap(240, 525);
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertTrue(d.waitFor(CSMain.class, 3000));
		settle();
		assertEquals(100, s.user.getInt("gem"));
		tapWait(240, 672);
		// The person door; the applicants (the server's players with no company): hire the first
		tap(78, 199);
		settle();
		tapWait(390, 735);
		tap(200, 230);
		tapWait(104, 695);
		assertEquals("已录用", d.lastToast());
		assertEquals(2, RV.nowCompany.staffs.size());
		tapWait(CLOSE[0], CLOSE[1]);
		// Her detail: appoint her manager (7), then dismiss her; dismissing oneself is refused
		tapWait(320, 336);
		tap(110, 695);
		d.frames(10);
		tap(60, 190);
		tapWait(110, 695);
		assertEquals("成功任命", d.lastToast());
		assertEquals(7, RV.nowCompany.staffs.get("ak_20001_0").job);
		tapWait(320, 211);
		tap(245, 695);
		d.frames(5);
		assertEquals("自己不能操作自己", d.lastToast());
		tapWait(CLOSE[0], CLOSE[1]);
		tapWait(320, 336);
		tapWait(245, 695);
		assertEquals("成功辞退该员工", d.lastToast());
		assertEquals(1, RV.nowCompany.staffs.size());
		// Dissolve
		tap(90, 735);
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertTrue(d.waitFor(SMain.class, 3000));
		assertEquals(-1, s.user.getInt("company_id"));
	}

	@Test
	public void companyFindWithAnElevenDigitIdLeavesTheGameTakingInput() throws Exception
	{
		hub("{\"level\":29,\"gem\":200}");
		toCompany();
		// COFind: the field, an ID of eleven digits, FIND
		tap(360, 740);
		d.frames(30);
		tap(200, 165);
		d.frames(5);
		d.type("11038110381");
		d.frames(10);
		tapWait(423, 165);
		assertFalse(RV.NoThouch);
		// closed, the list's first company takes an application
		tapWait(440, 108);
		tapWait(408, 215);
		assertEquals("已成功发送申请", d.lastToast());
	}

	@Test
	public void companyApplyInvestShopTaskLeave() throws Exception
	{
		hub("{\"level\":29,\"gem\":200}");
		toCompany();
		// The first company's apply button; its boss (one of the server's players) takes her at once
		tapWait(408, 215);
		assertEquals("已成功发送申请", d.lastToast());
		tap(80, 51);
		settle();
		assertTrue(d.waitFor(SMain.class, 3000));
		settle();
		toCompany();
		assertTrue(IVal.scene instanceof CSMain);
		assertEquals("星光公司", RV.nowCompany.name);
		tapWait(240, 672);
		// Finance: 20 gems for 50 contribution
		tap(244, 483);
		settle();
		tapWait(390, 355);
		assertEquals("投资成功", d.lastToast());
		assertEquals(180, s.user.getInt("gem"));
		tap(80, 51);
		settle();
		// The shop: item 3 for 10 contribution
		tap(400, 235);
		settle();
		tap(200, 190);
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertEquals("兑换成功", d.lastToast());
		assertEquals(40, RV.nowCompany.staffs.get(s.user.getString("akey")).money);
		tap(80, 51);
		settle();
		// Business: hand in the second task (one item 3)
		tap(268, 199);
		settle();
		tapWait(420, 619);
		assertEquals("任务已完成！", d.lastToast());
		assertTrue(s.user.getJSONArray("company_task").getJSONObject(1).getBoolean("over"));
		tap(80, 51);
		settle();
		// Leave
		tap(78, 199);
		settle();
		tap(90, 735);
		d.frames(30);
		tapWait(OK_BOX[0], OK_BOX[1]);
		assertTrue(d.waitFor(SMain.class, 3000));
		assertEquals(-1, s.user.getInt("company_id"));
		assertEquals("已成功离开 星光公司", d.lastToast());
	}

	@Test
	public void companyDepartmentLevelUpAndNotice() throws Exception
	{
		// A manager (7) of 星光公司, which has 5000 contribution and its headquarters at level 2
		hub("{\"level\":29,\"company_id\":1}");
		java.lang.reflect.Method world = Class.forName("standin.Social").getDeclaredMethod("world", GameServer.class);
		world.setAccessible(true);
		JSONObject c = ((JSONObject) world.invoke(null, s)).getJSONObject("companies").getJSONObject("1");
		c.put("money", 5000).getJSONObject("level").put("main", 2);
		c.getJSONObject("staffs").put(s.user.getString("akey"), new JSONObject().put("job", 7).put("money", 0).put("name", "小雪").put("time", 0));
		toCompany();
		tapWait(240, 672);
		// CSLevel: the fifth tab (贩卖机), level up (4000 at level 1); a second time it would pass the headquarters
		tap(78, 483);
		settle();
		tap(407, 167);
		tapWait(240, 595);
		assertEquals("成功升级！", d.lastToast());
		assertEquals(2, c.getJSONObject("level").getInt("shop"));
		assertEquals(1000, RV.nowCompany.money);
		tap(240, 595);
		assertEquals("其他部门等级不能超过总部等级", d.lastToast());
		// The notice, typed; back in the lobby its board shows it
		tap(400, 117);
		d.type("周五全员练习");
		settle();
		assertEquals("公告已更改", d.lastToast());
		assertEquals("周五全员练习", c.getString("notice"));
		tap(80, 51);
		settle();
		assertTrue(d.waitFor(CSMain.class, 3000));
		// The board (CONotice) draws RV.nowCompany.notice
		assertEquals("周五全员练习", RV.nowCompany.notice);
	}

	// ===== dating =====

	@Test
	public void dateDrawSwapAcceptPlayToTheEndAndGifts() throws Exception
	{
		// The first date's middle and last parts already played at three stars
		hub("{\"level\":40,\"date\":{\"1\":{\"1\":{\"gift\":0,\"data\":[[0,0,0],[2,2,2],[2,2,2]]}}}}");
		tap(DATE);
		settle();
		assertTrue(d.waitFor(SDate.class, 3000));
		settle();
		// Draw: the first part's chips, swap the first card (20 gems: the next date's first chip), take them
		tapWait(400, 165);
		tapWait(98, 500);
		assertEquals(80, s.user.getInt("gem"));
		tapWait(240, 555);
		assertEquals(1, s.user.getJSONObject("date").getJSONObject("1").getJSONObject("2").getJSONArray("data").getJSONArray(0).getInt(0));
		// A second draw completes the first part
		tapWait(400, 165);
		tapWait(240, 555);
		assertEquals(3, s.user.getInt("dateTimes"));
		// The first date (entering it shows no toast), its first part played to its end (score 300: three stars)
		tapWait(407, 380);
		assertEquals(0, d.toasts().size());
		tapWait(270, 269);
		for (int i = 0; i < 20 && count("g_dateMission") == 0; i++)
		{
			tapWait(240, 600);
		}
		assertTrue(s.requests().toString().contains("/g_dateMission.php?token=tk_ak_10001_0&s=1&c=1&d=0&score=3&"));
		// The level-up panel, then the date's result, back to the date list
		tapWait(240, 655);
		tapWait(392, 605);
		assertTrue(d.waitFor(SDate.class, 3000));
		settle();
		// The part's gift in the date, then the date's gift on its row
		tapWait(407, 380);
		tapWait(370, 235);
		tapWait(240, 430);
		JSONObject date = s.user.getJSONObject("date").getJSONObject("1").getJSONObject("1");
		assertEquals("[[3,3,3],[2,2,2],[2,2,2]]", date.getJSONArray("data").toString());
		assertEquals(1, count("g_dateGift2"));
		int item3 = RV.User.bag.getItemNum(3, game.data.DBag.itemType.item);
		tapWait(460, 190);
		tapWait(380, 320);
		tapWait(240, 430);
		assertEquals(2, date.getInt("gift"));
		assertEquals(item3 + 2, RV.User.bag.getItemNum(3, game.data.DBag.itemType.item));
		assertEquals(0, d.toasts().size());
		assertTrue(IVal.scene instanceof SDate);
	}
}

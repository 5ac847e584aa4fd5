package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import meltera.rt.IVal;

import game.root.RV;
import game.scene.SMission;
import game.scene.SPow;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.GameServer;

/** The main-task guide and the "我要变强" guide, played from the hub. */
@RunWith(RobolectricTestRunner.class)
public class MainTaskJobsTest
{
	// SMain's pow button; SMission's LMainTask (311, 80; 160x60).
	static final int[] POW = { 432, 234 }, TASK = { 371, 110 };
	// OMainTask's claim / go button (centred at the foot of the 440x400 back); OGetItem's OK.
	static final int[] TASK_BUTTON = { 240, 565 }, OK_GET = { 240, 430 };
	// SPow's tab 1 "我要升级" (top viewport at y 95, tabs 95 apart from x 10); its first row's go button (main viewport at 20, 230).
	static final int[] TAB_LEVEL = { 145, 120 }, FIRST_GO = { 420, 261 };

	Device d;
	GameServer s;

	/** The count of a plain item or chip in the account's bag on the server. */
	int count(String kind, int id) throws Exception
	{
		JSONArray a = s.user.getJSONObject("bag").getJSONArray(kind);
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i).getInt("num");
		}
		return 0;
	}

	@Test
	public void claimFinishedTaskThenGoToTheNext() throws Exception
	{
		// Task 1 (level 5) is met; task 2 (one green equipment) is not: the actor wears a white one.
		d = MissionJobsTest.missions("{level:5}");
		s = d.server;
		int items = count("item", 3), chips = count("chip", 1);
		d.tap(TASK[0], TASK[1]);
		d.frames(30);
		d.tap(TASK_BUTTON[0], TASK_BUTTON[1]);
		for (int i = 0; i < 600 && RV.User.mainTaskIndex != 2; i++)
			d.frame();
		// Reward given once: i3 x2 and chip 1 x1, the index moves on.
		assertEquals(2, s.user.getInt("mainTaskIndex"));
		assertEquals(items + 2, count("item", 3));
		assertEquals(chips + 1, count("chip", 1));
		assertEquals(1, s.requests().toString().split("b_mainTask.php", -1).length - 1);
		d.frames(60);
		d.tap(OK_GET[0], OK_GET[1]);
		d.frames(30);
		// Task 2 is not met: its button is "go", type 4 opens SPow on "我要装备".
		d.tap(TASK_BUTTON[0], TASK_BUTTON[1]);
		assertTrue(d.waitFor(SPow.class, 300));
		assertEquals(1, s.requests().toString().split("b_mainTask.php", -1).length - 1);
	}

	@Test
	public void powGuideShortcutOpensMissions() throws Exception
	{
		d = Device.hub("{level:1}");
		d.tap(POW[0], POW[1]);
		assertTrue(d.waitFor(SPow.class, 600));
		d.waitIdle(600);
		// "我要升级": its first row "通关剧情" goes to the missions.
		d.tap(TAB_LEVEL[0], TAB_LEVEL[1]);
		d.frames(30);
		d.tap(FIRST_GO[0], FIRST_GO[1]);
		assertTrue(d.waitFor(SMission.class, 600));
		assertTrue(IVal.scene instanceof SMission);
	}
}

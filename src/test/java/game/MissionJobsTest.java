package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import meltera.rt.IVal;

import game.other.OMissionMsg;
import game.root.RV;
import game.scene.SActorSelect;
import game.scene.SMain;
import game.scene.SMission;
import game.scene.STitle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;

import standin.Device;
import standin.GameServer;

/** Missions, stories and battles (jobs J9-J15), played from the hub. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest
{
	// SMain's start button; SMission's stage sprites (146x150) and where OMissionMsg puts its buttons.
	static final int[] START = { 228, 669 };
	static final int[] SX = { 96, 307, 0, 248, 83, 329, 160, 10 }, SY = { 766, 682, 603, 505, 433, 350, 288, 200 };
	static final int[] MSG_START = { 356, 619 }, MSG_ONE = { 125, 619 }, MSG_TEN = { 242, 619 }, MSG_ADD = { 443, 292 };
	// OGetItem's OK; OMessageBox's OK.
	static final int[] OK_GET = { 240, 430 }, OK_BOX = { 196, 484 };

	Device d;
	GameServer s;

	/**
	 * Device.hub() with the character's stages in the state given (actor.mission, which the client
	 * reads at actor_start): a fresh account, its key saved, the tutorials passed, title, start,
	 * SActorSelect start, SMain idle.
	 */
	Device hub(String mission, int gem, int energy) throws Exception
	{
		s = GameServer.fresh();
		s.account("小雪").put("level", 1).put("mission", new JSONArray(mission)).put("gem", gem).put("energy", energy);
		SharedPreferences.Editor ed = RuntimeEnvironment.getApplication().getSharedPreferences("venus_save_data", 0).edit();
		ed.putString("key", s.key);
		for (int i = 0; i < 30; i++)
			ed.putInt("teachIndex" + i, 100);
		ed.commit();
		Device d = new Device(s);
		d.frameMs = 0;
		d.waitFor(STitle.class, 600);
		// The title's notice (its OK), start; then SActorSelect's start (each waits on timers, so tapped until it goes on).
		for (int i = 0; i < 20 && !(IVal.scene instanceof SActorSelect); i++)
		{
			d.frames(100);
			d.tap(240, 675);
			d.tap(240, 645);
		}
		for (int i = 0; i < 20 && !d.waitFor(SMain.class, 100); i++)
		{
			d.waitIdle(600);
			d.tap(347, 500);
		}
		assertTrue(IVal.scene instanceof SMain);
		d.waitIdle(600);
		d.frames(120);
		return d;
	}

	/** Stage i of the shown chapter on screen: SMission scrolls the first unplayed stage (index now) to y 340. */
	void tapStage(int i, int now, int bgHeight)
	{
		int oy = Math.max(800 - bgHeight, Math.min(0, -SY[now] + 340));
		d.tap(SX[i] + 60, SY[i] + oy + 60);
	}

	/** From the hub into SMission, the account's stages in the state given (actor.mission). */
	void toMissions(String mission, int gem, int energy) throws Exception
	{
		d = hub(mission, gem, energy);
		d.tap(START[0], START[1]);
		assertTrue(d.waitFor(SMission.class, 600));
		d.waitIdle(600);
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

	@Test
	public void buyAttemptsThenQuickPassOnceAndTenTimes() throws Exception
	{
		// Stage 1 was cleared with three stars and has its 10 attempts; stage 2 is the current one.
		toMissions("[{id:0,award:0,data:[{id:1,t:10,s:3}]}]", 500, 100);
		tapStage(0, 1, 1000);
		d.frames(5);
		d.tap(MSG_ONE[0], MSG_ONE[1]);
		d.waitIdle(300);
		d.frames(30);
		d.tap(OK_GET[0], OK_GET[1]);
		// 9 attempts left: the ten pass is refused on the client, then 10 are bought back for 200 gems.
		d.tap(MSG_TEN[0], MSG_TEN[1]);
		assertEquals("通关次数不足", d.lastToast());
		d.shot("m-msg");
		d.tap(MSG_ADD[0], MSG_ADD[1]);
		d.shot("m-box");
		d.tap(OK_BOX[0], OK_BOX[1]);
		System.out.println("DBG " + s.requests());
		d.waitIdle(300);
		d.frames(30);
		assertEquals("购买成功", d.lastToast());
		d.tap(MSG_TEN[0], MSG_TEN[1]);
		d.waitIdle(300);
		d.frames(30);
		assertTrue(d.sawToast("购买成功"));
		assertEquals(0, record(1)[0]);
		assertEquals(500 - 1 - 200 - 10, s.user.getInt("gem"));
		assertEquals(100 - 6 * 11, s.user.getInt("energy"));
		assertEquals(0, RV.Frame.findData(1).timesNow);
		assertEquals(s.user.getInt("expNow"), RV.User.level.nowExp);
	}

	@Test
	public void aStageStartedWithTooLittleEnergyIsRefused() throws Exception
	{
		toMissions("[]", 100, 5);
		tapStage(0, 0, 1000);
		d.tap(MSG_START[0], MSG_START[1]);
		assertEquals("体力不足6点", d.lastToast());
		d.frames(30);
		assertTrue(IVal.scene instanceof SMission);
	}
}

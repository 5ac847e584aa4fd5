package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.root.RV;
import game.scene.SActorSelect;
import game.scene.SCreateActorStep1;
import game.scene.SCreateActorStep4;
import game.scene.SMain;
import game.scene.SMission;
import game.scene.SSelf;
import game.scene.SStory;
import game.scene.STitle;

import meltera.rt.IVal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.GameServer;

/** Account, characters, the way into the hub. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
	static final int WAIT = 20000;

	/** A device on this server, played from the start to the scene the title's start leads to. */
	static Device start(GameServer s, Class<?> scene)
	{
		Device d = new Device(s);
		d.frameMs = 0;
		d.startGame();
		assertTrue(d.waitFor(scene, WAIT));
		d.waitIdle(WAIT);
		return d;
	}

	static String savedKey()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("venus_save_data", 0).getString("key", null);
	}

	static long count(GameServer s, String php)
	{
		return s.requests().stream().filter(r -> r.startsWith("/" + php + ".php?")).count();
	}

	/** A new install registers and keeps the key; the next start logs in with it. */
	@Test
	public void firstStartRegistersThenSecondStartLogsInWithTheKeptKey()
	{
		GameServer s = GameServer.fresh();
		start(s, SCreateActorStep1.class);
		assertEquals(1, count(s, "registered"));
		assertEquals(s.key, savedKey());

		start(s, SCreateActorStep1.class);
		assertEquals(1, count(s, "registered"));
		String last = s.requests().stream().filter(r -> r.startsWith("/login.php?")).reduce((a, b) -> b).get();
		assertTrue(last, last.contains("key=" + s.key));
	}

	/** Look, story, boy and name; an empty name is refused; the prologue ends in SMain with the tutorial. */
	@Test
	public void createCharacterPlaysThePrologueIntoTheHubWithTheTutorial() throws Exception
	{
		GameServer s = GameServer.fresh();
		Device d = start(s, SCreateActorStep1.class);
		d.frames(30);
		d.tap(414, 364); // hair: 默认发型 (3)
		d.tap(390, 237); // tab 面部
		d.frames(40);
		d.tap(299, 364); // face 5
		d.tap(455, 237); // tab 时装, on its visible part at the strip's edge
		d.frames(40);
		d.tap(299, 409); // dress: 校服 (7)
		d.tap(410, 755); // next
		assertTrue(d.waitFor(SCreateActorStep4.class, 10));
		d.frames(30);
		d.tap(100, 320); // story
		d.frames(30);
		d.tap(100, 330); // boy
		d.waitIdle(WAIT);
		d.tap(220, 748); // name box
		d.type("");
		d.tap(410, 755); // confirm
		assertEquals("您还没有输入您的姓名哦", d.lastToast());
		assertEquals(0, count(s, "actor_creat"));

		d.tap(220, 748);
		d.type("小雪");
		d.tap(410, 755);
		d.waitIdle(WAIT); // the name check
		d.frames(30);
		d.tap(196, 484); // message box: OK
		assertTrue(d.waitFor(SStory.class, WAIT));
		assertEquals("小雪", s.actors[0].getString("name"));
		assertEquals(3, s.actors[0].getJSONObject("defaultShow").getInt("1"));
		assertEquals(7, s.actors[0].getJSONObject("defaultShow").getInt("3"));
		prologue(d);
		assertTrue(d.waitFor(SMain.class, 600));
		d.frames(400);
		// The tutorial: its first step takes any tap, its second one tap on MAIN, which opens SMission.
		assertEquals(1, RV.saveData.teachIndex[0]);
		d.tap(240, 200);
		d.frames(150);
		d.tap(228, 668);
		assertTrue(d.waitFor(SMission.class, 300));
		assertEquals(2, RV.saveData.teachIndex[0]);
	}

	/** The prologue: two lines, the choice dragged onto the dialog bar, two lines. */
	static void prologue(Device d)
	{
		d.frames(200);
		d.tap(240, 400);
		d.frames(60);
		d.tap(240, 400);
		d.frames(120);
		d.drag(100, 214, 100, 700, 20);
		d.frames(120);
		d.tap(240, 400);
		d.frames(60);
		d.tap(240, 400);
	}

	/** A name with a $ in it goes into the prologue's lines as it is. */
	@Test
	public void aNameWithADollarSignPlaysThroughThePrologue() throws Exception
	{
		GameServer s = GameServer.fresh();
		Device d = start(s, SCreateActorStep1.class);
		d.frames(30);
		d.tap(410, 755); // next, with the look the game starts with
		assertTrue(d.waitFor(SCreateActorStep4.class, 10));
		d.frames(30);
		d.tap(100, 320); // story
		d.frames(30);
		d.tap(100, 330); // boy
		d.waitIdle(WAIT);
		d.tap(220, 748);
		d.type("金$");
		d.tap(410, 755);
		d.waitIdle(WAIT); // the name check
		d.frames(30);
		d.tap(196, 484);
		assertTrue(d.waitFor(SStory.class, WAIT));
		assertEquals("金$", s.actors[0].getString("name"));
		prologue(d);
		assertTrue(d.waitFor(SMain.class, 600));
	}

	/** The third character (a slot VIP 1 opens) selected enters the hub as that character. */
	@Test
	public void selectTheThirdCharacterAndEnterTheHub() throws Exception
	{
		GameServer s = Device.installAccount("小雪", "小雨", "小云");
		s.actors[2].put("level", 7);
		Device d = start(s, SActorSelect.class);
		d.tap(275, 633); // slot 2
		d.tap(347, 500); // start
		assertTrue(d.waitFor(SMain.class, WAIT));
		assertEquals("小云", RV.User.name);
		assertEquals(7, RV.User.level.level);
		assertEquals(2, RV.saveData.lastSelectActor);
	}

	/** SSelf "角色管理" goes back to the character list, and its back to the title. */
	@Test
	public void switchCharacterFromSelfThenBackToTitle()
	{
		Device d = Device.hub();
		d.frameMs = 0;
		d.tap(150, 90); // the top block: SSelf
		assertTrue(d.waitFor(SSelf.class, WAIT));
		d.waitIdle(WAIT);
		d.tap(86, 545); // 角色管理
		d.frames(30);
		d.tap(196, 484); // OK
		assertTrue(d.waitFor(SActorSelect.class, WAIT));
		d.waitIdle(WAIT);
		d.tap(80, 51); // back
		assertTrue(d.waitFor(STitle.class, WAIT));
	}

	/** The selected character is deleted after typing 我要删除; the list is drawn again without it. */
	@Test
	public void deleteACharacter() throws Exception
	{
		GameServer s = Device.installAccount("小雪", "小雨");
		Device d = start(s, SActorSelect.class);
		Object list = IVal.scene;
		d.tap(400, 51); // delete
		d.tap(240, 435); // the text box
		d.type("删除");
		d.tap(196, 484); // OK: refused
		assertEquals("输入错误，请输入我要删除", d.lastToast());
		d.tap(240, 435);
		d.type("我要删除");
		d.tap(196, 484);
		d.waitIdle(WAIT);
		assertNull(s.actors[0]);
		assertEquals("小雨", s.actors[1].getString("name"));
		assertTrue(IVal.scene instanceof SActorSelect && IVal.scene != list);
		assertNull(RV.player.actors[0]);
		assertEquals(1, RV.player.actorNum());
	}

	/** A delete that the server refuses (the character went meanwhile) keeps every slot. */
	@Test
	public void aRefusedDeleteKeepsTheCharacters() throws Exception
	{
		GameServer s = Device.installAccount("小雪", "小雨");
		Device d = start(s, SActorSelect.class);
		s.actors[0] = null; // deleted on another device
		d.tap(400, 51); // delete
		d.tap(240, 435);
		d.type("我要删除");
		d.tap(196, 484);
		d.waitIdle(WAIT);
		assertEquals("角色不存在", d.lastToast());
		assertEquals(2, RV.player.actorNum());
	}
}

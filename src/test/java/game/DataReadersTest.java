package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import meltera.rt.IRWFile;
import meltera.rt.IVal;

import game.data.DBag;
import game.data.DBattle;
import game.data.DFileList;
import game.data.DMFrame;
import game.data.DSMS;
import game.data.DStory;
import game.root.RV;
import game.story.IEventBase;
import game.story.IEventList;
import game.story.IMain;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data readers on the files shipped in the assets (written by stubs/data.py), and IEventList
 * handing each event group to IMain.
 */
@RunWith(RobolectricTestRunner.class)
public class DataReadersTest
{
	@Before
	public void setUp()
	{
		IVal.context = RuntimeEnvironment.getApplication();
	}

	private static IRWFile asset(String name) throws Exception
	{
		try (InputStream in = IVal.context.getAssets().open(name))
		{
			return new IRWFile(in);
		}
	}

	@Test
	public void storyFrameBattleAndSmsReadTheShippedFiles() throws Exception
	{
		DStory story = new DStory(asset("game/data/job1/DStory.cdgame"));
		DStory.DMapInfo prologue = story.findMap(1);
		assertArrayEquals(new String[] {"1", "bg/street.jpg", "0", "0", "100", "100", "255"}, prologue.Events[1].Argv);
		// Text events keep their backslash codes.
		assertEquals("你好，你就是新来的练习生\\p吗？", prologue.Events[3].Argv[1]);
		assertNull(story.findMap(5));

		DMFrame frame = new DMFrame(asset("game/data/job1/MFrame.mbf"));
		DMFrame.data battle = frame.findData(5);
		// "3,e1242": item 3 and equip 1242.
		assertEquals(3, battle.items.get(0).id);
		assertEquals(DBag.itemType.equip, battle.items.get(1).type);
		assertEquals(1242, battle.items.get(1).id);
		// Chapter indexes run on across the file: stage 9 is in the second chapter.
		assertEquals(1, frame.findData(9).findex);
		assertEquals("第二章", frame.findChap(1).name);
		DMFrame date = new DMFrame(asset("game/data/job1/MFrame_date.mbf"));
		// Piece texts split by "|" are no rewards.
		assertEquals("碎片一|碎片二|碎片三", date.findData(1).item);
		assertTrue(date.findData(1).items.isEmpty());

		DBattle battles = new DBattle(asset("game/data/job1/MBattle.mbf"));
		// Read as hp, speed, watk, wdef, fatk, fdef; kept as hp, watk, fatk, wdef, fdef, speed.
		assertArrayEquals(new int[] {40, 12, 12, 6, 6, 10}, battles.findBattle(2).array);
		assertNull(battles.findBattle(3));

		DSMS sms = new DSMS(asset("game/data/job1/MSms.mbf"));
		DSMS.DEvent reply = sms.findMap(1).list.get(2);
		assertEquals(1, reply.type);
		assertEquals("没关系，你也没事吧？", reply.dif.get(0).msg);
		assertEquals(150, reply.dif.get(0).add);
		assertEquals(1, reply.dif.get(0).level);
		assertNull(sms.findMap(4));
	}

	@Test
	public void fileListFindsItsFileInThePack() throws Exception
	{
		File dir = new File(IVal.context.getFilesDir(), "sd");
		new File(dir, "update").mkdirs();
		RV.SDPath = dir.getPath() + "/";
		DFileList list = new DFileList(asset("pack/fmap.b"), "resdata.r");
		assertEquals("resdata placeholder\n", new String(list.get("readme.txt"), StandardCharsets.UTF_8));
		assertNull(list.get("none.txt"));
	}

	@Test
	public void eachEventGroupGoesToItsCommandOnIMain() throws Exception
	{
		String[] table = {"100 IText", "101 ITextDif", "103 ITextChoice", "201 IWait", "301 IWeather",
				"302 IShake", "303 IFlash", "400 IShowPic", "403 IHalfShow", "410 IPetShow",
				"420 IAnimShow", "501 IStartBGM", "503 IStartVoice", "601 IHeart"};
		IMain main = new IMain(null);
		IEventList list = new IEventList();
		for (String row : table)
		{
			String[] p = row.split(" ");
			IEventBase e = list.MakeEvent(new DStory().new DEvent(Integer.parseInt(p[0]), 0, 0, new String[0]), main);
			assertEquals(row, p[1], e.getClass().getSimpleName());
		}
		assertNull(list.MakeEvent(new DStory().new DEvent(999, 0, 0, new String[0]), main));

		// The commands work on the IMain they were made for: in the prologue, the end of the
		// first branch (103 at 8) jumps past the choice's end (102 at 10).
		main.JumpStory(new DStory(asset("game/data/job1/DStory.cdgame")), 1);
		main.IndentStack.add(main.new BranchInfo(new int[] {7, 9}, 11));
		main.Pos = 8;
		assertEquals(103, main.Story[8].Code);
		main.MakerEvent(main.Story[8]);
		assertEquals(10, main.Pos);
		assertTrue(main.IndentStack.isEmpty());
	}
}

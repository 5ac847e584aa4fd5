package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import meltera.rt.IVal;

import game.root.RV;
import game.scene.STitle;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.GameServer;

/**
 * The start of the program, each from a fresh install: logo, title and its
 * notice; the server list; no server; resources newer on the server; the Back key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
	// Where ONotice, STitle and OSeverSelect put their buttons (120x50 images; the server button 280x44), in game pixels.
	static final int[] NOTICE_OK = { 240, 675 }, SERVER = { 240, 585 }, START = { 240, 635 };
	// OSeverSelect: district 0 (电信) in the left list, its servers 测试1服 and 维护服 in the right one.
	static final int[] DISTRICT_0 = { 100, 350 }, SERVER_0 = { 260, 335 }, SERVER_1 = { 260, 371 };

	Device d;

	/** Starts the program with the server given (null: none) and runs it until the title takes input. */
	void title(GameServer s)
	{
		d = new Device(s);
		d.frameMs = 0;
		assertTrue(d.waitFor(STitle.class, 400));
		// Input opens 300 frames into the title; the notice then pops up over 30 frames.
		d.frames(340);
	}

	/**
	 * Frames, paced for the server calls, until the server has seen a request that starts with
	 * path and the RT task that sent it has ended (nothing is left running for the next test).
	 */
	boolean requested(String path)
	{
		d.frameMs = 10;
		for (int i = 0; i < 300; i++)
		{
			if (indexOf(path) >= 0 && !RV.NoThouch)
			{
				return true;
			}
			d.frame();
		}
		return false;
	}

	int indexOf(String path)
	{
		List<String> r = d.server.requests();
		for (int i = 0; i < r.size(); i++)
		{
			if (r.get(i).startsWith(path))
			{
				return i;
			}
		}
		return -1;
	}

	@Test
	public void titleShowsTheNoticeFromScofUntilItsOk()
	{
		title(GameServer.fresh());
		assertTrue(RV.isWeb);
		assertEquals("欢迎来到测试服务器\\n第二行公告", RV.notice);
		// The open notice holds the input: start does nothing.
		d.tap(START[0], START[1]);
		d.frames(30);
		assertEquals(Arrays.asList("/scof.php"), d.server.requests());
		d.tap(NOTICE_OK[0], NOTICE_OK[1]);
		d.tap(START[0], START[1]);
		assertTrue(requested("/login.php"));
	}

	/** The title with the notice closed; the server at `at` picked from the first district; start. */
	void pickServerAndStart(int[] at)
	{
		title(GameServer.fresh());
		d.tap(NOTICE_OK[0], NOTICE_OK[1]);
		d.tap(SERVER[0], SERVER[1]);
		d.frames(40);
		d.tap(DISTRICT_0[0], DISTRICT_0[1]);
		d.frames(60);
		d.tap(at[0], at[1]);
		d.tap(START[0], START[1]);
	}

	@Test
	public void aServerPickedFromTheListIsTheOneStartLogsInTo()
	{
		pickServerAndStart(SERVER_0);
		assertTrue(requested("/login.php?sid=1&"));
		assertEquals(1, RV.saveData.lastLoginSeverId);
	}

	@Test
	public void aServerInMaintenanceRefusesEntry()
	{
		pickServerAndStart(SERVER_1);
		d.frames(30);
		assertEquals("服务器维护中..", d.lastToast());
		assertTrue(IVal.scene instanceof STitle);
		assertEquals(Arrays.asList("/scof.php"), d.server.requests());
	}

	@Test
	public void withNoServerTheTitleWarnsAndStartRefuses() throws Exception
	{
		// The address the client is given has no server: a port just freed.
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			port = free.getLocalPort();
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("sever_url_cof", "http://127.0.0.1:" + port + "/");
		title(null);
		assertEquals(Arrays.asList("请检查网络连接"), d.toasts());
		d.tap(START[0], START[1]);
		assertEquals("连接服务器失败_(:з」∠)_", d.lastToast());
		assertTrue(IVal.scene instanceof STitle);
	}

	@Test
	public void newerResourcesAreDownloadedBeforeTheLogin() throws Exception
	{
		GameServer s = GameServer.fresh();
		s.verRes++;
		title(s);
		d.tap(NOTICE_OK[0], NOTICE_OK[1]);
		d.tap(START[0], START[1]);
		assertTrue(requested("/login.php"));
		assertEquals(Arrays.asList("/scof.php", "/update.php?rver=1", "/update/respack_1.r", "/update/fmap.b"),
				s.requests().subList(0, 4));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/standin/update/respack_1.r")),
				Files.readAllBytes(Paths.get(RV.SDPath + "update/respack_1.r")));
		// The program goes on with the file list it saved: a later start downloads nothing again.
		assertEquals(s.verRes, RV.fileList.var);
	}

	@Test
	public void backEndsTheActivityOnTheNextFrameAndTheNextStartIsClean()
	{
		// Back while the hub's top block starts its transition to SSelf
		d = Device.hub();
		d.tap(150, 90);
		d.back();
		assertFalse(d.activity.isFinishing());
		d.frame();
		assertTrue(d.activity.isFinishing());
		// Started again from the launcher: the title, from a new scof.php
		GameServer s = d.server;
		title(s);
		assertEquals(2, s.requests().stream().filter(r -> r.equals("/scof.php")).count());
	}
}

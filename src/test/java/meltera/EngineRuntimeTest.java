/*
 * Tests two engine runtime rules. The first test serves one fixed nested JSON body from a local
 * JDK HttpServer, fetches it through IWeb.getJsonObj and casts the objects and arrays found at
 * each depth to IJsonO and IJsonA; it then checks that a just-closed port gives null. The second
 * test drives ITask: jobs queued with if2dTask run only inside ITask.update, a job queued during
 * an update waits for the next update, and a job queued from an asynTask worker thread runs on the
 * next update on the test thread.
 */
package meltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import meltera.json.IJsonA;
import meltera.json.IJsonO;
import meltera.rt.ITask;
import meltera.rt.IWeb;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Engine runtime rules: JSON from IWeb is IJsonO/IJsonA at every depth, and ITask's hand-back to
 * the frame thread.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRuntimeTest
{
	@Test
	public void webJsonIsWrappedAtEveryDepth() throws Exception
	{
		final byte[] body = ("{\"code\":1,\"msg\":\"好\",\"data\":{\"cof\":{\"bag\":{\"items\":"
				+ "[{\"id\":3,\"tags\":[[1,2],{\"x\":null}]}]}}}}").getBytes(StandardCharsets.UTF_8);
		final List<String> seen = new ArrayList<String>();
		// Port 0 lets the system pick a free port, read back from getAddress when the URL is
		// built; a backlog of 0 asks for the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			// A positive length sends a fixed Content-Length of exactly body.length bytes, so the
			// client reads the whole body.
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			IJsonO jo = IWeb.getJsonObj(base + "login.php?name=a");
			assertNotNull(jo);
			// One entry in seen means the client made exactly one GET and kept the query string.
			assertEquals("[GET /login.php?name=a]", seen.toString());
			assertEquals("好", jo.getString("msg"));
			// Reached through plain JSONObject/JSONArray types, as the game code does, then cast.
			JSONObject data = jo.getJSONObject("data");
			IJsonO bag = (IJsonO) data.getJSONObject("cof").getJSONObject("bag");
			JSONArray items = bag.getJSONArray("items");
			IJsonO item = (IJsonO) items.getJSONObject(0);
			assertEquals(3, item.getInt("id"));
			IJsonA tags = item.getJSONArray("tags");
			IJsonA pair = (IJsonA) ((JSONArray) tags).getJSONArray(0);
			assertEquals(2, pair.getInt(1));
			assertTrue(tags.getJSONObject(1).isNull("x"));
		}
		finally
		{
			// In finally, so the port is freed even when an assertion fails; 0 stops at once
			// without waiting for exchanges.
			server.stop(0);
		}

		// A port nobody listens on gives null.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		assertNull(IWeb.getJsonObj("http://127.0.0.1:" + port + "/scof.php"));
	}

	@Test
	public void taskHandsBackToTheFrameThread() throws Exception
	{
		ITask.init();
		final int[] runs = new int[2];
		ITask.if2dTask(new ITask.taskDo()
		{
			public void doTihis()
			{
				runs[0]++;
				// Queued during a drain: waits for the next frame.
				ITask.if2dTask(new ITask.taskDo()
				{
					public void doTihis()
					{
						runs[1]++;
					}
				});
			}
		});
		// if2dTask only queues the job; nothing runs until update.
		assertEquals(0, runs[0]);
		ITask.update();
		assertEquals(1, runs[0]);
		assertEquals(0, runs[1]);
		ITask.update();
		assertEquals(1, runs[1]);
		// The third update finds the queue empty, so the outer job does not run twice and runs[0]
		// stays 1.
		ITask.update();
		assertEquals(1, runs[0]);

		final Thread[] worker = new Thread[1];
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] back = new boolean[1];
		ITask.asynTask(new ITask.taskDo()
		{
			public void doTihis()
			{
				worker[0] = Thread.currentThread();
				ITask.if2dTask(new ITask.taskDo()
				{
					public void doTihis()
					{
						back[0] = true;
					}
				});
				done.countDown();
			}
		});
		// countDown comes after the worker's if2dTask call, so once the latch opens the job is
		// already queued and back[0] can be checked without a race.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), worker[0]);
		assertFalse(back[0]);
		ITask.update();
		assertTrue(back[0]);
	}
}

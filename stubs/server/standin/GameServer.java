// A plain stand-in for the game's server: one account, its state in memory, on 127.0.0.1:8765.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers scof.php (a bare object) and the *.php calls of LBase.Send with {code, msg, time, data}.
 * Each handler applies the request's plain effect to the account's state and refuses with code 0
 * and a msg where it can't. Requests are handled one at a time on the server's thread.
 */
public class GameServer
{
	public static final int PORT = 8765;
	public static final String URL = "http://127.0.0.1:" + PORT + "/";
	/** Config, templates and update files; Maven runs in the project root. */
	static final String DIR = "stubs/server/standin/";
	/** The file list shipped with the client. */
	static final String SHIPPED_MAP = "src/main/assets/pack/fmap.b";
	/** The clock starts at the time the example config and templates use. */
	static final int BASE_TIME = 1700000000;

	static GameServer running;

	/** The requests of each group of screens; each answers null for a name it doesn't have. */
	interface Feature
	{
		JSONObject answer(GameServer s, String php, Map<String, String> p) throws JSONException, IOException;
	}

	static final Feature[] FEATURES = { new Missions(), new Items(), new Shops(), new Pets(), new Social() };

	HttpServer http;
	/** The port listened on: PORT, or a free one when PORT is taken (another test run). */
	public int port = PORT;
	final long startMs = System.currentTimeMillis();
	final List<String> requests = new ArrayList<String>();

	/** Resource version offered in scof (ver_res) and given to the new file list; raise it to make the client update. */
	public int verRes;

	JSONObject scof;
	public JSONObject cof;
	JSONObject actorTemplate;

	// The account
	/** Account key; null until registered.php. */
	public String key;
	public int uid = 10001;
	/** sid, uid, vip_level, cost; lock_actor ("1" = open slot) and actors are added when sent. */
	public JSONObject player;
	/** Actor slots 0..7, null when empty. */
	public JSONObject[] actors = new JSONObject[8];
	/** The playing actor (actor_start.php) and its token. */
	public JSONObject user;
	public String token;
	/** query.php: letters and TV lines. */
	public JSONArray letters;
	public JSONArray tv;

	GameServer() throws IOException, JSONException
	{
		scof = readJson("scof.json");
		cof = readJson("cof.json");
		actorTemplate = readJson("actor.json");
		JSONObject q = readJson("query.json");
		letters = q.getJSONArray("msg");
		tv = q.getJSONArray("tv");
		// The letters were sent when the server started.
		for (int i = 0; i < letters.length(); i++)
		{
			letters.getJSONObject(i).put("date", String.valueOf(now()));
		}
		player = new JSONObject().put("sid", 0).put("uid", uid).put("vip_level", 0).put("cost", 0);
		File map = new File(SHIPPED_MAP);
		verRes = map.exists() ? ByteBuffer.wrap(Files.readAllBytes(map.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(10) : 1;
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized GameServer start()
	{
		if (running == null)
		{
			try
			{
				GameServer s = new GameServer();
				try
				{
					s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				}
				catch (BindException e)
				{
					s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
					s.port = s.http.getAddress().getPort();
				}
				s.http.createContext("/", s::handle);
				s.http.start();
				running = s;
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	/** Stops the running server (if any) and starts a new one with a fresh account. */
	public static synchronized GameServer fresh()
	{
		if (running != null)
			running.stop();
		return start();
	}

	/** The base URL the client is to use (RV.severURLCof and the servers' urls). */
	public String url()
	{
		return "http://127.0.0.1:" + port + "/";
	}

	/**
	 * Registers the account (if not yet) and makes a character in its first empty slot as
	 * actor_creat.php would: the first call gives one character in slot 0. Returns the actor.
	 */
	public JSONObject account(String name) throws JSONException
	{
		registered(null);
		// On the server the title offers first (RF.getLastServer), as a login there would set.
		JSONArray groups = scof.getJSONArray("server");
		JSONArray list = groups.getJSONObject(groups.length() - 1).getJSONArray("list");
		player.put("sid", list.getJSONObject(list.length() - 1).getInt("id"));
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", "" + uid);
		int index = 0;
		while (actors[index] != null)
			index++;
		// The account reaches (pays for) the first VIP level whose slots hold this one.
		JSONArray vip = cof.getJSONArray("cof_vip");
		int v = player.getInt("vip_level");
		while (vip.getJSONObject(v).getInt("actor_num") <= index)
			v++;
		player.put("vip_level", v).put("cost", Math.max(player.getInt("cost"), vip.getJSONObject(v).getInt("cost")));
		p.put("index", "" + index);
		p.put("name", name);
		p.put("show", "3_5_8");
		p.put("character", "1");
		p.put("story", "1");
		actorCreat(p);
		// A returning player's character: last logged in a day ago.
		return actors[index].put("outtime", now() - Pets.DAY);
	}

	public void stop()
	{
		synchronized (GameServer.class)
		{
			http.stop(0);
			if (running == this)
				running = null;
		}
	}

	/** Every request seen, as its path and raw query. */
	public List<String> requests()
	{
		synchronized (requests)
		{
			return new ArrayList<String>(requests);
		}
	}

	void handle(HttpExchange ex) throws IOException
	{
		synchronized (requests)
		{
			requests.add(ex.getRequestURI().toString());
		}
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		byte[] body = null;
		try
		{
			if (path.startsWith("/update/"))
			{
				body = updateFile(path.substring(8));
				type = "application/octet-stream";
			}
			else if (path.endsWith(".php"))
			{
				JSONObject reply = answer(path.substring(1, path.length() - 4), params(ex));
				if (reply != null)
					body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (body == null)
		{
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}

	/** The reply to one php call; null for a name the server doesn't have (404). */
	JSONObject answer(String php, Map<String, String> p) throws JSONException, IOException
	{
		try
		{
			switch (php)
			{
			case "scof":
			case "scof_debug":
				return scof();
			case "update":
			case "update_debug":
				return update();
			case "login":
				return login(p);
			case "registered":
				return registered(p);
			case "actor_check_name":
				return actorCheckName(p);
			case "actor_creat":
				return actorCreat(p);
			case "actor_del":
				return actorDel(p);
			case "actor_start":
				return actorStart(p);
			case "query":
				return query(p);
			}
			for (Feature f : FEATURES)
			{
				JSONObject r = f.answer(this, php, p);
				if (r != null)
					return r;
			}
			return null;
		}
		catch (RuntimeException e)
		{
			// A missing or malformed parameter
			return fail("参数错误: " + e);
		}
	}

	// ===== scof / update =====

	JSONObject scof() throws JSONException
	{
		scof.put("ver_res", verRes);
		// The urls name the port the server listens on (JSON may write "/" as "\/").
		return port == PORT ? scof : new JSONObject(scof.toString().replace("\\/", "/").replace(URL, url()));
	}

	/** The update packs in update/ (saved by the client under update/), then the new file list. */
	JSONObject update() throws JSONException, IOException
	{
		JSONArray files = new JSONArray();
		for (String name : updateNames())
		{
			files.put(updateEntry("update/" + name, name));
		}
		return ok(new JSONObject().put("files", files).put("map", updateEntry("fmap.b", "fmap.b")));
	}

	JSONObject updateEntry(String name, String file) throws JSONException, IOException
	{
		return new JSONObject().put("ver", verRes).put("md5", md5(updateFile(file))).put("url", url() + "update/" + file)
				.put("name", name);
	}

	String[] updateNames()
	{
		String[] names = new File(DIR + "update").list();
		Arrays.sort(names);
		return names;
	}

	/** A file of update/, or the new file list "fmap.b"; null when there is no such file. */
	byte[] updateFile(String name) throws IOException
	{
		if (name.equals("fmap.b"))
			return fileMap();
		if (!Arrays.asList(updateNames()).contains(name))
			return null;
		return Files.readAllBytes(Paths.get(DIR + "update", name));
	}

	/** The shipped file list (or an empty one) with its version set to verRes. */
	byte[] fileMap() throws IOException
	{
		File f = new File(SHIPPED_MAP);
		ByteBuffer b;
		if (f.exists())
		{
			b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		}
		else
		{
			// "CDLIST", version, no entries
			b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(6).put("CDLIST".getBytes(StandardCharsets.UTF_8)).putInt(0).putInt(0);
		}
		b.order(ByteOrder.LITTLE_ENDIAN).putInt(10, verRes);
		return b.array();
	}

	// ===== account / actors =====

	JSONObject login(Map<String, String> p) throws JSONException
	{
		JSONObject sv = server(num(p, "sid"));
		if (sv == null)
			return fail("服务器不存在");
		if (sv.getInt("type") == 2)
			return fail("服务器维护中");
		if (key == null || !key.equals(p.get("key")))
			return reply(201, "账号未注册", new JSONObject());
		player.put("sid", sv.getInt("id")).put("actors", slots()).put("lock_actor", locks());
		return ok(new JSONObject().put("player", player).put("cof", cof));
	}

	/** One account: the first call makes its key, later calls hand out the same key. */
	JSONObject registered(Map<String, String> p) throws JSONException
	{
		if (key == null)
			key = "acc_" + uid;
		return ok(new JSONObject().put("key", key));
	}

	JSONObject actorCheckName(Map<String, String> p) throws JSONException
	{
		String err = nameError(p.get("name"));
		return err != null ? fail(err) : ok(new JSONObject());
	}

	JSONObject actorCreat(Map<String, String> p) throws JSONException
	{
		if (num(p, "uid") != uid)
			return fail("账号不存在");
		int index = num(p, "index");
		if (index < 0 || index >= actors.length || !"1".equals(locks().getString(index)))
			return fail("位置未开启");
		if (actors[index] != null)
			return fail("位置已有角色");
		String name = p.get("name");
		String err = nameError(name);
		if (err != null)
			return fail(err);
		// hair_face_clothes
		String[] show = p.get("show").split("_");
		if (show.length != 3)
			return fail("外观错误");
		JSONObject look = new JSONObject();
		for (int i = 0; i < 3; i++)
		{
			int id = Integer.parseInt(show[i]);
			if (find("cof_dress", id) == null)
				return fail("外观不存在");
			look.put("" + (i + 1), id);
		}
		int story = num(p, "story");
		if (find("default_nboy", story) == null)
			return fail("故事不存在");
		JSONObject a = new JSONObject(actorTemplate.toString());
		a.put("uid", uid).put("akey", "ak_" + uid + "_" + index).put("name", name).put("nickname", name)
				.put("sid", player.getInt("sid")).put("job", num(p, "character")).put("story", story)
				.put("defaultShow", look).put("lineGiftLast", now());
		actors[index] = a;
		return ok(new JSONObject().put("actors", slots()));
	}

	JSONObject actorDel(Map<String, String> p) throws JSONException
	{
		if (num(p, "uid") != uid)
			return fail("账号不存在");
		int i = slotOf(p.get("key"));
		if (i < 0)
			return fail("角色不存在");
		if (actors[i] == user)
		{
			user = null;
			token = null;
		}
		actors[i] = null;
		return ok(new JSONObject().put("actors", slots()));
	}

	JSONObject actorStart(Map<String, String> p) throws JSONException
	{
		int i = slotOf(p.get("key"));
		if (i < 0)
			return fail("角色不存在");
		// Last login: the character left for another, and the one started.
		if (user != null)
			user.put("outtime", now());
		user = actors[i].put("outtime", now());
		token = "tk_" + user.getString("akey");
		return ok(new JSONObject().put("token", token).put("actor", user));
	}

	JSONObject query(Map<String, String> p) throws JSONException
	{
		if (user(p) == null)
			return fail("登录已失效");
		return ok(new JSONObject().put("msg", letters).put("tv", tv));
	}

	// ===== helpers =====

	JSONObject reply(int code, String msg, JSONObject data) throws JSONException
	{
		return new JSONObject().put("code", code).put("msg", msg).put("time", now()).put("data", data);
	}

	JSONObject ok(JSONObject data) throws JSONException
	{
		return reply(1, "ok", data);
	}

	JSONObject fail(String msg) throws JSONException
	{
		return reply(0, msg, new JSONObject());
	}

	int now()
	{
		return (int) (BASE_TIME + (System.currentTimeMillis() - startMs) / 1000);
	}

	/** The playing actor when the request carries its token, else null. */
	JSONObject user(Map<String, String> p)
	{
		return token != null && token.equals(p.get("token")) ? user : null;
	}

	/** The slots up to the last actor, JSON null for an empty one (the client reads them by position). */
	JSONArray slots()
	{
		JSONArray a = new JSONArray();
		int n = actors.length;
		while (n > 0 && actors[n - 1] == null)
			n--;
		for (int i = 0; i < n; i++)
		{
			a.put(actors[i] == null ? JSONObject.NULL : actors[i]);
		}
		return a;
	}

	/** The slots the VIP level opens (its cof_vip actor_num), "1" each. */
	JSONArray locks() throws JSONException
	{
		JSONArray a = new JSONArray();
		int open = cof.getJSONArray("cof_vip").getJSONObject(player.getInt("vip_level")).getInt("actor_num");
		for (int i = 0; i < actors.length; i++)
			a.put(i < open ? "1" : "0");
		return a;
	}

	int slotOf(String akey) throws JSONException
	{
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i] != null && actors[i].getString("akey").equals(akey))
				return i;
		}
		return -1;
	}

	String nameError(String name) throws JSONException
	{
		if (name == null || name.trim().length() == 0)
			return "名字不能为空";
		for (JSONObject a : actors)
		{
			if (a != null && a.getString("name").equals(name))
				return "名字已被使用";
		}
		return null;
	}

	/** The entry with this id in a cof list, or null. */
	JSONObject find(String list, int id) throws JSONException
	{
		JSONArray a = cof.getJSONArray(list);
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i);
		}
		return null;
	}

	/** The scof server with this id, or null. */
	JSONObject server(int id) throws JSONException
	{
		JSONArray groups = scof.getJSONArray("server");
		for (int i = 0; i < groups.length(); i++)
		{
			JSONArray list = groups.getJSONObject(i).getJSONArray("list");
			for (int j = 0; j < list.length(); j++)
			{
				if (list.getJSONObject(j).getInt("id") == id)
					return list.getJSONObject(j);
			}
		}
		return null;
	}

	static int num(Map<String, String> p, String k)
	{
		return Integer.parseInt(p.get(k));
	}

	/** Parameters of the query and of a form body (the client sends GET; POST is taken too). */
	static Map<String, String> params(HttpExchange ex) throws IOException
	{
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<String, String>();
		for (String s : ((q == null ? "" : q) + "&" + body).split("&"))
		{
			int i = s.indexOf('=');
			if (i > 0)
				p.put(s.substring(0, i), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	static JSONObject readJson(String name) throws IOException, JSONException
	{
		// The files start with a // comment, which org.json skips.
		return new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8));
	}

	static String md5(byte[] data)
	{
		try
		{
			StringBuilder s = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
			{
				s.append(String.format("%02x", b & 0xff));
			}
			return s.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}

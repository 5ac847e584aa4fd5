/*
 * Runs a background update: it asks the server for a list of files, downloads each one, checks its
 * MD5, and writes it under the base path. startTask shows a progress bar and a text sprite, then
 * starts a daemon thread that runs the `run` Runnable. That thread updates `text` and the bar
 * while it downloads. update() is called each frame and redraws the text every 31 calls. When the
 * thread finishes it hides the UI and passes "OK" or null to the OEndDo callback through
 * ITask.if2dTask.
 */
package game.logic;

import cedong.game.venus.MainActivity;

import meltera.json.IJsonA;
import meltera.json.IJsonO;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IRWFile;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.ITask;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import game.data.DJo;
import game.other.OEndDo;
import game.root.RF;
import game.root.RV;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LAutoUpdate
{
	/**
	 * One entry of the update list, read from a JSON object's "ver", "md5", "url" and "name" keys.
	 * Its JSONException is passed up through getUpdateCof to the worker thread.
	 */
	public class DF
	{
		public int var;//文件版本
		public String md5;//文件md5码
		public String url;//文件下载链接
		public String name;//名字
		
		public DF(IJsonO json) throws JSONException
		{
			var = (json.getInt("ver"));
			md5 = (json.getString("md5"));
			url = json.getString("url");
			name = (json.getString("name"));
		}
	}
	
	IScrollbar bar;
	ISprite draw;
	int time;
	public OEndDo end;
	boolean start;
	
	String text;
	
	public LAutoUpdate()
	{
		// The bar's range of 0 to 100 matches the percentage that downFile sets. The bar is
		// centred horizontally in a 480-wide layout and sits 60 above the bottom of an 800-high
		// one.
		bar = new IScrollbar(RF.LoadRes("title/bar_update_0.png"), RF.LoadRes("title/bar_update_1.png"),0,100);
		bar.setZ(20);
		bar.setX((480 - bar.width()) / 2);
		bar.setY(800 - bar.height() - 60);
		bar.SetVisible(false);
		// The text sprite has the bar's size and sits 2 pixels lower. Its z of 25 draws it above
		// the bar at 20.
		draw = new ISprite(bar.width(), bar.height(), IColor.Transparent());
		draw.setZ(25);
		draw.x = bar.getX();
		draw.y = bar.getY() + 2;
		
		// Countdown for update(): it falls from 30 to 0, so the text is redrawn once every 31
		// calls.
		time = 30;
	}
	
	public void dispose()
	{
		bar.dispose();
		draw.dispose();
	}
	
	/**
	 * `end` and the visible UI must be set before the thread starts, because runEnd reads `end`
	 * from that thread. A daemon thread does not keep the process alive.
	 */
	public void startTask(OEndDo _end)
	{
		end = _end;
		start = true;
		draw.visible = true;
		bar.SetVisible(true);
		
		text = ("正在准备文件列表请稍后");
		updateDraw();
		
		Thread st = new Thread(run);
		st.setDaemon(true);
		st.start();
	}
	
	//刷新文字
	void updateDraw()
	{
		draw.clearBitmap();
		// The width is measured at size 16, the same size the \s[16] prefix selects, so the text
		// is centred.
		int w = IFont.GetWidth(text, 16);
		draw.drawText("\\s[16]" + text, ((draw.width) - w) / 2,
				0, 2, IColor.Black());
		draw.updateBitmap();
	}
	
	/**
	 * Hides the UI at once on the worker thread, but calls the callback through ITask.if2dTask.
	 * `end` is cleared after the call, so the callback fires at most once.
	 */
	private void runEnd(Object obj)
	{
		endTask();
		if (end != null)
		{
			final Object fobj = obj;
			ITask.if2dTask(new ITask.taskDo()
			{
				@Override
				public void doTihis()
				{
					end.endDo(fobj);
					end = null;
				}
			});
		}
	}
	
	public void endTask()
	{
		start = false;
		draw.visible = false;
		bar.SetVisible(false);
	}
	
	//刷新
	public void update()
	{
		// Does nothing until startTask sets `start`, and stops once endTask clears it.
		if (start)
		{
			if (time > 0) time--;
			else
			{
				updateDraw();
				time = 30;
			}
		}
	}
	
	/**
	 * Stops at the first file that fails, so later files are not written. The callback gets "OK"
	 * only when every file succeeded.
	 */
	Runnable run = new Runnable()
	{
		@Override
		public void run()
		{
			List<DF> fileList = null;
			try
			{
				// A JSONException leaves fileList null, which is handled the same way as a server
				// refusal.
				fileList = getUpdateCof();
			}catch (JSONException e){}
			if (fileList != null)
			{
				for (int i = 0; i < fileList.size(); i++)
				{
					if (!downFile(i, fileList.size(),fileList.get(i).name, fileList.get(i).url, fileList.get(i).md5))
					{
						runEnd(null);
						return;
					}
				}
				runEnd("OK");
			}
			else
			{
				MainActivity.ShowToast("_(:з」∠网络异常，请稍候再试");
				runEnd(null);
			}
		}
	};
	
	
	//获取更新文件列表
	private List<DF> getUpdateCof() throws JSONException
	{
		List<DF> list = new ArrayList<DF>();
		
		String url;
		if (IVal.DEBUG)
		{
			url = RV.severURLCof + "update_debug.php";
		}
		else
		{
			url = RV.severURLCof + "update.php";
		}
		
		// The rver parameter sends the version of the current file list.
		IJsonO js = IWeb.getJsonObj(url + "?rver=" + RV.fileList.var);
		DJo jo = new DJo(js);
		
		if (jo.code == 1)
		{
			IJsonA files = jo.json.getJSONArray("files");
			for (int i = 0; i < files.length(); i++)
			{
				list.add(new DF(files.getJSONObject(i)));
			}
			
			// The "map" entry goes after all "files" entries, so it is downloaded and written
			// last.
			list.add(new DF(jo.json.getJSONObject("map")));
			
			return list;
		}
		// Any response code other than 1 gives null, and the worker reports a network problem.
		return null;
	}
	
	
	//===========下载文件
	private boolean downFile(int now,int max,String name,String downloadUrl ,String md5)
	{
		byte[] data = null;
		InputStream is = null;
		// `now` is zero-based, so the first of 3 files shows as (1 / 3).
		text = ("正在下载文件  0%   (" +(now+1) +" / " +max +")");
			
		try
		{
			try
			{
				URL rurl = new URL(downloadUrl);
				URLConnection conn = rurl.openConnection();
				conn.connect();
				is = conn.getInputStream();
				data = new byte[conn.getContentLength()];
				// An empty body or a null stream fails without a checksum.
				if (is != null && data.length > 0)
				{
					int pos = 0, num = 0;
					byte[] buffer = new byte[1024];
					while (true)
					{
						num = is.read(buffer);
						if (num == -1)
						{
							break;
						}
						System.arraycopy(buffer, 0, data, pos, num);
						pos += num;
						
						// For example, 512 bytes read out of 2048 gives 25. The long multiply
						// keeps large sizes from overflowing.
						int bai = (int) (((long) pos * 100) / (int) data.length);
						bar.setValue(bai,100);
						bar.update();
						text = ("正在下载文件  "+ bai +"%   (" + (now+1) + " / " + max + ")");
					}
					is.close();
				}
				else {MainActivity.ShowToast("_(:з」∠下载异常了，请重试一下");return false;}
			}
			catch (Exception e)
			{
				//下载出错时交给下面的md5校验判定失败
				if (is != null)
				{
					try { is.close(); } catch (IOException ce) {}
				}
			}
			MessageDigest md5test = MessageDigest.getInstance("MD5");
			md5test.update(data);
			byte[] b = md5test.digest();
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++)
			{
				// Bytes are signed, so -5 becomes 251 and is written "fb". Values under 16, such
				// as 10, get a leading zero and become "0a".
				int i = b[offset];
				if (i < 0)
				{
					i += 256;
				}
				if (i < 16)
				{
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			String md5File = buf.toString();
			if (!md5File.equals(md5)){MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");return false;}
		}
		catch (Exception e)
		{
			MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");return false;
		}
		
		
		String endName =   name;
		// The file is written only if the name resolves inside the base path.
		if (!isUnderBase(RV.SDPath, endName)){MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");return false;}
		IRWFile.writeFile(RV.SDPath + endName, data);
		
		try
		{
			return true;
		}
		catch (Exception e)
		{
			MainActivity.ShowToast("_(:з」∠文件损坏，请重试一下");return false;
		}
	}
	
	/**
	 * For example, base "/sdcard/game/" gives a root of "/sdcard/game/". So "data/a.png" passes,
	 * while "../x" resolves to "/sdcard/x" and fails. A null or empty name, or an I/O error while
	 * resolving, returns false.
	 */
	private static boolean isUnderBase(String base, String name)
	{
		if (name == null || name.length() == 0) return false;
		String b = base == null ? "" : base;
		try
		{
			String root = new File(b.length() == 0 ? "." : b).getCanonicalPath();
			if ((b.length() == 0 || b.endsWith("/") || b.endsWith(File.separator)) && !root.endsWith(File.separator))
			{
				root += File.separator;
			}
			String target = new File(b + name).getCanonicalPath();
			// The target must be strictly longer than the root, so a name that resolves to the
			// root itself is rejected.
			return target.startsWith(root) && target.length() > root.length();
		}
		catch (IOException e)
		{
			return false;
		}
	}
}

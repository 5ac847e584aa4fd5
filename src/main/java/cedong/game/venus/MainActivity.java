package cedong.game.venus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import cedong.time.if2d.game.IRun;

import meltera.rt.IAudio;
import meltera.rt.IInput;
import meltera.rt.ITask;
import meltera.rt.IVal;
import meltera.rt.XGMain;

import game.root.RV;
import game.scene.SLogo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The start of the program and the static calls the game makes to Android. Game code runs on the
 * GL thread, so everything that touches the UI is posted to the main Looper.
 */
public class MainActivity extends Activity {

	/** Receives the text typed into the InputText dialog. */
	public interface inputOver
	{
		void endInput(String s);
	}

	/** A message ends the activity (sent by RF.updateTouch on Back). */
	public static Handler EXIT;
	/** The renderer that draws the game frame after frame. */
	public static IRun run;
	/** The InputText dialog now open (null when none): its text field and its callback. */
	public static AlertDialog inputDialog;
	public static EditText inputEdit;
	public static inputOver inputCb;

	private static final int PICK = 1;
	private static Handler ui = new Handler(Looper.getMainLooper());
	private GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RV.activity = this;
		IVal.context = this;
		RV.SDPath = getFilesDir().getPath() + "/";
		RV.resCache = new HashMap<String, Bitmap>();
		try
		{
			RV.severURLCof = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("sever_url_cof");
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		IVal.xgMain = new XGMain();
		IAudio.Init();
		EXIT = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				finish();
				// The game keeps its state in statics: its process ends, so the next start is clean.
				Process.killProcess(Process.myPid());
			}
		};

		view = new GLSurfaceView(this);
		// Textures stay loaded across a pause (Home, the picture picker).
		view.setPreserveEGLContextOnPause(true);
		run = new IRun();
		view.setRenderer(run);
		setContentView(view);

		IVal.scene = new SLogo();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		view.onPause();
		IAudio.AudioStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		view.onResume();
		IAudio.AudioStart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Raw screen pixels; the game converts them with IVal.SceneDX/SZoomFX. The frame thread
		// applies the event before its next frame, so none is lost while a frame runs.
		final int action = e.getAction();
		final float x = e.getX(), y = e.getY();
		ITask.if2dTask(new ITask.taskDo()
		{
			@Override
			public void doTihis()
			{
				IInput.TouchX = x;
				IInput.TouchY = y;
				switch (action)
				{
				case MotionEvent.ACTION_DOWN:
					// OnTouchDown holds while the finger is down; a new touch drops a release
					// that no reader took.
					IInput.TouchDX = x;
					IInput.TouchDY = y;
					IInput.OnTouchDown = true;
					IInput.OnTouchUp = false;
					IInput.OnTouchMove = false;
					break;
				case MotionEvent.ACTION_MOVE:
					IInput.OnTouchMove = true;
					break;
				case MotionEvent.ACTION_UP:
					// The release stays until a reader consumes it (IInput.endFrame).
					IInput.OnTouchDown = false;
					IInput.OnTouchUp = true;
					IInput.UpFrames = 0;
					IInput.OnTouchMove = false;
					break;
				}
			}
		});
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The game reads the flag in RF.updateTouch and answers with EXIT.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			IInput.BackButton = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK || resultCode != RESULT_OK || data == null || data.getData() == null)
		{
			return;
		}
		// The picked image is copied to a file, since SSelf decodes RV.facePath with decodeFile.
		File f = new File(getFilesDir(), "face_pick");
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(f);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			RV.facePath = f.getPath();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (in != null) in.close();
			} catch (Exception e)
			{
			}
			try
			{
				if (out != null) out.close();
			} catch (Exception e)
			{
			}
		}
	}

	public static void ShowToast(final String s)
	{
		ui.post(new Runnable()
		{
			@Override
			public void run()
			{
				// What the game set to be copied (SActor's COPY, before its toast) goes on the clipboard.
				if (RV.saveUid != 0)
				{
					((ClipboardManager) RV.activity.getSystemService(CLIPBOARD_SERVICE))
							.setPrimaryClip(ClipData.newPlainText("uid", String.valueOf(RV.saveUid)));
					RV.saveUid = 0;
				}
				Toast.makeText(RV.activity, s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ShowTips(final String title, final String msg)
	{
		ui.post(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(RV.activity).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	public static void OpenUrl(String url)
	{
		RV.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void selectPic()
	{
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		RV.activity.startActivityForResult(i, PICK);
	}

	/**
	 * Text entry: text is the current value, mode 1 is one line and mode 2 several. The typed
	 * string reaches cb on the frame loop.
	 */
	public static void InputText(final String text, final inputOver cb, final int mode)
	{
		ui.post(new Runnable()
		{
			@Override
			public void run()
			{
				final EditText edit = new EditText(RV.activity);
				edit.setSingleLine(mode != 2);
				edit.setText(text);
				inputEdit = edit;
				inputCb = cb;
				inputDialog = new AlertDialog.Builder(RV.activity).setView(edit)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface d, int which)
							{
								inputOver(edit.getText().toString());
							}
						})
						.setNegativeButton("取消", null)
						.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface d)
							{
								inputDialog = null;
								inputEdit = null;
								inputCb = null;
							}
						}).show();
			}
		});
	}

	/** Hands the typed string to the open dialog's callback on the frame loop. */
	public static void inputOver(final String s)
	{
		final inputOver cb = inputCb;
		if (cb == null)
		{
			return;
		}
		ITask.if2dTask(new ITask.taskDo()
		{
			@Override
			public void doTihis()
			{
				cb.endInput(s);
			}
		});
	}
}

package cedong.time.if2d.game;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import meltera.rt.IAudio;
import meltera.rt.IInput;
import meltera.rt.ITask;
import meltera.rt.IVal;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer and frame loop: one onDrawFrame per frame on the GL thread.
 */
public class IRun implements GLSurfaceView.Renderer
{
	// The GL of the frame thread, for texture release (IBitmap.dispose).
	public static GL10 gl;
	/** When the next frame is due, in SystemClock.uptimeMillis. */
	private long due;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		IRun.gl = gl;
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glClearColor(0, 0, 0, 1);
	}

	/**
	 * The projection is the whole surface in pixels, y down. The 480x800 game area is scaled
	 * uniformly to fit and centred (letter-boxed); planes map game to screen with SZoom and
	 * SceneD.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		IRun.gl = gl;
		float zoom = Math.min((float) width / IVal.GWidth, (float) height / IVal.GHeight);
		IVal.SZoomX = IVal.SZoomY = zoom;
		IVal.SZoomFX = IVal.SZoomFY = 1 / zoom;
		IVal.SceneDX = (int) ((width - IVal.GWidth * zoom) / 2);
		IVal.SceneDY = (int) ((height - IVal.GHeight * zoom) / 2);
		IVal.SHeight = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// The game counts time in frames at IVal.FPS: on a faster screen a frame waits for its turn.
		long now = SystemClock.uptimeMillis();
		if (due > now)
		{
			SystemClock.sleep(due - now);
		}
		due = Math.max(due, now) + 1000 / IVal.FPS;
		IRun.gl = gl;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		ITask.update();
		IAudio.update();
		IVal.scene.update();
		// Read again: update may have switched scenes, and a new scene's action runs now.
		IVal.scene.runAction();
		IVal.xgMain.sb.update(gl);
		IInput.endFrame();
	}
}

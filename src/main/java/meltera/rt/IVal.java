package meltera.rt;

import android.content.Context;
import android.graphics.Typeface;

import weldavan.game.scene.SBase;

import java.util.HashMap;

/**
 * Global engine state. The activity sets the screen mapping and the context at start.
 */
public class IVal {

	/** Current scene; the frame loop re-reads it every frame. */
	public static SBase scene;
	public static XGMain xgMain;
	public static Context context;

	/** Game size in game pixels. */
	public static int GWidth = 480, GHeight = 800;
	/** Real surface height in screen pixels. */
	public static int SHeight = 800;
	/** Screen offset of the game area, in screen pixels. */
	public static int SceneDX = 0, SceneDY = 0;
	/** Game to screen scale. */
	public static float SZoomX = 1, SZoomY = 1;
	/** Screen to game scale, 1/SZoom. */
	public static float SZoomFX = 1, SZoomFY = 1;
	public static int FPS = 60;

	public static String fontPath, fontABCPath;
	public static Typeface fontType, fontABCType;
	public static int FONT_SIZE = 18;
	public static IColor FONT_COLOR = IColor.White();
	/** Line spacing factor of drawText. */
	public static float Space = 1.5f;
	/** Regex to replacement, applied to all drawn text. */
	public static HashMap<String, String> regularList = new HashMap<String, String>();

	/** While set, planes added to a container are not drawn. */
	public static boolean asynDrawLock;
	public static boolean DEBUG;
}

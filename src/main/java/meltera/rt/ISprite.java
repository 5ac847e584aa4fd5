/*
 * Wraps an Android Bitmap as a sprite. Each constructor swaps a missing bitmap for a red
 * placeholder and passes it to initTexture; init then creates the Paint, loads the configured
 * typefaces into IVal once, registers the sprite with its viewport or with IVal.xgMain.sb, and
 * applies its z. The drawing helpers (bitmaps, rectangles, digit images, plain and marked-up text)
 * paint onto mBitmap through a new Canvas, and updateBitmap passes the changed bitmap to
 * loadBitmap again. Unless mustShow is set, update skips sprites whose zoomed rectangle misses the
 * visible area, and the selection methods test touches against that same rectangle or its pixels.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import cedong.time.if2d.game.IRun;

import meltera.root.shape.IPlane;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public class ISprite extends IPlane{

	/**
	 * Created only in init, so every method that draws text or shapes relies on the constructor
	 * having reached init with a bitmap that is not recycled.
	 */
	public Paint paint;
	/**
	 * When true, update draws the sprite even if its rectangle lies wholly outside the visible
	 * area.
	 */
	public boolean mustShow;
	public Object tag;
	/**
	 * Unzoomed bitmap size in pixels, set by init and changelBitmap; the culling and hit tests
	 * multiply it by zoomX and zoomY.
	 */
	public int width;
	public int height;
	
	

	/**
	 * 创建一张图片
	 * @param bitmap
	 */
	public ISprite(Bitmap bitmap)
	{
		// A null bitmap is replaced by a 100x100 red square carrying a fixed white message, so the
		// sprite still gets a texture and a size.
		if(bitmap == null)
		{
			bitmap = IBitmap.CBitmap(100, 100);
        	Canvas g = new Canvas(bitmap);
        	Paint p = new Paint();
            p.setColor(Color.RED);
            g.drawRect(new Rect(0,0,100,100), p);
            p.setColor(Color.WHITE);
            g.drawText("位图加载失败", 10, 30, p);
		}
		initTexture(bitmap);
		
		if (bitmap != null && !bitmap.isRecycled()) 
		{
			init(bitmap.getWidth(), bitmap.getHeight());
		}
	}
	/**
	 * 创建一张图片
	 * @param bitmap
	 */
	public ISprite(Bitmap bitmap,IViewport viewport)
	{
		if(bitmap == null)
		{
			bitmap = IBitmap.CBitmap(100, 100);
        	Canvas g = new Canvas(bitmap);
        	Paint p = new Paint();
            p.setColor(Color.RED);
            g.drawRect(new Rect(0,0,100,100), p);
            p.setColor(Color.WHITE);
            g.drawText("位图加载失败", 10, 30, p);
		}
		initTexture(bitmap);
		
		// The viewport is assigned before init runs, so init adds the sprite to that viewport
		// rather than to IVal.xgMain.sb.
		this.viewport = viewport;
		
		if (bitmap != null && !bitmap.isRecycled()) 
		{
			init(bitmap.getWidth(), bitmap.getHeight());
		}
	}
	/**
	 * 创建一张指定大小的图片
	 * @param width 宽度
	 * @param height 高度
	 * @param col 填充颜色
	 */
	public ISprite(int width,int height,IColor col)
	{
		Bitmap bitmap = IBitmap.CBitmap(width, height);
		// With a null colour the bitmap is left exactly as IBitmap.CBitmap returned it.
		if(col != null)
		{
        	Canvas c = new Canvas(bitmap);
    		Paint p = new Paint();
            p.setColor(col.CColor());
            c.drawRect(new Rect(0,0,width,height), p);
		}		
		initTexture(bitmap);
		
		if (bitmap != null && !bitmap.isRecycled()) 
		{
			init(bitmap.getWidth(), bitmap.getHeight());
		}
	}

	/**
	 * Replaces the bitmap and passes it to loadBitmap, but keeps width and height and does not
	 * call initTexture; changelBitmap does both, for a bitmap of a new size.
	 */
	public ISprite setBitmap(Bitmap b)
	{
		if(b == null)
		{
			b = IBitmap.CBitmap(100, 100);
        	Canvas g = new Canvas(b);
        	Paint p = new Paint();
            p.setColor(Color.RED);
            g.drawRect(new Rect(0,0,100,100), p);
            p.setColor(Color.WHITE);
            g.drawText("位图加载失败", 10, 30, p);
		}
		mBitmap = b;
		this.loadBitmap(mBitmap);
		return this;
	}
	public ISprite changelBitmap(Bitmap b)
	{
		mBitmap = b;
		if(mBitmap == null)
		{
			mBitmap = IBitmap.CBitmap(100, 100);
        	Canvas g = new Canvas(mBitmap);
        	Paint p = new Paint();
            p.setColor(Color.RED);
            g.drawRect(new Rect(0,0,100,100), p);
            p.setColor(Color.WHITE);
            g.drawText("位图加载失败", 10, 30, p);
		}
		// Width and height are refreshed here so that culling and hit testing follow the new
		// bitmap's size.
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		initTexture(mBitmap);
		this.loadBitmap(mBitmap);
		return this;
	}
	
	/**设置亮度
	 * @param t 亮度值：0为不亮,100为正常亮度,超出范围时取边界值
	 * @return 当前精灵
	 */
	public ISprite setLeight(int t)
	{
		if(t<0) t = 0;
		if(t>100)t =  100;
		// Maps 0..100 to a factor of 0..1 and writes it to the first three rgba entries, leaving
		// the fourth as it was; t=50 gives 0.5, and t=150 is clamped to 100, giving 1.0.
		float zf = t*2*1.0f/(2*100);
		rgba[0] = zf;
		rgba[1] = zf;
		rgba[2] = zf;
		return this;
	}

	/**
	 * 设置Z轴，Z轴决定渲染数顺序
	 */
	public ISprite setZ(int z)
	{
		// Sprites without a viewport are re-sorted by IVal.xgMain.sb.set_zs; otherwise the
		// viewport handles the change.
		if(viewport==null)
		{
			IVal.xgMain.sb.set_zs(this, z);
		}
		else
		{
			viewport.Set_Z(this, z);
		}
		return this;
	}
	/**
	 * 设置显示在X,Y轴
	 * @param x
	 * @param y
	 */
	public void setXY(float x,float y)
    {
        this.x = x;
        this.y = y;
    }
	
	@Override
	public void dispose()
	{
		// The base plane is disposed first, then the bitmap is freed, and last the sprite is taken
		// out of its container so no later update reaches it.
		super.dispose();
		disposeBitmap();
		disposeMin();
	}

	public void disposeBitmap()
	{
		// mBitmap is cleared afterwards, so update and the draw helpers skip this sprite from then
		// on.
		IBitmap.dispose(IRun.gl,mBitmap);
		mBitmap = null;
	}
	public void disposeMin()
	{
		if(viewport==null)
		{
			IVal.xgMain.sb.Remove(this);
		}
		else
		{
			viewport.Remove(this);
		}
	}
	
	@Override
	public void update(GL10 gl) {
		super.update(gl);
		if (mBitmap != null && !mBitmap.isRecycled()) 
		{
			if (!mustShow) {
				
				RectF f;
				// The visible area is the viewport's rectangle, or the whole game screen of
				// IVal.GWidth by IVal.GHeight.
				if (viewport != null) {
					f = viewport.getRect();
				}
				else
				{
					f = new RectF(0,0,IVal.GWidth,IVal.GHeight);
				}
				
				float tx = x;
				float ty = y;
				
				// Viewport position and offset are added to compare in screen terms; a sprite at
				// x=-200 with width 100 and zoom 1 spans -200..-100 and is culled against a screen
				// starting at 0.
				if (viewport != null) {
					tx+=viewport.x+viewport.ox;
					ty+=viewport.y+viewport.oy;
				}
				
				RectF tempRt2 = new RectF(tx,ty,width * zoomX + tx,height * zoomY + ty);

				// RectF.intersect returns false when the two rectangles do not overlap, and in
				// that case nothing is drawn this frame.
				boolean sw = tempRt2.intersect(f);

				if (!sw) {
					return;
				}
			}
			draw(gl);
		}
	}

	/**位图清空
	 */
	public void clearBitmap()
	{
		if(mBitmap!=null && !mBitmap.isRecycled())
		{
        	Canvas c = new Canvas(mBitmap);
        	// CLEAR mode sets every pixel to fully transparent; the change shows only after
        	// updateBitmap.
        	c.drawColor(0, PorterDuff.Mode.CLEAR);
		}
	}
	/**位图更新
	 */
	public void updateBitmap()
	{
		// The Canvas-based draw helpers change only the pixels of mBitmap; this passes them to
		// loadBitmap again.
		loadBitmap(mBitmap);
	}
	public Bitmap getBitmap()
	{
		return mBitmap;
	}
	public RectF GetRect()
	{
		// Built in the sprite's own coordinates with zoom applied; viewport offsets are not added
		// here.
		return new RectF(this.x,this.y,this.x+width * zoomX,this.y + height * zoomY);
	}
	
	/**
	 * 画一张位图
	 * @param bitmap 位图文件
	 * @param x X坐标
	 * @param y Y坐标
	 * @param dispose 是否哦释放该位图内存
	 * 支持当前精灵为位图型精灵
	 */
	public void drawBitmap(Bitmap bitmap,int x,int y,boolean dispose)
	{
		if(mBitmap !=null)
		{
			Canvas c = new Canvas(mBitmap);
	    	c.drawBitmap(bitmap, x, y, null);
	    	// With dispose true the source bitmap is recycled right after being copied in, so
	    	// callers must not use it again.
	    	if(dispose) bitmap.recycle();
		}
	}
	/**
	 * 画一张位图
	 * @param bitmap 位图文件
	 * @param rect 矩形区域
	 * @param dispose 是否哦释放该位图内存
	 * 支持当前精灵为位图型精灵
	 */
	public void drawBitmapRect(Bitmap bitmap,Rect rect,boolean dispose)
	{
		if(mBitmap !=null)
		{
	    	Canvas c = new Canvas(mBitmap);
	    	// The filter adds anti-aliasing and bitmap filtering, which smooths the scaled copy.
	    	c.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
	    	Matrix matrix = new Matrix();
	    	float scaleWidth = ((float)rect.width()) / bitmap.getWidth();
			float scaleHeight = ((float)rect.height()) / bitmap.getHeight();
			// Scaling comes before translation, so a 50x50 bitmap drawn into rect (10,10,110,60)
			// is scaled by 2 and 1, then moved to (10,10).
			matrix.postScale(scaleWidth,scaleHeight);
			matrix.postTranslate(rect.left, rect.top);
	    	c.drawBitmap(bitmap, matrix, paint); 
	    	if(dispose) bitmap.recycle();
		}
	}
	
	/**
	 * 画一个矩形
	 * @param rect 矩形
	 * @param color 颜色
	 * 支持当前精灵为位图型精灵
	 */
	public void drawRect(Rect rect,IColor color)
	{
		if(mBitmap !=null)
		{
	    	Canvas c = new Canvas(mBitmap);
	    	paint.setColor(color.CColor());
	    	c.drawRect(rect, paint);
		}
	}
	
	/**
	 * 画数字
	 * @param f 图片字体
	 * @param num 待转换的数字
	 * @param x X坐标
	 * @param y Y坐标
	 */
	public void drawNum(IFont f,int num,int x,int y)
	{
		// Digits are handled one at a time through their decimal characters; for num=42 the image
		// for 4 is drawn at x and the image for 2 at x plus that image's width.
		String s = num+"";
		char[] c = s.toCharArray();
		int xx = 0;
		for(int i=0;i<c.length;i++)
		{
			String t = String.valueOf(c[i]);
			int n = Integer.valueOf(t);
			Bitmap b = f.getNum(n);
			// A digit for which getNum returns no bitmap is skipped without moving the pen.
			if(b!=null)
			{
				Canvas cx = new Canvas(mBitmap);
				Matrix m = new Matrix();
				m.setValues(new float[] {
			            1, 0, xx + x,
			            0, 1, y,
			            0, 0, 1});
				cx.drawBitmap(b, m, paint);
				xx += b.getWidth();
			}
		}
	}

	// 置换
	private String[] TextToTemp(String texts, String s, String e, String rex) {
		// Takes the text between the first s and the first e; when called, the rest of the string
		// starts with s, so s.length()+tmp.length()+e.length() characters remove the whole
		// bracketed argument.
		String tmp = texts.substring(texts.indexOf(s) + 1, texts.indexOf(e));
		texts = texts.substring(tmp.length() + s.length() + e.length(),
				texts.length());
		String temp_e = tmp.replaceAll(rex, "$1");
		// Spaces are removed and full-width commas become ASCII commas, so both "1, 2，3" and
		// "1,2,3" reach IColor as "1,2,3".
		temp_e = temp_e.replaceAll(" ", "").replaceAll("，", ",");

		return new String[] { temp_e, texts };
	}
	// 文本阴影
	private void DrawShadowText(Canvas g, String str, IColor color, int x,int y) {
		int c = paint.getColor();
		paint.setColor(color.CColor());
		// A single copy offset one pixel right and down sits behind the glyph drawn afterwards in
		// the main colour; the paint's colour is then restored.
		g.drawText(str, x + 1, y + 1, paint);
		paint.setColor(c);
	}
	// 文本描边
	private void DrawStrokeText(Canvas g, String str, IColor color, int x,int y) {
		int c = paint.getColor();
		paint.setColor(color.CColor());
		// Eight copies offset one pixel in every direction around the glyph make an outline once
		// the main glyph is drawn over them.
		g.drawText(str, x + 1, y + 1, paint);
		g.drawText(str, x + 1, y, paint);
		g.drawText(str, x + 1, y - 1, paint);
		g.drawText(str, x, y - 1, paint);
		g.drawText(str, x - 1, y - 1, paint);
		g.drawText(str, x - 1, y, paint);
		g.drawText(str, x - 1, y + 1, paint);
		g.drawText(str, x, y + 1, paint);
		paint.setColor(c);
	}


	private String CharToAScII(int num) {
		return String.valueOf((char) num);
	}
	/**
	 * Turns the escapes \N, \C[r,g,b], \S[n] and \B[path] (either letter case) into the marker
	 * characters 200, 201, 202 and 203, each keeping its bracketed argument, which the long
	 * drawText reads one character at a time.
	 */
	private String TextAnalysis(String str) {
		String s = new String(str);
		s = s.replaceAll("\\\\[Nn]", CharToAScII(200));
		s = s.replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]", CharToAScII(201)+"[$1]");
		s = s.replaceAll("\\\\[Ss]\\[([0-9]+)]", CharToAScII(202)+"[$1]");
		s = s.replaceAll("\\\\[Bb]\\[([\\w/.]+)]", CharToAScII(203)+"[$1]");
		return s;
	}
	//匹配字母、数字及常用符号
	public static boolean isABC123(String str){
		// The whole string must match, and the + means an empty string never does; besides ASCII
		// letters, digits and symbols it accepts the full-width ？ and ！.
		String regex = "[0-9A-Za-z+=/:?!@#$%^&*()_？！-]+";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}


	public static String toRegular(String s) {
		
		// Every entry of IVal.regularList is used as a regular expression with its value as the
		// replacement, each applied to the result of the previous one.
		Iterator<Map.Entry<String, String>> iter = IVal.regularList.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry<String, String> en = iter.next();
		    s = s.replaceAll(en.getKey(), en.getValue());
		}

		return s;
	}
	
	/**
	 * 画一行文字
	 * @param s 文字
	 * @param x X坐标
	 * @param y Y坐标
	 * @param color 颜色
	 * @param Size 字号
	 */
	public void drawText(String s,int x,int y,IColor color,float Size)
	{
		String s1 = toRegular(s);
		
		paint.setColor(color.CColor());
		paint.setTextSize(Size);
		// Canvas.drawText takes a baseline, so the height of "|" is added to make y the top of the
		// line.
		int yy = y+IFont.GetHeight("|",paint);
		
		// The alternate typeface is used only when the whole converted string is letters, digits
		// and common symbols.
		if(IVal.fontABCType!=null && ISprite.isABC123(s1))
		{
			paint.setTypeface(IVal.fontABCType);
		}
		
		if (mBitmap != null) {
			Canvas g = new Canvas(mBitmap);
			g.drawText(s1, x, yy, paint);
		}
		
		// The paint is returned to the default size, typeface and colour so that later draws do
		// not keep this call's settings.
		paint.setTextSize(IVal.FONT_SIZE);
		if(paint.getTypeface()==IVal.fontABCType)paint.setTypeface(IVal.fontType);
		paint.setColor(IVal.FONT_COLOR.CColor());
	}
	
	public void drawText(String s)
	{
		drawText(s,0,0,0,IVal.FONT_COLOR,false,0);
	}
	public void drawText(String s,int x,int y)
	{
		drawText(s,x,y,0,IVal.FONT_COLOR,false,0);
	}
	public void drawText(String s,int x,int y,boolean autoL,int size)
	{
		drawText(s,x,y,0,IVal.FONT_COLOR,autoL,size);
	}
	
	public void drawText(String s,int x,int y,int type,IColor wcolor)
	{
		drawText(s,x,y,type,wcolor,false,0);
	}
	public void drawText(String s,int x,int y,int type,IColor wcolor,boolean autoL,int size) 
	{
		// Escapes are decoded only after the regularList replacements have run, so those
		// replacements can produce escapes.
		String showText = TextAnalysis(toRegular(s));
		int now_x = x;
		int now_y = y;
		paint.setColor(IVal.FONT_COLOR.CColor());
		Canvas g = null;
		if (mBitmap != null) {
			g = new Canvas(mBitmap);
		}

		// Holds the height of the last inline image, so the next line break can clear it.
		int ddy = 0;
		while (showText.length() > 0) {
			String min = showText.substring(0, 1);
			showText = showText.substring(1, showText.length());
			char c = min.toCharArray()[0];
			IColor color = IVal.FONT_COLOR;
			// 换行
			if (c == 200) {
				// A line break moves down by the line height times IVal.Space, or by the image
				// height plus 5 if that is larger; with a line height of 20, Space 1.5 and a
				// 40-pixel image, the move is 45 rather than 30.
				int tempy = (int) (IFont.GetHeight(min,paint)*IVal.Space);
				if(ddy+5>tempy)
				{
					now_y += ddy+5;
					ddy = 0;
				}
				else
				{
					now_y += tempy;
				}
				now_x = x;

				continue;
			}
			// 颜色
			if (c == 201) {
				// The colour stays in effect for all later characters until another colour marker
				// appears.
				String[] returnS = TextToTemp(showText, "[", "]","\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
				IColor color1 = new IColor(returnS[0]);
				paint.setColor(color1.CColor());
				showText = returnS[1];
				continue;
			}
			// 字号
			if (c == 202) {
				String[] returnS = TextToTemp(showText, "[", "]","\\[([0-9]+)]");
				paint.setTextSize(Integer.parseInt(returnS[0]));
				showText = returnS[1];
				continue;
			}

			// 图形
			if (c == 203) {
				String[] returnS = TextToTemp(showText, "[", "]",
						"\\[([\\w/.]+)]");
				// The image's top-left sits at the current pen position, not on the text baseline;
				// its width moves the pen, and it is recycled once drawn.
				Bitmap b = IBitmap.ABitmap(returnS[0]);
				
				if (g != null) {
					g.drawBitmap(b, now_x, now_y, paint);
				}
				now_x += b.getWidth();
				
				showText = returnS[1];
				ddy = b.getHeight();
				b.recycle();
				continue;
			}

			// Without a bitmap nothing is measured, so now_x never moves and auto-wrap never
			// fires.
			if (g != null) {
				if(IVal.fontABCType!=null && ISprite.isABC123(min))
				{
					paint.setTypeface(IVal.fontABCType);
				}
				
				int yy = now_y+IFont.GetHeight("|",paint);
				// Type 1 adds a shadow and type 2 an outline, both in wcolor and drawn before the
				// glyph so that the glyph stays on top.
				if (type == 1) {
					DrawShadowText(g, min, wcolor, now_x, yy);
				} else if (type == 2) {
					DrawStrokeText(g, min, wcolor, now_x, yy);
				}
				
				g.drawText(min, now_x, yy, paint);
				
				now_x += IFont.GetWidth(min,paint);
				if(paint.getTypeface()==IVal.fontABCType)paint.setTypeface(IVal.fontType);
				// size is compared with the absolute pen x, not with the distance from x; once it
				// is reached, a line-break marker is put in front of the remaining text.
				if(now_x >= size && autoL)
				{
					showText = CharToAScII(200)+showText;
				}
			}
		}
	}
	/**判断当前精灵是否被单击
	 * @return boolean
	 */
	public boolean isSelected()
	{
		return IsSelected(0,0);
	}

	/**判断当前精灵是否被单击
	 * @return boolean
	 */
	public boolean isSelectedO()
	{	
		if(isSelected())
		{
			// The touch is converted to game coordinates, then looked up in the bitmap relative to
			// the sprite's on-screen position and zoom. Only a pixel with alpha above zero counts.
			int x = (int)((IInput.TouchX - IVal.SceneDX) * IVal.SZoomFX);
			// Example: a game-coordinate touch at x=150 on a sprite at x=100 with zoomX 2 reads
			// pixel column 25.
			int y = (int)((IInput.TouchY - IVal.SceneDY) * IVal.SZoomFY);
			float sx = viewport==null ? this.x : viewport.ox + viewport.x + this.x;
			float sy = viewport==null ? this.y : viewport.oy + viewport.y + this.y;
			int px = (int)((x - sx) / zoomX);
			int py = (int)((y - sy) / zoomY);
	    	
			// The bounds check keeps getPixel within the bitmap when the zoomed rectangle and the
			// pixel grid disagree at the edges.
			if(mBitmap != null && px >= 0 && py >= 0 && px < mBitmap.getWidth() && py < mBitmap.getHeight()){
				if(Color.alpha(mBitmap.getPixel(px,py))>0)
				{
					return true;
				}
			}
		}
    	
		return false;
	}
	
	/**判断当前精灵是否被单击
	 * @return boolean
	 */
	public boolean IsSelected(int dx,int dy)
	{
		if(mBitmap!=null && !mBitmap.isRecycled())
		{
			// The sprite's screen position includes the viewport's position and its offset, as in
			// update.
			float x = viewport==null ? this.x : viewport.ox +viewport.x+ this.x;
			float y = viewport==null ? this.y : viewport.oy +viewport.y+ this.y;
	    	
	    	if(viewport!=null)
	    	{
	    		// A touch outside the viewport's own rectangle is rejected even if it falls on the
	    		// sprite.
	    		if(IInput.TouchXG()>viewport.x+viewport.width
	    				||IInput.TouchXG()<viewport.x
	    				||IInput.TouchYG()>viewport.y+viewport.height
	    				||IInput.TouchYG()<viewport.y){
	    			return false;
	    		}
	    	}
	    	
			// The comparisons are strict, so a touch exactly on the sprite's edge does not count.
			if(IInput.TouchXG() >x 
			&& IInput.TouchXG() < x+width * zoomX 
			&& IInput.TouchYG() > y 
			&& IInput.TouchYG()  <y+height * zoomY)
			{
				return true;
			}
		}
		return false;
	}
	
	private void init(int width,int height) 
	{
		paint = new Paint();
		// Typefaces are loaded from assets only when IVal holds none yet; later sprites reuse the
		// cached ones.
		if(IVal.fontPath !=null)
		{
			if(IVal.fontType==null)
			{
				IVal.fontType = Typeface.createFromAsset(IVal.context.getAssets(),IVal.fontPath);
			}
			paint.setTypeface(IVal.fontType);
		}
		
		if(IVal.fontABCPath !=null && IVal.fontABCType==null)
		{
			IVal.fontABCType = Typeface.createFromAsset(IVal.context.getAssets(),IVal.fontABCPath);
		}
    	
		paint.setAntiAlias(true);
		this.width = width;
		this.height = height;
		
		// The sprite is added to a container under its current z before setZ runs, so set_zs finds
		// it in an existing bucket.
		if(viewport==null)
		{
			IVal.xgMain.sb.add(this);
		}
		else
		{
			viewport.add(this);
		}
		setZ(z);
	}
}

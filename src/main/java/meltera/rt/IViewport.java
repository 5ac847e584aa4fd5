/*
 * Holds sprites in a clipped, scrollable rectangle and draws them in ascending z order. hashMap
 * groups sprites into per-z lists, and keySort caches the sorted keys that every draw, extent and
 * removal loop walks. Each update advances any size tween, then any offset tween, then scissors to
 * the viewport and updates each drawable sprite. updateMove, called apart from update, turns touch
 * drags into ox or oy changes on the enabled axes and, with isAutoMove, eases an overscrolled
 * offset back into range after release. The viewport registers with IVal.xgMain.sb on construction
 * and leaves it in dispose.
 */
package meltera.rt;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;

import meltera.root.shape.IPlane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("UseSparseArrays")
public class IViewport extends IPlane {

    /**
     * Axes that updateMove lets touch scroll; None matches neither branch, so updateMove always
     * returns false.
     */
    public static enum Dir {
        None, Vertical, Horizontal, All
    }
    public Dir dir;
    /**
     * Scroll offsets written by drags, snap-back and Shifting.
     */
    public float ox, oy;
    public int width, height;
    /**
     * Float accumulator, target and per-frame step for the offset tween; the accumulator keeps
     * fractional progress between frames.
     */
    private float tmpOX = .0f, tmpOY = .0f;
    private float endOX = .0f, endOY = .0f;
    private float diffOX = .0f, diffOY = .0f;
    /**
     * Frames left in the size tween and the offset tween; zero means idle.
     */
    private int CFrames = 0, OFrames = 0;
    private int endWidth, endHeight;
    private float tempWidth, tempHeight;
    private float diffWidth, diffHeight;
    /**
     * Sorted copy of hashMap's keys, rebuilt only when a bucket is created or dropped, so loops
     * visit z levels in ascending order.
     */
    private Object[] keySort;
    /**
     * Sprites bucketed by z value; a sprite is found again through getOldZ when it is moved or
     * removed.
     */
    private HashMap<Integer, List<ISprite>> hashMap;
    /**
     * Padding added past the farthest sprite edge when computing the scroll extents.
     */
    public float endPosDX, endPosDY;
    /**
     * Farthest right and bottom sprite edge plus padding, recomputed by updateMove before each
     * drag check.
     */
    private float endPosX, endPosY;
    /**
     * Marks keySort as stale after a bucket appears or disappears.
     */
    private boolean isUpdateSort;
    /**
     * isMove flags arm the snap-back after release; reMove flags record that a drag moved the
     * content; the _l pair serves the horizontal axis.
     */
    private boolean isMove, isMove_l;
    private boolean reMove, reMove_l;
    /**
     * Lets a drag overshoot by up to 300 units and then eases back, instead of clamping during the
     * drag.
     */
    public boolean isAutoMove;

    public IViewport(float x, float y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        init();
    }

    public IViewport(Rect rect) {
        x = rect.left;
        y = rect.top;
        width = rect.right - rect.left;
        height = rect.bottom - rect.top;
        init();
    }

    private void init() {
        keySort = new Object[0];
        hashMap = new HashMap<Integer, List<ISprite>>();
        IVal.xgMain.sb.add(this);
        // Applies the inherited z through set_zs rather than storing it here.
        setZ(z);
        endPosDX = .0f;
        endPosDY = .0f;

        dir = Dir.None;
    }
    /**
     * The vertical axis is checked first and returns at once when it drags or eases, so with
     * Dir.All the horizontal axis is skipped on any call where the vertical one reported motion.
     */
    public boolean updateMove(){
    	if (dir == Dir.Vertical
                || dir == Dir.All) {
            updateEndPosY();
            if (move_bar() || (isAutoMove && auto_bar())){
            	return true;
            }
        }
        if (dir == Dir.Horizontal
                || dir == Dir.All) {
            updateEndPosX();
            if (move_bar_l() || (isAutoMove && auto_bar_l())){
            	return true;
            }
        }
    	return false;
    }

    @Override
    public void update(GL10 gl) {
    	
        // Tweens advance before draw, so this frame's scissor already uses the new size.
        super.update(gl);
        updateChangeSize();
        updateShifting();
        draw(gl);
    }

    /**
     * Takes the largest x + width over all sprites, never below 0, so an empty viewport gives
     * endPosX equal to endPosDX; sprites ending at 350 and 820 with padding 20 give 840.
     */
    private void updateEndPosX() {
        float m, endMax = 0;
        for (int k = 0; k < keySort.length; k++) {
            List<ISprite> list = hashMap.get(keySort[k]);
            for (int i = 0; i < list.size(); i++) {
                m = list.get(i).x + list.get(i).width;
                if (m > endMax) {
                    endMax = m;
                }
            }
        }
        endPosX = endPosDX + endMax;
    }

    /**
     * Same as updateEndPosX but on y + height, giving the vertical content extent.
     */
    private void updateEndPosY() {
        float m, endMax = 0;
        for (int k = 0; k < keySort.length; k++) {
            List<ISprite> list = hashMap.get(keySort[k]);
            for (int i = 0; i < list.size(); i++) {
                m = list.get(i).y + list.get(i).height;
                if (m > endMax) {
                    endMax = m;
                }
            }
        }
        endPosY = endPosDY + endMax;
    }

    @Override
    public void dispose() {
        super.dispose();
        IVal.xgMain.sb.Remove(this);
    }

    /**
     * Walks each bucket backwards because Remove shrinks the list being iterated; each bitmap is
     * released before its sprite leaves the bucket.
     */
    public void RemoveAll() {
        for (int k = 0; k < keySort.length; k++) {
            List<ISprite> list = hashMap.get(keySort[k]);
            for (int i = list.size() - 1; i >= 0; i--) {
                list.get(i).disposeBitmap();
                Remove(list.get(i));
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        gl.glPushMatrix();
        gl.glColor4f(1.0f, 1.0f, 1.0f, opacity);
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        float ty = (y) * IVal.SZoomY;
        float theight = height * IVal.SZoomY;

        // glScissor counts y from the bottom, so the top-left rectangle is scaled and flipped:
        // SHeight 1080, y 100, height 200, zoom 1 and SceneDY 0 give a bottom edge of 1080 - 200 -
        // 100 = 780.
        gl.glScissor(
                IVal.SceneDX + (int) (x * IVal.SZoomX),
                (int) (IVal.SHeight - theight - ty - IVal.SceneDY),
                (int) (width * IVal.SZoomX),
                (int) theight);
        for (int k = 0; k < keySort.length; k++) {
            List<ISprite> list = hashMap.get(keySort[k]);
            for (int i = 0; i < list.size(); i++) {

                // Sprites added while IVal.asynDrawLock was set carry noDraw; once the lock clears
                // they are released and drawn from this frame on.
                if (!IVal.asynDrawLock && list.get(i).noDraw) {
                    list.get(i).noDraw = false;
                }

                if (!list.get(i).noDraw) {
                    list.get(i).update(gl);
                }
            }
        }
        gl.glDisable(GL10.GL_SCISSOR_TEST);
        gl.glPopMatrix();

    }

    /**
     * Sums every bucket's size, giving the total number of sprites held.
     */
    public int getSize() {
        int length = 0;
        List<ISprite> list;
        for (Integer key : hashMap.keySet()) {
            list = hashMap.get(key);
            length += list.size();
        }
        return length;
    }

    public IPlane setZ(int n) {
        IVal.xgMain.sb.set_zs(this, n);
        return this;
    }

    /**
     * Runs only when isNoZ(n) is false: the sprite leaves its old bucket (dropped if emptied),
     * joins the bucket for n (created if absent), and keySort is rebuilt only if a bucket was
     * created or dropped.
     */
    protected void Set_Z(ISprite p, int n) {
        if (!p.isNoZ(n)) {
            List<ISprite> pp = hashMap.get(p.getOldZ());
            pp.remove(p);
            if (pp.size() <= 0) {
                hashMap.remove(p.getOldZ());
                isUpdateSort = true;
            }
            if (hashMap.get(n) == null) {
                hashMap.put(n, new ArrayList<ISprite>());
                isUpdateSort = true;
            }
            p.z = n;
            (hashMap.get(n)).add(p);
            p.updateZ();
            updateKeyShort();

        }
    }

    /**
     * Sprites go into the bucket for their current z; adding one twice lists it twice. While
     * IVal.asynDrawLock is set the sprite is held back until draw sees the lock cleared.
     */
    public void add(ISprite s) {
        if (IVal.asynDrawLock) {
            s.noDraw = true;
        }
        if (hashMap.get(s.z) == null) {
            hashMap.put(s.z, new ArrayList<ISprite>());
            isUpdateSort = true;
        }


        hashMap.get(s.z).add(s);
        updateKeyShort();
    }

    /**
     * The bucket for getOldZ must exist; an emptied bucket stays in hashMap and keySort.
     */
    public void Remove(ISprite s) {

        hashMap.get(s.getOldZ()).remove(s);
    }

    /**
     * Re-sorting only when flagged keeps adds into existing buckets cheap.
     */
    private void updateKeyShort() {
        if (isUpdateSort) {
            keySort = hashMap.keySet().toArray();

            Arrays.sort(keySort);
            isUpdateSort = false;
        }
    }

    /**
     * Edges are inclusive and use the viewport's own x and y, without the scroll offset.
     */
    public boolean IsIn() {
        float right = x + width;
        float bottow = y + height;
        return (IInput.TouchXG() >= x && IInput.TouchXG() <= right && IInput
                .TouchYG() >= y && IInput.TouchYG() <= bottow);
    }

    public boolean isShifting() {
        return (OFrames > 0);
    }

    /**
     * With frames <= 0 the end size applies at once; otherwise each frame adds (end - start) /
     * frames and the last frame snaps to the end. For 100 to 200 over 4 frames, updates give 125,
     * 150, 175, then 200.
     */
    public void changeSize(int sw, int sh, int ew, int eh, int frames) {
        if (frames <= 0) {
            width = ew;
            height = eh;
        } else {
            CFrames = frames;
            endWidth = ew;
            endHeight = eh;
            diffWidth = (ew - sw) / (frames * 1.0f);
            diffHeight = (eh - sh) / (frames * 1.0f);
            tempWidth = sw;
            tempHeight = sh;
            width = sw;
            height = sh;
        }
    }

    public void changeSizeTo(int ew, int eh, int frames) {
        changeSize(width, height, ew, eh, frames);
    }

    /**
     * The float accumulator carries fractions so repeated int truncation does not drift; the final
     * frame assigns the exact end size.
     */
    private void updateChangeSize() {
        if (CFrames > 0) {
            CFrames--;
            if (CFrames <= 0) {
                width = endWidth;
                height = endHeight;
            } else {
                tempWidth += diffWidth;
                tempHeight += diffHeight;
                width = (int) (tempWidth);
                height = (int) (tempHeight);
            }
        }
    }

    /**
     * Same scheme as changeSize on ox and oy: immediate when frames <= 0, else linear steps with
     * the last frame snapping to the end offset.
     */
    public void Shifting(float bOX, float bOY, float eOX, float eOY, int frames) {
        if (frames <= 0) {
            ox = eOX;
            oy = eOY;
        } else {
            OFrames = frames;
            endOX = eOX;
            endOY = eOY;
            diffOX = (eOX - bOX) / (frames * 1.0f);
            diffOY = (eOY - bOY) / (frames * 1.0f);
            tmpOX = bOX;
            tmpOY = bOY;
            ox = bOX;
            oy = bOY;
        }
    }

    public void ShiftingTo(float eOX, float eOY, int frames) {
        Shifting(ox, oy, eOX, eOY, frames);

    }

    private void updateShifting() {
        if (OFrames > 0) {
            OFrames--;
            if (OFrames <= 0) {
                ox = endOX;
                oy = endOY;
            } else {
                tmpOX += diffOX;
                tmpOY += diffOY;
                ox = tmpOX;
                oy = tmpOY;
            }
        }
    }

    /**
     * Acts only when the touch moves inside the viewport by more than 10 units from TouchDX. The
     * new offset is rejected if over 300 past either end; width 400 and endPosX 1000 allow -900 to
     * 300, and without isAutoMove it is clamped to -600 to 0. Returns true whenever the drag test
     * passes, even if the position was rejected.
     */
    private boolean move_bar_l() {

        float pos;
        float endpos;
        boolean isMt = true;
        if (IInput.OnTouchMove && IsIn()
                && Math.abs(IInput.TouchDX - IInput.TouchX) > 10) {
            pos = ox
                    - ((IInput.TouchDX - IInput.TouchX)
                    * IVal.SZoomFX);
            endpos = endPosX - width;
            if (!(pos > 300 || pos < (endpos > 0 ? -endpos - 300 : 0))) {
                if (!isAutoMove) {

                    if (pos < width - endPosX) {
                        pos = width - endPosX;
                    }

                    if (pos > 0) {
                        pos = 0;
                    }
                }

                ox = pos;

                // Moving the anchor makes the next move measure only the new delta.
                IInput.TouchDX = IInput.TouchX;
                reMove_l = true;
            }
        } else {
            // After a drag, a release is consumed here and arms the snap-back.
            isMt = false;
            if (reMove_l && IInput.OnTouchUp) {
                IInput.OnTouchUp = false;
                reMove_l = false;
                isMove_l = true;
            }
        }
        return isMt;
    }

    /**
     * Eases ox toward the range 0 to -(endPosX - width) by 30 units per call, landing exactly on
     * the bound; ox 70 goes 40, 10, then 0 and stops.
     */
    private boolean auto_bar_l() {
        boolean isMt = false;
        int speed = 30;
        float endpos;
        if (isMove_l) {
            endpos = endPosX - width;
            if (ox > 0) {
                if (ox - speed <= 0) {
                    ox = 0;
                    isMove_l = false;
                } else {
                    ox -= speed;
                    isMt = true;
                }
            } else if (ox < -endpos) {
                if (ox + speed >= -endpos) {
                    ox = -endpos;
                    isMove_l = false;
                } else {
                    ox += speed;
                    isMt = true;
                }
            } else {
                isMove_l = false;
            }

        }
        return isMt;
    }

    /**
     * Vertical counterpart of move_bar_l, but returns true only when oy changed; oldOX holds oy's
     * value on entry.
     */
    private boolean move_bar() {

        float oldOX = oy;
        float pos;
        float endPos = endPosY - height;
        if (IInput.OnTouchMove && IsIn()
                && Math.abs(IInput.TouchDY - IInput.TouchY) > 10) {
            pos = oy
                    - ((IInput.TouchDY - IInput.TouchY)
                    * IVal.SZoomFY);
            if (!(pos > 300 || pos < (endPos > 0 ? -endPos - 300 : 0))) {
                if (!isAutoMove) {
                    if (pos < height - endPosY) {
                        pos = height - endPosY;
                    }

                    if (pos > 0) {
                        pos = 0;
                    }
                }
                oy = pos;

                IInput.TouchDY = IInput.TouchY;

                reMove = true;
            }
            if (Math.abs(oldOX - oy) > .0f) {
                return true;
            }
        }
        // a drag that did not move still lets a pending release start the auto scroll
        if (IInput.OnTouchUp && reMove) {
            IInput.OnTouchUp = false;
            reMove = false;
            isMove = true;
        }

        return false;
    }

    /**
     * Vertical counterpart of auto_bar_l, acting on oy and endPosY - height.
     */
    private boolean auto_bar() {
        boolean isMt = false;
        int speed = 30;
        float endPos;
        if (isMove) {
            endPos = endPosY - height;
            if (oy > 0) {
                if (oy - speed <= 0) {
                    oy = 0;
                    isMove = false;
                } else {
                    oy -= speed;
                    isMt = true;
                }
            } else if (oy < -endPos) {
                if (oy + speed >= -endPos) {
                    oy = -endPos;
                    isMove = false;
                } else {
                    oy += speed;
                    isMt = true;
                }
            } else {
                isMove = false;
            }

        }
        return isMt;
    }

    /**
     * A new RectF of the viewport bounds on each call, without the scroll offset.
     */
    public RectF getRect() {
        return new RectF(x, y, x + width, y + height);
    }

}

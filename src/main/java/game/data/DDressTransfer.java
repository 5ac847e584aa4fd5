/*
 * Turns a dress config into on-screen parts. makeSprite creates an element sprite at the config's
 * offset from a base sprite, layered data.lv above it, and updatePoint repositions that sprite
 * after the base moves. makeShopBitmap loads an image for the shop. The constructor copies the
 * config's bonus type and amount into powtype and pownum.
 */
package game.data;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.conf.CDress;
import game.root.RF;

public class DDressTransfer {
    public CDress data;
    public int powtype;
    public int pownum;

    public DDressTransfer (CDress data) {
        this.data = data;
        this.powtype = data.addType;
        this.pownum = data.addP;
    }

    public ISprite makeSprite (ISprite baseSp, IViewport vp, float zoom) {
        ISprite sprite = null;
        if (data != null) {
            sprite = new ISprite(RF.LoadPark("dress/element/" + data.file + ".png"), vp);
            // Here the offset is scaled by the zoom argument, while updatePoint scales it by the
            // base sprite's zoomX and zoomY.
            sprite.x = (int) (baseSp.x + data.x * zoom);
            sprite.y = (int) (baseSp.y + data.y * zoom);
            sprite.setZ(baseSp.z + data.lv);

        } else {
            sprite = new ISprite(1, 1, IColor.Transparent());
        }
        return sprite;
    }

    public void updatePoint (ISprite sp, ISprite baseSp) {
        if (data != null) {
            sp.x = baseSp.x + (int) (data.x * baseSp.zoomX);
            sp.y = baseSp.y + (int) (data.y * baseSp.zoomY);
            sp.setZ(baseSp.z + data.lv);
           
        }
    }

    public Bitmap makeShopBitmap () {
        Bitmap bitmap = null;
        if (data != null) {
            bitmap = RF.LoadPark("dress/items/" + data.file + ".png");
            if (bitmap == null) {
                // Falls back to the element image when no shop image loads.
                bitmap = RF.LoadPark("dress/element/" + data.file + ".png");
            }

        } else {
            bitmap = IBitmap.CBitmap(1, 1);
        }
        return bitmap;
    }

}

/*
 * Shows one picture above a mask sprite until the player taps it. The constructor builds the mask,
 * then loads the image and centers it; the owner calls update each frame and can drop the object
 * once it returns false, which happens after a tap on the image runs dispose.
 */
package game.other;

import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.root.RF;

public class OPetPrint
{
    String imageString;
    int type;
    boolean isdig;
    public OPetPrint(int Type, String image)
    {
        this.imageString = image;
        this.type = Type;
        isdig = true;
        initzz();
        initImage();
    }
    ISprite zzISprite;
    public void initzz()
    {
    	zzISprite = RF.MakerMask(9999);
    	zzISprite.x = 0;
    	zzISprite.y = 0;
    	zzISprite.visible = true;
    }
    ISprite imageISprite;
    public void initImage()
    {
    	// Type 2 treats imageString as a full resource path; any other type treats it as a name
    	// under pet/petBack with a .jpg suffix.
    	if (type == 2)
    		imageISprite = new ISprite(RF.LoadRes(imageString));
    	else 
    		imageISprite = new ISprite(RF.LoadPark("pet/petBack/" + imageString + ".jpg"));
    	// Centers on the point 240,400, so a 200-pixel-wide image gets x = 140.
    	int x = 240 - imageISprite.width / 2;
    	int y = 400 - imageISprite.height / 2;
        imageISprite.setXY(x, y);
        imageISprite.setZ(10000);
    }
    public boolean update()
    {
        if (IInput.OnTouchUp)
        {
            if (imageISprite.isSelected())
            {
            	// Clearing the flag consumes this release, so code that reads OnTouchUp later in
            	// the same frame does not act on it too.
            	IInput.OnTouchUp = false;
                dispose();
            }
        }
        return isdig;
    }
    public void dispose()
    {
        if (zzISprite != null)
        {
            zzISprite.dispose();
            zzISprite = null;
        }
        if (imageISprite != null)
        {
        	imageISprite.dispose();
        	imageISprite = null;
        }
        isdig = false;
    }
}

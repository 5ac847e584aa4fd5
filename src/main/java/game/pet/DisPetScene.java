/*
 * Holds the pet screen's background sprite, its placement mask ub (loaded from the same background
 * config) and one DisPetAnim built on that mask. initPet relies on the mask loaded by the
 * constructor, and dispose disposes the pet before recycling the mask.
 */
package game.pet;

import android.graphics.Bitmap;

import meltera.rt.ISprite;

import game.conf.CPetBack;
import game.data.DPet;
import game.logic.LBase;
import game.other.OEndDo;
import game.root.RF;
import game.root.RV;

public class DisPetScene {
	public ISprite backISprite;
	public DisPetAnim  pet;
	public Bitmap ub;
	public DisPetScene(){
		initBackSP();
	}
	
	public void initBackSP(){
		 CPetBack back =LBase.getPetBackWithId(RV.User.usePetBackGround);
		 backISprite =new ISprite(RF.LoadPark("pet/petBack/"+back.pathString+".jpg"));
		 ub = RF.LoadPark("pet/petBack/"+back.pathString+"_1.png");
	}
	
	public void initPet(DPet data,OEndDo oEnd){
		pet = new DisPetAnim(data, ub);
		pet.end = oEnd;
	}
	
	public void update(){
		if(pet!=null)
			pet.update();
	}
	
	public void dispose(){
		disposePet();
		backISprite.dispose();
		// Once recycled, the mask can no longer back placement, so a new scene is needed before
		// initPet.
		ub.recycle();
		ub = null;
	}
	
	public void disposePet(){
		if(pet!=null)
			pet.dispose();
	}
}

/*
 * Runs a drag-to-answer choice screen. SetuptChoice turns each option string into a floating card
 * over a dimming mask and a banner. Update, called once per frame, lets the player drag one card,
 * showing its text in a separate PMessage box. Dropping a card so its bottom edge passes y 610
 * stores its tag in index and calls CloseChoice. The mask's fade-end callback in CloseChoice then
 * disposes the cards and clears isW, so callers poll IsFinish and then read index.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.PointF;

import meltera.root.shape.IPlane;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DPet;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PChoice {
	/**
	 * Cards in option order; each card's tag holds its option position, and that position is what
	 * index receives on selection.
	 */
	public List<ISprite> sList=new ArrayList<ISprite>();
	private ISprite top;
	private Bitmap bitmapM,bitmapB;
	/**
	 * True from setup until the close fade ends; Update does nothing while it is false.
	 */
	public boolean isW=false;
	private boolean isIn;
	/**
	 * Set as soon as a card is dropped, so updateSp ignores input during the 20-frame close fade.
	 */
	boolean isClose;
	private String[] text;
	public int index=-1;
	private PMessage message;
	private ISprite mask;
	/**
	 * Frames Update skips after setup, matching the 30-frame fade and scale entrance of the cards.
	 */
	private int wait;
	public PChoice(){
		bitmapM=RF.LoadRes("mission/story/choice_item_1.png");
		bitmapB=RF.LoadRes("mission/story/choice_item_2.png");
		// Layers stack as mask 9000, banner 9001, drag preview message 9002 and cards from 9100
		// upward.
		mask=RF.MakerMask(9000);
		mask.x=0;
		mask.y=0;
		mask.visible=false;
		top=new ISprite(480, 75, IColor.Transparent());
		top.setZ(9001);
		String str="将想说的话放置在对话框内";
		int w=IFont.GetWidth(str, 20);
		top.drawText("\\s[20]"+str,(480-w)/2, 27, 2, IColor.Black());
		top.updateBitmap();
		top.visible=false;
		
		message=new PMessage();
		message.re();
		message.setZ(9002);
		
		message.fadeOut();
	}

	/**
	 * Does nothing for a null or empty list. When isIn is false, the story canvas's own message
	 * box is faded out while dragging. When it is true, that box is faded back in when a card is
	 * released.
	 */
	public void SetuptChoice(String[] list,boolean isIn){
		this.isIn=isIn;
		text=list;
		DPet pet=RV.User.getEquipPet();
		if (list!=null) {
			int size=list.length;
			if (size>0) {
				wait=30;
				// local counter; the public index field keeps its value until a choice is made
				int index=0;
				isMove=new boolean[size];
				for (int i = 0; i < isMove.length; i++) {
					String str=list[i];
					// \p and \P become the user name, and \o and \O become the nickname, or the
					// name when the nickname is empty. \q and \Q become the equipped pet's name or
					// its default name; they stay as typed when no pet is equipped.
					str=str.replace("\\p", RV.User.name);
					str=str.replace("\\P", RV.User.name);
					str=str.replace("\\o", RV.User.nickName.length()<=0?RV.User.name:RV.User.nickName);
					str=str.replace("\\O", RV.User.nickName.length()<=0?RV.User.name:RV.User.nickName);
					if (pet!=null) {
						str=str.replace("\\q", pet.nameString.length()>0?pet.nameString:pet.defaultNmaeString);
						str=str.replace("\\Q", pet.nameString.length()>0?pet.nameString:pet.defaultNmaeString);
					}
					ISprite sp;
					// Strings under 13 chars get the small card with text wrapped at 107 px;
					// longer ones get the large card wrapped at 162 px.
					if (str.length()<13) {
						sp=new ISprite(154, 129, IColor.Transparent());
						sp.drawBitmap(bitmapB, 0, 0, false);
						int fontSize=18;
						int height = fontSize+6;
						int width=IFont.GetWidth(str, fontSize);
						int max=107;
						if (width>max) {
							// Height is line count times line height. A 200 px string gives
							// ceil(200/107)=2 lines and height 48, so the text starts at y
							// 30+(65-48)/2=38 inside the card.
							height=(int) Math.ceil(height*Math.ceil(width*1.0f/max));
							width=max;
						}
						sp.drawText("\\s["+fontSize+"]"+str, 20+(max-width)/2, 30+(65-height)/2, true, 120);
					}else {
						sp=new ISprite(233, 196, IColor.Transparent());
						sp.drawBitmap(bitmapM, 0, 0, false);
						int fontSize=18;
						int height=(int) Math.ceil((fontSize+6)*Math.ceil((IFont.GetWidth(str, fontSize)*1.0f)/162));
						sp.drawText("\\s["+fontSize+"]"+str, 30, 47+(107-height)/2, true, 192);
					}
					sp.tag=i;
					// Option 1 is centred in the right half of the 480 px width and all others in
					// the left half; each card sits 80 px lower than the one before.
					if (i==1) {
						sp.x=(240-sp.width)/2+240;
					}else {
						sp.x=(240-sp.width)/2;
					}
					sp.y=i*80+200;
					sp.fade(0, 1, 30);
					sp.scale(0.8f, 0.8f, 1, 1, 30);
					sp.setZ((index*10)+9100);
					// A random 30..59 frame period keeps the cards from bobbing in step; the four
					// looping actions rise 20 px and return.
					int time=new Random().nextInt(30)+30;
					sp.addAction(IPlane.action.move, sp.x, sp.y-20, time);
					sp.addAction(IPlane.action.wait, time);
					sp.addAction(IPlane.action.move, sp.x, sp.y, time);
					sp.addAction(IPlane.action.wait, time);
					sp.actionLoop=true;
					sp.visible=true;
					sList.add(sp);
					index++;
				}
				mask.fade(0,1,20);
				top.fade(0,1,20);
				top.visible=true;
				top.setColor(1, 1, 1);
				mask.visible=true;
				isW = true;
				isClose=false;
				if (RF.isTeach(0, 8)) {
					RV.teach.addTask("说哪句好呢……把你想说的话，\\c[210,20,20]拖拽到对话框上\\c[57,58,63]，说给对方听吧！");
				}
			}
		}
	}
	
	/**
	 * Grows the picked card to 1.2 and shrinks the rest to 0.4 about their centres while all fade
	 * over 20 frames; the actual teardown waits for the mask's fade to end.
	 */
	public void CloseChoice(){
		for (ISprite b : sList) {
			int i=(Integer) b.tag;
			if (i==index) {
				PointF p=RF.GetCenterPoint(b.x, b.y, b.width, b.height,  1.2f, 1.2f);
				b.scaleTo(1.2f, 1.2f, 20);
				b.slideTo(p.x, p.y, 20);
				b.fadeTo(0, 20);
			}else{
				PointF p=RF.GetCenterPoint(b.x, b.y, b.width, b.height,  0.4f, 0.4f);
				b.scaleTo(0.4f, 0.4f, 20);
				b.slideTo(p.x, p.y, 20);
				b.fadeTo(0, 20);
			}
		}
		top.fadeTo(0, 20);
		mask.fadeTo(0, 20);
		// Hides and disposes every card, clears the list and unhooks itself, then clears isW so
		// IsFinish returns true.
		mask.setOnEndFade(new IPlane.OnEndFade() {
			
			@Override
			public void endDo(IPlane e) {
				for (ISprite b : sList) {
					b.visible=false;
					b.disposeMin();
				}
				message.fadeOut();
				top.visible=false;
				mask.visible=false;
				sList.clear();
				mask.setOnEndFade(null);
				isW = false;
			}
		});
		isClose=true;
	}
	
	private boolean isMove[];
	private float dx,dy;
	public void Dispose(){
		for (ISprite s : sList) {
			s.disposeMin();
		}
		sList.clear();
		message.dispose();
		top.dispose();
		mask.dispose();
		try {
			bitmapM.recycle();
			bitmapM=null;
			bitmapB.recycle();
			bitmapB=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Update(){
		if (isW) {
			if (wait<=0) {
				for (int i = 0; i < sList.size(); i++) {
					final ISprite sp=sList.get(i);
					if (sp!=null) {
						updateSp(sp, i);
					}
				}
				message.updateDraw();
			}else{
				wait--;
			}
		}
		
	}

	private void updateSp(ISprite s, int i) {
		if (isClose) {
			return;
		}
		// A press starts a drag only on a selected card, and only while no card is being dragged.
		// Clearing OnTouchUp drops any stale release, so the same frame cannot also end the drag.
		if (s.isSelected()&&(IInput.OnTouchDown)&&(!haveMove())) {
			IInput.OnTouchUp=false;
			if (!isIn) {
				RV.StoryCanvas.message.fadeOut();
			}
			message.fadeIn();
			// Shows the option text as given in the list, without the name substitutions applied
			// to the card.
			message.talk("\\p", text[i]);
			message.isDrawAll=true;
			// The grab offset keeps the card fixed relative to the finger while dragging.
			dx=IInput.TouchXG()-s.x;
			dy=IInput.TouchYG()-s.y;
			isMove[i]=true;
			s.pauseAnim();
			s.actionLoop=false;
		}
		if (IInput.OnTouchUp&&isMove[i]) {
			IInput.OnTouchUp=false;
			// Dropped with its bottom edge below y 610: that card's tag becomes index and the
			// close begins.
			if (s.y>610-s.height) {
				if (isIn) {
					RV.StoryCanvas.message.fadeIn();
				}
				message.fadeOut();
				isMove=new boolean[isMove.length];
				index=(Integer) s.tag;
				CloseChoice();
			}else{
				isMove[i]=false;
				if (isIn) {
					RV.StoryCanvas.message.fadeIn();
				}
				message.fadeOut();
				// Released too high: bobbing resumes from where the card was dropped, not from its
				// start position.
				int time=new Random().nextInt(30)+30;
				s.addAction(IPlane.action.move, s.x, s.y-20, time);
				s.addAction(IPlane.action.wait, time);
				s.addAction(IPlane.action.move, s.x, s.y, time);
				s.addAction(IPlane.action.wait, time);
				s.actionLoop=true;
			}
		}else{
			moveTheCloud(s, i);
		}
	}
	private boolean haveMove(){
		boolean b=false;
		for (int i = 0; i < isMove.length; i++) {
			if (isMove[i]) {
				b=true;
				break;
			}
		}
		return b;
	}
	private void moveTheCloud(ISprite s,int i){
		float nowX=IInput.TouchXG()-dx;
		// Moves the card only while its whole width stays within 0..480; otherwise both x and y
		// hold still this frame.
		if (isMove[i]&&nowX>=0&&(nowX+s.width<=480)) {
			if (!isIn) {
				RV.StoryCanvas.message.fadeOut();
			}
			s.x=IInput.TouchXG()-dx;
			s.y=IInput.TouchYG()-dy;
			// Brightens the preview message as a cue that releasing now selects this card.
			if (s.y>610-s.height) {
				message.flash(1.2f, 1.2f, 1.2f);
			}else{
				message.flash(1f, 1f, 1f);
			}
		}
	}
	public boolean IsFinish(){
		return (!isW);
	}
}

/*
 * Shows a modal panel listing pending applicants from RV.nowCompany.audits, with a pending-count
 * line above a scrolling list. Each row has a hidden check mark tagged with the applicant key, and
 * tapping the row toggles it. The hire and reject buttons send the checked keys. Ignore-all asks
 * for confirmation first. Each action sets type and runs the audit event through RV.rTask; on
 * success the count and list are rebuilt. update must be called each frame and always reports the
 * input as consumed.
 */
package game.company;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DActorMin;
import game.logic.LCompany;
import game.other.OEndDo;
import game.other.OMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class COAudit {

	public OEndDo end;
	
	ISprite back;
	ISprite mask;
	IButton close;
	IButton join;//录用
	IButton none;//忽略
	IButton reject;//拒绝
	
	ISprite draw;
	IViewport viewport;
	
	List<ISprite> actors;
	List<ISprite> oks;

	
	public COAudit(){
		// Mask at z 999 sits just under the panel at 1000, covering the screen behind it.
		mask = RF.MakerMask(999);
		mask.visible = true;
		back = new ISprite(RF.LoadRes("company/person/audit/back.png"));
		back.setZ(1000);
		// Centres the panel on the 480x800 screen.
		back.setXY((480-back.width)/2, (800-back.height)/2);
		
		close = new IButton(RF.LoadRes("button_close_0.png") , RF.LoadRes("button_close_1.png"));
		close.setZ(1001);
		close.setX(back.x+back.width-38);
		close.setY(back.y+10);
		close.click = new ISound("sound/close.wav",60);
		
		draw = new ISprite(480, 50, IColor.Transparent());
		draw.setZ(1015);
		draw.x = back.x;
		draw.y = back.y+60;
		
		join = new IButton(RF.LoadRes("company/person/audit/button0.png"),RF.LoadRes("company/person/audit/button1.png"),
				" ",null,false);
		join.setY(back.y+back.height-50);
		join.setX(back.x+0+24);
		join.drawTitle("录用", IColor.White(), 5, 25);
		join.setZ(1020);
		
		none = new IButton(RF.LoadRes("company/person/audit/button0.png"),RF.LoadRes("company/person/audit/button1.png"),
				" ",null,false);
		none.setY(back.y+back.height-50);
		none.setX(back.x+134+24);
		none.drawTitle("忽略全部", IColor.White(), 10, 18);
		none.setZ(1020);
		
		reject = new IButton(RF.LoadRes("company/person/audit/button0.png"),RF.LoadRes("company/person/audit/button1.png"),
				" ",null,false);
		reject.setY(back.y+back.height-50);
		reject.setX(back.x+268+24);
		reject.drawTitle("拒绝", IColor.White(), 5, 25);
		reject.setZ(1020);
		
		updateDraw();
		
		viewport = new IViewport(back.x+15,back.y+96,378,366);
		viewport.setZ(1025);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove =true;

		actors = new ArrayList<ISprite>();
		oks = new ArrayList<ISprite>();
		
		// Must run after the viewport and both lists exist, because rows are parented to the
		// viewport and the old lists are disposed first.
		updateList();
		type =0;
	}
	/**
	 * Rebuilds rows from scratch, disposing old sprites. Keys with no actormin entry are skipped
	 * without advancing d, so row i and mark i always belong to the same applicant.
	 */
	private void updateList() {
		for(int i=0;i<actors.size();i++)
			actors.get(i).dispose();
		actors.clear();
		for(int i=0;i<oks.size();i++)
			oks.get(i).dispose();
		oks.clear();
		
		Bitmap bmp = RF.LoadRes("company/person/audit/block.png");
		int d = 0;
		for(String keys:RV.nowCompany.audits){
			if(RV.actormin.get(keys)==null)continue;
			DActorMin am = RV.actormin.get(keys);

			Bitmap back = IBitmap.CBitmap(bmp.getWidth(), bmp.getHeight());
			ISprite sp = new ISprite(back,viewport);
			sp.drawBitmap(bmp, 0, 0,false);
			sp.drawText(IColor.Black().TColor()+"\\s[20]"+am.name, 45, 5);
			sp.drawText(IColor.Black().TColor()+"\\s[16]等级："+am.level, 200, 8);
			sp.drawText("\\c[255,255,255]\\s[16]星实力："+am.ability, 45, 35, 2,RF.gc1());
			// Rows stack with a 5-pixel gap: a 70-high block gives y 0, 75, 150; each mark sits 24
			// lower.
			sp.y = (sp.height+5)*d;
			sp.setZ(10);
			
			actors.add(sp);
			ISprite oo = new ISprite(RF.LoadRes("company/person/audit/ok.png"),viewport);
			oo.x = 13;
			oo.y = (sp.height+5)*d + 24;
			oo.setZ(15);
			oo.visible = false;
			// The tag carries the applicant key that getKeys collects.
			oo.tag = keys;
			oks.add(oo);
			d++;
		}
		
		// The shared template is recycled only after every row has drawn it.
		bmp.recycle();
	}
	private void updateDraw() {
		draw.clearBitmap();
		draw.drawText(IColor.Black().TColor()+"\\s[16]待审批人数："+RV.nowCompany.audits.size(), 20, 0);
		draw.updateBitmap();
	}
	int type;
	public boolean update(){
		// An open message box takes all input first.
		if(messageBox!=null&&messageBox.update())return true;

		// A scroll drag in the viewport consumes the frame, so rows are not toggled while
		// scrolling.
		if(viewport.updateMove())return true;
		
		close.update();
		if(close.isClick()){
			dispose();
			if(end!=null)
				end.endDo(null);
			return true;
		}
		for(int i=0;i<actors.size();i++){
			if(actors.get(i).isSelected()&&IInput.OnTouchUp){
				// Clearing the release flag lets one touch toggle only one row.
				IInput.OnTouchUp = false;
				oks.get(i).visible = !oks.get(i).visible;
			}
		}
		join.update();
		if(join.isClick()){
			type = 1;
			if(getKeys().length()>0){
				RV.rTask.runTask(audit);
			}else{
				MainActivity.ShowToast("尚未选择操作用户");
			}
		}
		none.update();
		if(none.isClick()){
			// With no rows there is nothing to ignore, so it toasts and stops here.
			if(oks.size()<=0){
				MainActivity.ShowToast("没有任何申请的用户");
				return true;
			}
			messageBox = new OMessageBox("提示","是否忽略所有请求（不管是否选中）？", "确认","取消");
			messageBox.end = new OEndDo() {
				
				@Override
				public void endDo(Object obj) {
					messageBox = null;
					// A non-null result sets type 3, which acts on all requests whatever is
					// checked.
					if(obj!=null){
						type = 3;
						RV.rTask.runTask(audit);
					}
				}
			};
		}
		reject.update();
		if(reject.isClick()){
			type = 2;
			if(getKeys().length()>0){
				RV.rTask.runTask(audit);
				return true;
			}else{
				MainActivity.ShowToast("尚未选择操作用户");
			}
		}
		return true;
	}
	OMessageBox messageBox;
	/**
	 * Joins the tags of visible marks with commas: checked keys a and b give "a,b"; nothing
	 * checked gives "".
	 */
	private String getKeys() {
		String keys = "";
		for(ISprite sp :oks){
			if(sp.visible){
				keys+=(String)sp.tag+",";
			}
		}
		if(keys.length()>0)
			keys = keys.substring(0, keys.length()-1);
		
		return keys;
	}
	/**
	 * event() makes the request and stores the outcome in success; callBackEvent reads it to
	 * refresh. A JSONException leaves success false, so nothing is redrawn.
	 */
	RT.Event audit = new RT.Event() {
		boolean success = false;
		@Override
		public boolean event() {
			success = false;
			try {
				String keys = getKeys();
				// An empty key list is sent as a single space.
				if(keys.length()<=0)keys+=" ";
				success = LCompany.auditActor(keys, type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean callBackEvent() {

			if(success){
				updateDraw();
				updateList();
			}
			return false;
		}
	};
	
	public void dispose(){
		mask.dispose();
		back.dispose();
		close.dispose();
		draw.dispose();
		join.dispose();
		none.dispose();
		reject.dispose();
		viewport.dispose();
		for(int i=0;i<actors.size();i++)
			actors.get(i).dispose();
		actors.clear();
		for(int i=0;i<oks.size();i++)
			oks.get(i).dispose();
		oks.clear();
	}
}

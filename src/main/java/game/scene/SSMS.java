/*
 * Plays a scripted text-message conversation. The constructor picks the conversation by the
 * frame's typeId, then loads bubble frames and builds sprites inside a vertically scrolling
 * viewport. Each frame, update() lets the first active overlay (level-up, failure, success,
 * message box, end countdown) take the whole frame. Otherwise it steps a small state machine: a
 * frame countdown before the contact's next bubble, or the SMSSelect reply panel, where a chosen
 * answer adds to scoreNum. When the event list runs out, a two-second countdown leads to the
 * failure screen (score under 100) or to the missionOver task that reports completion and shows
 * rewards.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DItemTransf;
import game.data.DMFrame;
import game.data.DPet;
import game.data.DSMS;
import game.logic.LGameInterface;
import game.other.OLevelUp;
import game.other.OMessageBox;
import game.other.OMissionFiled;
import game.other.OMissionSuccessful;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.story.PHeart;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONException;

public class SSMS extends SBase
{
	ISprite back;
	ISprite draw;
	ISprite talkBars;
	ISprite skip;
	ISprite arrow;
	/**
	 * Index 0 is shown while a reply is pending and index 1 otherwise; update swaps between them.
	 */
	Bitmap[] talkBar;
	/**
	 * Nine frame pieces per set for RF.drawFrame: set 1 draws incoming bubbles, set 2 draws player
	 * replies and set 3 draws centred notices from makeMessage.
	 */
	Bitmap[] talkBmp1;
	Bitmap[] talkBmp2;
	Bitmap[] talkBmp3;

	IViewport viewport;
	List<ISprite> talks;

	IButton goBack;

	PHeart ht;

    /**
     * typeId selects the conversation, type goes to the failure screen, and id and findex go to
     * missionComplete.
     */
    DMFrame.data dd;
	DSMS.DMapInfo data;
    /**
     * Chooses where goHome returns: 0 opens SMission(-1), 1 opens SMission(dd.findex), and any
     * other value opens SMain.
     */
    int type=0;

	public SSMS(DMFrame.data dd,int type)
	{
	    this.dd=dd;
		data=RV.SMS.findMap(dd.typeId);
        this.type=type;
		initSelf();
	}
	@Override
	public void Init()
	{}
	public void initSelf()
	{
        IAudio.StartBGM("music/bgm_sms.mp3",RV.saveData.music*75);
		back = new ISprite(RF.LoadRes("mission/message/mission.jpg")); 
		back.setZ(5010); 
		draw = new ISprite(IBitmap.CBitmap(480, 800)); 
		draw.setZ(5020); 
        // Centres the contact name horizontally in the header bitmap.
        int x=( IVal.GWidth-IFont.GetWidth(data.who,draw.paint))/2;
        draw.drawText("\\c[255,255,255]\\s["+20+"]"+data.who,x,30); 
		draw.updateBitmap();
		talks = new ArrayList<ISprite>();
		talkBmp1 = new Bitmap[9];
		talkBmp2 = new Bitmap[9];
		talkBmp3 = new Bitmap[9]; 
		for (int i = 0; i < 9; i++) {
			talkBmp1[i] = RF.LoadRes("mission/message/talk/talk1_" + (i + 1) + ".png");
			talkBmp2[i] = RF.LoadRes("mission/message/talk/talk2_" + (i + 1) + ".png");
			talkBmp3[i] = RF.LoadRes("mission/message/talk/talk3_" + (i + 1) + ".png");
		}
		talkBar = new Bitmap[2];
		talkBar[0] = RF.LoadRes("mission/message/talking_bar1.png");
		talkBar[1] = RF.LoadRes("mission/message/talking_bar2.png");
		goBack = new IButton(RF.LoadRes("mission/message/m_goback_0.png"), RF.LoadRes("mission/message/m_goback_1.png"), "", null, false); 
		goBack.setZ(5050);
		goBack.setX(10);
		goBack.setY(25);
		talkBars = new ISprite(talkBar[1]);
		// Anchors the input bar to the bottom of the 800-high screen.
		talkBars.y = 800 - talkBars.height;
		talkBars.setZ(5030);
		//PHeart
		ht = new PHeart(390, 3, 5060); 
		// The chat area sits between the 76 px header and the input bar.
		viewport = new IViewport(0, 76, 480, 660); 
		viewport.setZ(5025);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		arrow = new ISprite(RF.LoadRes("mission/message/arrow.png"),viewport); 
		arrow.x = 80;
		// The arrow and the acceleration hint sit above the first bubble, which starts at ey = 10,
		// so they lie in the pull-down area that updateViewport watches.
		arrow.y = -106;
		skip = new ISprite(IBitmap.CBitmap(480, 80),viewport); 
		skip.drawText("\\s["+20+"]\\c[0,0,0]下拉开启或关闭短信加速",180,5); 
		skip.updateBitmap(); 
		skip.y = -90;
		select = new SMSSelect();
		// update's early return needs selectScore > 0, so -1 keeps it off.
		selectScore = -1;
	}
	/**
	 * Strips the \g marker and draws one centred line in a talkBmp3 frame 20 px wider than the
	 * text and 36 px high; for example, text 100 px wide gives a 120x36 bitmap with the text at x
	 * = 10, baseline 23.
	 */
	private Bitmap makeMessage(String msg)
	{
		msg=ISprite.toRegular(msg).replaceAll("\\\\g", "");
		Paint p=new Paint();
		p.setTextSize(16);
		p.setAntiAlias(true);
		p.setColor(IColor.White().CColor());
		int w=IFont.GetWidth(msg,p);
		Bitmap bmp = IBitmap.CBitmap(w+20, 36);
		RF.drawFrame(bmp, talkBmp3, bmp.getWidth(), bmp.getHeight(), 0, 0);
		Canvas g = new Canvas(bmp); 
		g.drawText(msg,(bmp.getWidth()-w)/2,23,p);
		return bmp;
	}
	/**
	 * A leading \face[name] replaces the speaker used for the avatar lookup; the 6 in substring is
	 * the length of "\face[".
	 */
	private Bitmap makeTalk(String txt, Bitmap[] bmp,boolean haveFace)
	{
		String str=ISprite.toRegular(txt);
		String who=data.who;
		if (str.indexOf("\\face[") == 0)
		{
			who=str.substring(6,str.indexOf("]"));
			str = str.substring(str.indexOf("]") + 1, str.length());
		}
		// \emo[x] becomes an image tag, \P becomes the user name, \O becomes the nickname (or the
		// name if the nickname is empty), and \Z becomes fixed grey text.
		str = str.replaceAll("\\\\emo\\[([\\w/.]+)]", "\\\\b[res/mission/emo/$1.png]").
			replaceAll("\\\\[Pp]", Matcher.quoteReplacement(RV.User.name)).
			replaceAll("\\\\[Oo]", Matcher.quoteReplacement(RV.User.nickName.length() > 0 ?RV.User.nickName: RV.User.name)).
			replaceAll("\\\\[Zz]", "\\\\c[125,125,125]不回复任何消息");
		Paint paint=new Paint();
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		String str2=str;
		// Width is measured with image tags removed; any image then adds 30 px of width and 5 px
		// of height.
		str2 = str2.replaceAll("\\\\b\\[([\\w/.]+)]", "");
		int height=40;
		int width= IFont.GetWidth(str2, paint); 
		if(str.indexOf("\\b[")!=-1)
		{
			width += 30;
			height += 5;
		}
		
		float line = width * 1.0f / 240;
		if (line > 1)
		{
			height += Math.ceil(line) * 18;
			width = 240;
		}
		// An avatar needs 90 extra px of width and at least 72 px of height; for example, height
		// 40 gets h = 32 of padding.
		int w=haveFace?90:0;
		int h=0;
		if(height<72&&haveFace)h=72-height;
		int x=0;
		Bitmap talk = IBitmap.CBitmap(width +32+w, height+h);
		Canvas g = new Canvas(talk);
		
	    g.setDrawFilter(new PaintFlagsDrawFilter(0,
	            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Bitmap pos;
		Bitmap face=null;
		Matrix mx=null;
		// Incoming bubbles put the contact face on the left and start the frame at x = 80; replies
		// put the user face at the right edge and start the frame at x = 10.
		if (bmp == talkBmp1)
		{
			pos = RF.LoadRes("mission/message/talk/talk_pos1.png");
			
			if(haveFace)
			{
				face=RF.getFace(who);
				x=80;
				mx=getFaceMx(0,0);
				g.drawBitmap(face,mx,paint);
			}
		}
		else
		{
		    if(haveFace)
			{
				x=10;
				face=RF.getUserFace();
				mx=getFaceMx(talk.getWidth()-62,0);
				g.drawBitmap(face,mx,paint);
			}
			
			pos = RF.LoadRes("mission/message/talk/talk_pos2.png");
		}
		if (face != null)
			face.recycle();
		RF.drawFrame(talk, bmp, width + 32, height, x, 0);
		
		if(haveFace)
		{
			if (bmp == talkBmp1)
				g.drawBitmap(pos, 68, 10, paint);
			else
				g.drawBitmap(pos, talk.getWidth() - 81, 10, paint);
		}
		pos.recycle();
		// The global fonts are switched to the plain system typeface only while this bubble's text
		// is drawn, then restored so other sprites keep the game fonts.
		Typeface tty=IVal.fontABCType;
		Typeface ty=IVal.fontType;
		IVal.fontABCType = Typeface.defaultFromStyle(Typeface.NORMAL);
		IVal.fontType = Typeface.defaultFromStyle(Typeface.NORMAL);
		ISprite temp=new ISprite(talk);
		temp.paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Text starts 10 px inside the frame, and x+10+width is passed as the right limit, which
        // matches the 240 px cap used for the height.
        temp.drawText("\\c[27,27,27]\\s["+16+"]"+str,x+10,10,true,x+10+width);
		IVal.fontABCType=tty;
		IVal.fontType=ty;
		Bitmap bmpout= temp.getBitmap();
		temp.disposeMin();
        return bmpout;
		
	}

	/**
	 * Pull-to-toggle gesture: reSpeed1 is set when the list is dragged past its top; releasing
	 * back to oy <= 0 turns it into reSpeed2, which toggles speed exactly once.
	 */
	boolean reSpeed1 = false;
	boolean tempSpeed;
	boolean reSpeed2 = false;
	OMessageBox messageBox;
	
	public void updateViewport()
	{
		
		if (viewport.oy > 0&&!arrow.isAnim()&&arrow.angle < 180)
		{
			reSpeed1 = true;
			arrow.rotate( 0, 180, 15);
		}
		else if (viewport.oy <= 0)
		{
			if (reSpeed1)
			{
				reSpeed1 = false;
				reSpeed2 = true;
			}
			arrow.angle = 0;
		}
		
		if(reSpeed2)
		{
			
			// Below VIP level 1, the pull only opens an explanatory box and does not toggle speed.
			if (RV.player.vipLevel.level.level < 1&&!tempSpeed)
			    messageBox = new OMessageBox("提示", "贵宾达到1级即可解锁短信加速功能", "确定", "");
			else
			{
			    speed = speed ?false:true;
			    MainActivity.ShowToast(speed?"已开启短信加速":"已关闭短信加速");
		    }
			reSpeed2 = false;
			reSpeed1 = false;
		}
	}
	
	/**
	 * Going back is locked until teachIndex[0] reaches 50 or the user reaches level 10; otherwise
	 * a confirm box tagged 11 is opened and handled in updateMessageBox.
	 */
	public void updateGoBack()
	{
		goBack.update();
		if (goBack.isClick())
		{
			if(RV.saveData.teachIndex[0]<50&&RV.User.level.level<10)
		    {
			    MainActivity.ShowToast("通关第一章或等级大于10级即可解锁返回");
		    }
			else
			{
		    	messageBox = new OMessageBox("提示", "是否返回关卡选择界面\\n（不扣除体力）", "确定", "取消");
        		messageBox.tag =11;
			}
		}
	}

	/**
	 * waitEnd counts frames down; at zero it is set to -1 so the end branch runs once, and it
	 * returns true only while counting, which blocks the rest of update.
	 */
	public boolean updateEnd()
	{
		if(waitEnd>0)
    	{
        	waitEnd--;
    		if (waitEnd == 0)
    		{
	    		waitEnd=-1;
	    	    // Fewer than 100 points fails the mission; otherwise missionOver reports
	    	    // completion through RV.rTask.
	    	    if(scoreNum<100)
	    	    {
	    		     omf=new OMissionFiled(dd.type);
		 	         omf.endTask=new OMissionFiled.endDoFiled(){
    					@Override
    					public void enddo()
    					{
    						goHome();
    					}
    				};
	    	    }
			     else RV.rTask.runTask(missionOver);
    		}
    		return true;
    	}
    	return false;
	}
	public void goHome()
	{
	     RF.sceneStart2(new IPlane.OnEndWait(){
					@Override
					public void endDo(IPlane p)
					{
						SSMS.this.dispose();
				        if(type==0)
                            IVal.scene = new SMission(-1);
                        else if(type==1)
                            IVal.scene = new SMission(dd.findex);
						else
                            IVal.scene = new SMain();
					}
				});
	}
	/**
	 * Returns true while a box is open; once the box is closed, the tag 11 box with status 1
	 * (confirmed) leaves the scene, and any other box is dropped.
	 */
	public boolean updateMessageBox()
	{
		if (messageBox != null && messageBox.update())
			return true;
		if (messageBox != null)
		{
			if (messageBox.tag != null && Integer.valueOf(messageBox.tag.toString())==11&&messageBox.status==1)
			{
				goHome();
				return true;
    		}
			messageBox = null;
		}

		return false;
	}
	boolean speed = false;
	@Override
	public void update()
	{
		// Order matters: each overlay that is present takes the whole frame, so the conversation
		// pauses behind it.
		if(RF.updateTouch())return;
		if (levelUp!=null)   { levelUp.update(); return; }
		else if (omf!=null)  { omf.update(); return; }
		else if (omsf!=null) { omsf.update(); return; }
		else if(updateMessageBox())return;
		else if(updateEnd())return;
		
		updateViewport(); 

		updateGoBack();

		ht.update();
		if (selectScore > 0)
			return;
		// The countdown pauses while the viewport scrolls, and speed skips it. For example, wait
		// 90 with waitIndex 60 shows the typing notice after 30 frames and posts the bubble at 0.
		if (wait > 0)
		{
			if(viewport.updateMove())
			return;
			wait--;
			if(speed)
			    wait=0;
			if (wait == waitIndex)
			{
				draw.clearBitmap();
				int x=( IVal.GWidth-IFont.GetWidth("对方正在输入中",draw.paint))/2;
				draw.drawText("\\c[255,255,255]\\s["+20+"]对方正在输入中",x,30); 
				draw.updateBitmap();
			}
			//to talk one
			if (wait == 0)
			{
				talkOne();
			}
		} 
		else if (select.type == 1)
		{
			if(viewport.updateMove())
				return;
			// Tapping the input bar opens the reply panel.
			if (talkBars.isSelected() && IInput.OnTouchUp)
			{
				IInput.OnTouchUp = false;
				select.ShowDif();
				select.type = 2;
			}
		} 
		else if (select.type == 2)
		{
			if (select.isMove())
				return;
			// A tap above the panel's top (endY scaled by SZoomX) closes it without choosing.
			if (IInput.OnTouchUp && IInput.TouchY < select.endY * IVal.SZoomX)
			{ 
				select.HideDIf();
				select.type = 1;
				IInput.OnTouchUp = false;
				return;
			}
			for (int i = 0; i < select.list.size(); i++)
			{
				select.list.get(i).update();
				if (select.list.get(i).isClick())
				{
					talkBars.setBitmap(talkBar[1]);
					DSMS.DIf d = (DSMS.DIf) select.list.get(i).tag;
					// Replies containing \z or \Z add no bubble of their own but still score.
					if (d.msg.indexOf("\\z") == -1&&d.msg.indexOf("\\Z") == -1)
					{
						Bitmap bmp = makeTalk(d.msg, talkBmp2,true);
						ISprite sp = new ISprite(bmp,viewport);
						sp.x = 470 - bmp.getWidth();
						sp.setZ(5050);
						sp.y = ey;
						ey += bmp.getHeight() + 30;
						if (ey >= viewport.height)
							viewport.ShiftingTo(0, (ey - viewport.height) * -1,10);

						talks.add(sp);
					}
					// An equipped pet in slot 2 adds rank+1 to every reply's d.add; for example,
					// rank 1 and add 3 give 5.
					DPet data=RV.User.findEqDPet(2);
					 if(RF.isTeach(0,5))
				     {
					    //^_^选择不一样的回复，会获得不一样的好感度加成
						RV.teach.addTask("选择不一样的回复，会获得不一样的好感度加成哦。");
						RV.teach.addTask("\\c[210,20,20]粉色桃心\\c[57,58,63]代表喜欢你说的话，"+
						"\\c[210,20,20]蓝色桃心\\c[57,58,63]代表反应平平，"+
						"\\c[210,20,20]×\\c[57,58,63]代表讨厌你说的。");
						RV.teach.addTask("努力让好感度达到最高吧。");
					}
					if (data != null)
					{
						scoreNum += d.add;
						scoreNum+=data.rank+1;
						ht.setScore(d.level, d.add+(data.rank+1));
						
					}
					else
					{
						scoreNum += d.add;
						ht.setScore(d.level, d.add);
					}
					
					select.CilckDIf();
					select.type = 0;
					return;
				}
			}
		} 
		else
		{
			// A null event starts a two-second end countdown; type 0 schedules an incoming message
			// and type 1 opens a choice.
			DSMS.DEvent d=nextPos();
			if (d ==null)
			{
				waitEnd=IVal.FPS * 2;
			}
			else if (d.type == 0)
			{
				// A zero wait is raised to 1 so the wait branch still runs and posts the message
				// next frame.
				wait += speed?0:d.wait * IVal.FPS;
				if (wait == 0)
					wait = 1;
				waitIndex = wait - 30;
				talkmsg = d.msg;
				
			}
			else if (d.type == 1)
			{
				talkBars.setBitmap(talkBar[0]);
				select.setText(d.dif);
				select.type = 1;
				if(RF.isTeach(0,4))
				RV.teach.addTask("现在该你回复信息了，点击屏幕下方的\\c[210,20,20]输入栏\\c[57,58,63]。",talkBars);
			    if(RV.saveData.teachIndex[0]>6&&RF.isTeach(1,0))
				RV.teach.addTask("信息回复的太慢？来试试加速功能吧。",true);
			}
		}
		
		
	}
	String talkmsg;
	/**
	 * Posts the pending message: a text containing \g becomes a centred notice, anything else
	 * becomes a left bubble with an avatar.
	 */
	public void talkOne()
	{
		Bitmap bmp;
		boolean isG=false;
		if (talkmsg.indexOf("\\g") != -1)
		{
			bmp = makeMessage(talkmsg);
			isG=true;
		}
		else
			bmp = makeTalk(talkmsg, talkBmp1,true);
		ISprite sp = new ISprite(bmp,viewport);
		sp.x =isG?(IVal.GWidth-sp.width)/2 :10;
		sp.setZ(5050);
		sp.y = ey;
		// Bubbles stack with 30 px gaps; for example, ey 700 against a viewport height of 660
		// shifts the viewport to -40 so the newest bubble shows.
		ey += bmp.getHeight() + 30;
		if (ey >= viewport.height)
			viewport.ShiftingTo(0, (ey - viewport.height) * -1,10);

		talks.add(sp);
		// Restores the contact name over the typing notice.
		draw.clearBitmap();
        int x=( IVal.GWidth-IFont.GetWidth(data.who,draw.paint))/2;
        draw.drawText("\\c[255,255,255]\\s["+20+"]"+data.who,x,30); 
		draw.updateBitmap();
		if(!speed)
	    IAudio.PalyerSE("music/sms_se.mp3", RV.saveData.sound*80);
	}

	/**
	 * pos starts at -1, so the first call returns entry 0; past the end it returns null.
	 */
	private DSMS.DEvent nextPos()
	{
		pos++;
		return pos > data.list.size() - 1 ? null: data.list.get(pos);
		
	}
	/**
	 * Rewinds the script position, score and stacking offset, and resets scrolling.
	 */
	public void restart()
	{
		pos = -1;
		waitEnd =  0;
		scoreNum=0;
		ey = 10;
		for (int i = 0; i < talks.size(); i++)
			talks.get(i).dispose();
		viewport.oy = 0;
		
	}

	/**
	 * Recycles every bitmap loaded in initSelf and disposes the sprites, buttons and reply panel.
	 */
	@Override
	public void dispose()
	{
		back.dispose();
		draw.dispose();
		int i;
		for (i = 0; i < talks.size(); i++)
			talks.get(i).dispose();
		talks.clear();
		 viewport.dispose();
		for ( i = 0; i < talkBmp1.length; i++)
		{
			talkBmp1[i].recycle();
			talkBmp1[i] = null;
		}
		talkBmp1=null;
		for ( i = 0; i < talkBmp2.length; i++)
		{
			talkBmp2[i].recycle();
			talkBmp2[i] = null;
		}
		talkBmp2=null;
		for ( i = 0; i < talkBmp3.length; i++)
		{
			talkBmp3[i].recycle();
			talkBmp3[i] = null;
		}
		talkBmp3=null;
		talkBar[0].recycle();
		talkBar[1].recycle();
		 skip.dispose();
		arrow.dispose();
	    talkBars.dispose();
		talkBar=null;
		goBack.dispose();
		ht.dispose();
		select.dispose();
	}
	OMissionFiled omf;
	int selectScore = -1;
	int ey=10;
	int scoreNum=0;

	//procedure
	int warp=16;
	int pos=-1;
	int wait=0;
	int waitEnd=0;
	int waitIndex=0;
	
	OLevelUp levelUp;
	OMissionSuccessful omsf;
	/**
	 * event() reports completion with scoreNum/100 (250 gives 2) and levels up when exp reaches
	 * max; a JSONException leaves gets null, and callBackEvent reads that.
	 */
	RT.Event missionOver = new RT.Event()
	{
		boolean isLevelUp = false;
		List<DItemTransf> gets;

		@Override
		public boolean event()
		{
			try
			{
				gets = LGameInterface.missionComplete(dd.id,dd.findex, 0,scoreNum/100);
    			if(RV.User.level.nowExp>=RV.User.level.maxExp)
				{
                    //升级
				    LGameInterface.levelUp();
                    isLevelUp=true;
				}
			}
			catch (JSONException e)
			{}
			return false;
		}

		@Override
		public boolean callBackEvent()
		{
			if (gets != null)
			{
				if (isLevelUp)
				{
					isLevelUp = false;
			    	levelUp = RF.makeLevelUp();
		    		levelUp.endFun = new OLevelUp.endDoLevelup()
	    			{
	    				@Override
	    				public void endDo()
	    				{
    						levelUp = null;
							// The reward is level*10 exp, times 1.3 at VIP 9 or higher: level 20
							// gives 200, or 260 with the bonus. The second value is (jobLevel+1)²
							// × 50, so jobLevel 2 gives 450.
							int exp= RV.User.level.level*10;
							if(RV.User.vipLevel>=9)
                                exp = (int) (exp*1.3f);
	    					omsf = new OMissionSuccessful(exp,(RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50,3,scoreNum/100,gets);
	    					omsf.endTask = new OMissionSuccessful.endDoSuccess()
	    					{
	    						@Override
	    						public void enddo()
	    						{
	    							// Above level 10, when RF.getFunctions returns something, the
	    							// scene goes to SMain instead of goHome.
	    							if(RV.User.level.level>10&&RF.getFunctions(RV.User.level.level)!=null)
                                    {
                                        RF.sceneStart2(new IPlane.OnEndWait(){
													@Override
													public void endDo(IPlane p)
													{
														SSMS.this.dispose();
														IVal.scene = new SMain();
													}
									    });
								    }
		    						else goHome();
	    						}
	    					};
	    				}
	    			};

				}
				else
				{
					int exp= RV.User.level.level*10;
					if(RV.User.vipLevel>=9)
                        exp = (int) (exp*1.3f);
					omsf = new OMissionSuccessful(exp,(RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50,3,scoreNum/100,gets);
					omsf.endTask = new OMissionSuccessful.endDoSuccess()
					{
						@Override
						public void enddo()
						{
							goHome();
						}
					};
				}
			}
			else 
			{
				MainActivity.ShowToast("网络连接失败");
				RF.sceneStart2(new IPlane.OnEndWait(){
						@Override
						public void endDo(IPlane p)
						{
				           SSMS.this.dispose();
					       IVal.scene = new SMain();
						}
					});
			}
			return false;
		}
	};
	/**
	 * Scales by 60/78, so a 78 px face is drawn 60 px wide, then moves it to (x, y).
	 */
	public static Matrix getFaceMx(int x,int y)
    {
		Matrix matrix=new Matrix();
		float end=60;
		float scaleWidth = end / 78*1f;
		matrix.postScale(scaleWidth, scaleWidth);
		matrix.postTranslate(x,y);
		return matrix;
		
	}

	SMSSelect select;
	/**
	 * The reply panel lives in its own full-screen viewport above the chat and is parked
	 * off-screen at oy = 800 until shown.
	 */
	private class SMSSelect
	{
		ISprite back;
		IViewport viewport;
		List<IButton> list;
		public int type;
		int height;
		public int endY;
		public SMSSelect()
		{
			list = new ArrayList<IButton>(); 
			viewport = new IViewport(-10, 0, 500, 800); 
			viewport.setZ(5100);
			Bitmap bmp = IBitmap.CBitmap(500, 800);
			Canvas g = new Canvas(bmp);
			g.drawColor(Color.argb(255, 24, 20, 35));
			back = new ISprite(bmp,viewport);
			back.setZ(60); 
			type = 0;// 0 idle, 1 ready, 2 shown
			viewport.oy = 800;
		}
		/**
		 * Buttons stack right-aligned from y 10 with 10 px gaps; for example, heights 50 and 60
		 * give t = 140 and endY = 660, the scroll that reveals only the buttons.
		 */
		public void setText(List<DSMS.DIf> data)
		{
			for (int i = 0; i < list.size(); i++)
				list.get(i).dispose();
			list.clear();
			int t = 10;
			for (int i = 0; i < data.size(); i++)
			{
				Bitmap bmp = makeTalk(data.get(i).msg, talkBmp2,false);
				IButton button = new IButton(bmp, bmp, "", viewport,false);
				button.setX(460 - bmp.getWidth());
				button.setY(t);
				t += bmp.getHeight() + 10;
				button.setZ(70);
				button.tag = data.get(i);
				list.add(button);
			}
			height = t;
			endY = 800 - t; 
			viewport.oy = 800;
		}

		/**
		 * Raises the bar by the panel height and, if the chat is scrolled (oy < 0), lifts it by
		 * 808 - endY so the latest bubbles stay visible.
		 */
		public void ShowDif()
		{
			if (SSMS.this.viewport.oy < 0)
				SSMS.this.viewport.ShiftingTo(0, SSMS.this.viewport.oy - (808 - endY), 10);

			talkBars.slideTo(0, 800 - talkBars.height - height, 10);
			viewport.ShiftingTo(0, endY, 10);
		}
		public void HideDIf()
		{
			if (SSMS.this.viewport.oy < 0)
				SSMS.this.viewport.ShiftingTo(0, SSMS.this.viewport.oy + (808 - endY), 10);

			talkBars.slideTo(0, 800 - talkBars.height, 10);
			viewport.ShiftingTo(0, 800, 10);
		}
		/**
		 * Unlike HideDIf, this leaves the chat scroll alone, because the new bubble's ShiftingTo
		 * already moves it.
		 */
		public void CilckDIf()
		{
			talkBars.slideTo(0, 800 - talkBars.height, 10);
			viewport.ShiftingTo(0, 800, 10);
		}
		public boolean isMove()
		{return viewport.isShifting();}
		public void dispose()
		{
			back.dispose();
			for (int i = 0; i < list.size(); i++)
				list.get(i).dispose();
			list.clear();
			viewport.dispose();
		}

	}

}

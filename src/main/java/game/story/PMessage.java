/*
 * Shows dialogue text one character at a time in a bottom bar with a name tag, a preview of the
 * next character and a bobbing continue arrow, all in one shakable viewport. talk() fills in
 * player and pet names, turns backslash codes into single marker characters through TextAnalysis,
 * and resets the drawing state. updateDraw is then called once per frame: it advances the shake,
 * jitters the viewport and draws characters from the front of showText, acting on markers for line
 * breaks, colour, size, waits, paging and pausing. setB decides whether the bars and arrow may be
 * shown, and setThis, re, fadeIn and talk all follow it.
 */
package game.story;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DPet;
import game.root.RF;
import game.root.RV;

import java.util.Random;
import java.util.regex.Matcher;

public class PMessage {
	/**
	 * Frames between drawing steps: with the 2 set by talk, speedTmp goes 2, 1, 0, so a character
	 * is drawn every third frame.
	 */
	public int speed;//说话速度
	/**
	 * Pen position inside talkDraw; talk resets both to 0.
	 */
	public int dx;
	public int dy;
	public int speedTmp;//速度计数
	/**
	 * Frames to skip before drawing resumes, set by the 302, 303 and 304 markers.
	 */
	private int wait;//等待时间
	/**
	 * Set by the 306 marker; drawing halts until a touch release clears it.
	 */
	private boolean pass;//点击继续
	/**
	 * Set to true when the 305 page marker is read.
	 */
	public boolean isNext;
	/**
	 * Marker-encoded text still to draw, consumed from the front.
	 */
	public String showText;//显示剩余文本
	public String makeText;//替换后的原始文本
	public IViewport viewport= new IViewport(0f,0f,480,800);//视图
	public ISprite talkBack;//谈话框
	public ISprite nameBack;//名字框
	public ISprite talkDraw;//谈话内容画布
	public ISprite nameDraw;//名字画布
	public ISprite pointText;//下一个字符预览
	public ISprite pt;//继续动画箭头
	IColor color;//当前文字颜色
	private int ShakePower;
	private int ShakeSpeed;
	private int ShakeDuration;
	private int ShakeDirection;
	private int Shake;
	private Random rand;
	private int fontSize;
	/**
	 * When true, the draw loop keeps going until the text ends or a stopping marker, instead of
	 * one character per step.
	 */
	boolean isDrawAll;
	/**
	 * Whether the bars and arrow may be shown at all.
	 */
	boolean setB;
	/**
	 * Lays the bar out 20 px above the bottom of the 800-tall viewport, with text starting 30 px
	 * into it and the name bar 15 px above the bar's top.
	 */
	public PMessage(){
		viewport.setZ(8000);
		talkBack= new ISprite(RF.LoadRes("mission/story/story_bar.png"),viewport);
		talkBack.setZ(8000);
		talkBack.y= 800-talkBack.height- 20;
		talkDraw= new ISprite(IBitmap.CBitmap(480,talkBack.height- 40),viewport);
		talkDraw.setZ(8001);
		talkDraw.y= talkBack.y+ 30;
		talkDraw.x= 15;
		nameBack= new ISprite(RF.LoadRes("mission/story/name_bar.png"),viewport);
		nameBack.setZ(8002);
		nameBack.y= 800-talkBack.height- 35;
		nameDraw= new ISprite(IBitmap.CBitmap(nameBack.width,nameBack.height),viewport);
		nameDraw.setZ(8003);
		nameDraw.y= nameBack.y;
		pointText= new ISprite(IBitmap.CBitmap(50,50),viewport);
		pointText.setZ(8004);
		pointText.opacity= 0.8f;
		pointText.zoomX=0.8f;
		pointText.zoomY=0.8f;
    	ShakePower=0;
    	ShakeSpeed=0;
    	ShakeDuration=0;
    	ShakeDirection=1;
    	Shake=0;
    	rand= new Random();
		pt= new ISprite(RF.LoadRes("mission/story/pt.png"),viewport);
		pt.setZ(8005);
		pt.x= 430;
		pt.y= 750;
		// The arrow rises 20 px over 20 frames, waits, returns and waits, looping for as long as
		// it is visible.
		pt.addAction(IPlane.action.move, pt.x, pt.y-20, 20);
		pt.addAction(IPlane.action.wait, 20);
		pt.addAction(IPlane.action.move, pt.x, pt.y, 20);
		pt.addAction(IPlane.action.wait, 20);
		pt.actionLoop= true;
		pt.visible= false;
	}
	/**
	 * Clears the viewport offset and enables setB, but hides every part until the next talk or
	 * fadeIn.
	 */
	public void re(){
		setB= true;
		viewport.x=0;
		viewport.y=0;
		fadeOut();
	}
	public void setThis(boolean b,int x,int y){
		nameBack.visible= b;
		talkBack.visible= b;
		setB= b;
		pt.visible= b;
		viewport.x= x;
		viewport.y= y;
	}
	// 开始震动
    public void StartShack(int power, int speed, int duration) {
        // A duration of -1 keeps the shake running, and a positive one counts frames down to a
        // stop.
        ShakePower = power;
        ShakeSpeed= speed;
        ShakeDuration = duration;
    }
    // 更新震动
    public void UpdateShack() {
        if(ShakeDuration>=1||Shake!=0||ShakeDuration==-1){
            // Example: power 5, speed 4, direction 1 gives 5*4*1/10 = 2 px per frame, while power
            // 1, speed 3 truncates to 0.
            int  delta = (int) (ShakePower * ShakeSpeed * ShakeDirection / 10.0f);
            // On the last frame Shake is forced to 0, which ends the effect.
            if(ShakeDuration==-1||ShakeDuration> 1)
            	Shake+=delta;
            else{
            	Shake=0;
            }
            // Beyond twice the power the direction flips, turning the swing around.
            if (Shake > ShakePower * 2)
            	ShakeDirection=-1;
            if (Shake < -ShakePower * 2)
            	ShakeDirection=1;
            if(ShakeDuration>=1)ShakeDuration--;
            // Nudges Shake off zero while frames remain, so a swing through zero, or a delta of 0,
            // still gives an offset.
            if(Shake==0&&ShakeDuration>=1){
            	Shake=1;
            }
        }
    }
	public void updateViewPort(){
		// Picks a random sign for each axis on its own, so the box jitters between +Shake and
		// -Shake.
		int f= rand.nextInt(10);
		viewport.ox= f%2==0?Shake:Shake*-1;
		f= rand.nextInt(10);
		viewport.oy= f%2==0?Shake:Shake*-1;
	}
	/**
	 * An empty name hides both name sprites; \p or \q put the bar on the right edge (480 - width -
	 * 10), and any other name puts it at x 10.
	 */
	public void drawName(String name){
		//设置名字
		if(name.length()<=0){
			nameDraw.visible=false;
			nameBack.visible=false;
		}else{
			nameDraw.visible=true;
			nameBack.visible=setB;
		}
		if(name.equals("\\p")||name.equals("\\P")){
			name= RV.User.name;
			nameBack.x= 480-nameBack.width- 10;
		}else if(name.equals("\\Q")||name.equals("\\q")){
			DPet pet= RV.User.getEquipPet();
			if(pet!=null&&pet.nameString.length()>0)
				name= pet.nameString;
			else if(pet!=null)
				name= pet.defaultNmaeString;
			nameBack.x= 480-nameBack.width- 10;
		}else{
			nameBack.x= 10;
		}
		nameDraw.x= nameBack.x;
		nameDraw.paint.setTextSize(20);
		int w= IFont.GetWidth(name,nameDraw.paint);
		int h= IFont.GetHeight(name,nameDraw.paint);
		nameDraw.clearBitmap();
		// Prefixes a colour code and a \s[20] size code to the name, then centres it using the
		// width and height measured at size 20.
		nameDraw.drawText(new StringBuilder(String.valueOf(RF.gc3().TColor())).append("\\s[20]").append(name).toString(), (nameDraw.width-w)/2, (nameDraw.height-h)/2);
		nameDraw.updateBitmap();
	}
	/**
	 * Needs talk to have run first, since showText starts null.
	 */
	public boolean isShowing(){
		return showText.length()>0;
	}
	/**
	 * Shake and viewport update on every frame, even when no text is left.
	 */
	public void updateDraw(){
		UpdateShack();
		updateViewPort();
		//逐字显示文本
		if(showText!=null&&showText.length()>0){
			if(wait>0){
				wait--;
				return;
			}
			if(pass){//等待点击继续
				pt.visible=talkBack.visible;
				// A touch release hides the bar and arrow and is consumed so it does not also skip
				// the next text.
				if(IInput.OnTouchUp){
					pt.visible=false;
					talkBack.visible= false;
					IInput.OnTouchUp=false;
					pass=false;
				}
				return;
			}
			//绘制文本
			if(speedTmp<=0){
				speedTmp= speed;
				// A touch release while typing switches to drawing everything at once.
				if(IInput.OnTouchUp){
					IInput.OnTouchUp=false;
					isDrawAll=true;
					pointText.visible=false;
				}
				while(showText.length()>0){
					String min= showText.substring(0,1);
					showText= showText.substring(1,showText.length());;
					char c= min.toCharArray()[0];
					if(c==200){//换行
						dy+= IFont.GetHeight(min,talkDraw.paint)*IVal.Space;
			    		dx= 0;
					}else if(c==201){//颜色
						// Reads the "[r,g,b]" that follows the marker and drops it from the text.
						String[] s= TextToTemp(showText,"[","]","\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
						color= new IColor(s[0]);
						showText= s[1];
			    	}else if(c==202){//尺寸
			    		String[] s= TextToTemp(showText,"[","]","\\[([0-9]+)]");
			    		fontSize= Integer.parseInt(s[0]);
			    		talkDraw.paint.setTextSize(Integer.parseInt(s[0]));
			    		showText= s[1];
			    	}else if(c==300){//主角名字
			    		// Puts the player name back in front of the remaining text so it is typed
			    		// out from the next step.
			    		showText= new StringBuilder(String.valueOf(RV.User.name)).append(showText).toString();
			    		break;
			    	}else if(c==301){//快速显示
			    		isDrawAll= true;
			    	}else if(c==302){//跳 .
			    		wait= 10;
		    			break;
			    	}else if(c==303){//跳 |
			    		wait= 20;
		    			break;
			    	}else if(c==304){//等待
			    		String[] s= TextToTemp(showText,"[","]","\\[([0-9]+)]");
			    		wait= Integer.parseInt(s[0]);
		    			break;
			    	}else if(c==305){//换页
			    		isNext= true;
        				break;
			    	}else if(c==306){//暂停
			    		pass= true;
			    		break;
			    	}else{
			    		talkDraw.drawText(min,dx,dy,color,fontSize);
	        			if(showText.length()>0){
			        		String next_m= showText.substring(0,1);
			        		int next_w= IFont.GetWidth(next_m,fontSize);
			        		dx+= IFont.GetWidth(min,fontSize);
			        		// Wraps when the next character would reach 30 px from the right edge:
			        		// with width 480, dx 440 plus a 12 px character gives 452 >= 450, so
			        		// it wraps.
			        		if(dx+next_w>=talkDraw.width-30){
			        			dx= 0;
			        			dy+= IFont.GetHeight(min,fontSize)*IVal.Space;
			        		}
	        			}
		        		// Moves the preview just past the last drawn character.
		        		pointText.x= talkDraw.x+dx+4;
		        		pointText.y= talkDraw.y+dy+4;
			    	}
					if(!isDrawAll)break;
				}
				pointText.visible= true;
				pointText.clearBitmap();
				// Shows the next visible character, skipping markers, as a hint of what comes
				// next.
				pointText.drawText(findNextText(), 0, 0, RF.gc2(), 20f);
				pointText.updateBitmap();
				talkDraw.updateBitmap();
			}else{
				speedTmp--;
			}
		}else{
			// With nothing left to type, the arrow follows the bar's visibility.
			pt.visible=talkBack.visible;
		}
	}
	/**
	 * Skips line break, name and the other control markers, with their [..] arguments. Returns ""
	 * when no char is left.
	 */
	public String findNextText(){
		String s="";
		String sn= new String(showText);
		while(sn.length()>0){
			String min= sn.substring(0,1);
			sn= sn.substring(1,sn.length());;
			char c= min.toCharArray()[0];
			if(c==200){//换行
				continue;
			}else if(c==201||c==202||c==304){//颜色
				// Only the remainder t[1] is used, so this one pattern serves the size and wait
				// markers too.
				String[] t= TextToTemp(sn,"[","]","\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
				sn= t[1];
        	}else if(c>=300&&c<=306){//主角名字
        		continue;
			}else{
				s= min;
				break;
			}
		}
		return s;
	}
	/**
	 * Names are passed through quoteReplacement so a $ or \ in a name is not read as a group
	 * reference; \o and \O fall back to the player name when the nickname is empty.
	 */
	public void talk(String name,String msg){
		wait=0;
		pt.visible=false;
		drawName(name);
		DPet pet= RV.User.getEquipPet();
		makeText= msg;
		makeText= makeText.replaceAll("\\\\P",Matcher.quoteReplacement(RV.User.name));
		makeText= makeText.replaceAll("\\\\p",Matcher.quoteReplacement(RV.User.name));
		makeText= makeText.replaceAll("\\\\o", Matcher.quoteReplacement(RV.User.nickName.length()<=0?RV.User.name:RV.User.nickName));
		makeText= makeText.replaceAll("\\\\O", Matcher.quoteReplacement(RV.User.nickName.length()<=0?RV.User.name:RV.User.nickName));
		if(pet!=null){
			makeText= makeText.replaceAll("\\\\q", Matcher.quoteReplacement(pet.nameString.length()>0?pet.nameString:pet.defaultNmaeString));
			makeText= makeText.replaceAll("\\\\Q", Matcher.quoteReplacement(pet.nameString.length()>0?pet.nameString:pet.defaultNmaeString));
		}
		fontSize=20;
		talkDraw.paint.setTextSize(20);
		talkDraw.paint.setColor(RF.gc3().CColor());
		talkDraw.clearBitmap();
		talkDraw.updateBitmap();
		showText= TextAnalysis(makeText);
		talkBack.visible=true;
		dx=0;
		dy=0;
		isDrawAll=false;
		color= RF.gc3();
		speed= 2;
		speedTmp= speed;
		// Overrides the line above, so the bar shows only when setB is true.
		talkBack.visible= setB;
		talkDraw.visible= true;
	}
	public void fadeOut(){
		pt.visible=false;
		talkBack.visible=false;
		talkDraw.visible=false;
		nameBack.visible=false;
		nameDraw.visible=false;
	}
	public void fadeIn(){
		pt.visible=setB;
		talkBack.visible=setB;
		talkDraw.visible=setB;
		nameBack.visible=setB;
		nameDraw.visible=setB;
	}
	/**
	 * Example: "Hi\n\c[255,0,0]x" becomes "Hi", marker 200, marker 201 and "[255,0,0]x"; colour,
	 * size and wait keep their bracket for the reader.
	 */
	private String TextAnalysis(String text){
		String s= new String(text);;
		s= ISprite.toRegular(s);
		s= s.replaceAll("\\\\[Nn]",CharToAScII(200));
		s= s.replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]",new StringBuilder(CharToAScII(201)).append("[$1]").toString());
		s= s.replaceAll("\\\\[Ss]\\[([0-9]+)]",new StringBuilder(CharToAScII(202)).append("[$1]").toString());
		s= s.replaceAll("\\\\[Pp]",CharToAScII(300));
		s= s.replaceAll("\\\\~",CharToAScII(301));
		s= s.replaceAll("\\\\\\.",CharToAScII(302));
		s= s.replaceAll("\\\\\\|",CharToAScII(303));
		s= s.replaceAll("\\\\[Ww]\\[([0-9]+)]",new StringBuilder(CharToAScII(304)).append("[$1]").toString());
		s= s.replaceAll("\\\\>",CharToAScII(305));
		s= s.replaceAll("\\\\=",CharToAScII(306));
		return s;
	}
	private String CharToAScII(int num){
		return String.valueOf((char)num);
	}
	/**
	 * Returns the content between the first s and the first e, with spaces removed and full-width
	 * commas made ASCII, plus the text after e; the rest is cut by length, so s must be the first
	 * character: "[255,0,0]abc" gives "255,0,0" and "abc".
	 */
	private String[] TextToTemp(String mainText,String s,String e,String rex){
		//找内容
		String tmp= mainText.substring(mainText.indexOf(s)+1,mainText.indexOf(e));
		//除去内容后的读取数据
		String s1= mainText.substring(tmp.length()+s.length()+e.length(),mainText.length());
		//正则表达式获取
    	String temp_e= tmp.replaceAll(rex, "$1");
    	temp_e= temp_e.replaceAll(" ", "");
    	temp_e= temp_e.replaceAll("，", ",");
    	return new String[]{temp_e,s1};
	}
	public void dispose(){
		pt.dispose();
		nameBack.dispose();
		nameDraw.dispose();
		talkBack.dispose();
		talkDraw.dispose();
		pointText.dispose();
		viewport.dispose();
	}
	public void setZ(int z){
		viewport.setZ(z);
	}
	/**
	 * Tints only the bar background.
	 */
	public void flash(float r,float g,float b){
		talkBack.setColor(r,g,b);
	}
}

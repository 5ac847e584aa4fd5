/*
 * Runs a story script, an array of DStory.DEvent, one event at a time. JumpStory loads the script,
 * and Update, called every frame, moves Pos forward through PosAdd and MakerEvent, which build
 * each event through IEventList and run it until it reports finished. Branch, loop and if events
 * share IndentStack, and they call JumpToIndex and the AuxFetch methods to move Pos and pop their
 * markers. When Pos passes the end, endDo stops the audio and, by the scene's type, either leaves
 * the scene or runs a report task. That task's callback shows the level-up, success or failure
 * overlay before goHome picks the next scene. While an overlay exists, Update drives only that
 * overlay.
 */
package game.story;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IVal;

import game.data.DItemTransf;
import game.data.DMFrame;
import game.data.DStory;
import game.logic.LGameInterface;
import game.other.OLevelUp;
import game.other.OMissionFiled;
import game.other.OMissionSuccessful;
import game.pet.SPet;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SDate;
import game.scene.SMain;
import game.scene.SMission;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IMain{
	SStory main;
	public LogicInfo endLogic;
	public String StoryName;
	public List<LogicInfo> IndentStack;
	public IMain SubStory;
	/**
	 * Event now running; null before the first event, after the end, or after JumpToIndex drops it
	 * so that the next Update advances.
	 */
	private IEventBase Event;
	public DStory.DEvent[] Story;
	/**
	 * True when no script is running; Update then only ends the interpreter and never reads Story.
	 */
	private boolean IsEnd;
	/**
	 * When set, Update leaves a finished script's state in place instead of calling
	 * EndInterpreter.
	 */
	public boolean isCui;
	/**
	 * Index in Story of the event that Event was built from; -1 means none yet, so the first
	 * PosAdd lands on 0.
	 */
	public int Pos;
	public IMain(SStory story) {
		main=story;
		StoryName = "";
		IndentStack = new ArrayList<LogicInfo>();
		SubStory = null;
		Event = null;
		Story = null;
		IsEnd = true;
		isCui=false;
		Pos = -1;
	}
	/**
	 * Loads the events of the map whose id is storyID and restarts at the front, with an empty
	 * indent stack and no sub-story.
	 */
	public void JumpStory(DStory story,int storyID) {
		Story = null;
		DStory.DMapInfo stro= story.findMap(storyID);
		SubStory = null;
		StoryName = stro.Name;
		Story =stro.Events;
		Pos = -1;
		IndentStack.clear();
		Event = null;
		IsEnd = false;
	}
	
	  /**切换到一个剧本 */
	  public void JumpStory(DStory.DEvent[] script)
	  {
	    // Unlike the map overload, this one leaves SubStory and StoryName as they were.
	    Pos = -1;
	    IndentStack.clear();
	    Event = null;
	    IsEnd = false;
	    Story = script;
	  }
	  
	/**剧本执行完后调用 */
	  public boolean IsFinish() { return IsEnd; }

	  /**结束执行剧本 */
	  public void EndInterpreter()
	  {
	    // IndentStack is left as it is; each JumpStory clears it on the next start.
	    SubStory = null;
	    Event = null;
	    Story = null;
	    IsEnd = true;
	    Pos = -1;
	  }
	  /**
	   * Overlays shown after the script ends. Update drives the first non-null one of levelUp, omf
	   * and omsf, in that order, and drives the script only when all three are null.
	   */
	  OLevelUp levelUp;
	OMissionSuccessful omsf;
	OMissionFiled omf;
	/**
	 * Called by PosAdd once Pos passes the last event. Types 3 and 2 leave at once, and type 2
	 * also sets teachIndex[0] to 1 when it is 0. The other types show the failure overlay when the
	 * score is under 100 and the data is not special. Otherwise they run dateOver (type 4) or
	 * missionOver to report the result.
	 */
	public void endDo(){
		IAudio.StopSE();
		IAudio.StopVoice();
		IAudio.BgmFade(1);
		IAudio.BgsFade(1);
		if(main.type==3){
			goHome();
		}else if(main.type==2){
			RF.sceneStart2(new IPlane.OnEndWait() {
				@Override
				public void endDo(IPlane s) {main.dispose();
				if(RV.saveData.teachIndex[0]==0)
					RV.saveData.teachIndex[0]=1;
					IVal.scene=new SMain();
				}
			});
		}else if(main.type==4){
			// A score below 100 gives score/100 = 0, so such a run is treated as failed unless
			// isSpecialData exempts it.
			if(RV.StoryCanvas.ht.score<100&&
			   !RV.Frame.isSpecialData(main.data)){
				omf=new OMissionFiled(main.data.type);
				omf.endTask=new OMissionFiled.endDoFiled() {
					@Override
					public void enddo() {
						goHome();
					}
				};
			}else
			RV.rTask.runTask(dateOver);
			
		}else{
			if(RV.StoryCanvas.ht.score<100&&
			   !RV.Frame.isSpecialData(main.data)){
				omf=new OMissionFiled(main.data.type);
				omf.endTask=new OMissionFiled.endDoFiled() {
					@Override
					public void enddo() {
						goHome();
					}
				};
			}else
			RV.rTask.runTask(missionOver);
			
		}
	}
	  /**
	   * event() sends the report and callBackEvent() shows its result. success stays false if the call
	   * throws, so callBackEvent takes the network-error path.
	   */
	  RT.Event dateOver=new RT.Event() {
		@Override
		  public boolean event() {
			try {
				// Finds the 0-based position of the sheel in dateFrame.list (k), of the chapter in
				// the sheel (j) and of main.data in the chapter (h); a position that is not found
				// stays 0.
				DMFrame.Chap ch=RV.dateFrame.findChap(main.data.findex);
				DMFrame.Sheel s=ch.sheel;
				int k=0,j=0,h=0,i;
				for(i=0;i<RV.dateFrame.list.size();i++){
					if(RV.dateFrame.list.get(i)==s){k=i;break;}
				}
				for(i=0;i<s.list.size();i++){
					if(s.list.get(i)==ch){j=i;break;
				}
				}
				// This loop has no break, so h ends at the last match.
				for(i=0;i<ch.list.size();i++){
					if(ch.list.get(i)==main.data){h=i;}
				}
				// k and j are sent 1-based and h 0-based; with score 250 the last argument is 2.
				success=LGameInterface.dateMission(k+1, j+1, h, RV.StoryCanvas.ht.score/100);
				// Reaching maxExp triggers the level-up call, and isLevelUp tells callBackEvent to
				// show the level-up overlay first.
				if(RV.User.level.nowExp>=RV.User.level.maxExp){
					LGameInterface.levelUp();
					isLevelUp=true;
				}
			} catch (JSONException e1) {} 
			return false;
		  }
		  boolean isLevelUp=false;
		  boolean success;
		  @Override
		  public boolean callBackEvent() {
			  // With a level-up, the success overlay is built only from the level-up overlay's
			  // endFun, after levelUp is cleared, so Update shows the two overlays one after the
			  // other.
			  if(success){
				  if(isLevelUp){
					 isLevelUp=false;
					 levelUp=RF.makeLevelUp();
					 levelUp.endFun=new OLevelUp.endDoLevelup() {
						 @Override
						 public void endDo() {
							 levelUp=null;
							 	// The first value is level*14 and the second (jobLevel+1)^2*60:
							 	// level 5 with jobLevel 2 gives 70 and 540.
							 	omsf=new OMissionSuccessful(
							 		   RV.User.level.level*14,
							 		   (RV.User.jobLevel+1)*(RV.User.jobLevel+1)*60,
							 		  3,RV.StoryCanvas.ht.score/100,new ArrayList<>());
								 omsf.endTask=new OMissionSuccessful.endDoSuccess() {
									 @Override
									 public void enddo() {
										 goHome();
									 }
								 };
							}
					    };
				  }else{
						omsf=new OMissionSuccessful(
						   RV.User.level.level*14,
						   (RV.User.jobLevel+1)*(RV.User.jobLevel+1)*60,
						   3,RV.StoryCanvas.ht.score/100,new ArrayList<>());
						omsf.endTask=new OMissionSuccessful.endDoSuccess() {
						  @Override
						  public void enddo() {
							goHome();
						  }
						};
				   }
					 
				  }else{
				  MainActivity.ShowToast("网络连接失败");
				  // On failure the scene goes straight to SMain without any overlay.
				  RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane s) {
							main.dispose();
							IVal.scene=new SMain();
						}
				 });
		      }
			return false;
		  }   
	};
	  RT.Event missionOver=new RT.Event() {
		// Result of missionComplete. A null here, whether returned or left because a JSONException
		// was thrown, sends callBackEvent down the failure path.
		List<DItemTransf> gets;
		@Override
		public boolean event() {
				try {
						// Special data passes 3 in place of score/100.
						if(RV.Frame.isSpecialData(main.data)){
							gets=LGameInterface.missionComplete(main.data.id,main.data.findex,0, 3);
						}else
						gets=LGameInterface.missionComplete(main.data.id,main.data.findex,0, RV.StoryCanvas.ht.score/100);
						if(RV.User.level.nowExp>=RV.User.level.maxExp){
							LGameInterface.levelUp();
							isLevelUp=true;
						}
				} catch (JSONException e1) {} 
				return false;
		  }
		boolean isLevelUp=false;
		@Override
		public boolean callBackEvent() {
			  if(gets!=null){
				  if(isLevelUp){
					 isLevelUp=false;
					 levelUp=RF.makeLevelUp();
					 levelUp.endFun=new OLevelUp.endDoLevelup() {
						 @Override
						 public void endDo() {
							 levelUp=null;
							    // level*10, raised by 30% and truncated when vipLevel is at least
							    // 9: level 7 gives 70, or 91 with the raise.
							    int exp=RV.User.level.level*10;
							    if(RV.User.vipLevel>=9){
							    	exp=(int) (exp*1.3f);
							    }
							 if(RV.Frame.isSpecialData(main.data)){
								 	omsf=new OMissionSuccessful(
								 		   exp,
								 			   	  (RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50,3,3,
								 		   gets);
								 }else{
								  	omsf=new OMissionSuccessful(exp,
								 			                      (RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50,3,
								 			                      RV.StoryCanvas.ht.score/100,gets);
								 }
								 omsf.endTask=new OMissionSuccessful.endDoSuccess() {
									 @Override
									 public void enddo() {
										 // After a level-up, a level above 10 for which
										 // RF.getFunctions returns something goes to SMain instead
										 // of through goHome.
										 if(RV.User.level.level>10&&RF.getFunctions(RV.User.level.level)!=null ){
											 RF.sceneStart2(new IPlane.OnEndWait() {
												@Override
												public void endDo(IPlane s) {
													main.dispose();
													IVal.scene=new SMain();
												}
									 				
											 });
										 }else
											 goHome();
									 }
								 };
							}
					    };
				  }else{
					    int exp=RV.User.level.level*10;
					    if(RV.User.vipLevel>=9){
					    	exp=(int) (exp*1.3f);
					    }
					    omsf=new OMissionSuccessful(
				 		   exp,
				 		   (RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50,
				 		   3,RV.StoryCanvas.ht.score/100,gets);
						 omsf.endTask=new OMissionSuccessful.endDoSuccess() {
							 @Override
							 public void enddo() {
								 goHome();
							 }
						};
					   }
				   
			  }else{
				  MainActivity.ShowToast("网络连接失败");
				  RF.sceneStart2(new IPlane.OnEndWait() {
						@Override
						public void endDo(IPlane s) {
							main.dispose();
							IVal.scene=new SMain();
						}
				 });
		      }
			return false;
		}
	  };
	  
	  /**
	   * After the transition, disposes the story scene and picks the next scene by type: 0 gives
	   * SMission(-1), 1 reopens SMission at main.data.findex, 3 gives SPet, 4 gives SDate and any
	   * other type gives SMain.
	   */
	  public void goHome(){
			RF.sceneStart2(new IPlane.OnEndWait() {
				@Override
				public void endDo(IPlane s) {
					main.dispose();
					if(main.type==0)
						IVal.scene=new SMission(-1);
					 else if(main.type==1)
						 IVal.scene=new SMission(main.data.findex);
					else if(main.type==3)
						 IVal.scene=new SPet();
					else if(main.type==4)
						 IVal.scene=new SDate();
					else
						IVal.scene=new SMain();
				}});
		}
	/**
	 * The order matters: overlays come first, then end handling, then a running sub-story, which
	 * holds this script back until it finishes.
	 */
	public void Update()
	  {
		if(levelUp!=null)levelUp.update();
		else if(omf!=null)omf.update(); 
		else if(omsf!=null)omsf.update();
		else if (IsEnd) 	{if(!isCui)EndInterpreter();}
	    else
	    {
	      //子剧本还在执行(递归)
	      if (SubStory != null && SubStory.IsFinish()) SubStory = null;
	      // A finished sub-story was dropped just above, so this branch runs whenever no sub-story
	      // is active.
	      if (SubStory == null || SubStory.IsFinish() == true)
	      {
	        // Keeps advancing past events that are missing or already finished, so several instant
	        // events can run within one frame.
	        do
	        {
	    	  //当前事件已经执行完成或为空，则执行下个事件
	    	  if (Event == null && IsEnd==true)  return;
	          // PosAdd returns true when the new event's Init returned true; Update then stops for
	          // this frame without calling Event.Update. notNext, set by JumpToIndex, skips one
	          // advance so the rebuilt event can run first.
	          if (Event == null || Event.IsFinish())
	          {
	              //用于Indent的跳转
	              if (!notNext && PosAdd()) return;
	              if (notNext) notNext = false;
	          }
	        } while (Event == null || Event.IsFinish());
	        //更新当前事件
	        Event.Update();
	        return;
	      //子剧本更新
	      }else
	      SubStory.Update();
	    }
	}
	boolean notNext;
	public boolean PosAdd()
	{
	  // At the end it returns false with Event null and IsEnd set, which makes the loop in Update
	  // return.
	  Pos++;
	  //即将执行的事件编号已经超出了剧本的大小，则结束执行
	  if (Pos >= Story.length)
	  {
	    IsEnd = true;
	    Event = null;
	    //剧本执行完该调用的时候
	    endDo();
	  }
	  //否则执行即将执行的事件
	  else
	  {
	    //事件生成并初始化成功则返回真
	    if (MakerEvent(Story[Pos])) return true;
	  }
	  return false;
	}
	/**
	 * Returns false both when IEventList makes no event and when Init returns false; with Event
	 * null, the Update loop simply advances again.
	 */
	public boolean MakerEvent(DStory.DEvent evt)
	{
		Event = new IEventList().MakeEvent(evt, this);
		if (Event == null) return false;
		return Event.Init();
	}
	
	/**
	 * Markers kept on IndentStack for nested if, loop and branch blocks; the AuxFetch methods pop
	 * them.
	 */
	public abstract class LogicInfo{}
	
	public class IFInfo extends LogicInfo
	{
	  public int FinishJumpIndex;
	  public IFInfo(int FIndex) { FinishJumpIndex = FIndex; }
	}
	
	public class LoopInfo extends LogicInfo
	{
	  public int LoopIndex;
	  public int BreakIndex;
	  public LoopInfo(int l, int b) { LoopIndex = l; BreakIndex = b; }
	}
	
	public class BranchInfo extends LogicInfo
	{
	  private int[] ChoiceJumpIndex;
	  public int FinishJumpIndex;
	  public int GetJumpIndex(int selectIndex)
	  {
	    // selectIndex must be a valid index into the array given to the constructor.
	    return ChoiceJumpIndex[selectIndex];
	  }
	  /**
	  *@param Cindex 保存分支 句柄数组
	  *@param FIndex 保存分支语句 最后的句柄
	  */
	  public BranchInfo(int[] Cindex, int FIndex)
	  {
	    ChoiceJumpIndex = Cindex;
	    FinishJumpIndex = FIndex;
	  }
	}
	/**
	* 分支用函数群
	*/
	public void JumpToIndex(int index, DStory.DEvent oldevent)
  	{
	    // With oldevent, that event is rebuilt and notNext is set, so Update runs it again before
	    // moving on. Without it, Event is cleared and the next Update goes straight to index,
	    // because Pos is set one below it.
	    if(oldevent == null){
	    	Event= null;
	    }else{
	      notNext = true;
	      MakerEvent(oldevent);
	    }
	    //强制移动index位置
	    Pos = index - 1;
	    //若已经移动到末尾
	    if(Pos >= Story.length)
	    {
	      // Passing the end here only sets the flags; endDo is not run, and the next Update ends
	      // the interpreter unless isCui is set.
	      IsEnd = true;
	      Event = null;
	    }
  	}
	/**
	*分支中的分支 用于分支结束语句(每次都要运行)
	*/
	public BranchInfo AuxFetchBranchinfo()
	{
		// Pops from the top until a BranchInfo comes off, discarding any other markers above it;
		// an empty stack gives null. With [Loop, If, Branch] only the Branch is popped; with
		// [Branch, Loop, If] the If and the Loop are dropped as well.
		LogicInfo retv;
	    do
	    {
	      if (IndentStack.size() <= 0) { retv = null; break; }
	      retv = IndentStack.get(IndentStack.size() - 1);
	      IndentStack.remove(IndentStack.size() - 1);
	    } while (retv != null && !(retv instanceof BranchInfo));
	    // The loop exits only with null or a BranchInfo, so the cast holds; the result is also
	    // kept in endLogic.
	    endLogic=(BranchInfo) retv;
	    return (BranchInfo) retv;
	}
	/** 
	*条件执行文内循环信息取得用函数群
	* @return LoopInfo
	*/
	public LoopInfo AuxFetchLoopinfo()
	{
		// Pops the same way as AuxFetchBranchinfo, stopping at a LoopInfo.
		LogicInfo retv;
	    do
	    {
	      if (IndentStack.size() <= 0) { retv = null; break; }
	      retv = IndentStack.get(IndentStack.size() - 1);
	      IndentStack.remove(IndentStack.size() - 1);
	    } while (retv != null && !(retv instanceof LoopInfo));
	    endLogic=(LoopInfo) retv;
	    return (LoopInfo) retv;
	}
	/** 
	*条件执行文内条件句信息取得用函数群
	* @return IFInfo
	*/
	public IFInfo AuxFetchIfinfo()
	{
		// Pops the same way, stopping at an IFInfo; gives null when none is left.
		LogicInfo retv;
	    do
	    {
	      if (IndentStack.size() <= 0) { retv = null; break; }
	      retv = IndentStack.get(IndentStack.size() - 1);
	      IndentStack.remove(IndentStack.size() - 1);
	    } while (retv != null && !(retv instanceof IFInfo));
	    endLogic=(IFInfo) retv;
	    return (IFInfo) retv;
	}
}

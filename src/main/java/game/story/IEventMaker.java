/*
 * Turns each story event into a runnable step. SetEM stores the current DStory.DEvent and its
 * IMain, and every inner class reads its arguments from that one shared event through
 * IEventMaker.this, because the classes are non-static inner classes. Each Init parses Argv
 * strings with Integer.valueOf or Float.valueOf, which throw on non-numeric text, and drives the
 * shared RV.StoryCanvas state: message box, choice panel, half-body slots, picture and animation
 * slot arrays, audio and viewport. Every Init here returns false. Where a class overrides Finish,
 * it returns false until its wait is over. The branch classes scan main.Story from main.Pos and
 * push a BranchInfo onto main.IndentStack, and their Finish later reads that entry from the top of
 * the stack.
 */
package game.story;

import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IAudio;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DPet;
import game.data.DStory;
import game.pet.DisPetAnim;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class IEventMaker {
    /**
     * Story runner that owns the position, the story array and the branch stack. Every inner class
     * reaches it through this field.
     */
    IMain main;
    /**
     * The event whose Argv every inner class parses. SetEM must run before any Init, or Argv is
     * read from null.
     */
    DStory.DEvent event;
    public void SetEM(DStory.DEvent event, IMain main) {
        this.event = event;
        this.main = main;
    }

    /**
     * Shows a line of dialogue and holds the story until it has been read.
     */
    public class IText extends IEventBase {
        public boolean Init() {
            RV.StoryCanvas.message.talk(IEventMaker.this.event.Argv[0], IEventMaker.this.event.Argv[1]);
            // Clears any earlier touch-up, so a tap that arrived before this line was shown cannot
            // dismiss it at once.
            IInput.OnTouchUp = false;
            // In speed mode the whole text is drawn immediately instead of being revealed over
            // time.
            if(main.main.speed)
                RV.StoryCanvas.message.isDrawAll = true;
            return false;
       }
        public boolean Finish() {
            // The step ends straight away when the message reports isNext or speed mode is on.
            // Otherwise it ends only once the text has finished showing and a touch-up has
            // arrived, and that touch is consumed so the next text step does not see it.
            if (!RV.StoryCanvas.message.isNext && !main.main.speed) {
                if (!RV.StoryCanvas.message.isShowing() && IInput.OnTouchUp)
                    IInput.OnTouchUp = false;
                else
                    return false;
            }
            return true;
        }
    }

    public class ITextChoice extends IEventBase {
        public boolean Init() {
            try {
                // Jumps to the FinishJumpIndex of the branch info returned by AuxFetchBranchinfo.
                // Any exception from the fetch or the jump is printed and swallowed, so the story
                // continues from wherever the position stands.
                main.JumpToIndex(main.AuxFetchBranchinfo().FinishJumpIndex, null);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Opens a choice. Init records where each option's block starts, and Finish jumps into the
     * chosen block.
     */
    public class ITextDif extends IEventBase {
        public boolean Init() {
            List<Integer> jumList = new ArrayList<Integer>();
            int endJump = 0;
            // collect the branch starts (code 103) up to the branch end (code 102)
            for(int i = main.Pos; i < main.Story.length; i++) {
                DStory.DEvent e = main.Story[i];
                 if (e.Code == 103) {
                     jumList.add(i + 1);
                }
                else if (e.Code == 102) {
                    endJump = i + 1;
                    break;
                }
            }
            int[] JumpIndex = new int[jumList.size()];
            for (int i = 0; i < jumList.size(); i++) {
                JumpIndex[i] = jumList.get(i);
            }
            // Pushed before the choice is shown. Finish relies on this entry being the top of
            // IndentStack.
            main.IndentStack.add(main.new BranchInfo(JumpIndex, endJump));
            RV.StoryCanvas.pChoice.SetuptChoice(IEventMaker.this.event.Argv, false);
            return false;
        }

        public boolean Finish() {
            // Stays unfinished, and is polled again, until the choice panel reports that a choice
            // was made.
            if(!RV.StoryCanvas.pChoice.IsFinish())return false;
            RV.StoryCanvas.message.fadeOut();
            // The chosen index selects both the jump target and the label in Argv, so options in
            // Argv must be in the same order as their code 103 markers. A new code 100 event
            // carrying "\\p" and the chosen label is passed along with the jump.
            main.JumpToIndex(
                    ((IMain.BranchInfo) main.IndentStack.get(main.IndentStack.size() - 1))
                    .GetJumpIndex(
                            RV.StoryCanvas.pChoice.index),
                            new DStory().new DEvent(100, 1,2, new String[]{"\\p",
                                    IEventMaker.this.event.Argv[RV.StoryCanvas.pChoice.index]}));
            return true;
        }
    }

    /**
     * Same branch scan and stack push as ITextDif, but it passes true to SetuptChoice and jumps
     * with no accompanying event.
     */
    public class ITextDifEx extends IEventBase {
        public boolean Init() {
            List<Integer> jumList = new ArrayList<Integer>();
            int endJump = 0;
            // collect the branch starts (code 103) up to the branch end (code 102)
            for(int i = main.Pos; i < main.Story.length; i++) {
                DStory.DEvent e = main.Story[i];
                 if (e.Code == 103) {
                     jumList.add(i + 1);
                }
                else if (e.Code == 102) {
                    endJump = i + 1;
                    break;
                }
            }
            int[] JumpIndex = new int[jumList.size()];
            for (int i = 0; i < jumList.size(); i++) {
                JumpIndex[i] = jumList.get(i);
            }
            main.IndentStack.add(main.new BranchInfo(JumpIndex, endJump));
            RV.StoryCanvas.pChoice.SetuptChoice(IEventMaker.this.event.Argv, true);
            return false;
        }

        public boolean Finish() {
            if(!RV.StoryCanvas.pChoice.IsFinish())return false;
            RV.StoryCanvas.message.fadeOut();
            // Reads the BranchInfo that Init pushed, so that entry must still be on top when the
            // choice ends.
            main.JumpToIndex(
                    ((IMain.BranchInfo) main.IndentStack.get(main.IndentStack.size() - 1))
                    .GetJumpIndex(
                            RV.StoryCanvas.pChoice.index),
                            null);
            return true;
        }
    }

    public class ITextEnd extends IEventBase {
        public boolean Init() {
            // Called only for its effect on the branch state. The returned branch info is
            // discarded.
            main.AuxFetchBranchinfo();
            return false;
        }
    }

    public class ISetText extends IEventBase {
        public boolean Init() {
            // Argv[0] equal to "1" passes true and any other text passes false. Argv[1] and
            // Argv[2] must be integers.
            RV.StoryCanvas.message.setThis(IEventMaker.this.event.Argv[0].equals("1"), Integer.valueOf(IEventMaker.this.event.Argv[1]), Integer.valueOf(IEventMaker.this.event.Argv[2]));
            return false;
        }
    }

    /**
     * Holds the story for a number of Update calls.
     */
    public class IWait extends IEventBase {
        int time = 0;
        public boolean Init() {
            time = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            // Waits of 30 or more fade the message first. The check runs before the speed override
            // below, so long waits still fade in speed mode.
            if (this.time >= 30)
                RV.StoryCanvas.message.fadeOut();
            if(main.main.speed)
                time = 1;
            return false;
        }

        public void Update() {
            time--;
        }

        public boolean Finish() {
            // Example: Argv[0] "45" fades the message and finishes after 45 Update calls. Zero or
            // a negative count finishes at the first check.
            return this.time <= 0;
        }
    }

    /**
     * Does nothing and returns false.
     */
    public class IDieposeText extends IEventBase {
        public boolean Init() { return false; }
    }

    public class IStartBGM extends IEventBase {
        public boolean Init() {
            // Keeps the text after the first "/". Example: "bgm/town.ogg" becomes
            // "music/town.ogg". With no slash, indexOf gives -1 and the whole string is kept.
            String path = IEventMaker.this.event.Argv[0].substring(IEventMaker.this.event.Argv[0].indexOf("/") + 1);
            // Volume is Argv[1] times the saved music setting.
            IAudio.StartBGM("music/" + path,
                    Integer.valueOf(IEventMaker.this.event.Argv[1]).intValue() * RV.saveData.music);
            return false;
        }
    }

    public class IFadeBGM extends IEventBase {
        public boolean Init() {
            IAudio.BgmFade(Integer.valueOf(IEventMaker.this.event.Argv[0]));
            return false;
        }
    }

    public class IWeather extends IEventBase {
        public boolean Init() {
            int type = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            RV.StoryCanvas.StartWeather(type);
            return false;
        }
    }

    public class IFadeBGS extends IEventBase {
        /**
         * Stops background sound outright and ignores Argv.
         */
        public boolean Init() {
            IAudio.StopBGS();
            return false;
        }
    }

    public class IStartBGS extends IEventBase {
        public boolean Init() {
            String path = IEventMaker.this.event.Argv[0];
            // Same path rule as the BGM: everything before the first "/" is dropped.
            path = path.substring(path.indexOf("/") + 1);
            IAudio.StartBGS("music/" + path,
                    Integer.valueOf(IEventMaker.this.event.Argv[1]).intValue() * RV.saveData.music);
            return false;
        }
    }
    public class IStartSE extends IEventBase {
        public boolean Init() {
            String path = IEventMaker.this.event.Argv[0].substring(IEventMaker.this.event.Argv[0].indexOf("/") + 1);
            // Sound effects and voices, unlike BGM and BGS, are scaled by the saved sound setting.
            IAudio.PalyerSE("music/" + path, Integer.valueOf(IEventMaker.this.event.Argv[1]).intValue() * RV.saveData.sound);
            return false;
        }
    }
    public class IStopSE extends IEventBase {
        public boolean Init() {
            IAudio.StopSE();
            return false;
        }
    }
    public class IStartVoice extends IEventBase {
        public boolean Init() {
            String path = IEventMaker.this.event.Argv[0];
            path = path.substring(path.indexOf("/") + 1);
            IAudio.PalyerVoice("music/" + path, Integer.valueOf(IEventMaker.this.event.Argv[1]).intValue() * RV.saveData.sound);
            return false;
        }
    }
   public class IStopVoice extends IEventBase {
        public boolean Init() {
           IAudio.StopVoice();
            return false;
        }
    }

    public class IHalfChange extends IEventBase {
        public boolean Init() {
            // Argv[0] indexes the half-body slots directly. An empty slot is skipped, but an index
            // outside the array throws.
            PHalf hf = RV.StoryCanvas.halfs[Integer.valueOf(IEventMaker.this.event.Argv[0]).intValue()];
            if(hf != null)hf.setExp(Integer.valueOf(IEventMaker.this.event.Argv[1]), true);
            return false;
        }
    }
    public class IHalfDel extends IEventBase {
        public boolean Init() {
            PHalf hf = RV.StoryCanvas.halfs[Integer.valueOf(IEventMaker.this.event.Argv[0]).intValue()];
            if (hf != null)
                hf.dispose();
            return false;
        }
    }
    public class IHalfMove extends IEventBase {
        public boolean Init() {
            PHalf hf = RV.StoryCanvas.halfs[Integer.valueOf(IEventMaker.this.event.Argv[0]).intValue()];
            // Argv layout: 0 slot, 1 x, 2 y, 3 opacity 0–255, 4 time.
            int time = Integer.valueOf(IEventMaker.this.event.Argv[4]);
            float x = Integer.valueOf(IEventMaker.this.event.Argv[1]);
            float y = Integer.valueOf(IEventMaker.this.event.Argv[2]);
            // 1000 centres horizontally / aligns to the bottom
            if (x == 1000)x = (IVal.GWidth - hf.getWidth()) / 2 - RV.StoryCanvas.viewport.ox;
            // Example for 1000: with a game height of 800 and a half height of 600, y becomes 200,
            // which rests the half on the bottom edge. The x rule also subtracts the viewport's
            // ox, so the half is centred on the screen rather than on the scrolled canvas.
            if (y == 1000)y = IVal.GHeight - hf.getHeight();
            // With a positive time, opacity fades and position slides over that time, and an x or
            // y of -1000 keeps the current position. With time 0 or less, both values are set at
            // once.
            if (time > 0) {
                // Opacity is Argv[3] / 255. Example: 255 gives 1.0 and 128 gives about 0.5.
                hf.fade(hf.getOpacity(), Integer.valueOf(IEventMaker.this.event.Argv[3]) / 255f, time);
                if (x != -1000 && y != -1000)
                    hf.move(hf.getX(), hf.getY(), x, y, time);
            } else {
                hf.setOpacity(Integer.valueOf(IEventMaker.this.event.Argv[3]) / 255f);
                hf.setX(x);hf.setY(y);
            }
            return false;
        }
    }
    public class IHalfShow extends IEventBase {
        public boolean Init() {
            PHalf hf = RV.StoryCanvas.halfs[Integer.valueOf(IEventMaker.this.event.Argv[0]).intValue()];
           // Any half already in the slot is disposed and the slot is cleared before the new one
           // is built.
           if(hf != null){
               hf.dispose();
               RV.StoryCanvas.halfs[Integer.valueOf(IEventMaker.this.event.Argv[0]).intValue()] = null;
            }
            String path = "story/"+IEventMaker.this.event.Argv[1];
            // Argv layout: 0 slot, 1 image name under "story/", 2 x, 3 y, 4 opacity 0–255, 5 a
            // value passed straight to PHalf.
            hf = new PHalf(path,Integer.valueOf(IEventMaker.this.event.Argv[5]), RV.StoryCanvas.viewport);
            hf.setX(Integer.valueOf(IEventMaker.this.event.Argv[2]));
            hf.setY(Integer.valueOf(IEventMaker.this.event.Argv[3]));
            // Position is read back after setX and setY, so the 1000 rule applies as in IHalfMove.
            if(hf.getX() == 1000)hf.setX((IVal.GWidth - hf.getWidth()) / 2 - RV.StoryCanvas.viewport.ox);
            if(hf.getY() == 1000)hf.setY(IVal.GHeight - hf.getHeight());
            hf.setOpacity(Integer.valueOf(IEventMaker.this.event.Argv[4])/255f);
            // Z equals the slot number, so a higher slot draws above a lower one.
            hf.setZ(Integer.valueOf(IEventMaker.this.event.Argv[0]));
            RV.StoryCanvas.halfs[Integer.valueOf(IEventMaker.this.event.Argv[0]).intValue()] = hf;
            return false;
        }
    }
    public class IHalfZoom extends IEventBase
    {
        public boolean Init() {
            PHalf hf = RV.StoryCanvas.halfs[Integer.valueOf(IEventMaker.this.event.Argv[0]).intValue()];
            // Zoom is a percentage. Example: 150 gives 1.5. Argv[1] and Argv[2] are passed through
            // to setZoom unchanged.
            float zoom=Integer.valueOf(IEventMaker.this.event.Argv[3])/100f;
            if(hf != null)hf.setZoom(Integer.valueOf(IEventMaker.this.event.Argv[1]) ,Integer.valueOf(IEventMaker.this.event.Argv[2]), zoom);
            return false;
        }
    }

    public class ITips extends IEventBase
    {
        public boolean Init() {
            RV.StoryCanvas.setTips(IEventMaker.this.event.Argv[0],IEventMaker.this.event.Argv[1]);
            return false;
        }
    }

    public class IHeart extends IEventBase
    {
        public boolean Init() {
            // Example: Argv[1] 5, an equipped pet rank 2 found by findEqDPet(3), and user level 6
            // give 5 + 3 + 12 = 20.
            int rate = Integer.valueOf(IEventMaker.this.event.Argv[1]);
            DPet pet = RV.User.findEqDPet(3);
            if (pet != null)rate += pet.rank+1;
            if (RV.User.level.level <= 7) {
                rate += 12;
            }
            RV.StoryCanvas.ht.setScore(Integer.valueOf(IEventMaker.this.event.Argv[0]), rate);
            return false;
        }

        public boolean Finish() {
            // The step stays unfinished until the heart meter's waitHeart counter reaches zero or
            // below.
            return RV.StoryCanvas.ht.waitHeart <= 0;
        }

        /**
         * Linear search of the user's pets by key. Returns the first match, or null when none
         * matches.
         */
        public DPet findDPet(String key) {
            for(int i = 0 ; i< RV.User.pets.size(); i++){
                if(key.equals(RV.User.pets.get(i).key))
                    return RV.User.pets.get(i);
            }
            return null;
        }
    }

    public class IPetDel extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            ISprite pic =  RV.StoryCanvas.pics[id];
            if(pic != null){
                // The sprite is disposed and its slot set to null, so a later show for the same id
                // starts from an empty slot.
                pic.dispose();
                RV.StoryCanvas.pics[id]=null;
            }
            return false;
        }
    }
    public class IPetShow extends IEventBase {
        public boolean Init() {
             int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
             ISprite pic =  RV.StoryCanvas.pics[id];
             if(pic != null){
                 pic.dispose();
                 RV.StoryCanvas.pics[id]=null;
             }
            // Shows the equipped pet's picture, not an image named in Argv. Only Argv[0], the
            // slot, is read.
            DPet pet = RV.User.getEquipPet();
            // Centred on the game width, its bottom 160 pixels above the game height. Example: a
            // 200×300 bitmap lands at x 140, y 340.
            ISprite sp = new ISprite(DisPetAnim.getPetBitmap(pet),RV.StoryCanvas.viewport);
            sp.x = (IVal.GWidth-sp.width)/2;
            sp.y = IVal.GHeight-sp.height-160;
            sp.visible = true;
            sp.opacity = 1;
            RV.StoryCanvas.pics[id] = sp;
            return false;
        }
    }

    public class IShowPic extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            ISprite pic =  RV.StoryCanvas.pics[id];
            if (pic != null) {
                pic.dispose();
                RV.StoryCanvas.pics[id] = null;
            }
            String path = "story/" + IEventMaker.this.event.Argv[1];
            // Argv layout: 0 slot, 1 image under "story/", 2 x, 3 y, 4 zoomX %, 5 zoomY %, 6
            // opacity 0–255, and optionally 7 mirror.
            ISprite sp = new ISprite(RF.LoadPark(path),RV.StoryCanvas.viewport);
            sp.x = Integer.valueOf(IEventMaker.this.event.Argv[2]);
            // 1000 centres horizontally / aligns to the bottom of the game size. Example: width
            // 100 gives x 190.
            if (sp.x == 1000)sp.x = (IVal.GWidth - sp.width) / 2;
            sp.y = Integer.valueOf(IEventMaker.this.event.Argv[3]);
            if (sp.y == 1000)sp.y = IVal.GHeight - sp.height;
            // Float.valueOf accepts decimals here. Example: "150" gives a zoom of 1.5 and "127.5"
            // an opacity of 0.5.
            sp.zoomX = Float.valueOf(IEventMaker.this.event.Argv[4]) / 100;
            sp.zoomY = Float.valueOf(IEventMaker.this.event.Argv[5]) / 100;
            sp.opacity = Float.valueOf(IEventMaker.this.event.Argv[6]) / 255;
            // Z equals the slot id, matching the ordering used for halfs.
            sp.setZ(id);
            sp.visible = true;
            // Mirror is optional. With fewer than eight arguments, the sprite keeps its default.
            if(IEventMaker.this.event.Argv.length >= 8)
                sp.mirror = IEventMaker.this.event.Argv[7].equals("1");
            RV.StoryCanvas.pics[id] = sp;
            return false;
        }
    }

    public class IMovePic extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            // An empty slot makes the step do nothing, so a move before its show is silently
            // ignored.
            ISprite pic =  RV.StoryCanvas.pics[id];
            if(pic != null) {
                // Argv layout differs from IShowPic: 1 x, 2 y, 3 zoomX %, 4 zoomY %, 5 opacity, 6
                // time.
                int time = Integer.valueOf(IEventMaker.this.event.Argv[6]);
                int x = Integer.valueOf(IEventMaker.this.event.Argv[1]);
                if (x == 1000)x = (IVal.GWidth - pic.width) / 2;
                int y = Integer.valueOf(IEventMaker.this.event.Argv[2]);
                if (y == 1000)y = IVal.GHeight - pic.height;
                // A positive time starts three tweens of the same length. Zero or less applies the
                // values immediately.
                if (time > 0) {
                    pic.fadeTo(Float.valueOf(IEventMaker.this.event.Argv[5]) / 255, time);
                    pic.slideTo(x,y,time);
                    pic.scaleTo(Float.valueOf(IEventMaker.this.event.Argv[3]) / 100, Float.valueOf(IEventMaker.this.event.Argv[4]) / 100, time);
                } else {
                    pic.opacity = Float.valueOf(IEventMaker.this.event.Argv[5]) / 255;
                    pic.x = x;
                    pic.y = y;
                    pic.zoomX= Float.valueOf(IEventMaker.this.event.Argv[3]) / 100;
                    pic.zoomY = Float.valueOf(IEventMaker.this.event.Argv[4]) / 100;
                }
            }
            return false;
        }
    }

    public class IAnimDel extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            IAnim anim =  RV.StoryCanvas.anims[id];
            if (anim != null) {
                // Only stops the animation. The slot keeps the object, so IAnimSpeed, IAnimPause
                // and IAnimMove can still reach it.
                anim.stop();
            }
            return false;
        }
    }

    public class IAnimSpeed extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            IAnim anim =  RV.StoryCanvas.anims[id];
            if (anim != null) {
                // Argv[1] is handed to setSpeed as an integer with no scaling.
                anim.setSpeed(Integer.valueOf(IEventMaker.this.event.Argv[1]));
            }
            return false;
        }
    }

    public class IAnimPause extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            IAnim anim =  RV.StoryCanvas.anims[id];
            if (anim != null) {
                anim.pause();
            }
            return false;
        }
    }

    public class IDisposePic extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            ISprite sp =  RV.StoryCanvas.pics[id];
            if (sp != null) {
               sp.dispose();
                RV.StoryCanvas.pics[id] = null;
            }
            return false;
        }
    }

    public class IAnimMove extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            IAnim anim =  RV.StoryCanvas.anims[id];
            if (anim != null) {
                // Argv layout: 1 x, 2 y, 3 zoom offset %, 4 opacity 0–255, 5 time.
                int time = Integer.valueOf(IEventMaker.this.event.Argv[5]);
                anim.sanim.slideTo(Integer.valueOf(IEventMaker.this.event.Argv[1]), Integer.valueOf(IEventMaker.this.event.Argv[2]), time);
                // Zoom is an offset from 1. Example: 0 gives 1.0, 50 gives 1.5 and -50 gives 0.5.
                float zoom = 1f+Integer.valueOf(IEventMaker.this.event.Argv[3])*1f/100f;
                anim.sanim.scaleTo(zoom, zoom, time);
                anim.sanim.fadeTo(Integer.valueOf(IEventMaker.this.event.Argv[4])*1f/255f, time);
                // Restarts playback after setting the tweens.
                anim.statr();
            }
            return false;
        }
    }

    public class IAnimShow extends IEventBase {
        public boolean Init() {
            int id = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            String path = "story/" + IEventMaker.this.event.Argv[1];
            // Argv[2] is the last frame number, so frames 0 through Argv[2] are loaded. Example:
            // name "fx" and 3 give story/fx(0).png to story/fx(3).png, four frames.
            Bitmap[] bmps = new Bitmap[Integer.valueOf(IEventMaker.this.event.Argv[2])+1];
            for(int i = 0 ; i < bmps.length;i++){
                bmps[i] =  RV.StoryCanvas.getCache(path+"(" +i + ").png");
            }
            // The old animation is released with disposeMin and cleared after the new frames are
            // fetched and before its replacement is stored.
            if (RV.StoryCanvas.anims[id] != null) {
                RV.StoryCanvas.anims[id].disposeMin();
                RV.StoryCanvas.anims[id]= null;
            }
            IAnim anim = new IAnim(bmps,id+1, null);
            anim.sanim.x = Integer.valueOf(IEventMaker.this.event.Argv[3]);
            anim.sanim.y = Integer.valueOf(IEventMaker.this.event.Argv[4]);
            // Zoom uses the same offset rule as IAnimMove: Argv[5] / 100 + 1.
            anim.sanim.zoomX = anim.sanim.zoomY  = Integer.valueOf(IEventMaker.this.event.Argv[5])*1f/100f+1;
            anim.sanim.opacity = Integer.valueOf(IEventMaker.this.event.Argv[6])*1f/255f;
            anim.setSpeed(Integer.valueOf(IEventMaker.this.event.Argv[7]));
            // Loops only when Argv[8] is exactly 1.
            anim.isLoop =Integer.valueOf(IEventMaker.this.event.Argv[8]) == 1;
            anim.statr();
            RV.StoryCanvas.anims[id]= anim;
            return false;
        }
    }

    public class IcmMove extends IEventBase {
        public boolean Init() {
            // Passes three integers straight to the viewport: Argv[0], Argv[1], Argv[2].
            RV.StoryCanvas.viewport.ShiftingTo( Integer.valueOf(IEventMaker.this.event.Argv[0]), Integer.valueOf(IEventMaker.this.event.Argv[1]),Integer.valueOf(IEventMaker.this.event.Argv[2]));
            return false;
        }
    }

    public class IShakeMessage extends IEventBase {
        public boolean Init() {
            int power = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            int speed = Integer.valueOf(IEventMaker.this.event.Argv[1]);
            // Argv[3] is parsed even when Argv[2] is "1", so it must still be numeric. In that
            // case -1 is passed as the time instead of Argv[3].
            int time = Integer.valueOf(IEventMaker.this.event.Argv[3]);
            RV.StoryCanvas.message.StartShack(power,speed, IEventMaker.this.event.Argv[2].equals("1")?-1:time);
            return false;
        }
    }

    public class IShake extends IEventBase {
        public boolean Init() {
            int power = Integer.valueOf(IEventMaker.this.event.Argv[0]);
            int speed = Integer.valueOf(IEventMaker.this.event.Argv[1]);
            int time = Integer.valueOf(IEventMaker.this.event.Argv[3]);
            // Same argument rule as IShakeMessage, applied to the whole canvas rather than the
            // message box.
            RV.StoryCanvas.StartShack(power, speed, IEventMaker.this.event.Argv[2].equals("1") ? -1 : time);
            return false;
        }
    }

    public class IFlash extends IEventBase {
        public boolean Init() {
            // Argv[0] is given to IColor as text, and Argv[1] is parsed as an integer.
            RV.StoryCanvas.StatFlash(new IColor(IEventMaker.this.event.Argv[0]), Integer.valueOf(IEventMaker.this.event.Argv[1]));
            return false;
        }
    }
}

/*
 * Ends a battle by reporting its result and moving the player to the following scenes, with the
 * path chosen by the type given at construction: 0 and 1 for missions, 2 for PVP and 6 for company
 * tasks. endDo is the entry point. It either builds a failure overlay at once or queues an
 * RT.Event on RV.rTask, whose event() makes the server call and whose callBackEvent() reads the
 * stored result. The caller keeps calling update, which polls the overlays. Each overlay's end
 * callback nulls its field, then opens the next overlay or switches IVal.scene, often through
 * goHome.
 */
package game.battle;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IVal;

import game.company.CSBusiness;
import game.data.DActor;
import game.data.DItemTransf;
import game.data.DMFrame;
import game.logic.LCompany;
import game.logic.LGameInterface;
import game.logic.LPvp;
import game.other.OEndDo;
import game.other.OLevelUp;
import game.other.OMissionFiled;
import game.other.OMissionSuccessful;
import game.other.OPvpFalse;
import game.other.OPvpSuccess;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActor;
import game.scene.SAstrolabe;
import game.scene.SMain;
import game.scene.SMission;
import game.scene.SPow;
import game.scene.SPvp;

import java.util.List;

import org.json.JSONException;

public class LBattleEnd {
    DMFrame.data data;
    DActor actor;
    int star;
    /**
     * Only read by endCompanyTask, which unboxes it to Integer for LCompany.overTask, so a type 6
     * battle must carry an Integer here.
     */
    Object tag;
    int type;
    /**
     * Set on the first endDo call so a repeated end signal cannot report the result twice.
     */
    boolean showEd;

    public LBattleEnd(DMFrame.data d ,int star,int type,DActor act ,Object tag){
        this.data = d;
        this.actor = act;
        this.star = star;
        this.tag = tag;
        this.star = star;
        this.type = type;
        showEd = false;
    }

    /**
     * Returns true when an overlay consumed the call; the || chain stops at the first update that
     * returns true, so overlays after it are skipped for that call.
     */
    public boolean update(){
        if((missionFiled != null && missionFiled.update()) ||
               (missionSuccessful != null && missionSuccessful.update()) ||
                (levelUp != null && levelUp.update()) ||
                (pvpFalse != null && pvpFalse.update()) ||
                (pvpRules != null && pvpRules.update()) )
            return true;
        return false;
    }
    /**
     * Any type other than 0, 1, 2 or 6 sets showEd but takes no further action.
     */
    public void endDo(int i){
        if(showEd){
            return;
        }
        showEd = true;
        star = i;
        if(type == 0 || type == 1){//闯关
            this.overMission();
        }else if(type == 2){//PVP
            this.overPvp();
        }else if(type == 6){
            this.overCompanyTask();
        }

    }
    /**
     * A win sends the result through missionOver on the task runner; a loss needs no request and
     * shows the failure overlay at once.
     */
    public void overMission(){
        if(star > 0 ){

            RV.rTask.runTask(missionOver);
        }else{
            missionFiled = new OMissionFiled(2);
            // When the overlay closes, its status picks the destination: 0 goes through goHome, 1
            // to 3 replace the scene directly, and any other value keeps the current scene.
            // missionFiled is cleared in every case.
            missionFiled.endTask = new OMissionFiled.endDoFiled() {
                @Override
                public void enddo() {
                    if(missionFiled.status == 0){//主页
                        goHome();
                    }else if(missionFiled.status ==1){//阵容
                        IVal.scene.dispose();
                        IVal.scene = new SActor(RV.User ,true ,false);
                    }else if(missionFiled.status ==2){//强化
                        IVal.scene.dispose();
                        IVal.scene = new SPow(0);
                    }else if(missionFiled.status ==3){//占星
                        IVal.scene.dispose();
                        IVal.scene = new SAstrolabe();
                    }
                    missionFiled = null;
                }
            };
        }
    }
    RT.Event missionOver = new RT.Event() {
        List<DItemTransf> gets ;
        boolean isLevelUp = false;
        @Override
        public boolean event() {
            try {
                // If this throws JSONException, gets keeps its earlier value (null on the first
                // run), and callBackEvent treats that as a failed connection that ends at SMain.
                gets = LGameInterface.missionComplete(data.id, data.findex, 0, star);
                // Checked after missionComplete returns; when nowExp has reached maxExp, the
                // level-up call runs in the same event() and the flag tells callBackEvent to show
                // the level-up overlay first.
                if(RV.User.level.nowExp >= RV.User.level.maxExp){
                    LGameInterface.levelUp();
                    isLevelUp =true;
                }
            } catch (JSONException e) {

            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            if(gets != null){
                if(isLevelUp){
                    isLevelUp = false;
                    // The success overlay is only built in the level-up overlay's end callback, so
                    // the two never show together and the values below are computed when that
                    // callback runs.
                    levelUp = RF.makeLevelUp();
                    levelUp.endFun = new OLevelUp.endDoLevelup() {
                        @Override
                        public void endDo() {

                            levelUp = null;
                            // Experience is level times 10, raised by 30 percent at VIP 9 or above
                            // and truncated: level 20 gives 200, or (int)(200 * 1.3f) = 260 with
                            // VIP. The next value is (jobLevel + 1) squared times 50, so jobLevel
                            // 2 gives 450.
                            int exp = RV.User.level.level * 10;
                            if(RV.User.vipLevel >= 9){
                                exp = (int) (exp * 1.3f);
                            }
                            missionSuccessful = new OMissionSuccessful(
                                    exp
                                    ,(RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50
                                    ,2
                                    ,star
                                    ,gets);
                            missionSuccessful.endTask = new OMissionSuccessful.endDoSuccess() {
                                @Override
                                public void enddo() {
                                    missionSuccessful = null;
                                    // Above level 10, when RF.getFunctions returns something for
                                    // this level, the player goes to SMain instead of the scene
                                    // goHome would open.
                                    if(RV.User.level.level > 10 && RF.getFunctions(RV.User.level.level) != null){

                                        RF.sceneStart2(new IPlane.OnEndWait() {
                                            @Override
                                            public void endDo(IPlane e) {
                                                IVal.scene.dispose();
                                                IVal.scene = new SMain();
                                            }
                                        });

                                    }else{
                                        goHome();
                                    }
                                }
                            };
                        }
                    };

                }else{
                    // Same values as the level-up path, but the overlay is built at once and
                    // always closes through goHome.
                    int exp = RV.User.level.level * 10;
                    if(RV.User.vipLevel >= 9){
                        exp = (int) (exp * 1.3f);
                    }
                    missionSuccessful = new OMissionSuccessful(
                               exp
                            ,(RV.User.jobLevel+1)*(RV.User.jobLevel+1)*50
                            ,2
                            ,star
                            ,gets);
                    missionSuccessful.endTask = new OMissionSuccessful.endDoSuccess() {
                        @Override
                        public void enddo() {
                            missionSuccessful = null;
                            goHome();
                        }
                    };
                }
            }else{
                MainActivity.ShowToast("网络连接失败");
                RF.sceneStart2(new IPlane.OnEndWait() {
                    @Override
                    public void endDo(IPlane e) {
                        IVal.scene.dispose();
                        IVal.scene = new SMain();
                    }
                });

            }
            return false;
        }
    };

    //region 公会任务
    public void overCompanyTask(){
        if(star >0){
            RV.rTask.runTask(endCompanyTask);
        }else{
            missionFiled = new OMissionFiled(2);
            missionFiled.endTask = new OMissionFiled.endDoFiled() {
                @Override
                public void enddo() {
                    if(missionFiled.status == 0){//主页
                        goHome();
                    }else if(missionFiled.status ==1){//阵容
                        IVal.scene.dispose();
                        IVal.scene = new SActor(RV.User ,true ,false);
                    }else if(missionFiled.status ==2){//强化
                        IVal.scene.dispose();
                        IVal.scene = new SPow(0);
                    }else if(missionFiled.status ==3){//占星
                        IVal.scene.dispose();
                        IVal.scene = new SAstrolabe();
                    }
                    missionFiled = null;
                }
            };
        }
    }
    RT.Event endCompanyTask = new RT.Event() {
        boolean success;
        boolean failed;
        @Override
        public boolean event() {
            try {
                success = LCompany.overTask((Integer) tag);

            } catch (JSONException e) {
                failed = true;
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            // A true result changes the scene. A false reply leaves the player where they
            // are, with no message. A reply that cannot be read shows the network toast and goes home.
            if(success){
                MainActivity.ShowToast("任务完成！");
                IVal.scene.dispose();
                IVal.scene = new CSBusiness();
            }else if(failed){
                failed = false;
                MainActivity.ShowToast("网络连接失败");
                goHome();
            }
            return false;
        }
    };

    //endregion

    //region PVP
    public void overPvp(){
        // PVP always reports to the server, win or loss; the overlay is chosen in endPvp's
        // callBackEvent.
        RV.rTask.runTask(endPvp);
    }

    /**
     * Refreshes the PVP list before opening SPvp; if the request returns false or throws, the
     * scene stays as it is.
     */
    RT.Event loadPvp = new RT.Event(){
        boolean success;
        @Override
        public boolean event() {
            try {
                success = LGameInterface.getPvpList();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            if(success){
                IVal.scene.dispose();
                IVal.scene = new SPvp();
            }

            return false;
        }
    };
    RT.Event endPvp = new RT.Event(){
        int e;
        int win;
        @Override
        public boolean event() {

            // star is copied here so callBackEvent picks its overlay from the same value that was
            // reported; any star above 0 is sent as 1, otherwise 0.
            win = star;
            try {
                // e is -1 after a JSONException, which callBackEvent sends to SMain with no
                // overlay; otherwise it holds pvpOver's result and goes to the overlay.
                e = LPvp.pvpOver(actor.pvpMc, win > 0 ? 1 : 0);
            } catch (JSONException ex) {
                e = -1;
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        public boolean callBackEvent() {
            if(e < 0){
                RF.sceneStart2(new IPlane.OnEndWait() {
                    @Override
                    public void endDo(IPlane e) {
                        IVal.scene.dispose();
                        IVal.scene = new SMain();
                    }
                });
                return false;
            }else if(win >0){
                // Closing either overlay nulls its field and runs loadPvp, which opens SPvp when
                // the list loads.
                pvpRules = new OPvpSuccess(e,RV.User.pvpMc,"挑战积分 x 5   装备主宠物好感度提升4");
                pvpRules.end = new OEndDo() {
                    @Override
                    public void endDo(Object obj) {
                        pvpRules = null;
                        RV.rTask.runTask(loadPvp);
                    }
                };
            }else{
                pvpFalse = new OPvpFalse(e ,RV.User.pvpMc ,"挑战积分 x 1   装备主宠物好感度提升2");
                pvpFalse.endDo = new OEndDo() {
                    @Override
                    public void endDo(Object obj) {
                        pvpFalse = null;
                        RV.rTask.runTask(loadPvp);
                    }
                } ;
            }
            return true;
        }
    };

    //endregion
    OMissionFiled missionFiled ;
    /**
     * Overlays polled by update; each is non-null only while shown.
     */
    OMissionSuccessful missionSuccessful;
    OLevelUp levelUp;
    OPvpFalse pvpFalse;
    OPvpSuccess pvpRules;

    /**
     * Disposes the current scene inside the RF.sceneStart2 callback, then picks the replacement by
     * type. Type 1 reopens SMission at data.findex, so data must be set; type 0 passes -1.
     */
    public void goHome(){
        RF.sceneStart2(new IPlane.OnEndWait() {
            @Override
            public void endDo(IPlane e) {
                IVal.scene.dispose();
                if(type == 0){
                    IVal.scene = new SMission(-1);
                }else if(type == 1){
                    IVal.scene = new SMission(data.findex);
                }else if(type == 2){
                    IVal.scene = new SPvp();
                }else if(type == 6){
                    IVal.scene = new CSBusiness();
                }else
                    IVal.scene = new SMain();
            }
        });
    }
}

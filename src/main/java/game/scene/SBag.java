/*
 * Runs the bag screen with six tabs (items, outfits, equipment, equipment fragments, pet supplies,
 * jewels), a five-column slot grid for the chosen tab, an info panel, a capacity bar and buttons
 * to use, buy capacity, arrange and close. Init must run first because every other method reads
 * the sprites and lists it builds. Each frame, update() gives input to open dialogs first, then
 * viewport scrolling, then the buttons in a fixed order, and last to slot selection.
 * nowSelectCheck and nowSelectItemIndex are shared by all methods and index the tab arrays and the
 * items list that drawItems rebuilds. Bag changes run as RT.Event tasks: event() calls
 * LGameInterface and callBackEvent() redraws through updateDisplay.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.conf.CChip;
import game.conf.CItem;
import game.conf.CItemBase;
import game.conf.CJewel;
import game.data.DBag;
import game.data.DChip;
import game.data.DEquip;
import game.data.DItem;
import game.data.DItemBase;
import game.data.DItemTransf;
import game.data.DPetUse;
import game.data.DStatus;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.OChipSet;
import game.other.OEndDo;
import game.other.OGetItem;
import game.other.OLevelUp;
import game.other.OMessageBox;
import game.other.OUseitem;
import game.pet.SPet;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Scene for the player's bag; holds all sprites of the screen and disposes them when it leaves for
 * another scene.
 */
public class SBag extends SBase {
    ISprite back;
    IButton close;
    IButton add;// 添加背包
    IButton arannge;// 整理背包
    IButton use;
    /**
     * The six tab checks, in the same order as the tab indices 0 to 5 used by nowSelectCheck.
     */
    List<ICheck> checks;
    IViewport checkViewport;
    ISprite selelct;//选择框
    /**
     * Marker over the fragment tab, shown while jumpChip() reports a fragment stack that can be
     * combined.
     */
    ISprite chipPoint;
    IViewport itemViewport;//展示物品背包
    /**
     * One LItemDis per grid slot; list position equals slot position, and filled slots come before
     * empty ones.
     */
    List<LItemDis> items;
    /**
     * Tab index 0 to 5; it indexes the label arrays in updateUseButtonStatus and updateAddButton
     * and drives getItemType and getTypeString.
     */
    int nowSelectCheck;// 当前选中的表单
    /**
     * Index into items of the highlighted slot; selelct is moved to that slot's sprite position.
     */
    int nowSelectItemIndex;//当前选择的物品

    ISprite msgBlock;//物品信息框
    IScrollbar bagBar;
    ISprite bagNum;

    OMessageBox messageBox;//购买背包窗口
    /**
     * Result of LGameInterface.useItem, written in useItem.event() and read in its
     * callBackEvent().
     */
    boolean itemUsed;
    /**
     * Set when using an item filled the experience bar; the useItem callback clears it after
     * building the level-up dialog.
     */
    boolean isLevelUp = false;
    OLevelUp levelUp;
    OUseitem useItemBox;
    OChipSet chipSet;//芯片合成/装配
    OGetItem oGetItem;
    /**
     * Combine markers drawn over fragment slots; rebuilt on every drawItems and released by
     * disposePoint.
     */
    List<ISprite> pList;
    /**
     * Builds the whole screen on tab 0. The order matters: drawItems must fill items before the
     * selection frame, the info panel and the use button read items.get(0).
     */
    @Override
    public void Init() {
        this.items = new ArrayList<LItemDis>();
        this.checks = new ArrayList<>();
        pList = new ArrayList<ISprite>();
        nowSelectItemIndex = 0;
        // useItemNum is declared further down the class and reset here so no count from an earlier
        // use carries over.
        useItemNum = 0;

        //背景
        back = new ISprite(RF.LoadRes("bag/back.jpg"));
        back.setZ(15);

        //关闭按钮
        close = new IButton(RF.LoadRes("bag/backButton_0.png"),
                RF.LoadRes("bag/backButton_1.png"));
        close.setZ(16);
        close.setX(20f);
        close.setY(23f);
        close.click = new ISound("sound/close.wav", 60);

        //使用按钮
        use = new IButton(RF.LoadRes("bag/button_user_0.png"),
                RF.LoadRes("bag/button_user_1.png"), "  ", null, true);
        use.setX(340f);
        use.setY(721f);
        use.setZ(16);
        use.drawTitle("使用", IColor.White(), 22.0F);

        //表单
        String[] title = {"物品", "时装", "装备", "装备碎片", "宠物用品", "宝石"};
        // Tabs are placed 100 px apart, so the six span 600 px, wider than this 440-px horizontal
        // viewport.
        checkViewport = new IViewport(20f, 78f, 440, 40);
        checkViewport.isAutoMove = true;
        checkViewport.dir = IViewport.Dir.Horizontal;
        checkViewport.setZ(16);
        for (int i = 0; i < 6; i++) {
            ICheck checkTemp = new ICheck(RF.LoadRes("bag/check_top_1.png"),
                    RF.LoadRes("bag/check_top_0.png"), "  ", checkViewport, false);
            checkTemp.drawTitle(title[i], -1, -1);
            checks.add(checkTemp);
            // Each tab gets the shared checks list, so after the loop every tab refers to the list
            // that holds all six.
            checkTemp.setOtherCheck(checks);
            checkTemp.setX(i * 100);
            checkTemp.setY(0);
            checkTemp.setZ(16);
            // Only the first tab starts selected, matching nowSelectCheck's default of 0.
            checkTemp.setSelected(i == 0);
            // Index 3 is the fragment tab; its marker sits 50 px right of and 12 px above the tab.
            if (i == 3) {
                chipPoint = new ISprite(RF.cacheBitmapA("point.png"));
                chipPoint.setZ(18);
                chipPoint.setXY(checkTemp.getX() + 50, checkTemp.getY() - 12);
                chipPoint.visible = jumpChip();
            }
        }

        //物品背包
        itemViewport = new IViewport(35f, 154 + 12, 420, 480);
        itemViewport.setZ(16);
        itemViewport.isAutoMove = true;
        itemViewport.dir = IViewport.Dir.Vertical;
        // Fills items for tab 0; the lines below depend on at least slot 0 existing.
        drawItems();

        //添加背包按钮
        this.add = new IButton(RF.LoadRes("bag/button_add_0.png"),
                RF.LoadRes("bag/button_add_1.png"), "", null, true);
        this.add.setX(276f);
        this.add.setY(128f);
        this.add.setZ(16);

        //整理按钮
        arannge = new IButton(RF.LoadRes("bag/button_clear_0.png"),
                RF.LoadRes("bag/button_clear_1.png"));
        arannge.setX(368f);
        arannge.setY(126f);
        arannge.setZ(16);

        //选择框
        selelct = new ISprite(RF.LoadRes("bag/select_block.png"), itemViewport);
        // The frame is created inside itemViewport, so copying the slot sprite's x and y puts it
        // in the same coordinate space.
        selelct.x = items.get(nowSelectItemIndex).msgISprite.x;
        selelct.y = items.get(nowSelectItemIndex).msgISprite.y;
        selelct.setZ(20);

        //消息框
        msgBlock = new ISprite(400, 150, IColor.Transparent());
        msgBlock.x = 42f;
        msgBlock.y = 685f;
        msgBlock.setZ(30);

        //滚动条
        int max = RV.User.bag.getMaxOfIndex(nowSelectCheck);
        int value = RV.User.bag.getBagOfIndex(nowSelectCheck).size();
        bagBar = new IScrollbar(RF.LoadRes("bag/bar_bag_0.png"),
                RF.LoadRes(
                        "bag/bar_bag_1.png"), value, max);
        bagBar.setX(37f);
        bagBar.setY(126f);
        bagBar.setZ(18);

        //背包容量标识
        bagNum = new ISprite(236, 30, IColor.Transparent());
        bagNum.x = 37f;
        bagNum.y = 127f;
        bagNum.setZ(25);
        updateUseButtonStatus();
        updateMsgIsprite(items.get(nowSelectItemIndex).msgISprite);

        // Tutorial step 13 queues two hints: tap the first slot, then tap the use button.
        if (RF.isTeach(0, 13)) {
            RV.teach.addTask("点击\\c[210,20,20]礼盒\\c[57,58,63]。", this.items.get(0).msgISprite);
            RV.teach.addTask("点击\\c[210,20,20]使用\\c[57,58,63]。", this.use);
        }
    }

    /**
     * Redraws the capacity bar and its "used/max" label. The label is centred: with bagNum 236 px
     * wide and text w px wide, x = 118 - w/2.
     */
    void drawBar() {
        int max = RV.User.bag.getMaxOfIndex(nowSelectCheck);
        int value = RV.User.bag.getBagOfIndex(nowSelectCheck).size();
        bagBar.setValue(value, max);
        bagBar.update();
        bagNum.clearBitmap();
        String disString = value + "/" + max;
        int x = bagNum.width / 2 - IFont.GetWidth(disString, 16) / 2;
        int y = 6;
        bagNum.drawText("\\c[255,255,255]\\s[16]" + disString, x, y, 2, RF.gc1());
        bagNum.updateBitmap();
    }

    /**
     * 处理使用按钮的点击
     */
    public boolean updateUseButton() {
        // Handles a click on the use button according to the current tab. It returns true whenever
        // a click happened, even if nothing opened (empty slot, low level), so update() skips the
        // lower-priority handlers for that frame.
        boolean result = false;
        use.update();
        if (use.isClick()) {
            // The slot sprite's tag holds the bag data object, or null for an empty slot.
            ISprite temp = items.get(nowSelectItemIndex).msgISprite;

            if (nowSelectCheck == 0) {
                //使用物品
                DItem item = (DItem) temp.tag;
                if (item != null) {
                    CItem itemConf = (CItem) item.findConf(item.id, DBag.itemType.item);
                    // Items whose config code is 0 cannot be used; updateUseButtonStatus hides the
                    // button for them.
                    if (itemConf.code != 0) {
                        // A stack of one skips the quantity dialog: the count is fixed at 1 and
                        // the use task starts at once.
                        if (item.num == 1) {
                            this.useItemNum = 1;
                            RV.rTask.runTask(useItem);
                            return true;
                        }
                        // For larger stacks, OUseitem asks for a count; its end callback receives
                        // the chosen count as an Integer, or null when cancelled, in which case
                        // nothing runs.
                        this.useItemBox = new OUseitem(item.num, itemConf, "使用物品", -1, 0);
                        useItemBox.end = new OEndDo() {
                            @Override
                            public void endDo(Object obj) {
                                useItemBox = null;
                                if (obj != null) {
                                    useItemNum = ((Integer) obj);
                                    RV.rTask.runTask(useItem);
                                }
                            }
                        };
                    }
                }
            } else if (nowSelectCheck == 1) {
                //转向时装类
                RF.sceneStart2(new IPlane.OnEndWait() {
                    @Override
                    public void endDo(IPlane e) {
                        // The bag is disposed before IVal.scene is replaced. The outfit tab opens
                        // SActor with (true, true) and the equipment tab below with (true, false).
                        SBag.this.dispose();
                        IVal.scene = new SActor(RV.User, true, true);
                    }
                });
            } else if (nowSelectCheck == 2) {
                //转向装备类
                RF.sceneStart2(new IPlane.OnEndWait() {
                    @Override
                    public void endDo(IPlane e) {
                        SBag.this.dispose();
                        IVal.scene = new SActor(RV.User, true, false);
                    }
                });
            } else if (nowSelectCheck == 3) {
                //芯片合成/装配
                DChip chipTemp = (DChip) temp.tag;
                chipSet = new OChipSet(chipTemp, SBag.this);
                chipSet.end = new OEndDo() {
                    @Override
                    public void endDo(Object obj) {
                        chipSet = null;
                        // Combining can change fragment counts, so the tab marker is recomputed
                        // when the dialog closes.
                        chipPoint.visible = jumpChip();
                    }
                };
            } else if (nowSelectCheck == 4) {
                //转向宠物页
                if (RV.User.level.level < 16) {
                    MainActivity.ShowToast("宠物功能16级开启");
                } else {
                    RF.sceneStart2(new IPlane.OnEndWait() {
                        @Override
                        public void endDo(IPlane e) {
                            SBag.this.dispose();
                            IVal.scene = new SPet();
                        }
                    });
                }
            } else if (nowSelectCheck == 5) {
                if (RV.User.level.level < 15) {
                    MainActivity.ShowToast("宝石功能15级开启");
                } else {
                    //转向宝石页
                    RF.sceneStart2(new IPlane.OnEndWait() {
                        @Override
                        public void endDo(IPlane e) {
                            SBag.this.dispose();
                            IVal.scene = new SJewel();
                        }
                    });
                }
            }

            result = true;
        }
        return result;
    }

    /**
     * 更新按钮样式
     */
    public void updateUseButtonStatus() {
        // Button label for each tab index, in the same order as the tabs: use, equip, equip,
        // combine, use, inlay.
        String[] strs = {"使用", "装备", "装备", "合成", "使用", "镶嵌"};
        use.drawTitle(strs[nowSelectCheck], IColor.White(), 10, 22.0F);
        // The button is hidden for an empty slot (null tag) and for an item whose config code is
        // 0; otherwise it is shown.
        if (items.get(nowSelectItemIndex).msgISprite.tag == null) {
            use.setVisible(false);
            return;
        } else {
            //不可使用的物品不显示使用按钮
            CItemBase cof = items.get(nowSelectItemIndex).itemData;
            if (cof != null && cof instanceof CItem) {
                CItem ci = (CItem) cof;
                if (ci.code == 0) {
                    use.setVisible(false);
                    return;
                }
            }
            use.setVisible(true);
            return;
        }

    }

    /**
     * 更新选择框
     * 更新使用按钮
     * 更新使用按钮样式--》updateUseButtonStatus()
     * 更新选择框
     * 更新消息框
     */
    public void updateSelectItem() {

        // Only a touch release over a slot counts. Clearing IInput.OnTouchUp consumes the release,
        // so later slots in the same loop cannot also react and at most one slot is picked per
        // frame. Tapping the slot already selected consumes the touch but changes nothing.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected() && IInput.OnTouchUp) {
                IInput.OnTouchUp = false;
                if (nowSelectItemIndex != i) {
                    nowSelectItemIndex = i;
                    selelct.x = items.get(nowSelectItemIndex).msgISprite.x;
                    selelct.y = items.get(nowSelectItemIndex).msgISprite.y;
                    updateMsgIsprite(items.get(nowSelectItemIndex).msgISprite);
                    updateUseButtonStatus();
                    IAudio.PalyerSE("sound/link.wav", 60);
                }

            }
        }
    }

    /**
     * 绘制物品
     * 包括绘制物品之类,绑定条件Tag,放置到0位置
     */
    public void drawItems() {
        // Rebuilds the grid for the current tab. Old slots and combine markers are released first
        // so no sprites are left in the viewport.
        disposeItems();
        disposePoint();
        boolean isChip = false;
        if (nowSelectCheck == 3) {
            isChip = true;
        }
        DBag.itemType type = getItemType();
        int max = RV.User.bag.getMaxOfIndex(nowSelectCheck);
        // Five columns with an 82-px pitch. For example, i = 7 gives column 2 and row 1, so x =
        // 2*82+3 = 167 and y = 82+10 = 92.
        int s = 5;
        //最大空间应该不小于已经使用过的空间
        if (max < RV.User.bag.getItemSize(this.nowSelectCheck)) {
            max = RV.User.bag.getItemSize(this.nowSelectCheck);
        }
        LItemDis item;
        List<DItemBase> tabItems = (List<DItemBase>) RV.User.bag.getBagOfIndex(this.nowSelectCheck);
        for (int i = 0; i < max; i++) {
            int x = i % s * 82 + 3;
            int y = i / s * 82 + 10;
            int z = 16;
            // i is within the held entries, so this slot shows real data.
            if (i <= tabItems.size() - 1) {
                DItemBase itemTemp = (DItemBase) RV.User.bag.getBagOfIndex(this.nowSelectCheck).get(i);
                CItemBase itemConf = itemTemp.findConf(itemTemp.id, type);
                boolean drawNum = false;
                int num = 0;
                // Stack counts are drawn only on the item, fragment and pet-supply tabs; the other
                // three tabs draw none.
                if (this.nowSelectCheck == 0 || this.nowSelectCheck == 3 || this.nowSelectCheck == 4) {
                    drawNum = true;
                }
                if (nowSelectCheck == 0) {
                    num = ((DItem) itemTemp).num;
                }
                if (nowSelectCheck == 3) {
                    num = ((DChip) itemTemp).num;
                    // A fragment stack that meets its combine requirement gets a marker at the
                    // slot's top right (x+60, y-9), scaled to 0.8 and slightly brightened.
                    if (pointChip((DChip) itemTemp)) {
                        ISprite p = new ISprite(RF.cacheBitmapA("point.png"), this.itemViewport);
                        p.setZ(21);
                        p.x = x + 60;
                        p.y = y - 9;
                        p.zoomY = 0.8f;
                        p.zoomX = 0.8f;
                        p.setColor(1.1f, 1.1f, 1.1f);
                        pList.add(p);
                    }
                }
                if (nowSelectCheck == 4) {
                    num = ((DPetUse) itemTemp).num;
                }
                item = new LItemDis(false, true, itemConf, this.itemViewport, drawNum, num,
                        isChip, false, null, x, y, z);
                // The tag links the slot to its data; a null tag marks an empty slot for
                // updateUseButtonStatus, updateMsgIsprite and the use handler.
                item.msgISprite.tag = itemTemp;

            } else {
                CItemBase itembase2 = null;
                item = new LItemDis(true, true, itembase2, this.itemViewport, false, 0,
                        isChip, false, null, x, y, z);
                item.msgISprite.tag = null;
            }

            this.items.add(item);
        }


    }

    /**
     * Maps the tab index to the bag type used to look up configs; any index outside 0 to 5 gives
     * null.
     */
    public DBag.itemType getItemType() {
        DBag.itemType type = null;
        switch (this.nowSelectCheck) {
            case 0:
                type = DBag.itemType.item;
                break;
            case 1:
                type = DBag.itemType.dress;
                break;
            case 2:
                type = DBag.itemType.equip;
                break;
            case 3:
                type = DBag.itemType.chip;
                break;
            case 4:
                type = DBag.itemType.petuse;
                break;
            case 5:
                type = DBag.itemType.jewel;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * 根据选择的物品,更新消息框
     * 必须是重新绘制,更新选择框/物品选择框的时候要更新消息框
     */
    public void updateMsgIsprite(ISprite temp) {
        // Clears and redraws the info panel for the given slot sprite. Name and description come
        // from the config found through the slot's data id and the current tab's type.
        msgBlock.clearBitmap();
        boolean isLong = false;
        // Empty slot: shows a placeholder name and message instead of looking up a config.
        if (temp.tag == null) {
            String nameDisString = "（空）";
            String msgString = "空的物品栏。";
            //1.画名字
            msgBlock.drawText("\\c[255,255,255]\\s[18]" + nameDisString, 0, 0, 0, IColor.White());

            //2.画信息
            msgBlock.drawText("\\c[228,99,120]\\s[14]" + msgString, 0, 35, true, 260);

            msgBlock.updateBitmap();
        } else {
            DItemBase tempData = (DItemBase) temp.tag;
            DBag.itemType type = this.getItemType();
            CItemBase baseData = tempData.findConf(tempData.id, type);
            String nameString = baseData.nameString;
            String msgString = baseData.msgString;

            // Fragment and jewel descriptions hold a literal "\num" token (the regex "\\\\num"
            // matches a backslash followed by num). It is replaced with the required count; for
            // example, needNum 10 turns "Collect \num" into "Collect 10".
            if (nowSelectCheck == 3) {
                CChip chipTemp = LBase.getCChipWithID(tempData.id);
                String placeString = chipTemp.needNum + "";
                msgString = msgString.replaceAll("\\\\num", placeString);
            }
            if (nowSelectCheck == 5) {
                CJewel jewelTemp = LBase.getJewelWithId(tempData.id);
                String placeString = jewelTemp.num + "";
                msgString = msgString.replaceAll("\\\\num", placeString);
                // Jewel text is laid out with the wider 390-px line width instead of 260.
                isLong = true;
            }
            // Equipment: a rank icon loaded by rank number is drawn at the left, the name moves 22
            // px right and gets its level appended. After a line break, every non-zero stat among
            // the first six is appended; for example, status[0] = 5 adds statusName[0] + "：+5  ".
            if (nowSelectCheck == 2) {
                DEquip dataDEquip = (DEquip) tempData;
                int rank = dataDEquip.rank;
                int level = dataDEquip.level;
                Bitmap rankBmp = RF.LoadRes("rank_" + rank + ".png");
                nameString += " ";
                nameString += "(等级:" + level + ")";
                //绘制等级样式
                msgBlock.drawBitmap(rankBmp, 0, 0, true);
                //画名字
                msgBlock.drawText("\\c[255,255,255]\\s[18]" + nameString, 22, 0, 0, IColor.White());

                //信息附加
                msgString = msgString + "\\n";
                for (int i = 0; i < 6; i++) {
                    if (dataDEquip.realStatus.status[i] != 0) {
                        String statusString = DStatus.statusName[i] +
                                "：+" + dataDEquip.realStatus.status[i] + "  ";
                        msgString = msgString + statusString;
                    }
                }
                isLong = true;
            } else {
                //画名字
                msgBlock.drawText("\\c[255,255,255]\\s[18]" + nameString, 0, 0, 0, IColor.White());
            }


            //2.画信息
            msgBlock.drawText("\\c[228,99,120]\\s[14]" + msgString, 0, 28, true, isLong ? 390 : 260);

            msgBlock.updateBitmap();

        }


    }

    /**
     * 释放所有物品
     * 用于更新类型/更新的时候重新Draw
     */
    public void disposeItems() {
        // Releases every slot's sprites and empties the list; items must be refilled before
        // anything indexes it again.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).dispose();
        }
        items.clear();
    }

    /**
     * 负责购买背包
     */
    public boolean updateAddButton() {
        // Returns true only when the add button was clicked. The confirm text shows a 120-diamond
        // price for 10 slots of the current tab, but addbag passes only the tab string to
        // LGameInterface.addBag.
        boolean result = true;
        add.update();
        if (add.isClick()) {
            String[] s = {"物品", "时装", "装备", "装备碎片", "宠物用品", "宝石"};
            String useSrt = s[nowSelectCheck];
            int x = 120;
            messageBox = new OMessageBox("提示信息",
                    "是否使用" + x + "钻石够买10个" + useSrt + "背包栏？", "确定", "取消");
            messageBox.end = new OEndDo() {
                @Override
                public void endDo(Object obj) {
                    messageBox = null;
                    // A non-null result means the player confirmed; cancelling closes the box
                    // without buying.
                    if (obj != null) {
                        RV.rTask.runTask(addbag);
                    }
                }
            };
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Buys capacity for the current tab. getTypeString is read when the task runs, and the
     * callback rebuilds the grid and bar. A JSONException is only printed.
     */
    RT.Event addbag = new RT.Event() {
        @Override
        public boolean event() {
            try {
                LGameInterface.addBag(SBag.this.getTypeString());//购买背包
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            updateDisplay();
            return false;
        }
    };

    /**
     * 切换
     *
     * 0:物品
     * 1:时装
     * 2:装备
     * 3:装备碎片
     * 4:宠物用品
     * 5:宝石
     */
    public boolean updateCheck() {
        // Updates every tab and switches to the first tab under the pointer that is not already
        // current. Switching resets the selection to slot 0, rebuilds the grid, panel, button and
        // bar, and returns true so update() stops there.
        boolean result = false;
        for (int i = 0; i < checks.size(); i++) {
            checks.get(i).update();
            if (checks.get(i).mouseOn) {
                if (this.nowSelectCheck != i) {
                    // Tutorial step 17 adds a hint on the use button when the equipment tab is
                    // opened.
                    if (i == 2 && RF.isTeach(0, 17)) {
                        RV.teach.addTask("点击\\c[210,20,20]装备\\c[57,58,63]。", use);
                    }
                    this.nowSelectCheck = i;
                    this.nowSelectItemIndex = 0;
                    this.disposeItems();
                    this.drawItems();
                    this.selelct.x = this.items.get(0).msgISprite.x;
                    this.selelct.y = this.items.get(0).msgISprite.y;
                    this.updateMsgIsprite(this.items.get(0).msgISprite);
                    updateUseButtonStatus();
                    this.drawBar();
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public boolean updateReturnButton() {
        // The close button disposes the bag and returns to SMain once the scene transition ends.
        boolean result = false;
        close.update();
        if (close.isClick()) {
            RF.sceneStart2(new IPlane.OnEndWait() {
                @Override
                public void endDo(IPlane e) {
                    SBag.this.dispose();
                    IVal.scene = new SMain();
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Uses useItemNum of the selected item. ci and isgift carry the config and the gift flag from
     * event() to callBackEvent().
     */
    RT.Event useItem = new RT.Event() {
        CItem ci;
        boolean isgift;
        @Override
        public boolean event() {
            //类型转换
            DItemBase itemBase = (DItemBase) items.get(nowSelectItemIndex).msgISprite.tag;
            try {
                isgift = false;
                itemUsed = false;
                if (itemBase instanceof DItem) {
                    //礼包
                    ci = (CItem) LBase.findConfWithId(itemBase.id, DBag.itemType.item);
                    // Config code 600 marks a gift pack whose contents are listed later by the
                    // callback.
                    if (ci.code == 600) {
                        isgift = true;
                    }
                }
                itemUsed = LGameInterface.useItem(itemBase.id, useItemNum);
                // If the use filled the experience bar, the level-up request runs in the same task
                // and the callback shows the level-up dialog.
                if (RV.User.level.nowExp >= RV.User.level.maxExp) {
                    //升级
                    LGameInterface.levelUp();
                    isLevelUp = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            // Nothing is shown or redrawn when the use failed.
            if (itemUsed) {
                // Tutorial step 16 points at the equipment tab's label.
                if(RF.isTeach(0,16)){
                    RV.teach.addTask("好多金币啊~你喜欢吗？让我们看看刚才得到的衣服。点击\\c[210,20,20]装备\\c[57,58,63]分栏。",checks.get(2).getText());
                }
                // Parses the gift's ci.data: entries split on "|", each "key:count". A key
                // starting with c is a fragment, e is equipment (its count is not used), p is a
                // pet supply, and any other key is a plain item id. For example, "c5:3|e12:1|7:2"
                // lists fragment 5 ×3, equipment 12 and item 7 ×2. Empty entries from a leading or
                // trailing "|" are skipped.
                if(isgift){
                    isgift = false;
                    if(ci != null){
                        String item = ci.data;
                        List<DItemTransf> items = new ArrayList<DItemTransf>();
                        String[] itembig = item.split("\\|");
                        for (int i = 0; i < itembig.length; i++) {
                            if (itembig[i].isEmpty()) {
                                continue;
                            }
                            String its = itembig[i].split(":")[0];
                            int num = Integer.valueOf(itembig[i].split(":")[1]);
                            if (its.indexOf("c") == 0) {
                                int id = Integer.valueOf(its.substring(1));
                                items.add(new DItemTransf(new DChip(id, num)));
                            } else if (its.indexOf("e") == 0) {
                                int id = Integer.valueOf(its.substring(1));
                                items.add(new DItemTransf(new DEquip(id, "", 0, 0)));
                            } else if (its.indexOf("p") == 0) {
                                int id = Integer.valueOf(its.substring(1));
                                items.add(new DItemTransf(new DPetUse(id, num)));
                            } else {
                                if(its.length() > 0){
                                    int id = Integer.valueOf(its);
                                    items.add(new DItemTransf(id, 0, num));
                                }
                            }
                        }
                        // Shows what the gift gave. When it closes, tutorial step 14 queues hints
                        // for the first slot whose config id is 13 and for the use button.
                        oGetItem = new OGetItem(items,"礼包使用成功！");
                        oGetItem.end = new OEndDo() {
                            @Override
                            public void endDo(Object obj) {
                                oGetItem = null;
                                if(RF.isTeach(0,14)){
                                    RV.teach.addTask("哇哦！喜欢我送你的礼物吗？赶快使用它们变强吧！");
                                    List<LItemDis> list = SBag.this.items;
                                    for (int j = 0;j<list.size();j++){
                                        if(list.get(j).itemData!=null&&list.get(j).itemData.id == 13){
                                            RV.teach.addTask("点击\\c[210,20,20]金砖\\c[57,58,63]。",SBag.this.items.get(j).msgISprite);
                                            RV.teach.addTask("点击\\c[210,20,20]使用\\c[57,58,63]。",use);
                                            break;
                                        }
                                    }
                                }
                            }
                        };
                    }
                }
                // The flag is cleared before building the dialog so one level-up shows only one
                // dialog; the dialog's end callback releases it.
                if (isLevelUp) {
                    isLevelUp = false;
                    levelUp = RF.makeLevelUp();
                    levelUp.endFun = new OLevelUp.endDoLevelup() {
                        @Override
                        public void endDo() {
                            levelUp = null;
                        }
                    };
                }
                // Rebuilds the grid so used-up or new entries appear, keeping the selection where
                // possible.
                updateDisplay();
            }
            return false;
        }
    };

    /**
     * Sends the selected slot's id to LGameInterface.useChip, then redraws the grid and the bar.
     */
    RT.Event useChip = new RT.Event() {
        @Override
        public boolean event() {
            //类型转换
            DItemBase itemBase = (DItemBase) items.get(nowSelectItemIndex).msgISprite.tag;
            try {

                LGameInterface.useChip(itemBase.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            updateDisplay();
            drawBar();
            return false;
        }
    };
    /**
     * Count passed to LGameInterface.useItem: 1 for a single-item stack, otherwise the amount
     * chosen in OUseitem.
     */
    int useItemNum;

    /**
     * Tab name sent with the capacity purchase; an index outside 0 to 5 gives an empty string.
     */
    public String getTypeString() {
        String s = "";
        switch (this.nowSelectCheck) {
            case 0:
                s = "item";
                break;
            case 1:
                s = "show";
                break;
            case 2:
                s = "equip";
                break;
            case 3:
                s = "chip";
                break;
            case 4:
                s = "pet";
                break;
            case 5:
                s = "jewel";
                break;
            default:
                break;
        }
        return s;
    }

    @Override
    public void dispose() {
        this.back.dispose();
        for (int i = 0; i < this.checks.size(); i++) {
            this.checks.get(i).dispose();
        }
        this.selelct.dispose();
        this.close.dispose();
        this.use.dispose();
        disposeItems();
        if (this.msgBlock != null) {
            this.msgBlock.dispose();
        }
        this.bagNum.dispose();
        this.add.dispose();
        this.bagBar.dispose();
        this.arannge.dispose();
        // The tab marker and the combine markers, both built from RF.cacheBitmapA, are released
        // with disposeMin; itemViewport is disposed after the sprites created inside it.
        this.chipPoint.disposeMin();
        this.checkViewport.dispose();
        disposePoint();
        this.itemViewport.dispose();
    }
    private void disposePoint(){
        for(int i = 0;i<pList.size();i++){
            ISprite temp = pList.get(i);
            temp.disposeMin();
        }
        pList.clear();
    }

    @Override
    public void update() {
        if (!RF.updateTouch()) {
            if (oGetItem != null) {
                if (oGetItem.update()) {
                    return;
                }
            }
            if (levelUp != null) {
                if (levelUp.update()) {
                    return;
                }
            }
            if (messageBox != null) {
                if (messageBox.update()) {
                    return;
                }
            }
            if (chipSet != null) {
                if (chipSet.update()) {
                    return;
                }
            }
            if (useItemBox != null) {
                if (useItemBox.update()) {
                    return;
                }
            }
            if (this.itemViewport.updateMove() || checkViewport.updateMove()) {
                return;
            }
            if (this.arannge.isClick()) {
                RV.rTask.runTask(clearBag);
            } else if (updateReturnButton()) {
            } else if (updateAddButton()) {
            } else if (updateCheck()) {
            } else if (updateUseButton()) {
            } else {
                updateSelectItem();
            }
        }
    }

    /**
     * Asks LGameInterface to arrange the bag, then rebuilds the grid from the new order.
     */
    RT.Event clearBag = new RT.Event() {
        @Override
        public boolean event() {
            try {
                LGameInterface.cleanBag();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean callBackEvent() {
            updateDisplay();
            return false;
        }
    };

    /**
     * Rebuilds the grid while trying to keep the selection. It remembers the config id at the
     * selected slot and keeps the index only if the same slot still shows that id after
     * rebuilding; otherwise it falls back to slot 0. For example, if slot 4 showed id 9 and now
     * shows id 12, the selection moves to slot 0 and the frame is reset there.
     */
    public void updateDisplay() {
        int id = 0;
        if (items.get(nowSelectItemIndex) != null && items.get(nowSelectItemIndex).itemData != null) {
            id = items.get(nowSelectItemIndex).itemData.id;
        }
        disposeItems();
        drawItems();
        int index = 0;
        if (items.get(nowSelectItemIndex) != null && items.get(nowSelectItemIndex).itemData != null) {
            if (id == items.get(nowSelectItemIndex).itemData.id) {
                index = nowSelectItemIndex;
            }
        }

        nowSelectItemIndex = index;
        updateMsgIsprite(items.get(index).msgISprite);
        drawBar();
        updateUseButtonStatus();
        if (index == 0) {
            reSetItemSelect();
        }
    }

    /**
     * Moves the selection and its frame back to the first slot.
     */
    public void reSetItemSelect() {
        nowSelectItemIndex = 0;
        selelct.x = items.get(nowSelectItemIndex).msgISprite.x;
        selelct.y = items.get(nowSelectItemIndex).msgISprite.y;
    }

    /**
     * True when the stack holds at least the config's needNum, so 10 of 10 qualifies.
     */
    private boolean pointChip(DChip chip) {
        CChip cof = (CChip) chip.findConf(chip.id, DBag.itemType.chip);
        return chip.num >= cof.needNum;
    }

    /**
     * Static check that needs no bag scene: true when jumpItem() or jumpChip() is true.
     */
    public static boolean isJump() {
        return jumpItem() || jumpChip();
    }

    /**
     * True when the bag holds any of the fifteen fixed item ids listed below.
     */
    public static boolean jumpItem() {
        if (RV.User.bag.getItemWithID(1) != null ||
                RV.User.bag.getItemWithID(2) != null ||
                RV.User.bag.getItemWithID(3) != null ||
                RV.User.bag.getItemWithID(11) != null ||
                RV.User.bag.getItemWithID(12) != null ||
                RV.User.bag.getItemWithID(13) != null ||
                RV.User.bag.getItemWithID(21) != null ||
                RV.User.bag.getItemWithID(22) != null ||
                RV.User.bag.getItemWithID(23) != null ||
                RV.User.bag.getItemWithID(50) != null ||
                RV.User.bag.getItemWithID(51) != null ||
                RV.User.bag.getItemWithID(52) != null ||
                RV.User.bag.getItemWithID(53) != null ||
                RV.User.bag.getItemWithID(54) != null ||
                RV.User.bag.getItemWithID(301) != null) {
            return true;
        }
        return false;
    }

    public static boolean jumpChip() {
        // Same test as pointChip over the whole fragment bag; it stops at the first stack that
        // qualifies, and an empty bag gives false.
        boolean result = false;
        for (int i = 0; i < RV.User.bag.chipBag.size(); i++) {
            DChip chip = RV.User.bag.chipBag.get(i);
            CChip cof = (CChip) chip.findConf(chip.id, DBag.itemType.chip);
            if (chip.num >= cof.needNum) {
                result = true;
                break;
            }
        }
        return result;
    }
}

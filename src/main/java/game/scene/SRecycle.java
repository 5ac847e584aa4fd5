/*
 * Runs a recycle screen where the player fills six slots with equipment, equipment chips or pets
 * and trades them to the server for vouchers and gold. Three check boxes set nowSelectCHeck to
 * mode 0, 1 or 2, and each mode keeps its own slot map, so switching tabs does not lose the other
 * modes' picks. Touching an empty slot opens an SBagSelectEX picker that is given an exclusion
 * list; touching a filled slot empties it; the select button auto-fills up to six of the
 * lowest-scored items. The recycle button sends the current mode's keys through a task, and its
 * callback clears the slots and redraws. Init must run before update or dispose, because nearly
 * every method reads the maps, lists and sprites it creates.
 */
package game.scene;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import cedong.game.venus.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISound;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.conf.CChip;
import game.conf.CEquip;
import game.conf.CItemBase;
import game.conf.CPet;
import game.data.DBag;
import game.data.DChip;
import game.data.DEquip;
import game.data.DPet;
import game.logic.LBase;
import game.logic.LGameInterface;
import game.logic.LItemDis;
import game.other.ORules;
import game.other.OTitle;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

@SuppressLint("UseSparseArrays")
public class SRecycle extends SBase {
	IButton backButton;//返回按钮
	ISprite backISprite;//背景图片
	List<ICheck> checks;//复选框
	List<ISprite> dISprites;//回收栏中的精灵
	/**
	 * Current mode, and the index of the chosen check box: 0 equipment, 1 chips, 2 pets.
	 */
	public int nowSelectCHeck;//现在选择的东西
	/**
	 * Slot index remembered when a picker is opened, because the picker's callback runs later and
	 * must know which slot to fill.
	 */
	public int nowSelectSPs;//现在选择的东西精灵ID
	IButton rulesButton;//查看规则按钮
	ORules rules;//查看规则显示界面
	IButton recycleButton;//回收按钮
	/**
	 * Slot maps are keyed by slot index 0..5; a missing key means an empty slot, and
	 * drawItemSprite, drawPriceSprite and updateSelect all probe only keys 0..5.
	 */
	HashMap<Integer, DEquip> recycleEquips;//装着我们回收的装备
	HashMap<Integer, DChip> recycleChips;
	HashMap<Integer, DPet> recyclePets;
	ISprite priceSprite;//显示回收所得
	IButton selectButton;//选择按钮
	/**
	 * Non-null only while a picker is open; update sends input to it first and drops it once its
	 * update returns false.
	 */
	SBagSelectEX<?> bag;//背包界面
	OTitle equipCardTitle;//抬头
	OTitle petCardTitle;
	/**
	 * Exclusion lists handed to the picker so items already placed (and, for pets, the listed user
	 * pets) are not offered again; select1 and select3 hold keys, select2 holds the chip objects
	 * themselves.
	 */
	List<String> select1;//已选择的物品
	List<DChip> select2;//已选择的物品
	List<String> select3;
	ISprite titleSprite;//标题显示
	public void initPriceSprite(){
		priceSprite=new ISprite(480, 30,IColor.Transparent());
		priceSprite.x=75;
		priceSprite.y=630;
		priceSprite.setZ(50);
	}
	/**
	 * Previews what the current mode's slots would yield, recomputing from the slot map each time
	 * rather than keeping a running total.
	 */
	public void drawPriceSprite(){
		priceSprite.clearBitmap();
		String disString="";
		String colString=RF.colorToString(RF.getDefColorText());
		int voucher=0;
		if(nowSelectCHeck==0){
			int money=0;
			for(int i=0;i<6;i++){
				if(recycleEquips.get(i)!=null){
					DEquip equip=recycleEquips.get(i);
					CEquip conf=(CEquip) LBase.findConfWithId(equip.id, DBag.itemType.equip);
	                // Integer division truncates: level 3, conf.lv 2, rank 1 gives (6+40+30)/3 =
	                // 76/3 = 25 vouchers.
	                voucher+=((equip.level*conf.lv+conf.lv*conf.lv*10+conf.lv*equip.rank*15)/3);
	                int mul=0;
	                // Gold is a sum over enhance levels 0..level-1 of 2j²+3j+5, halved; level 3
	                // gives (5+10+19)/2 = 17, and level 0 gives nothing, so the gold text is left
	                // off.
	                for(int j=0;j<equip.level;j++){
	                	mul+=(j*j*2+j*3+5);
	                }
	                money+=mul/2;
				}
			}
			disString="回收获得装备兑换券："+voucher;
			if(money>0){
				disString+=" 获得金币："+money;
			}
		}
		if(nowSelectCHeck==1){
			for(int i=0;i<6;i++){
				if(recycleChips.get(i)!=null){
					DChip chip=recycleChips.get(i);
					CChip conf=(CChip) LBase.findConfWithId(chip.id, DBag.itemType.chip);
					// Scales with stack size, e.g. conf.lv 3 with 4 chips gives 3*3*4/3 = 12.
					voucher+=(conf.lv*conf.lv*chip.num/3);
				}
			}
			// Chip mode shows its total with the same equipment-voucher wording as mode 0.
			disString="回收获得装备兑换券："+voucher;
		}
		if(nowSelectCHeck==2){
			for(int i=0;i<6;i++){
				if(recyclePets.get(i)!=null){
					DPet pet=recyclePets.get(i);
					CPet conf=(CPet) LBase.findConfWithId(pet.id, DBag.itemType.pet);
                    voucher+=((pet.level*conf.lv+conf.lv*conf.lv*10+conf.lv*pet.rank*15)/3);
				}
			}
			disString="回收获得宠物兑换券："+voucher;
		}
		priceSprite.drawText("\\c["+colString+"]\\s[16]"+disString, 2, 5, 0, null);
		priceSprite.updateBitmap();
	}
	/**
	 * Returns the index of the smallest entry that is not -1 and is below 9999, then overwrites it
	 * with -1 so the next call finds the next smallest. Ties go to the earliest index because the
	 * comparison is strict: [30,12,45,12] yields 1, then 3.
	 */
	public int getMinIndex(List<Integer> num){
		int min=9999;
		int index=-1;
		for(int i=0;i<num.size();i++){
			if(min>num.get(i)&&num.get(i)!=-1){
				index=i;
				min=num.get(i);
			}
		}
		num.set(index, -1);
		return index;
	}
	/**
	 * Fills select positions 0..k-1 with indices in ascending score order, k being at most six and
	 * at most num.size(); the caller prefills six -1 entries, so unused positions stay -1.
	 */
	public void getMinIndex(List<Integer> num,List<Integer> select){
		int selectMax=6;
		if(num.size()<selectMax){
			selectMax=num.size();
		}
		for(int i=0;i<selectMax;i++){
			int minIndex=getMinIndex(num);
			select.set(i, minIndex);
		}
	}
	//初始化抬头
	public void initPetCardTitle(){
		petCardTitle=new OTitle(44, 83, 50, 4,null,true);
	}
	public void initEquipCardTitle(){
		equipCardTitle=new OTitle(200, 83, 50, 5,null,true);
	}
	//初始化回收按钮
	public void initRecButton(){
		recycleButton=new IButton(RF.LoadRes("recycle/button_recycle_0.png"), RF.LoadRes("recycle/button_recycle_1.png"));
		recycleButton.setX(78);
		recycleButton.setY(678);
		recycleButton.setZ(35);
	}
	/**
	 * Recycle request run through RV.rTask; money is shared between event() and callBackEvent(),
	 * and a null value tells the callback that nothing came back.
	 */
	RT.Event recyclEvent=new RT.Event() {
		int[] money;//返回数据
		int type=0;
		@Override
		public boolean event() {
			// Maps the tab index to the request type code: equipment 1, chips 3, pets 2.
			if(nowSelectCHeck==0){
				type=1;
			}
			if(nowSelectCHeck==1){
				type=3;
			}
			if(nowSelectCHeck==2){
				type=2;
			}
			// Reset before each request so that a JSONException, which leaves money null, skips
			// the whole callback instead of replaying an earlier result.
			money=null;
			try {
				money=LGameInterface.recycle(type,getKeyString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean callBackEvent() {
			// money[0] is shown as vouchers and money[1] as gold; pet mode only reports money[0].
			// Only the current mode's slots are cleared before the redraw.
			if(money!=null){
				clearItems();
				drawItemSprite();
			   RF.flash(IColor.White(), 40);
			   if(nowSelectCHeck!=2){
				   if(money[1]>0){
						MainActivity.ShowToast("获得装备兑换券"+money[0]+"，金币"+money[1]);
					}else{
						MainActivity.ShowToast("获得装备兑换券"+money[0]);
					}
			   }else{
				  MainActivity.ShowToast("获得宠物兑换券"+money[0]);
			   }
			   equipCardTitle.updateDrawBackSP();
			   petCardTitle.updateDrawBackSP();
			   drawPriceSprite();
			}
			return false;
		}
	};
	// 更新回收按钮
	public void updateRecButton() {
		boolean isCanGo=false;//是否可以回收
		String disString="";//弹出的内容
			if (recycleButton != null) {
				recycleButton.update();
				if (recycleButton.isClick() ) {
					if(nowSelectCHeck==0){
						disString="您还没有选择要回收的装备";
						if(!recycleEquips.isEmpty()){
							isCanGo=true;
						}
					}
					if(nowSelectCHeck==1){
						disString="您还没有选择要回收的装备碎片";
						if(!recycleChips.isEmpty()){
							isCanGo=true;
						}
					}
					if(nowSelectCHeck==2){
						disString="您还没有选择要回收的宠物";
						if(!recyclePets.isEmpty()){
							isCanGo=true;
						}
					}
					if(isCanGo){
						RV.rTask.runTask(recyclEvent);
					}else{
						MainActivity.ShowToast(disString);
					}
				}
			}
	}
	//初始化背景
	public void initBack() {
		backISprite = new ISprite(RF.LoadRes("recycle/back.jpg"));
		backISprite.x = 0;
		backISprite.y = 0;
		backISprite.setZ(5);
	}
	// 初始化返回按钮
	public void initBackButton() {
		backButton = new IButton(RF.LoadRes("recycle/button_back_0.png"),
				RF.LoadRes("recycle/button_back_1.png"));
		backButton.setX(33);
		backButton.setY(26);
		backButton.setZ(50);
		backButton.click = new ISound("sound/close.wav", 60);
	}
	// 返回按钮的控制
	public boolean updateBackButton() {
		if (backButton != null) {
			backButton.update();
			if (backButton.isClick()) {
				RF.sceneStart2(new IPlane.OnEndWait() {
					@Override
					public void endDo(IPlane e) {
						SRecycle.this.dispose();//删除垃圾
						IVal.scene = new SMain();
					}
				});
			}
			return true;
		}
		return false;
	}
	// 初始化回收栏的精灵
	public void initItemSprite() {
		dISprites = new ArrayList<ISprite>();
		for (int i = 0; i < 6; i++) {
			ISprite temp = new ISprite(85, 85, IColor.Transparent());
			temp.x = ((i % 2) * 115) + 90;
			temp.y = ((i / 2) * 121) + 300;
			temp.setZ(35);
			// The tag is what updatedisPrites reads to choose between opening a picker (0) and
			// removing the item (1); drawItemSprite keeps it in step with the slot map.
			temp.tag=0;//0表示空白，1表示被占领
			dISprites.add(temp);
		}
	}
	/**
	 * Redraws all six slots from the current mode's map: a filled slot gets the item picture from
	 * LItemDis plus a remove overlay and tag 1, an empty slot gets the add placeholder and tag 0.
	 */
	public void drawItemSprite() {
		for(int i=0;i<6;i++){
			DBag.itemType type;
			CItemBase itemBase;
			boolean isChip=false;
			boolean isNum=false;
			int num=0;
			if(nowSelectCHeck==0){
				type = DBag.itemType.equip;
				if(recycleEquips.get(i)!=null)
				{
					DEquip data=recycleEquips.get(i);
					itemBase=LBase.findConfWithId(data.id,type);
					dISprites.get(i).tag=1;
					LItemDis itemDis = new LItemDis(false, true, itemBase, null,isNum,num,isChip,false, null, 0, 0,0);
					Bitmap bmp=itemDis.msgISprite.getBitmap();
					dISprites.get(i).clearBitmap();
					dISprites.get(i).drawBitmap(bmp,0, 0, true);
					Bitmap bmp2=RF.LoadRes("recycle/button_Sub.png");
					dISprites.get(i).drawBitmap(bmp2,3, 1, true);
					dISprites.get(i).updateBitmap();
					// The item bitmap has already been drawn into the slot sprite, so the
					// temporary LItemDis can be disposed.
					itemDis.dispose();
				}else{
					dISprites.get(i).clearBitmap();
					Bitmap bmp=RF.LoadRes("recycle/back_add.png");
					dISprites.get(i).drawBitmap(bmp,0, 0, true);
					dISprites.get(i).updateBitmap();
					dISprites.get(i).tag=0;
				}
			}
			if(nowSelectCHeck==1){
				type = DBag.itemType.chip;
				isChip=true;
				isNum=true;
				if(recycleChips.get(i)!=null)
				{
					DChip data=recycleChips.get(i);
					num=data.num;
					itemBase=LBase.findConfWithId(data.id,type);
					dISprites.get(i).tag=1;
					// Chip mode passes isChip and the stack count to LItemDis; the other modes
					// pass false and 0.
					LItemDis itemDis = new LItemDis(false, true, itemBase, null,isNum,num,isChip,false, null, 0, 0,0);
					Bitmap bmp=itemDis.msgISprite.getBitmap();
					dISprites.get(i).clearBitmap();
					dISprites.get(i).drawBitmap(bmp,0, 0, true);
					Bitmap bmp2=RF.LoadRes("recycle/button_Sub.png");
					dISprites.get(i).drawBitmap(bmp2,3, 1, true);
					dISprites.get(i).updateBitmap();
					itemDis.dispose();
				}else{
					dISprites.get(i).clearBitmap();
					Bitmap bmp=RF.LoadRes("recycle/back_add.png");
					dISprites.get(i).drawBitmap(bmp,0, 0, true);
					dISprites.get(i).updateBitmap();
					dISprites.get(i).tag=0;
				}
			}
			if(nowSelectCHeck==2){
				type = DBag.itemType.pet;
				if(recyclePets.get(i)!=null)
				{
					DPet data=recyclePets.get(i);
					itemBase=LBase.findConfWithId(data.id,type);
					dISprites.get(i).tag=1;
					LItemDis itemDis = new LItemDis(false, true, itemBase, null,isNum,num,isChip,false, null, 0, 0,0);
					Bitmap bmp=itemDis.msgISprite.getBitmap();
					dISprites.get(i).clearBitmap();
					// Pet pictures are drawn at a (2,1) offset, while equipment and chips are
					// drawn at the slot's origin.
					dISprites.get(i).drawBitmap(bmp,2, 1, true);
					Bitmap bmp2=RF.LoadRes("recycle/button_Sub.png");
					dISprites.get(i).drawBitmap(bmp2,3, 1, true);
					dISprites.get(i).updateBitmap();
					itemDis.dispose();
				}else{
					dISprites.get(i).clearBitmap();
					Bitmap bmp=RF.LoadRes("recycle/back_add.png");
					dISprites.get(i).drawBitmap(bmp,0, 0, true);
					dISprites.get(i).updateBitmap();
					dISprites.get(i).tag=0;
				}
			}
		}
	}
	// 初始化选择按钮
	public void initSelectButton() {
		selectButton = new IButton(RF.LoadRes("recycle/button_select_0.png"),
				RF.LoadRes("recycle/button_select_1.png"));
		selectButton.setX(309);
		selectButton.setY(678);
		selectButton.setZ(35);
	}
	//将编号对应的物品添加到回收界面
	public void addEquipWithIndex(List<Integer> index){
		int drawindex=0;
		if(nowSelectCHeck==0){
			recycleEquips.clear();
		}
		if(nowSelectCHeck==1){
			recycleChips.clear();
		}
		if(nowSelectCHeck==2){
			recyclePets.clear();
		}
		for(int i=0;i<index.size();i++){
			if(nowSelectCHeck==0&&index.get(i)!=-1){
				DEquip key=RV.User.bag.equipBag.get(index.get(i));
				recycleEquips.put(drawindex,key);
				drawindex++;
				select1.add(key.oneKey);
			}
			if(nowSelectCHeck==1&&index.get(i)!=-1){
				DChip chip=RV.User.bag.chipBag.get(index.get(i));
				recycleChips.put(drawindex,chip);
				drawindex++;
				select2.add(chip);
			}
			if(nowSelectCHeck==2&&index.get(i)!=-1){
				DPet pet=RV.User.pets.get(index.get(i));
				boolean isPanDuan=false;//判断是否是出战宠物
				// A pet whose key matches any RV.User.userPets entry is skipped without advancing
				// drawindex, so pet mode can end up with fewer than six slots filled.
				for(int j=0;j<RV.User.userPets.length;j++){
					if(RV.User.userPets[j].equals(pet.key)){
						isPanDuan=true;
						break;
					}
				}
				if(!isPanDuan){
					recyclePets.put(drawindex, pet);
					drawindex++;
					select3.add(pet.key);
				}
			}
		}
	}
	// 选择按钮更新
	public void updateSelectButton() {
		List<Integer> numList=new ArrayList<Integer>();
		List<Integer> selectIndex=new ArrayList<Integer>();
		for(int i=0;i<6;i++){
			selectIndex.add(-1);
		}
		if (selectButton != null) {
			selectButton.update();
			if (selectButton.isClick()) {
				if(nowSelectCHeck==0){
					for(int i=0;i<RV.User.bag.equipBag.size();i++){
						DEquip equip=RV.User.bag.equipBag.get(i);
						CEquip conf=(CEquip) LBase.findConfWithId(equip.id, DBag.itemType.equip);
						// Level counts very little: conf.lv 2, rank 1, level 20 gives
						// (int)(20+4+0.5) = 24.
						numList.add((int)((conf.lv*10)+equip.rank*4+equip.level*0.025));
					}
					getMinIndex(numList, selectIndex);
					addEquipWithIndex(selectIndex);
				}
				if(nowSelectCHeck==1){
					for(int i=0;i<RV.User.bag.chipBag.size();i++){
						DChip chip=RV.User.bag.chipBag.get(i);
						CChip conf=(CChip) LBase.findConfWithId(chip.id, DBag.itemType.chip);
						// For chips the score is conf.lv plus stack size, so small, low-level
						// stacks are picked first.
						numList.add((int)(conf.lv+chip.num));
					}
					getMinIndex(numList, selectIndex);
					addEquipWithIndex(selectIndex);
				}
				if(nowSelectCHeck==2){
					for(int i=0;i<RV.User.pets.size();i++){
						DPet pet=RV.User.pets.get(i);
						CPet conf=(CPet) LBase.findConfWithId(pet.id, DBag.itemType.pet);
						numList.add((int)((conf.lv*10)+pet.rank*4+pet.level*0.025));
					}
					getMinIndex(numList, selectIndex);
					addEquipWithIndex(selectIndex);
				}
				drawItemSprite();
				drawPriceSprite();
			}
		}
	}
	//对于精灵进行更新,主要是添加和删除物品
	public void updatedisPrites(){//更新精灵
		for(int i=0;i<dISprites.size();i++){
			updateSelect();
			if(dISprites.get(i).isSelected()&&IInput.OnTouchUp){
				// Consumes the release so the same touch is not handled again by another slot or
				// control in this frame.
				IInput.OnTouchUp=false;
				//添加新的精灵
				if((Integer)dISprites.get(i).tag==0){//代表需要添加精灵
					if(nowSelectCHeck==0){ 
							nowSelectSPs=i;
							bag=new SBagSelectEX<>(DBag.itemType.equip, select1);
							bag.end=new SBagSelectEX.endDo(){
								@Override
								public void Do(Object obj) {
									// Clearing bag inside the callback ends the picker; the chosen
									// item goes into the slot saved in nowSelectSPs, not the loop
									// variable.
									bag=null;
									DEquip equip=(DEquip) obj;
									recycleEquips.put(nowSelectSPs,equip);
										select1.add(equip.oneKey);
									drawItemSprite();
									drawPriceSprite();
								}};
					}
					if(nowSelectCHeck==1){
						nowSelectSPs=i;
						bag=new SBagSelectEX<>(DBag.itemType.chip, select2);
						bag.end=new SBagSelectEX.endDo(){
							@Override
							public void Do(Object obj) {
								bag=null;
								DChip chip=(DChip) obj;
								recycleChips.put(nowSelectSPs, chip);
								select2.add(chip);
								drawItemSprite();
								drawPriceSprite();
							}};
					}
					if(nowSelectCHeck==2){
						nowSelectSPs=i;
						bag=new SBagSelectEX<>(DBag.itemType.pet, select3);
						bag.end=new SBagSelectEX.endDo(){
							@Override
							public void Do(Object obj) {
								bag=null;
								DPet pet=(DPet) obj;
								recyclePets.put(nowSelectSPs, pet);
								select3.add(pet.key);
								drawItemSprite();
								drawPriceSprite();
							}};
					}
				}
				//删除精灵
				if((Integer)dISprites.get(i).tag==1){
					updateSelect();
					if(nowSelectCHeck==0){
						recycleEquips.remove((Integer)i);
						drawItemSprite();
						drawPriceSprite(); 
					}
					if(nowSelectCHeck==1){
						recycleChips.remove((Integer)i);
						drawItemSprite();
						drawPriceSprite();
					}
					if(nowSelectCHeck==2){
						recyclePets.remove((Integer)i);
						drawItemSprite();
						drawPriceSprite(); 
					}
				}
			}
		}
	}
	/**
	 * 更新已经选择的列表
	 */
	public void updateSelect(){
		select1.clear();
		select2.clear();
		select3.clear();
		for(int i=0;i<3;i++){//第三条需要排除出战精灵
			select3.add(RV.User.userPets[i]);
		}
		for(int i=0;i<6;i++){
			if(recycleEquips.get(i)!=null){
				select1.add(recycleEquips.get(i).oneKey);
			}
			if(recycleChips.get(i)!=null){
				select2.add(recycleChips.get(i));
			}
			if(recyclePets.get(i)!=null){
				select3.add(recyclePets.get(i).key);
			}
		}
	}
	//初始化规则说明
	public void initRulesButton() {
		rulesButton=new IButton(RF.LoadRes("recycle/button_rules_0.png"),
				RF.LoadRes("recycle/button_rules_1.png"));
		rulesButton.setX(376);
		rulesButton.setY(119);
		rulesButton.setZ(35);
	}
	//更新规则说明图片
	public void updateRulesButton(){
		if(rulesButton!=null){
			rulesButton.update();
			if(rulesButton.isClick()){
				rules=new ORules();
			}
		}
	}
	//初始化复选框
	public void initChecks(){
		checks =new ArrayList<ICheck>();
		String str[]=new String[]{"装备回收","碎片回收","宠物回收"};
		for(int i=0;i<3;i++){
			ICheck temp = new ICheck(RF.LoadRes("recycle/check_0.png"),
					RF.LoadRes("recycle/check_1.png"), "   ", null, i==0 ? true : false);
			checks.add(temp);
			// Every box gets the same shared list, so each one can reach its siblings.
			temp.setOtherCheck(checks);
			ISprite tempSp=temp.getDrawISprite();
			String drawStr=str[i];
			// Horizontal centring: half the sprite width minus half the label width at font size
			// 18.
			int x= tempSp.width/2-IFont.GetWidth(drawStr,18)/2;
			int y= tempSp.height/2-10;
			// 绘制Text
			tempSp.drawText("\\c[255,255,255]\\s[18]"+drawStr,x,y, 2,RF.gc1());
			temp.setX(32+i*100);
			temp.setY(145f);
			temp.setZ(55);
			tempSp.updateBitmap();
		}
	}
	//更新复选框
	public void updateChecks(){
		for(int i=0;i<checks.size();i++){
			checks.get(i).update();
			if(checks.get(i).mouseOn){
				nowSelectCHeck=i;
				drawItemSprite();
				drawTitle();
				drawPriceSprite();
			}
		}
	}
	public void initTitle(){
		titleSprite=new ISprite(64, 66, IColor.Transparent());
		titleSprite.x=329;
		titleSprite.y=379;
		titleSprite.setZ(25);
	}
	/**
	 * Shows the picture for the current mode; a mode outside 0..2 leaves bmp null.
	 */
	public void drawTitle(){
		titleSprite.clearBitmap();
		Bitmap bmp=null;
		if(nowSelectCHeck==0){
			bmp=RF.LoadRes("recycle/back_check_0.png");
		}
		if(nowSelectCHeck==1){
			bmp=RF.LoadRes("recycle/back_check_1.png");
		}
		if(nowSelectCHeck==2){
			bmp=RF.LoadRes("recycle/back_check_2.png");
		}
		titleSprite.drawBitmap(bmp,0, 0, true);
		titleSprite.updateBitmap();
	}
	@Override
	public void Init() {
		dISprites=new ArrayList<ISprite>();
		recycleEquips=new HashMap<Integer, DEquip>();
		recycleChips=new HashMap<Integer, DChip>();
		recyclePets=new HashMap<Integer, DPet>();
		select1=new ArrayList<String>();
		select2=new ArrayList<DChip>();
		select3=new ArrayList<String>();
		// Starts the pet exclusion list with the user's current pet; updateSelect later replaces
		// it with the first three userPets entries.
		select3.add(RV.User.usePet);
		initBack();
		initTitle();
		initBackButton();
		initChecks();
		initItemSprite();
		initRecButton();
		initRulesButton();
		initSelectButton();
		drawItemSprite();
		initPetCardTitle();
		initEquipCardTitle();
		initPriceSprite();
		drawTitle();
	}

	@Override
	public void update() {
		// Input goes in priority order: RF.updateTouch, the two title widgets, then an open
		// picker. The scene's own controls only update when none of them returns true.
		if(!RF.updateTouch()&&!petCardTitle.update()&&!equipCardTitle.update()&&(bag==null||!bag.update())){
			// Reached only when no picker is open or its update returned false, so a finished
			// picker is released here.
			bag=null;
			// While the rules view's update returns true it holds all input; once it returns false
			// it is dropped and normal handling resumes in the same frame.
			if(rules!=null){
				if(rules.update()){
					return;
				}
				rules=null;
			}
			updateChecks();
			updatedisPrites();
			updateRecButton();
			updateSelectButton();
			updateRulesButton();
			updateBackButton();
		}
	}

	@Override
	public void dispose() {
		if (backISprite != null) {
			backISprite.dispose();
		}
		if (backButton != null) {
			backButton.dispose();
		}
		if (equipCardTitle != null) {
			equipCardTitle.dispose();
		}
		if (petCardTitle != null) {
			petCardTitle.dispose();
		}
		if (recycleButton != null) {
			recycleButton.dispose();
		}
		if (selectButton != null) {
			selectButton.dispose();
		}
		if(titleSprite!=null){
			titleSprite.dispose();
		}
		for(int i=0;i<checks.size();i++){
			checks.get(i).dispose();
		}
		for(int i=0;i<dISprites.size();i++){
			dISprites.get(i).dispose();
		}
		if(rulesButton!=null){
			rulesButton.dispose();
		}
		if(priceSprite!=null){
			priceSprite.dispose();
		}
	}
	//获取回收请求的字符串
	public String getKeyString(){
		String keyString="";
		if(nowSelectCHeck==0){
			Iterator<Integer> i = recycleEquips.keySet().iterator();
			while(i.hasNext()){    
				int in=i.next();
				DEquip s= recycleEquips.get(in);
				// Equipment is identified by oneKey and pets by key.
				keyString+=s.oneKey;
				keyString+=",";
			}
		}
		if(nowSelectCHeck==1){
			Iterator<Integer> i = recycleChips.keySet().iterator();
			while(i.hasNext()){    
				int  in=i.next();
				DChip s= recycleChips.get(in);
				// Chips send id and count, so chip id 7 with 3 pieces adds "7|3,".
				keyString+=(s.id+"|"+s.num);
				keyString+=",";
			}
		}
		if(nowSelectCHeck==2){
			Iterator<Integer> i = recyclePets.keySet().iterator();
			while(i.hasNext()){    
				int  in=i.next();
				DPet s= recyclePets.get(in);
				keyString+=s.key;
				keyString+=",";
			}
		}
		return keyString;
	}
	/**
	 * Clears only the current mode's slot map, matching the single mode that was just recycled.
	 */
	public void clearItems(){
		if(nowSelectCHeck==0){
		   recycleEquips.clear();
		}
		if(nowSelectCHeck==1){
			recycleChips.clear();
		}
		if(nowSelectCHeck==2){
			recyclePets.clear();
		}
	}
}

package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import meltera.rt.IVal;

import game.root.RV;
import game.scene.SActor;
import game.scene.SAstrolabe;
import game.scene.SBag;
import game.scene.SBagSelect;
import game.scene.SDress;
import game.scene.SJewel;
import game.scene.SRecycle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** The bag, equipment, outfits, jewels, the job book and recycling, played from the hub. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest
{
	// SMain's bag and actor icons, the dress-shop map icon, the gem, job and recycle side icons (64x64)
	static final int[] BAG = { 38, 752 }, ACTOR = { 122, 752 }, DRESS = { 176, 434 };
	static final int[] GEM = { 438, 594 }, JOB = { 438, 446 }, RECYCLE = { 438, 668 };
	// SBag's use, add and tidy buttons and its chip tab; the centred dialogs' OK (OUseitem, OMessageBox, OChipSet)
	static final int[] USE = { 400, 746 }, ADD = { 300, 150 }, TIDY = { 450, 150 }, CHIP_TAB = { 370, 98 };
	static final int[] USE_OK = { 240, 484 }, BOX_OK = { 196, 484 }, CHIP_OK = { 240, 543 };
	// SActor: one-click strengthen and equip, the dress tab, equipment part 3 and dress slot 2 (hair)
	static final int[] LEVEL_ALL = { 200, 595 }, EQUIP_ALL = { 340, 595 }, DRESS_TAB = { 200, 98 };
	static final int[] PART3_EMPTY = { 77, 344 }, PART3_WORN = { 57, 359 }, HAIR = { 60, 400 };
	// OEquipMsg's suit row: unload, strengthen, rank up; OEquipLevelUp's +1, OEquipRankUp's rank up, their close
	static final int[] UNLOAD = { 93, 682 }, STRENGTHEN = { 285, 682 }, RANK = { 380, 682 };
	static final int[] PLUS_ONE = { 234, 434 }, RANK_GO = { 238, 639 }, SUB_CLOSE = { 442, 94 };
	// SBagSelect / SBagSelectEX: cells 0 and 1, the equip button
	static final int[] CELL0 = { 78, 206 }, CELL1 = { 160, 206 }, PICK = { 400, 746 };
	// OGetItem's OK
	static final int[] GOT_OK = { 240, 430 };
	// SDress: the "hot" list, its tiles 0 (连衣裙, 50) and 1 (发卡, 160; the owned 长发 comes last), buy one, buy all, clear
	static final int[] HOT = { 350, 185 }, TILE0 = { 400, 255 }, TILE1 = { 400, 424 };
	static final int[] BUY = { 390, 785 }, BUY_ALL = { 150, 735 }, CLEAR = { 70, 115 };
	// SJewel's first socket; OJewelDis's remove, swap, fuse; OJewelGroup's auto-pick and fuse; their close
	static final int[] SOCKET0 = { 296, 256 }, J_DEL = { 95, 350 }, J_SWAP = { 223, 350 }, J_FUSE = { 351, 350 };
	static final int[] G_PICK = { 310, 645 }, G_GO = { 140, 645 }, J_CLOSE = { 447, 96 };
	// SAstrolabe's study one / study all
	static final int[] STUDY_ONE = { 127, 677 }, STUDY_ALL = { 365, 677 };
	// SRecycle: its tabs, auto-pick and recycle
	static final int[] R_EQUIP = { 60, 170 }, R_CHIP = { 200, 170 }, R_PET = { 300, 170 };
	static final int[] R_PICK = { 369, 703 }, R_GO = { 138, 703 };

	Device d;

	Device open(String actor, int[] icon, Class<?> scene)
	{
		d = Device.hub(actor);
		d.tap(icon[0], icon[1]);
		assertTrue(d.waitFor(scene, 600));
		d.waitIdle(600);
		return d;
	}

	void tap(int[] at)
	{
		d.tap(at[0], at[1]);
		d.waitIdle(600);
	}

	/** A tap on a dialog button once the dialog has opened (zoomed in). */
	void tapOpened(int[] at)
	{
		d.frames(30);
		tap(at);
	}

	boolean sent(String php)
	{
		return d.server.requests().stream().anyMatch(r -> r.contains(php));
	}

	JSONObject user()
	{
		return d.server.user;
	}

	@Test
	public void useAnItemWithACount()
	{
		open("{\"level\":20}", BAG, SBag.class);
		int energy = RV.User.nowEnergy;
		// The first slot holds two energy potions: the count dialog, then its OK
		tap(USE);
		tapOpened(USE_OK);
		assertTrue(sent("g_userItem.php"));
		assertTrue(d.sawToast("使用成功"));
		assertTrue(RV.User.nowEnergy > energy);
	}

	@Test
	public void expandingTheBagIsRefusedWithoutGemsAndTidyingWorks() throws Exception
	{
		open("{\"level\":20}", BAG, SBag.class);
		tap(ADD);
		tapOpened(BOX_OK);
		assertTrue(d.sawToast("钻石不足"));
		assertEquals(50, RV.User.bag.itemMax);
		tap(TIDY);
		assertTrue(sent("g_cleanBag.php"));
		assertTrue(IVal.scene instanceof SBag);
	}

	@Test
	public void composingChipsMakesTheirEquipment() throws Exception
	{
		open("{\"level\":20}", BAG, SBag.class);
		// Chip 1: 8 of the 10 needed, the rest from universal chips (item 30)
		tap(CHIP_TAB);
		tap(USE);
		tapOpened(CHIP_OK);
		assertTrue(d.sawToast("碎片合成成功！"));
		assertEquals(0, user().getJSONObject("bag").getJSONArray("chip").length());
		assertEquals(1246, RV.User.bag.equipBag.get(RV.User.bag.equipBag.size() - 1).id);
	}

	@Test
	public void oneClickEquipThenOneClickStrengthenRaisesThePower()
	{
		open("{\"level\":20}", ACTOR, SActor.class);
		int power = RV.User.power;
		tap(EQUIP_ALL);
		assertTrue(sent("g_equipEquipAll.php"));
		assertNotNull(RV.User.equipsHashMap.getEquip(3));
		int equipped = RV.User.power;
		assertTrue(equipped > power);
		tap(LEVEL_ALL);
		assertTrue(d.sawToast("装备强化完毕"));
		assertTrue(RV.User.power > equipped);
		assertTrue(RV.User.money < 1000);
	}

	@Test
	public void equipFromTheBagThenRankUpStrengthenAndUnload() throws Exception
	{
		open("{\"level\":20,\"money\":5000}", ACTOR, SActor.class);
		int power = RV.User.power;
		// The empty part 3 -> SBagSelect lists the shoes (1247, lv 10) -> equip
		tap(PART3_EMPTY);
		assertTrue(IVal.scene instanceof SBagSelect);
		tap(CELL0);
		tap(PICK);
		assertTrue(d.waitFor(SActor.class, 60));
		assertEquals(1247, RV.User.equipsHashMap.getEquip(3).id);
		int equipped = RV.User.power;
		assertTrue(equipped > power);
		// The worn shoes -> OEquipMsg (a suit part) -> rank up, then +1 level
		tap(PART3_WORN);
		tap(RANK);
		tapOpened(RANK_GO);
		assertEquals(1, user().getJSONObject("equip").getJSONObject("3").getInt("rank"));
		tap(SUB_CLOSE);
		tap(STRENGTHEN);
		tapOpened(PLUS_ONE);
		assertEquals(11, user().getJSONObject("equip").getJSONObject("3").getInt("lv"));
		assertTrue(RV.User.power > equipped);
		tap(SUB_CLOSE);
		// Unload: the part is empty again (g_equipUnload) and the power falls back
		tap(UNLOAD);
		assertFalse(user().getJSONObject("equip").has("3"));
		assertNull(RV.User.equipsHashMap.getEquip(3));
		assertTrue(RV.User.power < equipped);
	}

	@Test
	public void wearAnOutfitFromTheDressTab() throws Exception
	{
		open("{\"level\":20}", ACTOR, SActor.class);
		// Dress tab -> hair slot -> SBagSelect: cell 0 takes it off, cell 1 is the owned 长发 (2)
		tap(DRESS_TAB);
		tap(HAIR);
		assertTrue(IVal.scene instanceof SBagSelect);
		tap(CELL1);
		tap(PICK);
		assertTrue(d.waitFor(SActor.class, 60));
		assertTrue(sent("g_dressLoad.php"));
		assertEquals(2, RV.User.dressHashMap.getDress(2).id);
	}

	@Test
	public void buyOneOutfitThenAllPreviewedInTheDressShop() throws Exception
	{
		open("{\"level\":20,\"gem\":250}", DRESS, SDress.class);
		// The hot list: preview 发卡 (tile 1) and 连衣裙 (tile 0); buy the selected one (连衣裙)
		tap(HOT);
		d.frames(30);
		tap(TILE1);
		tap(TILE0);
		tap(BUY);
		tapOpened(BOX_OK);
		assertEquals(200, RV.User.gem);
		tapOpened(GOT_OK);
		// Buy all: what is previewed and not owned (发卡)
		tap(BUY_ALL);
		tapOpened(BOX_OK);
		assertEquals(40, RV.User.gem);
		JSONArray show = user().getJSONObject("bag").getJSONArray("show");
		assertEquals(3, show.length());
		tap(CLEAR);
		assertTrue(IVal.scene instanceof SDress);
	}

	@Test
	public void aBoughtOutfitStaysSelectedAndIsNotBoughtAgain() throws Exception
	{
		open("{\"level\":20,\"gem\":250}", DRESS, SDress.class);
		tap(HOT);
		d.frames(30);
		tap(TILE0);
		tap(BUY);
		tapOpened(BOX_OK);
		tapOpened(GOT_OK);
		assertEquals(200, RV.User.gem);
		// 连衣裙 moved behind the unowned 发卡 and is still the one selected: owned, so no buy
		tap(BUY);
		tapOpened(BOX_OK);
		assertEquals(200, RV.User.gem);
		assertEquals(1, d.server.requests().stream().filter(r -> r.contains("b_dress_buy.php")).count());
	}

	@Test
	public void buyingAnOutfitIsRefusedWithoutGems()
	{
		open("{\"level\":20}", DRESS, SDress.class);
		tap(HOT);
		d.frames(30);
		tap(TILE1);
		tap(BUY);
		tapOpened(BOX_OK);
		assertTrue(d.sawToast("钻石不足"));
		assertEquals(100, RV.User.gem);
	}

	@Test
	public void socketSwapFuseAndRemoveAJewel() throws Exception
	{
		open("{\"level\":20}", GEM, SJewel.class);
		// Socket: the empty slot -> SBagSelectEX -> the first jewel (jk_1)
		tap(SOCKET0);
		tap(PICK);
		assertEquals("jk_1", user().getJSONObject("jewel").getJSONObject("1").getJSONObject("1").getString("one"));
		// Swap: OJewelDis -> SBagSelectEX -> jk_2
		tap(SOCKET0);
		tapOpened(J_SWAP);
		tap(PICK);
		assertEquals("jk_2", user().getJSONObject("jewel").getJSONObject("1").getJSONObject("1").getString("one"));
		// Fuse: OJewelDis -> OJewelGroup, auto-pick the bag jewels, fuse
		tap(SOCKET0);
		tapOpened(J_FUSE);
		tapOpened(G_PICK);
		tap(G_GO);
		assertTrue(d.sawToast("合成成功"));
		assertEquals(0, user().getJSONObject("bag").getJSONArray("jewel").length());
		// Remove: close OJewelGroup and OJewelDis, then OJewelDis -> remove: the jewel back in the bag
		tap(J_CLOSE);
		tap(J_CLOSE);
		tap(SOCKET0);
		tapOpened(J_DEL);
		assertFalse(user().getJSONObject("jewel").getJSONObject("1").has("1"));
		assertEquals(1, user().getJSONObject("bag").getJSONArray("jewel").length());
	}

	@Test
	public void studyTheLastChapterOfABookThenAllTheStarsAllow() throws Exception
	{
		open("{\"level\":20,\"starMap\":{\"book_0\":11}}", JOB, SAstrolabe.class);
		d.frames(60);
		int power = RV.User.power;
		tap(STUDY_ONE);
		assertEquals(27, RV.User.star);
		assertTrue(RV.User.power > power);
		// The first book (2 pages) is finished: 2 x 7 to each stat; the next book has none read.
		SAstrolabe book = (SAstrolabe) IVal.scene;
		assertEquals(14, book.getAllStatus(0));
		assertEquals(0, book.getNowUseStar());
		d.frames(120);
		tap(STUDY_ALL);
		assertEquals(9, RV.User.star);
		assertEquals(6, user().getJSONObject("starMap").getInt("book_1"));
	}

	@Test
	public void studyAllTakesTheOneChapterTheStarsAllow() throws Exception
	{
		open("{\"level\":20,\"starMap\":{\"book_0\":11}}", JOB, SAstrolabe.class);
		d.frames(60);
		tap(STUDY_ALL);
		assertTrue(sent("g_start_map.php"));
		assertEquals(27, RV.User.star);
		assertEquals(12, user().getJSONObject("starMap").getInt("book_0"));
	}

	@Test
	public void recycleEquipmentChipsAndPets() throws Exception
	{
		open("{\"level\":20}", RECYCLE, SRecycle.class);
		tap(R_PICK);
		tap(R_GO);
		assertEquals(0, user().getJSONObject("bag").getJSONArray("equip").length());
		assertTrue(d.lastToast().startsWith("获得装备兑换券"));
		tap(R_CHIP);
		tap(R_PICK);
		tap(R_GO);
		assertEquals(0, user().getJSONObject("bag").getJSONArray("chip").length());
		tap(R_PET);
		tap(R_PICK);
		tap(R_GO);
		assertTrue(d.lastToast().startsWith("获得宠物兑换券"));
		assertTrue(user().getInt("petMoney") > 0);
	}
}

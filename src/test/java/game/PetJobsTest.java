package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.pet.DisPetAnim;
import game.pet.SPet;
import game.pet.SPetBag;
import game.pet.SPetMain;
import game.pet.SPetTask;
import game.root.RV;
import game.scene.SPetShop;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** Pets and the pet shop, played from the hub at level 16. */
@RunWith(RobolectricTestRunner.class)
public class PetJobsTest
{
	// SMain's pet and pet-shop icons (64x64)
	static final int[] PET = { 350, 752 }, PETSHOP = { 438, 520 };
	// SPet: the slots, the bag / task buttons; OPDetailMin's release, replace and detail buttons
	static final int[] SLOT0 = { 49, 117 }, SLOT1 = { 129, 117 }, BAG = { 40, 735 }, TASK = { 232, 735 };
	static final int[] RELEASE = { 60, 381 }, REPLACE = { 180, 381 }, DETAIL = { 250, 381 };
	/** LMinCK's row n is at y = ROW_Y + 91 n. */
	static final int ROW_X = 370, ROW_Y = 198;
	/** The centred dialogs: OMessageBox's OK, OPetLife's first item, OGetItem's OK. */
	static final int[] BOX_OK = { 196, 484 }, LIFE_ITEM0 = { 93, 190 }, GOT_OK = { 240, 430 };
	// SPetMain: tab n at x = 48 + 96 n; the detail tab's rename, life and goodwill buttons; OPGoodWill's give
	static final int TAB_Y = 155;
	static final int[] RENAME = { 222, 208 }, LIFE = { 445, 213 }, GOODWILL = { 430, 600 }, GIFT = { 240, 330 };
	// level tab food 1; training tab 20-gem button, reset and OPSkill's first choice; rank up; reborn
	static final int[] FOOD0 = { 111, 607 }, TRAIN_GEM = { 245, 710 }, RESET = { 400, 417 }, RESET0 = { 360, 195 };
	static final int[] RANK = { 400, 730 }, REBORN = { 240, 625 };
	// SPetBag: the third pet and the detail button; SPetTask: task 0's join / claim button
	static final int[] BAG_PET3 = { 286, 199 }, INTO = { 415, 750 }, TASK0 = { 385, 215 };
	// SPetShop: tabs, the silver egg, the egg list and its OK; a goods row's buy button (row 1);
	// OUseitem's knob and OK; background 2's buy / use and preview buttons
	static final int[] SHOP_TAB1 = { 187, 152 }, SHOP_TAB2 = { 300, 152 }, SILVER = { 141, 667 };
	static final int[] EGG_LIST = { 410, 225 }, LIST_OK = { 220, 408 }, GOODS1 = { 400, 410 };
	static final int[] KNOB = { 156, 444 }, COUNT_OK = { 321, 484 }, BACK2_BUY = { 401, 425 }, BACK2_PRINT = { 411, 366 };

	Device d;

	void open(String actor, int[] icon, Class<?> scene)
	{
		d = Device.hub(actor);
		d.tap(icon[0], icon[1]);
		assertTrue(d.waitFor(scene, 600));
		// The scene's first frames start its loading (SPet's p_update.php)
		d.frames(30);
		d.waitIdle(600);
	}

	void tap(int[] at)
	{
		d.tap(at[0], at[1]);
		d.waitIdle(600);
	}

	/** OMessageBox's OK, once the box has opened. */
	void confirm()
	{
		d.frames(30);
		tap(BOX_OK);
	}

	void tapRow(int n)
	{
		d.frames(15);
		d.tap(ROW_X, ROW_Y + 91 * n);
		d.waitIdle(600);
	}

	JSONObject pet(String key) throws Exception
	{
		org.json.JSONArray a = d.server.user.getJSONObject("pet").getJSONArray("ary");
		for (int i = 0; i < a.length(); i++)
		{
			if (a.getJSONObject(i).getString("one").equals(key))
				return a.getJSONObject(i);
		}
		return null;
	}

	String slot(int i) throws Exception
	{
		return d.server.user.getJSONArray("equipPets").getString(i);
	}

	static Object field(Object o, String name) throws Exception
	{
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
		{
			try
			{
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e)
			{
			}
		}
		return null;
	}

	/** The pet walking in the home (SPet's DisPetScene). */
	DisPetAnim walking() throws Exception
	{
		return (DisPetAnim) field(field(IVal.scene, "disPet"), "pet");
	}

	@Test
	public void theSlotPetWalksAndSlotsAreReplacedAndReleased() throws Exception
	{
		open("{\"level\":16}", PET, SPet.class);
		DisPetAnim a = walking();
		assertEquals("pk_1", a.pet.key);
		// It stands inside the backdrop's run area (cof: rows 300..600) with its frames
		assertTrue(a.petAnim.sanim.visible && a.petAnim.sanim.y >= 300 && a.petAnim.sanim.y < 600);
		assertEquals(10, a.runBmp.length);
		// Replace: slot 0 -> 替换 -> the picker lists the pets not in a slot (pk_2, pk_3)
		tap(SLOT0);
		tap(REPLACE);
		tapRow(1);
		assertEquals("pk_3", slot(0));
		assertEquals("pk_3", walking().pet.key);
		// Release: slot 0 empties, nobody walks
		tap(SLOT0);
		tap(RELEASE);
		assertEquals("null", slot(0));
		assertEquals("null", RV.User.userPets[0]);
		// An empty slot opens the picker at once
		tap(SLOT1);
		tapRow(0);
		assertEquals("pk_1", slot(1));
	}

	@Test
	public void aDyingPetIsRescuedFromItsHintOnlyWithGems() throws Exception
	{
		open("{\"level\":16}", PET, SPet.class);
		tap(SLOT0);
		tap(REPLACE);
		tapRow(1);
		// The dying pet lies still under its "save" hint
		ISprite help = (ISprite) field(walking(), "help");
		assertEquals("save", help.tag);
		int[] hint = { (int) (help.x + help.width / 2), (int) (help.y + help.height / 2) };
		tap(hint);
		confirm();
		assertTrue(d.sawToast("钻石不足"));
		assertEquals(0, pet("pk_3").getInt("life"));
		d.server.user.put("gem", 600);
		tap(hint);
		confirm();
		assertEquals(86400, pet("pk_3").getInt("life"));
		assertEquals(100, RV.User.gem);
		assertEquals(3, walking().pet.status);
	}

	/** SPet -> slot 0 -> 详情: SPetMain on pk_1's detail tab. */
	void detailOfSlot0(String actor)
	{
		open(actor, PET, SPet.class);
		tap(SLOT0);
		tap(DETAIL);
		assertTrue(d.waitFor(SPetMain.class, 100));
	}

	@Test
	public void detailGiftRenameAndLifespan() throws Exception
	{
		detailOfSlot0("{\"level\":16,\"gem\":1000}");
		tap(GOODWILL);
		tap(GIFT);
		assertTrue(d.sawToast("好感度增加成功"));
		assertEquals(5, pet("pk_1").getInt("goodwill"));
		// An empty name is refused by the server; a typed one costs 100 gems
		tap(RENAME);
		d.type("");
		confirm();
		assertTrue(d.sawToast("名字不能为空"));
		tap(RENAME);
		d.type("小白");
		confirm();
		assertTrue(d.sawToast("修改成功"));
		assertEquals("小白", pet("pk_1").getString("name"));
		assertEquals(880, RV.User.gem);
		// OPetLife: a 续命丹 adds a day
		tap(LIFE);
		tap(LIFE_ITEM0);
		assertTrue(d.sawToast("已成功增加寿命"));
		assertEquals(2 * 86400, pet("pk_1").getInt("life"));
	}

	@Test
	public void feedTrainAndResetTheTraining() throws Exception
	{
		detailOfSlot0("{\"level\":16,\"gem\":1000}");
		// Level tab: 小鱼干 held for a second feeds one at once and two more while held, sent as
		// one request on release: 300 exp take the pet from level 1 to 5, four training points
		d.tap(48 + 96, TAB_Y);
		d.drag(FOOD0[0], FOOD0[1], FOOD0[0], FOOD0[1], 60);
		d.waitIdle(600);
		assertEquals(1, d.server.requests().stream().filter(r -> r.startsWith("/p_levelup.php?")).count());
		assertTrue(d.server.requests().stream().anyMatch(r -> r.startsWith("/p_levelup.php?") && r.contains("&num=3&")));
		assertEquals(2, RV.User.bag.getItemNum(1, game.data.DBag.itemType.petuse));
		// Training tab: a 20-gem training, then a free reset gives the point back
		d.tap(48 + 2 * 96, TAB_Y);
		tap(TRAIN_GEM);
		assertEquals(1, pet("pk_1").getJSONArray("growUp").getInt(1));
		assertEquals(4, pet("pk_1").getInt("skill"));
		tap(RESET);
		tap(RESET0);
		confirm();
		assertEquals(0, pet("pk_1").getJSONArray("growUp").getInt(1));
		assertEquals(5, pet("pk_1").getInt("skill"));
		assertEquals(980, RV.User.gem);
	}

	@Test
	public void fromThePetBagRankUpThenReborn() throws Exception
	{
		open("{\"level\":16,\"gem\":1000,\"petMoney\":200}", PET, SPet.class);
		tap(BAG);
		assertTrue(d.waitFor(SPetBag.class, 100));
		tap(BAG_PET3);
		tap(INTO);
		assertTrue(d.waitFor(SPetMain.class, 100));
		// pk_3: goodwill 30, level 20, 5 stones, 200 tickets: rank 0 -> 1
		d.tap(48 + 3 * 96, TAB_Y);
		tap(RANK);
		assertEquals(1, pet("pk_3").getInt("rank"));
		assertEquals(100, RV.User.petMoney);
		// Reborn for 200 gems: rank 0, level 1, the stones and tickets come back
		d.tap(48 + 4 * 96, TAB_Y);
		tap(REBORN);
		confirm();
		assertEquals(0, pet("pk_3").getInt("rank"));
		assertEquals(1, pet("pk_3").getInt("lv"));
		assertEquals(200, RV.User.petMoney);
		assertEquals(5, RV.User.bag.getItemNum(12, game.data.DBag.itemType.petuse));
		assertEquals(800, RV.User.gem);
	}

	@Test
	public void aFinishedTaskGivesItsRewardThenAPetJoinsAgain() throws Exception
	{
		open("{\"level\":16}", PET, SPet.class);
		tap(TASK);
		assertTrue(d.waitFor(SPetTask.class, 100));
		d.waitIdle(600);
		// Task 0 (宠物表演) ended 6 hours ago with pk_3 (rank 0): 8000 gold
		long money = RV.User.money;
		tap(TASK0);
		assertTrue(d.sawToast("已成功领取奖励"));
		assertEquals(money + 8000, RV.User.money);
		// Join it again: the picker, pk_1 (grade 1) is refused by the client, pk_3 (grade 3) joins
		tap(TASK0);
		tapRow(0);
		assertTrue(d.sawToast("宠物品级不足"));
		tap(TASK0);
		tapRow(2);
		confirm();
		assertTrue(d.sawToast("参加成功"));
		assertEquals("pk_3", d.server.user.getJSONArray("pet_task").getJSONObject(0).getString("key"));
		assertTrue(RV.User.petTasks[0].time > 0);
	}

	@Test
	public void theFreeSilverEggHatchesThePetOfTheEggTable() throws Exception
	{
		open("{\"level\":16}", PETSHOP, SPetShop.class);
		// The egg table (OCardMsg)
		tap(EGG_LIST);
		assertNotNull(field(field(IVal.scene, "eggPanel"), "itemGets"));
		tap(LIST_OK);
		tap(SILVER);
		assertTrue(d.server.requests().stream().anyMatch(r -> r.contains("b_pet_egg.php") && r.contains("type=3")));
		assertEquals(4, RV.User.pets.size());
		assertEquals(1, pet("pk_4").getInt("id"));
		assertTrue(RV.User.sliverEggTime > 0);
		tap(GOT_OK);
		// Now the silver egg costs 188 gems, which the actor lacks
		tap(SILVER);
		assertTrue(d.sawToast("钻石不足"));
		assertEquals(4, RV.User.pets.size());
	}

	@Test
	public void petItemsAreBoughtWithACount() throws Exception
	{
		open("{\"level\":16}", PETSHOP, SPetShop.class);
		tap(SHOP_TAB1);
		d.frames(40);
		// Row 2: 续命丹 for 10 gems; the knob dragged to 3
		tap(GOODS1);
		d.drag(KNOB[0], KNOB[1], 152, KNOB[1], 5);
		tap(COUNT_OK);
		assertTrue(d.server.requests().stream().anyMatch(r -> r.contains("b_pet_buy.php") && r.contains("num=3")));
		assertEquals(5, RV.User.bag.getItemNum(10, game.data.DBag.itemType.petuse));
		assertEquals(70, RV.User.gem);
	}

	@Test
	public void aBackgroundIsPreviewedBoughtAndUsedInTheHome() throws Exception
	{
		open("{\"level\":16}", PETSHOP, SPetShop.class);
		tap(SHOP_TAB2);
		d.frames(40);
		tap(BACK2_PRINT);
		assertNotNull(field(field(IVal.scene, "backgroundPanel"), "petPrintf"));
		d.tap(240, 400);
		tap(BACK2_BUY);
		assertTrue(d.sawToast("购买成功"));
		assertEquals(50, RV.User.gem);
		tap(BACK2_BUY);
		assertTrue(d.sawToast("替换成功"));
		assertEquals(2, d.server.user.getInt("pet_background_index"));
		assertEquals(2, RV.User.usePetBackGround);
	}
}

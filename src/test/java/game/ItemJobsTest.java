package game;

import static org.junit.Assert.assertTrue;

import meltera.rt.IVal;

import game.root.RV;
import game.scene.SActor;
import game.scene.SBag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

/** The bag and the worn equipment (jobs J16-J20), played from the hub. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest
{
	// SMain's bag and actor icons (64x64); SBag's use, add and tidy buttons; the centred dialogs' OK
	static final int[] BAG = { 38, 752 }, ACTOR = { 122, 752 }, USE = { 400, 746 }, ADD = { 300, 150 }, TIDY = { 450, 150 };
	static final int[] USE_OK = { 240, 484 }, BOX_OK = { 196, 484 };
	// SActor's one-click strengthen and one-click equip
	static final int[] LEVEL_ALL = { 200, 595 }, EQUIP_ALL = { 340, 595 };

	Device d;

	Device open(int[] icon, Class<?> scene)
	{
		d = Device.hub(20);
		d.tap(icon[0], icon[1]);
		assertTrue(d.waitFor(scene, 600));
		d.waitIdle(600);
		return d;
	}

	boolean sent(String php)
	{
		return d.server.requests().stream().anyMatch(r -> r.contains(php));
	}

	@Test
	public void useAnItemWithACount()
	{
		open(BAG, SBag.class);
		int energy = RV.User.nowEnergy;
		// The first slot holds two energy potions: the count dialog, then its OK
		d.tap(USE[0], USE[1]);
		d.waitIdle(60);
		d.tap(USE_OK[0], USE_OK[1]);
		d.waitIdle(600);
		assertTrue(sent("g_userItem.php"));
		assertTrue(d.sawToast("使用成功"));
		assertTrue(RV.User.nowEnergy > energy);
	}

	@Test
	public void expandingTheBagIsRefusedWithoutGemsAndTidyingWorks()
	{
		open(BAG, SBag.class);
		d.tap(ADD[0], ADD[1]);
		d.waitIdle(60);
		d.tap(BOX_OK[0], BOX_OK[1]);
		d.waitIdle(600);
		assertTrue(d.sawToast("钻石不足"));
		assertTrue(RV.User.bag.itemMax == 50);
		d.tap(TIDY[0], TIDY[1]);
		d.waitIdle(600);
		assertTrue(sent("g_cleanBag.php"));
		assertTrue(IVal.scene instanceof SBag);
	}

	@Test
	public void oneClickEquipThenOneClickStrengthenRaisesThePower()
	{
		open(ACTOR, SActor.class);
		int power = RV.User.power;
		d.tap(EQUIP_ALL[0], EQUIP_ALL[1]);
		d.waitIdle(600);
		assertTrue(sent("g_equipEquipAll.php"));
		assertTrue(RV.User.equipsHashMap.getEquip(3) != null);
		int equipped = RV.User.power;
		assertTrue(equipped > power);
		d.tap(LEVEL_ALL[0], LEVEL_ALL[1]);
		d.waitIdle(600);
		assertTrue(d.sawToast("装备强化完毕"));
		assertTrue(RV.User.power > equipped);
		assertTrue(RV.User.money < 1000);
	}
}

/*
 * Plain holder of the player's daily counters and card flags, with no logic of its own. Nothing is
 * initialised here, so counts start at 0, flags at false and todayRechargeTower at null.
 */
package game.data;

import java.util.List;

//综合逻辑
public class DStretch
{
	//玩家数值
	public boolean isMinCard;
	public boolean isBigCard;
	public boolean isLifeCard;
	
	public int studyTimes;
	// 触发吃饭的次数
	public int allStudeTime;
	// 吃饭总次数
	public int nowStudyTime;
	// 当前吃饭的次数
	public List<Boolean> todayRechargeTower;
	public int bigCardTimes;
	public long todayBossDemage;
	// 每日BOOS战斗的伤害
	public int todayGoldTimes;
	public int freeGemCardTimes;
	public int freeGoldCardTimes;

	public int todayEnergyMax;
	// 当前体力的最大值

	public int todayEnergyTimes;
	// 当日购买体力的次数

	public int todaySpentGold;
	public int todayExpTimes;
	public int todayRechargeGem;
	// 当日充值的宝石
	public int todaySpentEnergy;
	// //当日消费能量

	public int todaySignTimes;
	// 当天签到总次数
	public int todaySpentGem;// 当日消费宝石

	public int minCardTimes;
	

}

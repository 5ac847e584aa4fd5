/*
 * Level and experience holder; the negative defaults mark values not yet set.
 */
package game.data;

/**
 * 等级数据
 */
public class DLevel {
	public int level=-1;
	public int nowExp=-1;
	public int maxExp=-2;
	public void setLevel(int level)
	{
		this.level=level;
	}
	public void setNowExp(int nowExp)
	{
		this.nowExp = nowExp;
	}
	public void setMaxExp(int maxExp)
	{
		this.maxExp = maxExp;
	}
}

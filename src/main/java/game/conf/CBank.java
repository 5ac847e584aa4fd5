/*
 * Holds a level and a gem amount, both replaced together by setBank.
 */
package game.conf;

public class CBank {

	public int	level;
	public int	gem;

	public void setBank(int tLevel, int tGem) {
		this.level = tLevel;
		this.gem = tGem;
	}

}

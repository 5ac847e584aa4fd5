/*
 * Holds the id, name, level, text and icon fields shared by the chip, dress, equipment, item and
 * jewel configs.
 */
package game.conf;

public class CItemBase {
	public int		id;
	public String	nameString;
	public int		lv;
	public String	msgString;
	public String	icon;
}

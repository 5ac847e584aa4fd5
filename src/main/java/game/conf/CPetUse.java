/*
 * Pet-use config type with no members beyond those of CItemBase.
 */
package game.conf;

public class CPetUse extends CItemBase {
}

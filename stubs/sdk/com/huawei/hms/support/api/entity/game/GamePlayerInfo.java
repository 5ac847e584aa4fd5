// Plain stand-in for the Huawei HMS SDK player info reported by HMSAgent.Game.savePlayerInfo.
package com.huawei.hms.support.api.entity.game;

public class GamePlayerInfo {
	public String area;
	public String rank;
	public String role;
}

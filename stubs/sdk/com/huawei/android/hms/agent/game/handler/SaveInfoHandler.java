// Plain stand-in for the Huawei HMS SDK callback of HMSAgent.Game.savePlayerInfo.
package com.huawei.android.hms.agent.game.handler;

public interface SaveInfoHandler {
	void onResult(int retCode);
}

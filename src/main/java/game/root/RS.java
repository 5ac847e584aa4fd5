/*
 * Builds a player info record from the current user's server name, level and role name, then saves
 * it through the HMS game agent, which logs a debug line on result.
 */
package game.root;

import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;

// HMS上报用户信息
public class RS {
	public static void doSdkGetUserInfoByCP(String info) {
		GamePlayerInfo gpi = new GamePlayerInfo();
		String sname = RF.findServer(RV.User.sid).name;
		//玩家服务器区
		gpi.area = "服务器:"+sname;
		//玩家等级
		gpi.rank = "等级:"+RV.User.level.level;
		//玩家的角色名
		gpi.role ="名称:"+RV.User.name;

		HMSAgent.Game.savePlayerInfo(gpi,new SaveInfoHandler() {
			@Override
			public void onResult(int retCode) {
				Log.d("huawei", "savePlay");
			}
		});
	}
}

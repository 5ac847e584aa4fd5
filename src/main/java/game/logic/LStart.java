package game.logic;

import game.other.OEndDo;
import game.root.RT;
import game.root.RV;

import org.json.JSONException;

/** 开始游戏: 登录 */
public class LStart {
	/**
	 * Logs in on the task thread, then calls end.endDo with RV.player on success (LoginUser
	 * returned 1) or with null otherwise.
	 */
	public void statrGame(OEndDo end)
	{
		RV.rTask.runTask(new RT.Event() {
			int rt = 0;

			@Override
			public boolean event() {
				try {
					rt = Llogin.LoginUser();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			public boolean callBackEvent() {
				end.endDo(rt == 1 ? RV.player : null);
				return false;
			}
		});
	}
}

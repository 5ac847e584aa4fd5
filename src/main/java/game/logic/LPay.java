package game.logic;

import cedong.game.venus.MainActivity;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;

import meltera.json.IJsonA;
import meltera.rt.ITask;

import game.conf.CGoods;
import game.conf.CVip;
import game.data.DJo;
import game.root.RT;
import game.root.RV;
import game.scene.SPay;

import org.json.JSONException;

/** 充值 */
public class LPay {
	/**
	 * Starts the platform payment for g. The game's server is told of a paid order by the
	 * platform (requestId, extReserved = goods id); when paid, findPay picks it up.
	 */
	public static void Pay(CGoods g)
	{
		PayReq req = new PayReq();
		req.productName = g.name;
		req.productDesc = g.msgString;
		req.amount = g.price + ".00";
		req.requestId = RV.player.uid + "_" + System.currentTimeMillis();
		req.extReserved = g.id;
		HMSAgent.Pay.pay(req, new PayHandler() {
			@Override
			public void onResult(int retCode) {
				if (retCode == HMSAgent.SUCCESS) {
					// The callback may come on any thread; the task starts on the frame thread.
					ITask.if2dTask(new ITask.taskDo() {
						public void doTihis() {
							RV.rTask.runTask(findPay);
						}
					});
				} else {
					MainActivity.ShowToast("支付未完成");
				}
			}
		});
	}

	/**
	 * Asks the server for orders paid since the last query. When there are some, the new gem,
	 * bag, buy counts, VIP level and exp and first-pay marks are stored and the pay screens redraw
	 * (SPay.isUpdateDreaw); otherwise the server's message is shown.
	 */
	public static RT.Event findPay = new RT.Event() {
		boolean found;

		@Override
		public boolean event() {
			found = false;
			try {
				String token = "token=" + RV.token;
				DJo jo = LBase.Send("b_pay_find.php", token);
				// Code 1: paid orders were found and credited; otherwise msg says why not.
				if (jo.code == 1) {
					RV.User.gem = jo.json.getInt("gem");
					// Cash offers (OBuy) credit items and count toward the daily limit.
					RV.User.bag.setItem(jo.json.getJSONObject("bag"));
					RV.User.readTimeMaker(jo.json.getJSONObject("times_make"));
					RV.User.vipLevel = jo.json.getInt("vipLevel");
					RV.player.vipLevel.level.level = jo.json.getInt("vip_level");
					RV.player.cost = jo.json.getInt("cost");
					// VIP exp mirrors cost; maxExp is the next level's cost, as at login.
					RV.player.vipLevel.level.nowExp = RV.player.cost;
					if (RV.player.vipLevel.level.level >= 14) {
						RV.player.vipLevel.level.maxExp = 0;
					} else {
						CVip vipData = LBase.getVipConfWithLevel(RV.player.vipLevel.level.level + 1);
						RV.player.vipLevel.level.maxExp = vipData.cost;
					}
					RV.User.firsxtPay.clear();
					IJsonA pay_mark = jo.json.getJSONArray("pay_mark");
					for (int i = 0; i < pay_mark.length(); i++) {
						RV.User.firsxtPay.add(pay_mark.getInt(i));
					}
					found = true;
				} else {
					MainActivity.ShowToast(jo.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean callBackEvent() {
			if (found)
				SPay.isUpdateDreaw = true;
			return false;
		}
	};
}

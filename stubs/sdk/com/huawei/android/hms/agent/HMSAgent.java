// Plain stand-in for the Huawei HMS SDK agent (HMSAgent): no Huawei service here.
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.pay.PayReq;

public class HMSAgent {
	/** Result code of a call that succeeded. */
	public static final int SUCCESS = 0;

	public static class Game {
		/** The report always succeeds. */
		public static void savePlayerInfo(GamePlayerInfo info, SaveInfoHandler handler)
		{
			handler.onResult(SUCCESS);
		}
	}

	public static class Pay {
		/** Result code of a payment the user cancelled (HMS PayStatusCodes.PAY_STATE_CANCEL). */
		public static final int CANCEL = 30000;

		/** Answers a payment request through its handler. */
		public interface Answer {
			void answer(PayReq req, PayHandler handler);
		}

		/** Never pays. */
		public static final Answer UNPAID = new Answer() {
			@Override
			public void answer(PayReq req, PayHandler handler) {
				handler.onResult(CANCEL);
			}
		};

		/** How pay() answers; only a test may replace it to pay. */
		public static Answer answer = UNPAID;

		public static void pay(PayReq req, PayHandler handler)
		{
			answer.answer(req, handler);
		}
	}
}

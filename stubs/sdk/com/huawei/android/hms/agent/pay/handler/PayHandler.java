// Plain stand-in for the Huawei HMS SDK callback of HMSAgent.Pay.pay (result code only).
package com.huawei.android.hms.agent.pay.handler;

public interface PayHandler {
	void onResult(int retCode);
}

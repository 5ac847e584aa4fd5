// Plain stand-in for the Huawei HMS SDK payment request passed to HMSAgent.Pay.pay.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
	public String productName;
	public String productDesc;
	/** Price in yuan, as "6.00". */
	public String amount;
	public String requestId;
	/** Handed back to the game's server with the paid order. */
	public String extReserved;
}

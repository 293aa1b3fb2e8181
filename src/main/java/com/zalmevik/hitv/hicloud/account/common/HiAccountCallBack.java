/*
 * Outcome of an account call: a success code or a failure message.
 */
package com.zalmevik.hitv.hicloud.account.common;

public interface HiAccountCallBack {
	void onSuccess(int code);

	void onFailure(String message);
}

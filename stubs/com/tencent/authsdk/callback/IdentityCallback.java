/*
 * Stand-in for the Tencent face-verification SDK (com.tencent.authsdk.callback.IdentityCallback):
 * told when the face session has ended.
 */
package com.tencent.authsdk.callback;

import android.content.Intent;

public interface IdentityCallback {

	void onIdentityResult(Intent data);
}

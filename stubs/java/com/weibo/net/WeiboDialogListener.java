/*
 * Stand-in for the microblog SDK's WeiboDialogListener (outside SDK): the outcome of a sign-in.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}

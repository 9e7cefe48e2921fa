package com.autonavi.minimap.sns.snsinterface;

import com.autonavi.minimap.sso.RegisterCallBack;

/**
 * SNS与SSO请求的回调: isOk(动作, 返回的json), isError(动作, null), netCancle()
 */
public interface SNSCallBack extends RegisterCallBack {
}

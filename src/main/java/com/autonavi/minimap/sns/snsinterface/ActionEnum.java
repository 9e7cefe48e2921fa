/*
 * Action names that the request threads pass back to their callbacks, mapped to constants.
 */
package com.autonavi.minimap.sns.snsinterface;

/**
 * 请求的动作: 回调中按动作名区分返回的数据
 */
public enum ActionEnum {
	none,
	// 消息通道
	trafficlist, layerlist, topics, friends, getuserinfo, userinfo, info,
	// 个人资料
	snsSign, modifynick, sex, age, addr, thirdpartymobile, thirdpartyauthmobile,
	// 密码
	getpassword, authpassword, repeat, authcodeBack, resetpassword,
	// 登录与注册
	login, thirdpartylogin, thirdpartynick, regmobile, regauthcode, register;

	/**
	 * 动作名对应的枚举, 不认识的名字(包括空串)返回none
	 */
	public static ActionEnum getAction(String name) {
		// valueOf is case-sensitive and throws for unknown names and for null. So "sex" gives sex,
		// while "Sex" or null gives none.
		try {
			return valueOf(name);
		} catch (Exception e) {
			return none;
		}
	}
}

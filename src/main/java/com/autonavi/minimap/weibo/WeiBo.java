/*
 * Holds a bound sharing account as a provider key plus two stored strings; it is built by WeiBoDB
 * and not changed afterwards.
 */
package com.autonavi.minimap.weibo;

/**
 * 一个绑定的分享账号: 用户名和密码两项存放的是访问令牌与令牌密钥
 */
public class WeiBo {
	private String provider;
	private String username;
	private String pwd;

	public WeiBo(String provider, String username, String pwd) {
		this.provider = provider;
		this.username = username;
		this.pwd = pwd;
	}

	public String getProvider() {
		return provider;
	}

	public String getUsername() {
		return username;
	}

	public String getPwd() {
		return pwd;
	}
}

/*
 * A province entry for the download list, built from a DownCity's download fields; mUpdateAllCity
 * holds its cities, and MapDownloadManager resets their states after deleting all maps.
 */
package com.autonavi.minimap.update;

import java.util.ArrayList;

/**
 * 可下载城市列表
 */
public class DownProvince {
	public DownProvince() {
	}
	
	public DownProvince(DownCity dc) {
		city = dc.getCity();
		durl = dc.durl;
		pinyin = dc.getPinyin();
		version = dc.version;
		jianpin = dc.jianpin;
		size = dc.size;
		code = dc.getPinyin();
	}
	
	String city = "";
	String durl = "";
	String pinyin = "";
	String version = "";
	String jianpin = "";
	long size = 0;
	String code = "";
	ArrayList<DownCity> mUpdateAllCity = new ArrayList<DownCity>();
};

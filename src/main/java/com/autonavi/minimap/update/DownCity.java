/*
 * A City entry for the download list. Its location fields are copied from another City, and it
 * adds a download URL, a byte size, a version, jianpin and an mState flag, which the list adapter
 * mirrors from download tasks and MapDownloadManager resets to -1.
 */
package com.autonavi.minimap.update;

import com.autonavi.minimap.layout.City;

/**
 * 可下载城市列表
 */
public class DownCity extends City {
	public DownCity(City ct) {
		super(ct.getProvince(), ct.getCity(), ct.getCode(), ct.getCx(), ct.getCy(), ct.getLevel(), ct.getInitial(), ct.getPinyin());
	}
	
	public DownCity(DownCity ct) {
		super(ct.getProvince(), ct.getCity(), ct.getCode(), ct.getCx(), ct.getCy(), ct.getLevel(), ct.getInitial(), ct.getPinyin());
		this.durl = ct.durl;
		this.size = ct.size;
		this.version = ct.version;
	}
	
	public DownCity(String province, String city, String code,
            String cx, String cy, String level,
            String initial, String pinyin) {
		super(province, city, code, cx, cy, level, initial, pinyin);
	}
	
	public String durl = "";
	public long size = 0;
	public int mState = -1;// -1 未下载 0 下载中
	public String version = "";
	public String jianpin = "";
};

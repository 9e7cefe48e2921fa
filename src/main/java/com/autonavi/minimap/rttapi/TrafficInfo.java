/*
 * A plain value holder. The factory methods fill every field and start the list with one text.
 */
package com.autonavi.minimap.rttapi;

import java.util.ArrayList;
import java.util.List;

/**
 * One traffic report of the history: when it was heard (yyyyMMddHHmmss), the server's flag and
 * batch time, its text and link.
 */
public class TrafficInfo {
	private String resultFlag;
	private String timestamp;
	private String batchtime;
	private List<String> trafficList = new ArrayList<String>();
	private String url;

	public static TrafficInfo NewTrafficInfo(String resultFlag, String timestamp, String batchtime,
			String trafficListText, String url) {
		TrafficInfo ti = new TrafficInfo();
		ti.resultFlag = resultFlag;
		ti.timestamp = timestamp;
		ti.batchtime = batchtime;
		// getTrafficList returns this list itself, so callers can add more texts after the first.
		ti.trafficList.add(trafficListText);
		ti.url = url;
		return ti;
	}

	public static TrafficInfo NewTrafficInfo(String timestamp, String text) {
		// The short form keeps only the time and the text; the flag, batch time and link become
		// empty strings, not null.
		return NewTrafficInfo("", timestamp, "", text, "");
	}

	public String getResultFlag() {
		return resultFlag;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getBatchtime() {
		return batchtime;
	}

	public List<String> getTrafficList() {
		return trafficList;
	}

	public String getUrl() {
		return url;
	}
}

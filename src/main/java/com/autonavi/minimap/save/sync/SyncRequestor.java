/*
 * Holds the URL that SyncNetDataProvider posts to and the query string it sends as the form field
 * body. Both are fixed at construction.
 */
package com.autonavi.minimap.save.sync;

/**
 * One favourites sync request: the server URL and the query JSON posted as the form field body.
 */
public class SyncRequestor {
	private String url;
	private String query;

	public SyncRequestor(String url, String queryJson) {
		this.url = url;
		this.query = queryJson;
	}

	public String getUrl() {
		return url;
	}

	public String getQuery() {
		return query;
	}
}

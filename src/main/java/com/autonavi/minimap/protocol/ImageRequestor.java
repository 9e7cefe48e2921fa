/*
 * Hands the URL given at construction to the Requestor base through getURL.
 */
package com.autonavi.minimap.protocol;

public class ImageRequestor extends Requestor {
    String mUrl;

    public ImageRequestor(String url) {
        mUrl = url;
    }

    @Override
    public String getURL() {
        return mUrl;
    }
}

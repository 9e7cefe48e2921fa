/*
 * Builds the feedback query from a single content parameter, which setContent encodes once.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.protocol.Requestor;

import java.net.URLEncoder;

/**
 * 意见反馈协议: the feedback text (with the phone number on its own line), URL-encoded.
 */
public class MpsFeedBackRequestor extends Requestor {
    private final String mTag = "t=feedback";

    private String mContent = "";

    @Override
    public String getURL() {
        return mTag + "&content=" + mContent;
    }

    public void setContent(String content) {
        // null maps to an empty parameter instead of reaching the encoder.
        mContent = content == null ? "" : URLEncoder.encode(content);
    }
}

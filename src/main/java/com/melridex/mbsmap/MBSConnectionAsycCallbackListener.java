/*
 * Declares one onSuccess overload per result form plus onFailure. Listeners that expect one form
 * leave the other overloads empty, as the store screens in this program do.
 */
package com.melridex.mbsmap;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Receives the result of an MBSConnection request, in the form its return type asks for: 0 a
 * parsed document, 1 a stream, 2 the path of the saved file, 3 only the tag, 4 the text. Every
 * result carries the request's tag.
 */
public interface MBSConnectionAsycCallbackListener {
	void onSuccess(Document xml, String tag);

	void onSuccess(InputStream stream, String tag);

	void onSuccess(String pathOrText, String tag);

	void onSuccess(String tag);

	void onFailure(String tag);
}

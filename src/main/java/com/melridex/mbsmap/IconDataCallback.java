/*
 * Receives the result of the asynchronous icon download started by IconDataManager.loadIcons and
 * reports it to the manager's listeners. An XML Document reply is handed to parseIcons; each
 * listener in owner.listeners then gets onIconDataUpdate(true) if parsing succeeded and false
 * otherwise, and onFailure sends false to every listener. The callback reads and writes the
 * manager's package-private listeners and loading fields directly, and clearing loading is what
 * lets a later loadIcons call start a new request.
 */
package com.melridex.mbsmap;

import java.io.InputStream;
import java.util.Iterator;

import org.w3c.dom.Document;

public final class IconDataCallback implements MBSConnectionAsycCallbackListener {

	private IconDataManager owner = null;
	public IconDataCallback(IconDataManager manager) {
		owner = manager;
	}

	@Override
	public final void onFailure(String request) {
        if (owner.listeners != null) {
        	int n = owner.listeners.size();
        	if (n > 0) {
        		Iterator<IconDataUpdateListener> it = owner.listeners.iterator();
        		while(it.hasNext()) {
        			IconDataUpdateListener l = (IconDataUpdateListener) it.next();
        			l.onIconDataUpdate(false);
        		}
        	}
        }
        owner.loading = false;
	}

	@Override
	public final void onSuccess(InputStream stream, String url) {
		owner.loading = false;
	}

	
	
	
	@Override
	public final void onSuccess(String json) {
	}

	@Override
	public final void onSuccess(String url, String html) {
		owner.loading = false;
	}

	@Override
	public final void onSuccess(Document xml, String url) {
		// A null document is handled like a failed request, so listeners still get false and
		// loading is cleared.
		if (xml == null) { onFailure(url); return; }
		if (owner.parseIcons(xml)) {
            if (owner.listeners != null) {
            	int n = owner.listeners.size();
            	if (n > 0) {
            		Iterator<IconDataUpdateListener> it = owner.listeners.iterator();
            		while(it.hasNext()) {
            			IconDataUpdateListener l = (IconDataUpdateListener) it.next();
            			l.onIconDataUpdate(true);
            		}
            	}
            }
        } else {
            if (owner.listeners != null) {
            	int n = owner.listeners.size();
            	if (n > 0) {
            		Iterator<IconDataUpdateListener> it = owner.listeners.iterator();
            		while(it.hasNext()) {
            			IconDataUpdateListener l = (IconDataUpdateListener) it.next();
            			l.onIconDataUpdate(false);
            		}
            	}
            }
        }
        owner.loading = false;
	}
}

/*
 * Receives the outcome of a renderer's floor download. Given a file name, it parses the XML into
 * the renderer under the write lock and tells each listener whether parsing succeeded, passing the
 * tag. An error or a null file name reaches every listener as a failure. The renderer's updating
 * flag is cleared after errors, XML documents and file names.
 */
package com.melridex.mbsmap;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import org.w3c.dom.Document;

public final class MapDataCallback implements MBSConnectionAsycCallbackListener {
	private IndoorMapRenderer renderer;

	public MapDataCallback(IndoorMapRenderer r) {
		this.renderer = r;
	}

	public final void onFailure(String error) {
		if ((this.renderer.listeners != null)
				&& (this.renderer.listeners.size() > 0)) {
			Iterator it = this.renderer.listeners.iterator();
			while (it.hasNext()) {
				IndoorMapUpdateListener listnr = (IndoorMapUpdateListener) it
						.next();
				listnr.onIndoorMapDataUpdateFailure(error);
			}
		}
		this.renderer.updating = false;
	}

	public final void onSuccess(String s) {
	}

	/**
	 * Clears the flag without parsing or notifying anyone.
	 */
	public final void onSuccess(Document xmldoc, String tag) {
		this.renderer.updating = false;
	}

	public final void onSuccess(InputStream str, String tag) {
	}

	public final void onSuccess(String filename, String tag) {
		if (filename != null) {
			Document xml = MapHelper.parseXml(filename);
			MapXmlParser parser = new MapXmlParser(this.renderer);
			// Holding the write lock keeps renders from reading the lists while the parser clears
			// and refills them.
			IndoorMapRenderer.writeLock.lock();
			boolean done = parser.parse(xml);
			IndoorMapRenderer.writeLock.unlock();

			if (!done) {
				// A file that failed to parse is removed from disk.
				File f = new File(filename);
				if (f.exists()) {
					f.delete();
				}
			}
			if ((this.renderer.listeners != null)
					&& (this.renderer.listeners.size() > 0)) {
				Iterator i2 = this.renderer.listeners.iterator();
				while (i2.hasNext()) {
					IndoorMapUpdateListener l2 = (IndoorMapUpdateListener) i2
							.next();
					if (done) {
						l2.onIndoorMapDataUpdateSucess(tag);
					} else {
						l2.onIndoorMapDataUpdateFailure(tag);
					}
				}
			}
		} else {
			if (this.renderer.listeners != null
					&& this.renderer.listeners.size() > 0) {
				Iterator i3 = this.renderer.listeners.iterator();
				while (i3.hasNext()) {
					IndoorMapUpdateListener l3 = (IndoorMapUpdateListener) i3
							.next();
					l3.onIndoorMapDataUpdateFailure(tag);
				}
			}
		}
		this.renderer.updating = false;
	}
}

/*
 * Holds the parsed icon shapes downloaded from the server and looks them up by name. loadIcons
 * starts one asynchronous GET at a time, guarded by the loading flag; the shared IconDataCallback
 * later passes the returned XML to parseIcons and notifies the listeners list. parseIcons turns
 * each icon element into a ShapeGroup whose ShapeItem children carry the raw path data and style
 * strings, and findIconByName returns the first group whose style equals the requested name.
 */
package com.melridex.mbsmap;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class IconDataManager implements ITextureLoader {
    /**
     * Stays null until the first icon element is parsed; after that the same list is cleared and
     * refilled by later parses rather than replaced.
     */
    private ArrayList icons = null;
    boolean loading = false;
    private IconDataCallback callback = new IconDataCallback(this);
    ArrayList listeners = null;
    
    public final ShapeGroup findIconByName(String iconName) {
    	if (iconName == null) {
    		return null;
    	}
    	if (icons == null) {
    		return null;
    	}
    	Iterator<ShapeGroup> it = icons.iterator();
    	
    	while(it.hasNext()) {
    		ShapeGroup item = (ShapeGroup)it.next();
    		if ((item != null) && (item.style != null)) {
    			if (item.style.equals(iconName)) {
    				return item;
    			}
    		}
    	}
    	
    	return null;
    }
    
    public final void loadIcons() {
      // While a request is in flight a second call does nothing, so only one download runs at a
      // time; the callback clears the flag when the request ends.
      if (!loading) { 
        loading = true;
    	MBSConnection connection = new MBSConnection((MBSConnectionAsycCallbackListener) callback);
    	connection.setCacheTimeOut(2592000); // 24 * 3600 * 30
    	connection.setCheckServerTime(true);
    	String iconUrl = MBSNetDataDownload.getAllIconUrl();
    	connection.asyncGet(iconUrl);
      }
    }

    public final boolean hasIcons() {
    	return ((icons != null) && (icons.size() > 0));
    }
    
    public final boolean parseIcons(Document xml) {
		if (xml == null) {
			return false;
		} else if (icons != null) {
			// Earlier icons are dropped before parsing, so if parsing throws partway the list
			// holds only the icons added before the exception.
			if (icons.size() > 0) {
			   icons.clear();
			}
		}
		try {
			Element iconsElement = xml.getDocumentElement();
			if (iconsElement == null) {
				return false;
			}
			NodeList iconNodes = iconsElement.getElementsByTagName("icon");
            for (int i = 0, n = iconNodes.getLength(); i < n; i++) {
                Element iconElement = (Element) iconNodes.item(i);
                ShapeGroup icon = new ShapeGroup();
                icon.style = iconElement.getAttribute("nm");
                String sz = iconElement.getAttribute("size");
                if ((sz == null) || (sz.length() <= 0)) {
                	
                } else {
                	// Integer.valueOf throws NumberFormatException on non-numeric text, and the
                	// catch below turns that into a false result.
                	icon.scale = Integer.valueOf(sz);
                }
                // getElementsByTagName searches all descendants, so path elements nested at any
                // depth inside the icon are collected.
                NodeList shapeNodes = iconElement.getElementsByTagName("path");
                int m = shapeNodes.getLength();
                for (int j = 0; j < m; j++) {
                	Element shapeElement = (Element) shapeNodes.item(j);
                	if (shapeElement == null) {
                		continue;
                	}
                	String strPath = shapeElement.getAttribute("d");
                	String strStyle = shapeElement.getAttribute("style");
                    shapeElement.getAttribute("clip-rule");
                	if (strPath != null) {
                      ShapeItem item = new ShapeItem(icon);
                      item.style = strStyle;
                      item.pathData = strPath;
                      if (icon.shapes == null) {
                    	  icon.shapes = new ArrayList<ShapeItem>();
                      }
                      icon.shapes.add(item);
                	}
                }
                // add the icon to the icon list
                if (icon != null) {
                	if (icons == null) {
                		icons = new ArrayList<ShapeGroup>();
                	}
                	icons.add(icon);
                }
            }
            return true;
		} catch (Exception e) {
			return false;
		}
	}
}

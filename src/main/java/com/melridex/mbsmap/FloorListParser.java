/*
 * Reads floor elements from a parsed XML document into FloorInfo objects and, when imageFlag is
 * set, into a flat image URL list kept four per floor. parseFloors fills the package-visible
 * fields floors, imageUrls and rootAttribute, which callers read afterwards.
 */
package com.melridex.mbsmap;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FloorListParser {
    ArrayList floors = null;
    ArrayList imageUrls = null;
    String rootAttribute = null;
    
	public boolean parseFloors(Document doc, boolean imageFlag) {
		if (doc == null) {
			return false;
		} else if(floors != null && floors.size() > 0) {
			return true;
		}

		try {
			final Element root = doc.getDocumentElement();
			if (root != null) {
				if(imageFlag) {
					rootAttribute = root.getAttribute(Base64Codec.decode("YmFzZXVybA"));
					if(imageUrls != null) {
						imageUrls.clear();
					} else {
						imageUrls = new ArrayList();
					}
				}
				final NodeList floorArr = root.getElementsByTagName("floor");
				for(int j = 0; j < floorArr.getLength(); ++j)
				{
					final Element curFloorElem = (Element)floorArr.item(j);
					FloorInfo mFloorInfo = null;
					final FloorInfo info = new FloorInfo();
					info.mId = curFloorElem.getAttribute("id");
					info.mNm = curFloorElem.getAttribute("nm");
					info.mBrief= curFloorElem.getAttribute("brief");
					info.mX= curFloorElem.getAttribute("x");
					info.mY= curFloorElem.getAttribute("y");
					info.mCX= curFloorElem.getAttribute("cx");
					info.mCY= curFloorElem.getAttribute("cy");
					String nar = curFloorElem.getAttribute("nar");
					// A missing nar attribute gives an empty string and mNar is not assigned; a
					// non-numeric one throws, is caught below, and the method returns false with
					// the earlier floors kept.
					if(nar != null && !nar.equals("")) {
						info.mNar = Float.valueOf(nar);
					}
					mFloorInfo = info;
					
					if(mFloorInfo != null) {
						if(floors == null) {
							floors = new ArrayList();
						}
						floors.add(mFloorInfo);
					}
					
					if(imageFlag) {
						// always four entries per floor, padded with null
						final NodeList floorPics = curFloorElem.getElementsByTagName("img");
						if(floorPics != null) {
							int count = floorPics.getLength();
							if(count > 4) count = 4;
							for(int index = 0; index < count; index++) {
								final Element curPicElem = (Element)floorPics.item(index);
								String imgUrl = curPicElem.getAttribute("url");
								if(imgUrl != null) {
									imageUrls.add(imgUrl);
								}
							}
							// Example: a floor with two img elements adds two URLs and then two
							// nulls, so floor k's images always sit at indices 4k to 4k+3.
							if(count < 4) {
								count = 4 - count;
								for(int index = 0; index < count; index++) {
									imageUrls.add(null);
								}
							}
						}
					}
				}
				return true;
			}
		} catch(Exception e) {
		}
		return false;
	}
}

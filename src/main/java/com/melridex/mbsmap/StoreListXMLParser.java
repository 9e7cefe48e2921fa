/*
 * Turns a store-list XML document into MBSStoreItemInfo objects and, for a grouped index, a list
 * of MBSGroupedItem labels. parseStore clears any previous stores, passes the value of a root
 * attribute named by Base64Codec.decode to the shared ConnectionManager as its cache path, then
 * either walks each group element or reads all store elements at once. Each label records the
 * first character of its group id and the position in storeList where that group's stores begin,
 * so a caller can jump from a label to its stores.
 */
package com.melridex.mbsmap;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StoreListXMLParser {
      private String baseUrl = null;
      private ArrayList storeList = null;
      private ArrayList groupedLabels = null;
      
      private int parseStores(Element groupElement) {
          NodeList storeNodes = groupElement.getElementsByTagName(MBSStoreItemInfo.STORE_ENTITY_NAME);
          int count = storeNodes.getLength();
          for (int i = 0; i < count; i++) {
            Element storeElement = (Element) storeNodes.item(i);
            MBSStoreItemInfo store = new MBSStoreItemInfo();
            store.mId = storeElement.getAttribute("id");
            store.mNm = storeElement.getAttribute("nm");
            store.mFrnm = storeElement.getAttribute("frnm");
            store.mFrno = storeElement.getAttribute("frno");
            store.mRno  = storeElement.getAttribute("rno");
            store.mLogo = storeElement.getAttribute("logo");
            store.mFocuscount = storeElement.getAttribute("focus_count");
            // A missing focus_count attribute reads as an empty string, which is stored as "0".
            if ("".equals(store.mFocuscount)) {
                store.mFocuscount = "0";
            }
            
            if (store != null) {
        	if (this.storeList == null) {
                  this.storeList = new ArrayList();
        	}
                this.storeList.add(store);
            }
          }
          // Returns how many store elements were found, which parseStore adds up to get each
          // group's starting position.
          return count;
      }
      
      public ArrayList getGroupedLabels() { 
    	  return this.groupedLabels;
      }
      
      
      public ArrayList getStoreList() {
        return this.storeList;
      }
      
      public boolean parseStore(Document xml, boolean isGroupedIndex) {
        if (xml == null) {
           return false;
        } else if (this.storeList != null) {
           if (this.storeList.size() > 0) {
              this.storeList.clear();
           }
        }
        
        try {
          Element documentElement = xml.getDocumentElement();
          if (documentElement == null) {
        	  return false;
          }
          
          baseUrl = (String) documentElement.getAttribute(Base64Codec.decode("YmFzZXVybA"));
          if (baseUrl != null) {
    	     ConnectionManagerHolder.connectionManager.setCachePath(baseUrl);
          }
          if (isGroupedIndex) {
             NodeList groupNodes = documentElement.getElementsByTagName("group");
             if (groupNodes == null) {
            	 return false;
             }
             int count = groupNodes.getLength();
             int _n = 0;
             
             for (int i = 0; i < count; i++) {
               Element groupElement = (Element) groupNodes.item(i);
               String labelId = groupElement.getAttribute("id");
               if ((labelId != null) && (labelId.length() > 0)) {
             	  // Only the first character of the id is kept, e.g. id "B1" gives label 'B'; a
             	  // group with an empty id gets no label, but its stores are still counted into
             	  // the running position.
             	  char label = labelId.charAt(0); 
             	  MBSGroupedItem item = new MBSGroupedItem(label, _n);
             	  if (item != null) { 
             		if (groupedLabels == null) {
                       groupedLabels = new ArrayList();
             		}
             		groupedLabels.add(item);
             	  }
               }
               _n += parseStores(groupElement);
             }  
          } else {
        	// Without grouping, every store element under the root is read in document order and
        	// no labels are made.
        	parseStores(documentElement);
          }
        } catch (Exception e) {
        	return false;
        }
        return true;
      }
}

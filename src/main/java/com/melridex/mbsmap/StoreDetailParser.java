/*
 * Reads one store's details from an XML document into a StoreDetailInfo, once per parser instance.
 * Attributes of the root element give the id, position and phone, and a single brand element and a
 * single mall element fill the brand and mall fields. The value of an attribute whose name comes
 * from Base64Codec.decode is passed to the shared ConnectionManager as its cache path.
 */
package com.melridex.mbsmap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StoreDetailParser {
  private StoreDetailInfo storeInfo = null;
  
  public StoreDetailInfo getStoreInfo() {
     return this.storeInfo;	  
  }
  
  public boolean parse(Document xml) {
	    if (xml == null) {
	      return false;
	    } else if(storeInfo != null) {
	      // A parser keeps its first result and ignores later documents, so another store needs a
	      // new parser.
	      return true; // already got it
	    }
	    
	    String base_url;
	    try {
	      Element documentElement = xml.getDocumentElement();
	      if (documentElement == null) {
	    	  return false;
	      }
	      
	      storeInfo = new StoreDetailInfo();
	      storeInfo.id = documentElement.getAttribute("id");
	      storeInfo.mPos = documentElement.getAttribute("pos");
	      storeInfo.mTel = documentElement.getAttribute("tel");
	      
	      base_url = documentElement.getAttribute(Base64Codec.decode("YmFzZXVybA"));
	      
	      NodeList brandNodes = documentElement.getElementsByTagName("brand");
	      // With zero or several brand elements the brand fields stay unset; the same holds for
	      // mall below.
	      if ((brandNodes != null) && (brandNodes.getLength() == 1)) {
	         Element brand = (Element) brandNodes.item(0);
	    	 if (brand != null) {
	    		 storeInfo.mBrandNm = brand.getAttribute("nm");
	    		 storeInfo.mLogo = brand.getAttribute("logo");
	    		 storeInfo.mBrandBrief = brand.getAttribute("brief");
	    	 }
	      } 
	      
	      NodeList mallNodes = documentElement.getElementsByTagName("mall");
	      if ((mallNodes != null) && (mallNodes.getLength() == 1)) {
	         Element mall = (Element) mallNodes.item(0);
	    	 if (mall != null) {
	    		 storeInfo.mMallNm = mall.getAttribute("nm");
	    		 storeInfo.mMallAddr = mall.getAttribute("addr");
	    		 storeInfo.lat = mall.getAttribute("lat");
	    		 storeInfo.lng = mall.getAttribute("lng");
	    	 }
	      }
	      
	    } catch (Exception e) {
	    	return false;
	    }
	    if (base_url != null) {
	    	ConnectionManager cm = ConnectionManagerHolder.connectionManager;
	    	cm.setCachePath(base_url);
	    }
	    
		return true;
	  }
}

/*
 * Converts route items to and from XML for three kinds of route, chosen by route_type: 0 is a bus
 * line, 1 is a navigation path and 2 is a multi-section bus path. Writing goes through addToXML,
 * which hands the item to a per-kind writer; that writer emits one item element holding id and
 * route_type attributes, then the shared fields, then a route_data subtree. Reading is
 * incremental: the caller's pull loop calls initDataFromXML once per start tag, and the per-kind
 * reader fills in whatever that tag carries. The static counters index and index2 and the two
 * current-section fields keep position between those calls, so tags must arrive in document order
 * and all parses share that state.
 */
package com.autonavi.minimap.save.helper;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPathSection;
import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationSection;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.data.Station;
import com.autonavi.minimap.map.GeoPoint;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static; the readers rely on static fields that persist from one call to the
 * next.
 */
public class XmlRouteItemUtils {
	
	/**
	 * 按route_type保存: 2 = busPath, 1 = navi, 0 = bus
	 */
	public static void addToXML(XmlSerializer s, RouteItem item) {
		// A null serializer writes nothing, but item is dereferenced without a check and must not
		// be null.
		if (s == null) {
			return;
		}
		// A route_type outside 0 to 2 writes no element at all.
		if (item.route_type == 2) {
			busPathToXML(s, item);
		} else if (item.route_type == 1) {
			navigationPathToXML(s, item);
		} else if (item.route_type == 0) {
			buslineToXML(s, item);
		}
	}


	/**
	 * The dispatch reads item.route_type, so the caller must set it before passing the first child
	 * tag. Each call handles one start tag, and a tag the chosen reader does not know is ignored.
	 */
	public static void initDataFromXML( XmlPullParser parser, String curTagName, RouteItem item) {
		// A null parser or tag name returns with the item unchanged.
		if (parser == null || curTagName == null) {
			return;
		}
		
		if (item.route_type == 0) {
			buslineFromXML(parser, curTagName, item);
		} else if(item.route_type == 1) {
			navigationPathFromXML(parser, curTagName, item);
		} else if(item.route_type == 2) {
			busPathFromXML(parser, curTagName, item);
		}
		
	}
	/**
	 * Writes the fields shared by bus-path and navigation items; busline items do not use it.
	 * from_poi, to_poi and their mPoint must be non-null. The POIs are written as attributes on
	 * empty elements, so PoiFromXML can read them from the start tag alone. A serializer exception
	 * is printed and the remaining tags are skipped.
	 */
	private static void memberToXML(XmlSerializer s, RouteItem item) {
		try {
			s.startTag("", "route_name");
			xmlAddText(s, item.route_name);
			s.endTag("", "route_name");
			
			s.startTag("", "method");
			xmlAddText(s, Integer.toString(item.method));
			s.endTag("", "method");
			
			s.startTag("", "start_x");
			xmlAddText(s, Integer.toString(item.start_x));
			s.endTag("", "start_x");
			
			s.startTag("", "start_y");
			xmlAddText(s, Integer.toString(item.start_y));
			s.endTag("", "start_y");
			
			s.startTag("", "end_x");
			xmlAddText(s, Integer.toString(item.end_x));
			s.endTag("", "end_x");
			
			s.startTag("", "end_y");
			xmlAddText(s, Integer.toString(item.end_y));
			s.endTag("", "end_y");
			
			s.startTag("", "from_poi");
			
			xmlAddattribute(s, "mId", item.from_poi.mId);
			xmlAddattribute(s, "mName", item.from_poi.getmName());
			
			xmlAddattribute(s, "mCityCode", item.from_poi.mCityCode);
			xmlAddattribute(s, "mCityName", item.from_poi.mCityName);
			xmlAddattribute(s, "mx", Integer.toString(item.from_poi.mPoint.x));
			xmlAddattribute(s, "my", Integer.toString(item.from_poi.mPoint.y));
			s.endTag("", "from_poi");
			
			s.startTag("", "to_poi");
			xmlAddattribute(s, "mId", item.to_poi.mId);
			xmlAddattribute(s, "mName", item.to_poi.getmName());
			xmlAddattribute(s, "mCityCode", item.to_poi.mCityCode);
			xmlAddattribute(s, "mCityName", item.to_poi.mCityName);
			xmlAddattribute(s, "mx", Integer.toString(item.to_poi.mPoint.x));
			xmlAddattribute(s, "my", Integer.toString(item.to_poi.mPoint.y));
			s.endTag("", "to_poi");
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * The bus-path section opened by the most recent busPathSection tag. Later mStationNum,
	 * station, mPointNum and point tags write into it, so they must follow their own section tag.
	 */
	static BusPathSection tmpBusPathSection = null;
	/**
	 * Write position inside the current section's station or point arrays. Count and container
	 * tags reset it, and the navigation reader uses the same counter.
	 */
	static int index2 = 0;
	/**
	 * Each branch handles one start tag. Branches that call nextText read the element's text and
	 * move past its end tag. Branches that read attributes leave the parser on the start tag, so
	 * the caller goes on to their child tags.
	 */
	private static void busPathFromXML( XmlPullParser parser, String curTagName, RouteItem item) {
		String curData;
		
		try {
			if (curTagName.equalsIgnoreCase("method")) {
				item.method = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("route_name")) {
				curData = parser.nextText();
				item.route_name = curData;
			} else if (curTagName.equalsIgnoreCase("start_x")) {
				item.start_x = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("start_y")) {
				item.start_y = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("end_x")) {
				item.end_x = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("end_y")) {
				item.end_y = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("from_poi")) {
				// Both POI tags go to PoiFromXML, which uses the tag name to pick which end to
				// fill.
				PoiFromXML(parser, curTagName, item);
			} else if (curTagName.equalsIgnoreCase("to_poi")) {
				PoiFromXML(parser, curTagName, item);
			}
			
			else if (curTagName.equalsIgnoreCase("route_data")) {
				// Starts a fresh BusPath. Every later branch casts route_data to BusPath, so a
				// data tag that arrives before this one throws, and the catch at the end of the
				// method swallows it.
				item.route_data = new BusPath();
				
			} else if (curTagName.equalsIgnoreCase("mDataLength")) {
				curData = parser.nextText();
				((BusPath) item.route_data).mDataLength = strToInteger(curData);
			} else if (curTagName.equalsIgnoreCase("mSectionNum")) {
				// The count sizes the section array before any section is read. For example,
				// mSectionNum 3 allocates three slots and resets index to 0, so the next three
				// busPathSection tags fill slots 0, 1 and 2.
				int num = strToInteger(parser.nextText());
				((BusPath) item.route_data).mSectionNum = num;
				((BusPath) item.route_data).mPathSections = new BusPathSection[num];
				index = 0;
			} else if (curTagName.equalsIgnoreCase("mTotalLength")) {
				int tmp = strToInteger(parser.nextText());
				((BusPath) item.route_data).mTotalLength = tmp;
				// route_len is kept equal to the path's total length so the item reports it
				// without a cast.
				item.route_len = tmp;
			} else if (curTagName.equalsIgnoreCase("mStartWalkLength")) {
				curData = parser.nextText();
				((BusPath) item.route_data).mStartWalkLength = strToInteger(curData);
			} else if (curTagName.equalsIgnoreCase("mEndWalkLength")) {
				curData = parser.nextText();
				((BusPath) item.route_data).mEndWalkLength = strToInteger(curData);
			} else if (curTagName.equalsIgnoreCase("mPathSections")) {
				// Resets index a second time, because the writer emits this container right after
				// the counts.
				index = 0;	
			} else if (curTagName.equalsIgnoreCase("busPathSection")) {
				// A section is built only from its attributes and stored at index. Its stations
				// and points come from later tags through tmpBusPathSection. If sections outnumber
				// mSectionNum, the store throws and the exception is swallowed.
				tmpBusPathSection = new BusPathSection();

				String dataLen = parser.getAttributeValue("", "mDataLength");
				// A missing or non-numeric attribute becomes -1 through strToInteger.
				tmpBusPathSection.mDataLength = strToInteger(dataLen);

				tmpBusPathSection.mSectionName = parser.getAttributeValue("", "mSectionName");
				tmpBusPathSection.mStartName = parser.getAttributeValue("", "mStartName");
				tmpBusPathSection.mEndName = parser.getAttributeValue("", "mEndName");
				
				dataLen = parser.getAttributeValue("", "mPathLength");
				tmpBusPathSection.mPathLength = strToInteger(dataLen);

				((BusPath) item.route_data).mPathSections[index] = tmpBusPathSection;
				index++;			
			} else if (curTagName.equalsIgnoreCase("mStationNum")) {
				// Sizes mStations for this section only. A negative count, for example -1 from a
				// missing value, makes the allocation throw, and the exception is swallowed.
				int num = strToInteger(parser.nextText());
				tmpBusPathSection.mStationNum = num;
				tmpBusPathSection.mStations = new Station[num];
				index2 = 0;
		
			} else if (curTagName.equalsIgnoreCase("mStations")) {
				
				index2 = 0;
			} else if (curTagName.equalsIgnoreCase("station")) {
			
				// Station attributes are read from the start tag; the element has no text to
				// consume.
				String name = parser.getAttributeValue("", "mName");
				String strX = parser.getAttributeValue("", "mX");
				String strY = parser.getAttributeValue("", "mY");
				tmpBusPathSection.mStations[index2] = new Station();
				tmpBusPathSection.mStations[index2].mName = name;
				tmpBusPathSection.mStations[index2].mX = strToInteger(strX);
				tmpBusPathSection.mStations[index2].mY = strToInteger(strY);
				index2++;			
			} else if (curTagName.equalsIgnoreCase("mPointNum")) {
				// The x and y arrays are allocated together with the same length, so point tags
				// can fill both at one index.
				int num = strToInteger(parser.nextText());
				tmpBusPathSection.mPointNum = num;
				
				tmpBusPathSection.mXs = new int[num];
				tmpBusPathSection.mYs = new int[num];
				index2 = 0;
		
			} else if (curTagName.equalsIgnoreCase("points")) {			
				index2 = 0;
				
			} else if (curTagName.equalsIgnoreCase("point")) {
				// Each point fills slot index2 in both arrays. For example, after mPointNum 2, the
				// first point goes to slot 0 and the second to slot 1.
				String strX = parser.getAttributeValue("", "x");
				String strY = parser.getAttributeValue("", "y");
				tmpBusPathSection.mXs[index2] = strToInteger(strX);
				tmpBusPathSection.mYs[index2] = strToInteger(strY);
				index2++;
				
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * 保存busPath数据
	 */
	private static void busPathToXML(XmlSerializer s, RouteItem item) {
		BusPath item_data;
		
		try {
			
			// Counts are written before their containers so the reader allocates arrays before
			// entries arrive. Changing this order would leave the reader with null arrays.
			s.startTag("", "item");
			
			xmlAddattribute(s, "id", item.id);
			xmlAddattribute(s, "route_type", Integer.toString(item.route_type));
			
			memberToXML(s, item);
			
			item_data = (BusPath)item.route_data;
			s.startTag("", "route_data");	

			// A null route_data still gets an empty route_data element. Reading it back creates a
			// BusPath that keeps its default field values.
			if (item_data == null) {
				s.endTag("", "route_data");	
				s.endTag("", "item");	
				return;
			}
			
			s.startTag("", "mDataLength");	
			xmlAddText(s, Integer.toString(item_data.mDataLength));
			s.endTag("", "mDataLength");	
			
			s.startTag("", "mSectionNum");	
			xmlAddText(s, Integer.toString(item_data.mSectionNum));
			s.endTag("", "mSectionNum");
			
			s.startTag("", "mTotalLength");	
			xmlAddText(s, Integer.toString(item_data.mTotalLength));
			s.endTag("", "mTotalLength");	
			
			s.startTag("", "mStartWalkLength");	
			xmlAddText(s, Integer.toString(item_data.mStartWalkLength));
			s.endTag("", "mStartWalkLength");	
			
			s.startTag("", "mEndWalkLength");	
			xmlAddText(s, Integer.toString(item_data.mEndWalkLength));
			s.endTag("", "mEndWalkLength");	
			
			s.startTag("", "mPathSections");	

			// The loop runs over mPathSections.length, while the reader sizes its array from the
			// mSectionNum written above. The two must agree for a round trip.
			for (int i = 0; i < item_data.mPathSections.length; i++) {
				BusPathSection tmpSection = item_data.mPathSections[i];
				
				s.startTag("", "busPathSection");	
				xmlAddattribute(s, "mDataLength", Integer.toString(item_data.mPathSections[i].mDataLength));
				xmlAddattribute(s, "mSectionName", tmpSection.mSectionName);
				xmlAddattribute(s, "mStartName", tmpSection.mStartName);
				xmlAddattribute(s, "mEndName", tmpSection.mEndName);
				xmlAddattribute(s, "mPathLength", Integer.toString(tmpSection.mPathLength));
				
				s.startTag("", "mStationNum");	
				xmlAddText(s, Integer.toString(tmpSection.mStationNum));
				s.endTag("", "mStationNum");	
				
				s.startTag("", "mStations");	
				// This loop runs by mStationNum, so mStations must hold at least that many
				// non-null entries.
				for(int j = 0; j < tmpSection.mStationNum; j++) {
					s.startTag("", "station");	
					
					xmlAddattribute(s, "mName", tmpSection.mStations[j].mName);

					// Writes directly to the serializer, since Integer.toString never yields null.
					s.attribute("", "mX", Integer.toString(tmpSection.mStations[j].mX));
					s.attribute("", "mY", Integer.toString(tmpSection.mStations[j].mY));
					
					s.endTag("", "station");	
				}
				s.endTag("", "mStations");	
				
				s.startTag("", "mPointNum");	
				xmlAddText(s, Integer.toString(tmpSection.mPointNum));
				s.endTag("", "mPointNum");	
				
				s.startTag("", "points");	
				// mXs and mYs must each hold at least mPointNum entries.
				for(int k = 0; k < tmpSection.mPointNum; k++) {
					s.startTag("", "point");
					xmlAddattribute(s, "x", Integer.toString(tmpSection.mXs[k]));
					xmlAddattribute(s, "y", Integer.toString(tmpSection.mYs[k]));
					s.endTag("", "point");	
				}
				s.endTag("", "points");	
				
				s.endTag("", "busPathSection");
			}
			
			
			s.endTag("", "mPathSections");
			
			s.endTag("", "route_data");
			s.endTag("", "item");	
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Reads every value from the current start tag's attributes and does not advance the parser.
	 * Each call replaces the previous POI object. getAttributeValue returns null for an absent
	 * attribute; memberToXML never writes mAddr, so it is read as null from files this class
	 * produces.
	 */
	private static void PoiFromXML(XmlPullParser parser, String curTagName, RouteItem item) {
		if (curTagName.equalsIgnoreCase("from_poi")) {
			item.from_poi = new POI();
			item.from_poi.mId = parser.getAttributeValue("", "mId");
			item.from_poi.setmName(parser.getAttributeValue("", "mName"), true);
			item.from_poi.setmAddr(parser.getAttributeValue("", "mAddr"), true);
			
			item.from_poi.mCityCode = parser.getAttributeValue("", "mCityCode");
			item.from_poi.mCityName = parser.getAttributeValue("", "mCityName");
		
			String strX = parser.getAttributeValue("", "mx");
			String strY = parser.getAttributeValue("", "my");
			item.from_poi.mPoint = new GeoPoint();
			// Absent coordinates become -1 through strToInteger.
			item.from_poi.mPoint.x = strToInteger(strX);
			item.from_poi.mPoint.y = strToInteger(strY);
		} else if (curTagName.equalsIgnoreCase("to_poi")) {
			item.to_poi = new POI();
			item.to_poi.mId = parser.getAttributeValue("", "mId");
			item.to_poi.setmName(parser.getAttributeValue("", "mName"), true);
			item.to_poi.setmAddr(parser.getAttributeValue("", "mAddr"), true);
			
			item.to_poi.mCityCode = parser.getAttributeValue("", "mCityCode");
			item.to_poi.mCityName = parser.getAttributeValue("", "mCityName");

			String strX = parser.getAttributeValue("", "mx");
			String strY = parser.getAttributeValue("", "my");
			item.to_poi.mPoint = new GeoPoint();
			item.to_poi.mPoint.x = strToInteger(strX);
			item.to_poi.mPoint.y = strToInteger(strY);
		}
	}
	
	/**
	 * The navigation section opened by the latest navigationSection tag; mPointNum and point tags
	 * that follow write into it.
	 */
	static NavigationSection tmpNaviPathSection = null;
	/**
	 * Write position in the top-level arrays: sections for both path kinds, and coordinates or
	 * stations for bus lines. All three readers share it.
	 */
	static int index = 0;
	/**
	 * Same tag-by-tag scheme as busPathFromXML, but for NavigationPath. Sections carry only
	 * points, and the point counter is index2.
	 */
	private static void navigationPathFromXML( XmlPullParser parser, String curTagName, RouteItem item) {
		String curData;
		
		try {
			if (curTagName.equalsIgnoreCase("method")) {
				item.method = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("route_name")) {
				curData = parser.nextText();
				item.route_name = curData;
			} else if (curTagName.equalsIgnoreCase("start_x")) {
				item.start_x = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("start_y")) {
				item.start_y = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("end_x")) {
				item.end_x = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("end_y")) {
				item.end_y = strToInteger(parser.nextText());
			} else if (curTagName.equalsIgnoreCase("from_poi")) {
				PoiFromXML(parser, curTagName, item);
			} else if (curTagName.equalsIgnoreCase("to_poi")) {
				PoiFromXML(parser, curTagName, item);
			}
			
			else if (curTagName.equalsIgnoreCase("route_data")) {
				// Later tags cast route_data to NavigationPath. If this tag has not been seen,
				// they throw and the exception is swallowed.
				item.route_data = new NavigationPath();
				
			} else if (curTagName.equalsIgnoreCase("mDataLength")) {
				curData = parser.nextText();
				((NavigationPath) item.route_data).mDataLength = strToInteger(curData);
			} else if (curTagName.equalsIgnoreCase("mSectionNum")) {
				// For example, mSectionNum 2 allocates two section slots and resets index, so two
				// navigationSection tags fill slots 0 and 1.
				int num = strToInteger(parser.nextText());
				((NavigationPath) item.route_data).mSectionNum = num;
				((NavigationPath) item.route_data).mSections = new NavigationSection[num];
				index = 0;
			} else if (curTagName.equalsIgnoreCase("mPathlength")) {
				// Matching ignores case. As a tag, this name appears only at path level; a
				// section's length arrives as an attribute.
				int tmp = strToInteger(parser.nextText());
				((NavigationPath) item.route_data).mPathlength = tmp;
				item.route_len = tmp;
			} else if (curTagName.equalsIgnoreCase("mSections")) {
				index = 0;	
			} else if (curTagName.equalsIgnoreCase("navigationSection")) {
				// Sections come from attributes, with the same overflow behaviour as bus-path
				// sections.
				tmpNaviPathSection = new NavigationSection();

				String action = parser.getAttributeValue("", "mNavigtionAction");
				// The writer stores the signed byte value. For example, the text "-3" parses to
				// -3, masking with 0xff gives 253, and the cast gives back -3. An absent attribute
				// gives -1, which becomes the byte -1.
				tmpNaviPathSection.mNavigtionAction = (byte)(strToInteger(action) & 0xff);
				tmpNaviPathSection.mStreetName = parser.getAttributeValue("", "mStreetName");

				String dataLen = parser.getAttributeValue("", "mDataLength");
				tmpNaviPathSection.mDataLength = strToInteger(dataLen);
				
				dataLen = parser.getAttributeValue("", "mPathlength");
				tmpNaviPathSection.mPathlength = strToInteger(dataLen);

				((NavigationPath) item.route_data).mSections[index] = tmpNaviPathSection;
				index++;			
			} else if (curTagName.equalsIgnoreCase("mPointNum")) {
				int num = strToInteger(parser.nextText());
				// Sizes both coordinate arrays of the current section and restarts index2.
				tmpNaviPathSection.mPointNum = num;
				
				tmpNaviPathSection.mXs = new int[num];
				tmpNaviPathSection.mYs = new int[num];
				index2 = 0;
		
			} else if (curTagName.equalsIgnoreCase("points")) {			
				index2 = 0;
				
			} else if (curTagName.equalsIgnoreCase("point")) {
				String strX = parser.getAttributeValue("", "x");
				String strY = parser.getAttributeValue("", "y");
				tmpNaviPathSection.mXs[index2] = strToInteger(strX);
				tmpNaviPathSection.mYs[index2] = strToInteger(strY);
				index2++;
				
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * 保存navi数据
	 */
	private static void navigationPathToXML(XmlSerializer s, RouteItem item) {
		NavigationPath navi_data;
		
		try {
			// Navigation items also carry method as an attribute of item. The reader reads only
			// the method child element that memberToXML writes.
			s.startTag("", "item");
			xmlAddattribute(s, "id", item.id);
			xmlAddattribute(s, "route_type", Integer.toString(item.route_type));
			
			xmlAddattribute(s, "method", Integer.toString(item.method));
			memberToXML(s, item);
			
			navi_data = (NavigationPath)item.route_data;
			//navi:
			s.startTag("", "route_data");	
			// A null route_data writes an empty route_data element and closes item, as the other
			// writers do.
			if (navi_data == null) {
				s.endTag("", "route_data");	
				s.endTag("", "item");	
				return;
			}
			
			s.startTag("", "mDataLength");	
			
			xmlAddText(s, Integer.toString(navi_data.mDataLength));
			s.endTag("", "mDataLength");	
			
			s.startTag("", "mSectionNum");	
			xmlAddText(s, Integer.toString(navi_data.mSectionNum));
			s.endTag("", "mSectionNum");
			
			s.startTag("", "mPathlength");	
			xmlAddText(s, Integer.toString(navi_data.mPathlength));
			s.endTag("", "mPathlength");	
			
			s.startTag("", "mSections");	

			// Iterates by the array length, so mSectionNum should match it for the reader to
			// allocate enough slots.
			for (int i = 0; i < navi_data.mSections.length; i++) {
				NavigationSection tmpSection = navi_data.mSections[i];
				s.startTag("", "navigationSection");	
				// Byte.toString writes signed text, for example -56 for the stored byte of 200;
				// the reader's mask and cast restore the same byte.
				xmlAddattribute(s, "mNavigtionAction", Byte.toString(tmpSection.mNavigtionAction));
				xmlAddattribute(s, "mStreetName", navi_data.mSections[i].mStreetName);
				xmlAddattribute(s, "mDataLength", Integer.toString(tmpSection.mDataLength));
				xmlAddattribute(s, "mPathlength", Integer.toString(tmpSection.mPathlength));	
				
				s.startTag("", "mPointNum");	
				xmlAddText(s, Integer.toString(tmpSection.mPointNum));
				s.endTag("", "mPointNum");	
				
				s.startTag("", "points");	
				for(int k = 0; k < tmpSection.mPointNum; k++) {
					s.startTag("", "point");
					xmlAddattribute(s, "x", Integer.toString(tmpSection.mXs[k]));
					xmlAddattribute(s, "y", Integer.toString(tmpSection.mYs[k]));
					s.endTag("", "point");	
				}
				s.endTag("", "points");	
				
				s.endTag("", "navigationSection");
			}
			
			s.endTag("", "mSections");
			
			s.endTag("", "route_data");	
			s.endTag("", "item");	
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	
	}
	
	/**
	 * 初始化bus数据
	 */
	private static void buslineFromXML( XmlPullParser parser, String curTagName, RouteItem item) {
		String curData;
		
		try {
			// Bus lines store only route_name outside route_data: there is no method, there are no
			// endpoints and no POIs, because buslineToXML writes none of them.
			if (curTagName.equalsIgnoreCase("route_name")) {
				curData = parser.nextText();
				item.route_name = curData;
				
			} else if (curTagName.equalsIgnoreCase("route_data")) {
				item.route_data = new Bus();
				
			} else if (curTagName.equalsIgnoreCase("name")) {
				curData = parser.nextText();
				((Bus) item.route_data).name = curData;
			} else if (curTagName.equalsIgnoreCase("key_name")) {
				curData = parser.nextText();
				((Bus) item.route_data).key_name = curData;
			} else if (curTagName.equalsIgnoreCase("startName")) {
				curData = parser.nextText();
				((Bus) item.route_data).startName = curData;
			} else if (curTagName.equalsIgnoreCase("endName")) {
				curData = parser.nextText();
				((Bus) item.route_data).endName = curData;
			} else if (curTagName.equalsIgnoreCase("start_time")) {
				curData = parser.nextText();
				((Bus) item.route_data).start_time = strToInteger(curData);
			} else if (curTagName.equalsIgnoreCase("end_time")) {
				curData = parser.nextText();
				((Bus) item.route_data).end_time = strToInteger(curData);
			} else if (curTagName.equalsIgnoreCase("length")) {
				int tmp = strToInteger(parser.nextText());
				((Bus) item.route_data).length = tmp;
				item.route_len = tmp;
			} else if (curTagName.equalsIgnoreCase("point_num")) {
				// Sizes both coordinate arrays and restarts index, so point tags fill from slot 0.
				int num = strToInteger(parser.nextText());
				
				((Bus) item.route_data).point_num = num;
				((Bus) item.route_data).coordX = new int[num];
				((Bus) item.route_data).coordY = new int[num];
				index = 0;
		
			} else if (curTagName.equalsIgnoreCase("coordS")) {			
				index = 0;
				
			} else if (curTagName.equalsIgnoreCase("point")) {
				String strX = parser.getAttributeValue("", "x");
				String strY = parser.getAttributeValue("", "y");
				((Bus) item.route_data).coordX[index] = strToInteger(strX);
				((Bus) item.route_data).coordY[index] = strToInteger(strY);
				index++;
				
			} else if (curTagName.equalsIgnoreCase("station_num")) {
				// Sizes the station names and both coordinate arrays together, so each station tag
				// can fill all three at one index.
				int num = strToInteger(parser.nextText());
				
				((Bus) item.route_data).station_num = num;
				((Bus) item.route_data).stations = new String[num];
				((Bus) item.route_data).stationX = new int[num];
				((Bus) item.route_data).stationY = new int[num];
				index = 0;
		
			} 
			// Checked after the chain above. None of those names is stations or station, so each
			// tag still takes at most one branch.
			if (curTagName.equalsIgnoreCase("stations")) {			
				index = 0;
				
			} else if (curTagName.equalsIgnoreCase("station")) {
			
				// A station's name and coordinates come from attributes; missing coordinates
				// become -1.
				String name = parser.getAttributeValue("", "name");
				String strX = parser.getAttributeValue("", "x");
				String strY = parser.getAttributeValue("", "y");
				((Bus) item.route_data).stations[index] = name;
				((Bus) item.route_data).stationX[index] = strToInteger(strX);
				((Bus) item.route_data).stationY[index] = strToInteger(strY);
				index++;				
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * 保存bus数据
	 */
	private static void buslineToXML(XmlSerializer s, RouteItem item) {
		Bus item_data;
		
		try {
			
			// Bus lines write only id, route_type and route_name before route_data. They do not
			// use memberToXML.
			s.startTag("", "item");
			xmlAddattribute(s, "id", item.id);
			xmlAddattribute(s, "route_type", Integer.toString(item.route_type));
			
			s.startTag("", "route_name");	
			xmlAddText(s, item.route_name);
			s.endTag("", "route_name");
			
			item_data = (Bus)item.route_data;
			//bus:
			s.startTag("", "route_data");	
			// A null route_data gives an empty route_data element, which reads back as a Bus with
			// default fields.
			if (item_data == null) {
				s.endTag("", "route_data");
				s.endTag("", "item");	
				return;
			}
			
			s.startTag("", "name");	
			xmlAddText(s, item_data.name);
			s.endTag("", "name");	
			
			s.startTag("", "key_name");	
			xmlAddText(s, item_data.key_name);
			s.endTag("", "key_name");	
			
			s.startTag("", "startName");	
			xmlAddText(s, item_data.startName);
			s.endTag("", "startName");	
			
			s.startTag("", "endName");	
			xmlAddText(s, item_data.endName);
			s.endTag("", "endName");	
			
			s.startTag("", "start_time");	
			xmlAddText(s, Integer.toString(item_data.start_time));
			s.endTag("", "start_time");	
			
			s.startTag("", "end_time");	
			xmlAddText(s, Integer.toString(item_data.end_time));
			s.endTag("", "end_time");
			
			s.startTag("", "length");	
			xmlAddText(s, Integer.toString(item_data.length));
			s.endTag("", "length");	
			
			s.startTag("", "point_num");	
			xmlAddText(s, Integer.toString(item_data.point_num));
			s.endTag("", "point_num");	
			
			s.startTag("", "coordS");	

			// Loops by point_num, so coordX and coordY must hold at least point_num entries.
			for (int i = 0; i < item_data.point_num; i++) {
				s.startTag("", "point");	
				
				xmlAddattribute(s, "x", Integer.toString(item_data.coordX[i]));
				xmlAddattribute(s, "y", Integer.toString(item_data.coordY[i]));
				s.endTag("", "point");	
			}
			
			s.endTag("", "coordS");	
				
			s.startTag("", "station_num");	
			xmlAddText(s, Integer.toString(item_data.station_num));
			s.endTag("", "station_num");	
			
			s.startTag("", "stations");
			// Loops by station_num. The names array and both coordinate arrays must each hold at
			// least that many entries.
			for (int i = 0; i < item_data.station_num; i++) {
				s.startTag("", "station");
				xmlAddattribute(s, "name", item_data.stations[i]);
				xmlAddattribute(s, "x", Integer.toString(item_data.stationX[i]));
				xmlAddattribute(s, "y", Integer.toString(item_data.stationY[i]));
				s.endTag("", "station");	
			}
			s.endTag("", "stations");
			
			s.endTag("", "route_data");	
			s.endTag("", "item");	
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null text is written as an empty string, so the serializer always receives a value. A
	 * serializer exception is printed and not passed on.
	 */
	public static void xmlAddText(XmlSerializer s, String text) {
		
		try {
			if (text == null) {
				text = "";
			}
			s.text(text);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A null value becomes an empty attribute rather than being left out, so the attribute is
	 * always present.
	 */
	public static void xmlAddattribute(XmlSerializer s, String key, String value) {
		
		try {
			if (value == null) {
				value = "";
			}
			s.attribute("", key, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns -1 for anything Integer.parseInt rejects. For example, "42" gives 42, while "abc" or
	 * null gives -1. A real stored value of -1 cannot be told apart from a failed parse.
	 */
	public static int strToInteger(String str) {
		int num = -1;
		try {
			num = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return num;
	}
}

/*
 * Converts saved route items to and from org.json objects for three kinds of route, picked by
 * route_type: 2 for a bus path, 1 for a driving path and 0 for a single bus line.
 * getJsonFromRouteItem and getRouteItemFromJson dispatch to a matching writer and parser for each
 * kind. The two path kinds share putPathMemberToJson and parseMemberFromJson for the common
 * RouteItem fields and the POIs, while the bus line writer puts its own header keys. Each nested
 * list is stored as a JSON array next to a count key, and the parsers size their arrays from that
 * count and then read that many array elements.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state, so calls need no set-up or ordering between them.
 */
public class RouteItemJsonUtils {
	
	
	// route_type: 2 = bus path, 1 = drive path, 0 = bus line
	public static JSONObject getJsonFromRouteItem(RouteItem routeItem )
	{
		// A null item or an unknown route_type gives null, so callers must handle null for both
		// cases.
		if( routeItem == null )
		{
			return null;
		}
		else
		{
			if( routeItem.route_type == 2 )
			{
				return getBusPathJson(routeItem);
			}
			else if (routeItem.route_type == 1 )
			{
				return getNaviPathJson(routeItem);
			}
			else if( routeItem.route_type == 0 )
			{
				return getBuslineJson(routeItem);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * route_type is read first and picks the parser, which fills result in place; any value other
	 * than 0, 1 or 2 yields null rather than an empty item.
	 */
	public static RouteItem getRouteItemFromJson(JSONObject json)
	{
		if(json == null )
		{
			return null;
		}
		RouteItem result = new RouteItem();
		result.route_type = JsonHelper.getJsonInt(json, "route_type");
		if( result.route_type == 2 )
		{
			parseBusPath(json,result);
		}
		else if( result.route_type == 1 )
		{
			parseNaviPath(json,result);
		}
		else if( result.route_type == 0 )
		{
			parseBusline(json,result);
		}
		else
		{
			return null;
		}
		return result;
		
	}
	
	
	/*------------------------------    Bus Line JSON -------------------------------------*/

	private static JSONObject getBuslineJson(RouteItem routeItem)
	{
		try {
			JSONObject busJson = new JSONObject();
			
			JsonHelper.putJsonStr(busJson,"type",routeItem.type);
			JsonHelper.putJsonStr(busJson,"id",routeItem.id);
			JsonHelper.putJsonStr(busJson,"version",routeItem.version);
			
			JsonHelper.putJsonStr(busJson,"route_type",routeItem.route_type);
			JsonHelper.putJsonStr(busJson,"route_name",routeItem.route_name);
			JsonHelper.putJsonStr(busJson,"route_len",routeItem.route_len);
			
			// The cast throws ClassCastException if route_data holds another type, and a null
			// payload makes the whole result null even though header keys were already put.
			Bus bus = (Bus)routeItem.route_data;
			if( bus == null )
			{
				return null;
			}
			JsonHelper.putJsonStr(busJson,"name",bus.name);
			JsonHelper.putJsonStr(busJson,"key_name",bus.key_name);
			JsonHelper.putJsonStr(busJson,"startName",bus.startName);
			JsonHelper.putJsonStr(busJson,"endName",bus.endName);
			
			JsonHelper.putJsonStr(busJson,"start_time",bus.start_time);
			JsonHelper.putJsonStr(busJson,"end_time",bus.end_time);
			JsonHelper.putJsonStr(busJson,"length",bus.length);
			
			// point_num is reset from coordX's length before it is written, so the stored count
			// always matches the coordS array; coordY must be at least as long as coordX.
			bus.point_num = bus.coordX.length;
			JsonHelper.putJsonStr(busJson,"point_num",bus.point_num);
			
			JSONArray point_array = new JSONArray();
			for( int i = 0 ; i <bus.point_num ; i++)
			{
				JSONObject pointJson = new JSONObject();
				JsonHelper.putJsonStr(pointJson, "x", bus.coordX[i]);
				JsonHelper.putJsonStr(pointJson, "y", bus.coordY[i]);
				point_array.put(pointJson);
			}
			busJson.put("coordS",point_array);
			
			
			// The station count likewise comes from the stations array, and stationX and stationY
			// must each hold at least that many entries.
			bus.station_num = bus.stations.length ;
			JsonHelper.putJsonStr(busJson,"station_num",bus.station_num);
			
			JSONArray stations_array = new JSONArray();
			for( int i = 0 ; i < bus.station_num ; i++)
			{
				JSONObject stationJson = new JSONObject();
				JsonHelper.putJsonStr(stationJson ,"name",bus.stations[i]);
				JsonHelper.putJsonStr(stationJson ,"x",bus.stationX[i]);
				JsonHelper.putJsonStr(stationJson ,"y",bus.stationY[i]);
				
				stations_array.put(stationJson);
			}
			busJson.put("stations",stations_array);
			
			return busJson;
		}catch(JSONException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	
    /**
     * A JSONException here is printed and swallowed, unlike the path parsers, so the caller still
     * gets a RouteItem whose route_data was left unset.
     */
    private static void parseBusline(JSONObject json,RouteItem routeItem) {
		try {
			
			routeItem.id = JsonHelper.getJsonStr(json, "id");
			routeItem.route_name = JsonHelper.getJsonStr(json, "route_name");
			routeItem.route_len = JsonHelper.getJsonInt(json, "route_len");
			
			Bus bus = new Bus();
			bus.name = JsonHelper.getJsonStr(json, "name");
			bus.key_name = JsonHelper.getJsonStr(json, "key_name");
			bus.startName = JsonHelper.getJsonStr(json, "startName");
			bus.endName = JsonHelper.getJsonStr(json, "endName");
			bus.start_time = JsonHelper.getJsonInt(json, "start_time");
			bus.end_time = JsonHelper.getJsonInt(json, "end_time");
			
			bus.length = JsonHelper.getJsonInt(json, "length");
			
			// The stored count, not the JSON array length, sizes coordX and coordY; for example
			// point_num 3 with a two-element coordS fails at getJSONObject(2) and stops the parse.
			bus.point_num = JsonHelper.getJsonInt(json, "point_num");
			int point_num = bus.point_num ;
			bus.coordX = new int[point_num];
			bus.coordY = new int[point_num];
			
			// getJSONArray throws when the key is missing, even if point_num is 0.
			JSONArray point_array = json.getJSONArray("coordS");
			for( int i = 0 ; i <point_num ; i++)
			{
				JSONObject pointJson = point_array.getJSONObject(i);
				bus.coordX[i] = JsonHelper.getJsonInt(pointJson, "x");
				bus.coordY[i] = JsonHelper.getJsonInt(pointJson, "y");
			}
			
			bus.station_num = JsonHelper.getJsonInt(json, "station_num");
			int station_num = bus.station_num ;
			bus.stations = new String[station_num];
			bus.stationX = new int[station_num];
			bus.stationY = new int[station_num];
			
			JSONArray stations_array = json.getJSONArray("stations");
			for(int i = 0 ; i < station_num ; i++)
			{
				JSONObject stationJson = stations_array.getJSONObject(i);
				
				bus.stations[i] =  JsonHelper.getJsonStr(stationJson,"name");
				bus.stationX[i] = JsonHelper.getJsonInt(stationJson,"x");
				bus.stationY[i] = JsonHelper.getJsonInt(stationJson,"y");
			}
			
			// route_data is assigned only after every point and station was read, so a failed
			// parse never leaves a half-filled Bus attached.
			routeItem.route_data = bus;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    
    /*------------------------------  Navi Path JSON -------------------------------------*/

	private static JSONObject getNaviPathJson(RouteItem routeItem)
	{
		try {
			JSONObject naviJson = new JSONObject();
			
			// Header fields and POIs go in first; errors inside putPathMemberToJson are ignored
			// there and do not reach this try.
			putPathMemberToJson(naviJson,routeItem);
			
			NavigationPath navi_data = (NavigationPath)routeItem.route_data;
			if( navi_data == null )
			{
				return null;
			}
			
			JsonHelper.putJsonStr(naviJson , "mDataLength", navi_data.mDataLength);
			JsonHelper.putJsonStr(naviJson , "mSectionNum", navi_data.mSectionNum);
			JsonHelper.putJsonStr(naviJson , "mPathlength", navi_data.mPathlength);
			JsonHelper.putJsonStr(naviJson , "taxi_price", navi_data.mTaxiFee);
			
			JSONArray sections_array = new JSONArray();
			// The loop runs over the array length while mSectionNum is written separately, and the
			// parser sizes by mSectionNum, so a round trip needs the two to agree.
			for( int i = 0 ; i < navi_data.mSections.length ; i++)
			{
				NavigationSection tmpSection = navi_data.mSections[i];
				JSONObject sectionJson = new JSONObject();
				
				JsonHelper.putJsonStr(sectionJson, "mNavigtionAction", tmpSection.mNavigtionAction);
				JsonHelper.putJsonStr(sectionJson, "mNaviAssiAction", tmpSection.mNaviAssiAction);
				JsonHelper.putJsonStr(sectionJson, "mStreetName", tmpSection.mStreetName);
				
				JsonHelper.putJsonStr(sectionJson, "mDataLength", tmpSection.mDataLength);
				JsonHelper.putJsonStr(sectionJson, "mPathlength", tmpSection.mPathlength);
				JsonHelper.putJsonStr(sectionJson, "mPointNum", tmpSection.mPointNum);
				
				JSONArray points_array = new JSONArray();
				// mPointNum bounds the loop, so mXs and mYs must each hold at least that many
				// values.
				for( int j = 0 ; j < tmpSection.mPointNum ; j++)
				{
					JSONObject PointJson = new JSONObject();
					JsonHelper.putJsonStr(PointJson , "x",tmpSection.mXs[j]);
					JsonHelper.putJsonStr(PointJson , "y",tmpSection.mYs[j]);
					
					points_array.put(PointJson);
				}
				sectionJson.put("points",points_array);
				
				sections_array.put(sectionJson);
			}
			naviJson.put("navigationSection", sections_array);
			
			return naviJson;
		}catch(JSONException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	
	
    /**
     * A JSONException from a missing key or short array is rethrown unchecked, so the caller's
     * item is left without route_data.
     */
    private static void parseNaviPath(JSONObject json,RouteItem routeItem) {
    	
    	if( json == null )
    	{
    		return ;
    	}
		try {
			parseMemberFromJson(json,routeItem);
			
			NavigationPath navi_data = new NavigationPath();
			
			navi_data.mDataLength = JsonHelper.getJsonInt(json, "mDataLength");
			navi_data.mSectionNum = JsonHelper.getJsonInt(json, "mSectionNum");
			// The path length comes from route_len, not from the top-level "mPathlength" key that
			// the writer also puts.
			navi_data.mPathlength = routeItem.route_len;
			navi_data.mTaxiFee = JsonHelper.getJsonInt(json, "taxi_price");
			
			int sectionNum = navi_data.mSectionNum;
			navi_data.mSections = new NavigationSection[sectionNum];
			JSONArray sectonsArray = json.getJSONArray("navigationSection");
			for( int i = 0 ; i < sectionNum ; i++)
			{
				NavigationSection tmpSection = new NavigationSection();
				
				JSONObject sectionJson = sectonsArray.getJSONObject(i);
				
				int tmpInt ;
				
				// Negative actions are clamped to 0 before narrowing to a byte
				tmpInt = JsonHelper.getJsonInt(sectionJson,"mNavigtionAction");
				// Zero and negative action codes both become 0 before narrowing.
				if (tmpInt <= 0) tmpInt = 0;
				// Only the low eight bits are kept: 300 & 0xff is 44, and 200 stays 200 but reads
				// back as the byte -56.
				tmpSection.mNavigtionAction =  (byte) (tmpInt & 0x00ff);
				
				tmpInt = JsonHelper.getJsonInt(sectionJson, "mNaviAssiAction");
				if (tmpInt <= 0) tmpInt = 0;
				tmpSection.mNaviAssiAction = (byte) (tmpInt & 0x00ff);
				
				// The narrowed value is written back into the input section JSON, so the caller's
				// JSONObject is changed by this parse.
				JsonHelper.putJsonStr(sectionJson,"mNaviAssiAction",tmpSection.mNaviAssiAction);
				tmpSection.mStreetName = JsonHelper.getJsonStr(sectionJson,"mStreetName");
				
				tmpSection.mDataLength = JsonHelper.getJsonInt(sectionJson,"mDataLength");
				tmpSection.mPathlength = JsonHelper.getJsonInt(sectionJson,"mPathlength");
				tmpSection.mPointNum = JsonHelper.getJsonInt(sectionJson,"mPointNum");
				int pointNum = tmpSection.mPointNum ;
				JSONArray pointsArray = sectionJson.getJSONArray("points");
				tmpSection.mXs = new int[pointNum];
				tmpSection.mYs = new int[pointNum];
				for( int j = 0 ; j < pointNum ; j++)
				{
					JSONObject pointJson = pointsArray.getJSONObject(j);
					
					tmpSection.mXs[j] = JsonHelper.getJsonInt(pointJson,"x");
					tmpSection.mYs[j] = JsonHelper.getJsonInt(pointJson,"y");
				}
				
				navi_data.mSections[i] = tmpSection;
			}
			
			routeItem.route_data = navi_data;
			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
    /*------------------------------    Bus Path JSON -------------------------------------*/

	private static JSONObject getBusPathJson(RouteItem routeItem)
	{
		try {
			JSONObject busPathJson = new JSONObject();
			
			putPathMemberToJson(busPathJson,routeItem);
			
			// As with the driving path, a null payload discards the header keys already put and
			// returns null.
			BusPath busPathData = (BusPath)routeItem.route_data;
			if( busPathData == null )
			{
				return null;
			}
			
			JsonHelper.putJsonStr(busPathJson , "mDataLength", busPathData.mDataLength);
			JsonHelper.putJsonStr(busPathJson , "mSectionNum", busPathData.mSectionNum);
			
			JsonHelper.putJsonStr(busPathJson , "mTotalLength", busPathData.mTotalLength);
			JsonHelper.putJsonStr(busPathJson , "mStartWalkLength", busPathData.mStartWalkLength);
			JsonHelper.putJsonStr(busPathJson , "mEndWalkLength", busPathData.mEndWalkLength);
			JsonHelper.putJsonStr(busPathJson , "taxi_price", busPathData.mtaxiPrice);
			
			JSONArray sections_array = new JSONArray();
			// Sections are walked by array length, while the parser trusts mSectionNum, so the two
			// must match for the item to read back.
			for( int i = 0 ; i < busPathData.mPathSections.length  ; i++)
			{
				BusPathSection tmpSection = busPathData.mPathSections[i];
				JSONObject sectionJson = new JSONObject();
				
				JsonHelper.putJsonStr(sectionJson, "mDataLength", tmpSection.mDataLength);
				JsonHelper.putJsonStr(sectionJson, "mSectionName", tmpSection.mSectionName);
				JsonHelper.putJsonStr(sectionJson, "mStartName", tmpSection.mStartName);
				JsonHelper.putJsonStr(sectionJson, "mEndName", tmpSection.mEndName);
				JsonHelper.putJsonStr(sectionJson, "mPathLength", tmpSection.mPathLength);
				JsonHelper.putJsonStr(sectionJson, "mStationNum", tmpSection.mStationNum);
				JsonHelper.putJsonStr(sectionJson, "busType", tmpSection.mBusType);

				JSONArray statinsArray = new JSONArray();
				// mStationNum bounds the loop, so mStations must hold at least that many non-null
				// Station objects.
				for (int stationIndex = 0; stationIndex < tmpSection.mStationNum; stationIndex++)
				{
					JSONObject stationJson = new JSONObject();

					JsonHelper.putJsonStr(stationJson, "name",
							tmpSection.mStations[stationIndex].mName);
					JsonHelper.putJsonStr(stationJson, "x",
							tmpSection.mStations[stationIndex].mX);
					JsonHelper.putJsonStr(stationJson, "y",
							tmpSection.mStations[stationIndex].mY);

					statinsArray.put(stationJson);
				}
				sectionJson.put("mStations", statinsArray);
				
				JsonHelper.putJsonStr(sectionJson, "mPointNum", tmpSection.mPointNum);
				JSONArray points_array = new JSONArray();
				for( int j = 0 ; j < tmpSection.mPointNum  ; j++)
				{
					JSONObject pointJson = new JSONObject();
					JsonHelper.putJsonStr(pointJson , "x",tmpSection.mXs[j]);
					JsonHelper.putJsonStr(pointJson , "y",tmpSection.mYs[j]);
					
					points_array.put(pointJson);
				}
				
				sectionJson.put("points",points_array);
				sections_array.put(sectionJson);
			}
			
			busPathJson.put("busPathSection", sections_array);
			
			return busPathJson;
		}catch(JSONException e)
		{
			throw new RuntimeException(e);
		}
	}
	
    private static void parseBusPath(JSONObject json,RouteItem routeItem) {
    	
    	if( json == null )
    	{
    		return ;
    	}
		try {
			parseMemberFromJson(json,routeItem);
			
			BusPath busPathData = new BusPath();
			
			busPathData.mDataLength = JsonHelper.getJsonInt(json, "mDataLength");
			busPathData.mSectionNum = JsonHelper.getJsonInt(json, "mSectionNum");
			busPathData.mTotalLength = routeItem.route_len;
			busPathData.mStartWalkLength = JsonHelper.getJsonInt(json, "mStartWalkLength");
			busPathData.mEndWalkLength = JsonHelper.getJsonInt(json, "mEndWalkLength");
			busPathData.mtaxiPrice = JsonHelper.getJsonInt(json, "taxi_price");
			
			int sectionNum = busPathData.mSectionNum;
			// The section array is fetched before mPathSections is allocated, so a missing key
			// fails before any section is built.
			JSONArray sectonsArray = json.getJSONArray("busPathSection");
			busPathData.mPathSections = new BusPathSection[sectionNum];
			for( int i = 0 ; i < sectionNum ; i++)
			{
				BusPathSection tmpSection = new BusPathSection();
				
				JSONObject sectionJson = sectonsArray.getJSONObject(i);
				
				tmpSection.mDataLength = JsonHelper.getJsonInt(sectionJson, "mDataLength");
				tmpSection.mSectionName = JsonHelper.getJsonStr(sectionJson, "mSectionName");
				tmpSection.mStartName = JsonHelper.getJsonStr(sectionJson, "mStartName");
				tmpSection.mEndName = JsonHelper.getJsonStr(sectionJson, "mEndName");
				tmpSection.mPathLength = JsonHelper.getJsonInt(sectionJson, "mPathLength");
				tmpSection.mBusType = JsonHelper.getJsonInt(sectionJson,
						"busType");
				
				tmpSection.mStationNum = JsonHelper.getJsonInt(sectionJson, "mStationNum");
				
				int stationsNum = tmpSection.mStationNum;
				JSONArray statinsArray = sectionJson.getJSONArray("mStations");
				// Each Station slot is created inside the loop, because a new array holds only
				// nulls.
				tmpSection.mStations = new Station [tmpSection.mStationNum];
				for (int stationIndex = 0; stationIndex < stationsNum; stationIndex++)
				{
					JSONObject stationJson = statinsArray.getJSONObject(stationIndex);
					tmpSection.mStations[stationIndex] = new Station();
					
					tmpSection.mStations[stationIndex].mName = JsonHelper.getJsonStr(stationJson, "name");
					tmpSection.mStations[stationIndex].mX = JsonHelper.getJsonInt(stationJson, "x");
					tmpSection.mStations[stationIndex].mY = JsonHelper.getJsonInt(stationJson, "y");
				}
				
				// Points are read after stations, and each list has its own count key, so a wrong
				// station count does not shift the point data.
				tmpSection.mPointNum = JsonHelper.getJsonInt(sectionJson, "mPointNum");
				
				int pointsNum = tmpSection.mPointNum;
				tmpSection.mXs = new int[pointsNum];
				tmpSection.mYs = new int[pointsNum];
				
				JSONArray pointsArray = sectionJson.getJSONArray("points");
				for( int j = 0 ; j < pointsNum ; j++)
				{
					JSONObject pointJson = pointsArray.getJSONObject(j);
					
					tmpSection.mXs[j] = JsonHelper.getJsonInt(pointJson, "x");
					tmpSection.mYs[j] = JsonHelper.getJsonInt(pointJson, "y");
				}
				
				busPathData.mPathSections[i] = tmpSection;
			}
			
			routeItem.route_data = busPathData;
			
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	
	/*------------------------------  Parent Class  Member JSON Method -------------------------------------*/
	private static void putPathMemberToJson(JSONObject json , RouteItem routeItem )
	{
		// Any JSONException in this block is ignored, so the caller keeps whatever keys were put
		// before the failure.
		try {
			
			JsonHelper.putJsonStr(json,"type",routeItem.type);
			JsonHelper.putJsonStr(json,"version",routeItem.version);
			
			JsonHelper.putJsonStr(json,"id",routeItem.id);
			JsonHelper.putJsonStr(json,"route_type",routeItem.route_type);
			JsonHelper.putJsonStr(json,"method",routeItem.method);
			JsonHelper.putJsonStr(json,"start_x",routeItem.start_x);
			JsonHelper.putJsonStr(json,"start_y",routeItem.start_y);
			JsonHelper.putJsonStr(json,"end_x",routeItem.end_x);
			JsonHelper.putJsonStr(json,"end_y",routeItem.end_y);
			JsonHelper.putJsonStr(json,"route_name",routeItem.route_name);
			JsonHelper.putJsonStr(json,"route_len",routeItem.route_len);
			
			putPOIToJson(json, "from_poi", routeItem.from_poi);
			putPOIToJson(json, "to_poi", routeItem.to_poi);
			// The flag is always written, while mid_poi is only written when it is true;
			// parseMemberFromJson reads mid_poi under the same flag.
			json.put("has_mid_poi", routeItem.has_mid_poi);
			
			if( routeItem.has_mid_poi )
			{
				putPOIToJson(json, "mid_poi", routeItem.mid_poi);
			}
			
		}catch(JSONException e)
		{
		}
	}
	
	/**
	 * Fills the header fields shared by both path kinds, mirroring putPathMemberToJson except for
	 * "type", which is written but not read back.
	 */
	private static void parseMemberFromJson(JSONObject json , RouteItem routeItem)
	{
		routeItem.version = JsonHelper.getJsonStr(json, "version");
		
		routeItem.id = JsonHelper.getJsonStr(json, "id");
		routeItem.method = JsonHelper.getJsonInt(json, "method");
		routeItem.start_x = JsonHelper.getJsonInt(json, "start_x");
		routeItem.start_y = JsonHelper.getJsonInt(json, "start_y");
		routeItem.end_x = JsonHelper.getJsonInt(json, "end_x");
		routeItem.end_y = JsonHelper.getJsonInt(json, "end_y");
		routeItem.route_name = JsonHelper.getJsonStr(json, "route_name");
		routeItem.route_len = JsonHelper.getJsonInt(json, "route_len");
		
		// A missing POI key gives null here rather than an exception, because getPoiFromJson
		// catches the lookup error.
		routeItem.from_poi = getPoiFromJson(json,"from_poi");
		routeItem.to_poi = getPoiFromJson(json,"to_poi");
		routeItem.has_mid_poi= JsonHelper.getJsonBoolean(json, "has_mid_poi");
		
		if( routeItem.has_mid_poi )
		{
			routeItem.mid_poi = getPoiFromJson(json, "mid_poi");
		}
	}
	

/*-----------------------------------   POI JSON -----------------------------------------*/
	


	/**
	 * 
	 * @param json object holding the POI
	 * @param infoName Name for this Poi saved in json 
	 * @return POI
	 */
	private static  POI getPoiFromJson(JSONObject json , String infoName)
	{
		if( json == null |  infoName == null )
		{
			return null;
		}
		try {
			JSONObject poiJson = json.getJSONObject(infoName);
			if( poiJson == null )
			{
				return null;
			}
			else
			{
				POI result = new POI();
				result.mId = JsonHelper.getJsonStr(poiJson, "mId");
				result.setmName(JsonHelper.getJsonStr(poiJson, "mName"), true);
				result.setmAddr(JsonHelper.getJsonStr(poiJson, "mAddr"), true);
				result.mCityCode = JsonHelper.getJsonStr(poiJson, "mCityCode");
				result.mCityName = JsonHelper.getJsonStr(poiJson, "mCityName");
				
				// A fresh GeoPoint is built from the "mx" and "my" keys written by putPOIToJson.
				result.mPoint = new GeoPoint();
				result.mPoint.x = JsonHelper.getJsonInt(poiJson, "mx");
				result.mPoint.y = JsonHelper.getJsonInt(poiJson, "my");
				
				return result ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	private static void putPOIToJson(JSONObject json , String infoName , POI info)
	{
		// A null POI writes no key at all, which is why the parser treats a missing key as a null
		// POI.
		if( info == null || json == null | infoName == null )
		{
			return ;
		}
		try
		{
			JSONObject tmpJson = new JSONObject();
			
			JsonHelper.putJsonStr(tmpJson, "mId", info.mId);
			JsonHelper.putJsonStr(tmpJson, "mName", info.getmName());
			JsonHelper.putJsonStr(tmpJson, "mAddr", info.getmAddr());
			JsonHelper.putJsonStr(tmpJson, "mCityCode", info.mCityCode);
			JsonHelper.putJsonStr(tmpJson, "mCityName", info.mCityName);
			
			// info.mPoint must be non-null here, since its coordinates are written without a
			// check.
			JsonHelper.putJsonStr(tmpJson, "mx", info.mPoint.x);
			JsonHelper.putJsonStr(tmpJson, "my", info.mPoint.y);
			
			
			// The POI object is attached only after all its fields were put, so a failure partway
			// leaves no partial entry under infoName.
			json.put(infoName, tmpJson);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	
}

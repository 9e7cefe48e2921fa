/*
 * Lazily created shared holder of a default CityInfo, and the character-code mapping parsePath
 * dispatches on.
 */
package com.melridex.mbsmap;

public final class CityManager {

	private static CityManager instance = null;
	public CityInfo cityInfo = null;

    public CityManager() {
    	cityInfo = CityInfo.createDefault();
    }
    
    public static int transformChar(final char chr) {
    	// Equals 131 - chr; for example 100 gives 31.
    	return ~(chr) + 132;
    }
    
    public static CityManager getInstance()
    {
        if (instance == null) {
        	instance = new CityManager();
        }
        return instance;
    }
}

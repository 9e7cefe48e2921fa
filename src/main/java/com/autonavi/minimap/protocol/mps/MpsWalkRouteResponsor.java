/*
 * Decodes a binary walking-route reply into a NavigationResult tree of paths, sections, and
 * per-point x/y arrays. After the length and error header comes the result length, then four
 * start/end ints when the protocol version is 2, then the path count. Each count is checked with
 * fitsInBuffer against the bytes left before any array is allocated. Any failed check returns
 * early and leaves a partly filled result, which getResults still returns. Exceptions are caught
 * and dropped, so the same partial state can also come from a read past the buffer.
 */
package com.autonavi.minimap.protocol.mps;

import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.NavigationSection;
import com.autonavi.minimap.protocol.MPSResponsor;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.Log;

public class MpsWalkRouteResponsor extends MPSResponsor {

	private NavigationResult mNaviResults = null;
	
	@Override
	public void parseData(byte[] pArray, int nOff, int nArrayLen) {
		int nPos = nOff;
		// A null buffer or one shorter than 10 bytes leaves mNaviResults null.
		if (pArray == null || nArrayLen < 10)
		{
			return;
		}

		// 包长
		Convert.getInt(pArray, nPos);
		nPos += 4;
        	byte errorCode = pArray[nPos++];
		if( errorCode != 0 )
		{
			Log.e( "MPS", "MpsWalkRoute Error : " + errorCode );
			return;
		}		
        	
		// This is the upper bound used by the per-point and per-section checks below. It is
		// counted from the position just after the 5-byte header.
		int endPos = nPos + nArrayLen; 		

		// 1. generate the path result
		try {
			// The result is created before the body checks. So an error byte gives null from
			// getResults, but a short or empty body gives a non-null result with no paths.
			mNaviResults = new NavigationResult();

			if (nPos >= endPos) {
				return;
			}

			mNaviResults.mDataLength = Convert.getInt(pArray, nPos);
			nPos += 4;

			// Version 2 replies carry 16 extra bytes (four ints for start and end) before the path
			// count. The requestor's version must match what the server sent, or every later field
			// is misaligned.
			if( this.getRequestor().getProtocolVersion() == 2 )
			{
				mNaviResults.mstartX = Convert.getInt(pArray, nPos);
				nPos += 4;
				mNaviResults.mstartY = Convert.getInt(pArray, nPos);
				nPos += 4;
				mNaviResults.mendX= Convert.getInt(pArray, nPos);
				nPos += 4;
				mNaviResults.mendY= Convert.getInt(pArray, nPos);
				nPos += 4;
			}
								
			// The declared data length must be positive and no larger than nArrayLen.
			if (mNaviResults.mDataLength <= 0 || mNaviResults.mDataLength > nArrayLen)
			{
				return;
			}			

			mNaviResults.mPathNum = Convert.getInt(pArray, nPos);
			nPos += 4;

			if (mNaviResults.mPathNum == 0)
			{
				return;			
			}

			// Each path needs at least 12 bytes (three ints), so 100 bytes left allows at most 8
			// paths.
			if (!fitsInBuffer(mNaviResults.mPathNum, pArray.length - nPos, 12))
			{
				return;
			}

			mNaviResults.mPaths = new NavigationPath[mNaviResults.mPathNum];			
			for( int i=0; i<mNaviResults.mPathNum; i++)
			{
				mNaviResults.mPaths[i] = new NavigationPath();
				
				mNaviResults.mPaths[i].mDataLength = Convert.getInt(pArray, nPos);
				nPos += 4;

				mNaviResults.mPaths[i].mPathlength = Convert.getInt(pArray, nPos);
				nPos += 4;

				mNaviResults.mPaths[i].mSectionNum = Convert.getInt(pArray, nPos);
				nPos += 4;

				// 15 is the smallest size of a section: 4 for the length, 2 for the name length, 4
				// for the path length, 1 for the action and 4 for the point count.
				if (!fitsInBuffer(mNaviResults.mPaths[i].mSectionNum, pArray.length - nPos, 15))
				{
					return;
				}

				mNaviResults.mPaths[i].mSections = new NavigationSection[mNaviResults.mPaths[i].mSectionNum];
				for( int j=0; j<mNaviResults.mPaths[i].mSectionNum; j++)
				{
					mNaviResults.mPaths[i].mSections[j] = new NavigationSection();
					mNaviResults.mPaths[i].mSections[j].mDataLength = Convert.getInt(pArray, nPos);
					nPos += 4;

					int nStringLen = Convert.getShort(pArray, nPos);
					nPos += 2;
					// The street name is nStringLen bytes of UTF-8 taken straight from the buffer.
					mNaviResults.mPaths[i].mSections[j].mStreetName = new String(pArray, nPos, nStringLen, "UTF8");
					nPos += nStringLen;

					mNaviResults.mPaths[i].mSections[j].mPathlength = Convert.getInt(pArray, nPos);
					nPos += 4;
					mNaviResults.mPaths[i].mSections[j].mNavigtionAction = pArray[nPos++];
					mNaviResults.mPaths[i].mSections[j].mPointNum = Convert.getInt(pArray, nPos);
					nPos += 4;

					// Each point is an x int and a y int, so it needs 8 bytes.
					if (!fitsInBuffer(mNaviResults.mPaths[i].mSections[j].mPointNum, pArray.length - nPos, 8))
					{
						return;
					}

					mNaviResults.mPaths[i].mSections[j].mXs = new int[mNaviResults.mPaths[i].mSections[j].mPointNum];
					mNaviResults.mPaths[i].mSections[j].mYs = new int[mNaviResults.mPaths[i].mSections[j].mPointNum];									
					for( int k=0; k<mNaviResults.mPaths[i].mSections[j].mPointNum; k++)
					{
						mNaviResults.mPaths[i].mSections[j].mXs[k] = Convert.getInt(pArray, nPos);
						nPos += 4;
						mNaviResults.mPaths[i].mSections[j].mYs[k] = Convert.getInt(pArray, nPos);
						nPos += 4;						
						if (nPos > endPos)
						{
							return;
						}						
					}
					if (nPos > endPos)
					{
						return;
					}

				}
				
				if (nPos > endPos)
				{
					return;
				}
				
			}
		} catch (Exception e) {
		}
	
	}

	/**
	 * This divides instead of multiplying, so a large count cannot overflow int, and negative
	 * values are rejected. For example, a count of 3 with 40 bytes left and a unit of 12 gives
	 * 40/12 = 3, which passes, while a count of 4 fails.
	 */
	private static boolean fitsInBuffer(int count, int remaining, int unitSize)
	{
		return count >= 0 && remaining >= 0 && count <= remaining / unitSize;
	}

	public NavigationResult getResults()
	{
		return this.mNaviResults;
	}	
}

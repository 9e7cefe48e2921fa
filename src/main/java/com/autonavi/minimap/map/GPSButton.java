package com.autonavi.minimap.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.autonavi.amap.R;

/**
 * The "my location" button. Its state: 0 no fix, 1 a fix, the map free; 2 the map follows the
 * fix (north up); 3 the map follows the fix turned to the heading. A click moves it on (1 to 2, 2
 * to 3, 3 back to 2) and leaves in getLastState what the map is to do: 4 centre on the fix, 5
 * turn to the heading, 7 turn back north up. With bNoLock it only centres.
 */
public class GPSButton extends ImageButton {
	public boolean bNoLock = false;
	public Location mLocation = null;

	private boolean mGpsOn = false;
	private int mState = 0;
	private int mLastState = 4;
	/** the state before the fix was lost */
	private int mFixState = 1;

	public GPSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGpsState(0);
	}

	@Override
	public boolean performClick() {
		if (bNoLock || mState < 2) {
			mLastState = 4;
			if (!bNoLock) {
				setGpsState(2);
			}
		} else if (mState == 2) {
			mLastState = 5;
			setGpsState(3);
		} else {
			mLastState = 7;
			setGpsState(2);
		}
		return super.performClick();
	}

	public int getLastState() {
		return mLastState;
	}

	public void setGpsOn(boolean on) {
		mGpsOn = on;
	}

	public boolean isGpsON() {
		return mGpsOn;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	/** A fix again: back to the state the button had with the last fix. */
	public void setLastFixState() {
		setGpsState(mFixState);
	}

	public void setGpsState(int state) {
		mState = state;
		if (state > 0) {
			mFixState = state;
		}
		if (state == 0) {
			setImageResource(R.drawable.v3_gps_off);
		} else if (state == 1) {
			setImageResource(R.drawable.v3_gps_unlocked);
		} else {
			setImageResource(R.drawable.v3_gps_locked);
		}
	}

	public boolean isGpsCenterLocked() {
		return mState == 2;
	}

	public boolean isGpsCenter3DLocked() {
		return mState == 3;
	}
}

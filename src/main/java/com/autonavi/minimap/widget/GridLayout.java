/*
 * Lays out children in a grid of square cells, filling each row from left to right. onMeasure
 * measures the first child without limits and uses its width as the requested column width.
 * determineColumns then derives the column count, cell size and spacings from the available width.
 * onMeasure sizes the view to fit the resulting rows exactly. onLayout reuses those fields and the
 * padding cached during measure, so it depends on a measure pass running first. Stretch mode and
 * column count keep their defaults, STRETCH_COLUMN_WIDTH and AUTO_FIT, because nothing in the
 * class changes them.
 */
package com.autonavi.minimap.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class GridLayout extends ViewGroup {
	/**
     * Does not stretch anything. Columns keep the measured width of the first child and
     * the spacing between columns is what is specified by {@link #setHorizontalSpacing(int)}.
     */
    public static final int NO_STRETCH = 0;

    /**
     * Stretches the spacing between Columns so that the view stretches the full width of the
     *  container view. It will not stretch Columns.
     */
    public static final int STRETCH_SPACING = 1;

    /**
     * Stretches Columns. It will not stretch the spacing between Columns.
     */
    public static final int STRETCH_COLUMN_WIDTH = 2;

    /**
     * Stretches the spacing between Columns. The spacing is uniform.
     */
    public static final int STRETCH_SPACING_UNIFORM = 3;

    /**
     * Creates as many columns as can fit in the available width.
     */
    public static final int AUTO_FIT = -1;
    
	/**
	 * mNumColumns, mColumnWidth, mRowHeight, mHorizontalSpacing and mVerticalSpacing are outputs
	 * of determineColumns; the Requested fields are its inputs.
	 */
	private int mNumColumns = AUTO_FIT;
    private int mNumRows = 0;
    private int mColumnWidth;
    private int mRowHeight;
    private int mHorizontalSpacing = 0;
    private int mRequestedHorizontalSpacing = 0;
    private int mRequestedVerticalSpacing = 0;
    private int mVerticalSpacing = 0;
    private int mStretchMode = STRETCH_COLUMN_WIDTH;
    private int mRequestedNumColumns = AUTO_FIT;
    private int mRequestedColumnWidth;
    private int mMinColumns;
    private View mReferenceView = null;
    private View mReferenceViewInSelectedRow = null;
    private int mGravity = Gravity.CENTER;
    private final Rect mTempRect = new Rect();
    
    /**
     * During measure these hold the inner size, and are then overwritten with the total measured
     * size; onLayout reads mWidth as the full width when deciding where to wrap.
     */
    private int mWidth = 0, mHeight=0;
    /**
     * Cached in onMeasure for use by onLayout.
     */
    private int paddingLeft = 0, paddingRight = 0, paddingTop=0,paddingBottom=0;
	public GridLayout(Context context) {
		super(context);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
     * Set minimum number of columns to be displayed.
     *
     * @param minColumns The minimum number of columns
     *
     * @see #setHorizontalSpacing(int)
     */
    public void setMinColumns(int minColumns) {
        mMinColumns = minColumns;
    }
    
    /**
     * Sets the horizontal spacing between Columns.
     *
     * @param horizontalSpacing The spacing to be set between Columns.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        mRequestedHorizontalSpacing = horizontalSpacing;
    }

    
    /**
     * Sets the vertical spacing between Rows. When it is 0, twice the horizontal
     * spacing is used.
     *
     * @param verticalSpacing The spacing to be set between Rows.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        mRequestedVerticalSpacing = verticalSpacing;
    }

    @Override
    public void addView(View child) {
    	super.addView(child);
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no children, the size set here by the superclass stands, because the block below is
		// skipped.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		paddingTop = getPaddingTop();
		paddingBottom = getPaddingBottom();
		View child = getChildAt(0);
        if(child!=null){
        	// Every column takes this first child's natural width; other children's preferred
        	// sizes are ignored.
        	child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        	mRequestedColumnWidth = child.getMeasuredWidth();
        	 mWidth = MeasureSpec.getSize(widthMeasureSpec);
             mHeight = MeasureSpec.getSize(heightMeasureSpec);
             
             int rowCount = 0;
             
             mWidth = mWidth -paddingLeft -paddingRight;
             mHeight = mHeight -paddingTop -paddingBottom;
             determineColumns(mWidth);
             
             int count=getChildCount();
             // Ceiling division: 7 children in 3 columns give 3 rows.
             if(count%mNumColumns==0) rowCount = count/mNumColumns;
             else
            	 rowCount = count/mNumColumns +1;
             
             // Example: 3 columns of 100 with spacing 10 and padding 5 on each side give 10 + 300
             // + 20 = 330.
             mWidth=paddingLeft+paddingRight+mNumColumns*mColumnWidth+(mNumColumns-1)*mHorizontalSpacing;
             // The height comes only from the rows, whatever heightMeasureSpec allowed.
             mHeight= paddingTop+paddingBottom+ (mRowHeight*rowCount)+(rowCount -1)*mVerticalSpacing;
             setMeasuredDimension(mWidth, mHeight);
        }
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bounds passed in are ignored; placement starts at the cached padding.
		l= paddingLeft;
		t=paddingTop;
		int childWidth = mColumnWidth;
		int childHeight = mRowHeight;
		int count =getChildCount();
		for(int i=0;i<count;i++){
			View view =getChildAt(i);
			if(view.getVisibility() != View.GONE){
				// Each child is remeasured to exactly one cell before it is placed.
				view.measure(MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mRowHeight, MeasureSpec.EXACTLY));
				view.layout(l, t, l+mColumnWidth, t +mRowHeight);
				l=l+mColumnWidth+mHorizontalSpacing;
				// Wraps when the next cell would pass mWidth minus the right padding. With the 330
				// example, cells start at 5, 115 and 225; the next would start at 335, and 435 >
				// 325, so the row breaks after three.
				if(l+mColumnWidth>mWidth-paddingRight){
					l = paddingLeft;
					t=t+mRowHeight+mVerticalSpacing;
				}
			}
		}
	}

	/**
     * Determines column count and size based on size and spacing. This method will decide on the
     * column width and horizontal spacing based on the stretch mode and column width, and will
     * decide on the column count based on the stretch mode and horizontal spacing.
     *
     * @param availableSpace Usable space for all of the columns, taking
     *            into account all padding
     * @return true if the columns did not initially fit in the available space
     *
     * @see #setHorizontalSpacing(int)
     * @see #setMinColumns(int)
     */
    private boolean determineColumns(int availableSpace) {
        boolean ret = false;
        int horizontalSpacing = mRequestedHorizontalSpacing;
        int stretchMode = mStretchMode;
        int columnWidth = mRequestedColumnWidth;

        // If the caller hasn't specified the number of columns, we'll automatically choose
        // the number of columns as expansive as possible.
        if (mRequestedNumColumns == AUTO_FIT) {
            // +horizontalSpacing for coefficient for making
            // (availableSpace + horizontalSpacing)/
            // (columnWidth + horizontalSpacing)
            // be an integer when availableSpace - columnWidth is zero.
            mNumColumns = (availableSpace + horizontalSpacing) /
                    (columnWidth + horizontalSpacing);
        } else {
            mNumColumns = mRequestedNumColumns;
        }

        // If the child is wider than the space, AUTO_FIT yields 0, so the grid falls back to a
        // single column. Example of AUTO_FIT: space 320, width 100, spacing 10 gives (320 + 10) /
        // 110 = 3.
        if (mNumColumns <= 0) {
            mNumColumns = 1;
        }

        switch (stretchMode) {
            case NO_STRETCH:
                // Nobody stretch, use the column width and the spacing that the user specified
                mColumnWidth = columnWidth;
                mHorizontalSpacing = horizontalSpacing;
                break;

            default:

                // With space 340, 3 columns of 100 and spacing 10, the leftover is 340 - 300 - 20
                // = 20.
                int spaceLeftOver = availableSpace -
                    (mNumColumns * columnWidth) - ((mNumColumns - 1) * horizontalSpacing);

                // The return value is ignored by onMeasure.
                if (spaceLeftOver < 0) {
                    ret = true;
                }

                switch (stretchMode) {
                    case STRETCH_COLUMN_WIDTH:
                        // Stretch the columns
                        mColumnWidth = columnWidth + spaceLeftOver / mNumColumns;
                        mHorizontalSpacing = horizontalSpacing;
                        break;

                    case STRETCH_SPACING:
                        // Stretch the spacing between columns
                        mColumnWidth = columnWidth;
                        if (mNumColumns > 1) {
                            mHorizontalSpacing = horizontalSpacing + spaceLeftOver /
                                (mNumColumns - 1);
                        } else {
                            mHorizontalSpacing = horizontalSpacing + spaceLeftOver;
                        }
                        break;

                    case STRETCH_SPACING_UNIFORM:
                        // Stretch the spacing between columns
                        mColumnWidth = columnWidth;
                        if (mNumColumns > 1) {
                            // Divides the leftover among count + 1 gaps: 20 / 4 = 5 extra per gap.
                            mHorizontalSpacing = horizontalSpacing + spaceLeftOver/(mNumColumns+1);
                        } else {
                            mHorizontalSpacing = horizontalSpacing + spaceLeftOver;
                        }
                        break;
                }

                break;
        }

        // Check the min column count.
        if (mMinColumns != 0 && mNumColumns < mMinColumns) {
            // Forcing more columns shrinks them to fit: minimum 4, space 320, spacing 10 gives
            // (320 - 30) / 4 = 72.
            mNumColumns = mMinColumns;
            mColumnWidth = (availableSpace - ((mNumColumns - 1) * horizontalSpacing)) / mNumColumns;
            mHorizontalSpacing = horizontalSpacing;
        }
        // Set the row height.
        mRowHeight = mColumnWidth;
        // Rows are square because the row height is set equal to the column width. The default
        // vertical spacing doubles the final, possibly stretched, horizontal spacing.
        if (mRequestedVerticalSpacing == 0) {
            mVerticalSpacing = mHorizontalSpacing * 2;
        } else {
            mVerticalSpacing = mRequestedVerticalSpacing;
        }
        

        return ret;
    }
}

/*
 * Keeps a list of map markers built by a subclass, draws them in an order sorted by y, and turns
 * taps, touches, trackball and key events into focus changes on one item. A subclass reports
 * size() and builds each item in createItem(). populate() must run before draw or any hit test,
 * since it fills items, drawOrder and drawFlags. Per-item state lives in drawFlags as bits: 1 for
 * the touched item, 2 for the trackball item and 4 for the focused one, and getDrawable passes
 * those bits to the marker. Focus changes are mirrored to the MapView and its tip trigger, with
 * this overlay as the tip renderer.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.autonavi.minimap.map.mapinterface.MapView;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ItemizedOverlay extends Overlay implements TipTriggerRender {
  /**
   * Smallest hit box side in pixels; for example, a touch slop of 8 gives 32.
   */
  private static final int minTapSize = 4 * ViewConfiguration.getTouchSlop();
  
  /**
   * Anchored once by boundCenterBottom and shared by every item that has no marker of its own.
   */
  private final Drawable defaultMarker;

  /**
   * Scratch objects reused across calls; expandToMinSize can return tmpRect itself, so its result
   * is only valid until the next call.
   */
  private final Rect tmpRect = new Rect();
  private final Point tmpPoint = new Point();

  private boolean focusable = true;
  protected boolean mHasAnim = false;

  private int[] drawOrder = null;
  private ArrayList items = null;
  /**
   * One bit set per item index, parallel to items; populate rebuilds it with all bits clear.
   */
  private int[] drawFlags;
  /**
   * Index of the item carrying flag 2 (touchIndex does the same for flag 1), or -1; setItemFlag
   * keeps it in step with drawFlags.
   */
  private int trackballIndex;
  private int touchIndex;
  /**
   * Bit set of pointer sources whose press began on an item; only flag 1 is passed in this class.
   */
  private int pressedFlags;
  private boolean drawFocusedItem = true;
  private OnFocusChangeListener focusChangeListener;

  private int latSpanE6;
  private int lonSpanE6;

  private int nearestIndex = -1;
  private OverlayItem focusedItem = null;
  /**
   * Not reset to -1 when focus is cleared, so nextFocus and key presses can continue from the last
   * focused item.
   */
  protected int mLastFocusedIndex = -1;

  protected MapView mMapView;
  
  public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {    
    this.defaultMarker = boundCenterBottom(defaultMarker);
    mMapView = mapView;
  }
  
  /**
   * Grows a rectangle around its own center to at least minTapSize per side and leaves larger
   * sides as they are. With minTapSize 32, bounds (-10,-29,10,1) have center (0,-14) and become
   * (-16,-30,16,2).
   */
  private Rect expandToMinSize(Rect r) {
    int w = r.width();
    int h = r.height();
    if (w >= minTapSize && h >= minTapSize)
      return r;
    
    int cx = r.centerX();
    int cy = r.centerY();
    int neww = Math.max(minTapSize, w);
    int newh = Math.max(minTapSize, h);
    int left = cx - (neww / 2);
    int top = cy - (newh / 2);
    tmpRect.set(left, top, left + neww, top + newh);
    return tmpRect;
  }

  /**
   * Puts the anchor point at the bottom center, so the drawing sits above the map point: a 20x30
   * marker gets bounds (-10,-29,10,1). Null is returned unchanged.
   */
  protected static Drawable boundCenterBottom(Drawable marker) {
    if (marker != null) {
      int w = marker.getIntrinsicWidth();
      int h = marker.getIntrinsicHeight();
      int left = -w / 2;
      int top = 1 - h;
      marker.setBounds(left, top, left + w, top + h);
    }
    return marker;
  }

  /**
   * Centers the marker on the anchor: a 20x30 marker gets bounds (-10,-15,10,15).
   */
  protected static Drawable boundCenter(Drawable marker) {
    if (marker != null) {
      int w = marker.getIntrinsicWidth();
      int h = marker.getIntrinsicHeight();
      int left = -w / 2;
      int top = -h / 2;
      marker.setBounds(left, top, left + w, top + h);
    }
    return marker;
  }

  public abstract int size();
  
  public GeoPoint getCenter() {
    // Reads item 0 in list order, not the first entry in drawOrder, and needs populate to have
    // run.
    return (drawOrder.length > 0) ? getItem(0).getPoint() : null;
  }
  
  protected abstract OverlayItem createItem(int i);

  /**
   * Maps a position in the drawing sequence to an item index; position 0 is drawn first and so
   * ends up underneath.
   */
  protected int getIndexToDraw(int drawingOrder) {
    return drawOrder[drawingOrder];
  }

  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    // Loops over size(), so size() must still match the count used by the last populate.
    int size = size();
    int focusedIndex = -1;
    for (int i = 0; i < size; i++) {
      int indexToDraw = getIndexToDraw(i);
      if ((drawFlags[indexToDraw] & 0x4) == 0)
        drawItem(canvas, mapView, shadow, indexToDraw);
      else {
        drawItem(canvas, mapView, shadow, indexToDraw);
        focusedIndex = indexToDraw;
      }
    }

    // the focused item is drawn once more on top of the others
    if ((this.drawFocusedItem) && (focusedIndex >= 0))
      drawItem(canvas, mapView, shadow, focusedIndex);
  }

  /**
   * Projects the item's GeoPoint to screen pixels and lets drawAt place the bounded marker there.
   */
  private void drawItem(Canvas canvas, MapView mapView, boolean shadow, int i) {
    OverlayItem item = getItem(i);
    Drawable marker = getDrawable(item, i);
    mapView.getProjection().toPixels(item.getPoint(), this.tmpPoint);
    drawAt(canvas, marker, this.tmpPoint.x, this.tmpPoint.y, shadow);
  }

  /**
   * The item may supply a marker for its current flag bits. Otherwise the shared default marker
   * gets those bits applied as its state before each use, so one Drawable can show each item's own
   * state.
   */
  protected Drawable getDrawable(OverlayItem item, int i) {
    int flags = this.drawFlags[i];
    Drawable marker = item.getMarker(flags);
    if (marker == null) {
      marker = this.defaultMarker;
      if (marker != null)
        OverlayItem.setState(marker, flags);
    }
    return marker;
  }

  public int getLatSpanE6() {
    return this.latSpanE6;
  }

  public int getLonSpanE6() {
    return this.lonSpanE6;
  }

  /**
   * Rebuilds all items from createItem, their spans and the drawing order, and resets the per-item
   * flags and the touch and trackball indexes; the focus fields are left as they were.
   */
  protected final void populate() {
    int size = size();
    ArrayList newItems = new ArrayList(size);
    // The start values are the extremes in E6 units; with no items the spans come out as
    // -180000000 and -360000000.
    int south = 90000000;
    int north = -90000000;
    int west = 180000000;
    int east = -180000000;
    for (int i = 0; i < size; i++) {
      OverlayItem item = createItem(i);
      newItems.add(item);
      GeoPoint p = item.getPoint();
      south = Math.min(south, p.y);
      north = Math.max(north, p.y);
      west = Math.min(west, p.x);
      east = Math.max(east, p.x);
    }
    this.latSpanE6 = (north - south);
    this.lonSpanE6 = (east - west);

    // Insertion sort by descending y: each new item i goes before the first placed item with a
    // smaller y, and the rest shift one place right. Items with y 5 and then 10 give order [1,0],
    // so the lower-y item is drawn last and on top; equal y keeps the earlier index first.
    int[] newOrder = new int[size];
    for (int i = 0; i < size; i++) {
      int newIndex = i;
      int j = 0;

      while (j <= i) {
        int place = newOrder[j];
        OverlayItem curr = (OverlayItem) newItems.get(place);
        // j == i is the empty last slot, which always receives whatever index is being carried
        // along.
        if ((j == i) || (curr.getPoint().y < ((OverlayItem) newItems.get(i)).getPoint().y)) {
          newOrder[j] = newIndex;
          newIndex = place;
        }
        j++;
      }
    }
    this.drawOrder = newOrder;
    this.items = newItems;

    this.drawFlags = new int[size];
    this.trackballIndex = -1;
    this.touchIndex = -1;
    this.pressedFlags = 0;
  }
  
  protected void setLastFocusedIndex(int index) {
    this.mLastFocusedIndex = index;
  }

  private void setFocusInternal(int index, OverlayItem focusedItem, boolean fromTap) {
    // Compared before focusedItem is overwritten, so the listener fires only when the item really
    // changes and the call came from a tap.
    boolean focusChanged = (this.focusedItem != focusedItem) && (this.focusChangeListener != null) && fromTap;
    // Moves flag 4 from the last focused index to the new one; with index -1 the flag is only
    // cleared and mLastFocusedIndex is kept.
    setItemFlag(this.mLastFocusedIndex, index, 4);
    if (index != -1)
      this.mLastFocusedIndex = index;
    this.focusedItem = focusedItem;
    mMapView.FocusOverlayItem(inst,index);
    if (focusChanged)
      this.focusChangeListener.onFocusChanged(this, focusedItem);
    
    // While an item is focused this overlay renders the tip; otherwise the renderer is set to
    // null.
    if (focusedItem != null)
    	 mMapView.getTipTrigger().setRender(mMapView, this,this);
    else
    	 mMapView.getTipTrigger().setRender(mMapView, null,this);
  }

  /**
   * Finds the item by identity (==) in list order, so its index is its position in items; an item
   * not in the list leaves focus unchanged, and null clears focus.
   */
  public void setFocus(OverlayItem item) {
    if (item != null) {
      int index = 0;
      for (Iterator it = this.items.iterator(); it.hasNext(); index++) {
        OverlayItem candidate = (OverlayItem) it.next();
        if (candidate == item) {
          setFocusInternal(index, candidate, true);
          return;
        }
      }
    } else {
      setFocusInternal(this.mLastFocusedIndex, null, true);
    }
  }
  
  public OverlayItem getFocus() {
    return this.focusedItem;
  }
  
  /**
   * Only drops the item reference and tells the MapView; flag 4 and mLastFocusedIndex stay set.
   */
  public void clearFocus() {
    this.focusedItem = null;
    mMapView.ClearFocus(inst);
  }
  
  public final int getLastFocusedIndex() {
    return this.mLastFocusedIndex;
  }

  public final OverlayItem getItem(int i) {
    return (OverlayItem) this.items.get(i);
  }

  /**
   * Steps through list order from the last focused index, not through drawOrder, and returns null
   * past either end. It only returns the item and does not move focus.
   */
  public OverlayItem nextFocus(boolean forward) {
    int i = this.mLastFocusedIndex + (forward ? 1 : -1);
    return ((i >= 0) && (i < this.drawOrder.length))
      ? getItem(i)
      : null;
  }

  @Override
  public boolean onTap(GeoPoint p, MapView mapView) {
    boolean wasItemHit = false;
    mapView.getProjection().toPixels(p, this.tmpPoint);
    // A miss runs setFocusAt(-1), clearing focus. On a hit, focus is left to onTap(i), which may
    // refuse it.
    int i = findNearestItem(this.tmpPoint.x, this.tmpPoint.y, mapView);
    if (i != -1)
      wasItemHit = onTap(i);
    else
      setFocusAt(i);
    // The trackball highlight follows the tapped item, or is cleared on a miss.
    setTrackballIndex(i);
    return wasItemHit;
  }

  /**
   * On a hit, fills snapPoint with the screen position of the nearest item's anchor and returns
   * true; on a miss returns false and leaves snapPoint untouched.
   */
  public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
    int i = findNearestItem(x, y, mapView);
    boolean result = false;
    if (i == -1) {
      result = false;
    } else {
      OverlayItem item = (OverlayItem) this.items.get(i);
      mapView.getProjection().toPixels(item.getPoint(), snapPoint);
      result = true;
    }

    return result;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
    // Trackball events carry no screen point, so the view center is used as the probe.
    int dpadCenterX = mapView.getWidth() / 2;
    int dpadCenterY = mapView.getHeight() / 2;
    return handleTouch(true, 1, event, mapView, dpadCenterX, dpadCenterY);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
    boolean handled = true;
    // Both listed key codes tap the focused item again, so onTap(int) decides the result; with no
    // focus, or for any other key, the base overlay handles it.
    switch (keyCode) {
      case 23:
      case 66:
         if (getFocus() != null) {
        	 handled = onTap(mLastFocusedIndex);
         }else {
        	 handled = super.onKeyUp(keyCode, event, mapView);
         }
        break;
      default:
        handled = super.onKeyUp(keyCode, event, mapView);
    }
    return handled;
  }

  /**
   * Tracks a press per flag bit: action 0 on an item sets the bit, and off any item clears it.
   * While the bit is set, actions 0 and 2 move the touch highlight to the item under the point.
   * Action 1 clears the highlight and the bit, then taps the item found at release, which may be
   * -1 and then clears focus. Returns true only while the bit is set, and never for flag 2.
   */
  private boolean handleTouch(boolean fromTrack, int flag, MotionEvent event, MapView mapView, int x, int y) {
    boolean handled = false;
    int action = event.getAction();
    boolean keyPressed = (action == 0);
    boolean keyDown = keyPressed || (action == 2);

    int index = findNearestItem(x, y, mapView);
    boolean itemHit = index != -1;

    setTrackballIndex(fromTrack ? index : -1);
    if (keyPressed)
      if (itemHit) {
        this.pressedFlags |= flag;
      } else {
        // flag ^ 0xFFFFFFFF equals ~flag, so this clears just that bit.
        this.pressedFlags &= (flag ^ 0xFFFFFFFF);
      }
    boolean keyDownForThisHit = (this.pressedFlags & flag) != 0;
    if (keyDownForThisHit)
      if (keyDown) {
        setTouchIndex(index);
      } else if (action == 1) {
        setTouchIndex(-1);
        this.pressedFlags &= (flag ^ 0xFFFFFFFF);
        if (flag != 2) {
          onTap(index);
        }
      }
    handled = (keyDownForThisHit) && (flag != 2);
    return handled;
  }

  private void setFocusAt(int i) {
    setFocusInternal(i, i == -1 ? null : getItem(i), true);
  }

  private void setTrackballIndex(int i) {
    this.trackballIndex = setItemFlag(this.trackballIndex, i, 2);
  }

  private void setTouchIndex(int i) {
    this.touchIndex = setItemFlag(this.touchIndex, i, 1);
  }

  /**
   * Clears the flag on the old index, sets it on the new one and returns the index that now holds
   * it; equal indexes are returned as they are. If an array access throws, the old index is
   * returned.
   */
  private int setItemFlag(int old_index, int new_index, int flag) {
	  int index = old_index;
    if (old_index != new_index) {
      try {
    	  if (old_index != -1)
    		  this.drawFlags[old_index] &= (flag ^ 0xFFFFFFFF);
    	  if (new_index != -1)
    		  this.drawFlags[new_index] |= flag;
      	} catch (Exception e) {
      		return old_index;
      	}
      	index = new_index;
    }
    return index;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent e, MapView mapView) {
	  if (mVisible && size() != 0) {
		  return  handleTouch(false, 1, e, mapView, 
	  	      (int)e.getX(), (int)e.getY());
	  }
	  	
	  return false;
  }

  /**
   * Among the hit candidates, picks the one whose expanded marker-box center lies closest to the
   * probe, by squared pixel distance. For a bottom-anchored 20x30 marker that center is 14 pixels
   * above the anchor, so a probe there scores 0. Ties keep the earlier candidate, which is the one
   * drawn on top. Returns -1 when nothing is hit.
   */
  private int findNearestItem(int x, int y, MapView mapView) {
    int nearest = -1;

    int bestScore = 2147483647;

    ArrayList candidates = findHitItems(x, y, mapView);
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      int i = (Integer) it.next();
      OverlayItem item = (OverlayItem) this.items.get(i);
      mapView.getProjection().toPixels(item.getPoint(), this.tmpPoint);
      int dx = x - this.tmpPoint.x;
      int dy = y - this.tmpPoint.y;

      Drawable marker = getDrawable(item, i);
      Rect bounds = expandToMinSize(marker.getBounds());

      int awayX = bounds.centerX() - dx;
      int awayY = bounds.centerY() - dy;
      int score = awayX * awayX + awayY * awayY;
      if (score < bestScore) {
        bestScore = score;
        nearest = i;
      }
    }
    this.nearestIndex = nearest;
    return this.nearestIndex;
  }

  /**
   * Walks drawOrder from last to first, so items drawn on top come first in the list. When
   * drawFocusedItem is false, the item with flag 4 is skipped.
   */
  private ArrayList findHitItems(int x, int y, MapView mapView) {
    ArrayList items = this.items;
    int[] order = this.drawOrder;
    int size = order.length;

    ArrayList hitList = new ArrayList(size);
    for (int i = size - 1; i >= 0; i--) {
      int index = order[i];
      int focusFlag = this.drawFlags[index];
      if ((!this.drawFocusedItem) && ((focusFlag & 0x4) != 0))
        continue;
      OverlayItem item = (OverlayItem) items.get(index);
      mapView.getProjection().toPixels(item.getPoint(), this.tmpPoint);
      int dx = x - this.tmpPoint.x;
      int dy = y - this.tmpPoint.y;
      Drawable marker = getDrawable(item, index);

      if (hitTest(item, marker, dx, dy))
        hitList.add(Integer.valueOf(index));
    }

    return hitList;
  }

  /**
   * hitX and hitY are pixel offsets from the item's anchor, tested against the marker bounds grown
   * to minTapSize; a null marker never hits. Subclasses may override this.
   */
  protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
    return marker == null ? false : expandToMinSize(marker.getBounds()).contains(hitX, hitY);
  }

  public void setOnFocusChangeListener(OnFocusChangeListener l) {
    this.focusChangeListener = l;
  }

  public void setDrawFocusedItem(boolean drawFocus) {
    this.drawFocusedItem = drawFocus;
  }

  /**
   * When not focusable, the tap is refused and nothing changes; otherwise the item gets focus and
   * the trackball highlight, and -1 clears both.
   */
  protected boolean onTap(int i) {
	boolean tapHandled = false;
	if (!focusable) {
		tapHandled = false;
	} else {
		setFocusAt(i);
		setTrackballIndex(i);
		tapHandled = true;
	}
    return tapHandled;
  }

  public void setFocusable(boolean focusable) {
	  this.focusable = focusable;
  }
  
  /**
   * Converts using the display metrics; the cast drops any fraction.
   */
  protected int dipToPixel(Context cx ,int input) {
	  return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				  input,cx.getResources().getDisplayMetrics());
  }
  
  protected int spToPixel(Context cx ,int input) {
	  return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
				  input,cx.getResources().getDisplayMetrics());
  }
  
  /**
   * Outlines a rounded box of tipWidth by tipHeight that ends tipOffset above the origin, plus a
   * triangle of base sanjiao pointing down to the origin. With 100, 40, 20, 10 the box is
   * (-50,-50,50,-10) and the triangle runs from (-10,-10) to (0,0) to (10,-10).
   */
  protected Path getTipPath(int tipWidth, int tipHeight, int sanjiao, int tipOffset, int round) {
	  Path pth = new Path();
      RectF oval = new RectF(-tipWidth/2, -tipHeight - tipOffset, tipWidth/2, -tipOffset);// 设置个新的长方形
      pth.addRoundRect(oval,round,round,Path.Direction.CW);
      pth.moveTo(-sanjiao/2, -tipOffset);
      pth.lineTo(0, 0);
      pth.lineTo(sanjiao/2, -tipOffset);
      pth.close();
      return pth;
  }
  
  @Override
  public void doTipViewRender(MapView mapView) {
	  //如果进行自定义tip绘制请继承
  }
  
  @Override
  public void doTipRender(Canvas c,MapView mapView,boolean shadow) {
	  //自定义tip绘制请继承
  }
  
  @Override
  public void setVisible(boolean visible) {
	  // The native map layer is updated before the base class flag.
	  mMapView.SetOverlayVisible(inst, visible);
	  super.setVisible(visible);
  }

  public static abstract interface OnFocusChangeListener {
    public abstract void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
  }
}

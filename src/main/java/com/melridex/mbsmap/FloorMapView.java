package com.melridex.mbsmap;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Scroller;
import android.widget.TextView;

public final class FloorMapView extends ViewGroup {
  public FocusableImageView markerView;
  public View calloutView;
  private TextView copyrightLabel;
  private Animation zoomAnimation;
  View animatingView;
  /**
   * Map-space point, in unscaled units, that the callout and marker attach to; onLayout multiplies
   * it by scale so both follow every zoom.
   */
  private int anchorX;
  private int anchorY;
  /**
   * Distances in scaled pixels from the anchor to the callout's left and right edges, fixed when
   * the callout is shown so any sideways shift survives later zooms.
   */
  private int calloutOffsetLeft;
  private int calloutOffsetRight;
  int contentHeight;
  int contentWidth;
  Handler scrollHandler;
  private int downRawY;
  private int mapHeight;
  private int mapWidth;
  IndoorMapRenderer mapData;
  float maxScaleLimit;
  private float minScaleLimit;
  /**
   * Screen position of the content's top-left corner; the view is scrolled to (-offsetX,
   * -offsetY), so a positive offset moves the content right or down.
   */
  int offsetX;
  int offsetY;
  private int scratchX;
  private int scratchY;
  /**
   * Current screen pixels per map unit; fitScale is the value that fits the map width into the
   * viewport.
   */
  float scale;
  float fitScale;
  private boolean dragIntercepted;
  private VelocityTracker velocityTracker;
  protected boolean scrollable;
  int viewportWidth;
  int viewportHeight;
  private long lastScrollTime;
  private int touchOffsetX;
  private int touchOffsetY;
  private int downRawX;
  /**
   * 0 when idle, 1 while a single finger drags, 2 once a second pointer has started a pinch.
   */
  private int touchMode;
  int touchDownX;
  int touchDownY;
  private float lastPinchDistance;
  private Scroller scroller;
  boolean isDragging;
  private GestureDetector gestureDetector;
  MapParams mapParams;
  private long pinchStartTime;
  private PointF pinchCenter;
  private PointF pinchStartCenter;
  private static int markerHalfWidth;
  private static int markerHeight;
  private static int calloutHeight;
  TileView baseImage;
  TileContainer currentLayer;
  private TileContainer previousLayer;
  private boolean pinchZoomed;
  private boolean hitTestReady;
  /**
   * Incremented on each zoom that starts inside the limits and copied into each new tile layer as
   * its generation; removed layers are marked -1.
   */
  Integer renderGeneration;
  private int scrollDuration;
  private int scrollThrottleMs;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private float zoomOvershoot;
  private float zoomUndershoot;
  private float pinchThreshold;
  private float zoomTolerance;
  private float touchSlop;
  private float maxZoomRatio;
  private float minZoomRatio;
  private float zoomSnapHigh;
  private float zoomSnapLow;
  private float calloutGap;
  boolean locked;
  /**
   * Set while two fingers are down so onScrollChanged queues no settle messages until the gesture
   * ends.
   */
  boolean suppressScrollEvents;
  boolean atZoomLimit;
  public FloorMapView(Context context, IndoorMapRenderer mapRenderer, FloorInfo floorInfo, int width, int height) {
    super(context);
    mapParams = new MapParams();
    baseImage = null;
    currentLayer = null;
    previousLayer = null;
    zoomOvershoot = 4.0F;
    zoomUndershoot = 0.2F;
    pinchThreshold = 45.0F;
    touchSlop = 4.0F;
    scrollThrottleMs = 150;
    zoomTolerance = 0.01F;
    minFlingVelocity = 70;
    maxFlingVelocity = 600;
    calloutGap = 7.0F;
    pinchStartTime = 0;
    maxZoomRatio = 1.66F;
    minZoomRatio = 0.66F;
    zoomSnapHigh = 1.01F;
    zoomSnapLow = 0.99F;
    touchMode = 0;
    isDragging = false;
    scrollable = true;
    pinchCenter = new PointF();
    pinchStartCenter = new PointF();
    lastPinchDistance = 1.0F;
    animatingView = null;
    suppressScrollEvents = false;
    atZoomLimit = false;
    scrollDuration = 350;
    locked = false;
    dragIntercepted = false;
    offsetX = 0;
    offsetY = 0;
    scratchX = 0;
    scratchY = 0;
    contentWidth = 0;
    contentHeight = 0;
    scale = 1.0F;
    fitScale = 1.0F;
    pinchZoomed = false;
    touchDownX = 0;
    touchDownY = 0;
    hitTestReady = true;
    calloutOffsetLeft = 0;
    calloutOffsetRight = 0;
    anchorY = 0;
    anchorX = 0;
    copyrightLabel = null;
    renderGeneration = 0;
    scrollHandler = new TimerHandler(this);
    zoomAnimation = null;

    // Converts the constants above from 160-dpi units to this screen's density: on a 320-dpi
    // screen touchSlop becomes 8 pixels and the fling velocity range becomes 140 to 1200;
    // scrollThrottleMs and zoomTolerance are scaled the same way.
    int densityDpi = getResources().getDisplayMetrics().densityDpi;
    pinchThreshold = (pinchThreshold * densityDpi) / 160.0F;
    touchSlop = (touchSlop * densityDpi) / 160.0F;
    scrollThrottleMs = (int) (scrollThrottleMs * (densityDpi) / 160.0F);
    zoomTolerance = (zoomTolerance * densityDpi) / 160.0F;
    minFlingVelocity = (int) (minFlingVelocity * (densityDpi) / 160.0F);
    maxFlingVelocity = (int) (maxFlingVelocity * (densityDpi) / 160.0F);
    calloutGap = (calloutGap * densityDpi) / 160.0F;
    scroller = new Scroller(getContext());
    mapData = mapRenderer;
    mapParams.buildingId = mapData.buildingId;
    mapParams.floorId = mapData.floorId;
    maxScaleLimit = mapData.maxZoom;
    minScaleLimit = mapData.minZoom;
    // The map size from floorInfo is also copied into the renderer, so rendering and layout agree
    // on the content size.
    mapWidth = Integer.valueOf(floorInfo.mCX);
    mapHeight = Integer.valueOf(floorInfo.mCY);
    mapData.mapWidth = mapWidth;
    mapData.mapHeight = mapHeight;
    baseImage = new TileView(getContext(), this);
    LayoutParams baseLayoutParams = new LayoutParams(-1, -1);
    addView((View) baseImage, baseLayoutParams);
    pinchZoomed = false;

    // Sizing happens only when a nonzero viewport is given; with a zero width or height no bitmap,
    // gesture detector or tile layer is created, and onTouchEvent then goes straight to its own
    // handling.
    if (width != 0 && height != 0) {
      viewportWidth = width;
      viewportHeight = height;
      // The scale fits the map width but never enlarges it: a 2000-wide map in a 1000-wide
      // viewport gives fitScale 0.5, while an 800-wide map gives 1.0.
      int renderWidth = mapWidth > viewportWidth ? viewportWidth : mapWidth;
      fitScale = (float) renderWidth / (mapWidth);
      setPadding(0, 0, 0, 0);
      scale = fitScale;
      contentWidth = mapWidth;
      contentHeight = mapHeight;
      if (baseImage != null) {
        Bitmap bitmap = mapData.render(scale, mapParams);
        baseImage.setImageBitmap(bitmap);
        baseImage.bitmap = bitmap;
        baseImage.setVisibility(0);
      }
      centerContent();
      gestureDetector = new GestureDetector(new GestureHandler(this));
      // Applies only to maps more than twice as wide as tall; the real zoom happens first and the
      // animation then runs from 0.5 to 1.0 so the jump looks gradual, while other maps build
      // their tile layer at fitScale right away.
      if (mapHeight * 2 < mapWidth) {
        // Wide map: start with an animated 2x zoom
        float startScale = scale;
        float centerX = (float) viewportWidth * startScale / 2.0F;
        float centerY = (float) viewportHeight * startScale / 2.0F;
        PointF anchor = new PointF(centerX, centerY);
        applyZoom(2.0F, startScale, anchor);
        animateZoom(0.5F, 1.0F, (float) getScrollX() + anchor.x, (float) getScrollY() + anchor.y);
      } else {
        createCurrentLayer();
      }
    }

    // The label is added after the base image so it draws above it; onLayout places it in a
    // 30-pixel strip directly under the scaled content.
    copyrightLabel = new TextView(getContext());
    copyrightLabel.setText("\u00a9 Example Co.");
    copyrightLabel.setTextSize(11.0F);
    copyrightLabel.setGravity(17);
    addView(copyrightLabel);
    copyrightLabel.setVisibility(0);
    copyrightLabel.bringToFront();
  }

  // Limits a scale factor so the resulting scale stays within bounds; returns -1 for negligible changes
  float clampScale(float scaleDelta, boolean isPinch) {
    float upperLimit = maxScaleLimit;
    float lowerLimit = minScaleLimit;
    if (isPinch) {
      // Each pinch step is limited to a factor between 0.66 and 1.66, so one fast move event
      // cannot multiply the scale by more.
      if (scaleDelta > maxZoomRatio) {
        scaleDelta = maxZoomRatio;
      }
      scaleDelta = scaleDelta < minZoomRatio ? minZoomRatio : scaleDelta;
      // Pinching may go past the limits; the scale snaps back on release
      upperLimit = zoomOvershoot + maxScaleLimit;
      lowerLimit = minScaleLimit - zoomUndershoot;
    }
    // Example: at scale 2.5 with maxScaleLimit 3, a 1.5 button step would reach 3.75, so the
    // factor becomes 3 / 2.5 = 1.2.
    if (scaleDelta > 1.0F && scale * scaleDelta > upperLimit) {
      scaleDelta = upperLimit / scale;
    } else if (scaleDelta < 1.0F && scale * scaleDelta < lowerLimit) {
      scaleDelta = lowerLimit / scale;
    }
    // Factors strictly between 0.99 and 1.01 count as no change and return -1, which also covers a
    // request at a limit where the factor becomes exactly 1; callers here act only on a positive
    // result.
    return scaleDelta < zoomSnapHigh && scaleDelta > zoomSnapLow ? -1.0F : scaleDelta;
  }

  /**
   * Euclidean distance between the first two pointers in view pixels; pinch zoom uses the ratio of
   * successive spacings.
   */
  private static float spacing(MotionEvent event) {
    float dx = event.getX(0) - event.getX(1);
    float dy = event.getY(0) - event.getY(1);
    return FloatMath.sqrt(dx * dx + dy * dy);
  }

  // Midpoint of the first two pointers
  private static void midpoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2.0F, y / 2.0F);
  }

  /**
   * Plays a 500 ms scale animation on the first visible layer among currentLayer, previousLayer
   * and the base image, and records it in animatingView. Callers apply the real zoom first and
   * animate from the inverse ratio to 1, so the layer starts at its old apparent size. The pivot
   * adds the scroll position to a screen point, and setFillAfter keeps the last frame after the
   * animation ends.
   */
  private void animateZoom(float zoomFrom, float zoomTo, float pivotX, float pivotY) {
    zoomAnimation = new ScaleAnimation(zoomFrom, zoomTo, zoomFrom, zoomTo, pivotX, pivotY);
    zoomAnimation.setDuration(500);
    zoomAnimation.setAnimationListener(new ViewAnimationListener(this));
    zoomAnimation.setFillAfter(true);

    if (currentLayer != null && currentLayer.getVisibility() == 0) {
      currentLayer.setAnimation(zoomAnimation);
      animatingView = currentLayer;
    } else if (previousLayer != null && previousLayer.getVisibility() == 0) {
      previousLayer.setAnimation(zoomAnimation);
      animatingView = previousLayer;
    } else {
      baseImage.setAnimation(zoomAnimation);
      animatingView = baseImage;
    }
    zoomAnimation.startNow();
  }

  /**
   * Zooms around a screen point and then clamps with isPinch true, which scrolls the content back
   * into bounds and rebuilds the tile layer at the new scale.
   */
  void zoomAt(float scaleDelta, PointF center) {
    applyZoom(scaleDelta, scale, center);
    clampPosition(true);
  }

  /**
   * Null is ignored, so callers can pass previousLayer or currentLayer unchecked; the layer's
   * animation is cleared, it is hidden, its tiles are freed and it is detached.
   */
  void removeLayer(TileContainer layer) {
    if (layer != null) {
      layer.clearAnimation();
      layer.setVisibility(8);
      layer.clearTiles();
      removeView(layer);
    }
  }

  // Called once scrolling has settled: either re-checks later or clamps the position
  void onScrollIdle() {
    // When the tile layer was last built at exactly maxScaleLimit, another settle message is
    // queued after 90 ms and the position is clamped now; otherwise a ScrollIdleTask is posted to
    // run after 200 ms.
    boolean retry = true;
    if (currentLayer != null) {
      if (currentLayer.lastScale == maxScaleLimit) {
        Message msg = Message.obtain();
        msg.what = 123;
        scrollHandler.sendMessageDelayed(msg, 90L);
        retry = false;
      }
    }
    if (!retry) {
      clampPosition(false);
    } else {
      new Handler().postDelayed(new ScrollIdleTask(this), 200L);
    }
  }

  /**
   * Changes scale by scaleDelta while keeping the map point under center at the same screen spot,
   * then scrolls and relayouts. It returns true only when currentScale lay inside the limits by
   * more than zoomTolerance. In that case it bumps renderGeneration, hides the current tile layer,
   * discards the previous one and clears atZoomLimit, so the base image shows until a new layer is
   * built. Outside that band it sets atZoomLimit when the request pushes further past a limit.
   */
  private boolean applyZoom(float scaleDelta, float currentScale, PointF center) {
    boolean atLimit;
    PointF doublePoint;

    if (currentScale < maxScaleLimit - zoomTolerance && currentScale > minScaleLimit + zoomTolerance) {
      atLimit = true;
      Integer gen = renderGeneration;
      renderGeneration = gen + 1;
      if (currentLayer != null) {
        TileContainer prevRef = currentLayer;
        currentLayer.setVisibility(8);
      }
      if (previousLayer != null) {
        TileContainer prevRef2 = previousLayer;
        removeLayer(previousLayer);
        previousLayer = null;
      }
      atZoomLimit = false;
    } else {
      if ((currentScale <= minScaleLimit && scaleDelta < 1.0F) || (currentScale >= maxScaleLimit && scaleDelta > 1.0F)) {
        atZoomLimit = true;
      }
      atLimit = false;
    }

    doublePoint = new PointF();
    PointF recentered = new PointF();
    doublePoint.x = center.x;
    doublePoint.y = center.y;
    int curOffX = offsetX;
    int curOffY = offsetY;
    // The map point under center is (center - offset) / currentScale. Example: center.x 400,
    // offsetX -200 and currentScale 1 give map x 600; at the new scale 2, offsetX becomes 400 -
    // 600 * 2 = -800, which puts map x 600 back at screen x 400.
    recentered.x = (doublePoint.x - curOffX) / currentScale;
    recentered.y = (doublePoint.y - curOffY) / currentScale;
    scale = currentScale * scaleDelta;
    int newOffX = (int)(doublePoint.x - recentered.x * scale);
    int newOffY = (int)(doublePoint.y - recentered.y * scale);
    offsetX = newOffX;
    offsetY = newOffY;
    scrollTo(-offsetX, -offsetY);
    requestLayout();

    // Zooming in re-enables the parent's zoom-out control and disables zoom-in once scale is
    // within zoomTolerance of the maximum; zooming out does the mirror. The parent must be an
    // MBSIndoorMapView for this cast.
    if (atLimit) {
      MBSIndoorMapView indoorView = (MBSIndoorMapView) getParent();
      if (indoorView != null) {
        if (scaleDelta > 1.0F) {
          indoorView.updateZoomOut(true);
          if (scale > maxScaleLimit - zoomTolerance) {
            indoorView.updateZoomIn(false);
          }
        } else {
          indoorView.updateZoomIn(true);
          if (scale < minScaleLimit + zoomTolerance) {
            indoorView.updateZoomOut(false);
          }
        }
      }
    }

    return atLimit;
  }

  boolean clampPosition(boolean isPinch) {
    boolean repositioned = false;
    if (!locked) {
      boolean dirty = false;
      int clampedY;
      // Content shorter than the viewport by more than 30 pixels is centred: viewportHeight 1000
      // and a scaled height of 600 give offsetY 200.
      if (contentHeight * scale + 30.0F < viewportHeight) {
        clampedY = (int)(((float) viewportHeight - contentHeight * scale) / 2.0F);
        if (offsetY != clampedY) {
          offsetY = clampedY;
          dirty = true;
        }
      } else if (offsetY > 0) {
        // Requires calloutView to be assigned. With the callout visible, the top edge may stay
        // lowered: when the callout's top lies above content y 0, offsetY becomes minus that top,
        // which places the callout exactly at the screen top; otherwise offsetY is 0.
        if (calloutView.getVisibility() == 0) {
          offsetY = -Math.min(0, (int)(anchorY * scale - calloutHeight - markerHeight + calloutGap));
          dirty = true;
        } else {
          offsetY = 0;
          dirty = true;
        }
      } else if (offsetY < viewportHeight - 30 - contentHeight * scale) {
        offsetY = (int)((float) viewportHeight - 30.0F - contentHeight * scale);
        dirty = true;
      }

      int clampedX;
      // Narrower content is centred; wider content keeps offsetX between viewportWidth - scaled
      // width and 0, so a 1000-pixel viewport and a 1600-pixel scaled width allow -600 to 0.
      if (contentWidth * scale < viewportWidth) {
        clampedX = (int)(((float) viewportWidth - contentWidth * scale) / 2.0F);
        if (offsetX != clampedX) {
          offsetX = clampedX;
          dirty = true;
        }
      } else if (offsetX > 0) {
        offsetX = 0;
        dirty = true;
      } else if (offsetX < (float) viewportWidth - contentWidth * scale) {
        offsetX = (int)((float) viewportWidth - contentWidth * scale);
        dirty = true;
      }

      // The delta runs from the current scroll to (-offsetX, -offsetY); smoothScrollBy drops it if
      // the previous request came within scrollThrottleMs.
      if (dirty) {
        int scrollDx = -offsetX - getScrollX();
        int scrollDy = -offsetY - getScrollY();
        smoothScrollBy(scrollDx, scrollDy);
        repositioned = true;
      }
      // After a zoom, the tile layer is rebuilt at the settled scale whether or not the position
      // moved.
      if (isPinch) {
        createCurrentLayer();
      }
    }
    return repositioned;
  }

  /**
   * Centres any dimension smaller than the viewport, counting the 30-pixel label strip in the
   * height, and jumps there without animation; larger dimensions keep their current offset.
   */
  private void centerContent() {
    if (contentHeight * scale + 30.0F < viewportHeight) {
      offsetY = (int)(((float) viewportHeight - (contentHeight * scale + 30.0F)) / 2.0F);
    }

    if (contentWidth * scale < viewportWidth) {
      offsetX = (int)(((float) viewportWidth - contentWidth * scale) / 2.0F);
    }

    int scrollToX = -offsetX;
    int scrollToY = -offsetY;
    scrollTo(scrollToX, scrollToY);
  }

  /**
   * Replaces the tile layer with a new TileContainer sized to the scaled content and tagged with
   * renderGeneration, after marking the old layer -1 and removing it.
   */
  private void createCurrentLayer() {
    if (currentLayer != null) {
      TileContainer savedLayer = currentLayer;
    }

    if (currentLayer != null) {
      currentLayer.generation = -1;
      removeLayer(currentLayer);
      currentLayer = null;
    }

    currentLayer = new TileContainer(getContext(), this, scale, (int)((float) contentWidth * scale), (int)((float) contentHeight * scale));
    currentLayer.generation = renderGeneration;

    ActivityManager activityManager = (ActivityManager) getContext().getSystemService("activity");
    android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memInfo);

    // Tile caching is turned off when ActivityManager reports less than 100,000,000 bytes of
    // available memory.
    if (memInfo.availMem < 1.0E8F) {
      currentLayer.cacheEnabled = false;
    }

    LayoutParams layoutParams = new LayoutParams(-1, -1);
    currentLayer.setLayoutParams(layoutParams);

    // Keep the callout and marker (the last two children) on top
    int insertIndex = getChildCount();
    // showCallout brings the callout and marker to the front, making them the last two children,
    // which this offset relies on.
    if (calloutView != null && calloutView.getVisibility() == 0) {
      insertIndex -= 2;
    }

    addView(currentLayer, insertIndex, layoutParams);
    currentLayer.loadTiles();
  }

  /**
   * Returns the first polygon in mapData.unitList that contains the point, or null. The
   * coordinates are divided by scale, so they must be in scaled content space; points at or before
   * 0 on either axis return null. hitTestReady guards against re-entry: while a search runs,
   * another call returns null at once.
   */
  public final SvgPathShape hitTest(float touchX, float touchY) {
    if (!hitTestReady) {
      return null;
    }
    if (touchX <= 0.0F || touchY <= 0.0F) {
      return null;
    }

    hitTestReady = false;
    touchX = touchX / scale;
    touchY = touchY / scale;

    for (SvgPathShape unit : mapData.unitList) {
      // Ray-casting point-in-polygon test
      boolean inside = false;
      int vertexCount = unit.xs.size();
      int prevIdx = vertexCount - 1;

      // Each edge from prevIdx to curIdx that straddles touchY (one end strictly below, the other
      // at or above) is intersected with the horizontal line through the point; a crossing left of
      // the point flips inside, so an odd count means inside. The straddle test also means
      // horizontal edges are never divided through. Example: a square with corners 0 and 10 tested
      // at (5, 5) crosses only its left edge at x 0, giving inside.
      for (int curIdx = 0; curIdx < vertexCount; curIdx++) {
        if (unit.ys.get(curIdx) < touchY && unit.ys.get(prevIdx) >= touchY
            || unit.ys.get(prevIdx) < touchY && unit.ys.get(curIdx) >= touchY) {
          float crossX = unit.xs.get(curIdx) + (touchY - unit.ys.get(curIdx))
              / (unit.ys.get(prevIdx) - unit.ys.get(curIdx))
              * (unit.xs.get(prevIdx) - unit.xs.get(curIdx));

          if (crossX < touchX) {
            inside = !inside;
          }
        }
        prevIdx = curIdx;
      }

      if (inside) {
        hitTestReady = true;
        return unit;
      }
    }

    hitTestReady = true;
    return null;
  }

  /**
   * Linear search of unitList for an exact id match, using the same hitTestReady guard as hitTest;
   * returns null while busy, when mapData or its list is null, or when nothing matches.
   */
  public final SvgPathShape findFloorByName(String targetId) {
    if (!hitTestReady) {
      return null;
    }
    hitTestReady = false;

    SvgPathShape result = null;
    if (mapData != null && mapData.unitList != null) {
      for (SvgPathShape unit : mapData.unitList) {
        if (unit.id.equals(targetId)) {
          result = unit;
          break;
        }
      }
    }

    hitTestReady = true;
    return result;
  }

  /**
   * Detaches the callout and marker and drops the references, releases the base bitmap and frees
   * the tiles of both layers; the tile layers themselves stay attached.
   */
  public final void clearLayers() {
    if (calloutView != null) {
      removeView(calloutView);
      calloutView = null;
    }

    if (markerView != null) {
      removeView(markerView);
      markerView = null;
    }

    if (baseImage != null) {
      baseImage.releaseBitmap();
    }

    if (previousLayer != null) {
      previousLayer.clearTiles();
    }

    if (currentLayer != null) {
      currentLayer.clearTiles();
    }
  }

  /**
   * Starts a 350 ms Scroller animation from the current scroll position, which computeScroll then
   * advances frame by frame. A request within scrollThrottleMs of the previous one is dropped, and
   * the timestamp is refreshed even then, so requests arriving closer together than the throttle
   * keep being ignored.
   */
  public final void smoothScrollBy(int dx, int dy) {
    long currentTime = AnimationUtils.currentAnimationTimeMillis();
    long elapsed = currentTime - lastScrollTime;

    if (elapsed > scrollThrottleMs) {
      scroller.startScroll(getScrollX(), getScrollY(), dx, dy, scrollDuration);
      invalidate();
    }

    lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
  }

  /**
   * Shows the callout above the shape's origin with the marker beneath it, if the parent's
   * showPopUp accepts the shape. Marker and callout sizes are measured once and cached in static
   * fields, so every instance shares them after the first callout.
   */
  public final void showCallout(SvgPathShape shape) {
    if (shape == null || shape.bounds == null) {
      return;
    }

    MBSIndoorMapView indoorMapView = (MBSIndoorMapView) getParent();
    if (indoorMapView.showPopUp(shape)) {
      int calloutTotalHeight = calloutHeight;
      int markerTotalWidth = markerHalfWidth << 1;
      int markerTotalHeight = markerHeight;

      float scaledOriginX = scale * shape.origin.x;
      float scaledOriginY = scale * shape.origin.y;

      calloutView.measure(0, calloutTotalHeight);
      markerView.measure(markerTotalWidth, markerTotalHeight);

      if (markerHeight == 0) {
        markerTotalHeight = markerView.getMeasuredHeight();
        markerHeight = markerTotalHeight;
      }

      if (markerHalfWidth == 0) {
        markerTotalWidth = markerView.getMeasuredWidth();
        markerHalfWidth = markerTotalWidth / 2;
        markerTotalWidth = markerHalfWidth << 1;
      }

      int calloutWidth = calloutView.getMeasuredWidth();

      if (calloutHeight == 0) {
        int measuredCalloutHeight = calloutView.getMeasuredHeight();
        calloutHeight = measuredCalloutHeight;
        calloutTotalHeight = measuredCalloutHeight;
      }

      // The callout is centred on the origin and sits calloutHeight + markerHeight above it,
      // overlapping by 10 pixels: origin (300, 500) at scale 1 with a 200 by 80 callout and a
      // 40-high marker gives left 200 and top 390.
      int calloutLeft = (int)(scaledOriginX - calloutWidth / 2);
      int calloutTop = (int)(scaledOriginY - calloutTotalHeight - markerTotalHeight + 10.0F);
      int calloutRight = calloutLeft + calloutWidth;

      int scrollAdjustX = 0;
      int scrollAdjustY = 0;

      // When the centred callout would cross the left screen edge, it shifts so its left edge sits
      // 20 pixels left of the marker; if that still leaves the screen, the map scrolls by the
      // overshoot, a negative dx, otherwise the callout is pinned at screen x 0.
      if (offsetX + calloutLeft < 0) {
        calloutLeft = (int)(scaledOriginX - markerTotalWidth / 2 - 20.0F);
        if (offsetX + calloutLeft < 0) {
          scrollAdjustX = offsetX + calloutLeft;
        } else {
          calloutLeft = -offsetX;
        }
        calloutRight = calloutLeft + calloutWidth;
      } else if (offsetX + calloutRight > viewportWidth) {
        calloutRight = (int)(scaledOriginX + markerTotalWidth / 2 + 20.0F);
        if (offsetX + calloutRight > viewportWidth) {
          scrollAdjustX = offsetX + calloutRight - viewportWidth;
        }
        calloutLeft = calloutRight - calloutWidth;
      } else if (offsetY + scaledOriginY > viewportHeight) {
        scrollAdjustY = (int)(offsetY + scaledOriginY - viewportHeight);
      }

      // A callout top above the screen overrides any earlier vertical adjustment and scrolls up by
      // that overshoot.
      if (offsetY + calloutTop < 0) {
        scrollAdjustY = offsetY + calloutTop;
      }

      // The anchor is stored in map units and the edges as distances from the scaled origin, so
      // onLayout can place both again at any later scale.
      anchorX = (int) shape.origin.x;
      anchorY = (int) shape.origin.y;
      calloutOffsetLeft = (int)(scaledOriginX - calloutLeft);
      calloutOffsetRight = (int)(scaledOriginX - calloutRight);

      calloutView.bringToFront();
      markerView.bringToFront();
      calloutView.setVisibility(0);
      markerView.setVisibility(0);
      requestLayout();

      if (scrollAdjustX != 0 || scrollAdjustY != 0) {
        smoothScrollBy(scrollAdjustX, scrollAdjustY);
      }
    }
  }

  final void setLocked(boolean locked) {
    this.locked = locked;
  }

  /**
   * Zooms by up to 1.5 around the viewport centre, capped at maxScaleLimit, and returns whether a
   * further zoom-in remains possible, meaning scale * 1.01 is still below the maximum.
   */
  public final boolean zoomIn() {
    float targetScale = clampScale(1.5F, false);
    boolean canZoom = false;

    if (targetScale > 0.0F) {
      PointF center = new PointF(viewportWidth / 2, viewportHeight / 2);
      zoomAt(targetScale, center);
    }

    if (scale * zoomSnapHigh >= maxScaleLimit) {
      canZoom = false;
    } else {
      canZoom = true;
    }

    return canZoom;
  }

  /**
   * Switches floors: drops the animation and both tile layers, releases the old bitmap, resets
   * scale to fit the width and the offsets to 0, renders a new base bitmap, then repeats the
   * constructor's wide-map zoom or builds a tile layer. Returns whether the renderer produced a
   * bitmap. Relies on the viewport size set in the constructor.
   */
  protected final boolean loadFloor(FloorInfo floorInfo) {
    clearAnimation();
    removeLayer(previousLayer);
    removeLayer(currentLayer);

    if (baseImage != null) {
      baseImage.releaseBitmap();
      baseImage.invalidate();
    }

    mapParams.buildingId = mapData.buildingId;
    mapParams.floorId = mapData.floorId;
    mapWidth = Integer.valueOf(floorInfo.mCX);
    mapHeight = Integer.valueOf(floorInfo.mCY);
    mapData.mapWidth = mapWidth;
    mapData.mapHeight = mapHeight;

    int renderWidth = mapWidth > viewportWidth ? viewportWidth : mapWidth;
    fitScale = (float) renderWidth / (mapWidth);
    scale = fitScale;
    contentWidth = mapWidth;
    contentHeight = mapHeight;
    offsetX = 0;
    offsetY = 0;
    pinchZoomed = false;

    boolean rendered = false;
    Bitmap bitmap = mapData.render(scale, mapParams);
    if (bitmap != null) {
      baseImage.setImageBitmap(bitmap);
      baseImage.bitmap = bitmap;
      baseImage.setVisibility(0);
      rendered = true;
    }

    centerContent();

    if (mapHeight * 2 < mapWidth) {
      float savedScale = scale;
      float midX = (float) viewportWidth * savedScale / 2.0F;
      float midY = (float) viewportHeight * savedScale / 2.0F;
      PointF zoomCenter = new PointF(midX, midY);
      applyZoom(2.0F, savedScale, zoomCenter);
      animateZoom(0.5F, 1.0F, (float) getScrollX() + zoomCenter.x, (float) getScrollY() + zoomCenter.y);
    } else {
      createCurrentLayer();
    }

    // Runs again so content that ends up smaller than the viewport is centred at the final scale.
    centerContent();
    return rendered;
  }

  /**
   * Zooms by 0.67 around the viewport centre, limited at minScaleLimit, and returns whether a
   * further zoom-out remains possible, meaning scale * 0.99 is still above the minimum.
   */
  public final boolean zoomOut() {
    float scaleCandidate = clampScale(0.67F, false);
    boolean canUnzoom = false;

    if (scaleCandidate > 0.0F) {
      PointF pivot = new PointF(viewportWidth / 2, viewportHeight / 2);
      zoomAt(scaleCandidate, pivot);
    }

    if (scale * zoomSnapLow <= minScaleLimit) {
      canUnzoom = false;
    } else {
      canUnzoom = true;
    }

    return canUnzoom;
  }

  /**
   * While the Scroller runs, applies its position and mirrors it into the offsets so they track
   * flings and smooth scrolls. When the position lands exactly on (0, 0) the content is clamped,
   * rebuilding tiles if a pinch zoom is pending. postInvalidate keeps frames coming until
   * computeScrollOffset reports the end.
   */
  @Override
  public final void computeScroll() {
    if (!scroller.computeScrollOffset()) {
      return;
    }

    int currentX = scroller.getCurrX();
    int currentY = scroller.getCurrY();

    scrollTo(currentX, currentY);
    offsetX = -currentX;
    offsetY = -currentY;

    if (currentX == 0 && currentY == 0) {
      boolean wasPinch = pinchZoomed;
      boolean wasDragging = isDragging;
      clampPosition(wasPinch);
    }

    postInvalidate();
  }

  /**
   * Takes the gesture from children once a move passes touchSlop from the down point, or at once
   * on down if a scroll animation is still running, so touching during a fling goes to the map.
   * Every down also calls the parent's releaseFloorSwitcher.
   */
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_MOVE && dragIntercepted) {
      return true;
    }

    float touchY = event.getY();
    float touchX = event.getX();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        touchDownY = (int) touchY;
        touchDownX = (int) touchX;
        dragIntercepted = !scroller.isFinished();
        MBSIndoorMapView indoorMapView = (MBSIndoorMapView) getParent();
        indoorMapView.releaseFloorSwitcher();
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragIntercepted = false;
        break;

      case MotionEvent.ACTION_MOVE:
        int deltaY = (int) Math.abs(touchY - touchDownY);
        int deltaX = (int) Math.abs(touchX - touchDownX);
        if (deltaY > touchSlop || deltaX > touchSlop) {
          dragIntercepted = true;
        }
        break;
    }

    return dragIntercepted;
  }

  /**
   * Every visible map layer is laid out at (0, 0) with the scaled content size, since the content
   * moves only by scrolling. The label takes the 30 pixels under the content, centred
   * horizontally. Callout and marker are placed only when both are visible: the marker's bottom
   * centre sits on the scaled anchor and the callout spans the stored offsets around it.
   */
  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int scaledWidth = (int)((float) contentWidth * scale);
    int scaledHeight = (int)((float) contentHeight * scale);

    if (baseImage != null && baseImage.getVisibility() == 0) {
      baseImage.measure(scaledWidth, (int)((float) contentHeight * scale));
      baseImage.layout(0, 0, scaledWidth, scaledHeight);
    }

    if (previousLayer != null && previousLayer.getVisibility() == 0) {
      previousLayer.measure(scaledWidth, (int)((float) contentHeight * scale));
      previousLayer.layout(0, 0, scaledWidth, scaledHeight);
    }

    if (currentLayer != null && currentLayer.getVisibility() == 0) {
      currentLayer.measure(scaledWidth, (int)((float) contentHeight * scale));
      currentLayer.layout(0, 0, scaledWidth, scaledHeight);
    }

    if (copyrightLabel != null) {
      copyrightLabel.measure(scaledWidth, (int)(30.0F * scale));
      int labelWidth = copyrightLabel.getMeasuredWidth();
      int labelLeft = (scaledWidth - labelWidth) / 2;
      int labelRight = (scaledWidth + labelWidth) / 2;
      int labelHeight = scaledHeight;
      copyrightLabel.layout(labelLeft, labelHeight, labelRight, scaledHeight + 30);
    }

    if (calloutView != null && calloutView.getVisibility() == 0
        && markerView != null && markerView.getVisibility() == 0) {
      int calloutLeft = (int)((float) anchorX * scale - calloutOffsetLeft);
      int calloutRight = (int)((float) anchorX * scale - calloutOffsetRight);
      int calloutTop = (int)((float) anchorY * scale - calloutHeight - markerHeight + calloutGap);

      calloutView.layout(calloutLeft, calloutTop, calloutRight, calloutTop + calloutHeight);

      markerView.layout(
          (int)((float) anchorX * scale - markerHalfWidth),
          (int)((float) anchorY * scale - markerHeight),
          (int)((float) anchorX * scale + markerHalfWidth),
          (int)((float) anchorY * scale)
      );
    }
  }

  /**
   * Debounces scrolling: each change cancels any pending settle message and queues a new one 90 ms
   * later, so it fires only after scrolling pauses; nothing is queued while suppressScrollEvents
   * is set.
   */
  @Override
  protected final void onScrollChanged(int newX, int newY, int oldX, int oldY) {
    super.onScrollChanged(newX, newY, oldX, oldY);

    Message msg = Message.obtain();
    msg.what = 123;

    if (!suppressScrollEvents) {
      if (scrollHandler.hasMessages(123)) {
        scrollHandler.removeMessages(123);
      }
      scrollHandler.sendMessageDelayed(msg, 90L);
    }
  }

  /**
   * Ignored while locked. Events consumed by the GestureDetector stop there; the rest drive a
   * state machine on touchMode, and the method reports every event it handles as consumed.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    if (locked) {
      return false;
    }

    boolean consumed = true;

    if (gestureDetector == null || !gestureDetector.onTouchEvent(event)) {
      // A down that begins on a screen edge is refused, so the view receives none of that gesture.
      if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
        return false;
      }

      if (velocityTracker == null) {
        velocityTracker = VelocityTracker.obtain();
      }
      velocityTracker.addMovement(event);

      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          // A finger landing during a fling stops it, and refreshing lastScrollTime means a clamp
          // scroll requested right after is throttled.
          if (!scroller.isFinished()) {
            scroller.abortAnimation();
            lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
          }
          lastPinchDistance = 0.0F;
          touchMode = 1;
          downRawX = (int) event.getRawX();
          downRawY = (int) event.getRawY();
          // Stores finger minus content position, so later moves set the offsets as finger
          // position minus this difference and the grabbed point stays under the finger.
          touchOffsetX = downRawX - offsetX;
          touchOffsetY = downRawY - offsetY;
          touchDownX = (int) event.getX();
          touchDownY = (int) event.getY();
          break;

        case MotionEvent.ACTION_MOVE:
          if (touchMode == 1) {
            int prevX = downRawX;
            int prevY = downRawY;
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();

            // A move is applied only after the finger travels more than touchSlop from the last
            // applied position; downRaw then advances, so each step must exceed the slop again.
            if ((float) Math.abs(rawX - prevX) > touchSlop
                || (float) Math.abs(rawY - prevY) > touchSlop) {
              offsetX = rawX - touchOffsetX;
              offsetY = rawY - touchOffsetY;
              scrollTo(-offsetX, -offsetY);
              isDragging = true;
              downRawX = rawX;
              downRawY = rawY;
            }

            touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();

          } else if (touchMode == 2 && event.getPointerCount() == 2) {
            float currentDistance = spacing(event);
            // Scaling begins only once a previous spacing exists and has reached pinchThreshold;
            // the factor is new spacing over previous spacing, so fingers moving from 200 to 220
            // pixels apart give 1.1, applied around their midpoint. pinchZoomed is set only when
            // applyZoom reports the zoom started inside the limits.
            if (lastPinchDistance != 0.0F && lastPinchDistance >= pinchThreshold) {
              midpoint(pinchCenter, event);
              float pinchScale = clampScale(currentDistance / lastPinchDistance, true);
              if (pinchScale > 0.0F) {
                boolean scaleChanged = applyZoom(pinchScale, scale, pinchCenter);
                if (scaleChanged) {
                  pinchZoomed = true;
                }
              }
            }
            lastPinchDistance = currentDistance;
          }
          break;

        case MotionEvent.ACTION_UP:
          suppressScrollEvents = false;

          // A pinch that overshot the maximum snaps back: the real zoom jumps to the limit around
          // the viewport centre and the animation shrinks into place, so scale 4.2 with maximum 3
          // animates from 1.4 to 1.
          if (scale > maxScaleLimit) {
            float savedScale = scale;
            PointF origin = new PointF(viewportWidth / 2, viewportHeight / 2);
            float zoomFactor = maxScaleLimit / scale;
            applyZoom(zoomFactor, scale, origin);
            animateZoom(savedScale / maxScaleLimit, 1.0F,
                (float) getScrollX() + origin.x, (float) getScrollY() + origin.y);

          } else if (scale < minScaleLimit) {
            // Below the minimum, the base image is hidden, its load count decremented and the
            // previous layer dropped before the same snap-back, which here grows into place.
            float savedScale = scale;
            pinchZoomed = false;
            PointF origin = new PointF(viewportWidth / 2, viewportHeight / 2);
            baseImage.setVisibility(8);
            baseImage.loadCount--;
            removeLayer(previousLayer);
            previousLayer = null;
            float zoomFactor = minScaleLimit / scale;
            applyZoom(zoomFactor, scale, origin);
            animateZoom(savedScale / minScaleLimit, 1.0F,
                (float) getScrollX() + origin.x, (float) getScrollY() + origin.y);

          } else if (touchMode == 1) {
            // A single-finger release faster than minFlingVelocity, measured as the sum of
            // absolute x and y velocity with each axis capped at maxFlingVelocity, starts a fling.
            // Velocities are negated because the scroll moves opposite to the finger. The bounds
            // come from the first child, the base image laid out at scaled size, and the -minY
            // bound lets short content rest at its centred position.
            VelocityTracker tracker = velocityTracker;
            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
            int xVel = (int) tracker.getXVelocity();
            int yVel = (int) tracker.getYVelocity();

            if (Math.abs(xVel) + Math.abs(yVel) > minFlingVelocity && getChildCount() > 0) {
              int vpH = getHeight() - getPaddingBottom() - getPaddingTop();
              int contentH = getChildAt(0).getHeight();
              int vpW = getWidth() - getPaddingRight() - getPaddingLeft();
              int contentW = getChildAt(0).getWidth();

              int minY = 0;
              if (contentHeight * scale + 30.0F < viewportHeight) {
                minY = (int)(((float) viewportHeight - contentHeight * scale) / 2.0F);
              } else {
                minY = 0;
              }

              scroller.fling(getScrollX(), getScrollY(), -xVel, -yVel,
                  0, contentW - vpW,
                  -minY, contentH - vpH);
              invalidate();
            }

            if (velocityTracker != null) {
              velocityTracker.recycle();
              velocityTracker = null;
            }
            isDragging = false;
          } else {
            // Any other release, such as after a pinch, clamps the position, rebuilding tiles only
            // if the pinch actually zoomed.
            boolean wasPinch = pinchZoomed;
            boolean wasDragging = isDragging;
            clampPosition(wasPinch);
            isDragging = false;
          }

          touchMode = 0;
          pinchZoomed = false;
          break;

        case MotionEvent.ACTION_POINTER_DOWN:
          // A second finger switches to pinch mode, records the starting spacing, time and
          // midpoint, and mutes scroll-settle messages until release.
          if (event.getPointerCount() == 2) {
            suppressScrollEvents = true;
            lastPinchDistance = spacing(event);
            touchMode = 2;
            pinchStartTime = System.currentTimeMillis();
            midpoint(pinchStartCenter, event);
          }
          break;

        case MotionEvent.ACTION_POINTER_UP:
          // A quick two-finger tap without movement zooms out
          if (event.getPointerCount() == 2) {
            // The tap counts when both fingers stayed down under 900 ms and their midpoint moved
            // less than touchSlop on each axis; it then zooms out by a clamped 0.67 around that
            // midpoint. The start values are reset afterwards.
            long elapsed = System.currentTimeMillis() - pinchStartTime;
            if (elapsed < 900L) {
              float zoomFactor = clampScale(0.67F, false);
              if (zoomFactor > 0.0F) {
                PointF centerPoint = new PointF();
                midpoint(centerPoint, event);
                float dxFromStart = Math.abs(centerPoint.x - pinchStartCenter.x);
                float dyFromStart = Math.abs(centerPoint.y - pinchStartCenter.y);
                if (dxFromStart < touchSlop && dyFromStart < touchSlop) {
                  zoomAt(zoomFactor, centerPoint);
                }
              }
            }
            pinchStartTime = 0L;
            pinchStartCenter.x = 0.0F;
            pinchStartCenter.y = 0.0F;
          }
          // Zeroing the spacing stops a remaining finger from scaling, and touchMode stays 2, so a
          // single-finger drag resumes only after a new down.
          lastPinchDistance = 0.0F;
          break;
      }
    }

    return consumed;
  }
}

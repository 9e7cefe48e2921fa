package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A container for map rendering and adding and removing map tiles.
 */
final class TileContainer extends ViewGroup {
	FloorMapView mapView;

	public float lastScale, minScale;

	// The map generation represented by the containing tile images
	public int generation;

	public boolean needsReload, allowCache, cacheEnabled;

	private int gravity;

	// The size of the tiles in pixels
	int tileSize;

	private boolean ready, laidOut;

	// Tile offsets around the origin tile, in loading order
	static int[] offsets;

	private final Rect visibleRect, clipRect;

	/** The list of recycled ImageViews for tiles. */
	private ArrayList recycledTiles;

	public Map tileCache;

	/**
	 * Creates a new Tile Container.
	 * 
	 * @param context
	 *            The current context
	 * @param mapView
	 *            The mapView which manages this container
	 * @param minZoom
	 *            The scale at which tiles have their plain tile size
	 * @param width
	 *            Not used
	 * @param height
	 *            Not used
	 */
	public TileContainer(final Context context, final FloorMapView mapView, final float minZoom, final int width, final int height) {
		super(context);

		lastScale = -1;
		generation = 0;
		needsReload = false;
		allowCache = false;
		cacheEnabled = true;
		tileSize = 256;
		visibleRect = new Rect();
		clipRect = new Rect();
		gravity = 0x77;
		ready = true;
		laidOut = false;
		recycledTiles = null;
		tileCache = new ConcurrentHashMap();
		this.mapView = mapView;
		this.minScale = minZoom;
		lastScale = this.minScale;
	}

	/**
	 * Obtain a tile.
	 * 
	 * @param coord
	 *            The coordinates of the tile to load
	 * @param bitmap
	 *            The image to use for the tile
	 * 
	 * @return The tile at the given coordinates, or null if the map
	 *         generation has changed
	 */
	@SuppressWarnings("null")
	final TileImageView obtainTile(final TileCoordinate coord, final Bitmap bitmap) throws IOException {
		TileImageView view = null;

		// A generation mismatch returns null without touching the recycle pool and sets
		// needsReload, so the task's onPostExecute clears every tile.
		if (generation != mapView.renderGeneration) {
			needsReload = true;
		} else {
			try {
				if ((recycledTiles != null) && (recycledTiles.size() != 0)) {
					// Taking the last element means removal never shifts the rest of the list.
					final int i = recycledTiles.size() - 1;
					view = (TileImageView) recycledTiles.get(i);
					recycledTiles.remove(i);
				} else {
					view = new TileImageView(getContext());
				}
				view.bitmap = bitmap;
				view.setImageBitmap(bitmap);
				view.setScaleType(ImageView.ScaleType.FIT_START);
				view.setTag(coord);
			} catch (Exception e) {
				// Any failure becomes an IOException, which the load task catches so only this
				// tile is skipped.
				throw new IOException("Generate new tile map failed !");
			}
		}
		return view;
	}

	/**
	 * Recycle all tile outside specify rect
	 * 
	 * @param inRect
	 *            The specify rect
	 */
	private void recycleTilesOutside(final Rect inRect) {
		// ConcurrentHashMap iterators tolerate tileCache.remove(key) during the loop without
		// ConcurrentModificationException.
		Iterator it = tileCache.keySet().iterator();
		TileCoordinate key = null;
		while (it.hasNext()) {
			key = (TileCoordinate) it.next();
			final TileImageView view = (TileImageView) ((SoftReference) tileCache.get(key)).get();
			final float scaledTileSize = tileSize * (mapView.scale / minScale);
			final int tileLeft = (int) (key.x * scaledTileSize);
			final int tileTop = (int) (key.y * scaledTileSize);
			final Rect curRect = new Rect(tileLeft, tileTop, tileLeft + view.getScaledWidth(),
					tileTop + view.getHeight());

			// A null rect recycles every cached tile.
			if ((inRect == null) || !Rect.intersects(inRect, curRect)) {
				// Clear bitmap and recycle view
				view.clearBitmap();
				removeView(view);
				tileCache.remove(key);

				// Add to recycled list
				if (recycledTiles == null) {
					recycledTiles = new ArrayList();
				}
				// The pool holds at most 13 views; further recycled views are dropped.
				if (recycledTiles.size() <= 12) {
					recycledTiles.add(view);
				}
			}
		}
	}

	/**
	 * Returns the size of a tile in pixels at the given scale.
	 * 
	 * @param value
	 *            The scale
	 * 
	 * @return The tile size scaled relative to the minimum scale
	 */
	public final float scaleValue(final float value) {
		// For example, tileSize 256, minScale 1 and value 2 give 512 pixels.
		return tileSize * value / minScale;
	}

	/**
	 * Loads tiles from the created image loader into the container.
	 */
	public final void loadTiles() {
		// Calculate the first and last column to update
		final int totalWidth = Math.max(mapView.getScrollX(), 0);
		final int totalHeight = Math.max(mapView.getScrollY(), 0);

		final float contentWidth = mapView.contentWidth * mapView.scale;
		final float contentHeight = mapView.contentHeight * mapView.scale;

		final float fromLeft = totalWidth;
		final float fromTop = totalHeight;
		// The bound is the content edge or the viewport plus one extra tile, whichever is smaller.
		// For example, scrollX 100 and viewportWidth 800 give 1156 when the content is wider.
		final float toLeft = Math.min(contentWidth + fromLeft, mapView.viewportWidth + fromLeft + tileSize);
		final float toBottom = Math.min(contentHeight + fromTop, mapView.viewportHeight + fromTop + tileSize);

		// Off-screen tiles are recycled only when caching is off or more than 18 tiles are
		// attached. A one-tile margin around the visible area is kept.
		if (!cacheEnabled || (getChildCount() > 18)) {
			recycleTilesOutside(new Rect(Math.max(0, mapView.getScrollX() - tileSize), Math.max(0, mapView.getScrollY() - tileSize),
					mapView.getWidth() + mapView.getScrollX() + tileSize, mapView.getHeight() + mapView.getScrollY() + tileSize));
		}
		// The order matters: the task treats its fourth argument as the bottom bound and its fifth
		// as the right bound.
		new TileLoadTask(this, fromLeft, fromTop, toBottom, toLeft).execute(new Integer[] {});
	}

	// Counts the redraws asked for once scrolling has settled
	int frameCount;

	/**
	 * Loads the tiles that scrolling has brought into view, under the map's current generation.
	 */
	final void redraw() {
		generation = mapView.renderGeneration;
		loadTiles();
	}

	/**
	 * Clears the tiles from the container view.
	 */
	public final void clearTiles() {
		// This makes a running load task compare against a different generation on its next tile.
		generation = -1;
		final int count = getChildCount();

		tileCache.clear();
		for (int i = 0; i < count; i++) {
			final TileImageView img = (TileImageView) getChildAt(i);
			img.clearAnimation();
			img.clearBitmap();
		}
		removeAllViews();
	}

	@Override
	public final void draw(final Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	protected final ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// -1 is MATCH_PARENT in both directions.
		return new ViewGroup.LayoutParams(-1, -1);
	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int count = getChildCount();
		laidOut = true;

		// Find the scaling amount for this repetition of the map
		final float actualScale = mapView.scale / minScale;
		// For example, scale 2 and minScale 1 place tiles 512 pixels apart.
		final float scaledTileSize = tileSize * actualScale;

		// Iterate over the children to layout and scale
		for (int i = 0; i < count; i++) {
			final TileImageView img = (TileImageView) getChildAt(i);
			if (img.getVisibility() != View.GONE) {
				final TileCoordinate coord = (TileCoordinate) img.getTag();
				img.setScale(actualScale);

				final int width = img.getScaledWidth();
				final int height = img.getScaledHeight();

				// Position comes only from the tile coordinate, so every tile moves when the scale
				// changes.
				final int imgLeft = (int) (left + coord.x * scaledTileSize);
				final int imgTop = (int) (coord.y * scaledTileSize + top);
				img.layout(imgLeft, imgTop, imgLeft + width, imgTop + height);
			}
		}
		// onMeasure sizes the container from this value, so measurement follows the scale of the
		// last layout.
		lastScale = mapView.scale;
	}

	@Override
	protected final void onMeasure(final int widthSpec, final int heightSpec) {
		final int width = (int) (mapView.contentWidth * lastScale);
		final int height = (int) (mapView.contentHeight * lastScale);

		setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
	}

	@Override
	protected final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		laidOut = true;
	}

	@Override
	protected final boolean verifyDrawable(final Drawable drawable) {
		// A null drawable is always accepted as verified.
		return super.verifyDrawable(drawable) || (drawable == null);
	}

	Animation fadeAnimation;

	static {
		// Column and row offsets from the origin tile, in loading order: the next tile, the
		// origin, then the one after.
		final int ai[] = {1, 0, 2};
		offsets = ai;
	}
}

/*
 * Renders map tiles for a region on a background thread and passes each one to the UI thread for
 * insertion into the container. loadTileRange first covers a three-by-three block around the tile
 * holding the start corner, in the order set by TileContainer.offsets. It then walks two further
 * ranges, rendering each tile whose cache entry is missing or cleared. Before each render, the
 * whole run stops if the map's render generation has moved on, which flags needsReload, or if the
 * map is at its zoom limit. onProgressUpdate adds, sizes, fades in and caches each tile, and
 * onPostExecute clears all tiles when a reload was flagged.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Random;

/**
 * An asynchronous task to load tiles for a region.
 */
final class TileLoadTask extends AsyncTask {
	/** The container holding tiles */
	private TileContainer container;

	/** Left and top origin of the region */
	private final float startX, startY;
	/** Bottom and right bounds of the region */
	private final float endX, endY;

	/**
	 * Creates a new TileLoadTask for the given region.
	 * 
	 * @param container
	 *            The container holding tiles
	 * @param startX
	 *            The origin x-coordinate
	 * @param startY
	 *            The origin y-coordinate
	 * @param endX
	 *            The bottom bound of the region
	 * @param endY
	 *            The right bound of the region
	 */
	TileLoadTask(final TileContainer container, final float startX, final float startY, final float endX, final float endY) {
		super();

		this.container = container;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	private Void loadTileRange() {
		// Center in the top-left tile
		final double centerX = Math.floor(startX / container.tileSize);
		final double centerY = Math.floor(startY / container.tileSize);

		// Load the tiles around the origin tile first
		int yIgnored = 0, xIgnored = 0;
		// With offsets {1, 0, 2}, rows and columns are visited as center+1, center, then center+2.
		for (int i = 0; i < TileContainer.offsets.length; i++) {
			// The third row is skipped once 2 * tileSize reaches endX, e.g. 512 >= 400; each skip
			// is counted in yIgnored.
			if ((i == 2) && ((container.tileSize * i) >= endX)) {
				yIgnored++;
			} else {
				for (int j = 0; j < TileContainer.offsets.length; j++) {
					// xIgnored grows once for each row that skips its third column, so it can
					// reach 3.
					if ((j == 2) && ((container.tileSize * j) >= endY)) {
						xIgnored++;
					} else {
						final TileCoordinate coord = new TileCoordinate(TileContainer.offsets[j] + (int) centerX, TileContainer.offsets[i] + (int) centerY);
						// A cleared SoftReference means the tile view was collected, so it is
						// rendered again like a missing one.
						if (!container.tileCache.containsKey(coord) || (((SoftReference) container.tileCache.get(coord)).get() == null)) {
							try {
								// Checking before each render lets a map change abort the task
								// part way; onPostExecute then clears the stale tiles.
								if (container.generation != container.mapView.renderGeneration) {
									container.needsReload = true;
									return null;
								} else if (container.mapView.atZoomLimit) {
									return null;
								} else {
									final Bitmap bitmap = container.mapView.mapData.renderTile(coord.x, coord.y, container.tileSize, container.mapView.scale, container.mapView.mapParams);
									if (bitmap != null) {
										// obtainTile gives null after a generation change, and
										// onProgressUpdate skips nulls; an IOException only drops
										// this one tile.
										publishProgress(new TileImageView[] {container.obtainTile(coord, bitmap)});
									}
								}
							} catch (IOException error) {
								// Do nothing here
							}
						}
					}
				}
			}
		}

		// The pixel bound subtracts raw skip counts, e.g. startY 100, tileSize 256 and yIgnored 0
		// gives 868.
		final float yLimit = startY + ((container.tileSize * TileContainer.offsets.length) - yIgnored);
		final float xStart = startX + ((container.tileSize * TileContainer.offsets.length) - xIgnored);

		// Iterate over the tiles in the range and fetch uncached versions
		for (float y = startY; y < yLimit; y += container.tileSize) {
			// These rows are scanned from xStart, to the right of the block, up to endY inclusive.
			for (float x = xStart; x <= endY; x += container.tileSize) {

				final int tileX = new Double(Math.floor(x / container.tileSize)).intValue();
				final int tileY = new Double(Math.floor(y / container.tileSize)).intValue();
				final TileCoordinate coord = new TileCoordinate(tileX, tileY);

				if (!container.tileCache.containsKey(coord) || (((SoftReference) container.tileCache.get(coord)).get() == null)) {
					try {
						if (container.generation != container.mapView.renderGeneration) {
							container.needsReload = true;
							return null;
						} else if (container.mapView.atZoomLimit) {
							return null;
						} else {
							final Bitmap bitmap = container.mapView.mapData.renderTile(coord.x, coord.y, container.tileSize, container.mapView.scale, container.mapView.mapParams);
							if (bitmap != null) {
								publishProgress(new TileImageView[] {container.obtainTile(coord, bitmap)});
							}
						}
					} catch (IOException error) {
						// Do nothing here
					}
				}
			}
		}
		// Rows from yLimit down to endX are scanned across the full span from startX.
		for (float y = yLimit; y <= endX; y += container.tileSize) {
			for (float x = startX; x <= endY; x += container.tileSize) {
				final int tileX = new Double(Math.floor(x / container.tileSize)).intValue();
				final int tileY = new Double(Math.floor(y / container.tileSize)).intValue();
				final TileCoordinate coord = new TileCoordinate(tileX, tileY);

				if (!container.tileCache.containsKey(coord) || (((SoftReference) container.tileCache.get(coord)).get() == null)) {
					try {
						if (container.generation != container.mapView.renderGeneration) {
							container.needsReload = true;
							return null;
						} else if (container.mapView.atZoomLimit) {
							return null;
						} else {
							final Bitmap bitmap = container.mapView.mapData.renderTile(coord.x, coord.y, container.tileSize, container.mapView.scale, container.mapView.mapParams);
							if (bitmap != null) {
								publishProgress(new TileImageView[] {container.obtainTile(coord, bitmap)});
							}
						}
					} catch (IOException error) {
						// Do nothing here
					}
				}
			}
		}
		return null;
	}

	@Override
	protected final Object doInBackground(final Object[] values) {
		return loadTileRange();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// Records the scale at which this batch of tiles was loaded.
		container.lastScale = container.mapView.scale;
		if (container.needsReload) {
			container.clearTiles();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onProgressUpdate(final Object[] values) {
		for (final TileImageView img : (TileImageView[]) values) {
			if (img != null) {
				final float scaledTileSize = container.scaleValue(container.mapView.scale);

				final TileCoordinate coord = (TileCoordinate) img.getTag();
				Random rand = new Random();
				img.setId(rand.nextInt());
				final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);

				// Width is clipped to the content left on the right, e.g. content 1000, tile 256,
				// coord.x 3 gives min(256, 232).
				img.setWidth((int) Math.min(scaledTileSize, (int) (container.mapView.contentWidth * container.mapView.scale) - scaledTileSize * coord.x));
				img.setHeight((int) Math.min(scaledTileSize, (int) (container.mapView.contentHeight * container.mapView.scale - scaledTileSize * coord.y)));
				container.addView(img, params);

				// Animate adding the new tile
				container.fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
				container.fadeAnimation.setDuration(230L);
				container.fadeAnimation.setRepeatCount(0);
				container.fadeAnimation.setAnimationListener(new ClearAnimationListener(container, img));
				container.fadeAnimation.setFillAfter(true);
				img.setAnimation(container.fadeAnimation);
				container.fadeAnimation.startNow();
				// Caching after addView lets later load runs skip this coordinate until the view
				// is collected.
				container.tileCache.put(coord, new SoftReference(img));
			}
		}
	}
}

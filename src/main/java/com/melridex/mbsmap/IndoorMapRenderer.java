/*
 * Holds one floor's shape lists, which a parser fills, and draws them into a bitmap of the whole
 * map or of one square tile. Both render paths take the write lock and call updateLayout, which
 * rebuilds each shape's path and clip rectangle for the zoom unless the building, floor and zoom
 * match the last layout. They then call drawLayers, which paints fixtures, walls, doors and
 * labelled units, and for tiles also icons. initPaints must run before any render, because layout
 * and drawing use the paints it creates. downloadData fetches floor data asynchronously, and
 * connectionCallback parses it into this instance and notifies the listeners.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Renders parsed floor shapes into whole-map or tile bitmaps. The lock is static, so every
 * instance shares it: parsing and rendering both take the write lock, so neither overlaps another.
 */
public final class IndoorMapRenderer {
	/**
	 * Zooms that differ by less than this count as equal when updateLayout decides whether to
	 * reuse the last layout.
	 */
	private static float epsilon = 0.001f;
	private ITextureLoader iconRegistry;
	private static ReadWriteLock lock = new ReentrantReadWriteLock();
	private static Lock readLock = lock.readLock();
	/**
	 * Package-visible so that MapDataCallback can hold it while the parser refills the lists.
	 */
	static final Lock writeLock = lock.writeLock();
	/**
	 * The lists hold SvgPathShape objects; MapXmlParser creates any that are null, and
	 * clearElements empties them but keeps them.
	 */
	public ArrayList<SvgPathShape> unitList;
	public ArrayList fixtureList;
	public ArrayList wallList;
	public ArrayList doorList;
	public ArrayList iconList;
	/**
	 * Map size in unscaled units; render returns null unless both are positive, and renderTile
	 * clips tiles to them times zoom.
	 */
	public int mapWidth;
	public int mapHeight;
	String buildingId = null;
	String floorId = null;
	private String cacheDir = null;
	/**
	 * The zoom, stroke, icon and text ranges are multiplied by the constructor's scaling and feed
	 * the linear interpolations below.
	 */
	protected float maxZoom = 4.3f;
	protected float minZoom = 0.4f;
	private float maxStrokeWidth = 4.0f;
	private float minStrokeWidth = 0.5f;
	private float maxIconScale = 0.9f;
	private float minIconScale = 0.2f;
	private float maxTextSize = 18.0f;
	private float minTextSize = 5.0f;
	private Paint unitFillPaint;
	private Paint unitStrokePaint;
	private Paint areaFillPaint;
	private Paint areaStrokePaint;
	private Paint wallFillPaint;
	private Paint wallStrokePaint;
	private Paint doorPaint;
	private Paint iconPaint;
	private Paint iconBackgroundPaint;
	private Paint textPaint;
	/**
	 * Building, floor and zoom of the last layout that had shapes; null forces updateLayout to
	 * rebuild.
	 */
	private MapParams lastRenderKey = null;
	/**
	 * MapDataCallback clears this after handling a download outcome.
	 */
	boolean updating;
	/**
	 * Created on the first addListener; every registration is notified, duplicates included.
	 */
	ArrayList listeners = null;
	private MapDataCallback connectionCallback = new MapDataCallback(this);

	/**
	 * A null floor id becomes "1". With scaling 2, the text sizes run from 10 to 36 and the zoom
	 * range from 0.8 to 8.6.
	 */
	public IndoorMapRenderer(String buildingId, String floorId, float scaling) {
		this.buildingId = buildingId;
		this.floorId = floorId;
		if (this.floorId == null)
			this.floorId = "1";
		this.maxTextSize *= scaling;
		this.minTextSize *= scaling;
		this.maxZoom *= scaling;
		this.minZoom *= scaling;
		this.maxIconScale *= scaling;
		this.minIconScale *= scaling;
		this.maxStrokeWidth *= scaling;
		this.minStrokeWidth *= scaling;
		this.iconRegistry = TextureLoaders.defaultLoader;
	}

	/**
	 * Grows linearly from the minimum, with zoom divided by the width of the zoom range and no
	 * clamping. With scaling 1 and zoom 1 the result is 0.2 + 0.7 * 1 / 3.9 ≈ 0.379.
	 */
	private float interpolateIconScale(float zoom) {
		return this.minIconScale + (this.maxIconScale - this.minIconScale)
				* zoom / (this.maxZoom - this.minZoom);
	}

	/**
	 * Returns a text size at which the text fits the width of bounds, or -1 when bounds or text is
	 * null or no usable size fits. The size is left set on the paint passed in, so callers pass a
	 * copy.
	 */
	private float fitTextSize(RectF bounds, String text, Paint paint, float zoom) {
		if ((bounds == null) || (text == null)) {
			return -1.0f;
		}
		if (paint == null) {
			paint = new Paint(1);
			paint.setTextSize(this.maxTextSize);
		}
		float width = bounds.width();
		// The starting size is interpolated from zoom in the same way as icon scale; with scaling
		// 1 and zoom 1 it is 5 + 13 / 3.9 ≈ 8.33.
		float f2 = this.minTextSize
				+ (this.maxTextSize - this.minTextSize) * zoom
				/ (this.maxZoom - this.minZoom);
		paint.setTextSize(f2);
		float textWidth = paint.measureText(text);
		// Shrinks one unit at a time. For example 8.33 goes to 7.33, then 6.33, and so on until
		// the measured width fits or the size has dropped below half the minimum.
		while ((f2 >= this.minTextSize / 2.0F) && (width < textWidth)) {
			paint.setTextSize(--f2);
			textWidth = paint.measureText(text);
		}
		// Text made only of ASCII letters is made one unit smaller after fitting.
		if (text.matches("[a-zA-Z]+")) {
			f2 -= 1.0f;
		}
		// The size is rejected if the text still overflows or the size fell below half the
		// minimum; drawLayers then skips the label.
		if (width < textWidth)
			f2 = -1.0f;
		else if (f2 < this.minTextSize / 2.0f) {
			f2 = -1.0f;
		}
		return f2;
	}

	private void updateLayout(float zoom) {
		// Reuses the existing paths and clip rectangles when building, floor and zoom all match
		// the last recorded layout.
		if (this.lastRenderKey != null && this.lastRenderKey.buildingId != null
				&& this.lastRenderKey.buildingId.equals(this.buildingId))
			if (this.lastRenderKey.floorId != null
					&& this.lastRenderKey.floorId.equals(this.floorId))
				if (Math.abs(this.lastRenderKey.zoom - zoom) < epsilon)
					return;
		// Set only when some list holds shapes, so an empty floor never records a key and is
		// re-examined on every render.
		boolean dirty = false;
		if (this.fixtureList != null) {
			dirty = (this.fixtureList.size() > 0);
			for (int i2 = 0; i2 < this.fixtureList.size(); ++i2) {
				SvgPathShape fixture = (SvgPathShape) this.fixtureList
						.get(i2);
				// Each shape's path is rebuilt at this zoom, and its clip rectangle comes from its
				// transform string at the same zoom; drawLayers tests tiles against that
				// rectangle.
				fixture.buildPath(zoom);
				fixture.clipBounds = MapHelper.parseBounds(fixture.transform,
						zoom);
			}
		}
		if (this.wallList != null) {
			if (this.wallList.size() > 0)
				dirty = true;
			for (int i2 = 0; i2 < this.wallList.size(); ++i2) {
				SvgPathShape wall = (SvgPathShape) this.wallList.get(i2);
				wall.buildPath(zoom);
				wall.clipBounds = MapHelper.parseBounds(wall.transform, zoom);
			}
		}
		if (this.doorList != null) {
			if (this.doorList.size() > 0)
				dirty = true;
			for (int i2 = 0; i2 < this.doorList.size(); ++i2) {
				SvgPathShape door = (SvgPathShape) this.doorList.get(i2);
				door.buildPath(zoom);
				door.clipBounds = MapHelper.parseBounds(door.transform, zoom);
			}
		}
		if (this.unitList != null) {
			if (this.unitList.size() > 0)
				dirty = true;
			for (int i2 = 0; i2 < this.unitList.size(); ++i2) {
				SvgPathShape unit = (SvgPathShape) this.unitList.get(i2);
				unit.buildPath(zoom);
				unit.clipBounds = MapHelper.parseBounds(unit.transform, zoom);
			}
		}
		if (this.iconList != null) {
			if (this.iconList.size() > 0)
				dirty = true;
			float iconScale = this.interpolateIconScale(zoom);
			float halfWidth = 0.0F;
			for (int i2 = 0; i2 < this.iconList.size(); ++i2) {
				SvgPathShape icon = (SvgPathShape) this.iconList.get(i2);
				// The first icon's width sets the clip size for all icons
				if (halfWidth == 0.0F) {
					halfWidth = iconScale * icon.bounds.width() / 2.0F;
				}
				// A square around the zoomed origin. For example, origin (100, 50), zoom 2 and
				// halfWidth 8 give left 192, top 92, right 208 and bottom 108.
				icon.clipBounds = new Rect();
				icon.clipBounds.left = (int) (icon.origin.x * zoom - halfWidth);
				icon.clipBounds.top = (int) (icon.origin.y * zoom - halfWidth);
				icon.clipBounds.right = (int) (icon.origin.x * zoom + halfWidth);
				icon.clipBounds.bottom = (int) (icon.origin.y * zoom + halfWidth);
			}
		}
		// With scaling 1 and zoom 1 the width is 0.5 + 3.5 / 3.9 ≈ 1.40. These paints exist only
		// after initPaints.
		float strokeWidth = this.minStrokeWidth
				+ (this.maxStrokeWidth - this.minStrokeWidth) * zoom
				/ (this.maxZoom - this.minZoom);
		this.areaStrokePaint.setStrokeWidth(strokeWidth);
		this.wallStrokePaint.setStrokeWidth(strokeWidth);
		this.unitStrokePaint.setStrokeWidth(strokeWidth);
		// The key is recorded only after the work above, so a failed or empty layout is retried
		// next time.
		if (dirty) {
			if (this.lastRenderKey == null)
				this.lastRenderKey = new MapParams();
			this.lastRenderKey.buildingId = this.buildingId;
			this.lastRenderKey.floorId = this.floorId;
			this.lastRenderKey.zoom = zoom;
		}
	}

	/**
	 * Draws in the order fixtures, walls, doors, units and then icons, so later layers cover
	 * earlier ones. When clipping is true, shapes whose clip rectangle misses destRect are skipped
	 * and icons are drawn. When it is false, every shape except the icons is drawn. scale is the
	 * zoom used for labels and icons.
	 */
	private void drawLayers(boolean clipping, Canvas canvas, Rect destRect,
			float scale) {
		if (this.fixtureList != null) {
			for (int i1 = 0; i1 < this.fixtureList.size(); ++i1) {
				SvgPathShape fixture = (SvgPathShape) fixtureList.get(i1);
				if (clipping && !Rect.intersects(fixture.clipBounds, destRect))
					continue;
				canvas.drawPath(fixture.path, this.areaFillPaint);
				canvas.drawPath(fixture.path, this.areaStrokePaint);
			}
		}

		if (this.wallList != null) {
			for (int i1 = 0; i1 < this.wallList.size(); ++i1) {
				SvgPathShape wall = (SvgPathShape) this.wallList.get(i1);
				if (clipping && !Rect.intersects(wall.clipBounds, destRect))
					continue;
				canvas.drawPath(wall.path, this.wallFillPaint);
				canvas.drawPath(wall.path, this.wallStrokePaint);
			}
		}

		if (this.doorList != null) {
			for (int i1 = 0; i1 < this.doorList.size(); ++i1) {
				SvgPathShape door = (SvgPathShape) this.doorList.get(i1);
				if (clipping && !Rect.intersects(door.clipBounds, destRect))
					continue;
				canvas.drawPath(door.path, this.doorPaint);
			}
		}

		if (this.unitList != null) {
			for (int i1 = 0; i1 < this.unitList.size(); ++i1) {
				SvgPathShape unit = (SvgPathShape) this.unitList.get(i1);
				if (clipping && !Rect.intersects(unit.clipBounds, destRect))
					continue;
				canvas.drawPath(unit.path, this.unitFillPaint);
				canvas.drawPath(unit.path, this.unitStrokePaint);
				// A unit's name is stored in fill and is drawn as a label inside its bounds,
				// scaled to pixels.
				if ((unit.fill != null) && (unit.fill.length() != 0)
						&& (unit.bounds != null)) {
					RectF textBounds = new RectF(unit.bounds.left * scale,
							unit.bounds.top * scale, unit.bounds.right * scale,
							unit.bounds.bottom * scale);
					// A copy, so that fitting the size leaves textPaint unchanged for later units.
					Paint tmpPaint = new Paint(this.textPaint);
					float textSize = this.fitTextSize(textBounds, unit.fill,
							tmpPaint, scale);
					// Whole-map renders halve the label size; a -1 from fitTextSize stays negative
					// and is skipped below.
					if (!clipping)
						textSize /= 2.0F;
					if (textSize <= 0.0F) {
						continue;
					}
					tmpPaint.setTextSize(textSize);
					// For units, scale holds the label rotation in radians. At zero the text is
					// drawn centred, which relies on textPaint's centre alignment.
					if (unit.scale == 0.0F) {
						canvas.drawText(unit.fill, textBounds.centerX(),
								textBounds.centerY(), tmpPaint);
						continue;
					}
					Bitmap rotTxt = MapHelper.renderRotatedText(unit.fill,
							textBounds, unit.scale, tmpPaint);
					if (rotTxt == null)
						continue;
					// For a negative angle the bitmap is raised from the bottom edge by cos(angle)
					// times the height. For example, angle -0.5 and height 20 place it about 17.55
					// above the bottom.
					if (unit.scale < 0) {
						double correctY = -Math.cos(unit.scale)
								* (textBounds.bottom - textBounds.top);
						canvas.drawBitmap(rotTxt, textBounds.left,
								(float) (textBounds.bottom + correctY),
								tmpPaint);
					} else if (unit.scale > 0) {
						// For a positive angle, x moves left by sin(angle) times the height, and y
						// moves up by cos(angle) times the height plus sin(angle) times the width.
						double correctX = Math.cos(unit.scale) * 0
								+ Math.sin(unit.scale)
								* (textBounds.top - textBounds.bottom);
						double correctY = -Math.cos(unit.scale)
								* (textBounds.bottom - textBounds.top)
								- Math.sin(unit.scale)
								* (textBounds.right - textBounds.left);
						canvas.drawBitmap(rotTxt,
								(float) (textBounds.left + correctX),
								(float) (textBounds.bottom + correctY),
								tmpPaint);
					}
					// The rotated text bitmap is temporary and is freed once drawn.
					rotTxt.recycle();
				}
			}
		}

		if ((clipping) && (this.iconList != null)) {
			float iconScale = this.interpolateIconScale(scale);
			float drawScale = -1.0f;
			for (int i2 = 0; i2 < this.iconList.size(); ++i2) {
				SvgPathShape icon = (SvgPathShape) this.iconList.get(i2);
				if (!Rect.intersects(icon.clipBounds, destRect))
					continue;
				// The icon name is held in clipRule; icons with no registered shape are skipped.
				ShapeGroup iconShape = this.iconRegistry
						.findIconByName(icon.clipRule);
				if (iconShape == null)
					continue;
				// The first drawn icon sets the draw scale for all icons
				if (drawScale < 0.0F) {
					drawScale = icon.bounds.width() * iconScale
							/ iconShape.scale;
				}
				// Centres the icon shape on its zoomed origin. For example, shape size 24,
				// drawScale 0.5, origin x 100 and scale 2 give x = 200 - 6 = 194.
				PointF iconOrigin = new PointF(icon.origin.x * scale
						- iconShape.scale / 2 * drawScale, icon.origin.y * scale
						- iconShape.scale / 2 * drawScale);
				float rotation = icon.scale;
				MapHelper.drawShapes(iconShape, iconOrigin, drawScale, canvas,
						this.iconPaint, this.iconBackgroundPaint);
			}
		}
	}

	/**
	 * Returns null unless params names this building and floor and the map size is positive.
	 * Otherwise the bitmap is mapWidth by mapHeight times zoom, so 1000 by 800 at zoom 0.5 gives
	 * 500 by 400.
	 */
	public final Bitmap render(float zoom, MapParams params) {
		Bitmap resultBitmap = null;

		if ((params != null) && (params.floorId != null)
				&& (params.buildingId != null)
				&& (params.buildingId.equals(this.buildingId))
				&& (params.floorId.equals(this.floorId)) && (this.mapWidth > 0)
				&& (this.mapHeight > 0)) {
			resultBitmap = Bitmap.createBitmap((int) (this.mapWidth * zoom),
					(int) (this.mapHeight * zoom), Bitmap.Config.ARGB_8888);
			Canvas layerCanvas = new Canvas(resultBitmap);
			Rect destRect = new Rect();
			// The write lock stops the parser, and other renders that rebuild the shared layout,
			// from changing shapes in the middle of a draw.
			writeLock.lock();
			this.updateLayout(zoom);
			this.drawLayers(false, layerCanvas, destRect, zoom);
			writeLock.unlock();
			layerCanvas.save(31);
			layerCanvas.restore();
		}
		return resultBitmap;
	}

	/**
	 * Tile (x, y) covers pixels from x*tileSize to the next multiple, clipped to the zoomed map.
	 * With a 500-pixel-wide map and tileSize 256, tile 1 is 244 wide and tile 2 returns null.
	 */
	public final Bitmap renderTile(int x, int y, int tileSize, float zoom,
			MapParams params) {
		Bitmap resultBitmap = null;

		if ((params == null) || (params.floorId == null)
				|| (params.buildingId == null))
			return resultBitmap;
		if (!params.buildingId.equals(this.buildingId))
			return resultBitmap;
		if (!params.floorId.equals(this.floorId))
			return resultBitmap;
		int tmpRight = x * tileSize + tileSize;
		int tmpBottom = y * tileSize + tileSize;
		if (tmpRight > this.mapWidth * zoom) {
			tmpRight = (int) (this.mapWidth * zoom);
			if (tmpRight <= x * tileSize) {
				return resultBitmap;
			}
		}
		if (tmpBottom > this.mapHeight * zoom) {
			tmpBottom = (int) (this.mapHeight * zoom);
			if (tmpBottom <= y * tileSize) {
				return resultBitmap;
			}
		}
		if ((tmpRight < x * tileSize) || (tmpBottom < y * tileSize)) {
			return resultBitmap;
		}

		Rect destRect = new Rect(x * tileSize, y * tileSize, tmpRight,
				tmpBottom);
		resultBitmap = Bitmap.createBitmap(tmpRight - x * tileSize, tmpBottom
				- y * tileSize, Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(resultBitmap);
		// Shifts the canvas so map pixels at the tile's corner land at (0, 0); destRect stays in
		// map pixels to match the clip rectangles.
		layerCanvas.translate(-x * tileSize, -y * tileSize);
		writeLock.lock();
		this.updateLayout(zoom);
		this.drawLayers(true, layerCanvas, destRect, zoom);
		writeLock.unlock();
		layerCanvas.save(31);
		layerCanvas.restore();

		return resultBitmap;
	}

	public final String getFloorId() {
		return this.floorId;
	}

	/**
	 * Dropping the key makes the next render rebuild the layout; the list objects are kept.
	 */
	public final void clearElements() {
		this.lastRenderKey = null;
		if ((this.fixtureList != null) && (this.fixtureList.size() > 0)) {
			this.fixtureList.clear();
		}
		if ((this.wallList != null) && (this.wallList.size() > 0)) {
			this.wallList.clear();
		}
		if ((this.doorList != null) && (this.doorList.size() > 0)) {
			this.doorList.clear();
		}
		if ((this.unitList != null) && (this.unitList.size() > 0)) {
			this.unitList.clear();
		}
		if ((this.iconList != null) && (this.iconList.size() > 0))
			this.iconList.clear();
	}

	/**
	 * Replaces the stroke range that the constructor scaled, using density as the factor instead.
	 */
	protected final void setStrokeWidths(float density, float maxWidth,
			float minWidth) {
		this.maxStrokeWidth = (density * maxWidth);
		this.minStrokeWidth = (density * minWidth);
	}

	public final void initPaints(int areaStrokeColor, int fixtureColor,
			int wallStrokeColor, int wallFillColor, int doorColor,
			int unitFillColor, int unitStrokeColor, int iconBackgroundColor,
			int iconColor, int textColor) {
		// Paint(1) enables anti-aliasing. Stroke widths for the area, wall and unit stroke paints
		// are set later in updateLayout.
		this.areaFillPaint = new Paint(1);
		this.areaFillPaint.setStyle(Paint.Style.FILL);
		this.areaFillPaint.setColor(fixtureColor);
		this.areaStrokePaint = new Paint(1);
		this.areaStrokePaint.setStyle(Paint.Style.STROKE);
		this.areaStrokePaint.setColor(areaStrokeColor);
		this.areaStrokePaint.setStrokeJoin(Paint.Join.BEVEL);
		this.wallFillPaint = new Paint(1);
		this.wallFillPaint.setStyle(Paint.Style.FILL);
		this.wallFillPaint.setColor(wallFillColor);
		this.wallStrokePaint = new Paint(1);
		this.wallStrokePaint.setStyle(Paint.Style.STROKE);
		this.wallStrokePaint.setColor(wallStrokeColor);
		this.wallStrokePaint.setStrokeJoin(Paint.Join.BEVEL);
		this.doorPaint = new Paint(1);
		this.doorPaint.setStyle(Paint.Style.FILL);
		this.doorPaint.setColor(doorColor);
		this.unitFillPaint = new Paint(1);
		this.unitFillPaint.setStyle(Paint.Style.FILL);
		this.unitFillPaint.setColor(unitFillColor);
		this.unitStrokePaint = new Paint(1);
		this.unitStrokePaint.setStyle(Paint.Style.STROKE);
		this.unitStrokePaint.setColor(unitStrokeColor);
		this.unitStrokePaint.setStrokeJoin(Paint.Join.BEVEL);
		this.iconPaint = new Paint(1);
		this.iconPaint.setStyle(Paint.Style.FILL);
		this.iconPaint.setColor(iconColor);
		this.iconPaint.setStrokeJoin(Paint.Join.BEVEL);
		this.iconBackgroundPaint = new Paint(1);
		this.iconBackgroundPaint.setStyle(Paint.Style.FILL);
		this.iconBackgroundPaint.setColor(iconBackgroundColor);
		this.textPaint = new Paint(1);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setColor(textColor);
		this.textPaint.setStrokeWidth(1.0F);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setTypeface(Typeface.DEFAULT);
	}

	public final void addListener(IndoorMapUpdateListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}
		this.listeners.add(listener);
	}

	/**
	 * Null is ignored, so the previous directory stays in use.
	 */
	public final void setCacheDir(String dir) {
		if (dir == null)
			return;
		this.cacheDir = dir;
	}

	/**
	 * The connection reports to connectionCallback. The tag "building/floor" is passed back to
	 * listeners, and the cached file is cacheDir/tag.
	 */
	public final void downloadData() {
		MBSConnection connection = new MBSConnection(this.connectionCallback);
		connection.setReturnType(2);
		connection.setCacheTimeOut(604800);
		connection.setCheckServerTime(true);
		String url = MBSNetDataDownload.getFloorMapUrl(this.cacheDir,
				this.buildingId, this.floorId);
		String tag = this.buildingId + "/" + this.floorId;
		connection.setTag(tag);
		connection.setPageFileName(this.cacheDir + "/" + tag);
		connection.asyncGet(url);
	}

	/**
	 * Null is ignored. A new id makes render and renderTile accept only params naming it, and it
	 * no longer matches the layout key.
	 */
	public final void setFloorId(String floorId) {
		if (floorId == null)
			return;
		this.floorId = floorId;
	}
}

/*
 * Fills a renderer's shape lists from a floor XML document. It clears the old shapes, builds an
 * SvgPathShape from each matching element's attributes, and files it by its type attribute under
 * units, fixtures, walls, doors or icons. Units and icons also read a bounds attribute for a
 * rectangle, a rotation and an origin, in two different layouts. Any exception, such as a bad
 * number, ends the parse with false and leaves the lists partly filled.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class MapXmlParser {
	private IndoorMapRenderer renderer;

	public MapXmlParser(IndoorMapRenderer renderer) {
		this.renderer = renderer;
	}

	public final boolean parse(Document xmldoc) {
		boolean state = false;
		if (xmldoc == null) {
			return state;
		}
		this.renderer.clearElements();
		try {
			Element rootElement = xmldoc.getDocumentElement();
			if (rootElement == null) {
				return state;
			}
			if (this.renderer == null) {
				return state;
			}
			if (this.renderer.unitList == null) {
				this.renderer.unitList = new ArrayList();
			}
			if (this.renderer.fixtureList == null) {
				this.renderer.fixtureList = new ArrayList();
			}
			if (this.renderer.wallList == null) {
				this.renderer.wallList = new ArrayList();
			}
			if (this.renderer.doorList == null) {
				this.renderer.doorList = new ArrayList();
			}
			if (this.renderer.iconList == null) {
				this.renderer.iconList = new ArrayList();
			}
			// The tag and attribute names are stored encoded and decoded here before lookup.
			String elementTag = Base64Codec.decode("dW5pdC");
			String flagAttr = Base64Codec.decode("ZmFrZS");
			String pathAttr = Base64Codec.decode("ZC");
			String boundsAttr = Base64Codec.decode("cmVjdC");
			String transformAttr = Base64Codec.decode("bWF4cmVjdA");
			NodeList plist = rootElement.getElementsByTagName(elementTag);
			if (plist == null) {
				return true;
			}
			for (int pi = 0; pi < plist.getLength(); ++pi) {
				Element element = (Element) plist.item(pi);
				SvgPathShape shape = new SvgPathShape();
				shape.id = element.getAttribute("id");
				shape.stroke = element.getAttribute("type");
				shape.fill = element.getAttribute("name");

				// The shape is visible only when this attribute is exactly "1".
				shape.visible = element.getAttribute(flagAttr).equals("1");
				shape.strokeColor = element.getAttribute("rno");
				shape.clipRule = element.getAttribute("icon");
				shape.transform = element.getAttribute(transformAttr);
				shape.parsePathData(element.getAttribute(pathAttr));

				// The type attribute is matched as a regular expression against slices of a string
				// from MapHelper; the first match decides the list.
				if (shape.stroke.matches(MapHelper.decodedSubstring(0, 3))) {
					String textbound = element.getAttribute(boundsAttr);
					if ((textbound != null) && (!textbound.equals(""))) {
						shape.bounds = new RectF();
						RectF shapeBounds = shape.bounds;
						String boundsText = textbound;
						shape.scale = 0;
						if (boundsText != null) {
							// left, bottom, width, height, rotation
							String[] parts = boundsText.split(",");
							// Only exactly five parts are applied. For example, "10,50,40,20,0"
							// gives left 10, bottom 50, right 50 and top 30.
							if (parts != null && parts.length == 5) {
								RectF target = shapeBounds;
								if (target == null) {
									target = new RectF();
								}
								if (parts[0] != null) {
									target.left = Float.valueOf(parts[0]);
								}
								if (parts[1] != null) {
									target.bottom = Float.valueOf(parts[1]);
								}
								if (parts[2] != null) {
									target.right = (target.left + Float.valueOf(parts[2]));
								}
								if (parts[3] != null) {
									target.top = (target.bottom - Float.valueOf(parts[3]));
								}
								if (parts[4] != null) {
									shape.scale = Float.valueOf(parts[4]);
								}
							}
						}
						// Rotates the vector from the bottom-left corner to the centre by the
						// angle, measured from that corner. At angle 0 the origin is the centre,
						// so the example gives (30, 40).
						float pnY = shape.bounds.bottom;
						float pnX = (float) (shape.bounds.left + (shape.bounds.centerX() - shape.bounds.left)
								* Math.cos(shape.scale) + (shape.bounds.centerY() - pnY)
								* Math.sin(shape.scale));
						pnY = (float) (pnY + (shape.bounds.centerY() - pnY) * Math.cos(shape.scale) - (shape.bounds
								.centerX() - shape.bounds.left) * Math.sin(shape.scale));
						shape.origin = new PointF(pnX, pnY);
					}
					this.renderer.unitList.add(shape);
					continue;
				}
				if (shape.stroke.matches(MapHelper.decodedSubstring(3, 5))) {
					this.renderer.fixtureList.add(shape);
					continue;
				}

				if (shape.stroke.matches(MapHelper.decodedSubstring(5, 10))) {
					this.renderer.wallList.add(shape);
					continue;
				}
				if (shape.stroke.matches(MapHelper.decodedSubstring(10, 15))) {
					this.renderer.doorList.add(shape);
					continue;
				}
				if (!(shape.stroke.matches(MapHelper.decodedSubstring(15, 20)))) {
					continue;
				}
				String textbound = element.getAttribute(boundsAttr);
				if ((textbound != null) && (!textbound.equals(""))) {
					shape.bounds = new RectF();
					RectF shapeBounds = shape.bounds;
					String boundsText = textbound;
					// left, top, width, height, rotation in radians
					String[] parts = boundsText.split(",");
					// split never returns null, so the else branch always runs. With fewer than
					// five parts, the indexing throws and the whole parse returns false.
					if (parts == null) {
						shape.scale = 0;
					} else {
						RectF target = shapeBounds;
						if (target == null) {
							target = new RectF();
						}
						if (parts[0] != null) {
							target.left = Float.valueOf(parts[0]);
						}
						if (parts[1] != null) {
							target.top = Float.valueOf(parts[1]);
						}
						if (parts[2] != null) {
							target.right = (target.left + Float.valueOf(parts[2]));
						}
						if (parts[3] != null) {
							target.bottom = (target.top + Float.valueOf(parts[3]));
						}

						shape.scale = 0.0F;
						if (parts[4] != null) {
							// radians to whole degrees
							shape.scale = (int) (Float.valueOf(parts[4]).floatValue() * 180.0F / 3.14F);
						}
					}
					// The origin is inset from the top-left corner by one eighth of the width, so
					// left 0, top 0 and width 32 give (4, 4).
					float inset = shape.bounds.width() / 8.0F;
					float originX = shape.bounds.left + inset;
					float originY = shape.bounds.top + inset;
					shape.origin = new PointF(originX, originY);
				}
				// Icons are added even without a bounds attribute; their bounds and origin then
				// stay unset.
				this.renderer.iconList.add(shape);
			}
			state=true;
		} catch (Exception e) {
		}
		return state;
	}
}

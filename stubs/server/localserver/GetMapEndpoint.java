/*
 * A map picture (ASS t=getmap: width, height, xs, ys), the image POI detail shows as its "view on
 * map" button, and the placeholder of the layer catalogue's icons. The map renderer behind it can't
 * be had: this stand-in draws a plain map ground of the asked size with the place's marker at the
 * middle.
 */
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class GetMapEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		int w = Math.max(1, call.intParam("width", 100)), h = Math.max(1, call.intParam("height", 100));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF1EEE8));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xE53935));
		int r = Math.max(2, Math.min(w, h) / 8);
		g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		call.send(200, "image/png", png.toByteArray());
	}
}

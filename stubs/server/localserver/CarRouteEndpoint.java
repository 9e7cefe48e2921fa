/*
 * Car route (ASS t=carroute: X1,Y1 start, Tx,Ty via point, X2,Y2 end, Type method, Vers), the binary
 * payload CarPathSearchResult.parseData reads. One path: each leg (start to via point, via point to
 * end) goes along x then y (an odd Type: y then x), two straight sections with the turn between them;
 * a section is named after the address of the POI nearest to its middle. Start and end at the same
 * point give result code 1.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

public class CarRouteEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		int sx = call.intParam("X1", 0), sy = call.intParam("Y1", 0);
		int ex = call.intParam("X2", 0), ey = call.intParam("Y2", 0);
		int tx = call.intParam("Tx", 0), ty = call.intParam("Ty", 0);
		boolean yFirst = call.intParam("Type", 0) % 2 == 1;
		if (sx == ex && sy == ey) {
			call.assBinary(1, new byte[0]);
			return;
		}
		// the corner points of the route; the via point is where the first leg ends
		List<int[]> points = new ArrayList<int[]>();
		points.add(new int[] { sx, sy });
		int via = -1;
		if (tx > 0 && ty > 0) {
			leg(points, tx, ty, yFirst);
			via = points.size() - 1;
		}
		leg(points, ex, ey, yFirst);
		Bin sections = new Bin();
		int length = 0;
		for (int i = 1; i < points.size(); i++) {
			int[] a = points.get(i - 1), b = points.get(i);
			int metres = (int) Math.round(Data.metres(a[0], a[1], b[0], b[1]));
			length += metres;
			Data.Poi near = Data.nearestPoi((a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
			Bin section = new Bin().str(near == null ? "" : near.address).i(metres);
			section.b(i + 1 < points.size() ? turn(a, b, points.get(i + 1)) : 0).b(i == via ? 35 : 0);
			section.i(2).i(a[0]).i(a[1]).i(b[0]).i(b[1]);
			sections.block(section);
		}
		int taxi = (int) Math.round(10 + Math.max(0, length / 1000.0 - 3) * 2);
		Bin path = new Bin().i(length).i(taxi).i(points.size() - 1);
		path.write(sections.toByteArray());
		Bin route = new Bin();
		if (call.intParam("Vers", 1) >= 2) {
			route.i(sx).i(sy).i(ex).i(ey);
		}
		route.i(1).block(path);
		call.assBinary(0, new Bin().block(route).pkg());
	}

	/** Adds the corner (when the leg is not straight) and the end of a leg. */
	private static void leg(List<int[]> points, int x, int y, boolean yFirst) {
		int[] last = points.get(points.size() - 1);
		int[] corner = yFirst ? new int[] { last[0], y } : new int[] { x, last[1] };
		if ((corner[0] != last[0] || corner[1] != last[1]) && (corner[0] != x || corner[1] != y)) {
			points.add(corner);
		}
		points.add(new int[] { x, y });
	}

	/** The turn from a-b into b-c: 1 left, 2 right, 8 straight (y grows southward). */
	private static int turn(int[] a, int[] b, int[] c) {
		long cross = (long) (b[0] - a[0]) * (c[1] - b[1]) - (long) (b[1] - a[1]) * (c[0] - b[0]);
		return cross > 0 ? 2 : cross < 0 ? 1 : 8;
	}
}

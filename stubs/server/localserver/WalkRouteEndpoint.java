/*
 * Walk route (MPS t=walkroute), the payload MpsWalkRouteResponsor reads: one path of one straight
 * section from the start to the end, named after the address of the POI nearest to its middle.
 */
package localserver;

public class WalkRouteEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		int sx = call.intParam("sx", 0), sy = call.intParam("sy", 0);
		int ex = call.intParam("ex", 0), ey = call.intParam("ey", 0);
		int length = (int) Math.round(Data.metres(sx, sy, ex, ey));
		Data.Poi near = Data.nearestPoi((sx + ex) / 2, (sy + ey) / 2);
		Bin section = new Bin().str(near == null ? "" : near.address).i(length).b(0).i(2).i(sx).i(sy).i(ex).i(ey);
		Bin path = new Bin().i(length).i(1).block(section);
		Bin route = new Bin();
		if (call.intParam("v", 1) == 2) {
			route.i(sx).i(sy).i(ex).i(ey);
		}
		route.i(1).block(path);
		call.mps(new Bin().block(route).pkg());
	}
}

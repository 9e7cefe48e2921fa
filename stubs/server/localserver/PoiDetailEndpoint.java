/*
 * POI detail (MPS t=poidetail: id, and x, y for a map label), in the form MpsPoiDetailResponsor
 * reads: the POI with that id, else the POI of that name nearest the point. The payload's error
 * byte is 1 when there is none.
 */
package localserver;

public class PoiDetailEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		String id = call.param("id") == null ? "" : call.param("id");
		int x = call.intParam("x", 0), y = call.intParam("y", 0);
		Data.Poi found = Data.poi(id);
		for (Data.Poi p : Data.pois) {
			if (Data.poi(id) == null && p.name.equals(id)
					&& (found == null || Data.metres(x, y, p.x, p.y) < Data.metres(x, y, found.x, found.y))) {
				found = p;
			}
		}
		if (found == null) {
			call.mps(new Bin().i(5).b(1).toByteArray());
			return;
		}
		Data.City city = Data.city(found.code);
		call.mps(new Bin().str(found.id).str(found.name).str(found.address).str(found.tel).str(found.code)
				.str(city == null ? "" : city.name).i(found.x).i(found.y).pkg());
	}
}

/*
 * The local replacement server's data: cities, POIs, bus lines and accounts, read once from the
 * tab-separated files in stubs/server/data ('#' lines are comments). The files hold longitude and
 * latitude; px/py turn them into the app's world pixels at zoom 20, the form of the app's
 * CVirtualEarthProjection.LatLongToPixels, and metres() measures between two such points.
 */
package localserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Data {
	static final double R = 6378137;
	static final double C = 4.007501668557849E07;
	static final long SIZE = 256L << 20;

	public static class City {
		public String name, code, adcode, pinyin, jianpin, mapVersion;
		public int x, y;
	}

	public static class Poi {
		public String id, code, name, address, tel, type;
		/** the indoor-map mall id of a mall, else null */
		public String mall;
		public int x, y;
	}

	public static class Line {
		public String id, code, name, keyName, startTime, endTime;
		public int busType;
		public List<Poi> stations = new ArrayList<Poi>();
	}

	public static class Account {
		public String uid, name, password, nick, mobile;
		/** the profile: birth yyyy-MM-dd, sign, home city, bound mobile, bound microblog name; sex 0 unset, 1 male, 2 female */
		public String birth = "", sign = "", citycode = "", cityname = "", bind = "", third = "";
		public int sex;
	}

	public static final List<City> cities = new ArrayList<City>();
	public static final List<Poi> pois = new ArrayList<Poi>();
	public static final List<Line> lines = new ArrayList<Line>();
	public static final List<Account> accounts = new ArrayList<Account>();

	static {
		for (String[] f : rows("cities.txt")) {
			City c = new City();
			c.name = f[0];
			c.code = f[1];
			c.adcode = f[2];
			c.x = px(Double.parseDouble(f[3]));
			c.y = py(Double.parseDouble(f[4]));
			c.pinyin = f[5];
			c.jianpin = f[6];
			c.mapVersion = f[7];
			cities.add(c);
		}
		for (String[] f : rows("pois.txt")) {
			Poi p = new Poi();
			p.id = f[0];
			p.code = f[1];
			p.name = f[2];
			p.address = f[3];
			p.tel = f[4];
			p.type = f[5];
			p.x = px(Double.parseDouble(f[6]));
			p.y = py(Double.parseDouble(f[7]));
			p.mall = f.length > 8 ? f[8] : null;
			pois.add(p);
		}
		for (String[] f : rows("buslines.txt")) {
			Line l = new Line();
			l.id = f[0];
			l.code = f[1];
			l.name = f[2];
			l.keyName = f[3];
			l.busType = Integer.parseInt(f[4]);
			l.startTime = f[5];
			l.endTime = f[6];
			for (String id : f[7].split(",")) {
				l.stations.add(poi(id));
			}
			lines.add(l);
		}
		for (String[] f : rows("accounts.txt")) {
			Account a = new Account();
			a.uid = f[0];
			a.name = f[1];
			a.password = f[2];
			a.nick = f[3];
			a.mobile = f[4];
			accounts.add(a);
		}
	}

	static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(LocalServer.DATA, file)), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0 && !line.startsWith("#")) {
					rows.add(line.split("\t"));
				}
			}
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return rows;
	}

	public static Poi poi(String id) {
		for (Poi p : pois) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The city of a code that begins with its city code (a district's, as "01001", or its own). */
	public static City city(String code) {
		for (City c : cities) {
			if (code.startsWith(c.code)) {
				return c;
			}
		}
		return null;
	}

	/** The POI nearest to a world pixel point. */
	public static Poi nearestPoi(int x, int y) {
		Poi best = null;
		for (Poi p : pois) {
			if (best == null || metres(x, y, p.x, p.y) < metres(x, y, best.x, best.y)) {
				best = p;
			}
		}
		return best;
	}

	/** The city whose centre is nearest to a world pixel point. */
	public static City nearestCity(int x, int y) {
		City best = null;
		for (City c : cities) {
			if (best == null || metres(x, y, c.x, c.y) < metres(x, y, best.x, best.y)) {
				best = c;
			}
		}
		return best;
	}

	public static int px(double lon) {
		double x = Math.toRadians(lon) * R + C / 2;
		return (int) Math.min(Math.max(x / (C / SIZE) + 0.5, 0), SIZE - 1);
	}

	public static int py(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		double y = (long) (C / 2 - ((int) R / 2) * Math.log((1 + s) / (1 - s)));
		return (int) Math.min(Math.max(y / (C / SIZE) + 0.5, 0), SIZE - 1);
	}

	public static double lon(int x) {
		return Math.toDegrees((C / SIZE * x - C / 2) / R);
	}

	public static double lat(int y) {
		return Math.toDegrees(Math.PI / 2 - 2 * Math.atan(Math.exp(-(C / 2 - C / SIZE * y) / R)));
	}

	/** Great-circle distance in metres between two world pixel points. */
	public static double metres(int x1, int y1, int x2, int y2) {
		double p1 = Math.toRadians(lat(y1)), p2 = Math.toRadians(lat(y2));
		double dl = Math.toRadians(lon(x2) - lon(x1));
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * R * Math.asin(Math.sqrt(h));
	}
}

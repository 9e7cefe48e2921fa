/*
 * Weather forecast (ASS t=weather: citycode, maxcount), in the form AssWeatherResponsor reads: "list"
 * holds maxcount days from today, each worked out from the city's monthly mean temperature in
 * data/weather.txt and a hash of city and date. Icons are the files under download/weather. A city
 * the file does not hold gets result 5 (region not supported).
 */
package localserver;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherEndpoint implements Endpoint {
	static final String[] KINDS = { "晴", "多云", "阴", "小雨" };
	static final String[] ICONS = { "qing", "duoyun", "yin", "xiaoyu" };
	static final String[] WINDS = { "北风", "南风", "东风", "西风" };
	static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public void answer(Call call) throws Exception {
		String code = call.param("citycode");
		String[] temps = null;
		for (String line : Files.readAllLines(new File(LocalServer.DATA, "weather.txt").toPath())) {
			if (!line.startsWith("#") && line.startsWith(code + "\t")) {
				temps = line.split("\t");
			}
		}
		if (temps == null) {
			call.ass(new JSONObject(), 5, "不支持该地天气信息查询");
			return;
		}
		TimeZone tz = TimeZone.getTimeZone("GMT+8");
		Calendar cal = Calendar.getInstance(tz);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		fmt.setTimeZone(tz);
		JSONArray list = new JSONArray();
		for (int i = 0; i < call.intParam("maxcount", 1); i++) {
			String day = fmt.format(cal.getTime());
			int h = Math.abs((code + day).hashCode());
			int d = h % 4, n = h / 4 % 4, base = Integer.parseInt(temps[cal.get(Calendar.MONTH) + 1]);
			JSONObject w = new JSONObject();
			w.put("day", day);
			w.put("week", WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1]);
			w.put("bttq", KINDS[d]);
			w.put("yjtq", KINDS[n]);
			w.put("qttq", d == n ? KINDS[d] : KINDS[d] + "转" + KINDS[n]);
			w.put("btwd", String.valueOf(base + 4 + h % 3));
			w.put("yjwd", String.valueOf(base - 4 - h / 7 % 3));
			String wind = WINDS[h / 16 % 4], force = h % 2 == 0 ? "微风" : "3-4级";
			w.put("btfx", wind).put("yjfx", wind).put("qtfx", wind);
			w.put("btfl", force).put("yjfl", force).put("qtfl", force);
			if (d == n) {
				w.put("allday_image_small", icon(ICONS[d]));
			} else {
				w.put("allday_image_small_day", icon(ICONS[d]));
				w.put("allday_image_small_night", icon(ICONS[n]));
			}
			list.put(w);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		call.ass(new JSONObject().put("list", list), 0, "");
	}

	private static String icon(String name) {
		return LocalServer.base() + "/download/weather/" + name + ".png";
	}
}

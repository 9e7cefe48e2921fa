package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host side of running the app (see README). Starts the local server, then the
 * launcher's activity with the launcher's intent, runs the device, follows each activity the app
 * starts, writes a screenshot of each new screen to target/ and prints the texts it shows.
 * System properties: start.action, start.data, start.extras (k=v,k=v; whole numbers and true/false
 * are passed as such), start.taps (texts of buttons to tap, in turn, as a user would, once each shows)
 * and start.seconds (how long the device runs, 20 by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		LocalServer.start();
		String action = System.getProperty("start.action", Intent.ACTION_MAIN);
		Intent intent = Intent.ACTION_MAIN.equals(action) ? AppHost.launcherIntent() : new Intent(action);
		String data = System.getProperty("start.data", "");
		if (data.length() > 0) {
			intent.setData(Uri.parse(data));
		}
		for (String pair : System.getProperty("start.extras", "").split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				if (kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else if (kv[1].equals("true") || kv[1].equals("false")) {
					intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
		}
		String[] taps = System.getProperty("start.taps", "").split(",");
		int tapped = 0;
		int seconds = Integer.parseInt(System.getProperty("start.seconds", "20"));

		AppHost.launch(intent);
		Activity shown = null;
		Dialog shownDialog = null;
		int screens = 0;
		for (int s = 0; s < seconds && AppHost.current() != null; s++) {
			Activity a = AppHost.current();
			Dialog d = AppHost.dialog();
			if (a != shown || d != shownDialog) {
				shown = a;
				shownDialog = d;
				String name = ++screens + "-" + a.getClass().getSimpleName() + (d != null ? "-dialog" : "");
				System.out.println("== screen " + AppHost.shot(name) + ": " + AppHost.texts());
			}
			if (tapped < taps.length && taps[tapped].length() > 0) {
				View v = AppHost.find(taps[tapped]);
				if (v != null) {
					System.out.println("== tap " + taps[tapped]);
					v.performClick();
					tapped++;
				}
			}
			AppHost.run(1000);
		}
	}
}

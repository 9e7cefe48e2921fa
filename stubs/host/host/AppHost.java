package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host: stands in for the phone's system and launcher under Robolectric. It starts activities
 * from intents, runs the main looper in step with the app's own threads, starts each activity and
 * service the app asks for, stops the services it stops, hands results back, brings back the
 * activity below one that finishes, and draws the screen into PNG files. It holds none of the
 * app's behaviour.
 */
public class AppHost {
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The request code each activity of the stack was started with (-1: no result asked). */
	private static final List<Integer> requests = new ArrayList<Integer>();
	private static final List<Intent> intents = new ArrayList<Intent>();
	/** The application the host state belongs to (each test has a new one), and its broadcasts delivered. */
	private static Application app;
	private static int broadcasts;
	/** The intents the app sent to other apps (dialer, SMS, installer, browser...), oldest first. */
	public static final List<Intent> toOthers = new ArrayList<Intent>();
	/** The services that run, by class. */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** The intent the launcher sends when the app's icon is tapped. */
	public static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	/** Starts the activity an intent names (the launcher's activity for a MAIN intent without one). */
	public static Activity launch(Intent intent) {
		// Every launch forgets the whole stack, the services and the recorded intents, whereas a
		// real device would keep the activities already running.
		app = null;
		newDevice();
		if (intent.getComponent() == null) {
			// the activity whose filter takes it (a link tapped in a message), else the launcher's
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			// An intent that no activity takes still starts the launcher's activity here, where
			// Android's startActivity would throw ActivityNotFoundException.
			intent.setClassName(RuntimeEnvironment.getApplication(), info != null ? info.activityInfo.name : "com.autonavi.amap.Splashy");
		}
		start(intent);
		requests.add(-1);
		intents.add(intent);
		return current();
	}

	public static Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the device for ms: the main looper's clock in steps, in time with the app's own threads. */
	public static void run(long ms) {
		// Time moves in whole 50 ms steps, so a run of 1 ms still idles 50 ms and 120 ms idles
		// 150. Each step also sleeps 50 ms of real time for the app's own threads.
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			follow();
		}
	}

	/** Runs until the condition holds, for ms at most; true if it held. */
	public static boolean runUntil(long ms, Condition condition) {
		for (long t = 0; t < ms && !condition.holds(); t += 50) {
			run(50);
		}
		return condition.holds();
	}

	public interface Condition {
		boolean holds();
	}

	/** Forgets the state of a device that an earlier test used. */
	private static void newDevice() {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			broadcasts = 0;
			stack.clear();
			requests.clear();
			intents.clear();
			toOthers.clear();
			services.clear();
		}
	}

	/** Hands each broadcast the app sent to the receivers its manifest declares, as the system does. */
	private static void deliverBroadcasts() {
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		while (broadcasts < sent.size()) {
			Intent intent = sent.get(broadcasts++);
			for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
				try {
					((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Starts what the app asked for, and returns to the activity below one that finished. */
	static void follow() {
		newDevice();
		deliverBroadcasts();
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (Intent service = app.getNextStartedService(); service != null; service = app.getNextStartedService()) {
			startService(service);
		}
		for (Intent service = app.getNextStoppedService(); service != null; service = app.getNextStoppedService()) {
			ServiceController<? extends Service> running = services.remove(service.getComponent().getClassName());
			if (running != null) {
				running.destroy();
			}
		}
		// Only one started activity is taken per call, so a second one started in the same step
		// waits for the next call. A finishing activity at the bottom of the stack is never
		// destroyed here, unlike on Android.
		Intent next = app.getNextStartedActivity();
		Activity top = current();
		if (next != null) {
			String own = RuntimeEnvironment.getApplication().getPackageName();
			if (next.getComponent() == null) {
				// an implicit intent goes to the app's own activity where one takes it
				ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
				if (info != null && info.activityInfo.packageName.equals(own)) {
					next.setClassName(own, info.activityInfo.name);
				}
			}
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(own)) {
				int request = -1;
				if (top != null) {
					for (ShadowActivity.IntentForResult asked = Shadows.shadowOf(top).getNextStartedActivityForResult(); asked != null; asked = Shadows.shadowOf(top).getNextStartedActivityForResult()) {
						if (asked.intent == next || asked.intent.filterEquals(next)) {
							request = asked.requestCode;
							break;
						}
					}
				}
				start(next);
				if (requests.size() < stack.size()) {
					requests.add(request);
					intents.add(next);
				}
			} else {
				// An intent for another app is only recorded here: nothing runs it, and none
				// brings ActivityNotFoundException. answer takes the place of a reply.
				toOthers.add(next);
			}
		} else if (top != null && top.isFinishing() && stack.size() > 1) {
			ShadowActivity shadow = Shadows.shadowOf(top);
			int request = requests.remove(requests.size() - 1);
			Intent asked = intents.remove(intents.size() - 1);
			stack.remove(stack.size() - 1).pause().stop().destroy();
			// activities below that finished already (a splash) go too
			while (stack.size() > 1 && current().isFinishing()) {
				stack.remove(stack.size() - 1).destroy();
				requests.remove(requests.size() - 1);
				intents.remove(intents.size() - 1);
			}
			if (request >= 0) {
				Shadows.shadowOf(current()).receiveResult(asked, shadow.getResultCode(), shadow.getResultIntent());
			}
			stack.get(stack.size() - 1).restart().start().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			for (ActivityController<? extends Activity> c : stack) {
				// a single-task activity that runs already gets the intent
				if (c.get().getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					while (current() != c.get()) {
						stack.remove(stack.size() - 1).pause().stop().destroy();
						requests.remove(requests.size() - 1);
						intents.remove(intents.size() - 1);
					}
					c.newIntent(intent);
					return;
				}
			}
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) {
		try {
			// a service that runs already is not created again
			ServiceController<? extends Service> running = services.get(intent.getComponent().getClassName());
			if (running == null) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				running = Robolectric.buildService(type, intent).create();
				services.put(intent.getComponent().getClassName(), running);
			}
			// Every start passes flags 0 and start id 1, whereas Android gives each start of a
			// running service a new, higher start id.
			running.startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The dialog on top of the screen (the last one showing over the current activity), or null. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == current()) {
				return d;
			}
		}
		return null;
	}

	/** The popup window that shows (a drop-down menu), or null. */
	public static PopupWindow popup() {
		PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The screen's root: a showing popup's, else the top dialog's window, else the activity's. */
	public static View screen() {
		PopupWindow p = popup();
		if (p != null) {
			return p.getContentView();
		}
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/**
	 * A finger on the screen (the top dialog's window, else the activity's): down at (x, y), held
	 * for ms, moved to (toX, toY) and lifted; then the device runs a moment.
	 */
	public static void touch(int x, int y, long ms, int toX, int toY) {
		Dialog d = dialog();
		View root = d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		run(ms);
		if (toX != x || toY != y) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, toY, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		run(400);
	}

	/** A finger on the middle of a shown view, held for ms. */
	public static void touch(View v, long ms) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		touch(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, ms, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
	}

	/** Draws the screen into target/NAME.png. */
	public static File shot(String name) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View top = d.getWindow().getDecorView();
			canvas.translate((bm.getWidth() - top.getWidth()) / 2, (bm.getHeight() - top.getHeight()) / 2);
			top.draw(canvas);
		}
		File f = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** Another app answers an intent that the current activity sent it for a result (a camera's photo). */
	public static void answer(Intent sent, int resultCode, Intent data) {
		Shadows.shadowOf(current()).receiveResult(sent, resultCode, data);
		run(300);
	}

	/** The text of the last toast shown, or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null || t.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		List<String> out = new ArrayList<String>();
		texts(t.getView(), out);
		return out.isEmpty() ? null : out.get(0);
	}

	/** The texts the screen shows, in layout order. */
	public static List<String> texts() {
		List<String> out = new ArrayList<String>();
		texts(screen(), out);
		return out;
	}

	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The shown view whose text is the given one, or null. */
	public static View find(String text) {
		return find(screen(), text);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}

package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host: stands in for the phone's system and launcher under Robolectric. It starts activities
 * from intents, runs the main looper in step with the app's own threads, starts each activity and
 * service the app asks for, hands results back, brings back the activity below one that finishes,
 * and draws the screen into PNG files. It holds none of the app's behaviour.
 */
public class AppHost {
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The intents the app sent to other apps (dialer, SMS, installer, browser...), oldest first. */
	public static final List<Intent> toOthers = new ArrayList<Intent>();

	/** The intent the launcher sends when the app's icon is tapped. */
	public static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	/** Starts the activity an intent names (the launcher's activity for a MAIN intent without one). */
	public static Activity launch(Intent intent) {
		stack.clear();
		toOthers.clear();
		if (intent.getComponent() == null) {
			intent.setClassName(RuntimeEnvironment.getApplication(), "com.autonavi.amap.Splashy");
		}
		start(intent);
		return current();
	}

	public static Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the device for ms: the main looper's clock in steps, in time with the app's own threads. */
	public static void run(long ms) {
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

	/** Starts what the current activity asked for, and returns to the one below a finished one. */
	static void follow() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (Intent service = app.getNextStartedService(); service != null; service = app.getNextStartedService()) {
			startService(service);
		}
		Activity top = current();
		if (top == null) {
			return;
		}
		Intent next = Shadows.shadowOf(top).getNextStartedActivity();
		if (next != null && next.getComponent() == null) {
			// an implicit intent goes to the app's own activity where one takes it
			ResolveInfo own = top.getPackageManager().resolveActivity(next, 0);
			if (own != null && own.activityInfo.packageName.equals(top.getPackageName())) {
				next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
			}
		}
		if (next != null && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(top.getPackageName())) {
			start(next);
		} else if (next != null) {
			toOthers.add(next);
		} else if (top.isFinishing() && stack.size() > 1) {
			ShadowActivity shadow = Shadows.shadowOf(top);
			stack.remove(stack.size() - 1).pause().stop().destroy();
			Activity below = current();
			ShadowActivity.IntentForResult asked = Shadows.shadowOf(below).getNextStartedActivityForResult();
			// a plain startActivity is recorded with request code -1 and gets no result
			if (asked != null && asked.requestCode >= 0) {
				Shadows.shadowOf(below).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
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
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The dialog on top of the screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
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

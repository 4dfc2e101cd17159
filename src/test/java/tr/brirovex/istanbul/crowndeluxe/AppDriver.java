package tr.brirovex.istanbul.crowndeluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

/** Plays the host's part: grants permissions, runs the looper and background work, starts what the app asks for. */
public class AppDriver {

	/**
	 * One started activity, the intent that started it, and the request code its result returns
	 * under; -1 means nobody waits for a result.
	 */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Intent request;
		int requestCode = -1;
	}

	/**
	 * Screens in start order with the top one last; follow() removes finishing screens and hands
	 * their results to the screen below.
	 */
	public final List<Screen> stack = new ArrayList<>();
	/**
	 * Intents for another package or with no component (such as VIEW or DIAL) are kept here, never
	 * started, so a test can read what the app sent.
	 */
	public final List<Intent> others = new ArrayList<>();
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Grants every permission the manifest requests, so no screen stops on a permission check.
	 */
	public AppDriver() throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// ActivityGroup children launch through ActivityThread, whose SDK-sandbox check needs a system context
		// Robolectric lacks; on a device that check is false for the app's own activities.
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		// Robolectric's getParent() answers only what it is told: tell it each child's group as the child is created.
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				app.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (p, m, a) -> {
					// Only onActivityPreCreated matters; every callback of this interface returns
					// void, so returning null from all of them is allowed.
					if (m.getName().equals("onActivityPreCreated"))
						shadowOf((Activity) a[0]).setParent(ReflectionHelpers.getField(a[0], "mParent"));
					return null;
				}));
		backend("reset=1");
	}

	/** Posts form fields to the backend stand-in's test control. */
	public static void backend(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppTestRunner.IP + "/__test").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes("UTF-8"));
		}
		// HttpURLConnection sends the request only once the response is asked for, so this read is
		// what makes the control call happen and wait; an error status throws here and fails the
		// test.
		c.getInputStream().readAllBytes();
	}

	/** What the backend stand-in holds (accounts, carts, stored records), one line each. */
	public static String state() throws Exception {
		return new String(new URL("http://" + AppTestRunner.IP + "/__test").openStream().readAllBytes(), "UTF-8");
	}

	/** The view with this id that the user sees (in a pager, on its current page), else the first in the tree. */
	public View view(int id) {
		// Falls back to a hidden or off-page view only when no shown one has the id.
		View v = view(id, true);
		return v != null ? v : view(id, false);
	}

	View view(int id, boolean shown) {
		Dialog d = dialog();
		// The dialog is searched before the screen, since it sits above it.
		View v = d == null ? null : find(d.getWindow().getDecorView(), id, shown);
		return v != null ? v : find(current().getWindow().getDecorView(), id, shown);
	}

	/** A page of a ViewPager other than the one it shows. */
	static boolean offPage(View v) {
		// Decor children such as a tab strip show on every page; the page's position is read by
		// reflection from the layout params.
		return v.getParent() instanceof ViewPager && !((ViewPager.LayoutParams) v.getLayoutParams()).isDecor
				&& ((ViewPager) v.getParent()).getCurrentItem() != (int) ReflectionHelpers.getField(v.getLayoutParams(),
						"position");
	}

	/**
	 * findViewById that also enters the screens an ActivityGroup shows (their decor views are id namespaces); when
	 * shown, it leaves out hidden views and the pages a pager doesn't show.
	 */
	static View find(View v, int id, boolean shown) {
		// In shown mode a hidden view prunes its whole subtree, so a visible child under an
		// invisible parent is never returned.
		if (shown && (v.getVisibility() != View.VISIBLE || offPage(v)))
			return null;
		if (v.getId() == id)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), id, shown);
			if (f != null)
				return f;
		}
		return null;
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	public void click(int id) {
		view(id).performClick();
		settle();
	}

	/** The visible view showing this text, or this hint in an empty field; when shown, on a pager's current page. */
	static View find(View v, String text, boolean shown) {
		// Visibility is always checked here; shown only adds the pager-page rule.
		if (v.getVisibility() != View.VISIBLE || shown && offPage(v))
			return null;
		// A hint matches only while the field is empty, so a filled field is found by its text
		// alone.
		if (v instanceof TextView && (text.equals(((TextView) v).getText().toString())
				|| ((TextView) v).getText().length() == 0 && text.equals(String.valueOf(((TextView) v).getHint()))))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text, shown);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The view showing this text that the user sees (in a pager, on its current page), else the first in the tree. */
	public View find(String text) {
		View v = find(text, true);
		return v != null ? v : find(text, false);
	}

	View find(String text, boolean shown) {
		// An open list popup lies above both the dialog and the screen, so it is searched first.
		android.widget.ListPopupWindow p = shadowOf(app).getLatestListPopupWindow();
		View v = p != null && p.isShowing() ? find(p.getListView(), text, shown) : null;
		v = v != null || dialog() == null ? v : find(dialog().getWindow().getDecorView(), text, shown);
		return v != null ? v : find(current().getWindow().getDecorView(), text, shown);
	}

	/** Taps the list row or the clickable view that shows text, in the dialog on top or on the screen. */
	public boolean tap(String text) {
		View v = find(text);
		// Climbs from the matched text to the first ancestor that takes clicks or is a list row; a
		// row's tap goes through its AdapterView so the item listener receives position and id.
		for (; v != null; v = (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> l = (AdapterView<?>) v.getParent();
				int pos = l.getPositionForView(v);
				l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
				break;
			}
		}
		settle();
		// False when nothing showing this text was found.
		return v != null;
	}

	/** Clicks a button of the dialog on top (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	public void clickDialog(int which) {
		((android.app.AlertDialog) dialog()).getButton(which).performClick();
		settle();
	}

	public static List<String> dialogTexts() {
		Dialog d = dialog();
		// An empty list, not null, when no dialog is showing.
		return d == null ? new ArrayList<>() : texts(d.getWindow().getDecorView());
	}

	public Activity start(Intent intent) {
		return start(intent, -1);
	}

	Activity start(Intent intent, int requestCode) {
		Screen s = new Screen();
		s.request = intent; // set before it runs: the screens it starts meanwhile go on top of it
		s.requestCode = requestCode;
		try {
			// The class comes from the intent's component, so the intent must name one.
			s.controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The old top pauses before the new screen is created, the order a device follows.
		if (!stack.isEmpty())
			top().controller.pause();
		stack.add(s);
		// setup() runs create, start, postCreate, resume and visible.
		s.controller.setup();
		settle();
		// May be a screen this one started while settling rather than the one built here.
		return current();
	}

	public Activity start(Class<? extends Activity> cls, Intent intent) {
		return start((intent == null ? new Intent() : intent).setClass(app, cls));
	}

	Screen top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().controller.get();
	}

	/** Whether the AsyncTask pool has work, or a thread of the app's own (such as TabContact's send) is alive. */
	static boolean busy() {
		// AsyncTask's shared executor is a ThreadPoolExecutor, so the cast holds.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// a pool thread just handed its first task is runnable before it counts as active
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().startsWith(StartMain.class.getPackage().getName())
						|| t.getName().startsWith("AsyncTask #") && t.getState() == Thread.State.RUNNABLE);
	}

	/** Runs the main looper until the background work is done and follows the activities started meanwhile. */
	public void settle() {
		// Stops after 5 quiet rounds in a row or 3000 rounds in all; a busy round or one that
		// moved a screen resets the count to 0. The cap returns without failing.
		for (int quiet = 0, i = 0; quiet < 5 && i < 3000; i++) {
			// Advances the paused looper's clock by 50 ms and runs what falls due, so delayed
			// posts fire as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			boolean moved = follow();
			quiet = busy() || moved ? 0 : quiet + 1;
			try {
				Thread.sleep(20); // also while quiet: a task handed to a new pool thread is not active yet
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Handles at most one start or finish per call and says whether it did; settle() calls it
	 * until nothing changes. Screens are checked from the top down.
	 */
	boolean follow() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.controller.get();
			IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
			if (next != null) {
				shadowOf(app).getNextStartedActivity(); // the same start, kept in Robolectric's other list too
				launch(next.intent, next.requestCode);
				return true;
			}
			if (a.isFinishing()) {
				// The result goes to the screen just below, taken to be the one that started it.
				stack.remove(i);
				s.controller.pause().stop().destroy();
				// Only starts made with a request code of 0 or more return a result; start() uses
				// -1.
				if (i > 0 && s.requestCode >= 0)
					shadowOf(stack.get(i - 1).controller.get()).receiveResult(s.request,
							shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				// The screen below resumes only when the removed screen was the top one.
				if (i == stack.size() && i > 0)
					top().controller.resume();
				return true;
			}
		}
		// startActivity from a non-activity context lands only in the application's list.
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			launch(next, -1);
			return true;
		}
		return false;
	}

	void launch(Intent intent, int requestCode) {
		// Anything outside the app's own package is recorded instead of started.
		if (intent.getComponent() == null
				|| !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			others.add(intent);
			return;
		}
		start(intent, requestCode);
	}

	/** The newest dialog still showing. */
	public static Dialog dialog() {
		// Robolectric keeps dismissed dialogs in this list, so the newest one still showing is
		// searched for.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The dialog on top when it belongs to this screen or to a screen it hosts. */
	static Dialog shownOn(Activity a) {
		Dialog d = dialog();
		Context c = d == null ? null : d.getContext();
		// A dialog's context may wrap the activity, as a theme wrapper does; unwrapping reaches
		// the activity itself.
		while (c instanceof ContextWrapper && !(c instanceof Activity))
			c = ((ContextWrapper) c).getBaseContext();
		// A dialog raised by a child screen of an ActivityGroup also counts for its parent.
		return c == a || c instanceof Activity && ((Activity) c).getParent() == a ? d : null;
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// INVISIBLE and GONE subtrees both count as not visible.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	public void print(PrintStream out) {
		Activity a = current();
		out.println("== " + (a == null ? "no screen" : a.getClass().getName()));
		if (a != null)
			texts(a.getWindow().getDecorView()).forEach(t -> out.println("  " + t));
		Dialog d = shownOn(a);
		if (d != null) {
			out.println("== dialog");
			texts(d.getWindow().getDecorView()).forEach(t -> out.println("  " + t));
		}
		// Every intent sent elsewhere is listed, in the order sent.
		others.forEach(i -> out.println("== sent " + i.toUri(0)));
	}

	public void png(File file) throws Exception {
		if (current() == null)
			return;
		View v = current().getWindow().getDecorView();
		// createBitmap throws on a zero size, which an unlaid-out decor view has, so each side is
		// at least 1.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		Dialog d = shownOn(current());
		if (d != null)
			d.getWindow().getDecorView().draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}

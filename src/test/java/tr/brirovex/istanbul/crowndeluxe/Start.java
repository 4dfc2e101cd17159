package tr.brirovex.istanbul.crowndeluxe;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the manifest's launcher (or -Dscreen=class with -Dextras=key=value,...) against the backend
 * stand-in, then the user's -Dsteps (type:id or hint:text; click:id; tap:text; row:id:n; ok; cancel; back; open:class),
 * acting on the views the user sees, prints the foreground screen's texts and writes target/screen.png.
 * Run: mvn test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		String screen = System.getProperty("screen", "");
		if (!screen.isEmpty())
			intent = new Intent().setClassName(pkg, screen);
		// Each entry is split at its first '='; entries without one are skipped. Values are always
		// put as strings.
		for (String kv : System.getProperty("extras", "").split(","))
			if (kv.contains("="))
				intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		AppDriver app = new AppDriver();
		app.start(intent);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] a = step.trim().split(":", step.trim().startsWith("tap:") ? 2 : 3); // tap: takes the rest, colons too
			// getIdentifier returns 0 for a name that is not an id; the text is then looked up
			// with find.
			int id = a.length > 1 ? app.app.getResources().getIdentifier(a[1], "id", pkg) : 0;
			View v = !a[0].matches("type|click|row") ? null : id != 0 ? app.view(id) : app.find(a[1]); // the view it acts on
			if (a[0].equals("open"))
				app.start(new Intent().setClassName(pkg, a[1]));
			else if (a[0].equals("tap"))
				app.tap(a[1]);
			else if (a[0].equals("type"))
				((TextView) v).setText(a[2]);
			else if (a[0].equals("click"))
				v.performClick();
			else if (a[0].equals("row"))
				((AdapterView<?>) v).performItemClick(null, Integer.parseInt(a[2]), 0);
			else if (a[0].equals("ok") || a[0].equals("cancel"))
				AppDriver.dialog().findViewById(a[0].equals("ok") ? android.R.id.button1 : android.R.id.button2)
						.performClick();
			else if (a[0].equals("back"))
				app.current().onBackPressed();
			// An empty -Dsteps still gives one empty step, which only settles and prints "-- ".
			app.settle();
			System.out.println("-- " + step.trim());
		}
		app.print(System.out);
		app.png(new File("target/screen.png"));
	}
}

package tr.brirovex.istanbul.crowndeluxe;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the manifest's launcher (or -Dscreen=class with -Dextras=key=value,...) against the backend
 * stand-in, prints the foreground screen's texts and writes target/screen.png. Run: mvn test -Dtest=Start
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
		for (String kv : System.getProperty("extras", "").split(","))
			if (kv.contains("="))
				intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		AppDriver app = new AppDriver();
		app.start(intent);
		app.print(System.out);
		app.png(new File("target/screen.png"));
	}
}

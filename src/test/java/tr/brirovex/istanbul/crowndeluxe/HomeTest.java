package tr.brirovex.istanbul.crowndeluxe;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import tr.brirovex.istanbul.mplus_mobil.app.StartMain;

@RunWith(AppTestRunner.class)
public class HomeTest {

	/** The launcher with a saved user logs in silently and opens Main. */
	static AppDriver home() throws Exception {
		AppDriver app = new AppDriver();
		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putString("welcome", "no").putString("USER", "{\"id\":\"1\",\"tc\":\"12345678901\",\"pass\":\"1234\"}").commit();
		app.start(StartMain.class, null);
		return app;
	}

	@Test
	public void explore() throws Exception {
		AppDriver app = home();
		app.print(System.out);
	}
}

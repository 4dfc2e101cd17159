/*
 * Runs each test class under Robolectric and makes sure a test backend answers on port 443 of IP
 * before any test runs. The constructor calls startBackend, which reuses a backend that already
 * answers; otherwise it starts stubs/backend/Backend.java as a child Java process, waits up to
 * about 30 seconds for it to answer, and destroys it when the JVM exits. The runner also keeps
 * org.apache.http out of Robolectric's instrumented classes.
 */
package tr.brirovex.istanbul.crowndeluxe;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric with the app's own httpclient, against the backend stand-in (launched here when nothing answers). */
public class AppTestRunner extends RobolectricTestRunner {

	/**
	 * Read once per JVM; AppDriver builds its control URL from it, and the child backend receives
	 * the same value as -Dbackend.ip.
	 */
	static final String IP = System.getProperty("backend.ip", "127.0.0.1");
	private static Process backend;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startBackend();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}

	static boolean answers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(IP, 443), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Synchronized, with the static process handle, so runners built for several test classes
	 * start at most one backend; later calls return at once.
	 */
	static synchronized void startBackend() throws InitializationError {
		if (backend != null || answers())
			return;
		File dir = new File(System.getProperty("project.dir", "."));
		try {
			String zxing = new File(com.google.zxing.Writer.class.getProtectionDomain().getCodeSource().getLocation()
					.toURI()).getPath(); // the stand-in draws the user's QR code with it
			backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbackend.ip=" + IP, "-cp",
					zxing, "stubs/backend/Backend.java")
					.directory(dir).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
			// Each try costs up to the 500 ms connect timeout plus 100 ms of sleep, so 300 tries
			// bound the wait.
			for (int i = 0; i < 300 && !answers(); i++)
				Thread.sleep(100);
		} catch (Exception e) {
			throw new InitializationError(e);
		}
		if (!answers())
			throw new InitializationError("backend stand-in did not start");
	}
}

package sa.belvenex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts the fxapp stand-in (stubs/fxapp) once for the test run, and waits for the app's
 * background work to reach the main thread.
 */
final class AppTesting {

	private static Process _backend = null;

	private AppTesting() {
	}

	static synchronized void startBackend() throws Exception {
		if (_backend != null || isListening()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		_backend = new ProcessBuilder(java, "stubs/fxapp/FxappServer.java").redirectErrorStream(true)
				.redirectOutput(new File("target/fxapp-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(_backend::destroy));
		for (int i = 0; i < 300 && !isListening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean isListening() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The next activity that the given one starts, once it has started one. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}

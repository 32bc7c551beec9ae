/*
 * Verifies that CrashHandler.init installs the handler as the JVM default while keeping the prior
 * handler and the context, and that device info records Build fields.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/**
	 * Captured when JUnit builds the test instance, before any test replaces it, so restoreHandler
	 * can put it back.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Test
	public void initInstallsItselfAndKeepsThePreviousHandler() {
		// A fresh no-op lambda gives a handler whose identity assertSame can tell apart from any
		// other.
		Thread.UncaughtExceptionHandler before = (t, e) -> { };
		Thread.setDefaultUncaughtExceptionHandler(before);
		CrashHandler handler = new CrashHandler();
		Application application = RuntimeEnvironment.getApplication();

		handler.init(application);

		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		assertSame(before, handler.defaultHandler);
		assertSame(application, handler.context);
	}

	@Test
	public void collectDeviceInfoRecordsBuildFields() {
		CrashHandler handler = new CrashHandler();

		handler.collectDeviceInfo(RuntimeEnvironment.getApplication());

		assertEquals(Build.MODEL, handler.deviceInfo.get("MODEL"));
	}
}

/*
 * Smoke-runs crash-handler setup, device info collection, the CPU ABI and ELF header probes, and
 * an AES round trip under Robolectric, printing each result rather than asserting it.
 */
package app;

import android.app.Application;

import app.common.AesCrypto;
import app.common.CpuArchDetector;
import app.common.CrashHandler;
import app.common.CurrentApplication;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		CrashHandler handler = new CrashHandler();
		handler.init(application);
		handler.collectDeviceInfo(application);
		System.out.println("device info: " + handler.deviceInfo);
		System.out.println("current application: " + CurrentApplication.getCurrentApplication());
		System.out.println("cpu abi: \"" + CpuArchDetector.getCpuAbi(application) + "\"");
		// The system properties file, key and text override the inputs, so for example
		// -Dfile=/path/lib.so probes a different binary.
		String file = System.getProperty("file", "/bin/sh");
		byte[] header = CpuArchDetector.readElfHeader(new File(file));
		// A null header is reported rather than indexed, because readElfHeader gives null for
		// short or missing files.
		System.out.println(file + (header == null ? ": no ELF header" : ": ELF class " + header[CpuArchDetector.ELF_CLASS_OFFSET]));
		String key = System.getProperty("key", "secret");
		byte[] encrypted = AesCrypto.encrypt(System.getProperty("text", "hello").getBytes("UTF-8"), key);
		byte[] decrypted = AesCrypto.decrypt(encrypted, key);
		System.out.println("encrypted: " + Arrays.toString(encrypted));
		// Decrypt may give null, so that case is printed as null rather than passed to the String
		// constructor.
		System.out.println("decrypted: " + (decrypted == null ? null : new String(decrypted, "UTF-8")));
	}
}

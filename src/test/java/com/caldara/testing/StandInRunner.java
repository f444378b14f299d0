package com.caldara.testing;

import java.net.ServerSocket;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's runner that sets caldara.server before any app class loads: the app reads the
 * setting once, when MyApplication is initialised, which Robolectric does before it initialises the
 * test class. The address names a free local port, where AppTest then starts the stand-in server.
 */
public class StandInRunner extends RobolectricTestRunner {
	static {
		if (System.getProperty("caldara.server") == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("caldara.server", "http://127.0.0.1:" + s.getLocalPort() + "/ischool/");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
}

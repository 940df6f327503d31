package com.privebex.autotribe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Before any test runs, starts the stand-in server on a free local port over a copy of its seeds
 * (plus a small AutoTribe.apk to download) and points the app at it, unless autotribe.server is
 * already given. The data folder is named in autotribe.server.data.
 */
public class StubServerListener extends RunListener {
	public static final byte[] APK = "AutoTribe update".getBytes();

	@Override
	public void testRunStarted(Description description) throws Exception {
		// A server given from outside is used as is, and autotribe.server.data is then not set.
		if (System.getProperty("autotribe.server") != null) {
			return;
		}
		// Tests move and add files here, so they work on a temporary copy and the seeds stay
		// untouched.
		Path data = Files.createTempDirectory("autotribe-data");
		for (File seed : new File("stubs/server/data").listFiles()) {
			Files.copy(seed.toPath(), data.resolve(seed.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(data.resolve("AutoTribe.apk"), APK);
		// Port 0 lets the system pick a free port; the real one is read back from the bound
		// address.
		int port = StubServer.start("127.0.0.1", 0, data.toFile()).getAddress().getPort();
		System.setProperty("autotribe.server", "http://127.0.0.1:" + port);
		System.setProperty("autotribe.server.data", data.toString());
	}
}

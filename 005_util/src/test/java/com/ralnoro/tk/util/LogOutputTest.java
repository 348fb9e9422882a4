/*
 * Tests the static logOutput and logOutputVMS classes, which send System.out and System.err into a
 * log file and hand back new output through snapLog. Both keep static state and change global
 * streams and system properties. saveProperties therefore clones the properties before each test,
 * and restore stops both loggers, puts the original streams back and restores the properties, even
 * after a failing test. Tests choose the log location through user.home and java.io.tmpdir.
 */
package com.ralnoro.tk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class LogOutputTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private final String nl = System.lineSeparator();
	/**
	 * Captured when the instance is created, before any redirect, so restore and the assertSame
	 * checks compare against the real console streams.
	 */
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;
	private Properties props;

	@Before
	public void saveProperties() {
		// A clone, so later setProperty calls change the live properties and not the saved copy.
		props = (Properties) System.getProperties().clone();
	}

	@After
	public void restore() {
		logOutput.stopLog();
		logOutputVMS.stopLog();
		System.setOut(out);
		System.setErr(err);
		System.setProperties(props);
	}

	@Test
	public void snapsReturnOnlyNewOutputAndStopRestores() throws Exception {
		File logs = new File(tmp.getRoot(), "Application Data/SAS/LOGS");
		assertTrue(logs.mkdirs());
		System.setProperty("user.home", tmp.getRoot().getPath());
		// The logs folder exists under user.home, so the log is expected there.
		assertEquals(0, logOutput.startLog(255, 4096));
		File log = new File(logs, "sasjava.ff.1000.log");
		// The name comes back as the absolute path bytes followed by one NUL byte.
		assertArrayEquals((log.getAbsolutePath() + "\0").getBytes(), logOutput.getLogFilename());

		System.out.println("one");
		System.err.println("two");
		// Both streams write into one log in print order, and each snap returns only what was
		// written since the previous snap.
		assertEquals("one" + nl + "two" + nl, new String(logOutput.snapLog()));
		System.out.println("three");
		assertEquals("three" + nl, new String(logOutput.snapLog()));
		assertEquals(0, logOutput.snapLog().length);

		// A second start while a log is running returns -1.
		assertEquals(-1, logOutput.startLog(new File(tmp.getRoot(), "other.log").getPath()));
		assertEquals(0, logOutput.stopLog());
		assertSame(out, System.out);
		assertSame(err, System.err);
		// stopLog deletes the log file and clears the name.
		assertFalse(log.exists());
		assertEquals(0, logOutput.getLogFilename().length);
	}

	@Test
	public void startFallsBackToTempFolder() throws Exception {
		File temp = tmp.newFolder("temp");
		System.setProperty("user.home", tmp.getRoot().getPath());
		System.setProperty("java.io.tmpdir", temp.getPath());
		// No logs folder exists under user.home this time, so the log is expected in
		// java.io.tmpdir.
		assertEquals(0, logOutput.startLog(255, 4096));
		System.out.println("fallback");
		File log = new File(temp, "sasjava.ff.1000.log");
		assertEquals("fallback" + nl, new String(Files.readAllBytes(log.toPath())));
		assertEquals(0, logOutput.stopLog());
		assertFalse(log.exists());
	}

	@Test
	public void vmsSnapsThroughPipeAndEchoesToLog() throws Exception {
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
		assertEquals(0, logOutputVMS.startLog(255, 4096));
		// Here the file name uses underscores in place of the dots.
		File log = new File(tmp.getRoot(), "sasjava_ff_1000.log");
		assertArrayEquals((log.getAbsolutePath() + "\0").getBytes(), logOutputVMS.getLogFilename());

		System.out.println("one");
		// vmsSnap polls, because this output reaches the snap buffer only after a reader thread
		// has taken it.
		assertEquals("one" + nl, vmsSnap());
		System.err.println("two");
		assertEquals("two" + nl, vmsSnap());
		assertEquals(0, logOutputVMS.snapLog().length);
		// Non-ASCII lines longer than one read of the pipe, snapped while they are printed, come back whole.
		String line = String.join("", Collections.nCopies(200, "\u20ac")) + nl;
		String lines = String.join("", Collections.nCopies(500, line));
		// A StringBuffer, which synchronizes its appends, fills on the snapper thread and is read
		// here after join.
		StringBuffer snaps = new StringBuffer();
		// A 10-second deadline ends the snapper even if part of the output never arrives.
		long end = System.currentTimeMillis() + 10000;
		Thread snapper = new Thread(() -> {
			while (snaps.length() < lines.length() && System.currentTimeMillis() < end)
				snaps.append(new String(logOutputVMS.snapLog()));
		});
		snapper.start();
		for (int i = 0; i < 500; i++)
			System.out.print(line);
		snapper.join();
		assertEquals(lines, snaps.toString());
		// The log file holds every byte printed, in order, alongside what the snaps returned.
		assertArrayEquals(("one" + nl + "two" + nl + lines).getBytes(), Files.readAllBytes(log.toPath()));

		assertEquals(-1, logOutputVMS.startLog(new File(tmp.getRoot(), "other.log").getPath()));
		assertEquals(0, logOutputVMS.stopLog());
		assertSame(out, System.out);
		assertSame(err, System.err);
		assertFalse(log.exists());
	}

	/** The reader thread fills the buffer on its own time: wait for it, up to 10 seconds. */
	private static String vmsSnap() throws InterruptedException {
		// Polls 200 times at 50 ms each, which is the 10 seconds.
		for (int i = 0; i < 200; i++) {
			byte[] b = logOutputVMS.snapLog();
			if (b.length > 0) {
				return new String(b);
			}
			Thread.sleep(50);
		}
		return "";
	}
}

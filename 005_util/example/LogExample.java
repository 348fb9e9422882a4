import java.io.File;

import com.ralnoro.tk.util.logOutput;

/**
 * Captures System.out and System.err into a log file, snaps the new output twice and prints
 * what each snap returned once the streams are back.
 */
public class LogExample {
	public static void main(String[] args) throws Exception {
		File log = File.createTempFile("logexample", ".log");
		if (logOutput.startLog(log.getPath()) != 0) {
			throw new IllegalStateException("could not start the log " + log);
		}
		System.out.println("hello from System.out");
		byte[] first = logOutput.snapLog();
		System.err.println("hello from System.err");
		byte[] second = logOutput.snapLog();
		logOutput.stopLog();

		System.out.print("first snap:  " + new String(first));
		System.out.print("second snap: " + new String(second));
		System.out.println("log file removed: " + !log.exists());
	}
}

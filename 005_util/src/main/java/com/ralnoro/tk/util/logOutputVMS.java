package com.ralnoro.tk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.Reader;

/**
 * This class is a helper class to manage the capturing of System.out and
 * System.err streams and handing that output back to a native caller. Output
 * is sent through a pipe, collected in a buffer and echoed to a log file. It is
 * an all static class.
 *
 */
public class logOutputVMS {

    private static FileOutputStream logfile = null;
    private static FileOutputStream errlogfile = null;
    private static PrintStream plogfile = null;
    private static PrintStream errplogfile = null;
    private static PipedOutputStream logpipe = null;
    private static PipedInputStream is = null;
    private static File captureFile = null;
    private static File errFile = null;
    private static PrintStream originalOut = System.out;
    private static PrintStream originalErr = System.err;
    private static StringBuffer buffer = null;
    private static PipeReader reader = null;
    /**
     * Read by startLog, stopLog, snapLog and the reader thread; changing it changes where
     * System.err goes and whether the log file is kept.
     */
    static boolean debug = false; // set this to true to create a second log for system.err

    public static synchronized byte[] snapLog() {

        byte[] rc = null;
        try {

            // buffer is null before the first startLog. The resulting NullPointerException is
            // caught and gives an empty array.
            if (logOutputVMS.buffer.length() > 0) {
                // The characters taken are deleted, not the bytes they encode to, so text that
                // arrives meanwhile stays for the next snap.
                String text = logOutputVMS.buffer.toString();
                rc = text.getBytes();
                if (debug) {
                    System.err.println("Snapped " + text);
                    System.err.println("Length = " + rc.length);
                    System.err.println("CP = " + text.codePointCount(0, text.length()));
                }
                logOutputVMS.buffer.delete(0, text.length());

                if (debug) {
                    System.out.println("Something else after delete");
                    System.err.println("Actual buffer contents now: " + logOutputVMS.buffer.toString());
                }
            } else {
                if (debug) {
                    System.err.println("Snapped called, nothing in buffer");
                }
                rc = new byte[0];
            }
        } catch (Exception e) {
            /*
             On any failure, for example when logging was never started,
             return a zero-length byte[] to the caller.
             */

            rc = new byte[0];
        }

        return rc;
    }

    public static synchronized int stopLog() {

        int rc = 0;

        try {
            System.setOut(originalOut);
            System.setErr(originalErr);
        } catch (SecurityException se) {
            rc = -1;
        }

        // Returns -1 when no log was started, after the streams have already been restored.
        if (captureFile == null) {
            return -1;
        }

        try {
            if (logpipe != null) {
                // Closing the write end lets PipeReader's read reach end of stream and end the
                // thread. It is waited for, so it has echoed all output before the log file is
                // closed and does not read the read end after that is closed.
                logpipe.close();
                if (reader != null) {
                    reader.join();
                }
            }
            if (is != null) {
                is.close();
            }
        } catch (IOException ioe) {
            rc = -1;
        } catch (InterruptedException ie) {
            rc = -1;
        } finally {
            logpipe = null;
        }

        if (logfile != null) {
            try {
                logfile.flush();
                logfile.close();
            } catch (IOException ioe) {
                rc = -1;
            } finally {
                logfile = null;
            }
        }

        if (plogfile != null) {
            plogfile.close();
            plogfile = null;
        }

        // If we're not debugging, then just go ahead and delete the log file
        if (!debug) {
            if (captureFile != null) {
                try {
                    captureFile.delete();
                } catch (SecurityException se) {
                    rc = -1;
                } finally {
                    captureFile = null;
                }
            }
        }

        return rc;
    }

    public static synchronized int startLog(String logFilePath) {

        int rc = 0;
        // Only one capture can run at a time. Another start returns -1 until stopLog clears
        // captureFile.
        if (captureFile != null) {
            return -1;
        }

        try {

            // Output goes into a pipe; PipeReader copies it to the buffer and the log file
            captureFile = new File(logFilePath);
            logfile = new FileOutputStream(captureFile);
            // The pipe's read end is connected here, before the streams are redirected, so no
            // output is written to an unconnected pipe.
            logpipe = new PipedOutputStream();
            is = new PipedInputStream(logpipe);
            plogfile = new PrintStream(logpipe);
            buffer = new StringBuffer();

            // Only System.out and, when not debugging, System.err are routed into the pipe.
            System.setOut(plogfile);

            if (debug) {
                errFile = new File("/hv/jdoe/saserr.log");
                errlogfile = new FileOutputStream(errFile);
                errplogfile = new PrintStream(errlogfile);

                System.setErr(errplogfile);
            } else {
                System.setErr(plogfile);
            }

            // start the thread
            reader = new PipeReader();
            // The reader thread is started after the redirection. It reads the static read end
            // that stopLog closes.
            reader.start();
            
            if(debug) System.err.println("Is anybody listening?");

        } catch (IOException ioe) {
            // Undoes a partial setup when the log file or the debug file cannot be opened.
            stopLog();
            rc = -1;
        }

        return rc;
    }

    public static int startLog() {
        String logFilePath = System.getProperty("user.home");
        // Uses backslashes no matter what file.separator is.
        logFilePath += "\\Application Data\\SAS\\LOGS\\sasjavaout.log";
        return startLog(logFilePath);
    }

    public static int startLog(long threadHandle, long pid) {
        StringBuffer logFilePath = new StringBuffer(256);
        String fileSeparator = System.getProperty("file.separator");

        logFilePath.setLength(0);
        logFilePath.append(System.getProperty("java.io.tmpdir"));
        logFilePath.append(fileSeparator);
        logFilePath.append("sasjava_");
        logFilePath.append(Long.toHexString(threadHandle));
        logFilePath.append("_");
        logFilePath.append(Long.toHexString(pid));
        // For example, threadHandle 255 and pid 4096 give "sasjava_ff_1000.log" in java.io.tmpdir.
        // There is no fallback directory.
        logFilePath.append(".log");

        return startLog(logFilePath.toString());
    }

    public static byte[] getSeparationChars() {
        return System.getProperty("line.separator").getBytes();
    }

    public static byte[] getLogFilename() {

        byte[] rc = null;

        if (captureFile != null) {
            byte[] byteName = captureFile.getAbsolutePath().getBytes();
            rc = new byte[byteName.length + 1];
            System.arraycopy(byteName, 0, rc, 0, byteName.length);
            // The name ends with a zero byte for the native caller. Characters are encoded with
            // the platform default charset.
            rc[byteName.length] = 0;
        } else {
            rc = new byte[0];
        }

        return rc;
    }

    private static class PipeReader extends Thread {

        public void run() {
            char[] chars = new char[256];
            // The pipe is decoded as one character stream, so a character whose bytes come in
            // two reads stays whole. The bytes read are echoed to the log file as they were
            // printed.
            Reader in = new InputStreamReader(new FilterInputStream(is) {
                public int read(byte[] bytes, int off, int len) throws IOException {
                    len = super.read(bytes, off, len);
                    if (len > 0) {
                        logfile.write(bytes, off, len);
                    }
                    return len;
                }
            });

            while (true) {
                // read the output sent through the pipe
                try {
                    if (debug) System.err.println("Reading...");
                    // Blocks until data arrives and returns at most 256 characters per read.
                    int len = in.read(chars, 0, 256);
                    if (debug) System.err.println("Got num chars: " + len);
                    // end of stream: the writing side was closed
                    if (len < 0) {
                        return;
                    }
                    String text = new String(chars, 0, len);
                    if (debug) System.err.println("Got some data: " + text);
                    // StringBuffer methods are synchronized, so an append here does not
                    // interleave with a single read or delete in snapLog.
                    buffer.append(text);

                } catch (IOException ex) {

                    String msg = ex.getMessage();

                    // These messages are matched case-insensitively and are not printed; the
                    // loop keeps reading. Any other IOException is printed and the loop also
                    // continues.
                    if (msg.compareToIgnoreCase("pipe broken") == 0
                            || msg.compareToIgnoreCase("write end dead") == 0) {
                        System.err.println(""); // the IO gets closed and we hit this check case.
                    } else {
                        ex.printStackTrace();

                    }
                }

            }

        }
    }

    private logOutputVMS() {
        super();
    }
}

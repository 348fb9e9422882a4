/*
 * Redirects System.out and System.err into a file and lets a native caller read the captured text
 * back in pieces. startLog opens the file and points both streams at it. snapLog returns whatever
 * was written since the previous snap. stopLog restores the original streams, closes everything
 * and deletes the file. All state is static and shared, and a non-null captureFile marks an active
 * capture. Returned bytes use the platform default charset.
 */
package com.ralnoro.tk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 * This class is a helper class to manage the capturing of System.out and
 * System.err streams into a log file and handing that output back to a native
 * caller. It is an all static class.
 *
 */
public class logOutput {

    private static FileOutputStream logfile = null;
    private static PrintStream plogfile = null;
    /**
     * Read handle opened by the first snapLog. Its file pointer marks how much has already been
     * handed out, and only stopLog resets it.
     */
    private static RandomAccessFile fd = null;
    private static File captureFile = null;
    /**
     * Captured when the class is initialized, so stopLog restores these rather than whatever
     * streams were set just before startLog.
     */
    private static PrintStream originalOut = System.out;
    private static PrintStream originalErr = System.err;

    public static synchronized byte[] snapLog() {

        byte[] rc = null;

        try {
            if (fd == null) {
                fd = new RandomAccessFile(captureFile, "r");
            }
            // Example: with 120 bytes in the file and the pointer at 100, 20 bytes are read and
            // the pointer moves to 120, where the next snap starts.
            int length = (int) (fd.length() - fd.getFilePointer());
            rc = new byte[length];
            fd.read(rc);
        } catch (Exception e) {
            // Any failure, including no log ever started (a null captureFile), gives an empty
            // array.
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

        if (captureFile == null) {
            return -1;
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

        // The read handle is closed before the file is deleted below.
        try {
            if (fd != null) {
                fd.close();
            }
        } catch (IOException ioe) {
            rc = -1;
        } finally {
            fd = null;
        }

        if (captureFile != null) {
            try {
                captureFile.delete();
            } catch (SecurityException se) {
                rc = -1;
            } finally {
                captureFile = null;
            }
        }

        // 0 if every step succeeded, -1 if any failed; a failure does not stop the later steps.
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

            captureFile = new File(logFilePath);
            // Creates or truncates the file, so each capture starts empty. A missing directory
            // makes this throw.
            logfile = new FileOutputStream(captureFile);

            plogfile = new PrintStream(logfile);
            System.setOut(plogfile);
            System.setErr(plogfile);
        } catch (IOException ioe) {
            // Undoes the partial setup and clears captureFile, so a later start can try again.
            stopLog();
            rc = -1;
        }

        return rc;
    }

    public static int startLog() {
        String logFilePath = System.getProperty("user.home");
        logFilePath += "\\Application Data\\SAS\\LOGS\\sasjavaout.log";
        return startLog(logFilePath);
    }

    /**
     * Example: threadHandle 255 and pid 4096 give sasjava.ff.1000.log, first under the user's LOGS
     * directory, then in java.io.tmpdir.
     */
    public static int startLog(long threadHandle, long pid) {
        StringBuffer logFilePath = new StringBuffer(256);
        String fileSeparator = System.getProperty("file.separator");

        logFilePath
                .append(System.getProperty("user.home"))
                .append(fileSeparator)
                .append("Application Data")
                .append(fileSeparator)
                .append("SAS")
                .append(fileSeparator)
                .append("LOGS")
                .append(fileSeparator)
                .append("sasjava.")
                .append(Long.toHexString(threadHandle))
                .append(".")
                .append(Long.toHexString(pid))
                .append(".log");
        int rc = startLog(logFilePath.toString());

        // Fall back to the temporary directory
        if (rc != 0) {
            // A -1 from an already running capture also reaches this point, and the second attempt
            // fails the same way.
            logFilePath.setLength(0);
            logFilePath
                    .append(System.getProperty("java.io.tmpdir"))
                    .append(fileSeparator)
                    .append("sasjava.")
                    .append(Long.toHexString(threadHandle))
                    .append(".")
                    .append(Long.toHexString(pid))
                    .append(".log");
            rc = startLog(logFilePath.toString());
        }

        return rc;
    }

    public static byte[] getSeparationChars() {

        return System.getProperty("line.separator").getBytes();
    }

    public static byte[] getLogFilename() {

        byte[] rc = null;

        // The absolute path is returned with a trailing zero byte, C-string style, or as an empty
        // array when no capture is active.
        if (captureFile != null) {
            byte[] byteName = captureFile.getAbsolutePath().getBytes();
            rc = new byte[byteName.length + 1];
            System.arraycopy(byteName, 0, rc, 0, byteName.length);
            rc[byteName.length] = 0;
        } else {
            rc = new byte[0];
        }

        return rc;
    }

    private logOutput() {
        super();
    }
}

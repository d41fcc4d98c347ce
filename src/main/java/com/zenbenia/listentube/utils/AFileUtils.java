/*
 * Static helpers that copy, move and delete files named by path strings, plus a directory delete
 * handed to Commons IO. Copy and move share the same buffered read/write loop and the same close
 * helper. They log failures and return false instead of throwing; only deleteDir lets its
 * IOException reach the caller.
 */
package com.zenbenia.listentube.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class AFileUtils {
    private static final int BUFFER_LENGTH = 8192;
    private final static String TAG = "AFileUtils";

    /**
     * Moves by copying the bytes and then deleting the source, so the result is only the outcome
     * of that delete: true means the copy finished and the source is gone. If the copy throws, the
     * source stays and the destination may be left partly written.
     */
    public static boolean move(String srcFileURI, String destFileURI) {
        InputStream is = null;
        OutputStream os = null;
        boolean result = false;
        try {
            is = new FileInputStream(srcFileURI);
            os = new FileOutputStream(destFileURI);
            byte[] buffer = new byte[BUFFER_LENGTH];
            int length;
            // read returns -1 only at end of stream, and writing just the first length bytes keeps
            // the final, partly filled buffer from adding leftover bytes from an earlier read.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            File file = new File(srcFileURI);
            result = file.delete();
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage(), false);
        } finally {
            // Runs whether or not the copy failed, so any stream opened before an exception is
            // still closed; a stream whose open failed is still null and is skipped.
            safeCloseStreams(os, is);
        }
        return result;
    }

    public static boolean delete(String srcFileURI) {
        boolean result = false;
        try {
            File file = new File(srcFileURI);
            result = file.delete();
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage(), false);
        }
        return result;
    }

    public static boolean copy(String srcFileURI, String destFileURI) {
        InputStream is = null;
        OutputStream os = null;
        boolean result = false;
        try {
            is = new FileInputStream(srcFileURI);
            os = new FileOutputStream(destFileURI);
            byte[] buffer = new byte[BUFFER_LENGTH];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            // Set only after the loop ends without an exception, so false covers open, read and
            // write failures alike.
            result = true;
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage(), false);
        } finally {
            safeCloseStreams(os, is);
        }
        return result;
    }


    /**
     * Closes the input first, then flushes and closes the output; an IOException here is logged
     * and swallowed.
     */
    private static void safeCloseStreams(OutputStream os, InputStream is) {
        try {
            if (is != null) is.close();
            if (os != null) {
                os.flush();
                os.close();
            }
        } catch (IOException e) {
            Logger.d(TAG, e.getMessage(), false);
        }
    }

    /**
     * Unlike the other helpers, a failure here reaches the caller as an IOException.
     */
    public static void deleteDir(File dir) throws IOException{
        FileUtils.deleteDirectory(dir);
    }
}

/*
 * The start: runs the app's MainActivity in Robolectric, with the stand-ins of stubs/, and takes
 * typed commands on standard input (see StartSession).
 */
package com.zenbenia.listentube.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

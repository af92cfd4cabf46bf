package com.zenravan.cl_h5_sdk;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts a run under Robolectric: mvn -q test-compile exec:java [-Drun=<this class>] [-Dstart=<run class>]. */
public class GameLauncher {

    public static void main(String[] args) throws Exception {
        Class<?> run = Class.forName(System.getProperty("start", GameStart.class.getName()));
        Result result = new JUnitCore().run(run);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

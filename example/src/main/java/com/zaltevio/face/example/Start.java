package com.zaltevio.face.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the example host under Robolectric, where the stand-ins of stubs/ play the device.
 * Usage: Start [MODE] [image files...]; the modes are listed in README.md.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.graphicsMode", "NATIVE");
        // Robolectric runs the host in its own class loader: the arguments travel as system properties
        System.setProperty(ExampleSession.MODE, args.length > 0 ? args[0] : "host");
        StringBuilder files = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            files.append(i > 1 ? "\n" : "").append(args[i]);
        }
        System.setProperty(ExampleSession.FILES, files.toString());
        Result result = JUnitCore.runClasses(ExampleSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

package com.zaltevio.face.example;

import com.zaltevio.face.stubs.server.StandInFaceService;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the example host under Robolectric, where the stand-ins of stubs/ play the device.
 * Usage: Start [--server URL] [MODE] [image files...], or Start serve PORT; the modes are listed in README.md.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--server")) {
            System.setProperty(ExampleSession.SERVER, args[1]);
            args = java.util.Arrays.copyOfRange(args, 2, args.length);
        } else if (args.length > 1 && args[0].equals("serve")) {
            // the stand-in service alone, for the other modes' --server
            StandInFaceService.main(new String[]{args[1], ExampleSession.ACCESS_ID, ExampleSession.ACCESS_KEY});
            return;
        }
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

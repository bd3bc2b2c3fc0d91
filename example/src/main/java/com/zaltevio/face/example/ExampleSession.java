package com.zaltevio.face.example;

import com.zaltevio.face.stubs.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One run of the host app in a Robolectric sandbox, in the mode that Start was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {
    static final String MODE = "example.mode";
    static final String FILES = "example.files";

    @Test
    public void run() throws Exception {
        String mode = System.getProperty(MODE, "host");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.setUp(activity);
        System.out.println("host running: " + activity.getPackageName() + ", mode " + mode);
        switch (mode) {
            default:
                System.out.println("no SDK is joined to the host yet: the screen shows an empty container");
        }
    }
}

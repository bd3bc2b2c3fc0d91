package com.zaltevio.face.example;

import android.os.Looper;

import com.zaltevio.face.stubs.device.Device;
import com.zaltevio.face.stubs.server.StandInFaceService;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * One run of the host app in a Robolectric sandbox, in the mode that Start was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {
    static final String MODE = "example.mode";
    static final String FILES = "example.files";
    static final String SERVER = "example.server";

    /** The host app's account at the service (the stand-in service accepts only this pair). */
    public static final String ACCESS_ID = "example-host";
    public static final String ACCESS_KEY = "5edd7265e16a2e0639dde9558c95786d";

    @Test
    public void run() throws Exception {
        String mode = System.getProperty(MODE, "host");
        List<File> files = new ArrayList<>();
        // Splitting an empty property yields one empty name, which the check drops, so an unset
        // property leaves the list empty.
        for (String name : System.getProperty(FILES, "").split("\n")) {
            if (!name.isEmpty()) {
                files.add(new File(name));
            }
        }
        String serviceUrl = System.getProperty(SERVER, "");
        StandInFaceService service = null;
        if (mode.equals("https")) {
            service = LivenessJobs.startHttps();
        } else if (serviceUrl.isEmpty()) {
            service = new StandInFaceService(ACCESS_ID, ACCESS_KEY);
            service.start(0);
        }
        if (service != null) {
            // The URL is read back from the started service instead of being built here.
            serviceUrl = service.getUrlPrefix();
        }
        ServiceJobs.setServiceUrl(serviceUrl);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.setUp(activity);
        print("host running: " + activity.getPackageName() + ", mode " + mode + ", service " + serviceUrl);
        UserInfo userInfo = new UserInfo(new AccessInfo(ACCESS_ID, ACCESS_KEY), "user-1", "110101199001011234", "example");
        try {
            switch (mode) {
                case "host":
                    print("the host screen shows an empty container");
                    break;
                case "upload":
                case "register":
                case "exist":
                    ServiceJobs.run(mode, activity, userInfo, serviceUrl, files);
                    break;
                case "liveness":
                case "liveness-only":
                case "liveness-session":
                case "https":
                    LivenessJobs.run(mode, activity, userInfo, serviceUrl, files);
                    break;
                case "idcard-fanpai":
                case "idcard-semi":
                    IdCardJobs.run(mode, activity, userInfo, files);
                    break;
                case "record":
                case "register-camera":
                case "audio":
                    RecorderJobs.run(mode, activity, userInfo, files);
                    break;
                default:
                    // A started service is still stopped by the finally below.
                    throw new IllegalArgumentException("unknown mode " + mode + ", see README.md");
            }
        } finally {
            if (service != null) {
                service.stop();
            }
        }
    }

    static void print(String line) {
        System.out.println(line);
    }

    /** Runs the UI thread until the callbacks arrived (they come on threads of their own), at most timeoutMillis. */
    static void waitFor(BooleanSupplier arrived, long timeoutMillis) throws InterruptedException {
        // Each pass checks the condition, then the timeout, then runs every task queued on the
        // main looper and sleeps 20 ms. Callbacks posted to the main looper run only inside that
        // idle call. With 30000 ms this gives at most about 1500 passes.
        for (long start = System.currentTimeMillis(); !arrived.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() - start > timeoutMillis) {
                throw new IllegalStateException("no callback in " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

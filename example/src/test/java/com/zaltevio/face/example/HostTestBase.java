package com.zaltevio.face.example;

import com.zaltevio.face.stubs.device.Device;
import com.zaltevio.face.stubs.server.StandInFaceService;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The example host as each job's test starts it: the stand-in service in-process with every SDK service pointed
 * at it, the host activity on the device, and the host's user.
 */
public abstract class HostTestBase {
    protected StandInFaceService mService;
    protected ActivityController<MainActivity> mController;
    protected MainActivity mActivity;
    protected UserInfo mUserInfo;

    @Before
    public void startHost() throws Exception {
        mService = new StandInFaceService(ExampleSession.ACCESS_ID, ExampleSession.ACCESS_KEY);
        mService.start(0);
        ServiceJobs.setServiceUrl(mService.getUrlPrefix());
        // setup() takes the activity through create, start and resume, so get() returns a resumed
        // activity that tests can later recreate through mController.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        Device.setUp(mActivity);
        mUserInfo = user("user-1", ExampleSession.ACCESS_KEY);
    }

    @After
    public void stopService() {
        mService.stop();
    }

    /** The URL of a stand-in service that has stopped: nothing answers there. */
    static String unreachableUrl() throws Exception {
        // An instance that was started and then stopped gives a well-formed prefix with no server
        // behind it.
        StandInFaceService gone = new StandInFaceService(ExampleSession.ACCESS_ID, ExampleSession.ACCESS_KEY);
        gone.start(0);
        gone.stop();
        return gone.getUrlPrefix();
    }

    static UserInfo user(String userId, String accessKey) {
        // Every user shares the host's ACCESS_ID, and only the user id and key vary, so a test can
        // sign for the same user with another key.
        return new UserInfo(new AccessInfo(ExampleSession.ACCESS_ID, accessKey), userId, "110101199001011234", "example");
    }
}

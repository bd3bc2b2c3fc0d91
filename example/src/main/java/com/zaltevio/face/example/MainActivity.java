package com.zaltevio.face.example;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * The host app of the SDKs: one screen whose container shows the SDK's fragment.
 */
public class MainActivity extends Activity {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}

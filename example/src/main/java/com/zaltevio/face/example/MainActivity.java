package com.zaltevio.face.example;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.zaltevio.face.databaseimagesdk.leizhengjianzhao.OnUploadResultListener;

/**
 * The host app of the SDKs: one screen whose container shows the SDK's fragment.
 */
public class MainActivity extends Activity implements OnUploadResultListener {
    private OnUploadResultListener mUploadResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** 002's upload screen reports to its activity, which hands the reports on to this listener. */
    public void setUploadResultListener(OnUploadResultListener listener) {
        mUploadResultListener = listener;
    }

    @Override
    public void onUploadSuccess() {
        mUploadResultListener.onUploadSuccess();
    }

    @Override
    public void onUploadFail() {
        mUploadResultListener.onUploadFail();
    }

    @Override
    public void onUploadRefused() {
        mUploadResultListener.onUploadRefused();
    }

    @Override
    public void onUploadCancel() {
        mUploadResultListener.onUploadCancel();
    }
}

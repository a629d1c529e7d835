package com.bririra.mob.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Host activity (transparent) for an activity the block makes: runs the block's bridge through
 * ActivityBridgeImpl, and finishes when the block makes none.
 */
public class AppActivity extends Activity {
    private ActivityBridgeImpl mBridge;

    @Override
    protected void attachBaseContext(Context newBase) {
        mBridge = new ActivityBridgeImpl();
        super.attachBaseContext(mBridge.onAttachBaseContext(this, newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mBridge.onBeforeCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        mBridge.onAfterCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBridge.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mBridge.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBridge.onResume();
    }

    @Override
    protected void onPause() {
        mBridge.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mBridge.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mBridge.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mBridge.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBridge.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (!mBridge.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mBridge.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mBridge.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mBridge.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        mBridge.onFinish();
        super.finish();
    }
}

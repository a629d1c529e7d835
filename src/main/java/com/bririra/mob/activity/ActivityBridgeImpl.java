/*
 * Forwards the callbacks and lookups of a host Activity to an IActivityBridge object, and returns
 * a fixed default whenever that object is absent. The constructor asks the inner block from
 * BlockManager2 for a proxy under the key "activityBridgeFactory" and keeps it only if it is an
 * IBridgeFactory. onAttachBaseContext lets that factory swap the base context, and onBeforeCreate
 * has it produce the bridge for the given activity and saved state. Every other method reads the
 * bridge field that onBeforeCreate sets. Until onBeforeCreate succeeds, each forwarding method
 * returns null, false or nothing, and onAfterCreate finishes the activity.
 */
package com.bririra.mob.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.bririra.mob.log.UpdaterLog;
import com.bririra.mob.protocol.BlockManager2;
import com.bririra.mob.protocol.InnerBlock;

/**
 * Each instance runs its own factory lookup in the constructor, so every new instance repeats that
 * lookup and later produces its own separate bridge.
 */
public class ActivityBridgeImpl {
    /**
     * Bridge for one activity; null until onBeforeCreate gets a non-null result from the factory.
     * It is assigned only in onBeforeCreate, so a second call replaces the old bridge, and a null
     * result from produce clears it, which sends every later call back to its default.
     */
    private IActivityBridge mBridgeActivity;
    /**
     * Assigned only by the constructor, and only after both the lookup and the type check pass. If
     * any step fails it stays null for the life of this object, and onBeforeCreate can then never
     * create a bridge.
     */
    private IBridgeFactory mBridgeFactory;

    /**
     * Each failure path logs a warning, returns early and leaves the factory null. For example,
     * when getInnerBlock() returns null no proxy is requested, onBeforeCreate later logs and
     * returns without a bridge, and onAfterCreate finishes the activity.
     */
    public ActivityBridgeImpl() {

        // The bridge factory is supplied by the inner block as a proxy object
        InnerBlock innerBlock = BlockManager2.getInstance().getInnerBlock();
        if (innerBlock == null) {
            UpdaterLog.logWarn("ActivityBridgeImpl: InnerBlock is null");
            return;
        }
        java.util.Map proxyArg = null;
        String factoryKey = "activityBridgeFactory";
        Object bridgeFactoryObj = innerBlock.getInnerBlockProxy(factoryKey, proxyArg);
        // A null proxy and a proxy of the wrong type produce different warnings, so the log shows
        // which of the two steps failed.
        if (bridgeFactoryObj == null) {
            UpdaterLog.logWarn("ActivityBridgeImpl: bridgeFactoryObj is null");
            return;
        }
        if (!(bridgeFactoryObj instanceof  IBridgeFactory)) {
            // The class loader is logged because an object whose class has the expected name but
            // was loaded by a different loader still fails instanceof, and the loader is what
            // tells those cases apart.
            UpdaterLog.logWarn("ActivityBridgeImpl: bridgeFactoryObj not instanceof IBridgeFactory, bridgeFactoryObj = " + bridgeFactoryObj + ", bridgeFactoryObj classLoader = " + bridgeFactoryObj.getClass().getClassLoader());
            return;
        }
        // The cast cannot throw here because the instanceof check above has already passed.
        mBridgeFactory = (IBridgeFactory) bridgeFactoryObj;
    }

    /**
     * The lookup methods from here through getSystemService hand their argument to the bridge and
     * return its answer. Without a bridge they return null, not the argument, so a caller that
     * wants its own value as a fallback must check for null itself.
     */
    public Context getApplicationContext(Context context) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getApplicationContext(context);
    }

    public ApplicationInfo getApplicationInfo(ApplicationInfo info) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getApplicationInfo(info);
    }

    public AssetManager getAssets(AssetManager assetManager) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getAssets(assetManager);
    }

    public Context getBaseContext(Context context) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getBaseContext(context);
    }

    public LayoutInflater getLayoutInflater(LayoutInflater inflater) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getLayoutInflater(inflater);
    }

    public PackageManager getPackageManager(PackageManager packageManager) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getPackageManager(packageManager);
    }

    /**
     * As with the other lookups, the packageName passed in is not returned when no bridge exists;
     * the result is null.
     */
    public String getPackageName(String packageName) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getPackageName(packageName);
    }

    public Resources getResources(Resources resources) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getResources(resources);
    }

    /**
     * Both the service name and the service object already obtained go to the bridge, which picks
     * what to return. With no bridge the result is null even when service is not.
     */
    public Object getSystemService(String name, Object service) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.getSystemService(name, service);
    }

    /**
     * Notification methods like this one do nothing without a bridge, so events that arrive before
     * onBeforeCreate, or after a failed produce, are dropped rather than held for later.
     */
    public void onActionModeFinished(ActionMode mode) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onActionModeFinished(mode);
    }

    public void onActionModeStarted(ActionMode mode) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onActionModeStarted(mode);
    }

    public void onActivityReenter(int resultCode, Intent data) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onActivityReenter(resultCode, data);
    }

    /**
     * requestCode, resultCode and data pass through unchanged. A result delivered while no bridge
     * exists is lost, because nothing stores it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * activity must not be null when the bridge is missing, since finish() is called on it. This
     * branch covers both a missing factory and a produce call that returned null.
     */
    public void onAfterCreate(Activity activity, Bundle savedInstanceState) {
        // Without a bridge the host activity has nothing to show
        if (mBridgeActivity == null) {
            activity.finish();
        } else {
            mBridgeActivity.onAfterCreate(activity, savedInstanceState);
        }
    }

    /**
     * false is the default for every boolean method in this class. Callers cannot tell it apart
     * from a bridge that itself returned false.
     */
    public boolean onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onApplyThemeResource(theme, resid, first);
    }

    public void onAttachedToWindow() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onAttachedToWindow();
    }

    /**
     * Returns false both when no bridge exists and when the bridge returns false, so the two cases
     * look the same to the caller.
     */
    public boolean onBackPressed() {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onBackPressed();
    }

    /**
     * Depends only on the factory, not on the bridge, so it works before onBeforeCreate has
     * produced one. Without a factory the given context is returned unchanged, which differs from
     * the lookup methods that return null.
     */
    public Context onAttachBaseContext(Activity activity, Context context) {
        if (mBridgeFactory != null) {
            return mBridgeFactory.replaceBaseContext(activity, context);
        }
        return context;
    }

    public void onAttachFragment(Fragment fragment) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onAttachFragment(fragment);
    }

    /**
     * Creates the bridge and then runs its first hook. A null factory or a null product each log a
     * warning and leave the bridge null. onAfterCreate then finishes the activity.
     */
    public void onBeforeCreate(Activity activity, Bundle savedInstanceState) {
        if(mBridgeFactory == null) {
            UpdaterLog.logWarn("ActivityBridgeImpl onBeforeCreate: mBridgeFactory is null");
            return;
        }
        // Overwrites any earlier bridge, even with null.
        mBridgeActivity = mBridgeFactory.produce(activity, savedInstanceState);
        if (mBridgeActivity == null) {
            UpdaterLog.logWarn("ActivityBridgeImpl onBeforeCreate: mBridgeActivity is null");
            return;
        }
        // The bridge receives the same activity and bundle that were given to produce.
        mBridgeActivity.onBeforeCreate(activity, savedInstanceState);
    }

    public void onChildTitleChanged(Activity childActivity, CharSequence title) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onChildTitleChanged(childActivity, title);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onConfigurationChanged(newConfig);
    }

    public void onContentChanged() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onContentChanged();
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onContextItemSelected(item);
    }

    public void onContextMenuClosed(Menu menu) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onContextMenuClosed(menu);
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * Null here means either no bridge or a bridge that gave no description.
     */
    public CharSequence onCreateDescription() {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onCreateDescription();
    }

    /**
     * The two onCreateDialog overloads forward to matching bridge overloads and neither calls the
     * other, so the bridge sees exactly the overload the caller used.
     */
    public Dialog onCreateDialog(int id) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onCreateDialog(id);
    }

    public Dialog onCreateDialog(int id, Bundle args) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onCreateDialog(id, args);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onCreateOptionsMenu(menu);
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onCreatePanelMenu(featureId, menu);
    }

    public View onCreatePanelView(int featureId) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onCreatePanelView(featureId);
    }

    public boolean onCreateThumbnail(Bitmap bitmap, Canvas canvas) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onCreateThumbnail(bitmap, canvas);
    }

    /**
     * The four-argument and three-argument onCreateView forward separately, like the dialog
     * overloads; a null result is also what the caller gets when no bridge exists.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onCreateView(name, context, attrs);
    }

    /**
     * The bridge field is not cleared after onDestroy is forwarded, so later calls on this object
     * still reach the same bridge.
     */
    public void onDestroy() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onDestroy();
    }

    public void onDetachedFromWindow() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onDetachedFromWindow();
    }

    public void onEnterAnimationComplete() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onEnterAnimationComplete();
    }

    /**
     * Forwards only when a bridge exists; nothing else happens here.
     */
    public void onFinish() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onFinish();
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onGenericMotionEvent(event);
    }

    /**
     * The key methods pass keyCode and event through unchanged. For example, onKeyMultiple(code,
     * 3, event) gives the bridge the same repeat count, 3, and before onBeforeCreate it returns
     * false without reading event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onKeyDown(keyCode, event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onKeyLongPress(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onKeyShortcut(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onKeyUp(keyCode, event);
    }

    public void onLocalVoiceInteractionStarted() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onLocalVoiceInteractionStarted();
    }

    public void onLocalVoiceInteractionStopped() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onLocalVoiceInteractionStopped();
    }

    public void onLowMemory() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onLowMemory();
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onMenuItemSelected(featureId, item);
    }

    public boolean onMenuOpened(int featureId, Menu menu) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onMenuOpened(featureId, menu);
    }

    /**
     * Each one-argument and two-argument overload of the mode-change callbacks, here and for
     * picture-in-picture below, forwards to its matching bridge method. The overload with
     * newConfig does not call the one without.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    public boolean onNavigateUp() {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onNavigateUp();
    }

    public boolean onNavigateUpFromChild(Activity child) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onNavigateUpFromChild(child);
    }

    public void onNewIntent(Intent intent) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onNewIntent(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onOptionsItemSelected(item);
    }

    public void onOptionsMenuClosed(Menu menu) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onOptionsMenuClosed(menu);
    }

    public void onPanelClosed(int featureId, Menu menu) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPanelClosed(featureId, menu);
    }

    public void onPause() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPause();
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    public void onPointerCaptureChanged(boolean hasCapture) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Forwarded only if onBeforeCreate left a bridge in place; after a failed produce this call
     * does nothing.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPostCreate(savedInstanceState);
    }

    public void onPostResume() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPostResume();
    }

    public void onPrepareDialog(int id, Dialog dialog) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPrepareDialog(id, dialog);
    }

    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onPrepareDialog(id, dialog, args);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onPrepareOptionsMenu(menu);
    }

    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onPreparePanel(featureId, view, menu);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onRestart();
    }

    /**
     * The bundle goes to the bridge unchanged. With no bridge nothing is restored here, and false
     * is returned.
     */
    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onResume();
    }

    /**
     * Returns whatever object the bridge chooses to keep; null covers both a missing bridge and a
     * bridge with nothing to keep.
     */
    public Object onRetainNonConfigurationInstance() {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onRetainNonConfigurationInstance();
    }

    /**
     * outState is handed to the bridge to fill. Without a bridge the bundle is left as given and
     * false is returned.
     */
    public boolean onSaveInstanceState(Bundle outState) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onSaveInstanceState(outState);
    }

    public boolean onSearchRequested() {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onSearchRequested();
    }

    public void onStart() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onStart();
    }

    public void onStateNotSaved() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onStateNotSaved();
    }

    public void onStop() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onStop();
    }

    public void onTitleChanged(CharSequence title, int color) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onTitleChanged(title, color);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onTouchEvent(event);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.onTrackballEvent(event);
    }

    /**
     * level is passed through as received; no range check happens here.
     */
    public void onTrimMemory(int level) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onTrimMemory(level);
    }

    public void onUserInteraction() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onUserInteraction();
    }

    /**
     * Unlike the other forwarding methods this one is protected, so only this package and
     * subclasses can call it. Its body follows the same no-bridge rule.
     */
    protected void onUserLeaveHint() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onUserLeaveHint();
    }

    public void onVisibleBehindCanceled() {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onVisibleBehindCanceled();
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onWindowAttributesChanged(params);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (mBridgeActivity == null) {
            return;
        }
        mBridgeActivity.onWindowFocusChanged(hasFocus);
    }

    /**
     * Both onWindowStartingActionMode overloads return the bridge's ActionMode. Null comes back
     * when no bridge exists or when the bridge starts none, and the typed overload forwards type
     * unchanged.
     */
    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onWindowStartingActionMode(callback);
    }

    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
        if (mBridgeActivity == null) {
            return null;
        }
        return mBridgeActivity.onWindowStartingActionMode(callback, type);
    }

    /**
     * The dispatch methods hand the whole event to the bridge. With no bridge they return false
     * and the event is not passed anywhere from here.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.dispatchGenericMotionEvent(event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.dispatchKeyEvent(event);
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.dispatchKeyShortcutEvent(event);
    }

    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.dispatchPopulateAccessibilityEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.dispatchTouchEvent(event);
    }

    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.dispatchTrackballEvent(event);
    }

    /**
     * The orientation value goes to the bridge unchanged; without one nothing is requested here
     * and false is returned.
     */
    public boolean setRequestedOrientation(int requestedOrientation) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.setRequestedOrientation(requestedOrientation);
    }

    /**
     * resid goes to the bridge unchanged. With no bridge no theme is applied by this method and
     * the result is false.
     */
    public boolean setTheme(int resid) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.setTheme(resid);
    }

    /**
     * intent, requestCode and options all go to the bridge. Without one no activity is started by
     * this method and false is returned.
     */
    public boolean startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (mBridgeActivity == null) {
            return false;
        }
        return mBridgeActivity.startActivityForResult(intent, requestCode, options);
    }
}

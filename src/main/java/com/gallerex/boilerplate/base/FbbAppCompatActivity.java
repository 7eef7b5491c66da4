/*
 * Base activity that keeps the most recently created instance in a static field, lets code on
 * other threads post work to it, and manages one progress dialog. onCreate registers the instance
 * and applies the theme through ThemeSwitcher. onDestroy unregisters it only if no newer activity
 * has replaced it. Both show methods dismiss any current dialog first, so progressDialog refers to
 * one dialog at a time. Subclasses must implement initializeVariables and initialize; the other
 * initialize hooks default to doing nothing.
 */
package com.gallerex.boilerplate.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.gallerex.boilerplate.utils.FbbUtils;
import com.gallerex.boilerplate.utils.ThemeSwitcher;

public abstract class FbbAppCompatActivity extends AppCompatActivity implements FbbFragment.FbbFragmentEvents {

    /**
     * Last activity of any subclass to run onCreate; null after that activity is destroyed.
     */
    private static FbbAppCompatActivity sharedInstance = null;

    public ProgressDialog progressDialog;
    protected boolean isInitialized = false;

    protected static Intent getIntentToStart(Context context){
        return null;
    }

    /**
     * True while the latest registered activity has not reached onDestroy, even if it is already
     * finishing.
     */
    public static boolean isRunning(){
        return sharedInstance != null;
    }

    /** run on ui thread when it is not sure that this activity is alive or not**/
    public static boolean runOnUiThreadV2(Runnable runnable){
        // Returns false without running the runnable when nothing is registered or the activity is
        // finishing; otherwise runOnUiThread runs it at once on the UI thread or posts it there.
        if(sharedInstance != null && !sharedInstance.isFinishing()) {
            sharedInstance.runOnUiThread(runnable);
            return true;
        }else{
            return false;
        }
    }

    public void showProgressDialog(String title, String message){
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void showIncrementableProgressDialog(String title, String message){
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);

        // Progress values later passed to updateProgressDialogContent use this 0 to 100 scale.
        progressDialog.setMax(100); // 100 Maximum
        progressDialog.setProgress(10);

        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * An empty or null title or message keeps the current text, while progress is always applied.
     * Returns false and changes nothing when no dialog is showing.
     */
    public boolean updateProgressDialogContent(String title, String message,int progress){
        if (progressDialog != null && progressDialog.isShowing()) {
            if(!TextUtils.isEmpty(title)) {
                progressDialog.setTitle(title);
            }
            if(!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }

            progressDialog.setProgress(progress);

            progressDialog.show();
            return true;
        }

        return false;
    }

    public void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Cleared even when the dialog was not showing, so a hidden dialog is dropped and not
        // reused.
        progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by every newly created activity, so the field points to the latest one.
        sharedInstance = this;

        ThemeSwitcher.onActivityCreateSetTheme(this);
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer activity registered when an older one is destroyed
        // after it was created.
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        super.onDestroy();
    }

    protected abstract void initializeVariables();
    protected abstract void initialize();

    protected void initializeToolbar() {}
    protected void initializeActionBar() {}
    protected void initializeTextViews() {}
    protected void initializeVideoViews() {}
    protected void initializeButtons() {}
    protected void initializeListViews() {}
    protected void initializeFragments() {}
    protected void initializeRecyclerViews() {}
    protected void initializeViewPagers() {}
    protected void initializeSpinners() {}

    @Override
    public void onCreateViewComplete(FbbFragment fbbFragment,int position) {
    }

    /**
     * Tags messages with the runtime subclass name, so logs show the concrete activity.
     */
    public void log(String data) {
        FbbUtils.log(getClass().getSimpleName(), data);
    }

    public void logError(String data) {
        FbbUtils.logError(getClass().getSimpleName(), data);
    }

    public void logWarning(String data) {
        FbbUtils.logWarning(getClass().getSimpleName(), data);
    }

}

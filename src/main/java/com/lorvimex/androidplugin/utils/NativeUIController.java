/*
 * Shows native Android dialogs, a loading spinner and immersive system bars for the one activity
 * passed in at construction. Popups build an AlertDialog on that activity, and the rate popup's
 * Yes button goes through openUrl, which starts an ACTION_VIEW intent. The spinner stays in
 * mProgress from showNativeLoading until hideNativeLoading, so a hide has to follow a show.
 * immerseMode posts hideSystemUI after a delay. That method and showSystemUI change the decor view
 * flags and isImmersiveMode only when currentApiVersion, which starts at 0 and is set from
 * outside, is at least 19.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class NativeUIController {
    public static final String TAG = "NativeUIController";
    
    /**
     * The activity that the popups, window flags and immersive changes work on; it is assigned
     * once here.
     */
    private Activity _activity;
    /**
     * Spinner from the latest showNativeLoading call; null until the first one.
     */
    private ProgressDialog mProgress;
    public NativeUIController(Activity act)
    {
        _activity = act;
    }
    

    /**
     * The context passed in, not the stored activity, starts the viewer, and whichever installed
     * app handles ACTION_VIEW for this URL opens it.
     */
    public void openUrl(Context context, String url) {
        Uri webpage = Uri.parse(url);

        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        context.startActivity(myIntent);
    }
    
    public void showNativePopup(String title, String message)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		// Add the buttons
		builder.setTitle(title);
		builder.setMessage(message);
		// The listener is empty because an AlertDialog button already closes the dialog when
		// pressed.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
			}
		});
		
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void showRatePopup(String title,String message, String url)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		// Add the buttons
        builder.setTitle(title);
        builder.setMessage(message);
        // Yes opens url through openUrl with the stored activity as context; No and Cancel only
        // close the dialog.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Yes button
                openUrl(_activity,url);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

		
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
    
    /**
     * Set by Utils to the device's API level. hideSystemUI and showSystemUI do nothing below 19.
     */
    public int currentApiVersion;
    /**
     * Becomes true when hideSystemUI applies the immersive flags and false when showSystemUI drops
     * them; below API 19 it never changes.
     */
    public boolean isImmersiveMode = false;
    /**
     * Hiding does not happen at once: the bars go delayTime milliseconds later, through
     * delayHideSystemUI.
     */
    public void immerseMode(int delayTime){
        delayHideSystemUI(delayTime);
    }

    /**
     * The dialog belongs to the context given here, not to the stored activity.
     */
    public void showNativeLoading(Context context, String message, boolean isCancelable){
        // A spinner still showing is dismissed before mProgress is replaced.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = new ProgressDialog(context);

        // isCancelable decides whether the back key can close the spinner.
        mProgress.setCancelable(isCancelable);
        mProgress.setMessage(message);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.show();
    }

    /**
     * Closes the spinner from the latest showNativeLoading call. mProgress starts null, so that
     * call has to have run first. The dismissed dialog stays in mProgress.
     */
    public void hideNativeLoading(){
        mProgress.dismiss();
    }
    
    // Private Method //
    private void delayHideSystemUI(int delayTime)
    {
        // A Handler built with no arguments binds to the calling thread's looper, so the hide runs
        // on that thread and this has to be called from a looper thread such as the main one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        }, delayTime);
    }

    private void hideSystemUI()
    {
        // Below KitKat (19), and also while currentApiVersion is still 0, nothing changes and
        // isImmersiveMode keeps its value.
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT){
            // IMMERSIVE_STICKY lets a swipe show the bars only briefly before they hide again. The
            // LAYOUT flags lay the content out as if the bars were absent, so it does not shift
            // when they appear.
            _activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            isImmersiveMode = true;
        }
    }
    
    /**
     * Resolves the activity named by packageName and className and returns its icon. Returns null
     * when no installed activity matches.
     */
    public Drawable getActivityIcon(Context context,String packageName,String className){
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        // null when no such activity is installed
        if (resolveInfo == null) {
            return null;
        }
        return resolveInfo.loadIcon(pm);
    }
    
    /**
     * Keeps the three LAYOUT flags but drops FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY. The
     * bars show again while content still lays out behind them.
     */
    public void showSystemUI(){
        if(currentApiVersion >= Build.VERSION_CODES.KITKAT){
            _activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            isImmersiveMode = false;
        }
    }

    
     /*
        ============ Hide the title bar and switch the window to fullscreen ============
    */
    public void fullScreenMode() {
        // requestWindowFeature must run before the activity's content view is set, so this belongs
        // early in the activity's setup.
        _activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    }

    /*
        ============ get all children in View, the root itself would be include in the response ============
    */
    public ArrayList<View> getAllChildrenOfView(View root)  {
        // Depth-first. The root comes first, then each child's subtree: R with leaf children A and B
        // gives [R, A, B], a childless group gives [R], and a plain view gives [view].
        ArrayList<View> childList = null;
        if(!(root instanceof ViewGroup))
        {            
            childList = new ArrayList<View>();
            childList.add(root);
            return childList;
        }
        childList = new ArrayList<View>();
        childList.add(root);
        ViewGroup objGroup = (ViewGroup) root;
        // The loop appends each child's whole subtree before moving to the next child, which keeps
        // the depth-first order. The recursion goes one call deeper per level of the tree.
        int childCount = objGroup.getChildCount();
        for(int i = 0; i < childCount; i++)
        {
            View child = objGroup.getChildAt(i);
            childList.addAll(getAllChildrenOfView(child));
        }        
        return childList;
    }
}

/*
 * Static front end that keeps one PermissionController fragment attached to a given activity and
 * forwards permission calls to it on the UI thread. init must run first: it stores the activity,
 * creates the fragment with its listener and attaches it, and every other method dereferences
 * _activity. Debug mode, switched by setDebug, only adds toasts. checkPermission blocks its caller
 * until the UI thread has produced the answer.
 */
package com.lorvimex.androidplugin.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PermissionPlugin {
	private static  Activity _activity;

    private static String _tag = "PermissionPlugin";
	
	private static PermissionController _permissionController;

    private static boolean _isDebug = false;

	private static FragmentManager _fm;

	
	/**
	 * Must run before any other method here, since they all use _activity. The fragment is added
	 * on the UI thread and its transaction is run at once, so it is attached before any request
	 * posted after init.
	 */
	public static void init( final Activity activity, IPermission iPermission)
	{
			_activity = activity;

			_permissionController =  new PermissionController();
			_permissionController.setEventListener(iPermission);
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					_fm = _activity.getFragmentManager();
					_fm.beginTransaction().add(_permissionController, "_permissionController").commit();
					_fm.executePendingTransactions();

				}

			});

	}

    public static void setDebug(final int debugLevel) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Level 0 turns debug off. Any other level, e.g. 2, turns it on and shows
                // "PermissionPlugin enable debug 2".
                if (debugLevel == 0) {
                    _isDebug = false;
                } else {
                    _isDebug = true;
                    Toast.makeText(_activity, _tag + " enable debug " + debugLevel, Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

	public static void askPermission(final String[] permissions)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			 	_permissionController.askPermission(permissions);

                if (_isDebug) {
                    Toast.makeText(_activity, _tag + " askPermission ", Toast.LENGTH_SHORT).show();
                }

			}

		});

	}

	public static boolean checkPermission(final String[] permissions)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

                if (_isDebug) {
                    Toast.makeText(_activity, _tag + " checkPermission...", Toast.LENGTH_SHORT).show();
                }

			}

		});

		// The check runs on the UI thread through a FutureTask, and get() blocks until it is done.
		// When called from the UI thread itself, runOnUiThread runs the task at once, so get()
		// does not wait.
		FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return _permissionController.checkPermision(permissions);
			}
		});

		_activity.runOnUiThread(future);

		try {
			return future.get();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}


		// Reached only when the wait is interrupted or the check throws; either case counts as not
		// granted.
		return false;
	}

	
}

/*
 * Exposes device utilities as static calls, each forwarded to one Utils fragment or to the
 * Activity, and each hops onto the Activity's UI thread through runOnUiThread. init must run
 * first: it stores the Activity and attaches the Utils fragment, and every other method
 * dereferences both. Void methods post a Runnable and return at once, before the work has run.
 * Value-returning methods wrap the work in a FutureTask, post it and block on get(), and fall back
 * to an initial value when the wait is interrupted or the work throws. The shared isDebug flag, on
 * at start, adds a Toast around most calls.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.os.Build;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * All state is static, so the process holds one Activity and one Utils through this class at a
 * time, and a later init replaces both for every caller.
 */
public class UtilsPlugin {

	/**
	 * Prefix on some of the debug Toasts. For example, SetDebug(3) shows "[UtilsPlugin] enable
	 * debug 3", while others such as deleteFile show their text without it.
	 */
	protected static final String TAG = "[UtilsPlugin] ";
	/**
	 * Set only by init and never cleared. It is both the Context for every Toast and the target of
	 * every runOnUiThread, so any method called before init throws NullPointerException on the
	 * calling thread.
	 */
	private static Activity _activity;
	/**
	 * Starts true, so debug Toasts appear until SetDebug(0) runs. It is written on the UI thread
	 * and read inside posted Runnables everywhere except hasActiveInternetConnection, which reads
	 * it on the calling thread.
	 */
	private static boolean isDebug=true;
	/**
	 * Created in init and used only from posted Runnables and Callables. Those run after init's
	 * add transaction, because the UI thread runs posted work in the order it was posted.
	 */
	private static Utils utils;
	
	public static void init(final Activity activity) {
		// Must come before any other call here. The Activity given is kept until the next init and
		// is used both as the thread target and as the Toast Context.
		_activity = activity;

		// A new Utils is built on every call. The field is assigned before the transaction is
		// posted, so the Runnable reads the instance set here when it runs.
		utils = new Utils();
		// The transaction is committed and run at once on the UI thread, so calls posted after init
		// find Utils attached. Calling init again adds a second Utils instance, and the static field
		// keeps only the newest one.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_activity.getFragmentManager().beginTransaction().add(utils, "utils").commit();				
				_activity.getFragmentManager().executePendingTransactions();
			}
		});
	}
	
	/**
	 * Any nonzero val, negatives included, turns debug on and shows a Toast with that value, and
	 * only 0 turns it off. The change takes effect only when the posted Runnable runs, so work
	 * queued on the UI thread before it still sees the old value.
	 */
	public static void SetDebug(final int val)	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val==0)
					isDebug = false;
				else {
					isDebug = true;
					Toast.makeText(_activity, TAG + "enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * When called on the UI thread itself, runOnUiThread runs the FutureTask immediately, so get()
	 * returns at once instead of waiting on a thread that is blocked. From any other thread the
	 * caller waits until the main looper reaches the task.
	 */
	public static boolean hasActiveInternetConnection() {
		// Runs the check on the UI thread and blocks until the result is available
		FutureTask<Boolean> futureRunnable = new FutureTask<Boolean>(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                    	return utils.hasActiveInternetConnection();
                	}
                });
        // Stays false when the wait is interrupted or the Utils check throws, so either failure
        // reads the same as having no connection.
        boolean hasInternet = false;
    	_activity.runOnUiThread(futureRunnable);
	    try {
	    	// ExecutionException wraps any exception thrown inside call(). Both catches only print
	    	// a stack trace, so the caller never sees the cause.
	    	hasInternet = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }

		// This flag is read here on the calling thread rather than inside a posted Runnable, so it
		// reflects a SetDebug only once that SetDebug's Runnable has run.
		if (isDebug) {
			// Copied to a final local because the anonymous Runnable may capture only effectively
			// final variables, and hasInternet is reassigned in the try block above.
			final boolean shown = hasInternet;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(_activity, "hasInternetConnection" + shown, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return hasInternet;
	}
	
	/**
	 * Shows the message whether or not isDebug is set. The Toast is built inside the Runnable
	 * because Toast needs a Looper thread, and the UI thread has one.
	 */
	public static void showToastMessage(final String message) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns before any popup appears. The title, message and url are only used once the posted
	 * Runnable runs on the UI thread.
	 */
	public static void showRatePopup(final String title, final String message, final String url)	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(_activity, "showRatePopup, title: " + title + " message " + message + " url " + url, Toast.LENGTH_SHORT).show();
				// URLUtil.isValidUrl accepts only recognized schemes such as http, https, file and
				// content, and it rejects null. A url that fails stops here: Utils never receives
				// it, and the user sees nothing unless debug is on.
				if (!URLUtil.isValidUrl(url)) {
					if (isDebug)
						Toast.makeText(_activity, "showRatePopup has invalid url please fix it! " + url, Toast.LENGTH_SHORT).show();
					return;
				}
				utils.showRatePopup(title, message, url);
			}
		});
	}
	
	/**
	 * title and message are not checked. Both go to Utils as given, after the optional debug Toast
	 * has been queued.
	 */
	public static void showNativePopup(final String title, final String message) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(_activity, "showNativePopup, title: " + title + " message " + message, Toast.LENGTH_SHORT).show();
				utils.showNativePopup(title, message);
			}
		});
	}
	
	/**
	 * The Activity goes to Utils along with message and isCancelable. This call returns as soon as
	 * the Runnable is posted, not when the loading UI is on screen.
	 */
	public static void showNativeLoading(final String message, final boolean isCancelable) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(_activity, "showNativeLoading, message: " + message, Toast.LENGTH_SHORT).show();
				utils.showNativeLoading(_activity, message, isCancelable);
			}
		});
	}

	/**
	 * Posted in order after any earlier showNativeLoading, so a show followed by a hide from the
	 * same thread reaches Utils in that order.
	 */
	public static void hideNativeLoading() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "hideNativeLoading", Toast.LENGTH_SHORT).show();
				}
				utils.hideNativeLoading();							
			}
		});
	}

	/**
	 * Unlike showRatePopup, the url gets no validity check here. It reaches Utils unchanged,
	 * together with the Activity.
	 */
	public static void openUrl(final String url)	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "openUrl", Toast.LENGTH_SHORT).show();
				}
				utils.openUrl(_activity, url);
			}
		});
	}
	
	/**
	 * delay is forwarded unchanged to immerseMode, with no range check. This method never waits
	 * itself; it returns once the Runnable is posted.
	 */
	public static void immersiveOn(final int delay) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "immerssiveOn, delay " + delay, Toast.LENGTH_SHORT).show();
				}
				utils.immerseMode(delay);
			}
		});
	}

	/**
	 * Because posts run in order, calling this after immersiveOn makes showSystemUI run after
	 * immerseMode has been called on the UI thread.
	 */
	public static void immersiveOff() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "immerssiveOff", Toast.LENGTH_SHORT).show();
				}
				utils.showSystemUI();
			}
		});
	}
	
    public static String getPackageId() {
    	// Each blocking getter first posts this debug Toast and then posts the FutureTask. The
    	// Toast is therefore queued ahead of the lookup, but both run only after the caller has
    	// returned or is waiting.
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "getting getPackageId...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	// Returned unchanged if the wait is interrupted or the package lookup throws, because the
    	// catch blocks below only print the error.
    	String packageId = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return _activity.getApplicationContext().getPackageName();
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	packageId = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
        return packageId;
    }
    
    public static String getAndroidVersion() {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "getting android version...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String androidVersion = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	// Build.VERSION.RELEASE is a static field and has the same value on any
                    	// thread. It still goes through the UI thread and the blocking get(), like
                    	// the other getters.
                    	return Build.VERSION.RELEASE;
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	androidVersion = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
        return androidVersion;
    }
    
    /**
     * dir is passed unchanged to Utils.createFolder, with no range check here. The returned String
     * is whatever Utils gives back, or the initial value on failure.
     */
    public static String createFolder(final String folderName, final int dir) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "creating Folder...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String path = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.createFolder(folderName, dir);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	path = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
        return path;
    }
 
    public static String writeNoMediaFile(final String path) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "writing nomedia File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	// The catches below only print the error, so this initial value is what a caller gets when
    	// Utils throws or the wait is interrupted.
    	String filePath = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.writeNoMediaFile(path);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	filePath = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return filePath;
    }

    /**
     * The whole base64 string is handed to the UI thread. Whatever work Utils does with it runs
     * there while the calling thread stays blocked on get().
     */
    public static String saveImageBase64(final String base64, final String path) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "saveImageBase64 File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String filePath = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.saveImageBase64(base64, path);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	filePath = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return filePath;
    }
    
    /**
     * byteArray is captured by reference, not copied. The array must therefore stay unchanged by
     * other threads until this method returns, or Utils may see the changed contents.
     */
    public static String saveFileByte(final byte[] byteArray, final String path) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "saveFileByte File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String filePath = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.saveFileByte(byteArray, path);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	filePath = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return filePath;
    }
    
    public static String getImageBase64(final String path) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "getImageBase64 File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String base64 = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.getImageBase64(path);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	base64 = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return base64;
    }
 
    /**
     * Takes no input. The path comes from Utils on the UI thread, and a failed call returns the
     * initial value instead.
     */
    public static String getExternalStorageDirectory() {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "getExternalStorageDirectory File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String path = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.getExternalStorageDirectory();
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	path = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return path;
    }
 
    public static String createRootFolder(final String folderName) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "createRootFolder File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String path = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.createRootFolder(folderName);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	path = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return path;
    }
 
    /**
     * path and folderName go to Utils in that order. Nothing here joins, trims or checks them.
     */
    public static String createAnyFolder(final String path, final String folderName) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "createAnyFolder...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	String result = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.createAnyFolder(path, folderName);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	result = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return result;
    }
 
    public static int deleteFile(final String path)	{
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "deleteFile " + path, Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
        // Stays 0 on interruption or failure. A caller therefore can't tell that case apart from a
        // 0 returned by deleteFileFromDevice.
        int result = 0;
    	FutureTask<Integer> futureRunnable = new FutureTask<Integer>(
		        new Callable<Integer>() {
		            @Override
		            public Integer call() throws Exception {
		            	return utils.deleteFileFromDevice(path);
		        	}
		        });

        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	result = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return result;
    }
 
    /**
     * Both directoryPath and key appear in the debug Toast and then go unchanged to Utils.
     */
    public static int findAndDeleteFile(final String directoryPath, final String key)	{
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "findAndDeleteFile " + directoryPath + " key " + key, Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
        // As in deleteFile, 0 is both the failure fallback and a possible result from Utils.
        int result = 0;
    	FutureTask<Integer> futureRunnable = new FutureTask<Integer>(
		        new Callable<Integer>() {
		            @Override
		            public Integer call() throws Exception {
		            	return utils.findAndDeleteFile(directoryPath, key);
		        	}
		        });

        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	result = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return result;
    }
    
    public static String getDCIMPath() {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "getting DCIM Path...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	String DCIMPath = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.getDCIMPath();
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	DCIMPath = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return DCIMPath;
    }

    public static String getPicturePath() {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "getting Picture Path...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	String PicturePath = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.getPicturePath();
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	PicturePath = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return PicturePath;
    }

    public static int getAlwaysFinishActivity() {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "getting Always Finish Activity", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	// A failed or interrupted wait leaves this at 0, the same number a caller would get if
    	// Utils itself returned 0.
    	int res = 0;
    	
    	FutureTask<Integer> futureRunnable = new FutureTask<Integer>(
                new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                    	return utils.getAlwaysFinishActivity();
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	res = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return res;
    }

    public static void setAlwaysFinishActivity(final int val) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// In the setters, the Utils call comes before the debug Toast. If that call
				// throws, the exception is not caught: it propagates on the UI thread and the
				// Toast is skipped, while the caller has already returned.
				utils.setAlwaysFinishAcitivity(val);
				if (isDebug) {
					Toast.makeText(_activity, "setting Always Finish Activity to " + val, Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }
    
    /**
     * Fire-and-forget: the caller returns before the beep is muted. A later unMuteBeep from the
     * same thread runs after it, because posts run in order.
     */
    public static void muteBeep() {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.muteBeep();
				if (isDebug) {
					Toast.makeText(_activity, TAG + "muteBeep ", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }

    public static void unMuteBeep() {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.unMuteBeep();
				if (isDebug) {
					Toast.makeText(_activity, TAG + " unMuteBeep ", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }

    public static void increaseMusicVolume() {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.increaseMusicVolume();
				if (isDebug) {
					Toast.makeText(_activity, TAG + "increaseMusicVolume", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }

    /**
     * val is forwarded unchanged, with no sign or range check here, so a negative or zero value
     * reaches Utils as given.
     */
    public static void increaseMusicVolumeByValue(final int val) {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.increaseMusicVolumeByValue(val);
				if (isDebug) {
					Toast.makeText(_activity, TAG + "increaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }

    public static void decreaseMusicVolume() {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.decreaseMusicVolume();
				if (isDebug) {
					Toast.makeText(_activity, TAG + "decreaseMusicVolume", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }

    /**
     * Same rule as increaseMusicVolumeByValue: val goes to Utils unchanged, and the Toast is shown
     * only if that call returns normally.
     */
    public static void decreaseMusicVolumeByValue(final int val) {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.decreaseMusicVolumeByValue(val);
				if (isDebug) {
					Toast.makeText(_activity, TAG + "decreaseMusicVolumeByValue", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }
    
    public static void unLockScreen() {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.unLockScreen();
				if (isDebug) {
					Toast.makeText(_activity, TAG + "unLockScreen", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }
   
    /**
     * Behaves like showToastMessage. The argument is shown as the Toast text whether or not
     * isDebug is set.
     */
    public static void showToast(final String path)	{
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_activity, path, Toast.LENGTH_SHORT).show();
			}
    	});
    }
 
    public static String[] getFileNames(final String path) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, "getting file names Path...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	// Returns null, not an empty array, on interruption or failure. Callers must check for
    	// null before reading the array's length or elements.
    	String[] fileNames = null;
    	
    	FutureTask<String[]> futureRunnable = new FutureTask<String[]>(
                new Callable<String[]>() {
                    @Override
                    public String[] call() throws Exception {
                    	return utils.getFileNames(path);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	fileNames = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return fileNames;
    }
    
    public static String createInternalDirectory(final String directoryName) {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + " createInternalDirectory...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	// Starts as null, unlike the other String getters, which start from an empty string. A
    	// failed call therefore returns null here.
    	String response = null;
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.createInternalDirectory(directoryName);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	response = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return response;
    }
    
    public static String createExternalDirectory(final String directoryName) {
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + " createInternalDirectory...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	// Same null fallback as createInternalDirectory, so callers of either method must handle
    	// null.
    	String response = null;
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.createExternalDirectory(directoryName);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	response = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return response;
    }

    public static boolean isAppInstalled(final String packageName)	{
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + " isAppInstalled...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	// Stays false on interruption or failure, which a caller can't tell apart from the package
    	// not being installed.
    	boolean result = false;
    	
    	FutureTask<Boolean> futureRunnable = new FutureTask<Boolean>(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                    	return utils.isAppInstalled(packageName);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	result = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return result;
    }

    /**
     * packageName is forwarded without checks. The Toast follows the Utils call, so it appears
     * only if that call returns normally.
     */
    public static void openGooglePlayMarket(final String packageName)	{
    	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				utils.openGooglePlayMarket(packageName);
				if (isDebug) {
					Toast.makeText(_activity, TAG + " openGooglePlayMarket", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    }
    
    public static String getFileBase64String(final String path) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "getFileBase64String File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});
    	
    	// The initial value comes back if the wait is interrupted or Utils throws; otherwise the
    	// result is whatever getFileBase64String in Utils returns.
    	String base64 = "";
    	
    	FutureTask<String> futureRunnable = new FutureTask<String>(
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	return utils.getFileBase64String(path);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	base64 = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return base64;
    }
    
    /**
     * Blocks like the other getters. The FileObject returned is the instance Utils built on the UI
     * thread, handed across by the FutureTask.
     */
    public static FileObject getFileByteArray(final String path) {
     	_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug) {
					Toast.makeText(_activity, TAG + "getFileBase64String File...", Toast.LENGTH_SHORT).show();
				}
			}
    	});

    	// null on interruption or failure; a file that can't be opened gives an empty Buffer.
    	FileObject fileObject = null;
    	
    	FutureTask<FileObject> futureRunnable = new FutureTask<FileObject>(
                new Callable<FileObject>() {
                    @Override
                    public FileObject call() throws Exception {
                    	return utils.getFileByteArray(path);
                	}
                });
        
        _activity.runOnUiThread(futureRunnable);
        
	    try {
	    	fileObject = futureRunnable.get();
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    } catch (ExecutionException e) {
	    	e.printStackTrace();
	    }
	    
        return fileObject;
    }
}

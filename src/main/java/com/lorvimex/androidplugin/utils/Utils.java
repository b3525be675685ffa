/*
 * A Fragment that gives its host one object for file, dialog, audio and device-setting calls on
 * the activity it is attached to. When the fragment's activity is created, it picks up that
 * activity, builds FileManager, NativeUIController and AudioManagerController around it, records
 * the API level and checks permissions. Most other methods only forward to one of those helpers,
 * so they need that step to have run. Permission answers come back through
 * onRequestPermissionsResult, which closes the activity if any one is denied. The mute pair keep
 * their own flag, so each takes effect once until the other is called.
 */
package com.lorvimex.androidplugin.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Utils extends Fragment
{

    public static final String TAG = "AndroidPluginUtils";

	/**
	 * Same text as TAG; the logging in isAppInstalled uses this one.
	 */
	public final String LOG_TAG = "AndroidPluginUtils";
    /**
     * Set by the callback built in hasActiveInternetConnection to the outcome the check reports.
     */
    private boolean isConnectedToInternet = false;

    /**
     * onRequestPermissionsResult compares against this value to pick out this class's own request
     * from other codes.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * INTERNET and ACCESS_NETWORK_STATE are granted at install. Only the storage permissions
     * prompt the user, and only below Android 13.
     */
    private static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
                                                                         Manifest.permission.ACCESS_NETWORK_STATE,
                                                                         Manifest.permission.INTERNET,
                                                                         Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                         Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
	
	/**
	 * Taken from getActivity() the first time getActivityInstance runs, then kept across later
	 * calls.
	 */
	private Activity activity;


    private ProgressDialog mProgress;
	
	private FileManager _fileManager;
    private NativeUIController _nativeUIController;
    /**
     * Null until onActivityCreated, which is why each volume and mute method checks it before use.
     */
    private AudioManagerController audioManagerController;


    /**
     * API level from Build.VERSION.SDK_INT, set in getActivityInstance. It is 0 before that, which
     * sends the two settings methods down their System branch.
     */
    public int currentApiVersion;
	
	
	/**
	 * Public no-argument constructor, which the framework needs in order to recreate the fragment.
	 */
	public Utils() {}
	
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	
	@Override	
	public void onActivityCreated(Bundle savedInstanceState) {
		// The helpers exist only from here on, once the fragment's activity has been created.
		super.onActivityCreated(savedInstanceState);

		getActivityInstance();
	}
	
	
	private void getActivityInstance() {
		
		// An activity already held is kept, but the three helpers below are rebuilt on every call.
		if (activity == null) {
			
			activity = getActivity();
			
		}
		
		_fileManager = new FileManager(activity);
		_nativeUIController = new NativeUIController(activity);
		audioManagerController = new AudioManagerController(activity);
        // NativeUIController keeps its own copy, which its system UI calls read.
        currentApiVersion = _nativeUIController.currentApiVersion = Build.VERSION.SDK_INT;
		// Because this runs on each activity creation, a permission still missing is asked for
		// again every time.
		checkPermissions();
		
	}

	/**
	 * Check whether the required permissions are granted and request the missing ones.
	 */
	protected boolean checkPermissions() {
		// Returns true only when nothing is missing. False means a request went out and the answer
		// arrives later in onRequestPermissionsResult.
		final List<String> missingPermissions = new ArrayList<String>();

			// Check for permissions
			for (final String permission : REQUIRED_SDK_PERMISSIONS) {
				// From Android 13 on the storage permissions are never granted, so they are not asked.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
					// On API 33 and above, for example a device at 34, both storage entries are
					// skipped, so only the two network permissions are checked.
					continue;
				}
				// Uses getActivity() rather than the activity field, so the fragment must be
				// attached when this runs. Activity.checkSelfPermission exists from API 23.
				final int result = getActivity().checkSelfPermission(permission);
				if (result != PackageManager.PERMISSION_GRANTED) {
					missingPermissions.add(permission);
				}
			}
			// requestPermissions asks only for the missing entries and returns at once; the answer
			// later comes back with REQUEST_CODE_ASK_PERMISSIONS.
			if (!missingPermissions.isEmpty()) {
				// Request permissions
				requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
			} else {
				// Get the permissions status
				final int[] grantResults = new int[REQUIRED_SDK_PERMISSIONS.length];
				// With nothing missing, an all-granted array the length of the full list is handed
				// to the same handler. Every entry, including any storage entry skipped above,
				// then counts as granted.
				Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
				// Call onRequestPermissionsResult
				onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS,
						REQUIRED_SDK_PERMISSIONS,
						grantResults);
				return true;
			}

		return false;
	}

	
	/**
	 * Only checks that some network is connected, not that it reaches the internet.
	 * getActiveNetworkInfo gives null when no network is active, which lands in the false branch.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Waits for CheckInternetConnectionTask, so the answer is its result.
     */
    public boolean hasActiveInternetConnection() throws InterruptedException, ExecutionException {
        // With no connected network, the remote check is skipped and false comes back at once.
        if (isNetworkAvailable()) {
            // Cleared before each check so that a true left from an earlier call is not kept.
            isConnectedToInternet = false;
            IFinishCheckInternet callback = new IFinishCheckInternet() {
                @Override
                public void checkInternetComplete(boolean value) {
                    if (value) {
                        isConnectedToInternet = true;
                    } else {
                        isConnectedToInternet = false;
                    }
                }
            };

            // The caller's thread stays blocked until the task reports back. On the main thread,
            // that holds up the UI for the whole request.
            return new CheckInternetConnectionTask(activity, callback).execute("http://www.google.com").get();
        } else {
            return false;
        }
    }
	
	/**
	 * This and the other forwarders below use helpers built in getActivityInstance, so they depend
	 * on onActivityCreated having run.
	 */
	public ArrayList<View> getAllChildrenOfView (View view) {
		return _nativeUIController.getAllChildrenOfView(view);
	}

    public void showNativePopup(String title, String message) {
        _nativeUIController.showNativePopup(title, message);
    }

    public void showRatePopup(String title,String message, String url) {
        _nativeUIController.showRatePopup(title, message, url);
    }
    
    /**
     * delay is in milliseconds and reaches postDelayed in NativeUIController.
     */
    public void immerseMode(int delay){
        _nativeUIController.immerseMode(delay);
    }
    
    public void showSystemUI(){
        _nativeUIController.showSystemUI();
    }
    
    public void openUrl(Context context, String url) {
        _nativeUIController.openUrl(context, url);
    }

    /**
     * Each call replaces the spinner that is showing, so only one is open at a time.
     */
    public void showNativeLoading(Context context, String message, boolean isCancelable){
        _nativeUIController.showNativeLoading(context, message,isCancelable);
    }

    /**
     * Needs an earlier showNativeLoading call on this instance.
     */
    public void hideNativeLoading(){
        _nativeUIController.hideNativeLoading();
    }


    /**
     * A package counts as installed only if it has a launch intent, so apps without a launcher
     * activity report false.
     */
    public boolean isAppInstalled(String packageName) {
        Log.e(LOG_TAG, "isAppInstalled package: " + packageName);

        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        // On Android 11 and later, package visibility rules can also make an installed app look
        // absent here.
        if (pm.getLaunchIntentForPackage(packageName) != null) {
            app_installed = true;
            Log.e(LOG_TAG, "isAppInstalled package: " + packageName + " is Installed!!!!!!!!!!!!!!");
        } else {
            Log.e(LOG_TAG, "isAppInstalled package: " + packageName + " is not Installed!!!!!!!!!!!!!!");
        }
        return app_installed;
    }

    public void openGooglePlayMarket(String packageName) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme is handled by an installed store app; startActivity throws
        // ActivityNotFoundException when none is present.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        // NEW_TASK opens the store in its own task, apart from this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Reads the developer option that destroys each activity as soon as the user leaves it. The
     * value is 0 when the option is unset, and the System branch runs while currentApiVersion is
     * still 0.
     */
    public int getAlwaysFinishActivity(){
        if(currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // From API 17 the setting is in the global table; it defaults to 0 when unset.
            return Settings.Global.getInt
            (activity.getContentResolver(),
            Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        }else{
            // -- DEPRECATE 
            return Settings.System.getInt
            (activity.getContentResolver(),
            Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
    }


    public void setAlwaysFinishAcitivity(int v){
        
        // Writing Settings.Global needs WRITE_SECURE_SETTINGS, and putInt throws SecurityException
        // without it.
        if(currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Settings.Global.putInt(activity.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, v);
        }else{
            // -- DEPRECATE 
            Settings.System.putInt(activity.getContentResolver(),
                Settings.System.ALWAYS_FINISH_ACTIVITIES, v);
        }
    }
    

    /**
     * Each volume method does nothing until onActivityCreated has built audioManagerController.
     */
    public void increaseMusicVolume(){
        if(audioManagerController != null){
            audioManagerController.increaseMusicVolume();
        }
    }
    
    public void increaseMusicVolumeByValue(int volume){
        if(audioManagerController != null){
            audioManagerController.increaseMusicVolumeByValue(volume);
        }
    }

    public void decreaseMusicVolume(){
        if(audioManagerController != null){
            audioManagerController.decreaseMusicVolume();
        }
    }
    
    public void decreaseMusicVolumeByValue(int volume){
        if(audioManagerController != null){
            audioManagerController.decreaseMusicVolumeByValue(volume);
        }
    }

    /**
     * Tracks whether muteBeep has muted the music stream. Repeated mute or unmute calls then act
     * only once, and unmute acts only after a mute.
     */
    private boolean isMuteBeep = false;

    public void muteBeep(){
        // A second muteBeep without an unMuteBeep in between is skipped, so the stream is never
        // muted twice.
        if(audioManagerController != null && isMuteBeep == false){
            audioManagerController.muteMusicStreamVolume();
            isMuteBeep = true;
        }
    }
    
    public void unMuteBeep(){
        if(audioManagerController != null && isMuteBeep == true){
            audioManagerController.unMuteMusicStreamVolume();
            isMuteBeep = false;
        }
    }

    // Shows the activity over the lock screen, turns the screen on and dismisses the keyguard
    public void unLockScreen(){
       // API 27 (O_MR1) and up use the Activity methods; older versions set the matching window
       // flags instead.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
           activity.setShowWhenLocked(true);
           activity.setTurnScreenOn(true);
           KeyguardManager keyguardManager=(KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
           // The null callback means the result of the dismissal is not reported; a secure lock
           // screen still asks for the user's credentials.
           keyguardManager.requestDismissKeyguard(activity,null);
       }else{
           Window window = activity.getWindow();
           window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
           window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
           window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
       }
    }


    public Drawable getActivityIcon(Context context, String packageName, String className) {
        return _nativeUIController.getActivityIcon(context,packageName,className);
    }
	
	/**
	 * select 1 picks DCIM; any other value, including 0 or 5, picks Pictures.
	 */
	public String createFolder(String folderName, int select)
	{
		return _fileManager.createFolder(folderName, select);
	}

    public String createRootFolder(String folderName)
    {
        return _fileManager.createRootFolder(folderName);
    }

	
	
	public String createAnyFolder(String rootPath, String folderName)
	{
		return _fileManager.createAnyFolder(rootPath, folderName);
	}

    /**
     * Returns "" when external storage is not mounted or the write fails. An existing .nomedia
     * file is left as it is.
     */
    public String writeNoMediaFile(String dirPath) 
	{
        return _fileManager.writeNoMediaFile(dirPath);
	}
	
	/*
		============ Decode a base64 string and write it to the given file path ============
		@return_value(string): file path if the file is saved successfully, 
							   "" if the file fail to save	
	*/
	public String saveImageBase64(String img, String imgPath){ 
        // img has to be base64 with no line breaks. The file at imgPath is overwritten from the
        // start.
        return _fileManager.saveImageBase64(img, imgPath);
	}
    
    
    
    public String saveFileByte(byte[] file, String path) {
        return _fileManager.saveFileByte(file, path);
	}

	
	public String getImageBase64(String imgPath) {
        // Whatever the source format, the image comes back re-encoded as a PNG. A missing file, or
        // one that is not an image, gives "".
        return _fileManager.getImageBase64(imgPath);
    }
    
    public int deleteFileFromDevice(String rootPath){
        // For example, a path that does not exist gives -1 without trying a delete.
        return _fileManager.deleteFileFromDevice(rootPath);
    }
    
	public int findAndDeleteFile(String path, String name)  {  
        // Matches on the part of each file name before the first underscore, or on the whole name.
        // With name "photo", "photo_1.png" and "photo" are deleted but "photo.png" is not.
        return _fileManager.findAndDeleteFile(path, name);
	}

    public String getExternalStorageDirectory(){
        return _fileManager.getExternalStorageDirectory();
    }

    public String getPicturePath(){
        return _fileManager.getPicturePath();
    }

    public String getDCIMPath(){
        // Public DCIM path on shared storage; no folder is created here.
        return _fileManager.getDCIMPath();
    }
    
    public String getPublicDocumentDirectory(){
        return _fileManager.getPublicDocumentDirectory();
    }

    public String createInternalDirectory(String folderName){
        // Creates the folder under the app's private files directory and returns its path even if
        // mkdirs fails.
        return _fileManager.createInternalDirectory(folderName);
    }

    public String getInternalStoragePath(){
        return _fileManager.getInternalStoragePath();
    }

    public String getInternalCacheStoragePath(){
        return _fileManager.getInternalCacheStoragePath();
    }

    public String createExternalDirectory(String folderName){
        // Returns the path only when it had to create the folder under DCIM; an existing folder
        // gives "".
        return _fileManager.createExternalDirectory(folderName);
    }

	public String[] getFileNames(String rootPath) {
        // Returns null when rootPath is missing or is not a directory.
        return _fileManager.getFileNames(rootPath);
    }

	// Reads a file and returns its content as a base64 string
    public String getFileBase64String(String rootPath){
        // Uses Base64.DEFAULT, so unlike saveImageBase64's input, the result contains line breaks.
        return _fileManager.getFileBase64String(rootPath);
	}
    
    public FileObject getFileByteArray(String rootPath){
        // Wraps the bytes in FileObject; a file that can't be opened gives an empty buffer.
        return new FileObject(_fileManager.getFileByteArray(rootPath));
    }





	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Answers for other request codes go to the framework's default handling.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			// Walks from the last entry back, so when several are denied the toast names the one
			// latest in the list.
			for (int index = permissions.length - 1; index >= 0; --index) {
				if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
					// exit the app if one permission is not granted
					Toast.makeText(getActivity(), "Required permission '"
							+ permissions[index] + "' not granted, exiting", Toast.LENGTH_LONG).show();
					// Closes the host activity on the first denial found; the toast shown above
					// was already queued.
					getActivity().finish();
					return;
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}
}

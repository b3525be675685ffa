/*
 * Wraps runtime permission checks and requests in a headless fragment and reports each request's
 * outcome as one yes/no answer to a single IPermission listener. Both askPermission and
 * checkPermision store their array in _permissions. onRequestPermissionsResult reads that array
 * back, so whichever of the two ran last decides which permissions count.
 */
package com.lorvimex.androidplugin.permission;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import androidx.core.content.PermissionChecker;

public class PermissionController extends Fragment 
{
    /**
     * Tags requests made here so that onRequestPermissionsResult can tell its own answers apart;
     * answers with other codes go to the superclass.
     */
    private static final int REQUEST_PERMISSION_CODE = 7723;


    private String[] _permissions;
    
    private IPermission _iPermission = null;

    private Activity _activity;
    private boolean _isDebug = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getActivityInstance();
    }

    private void getActivityInstance()
    {
        if (_activity == null) {
            // Get the activity
            _activity = getActivity();

        }
    }

    public void setEventListener(IPermission iPermission)
    {
        _iPermission = iPermission;
    }

    /**
     * Returns false at the first permission not granted, and true when all are granted or the
     * array is empty.
     */
    public boolean checkPermision(String[] permissions)
    {
        _permissions = permissions;
        for (String permission: permissions) {
            if (PermissionChecker.checkSelfPermission(getActivity(), permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void askPermission(String[] permissions)
    {
        _permissions = permissions;
        requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    public void setDebug(boolean isDebug)
    {
        _isDebug = isDebug;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == REQUEST_PERMISSION_CODE) {

            // granted only if none of the asked permissions was denied
            boolean isGranted = permissions.length > 0;

            // Example: asked [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] gives false. An
            // empty result also gives false. Returned permissions that are not in _permissions are
            // ignored.
            for(int i = 0;i < permissions.length;++i) {
               for(int j = 0;j < _permissions.length;++j) {
                   if (permissions[i].equals(_permissions[j]) && grantResults[i] != PermissionChecker.PERMISSION_GRANTED) {
                       isGranted = false;
                       break;
                   }
               }
            }

            if (_iPermission != null) {
                _iPermission.HandlePermission(isGranted);
            }

        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

}

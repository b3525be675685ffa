/*
 * Checks PermissionPlugin against Robolectric grants and a scripted permission dialog.
 * checkPermission answers synchronously for a set of names, while askPermission reports the
 * player's answer through exactly one HandlePermission call per request.
 */
package com.lorvimex.androidplugin.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lorvimex.androidplugin.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Host.activity();
        // No idle: init attaches the controller before the calls that follow it.
        PermissionPlugin.init(activity, Host.recorder(IPermission.class, calls));
    }

    @Test
    public void checkPermissionIsTrueOnlyOnceAllAreGranted() {
        PermissionPlugin.setDebug(1);
        // The debug toast names the new level.
        assertEquals("PermissionPlugin enable debug 1", ShadowToast.getTextOfLatestToast());
        PermissionPlugin.setDebug(0);
        assertFalse(PermissionPlugin.checkPermission(new String[] {RECORD_AUDIO}));
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(PermissionPlugin.checkPermission(new String[] {RECORD_AUDIO}));
        // One ungranted name is enough to give false.
        assertFalse(PermissionPlugin.checkPermission(new String[] {RECORD_AUDIO, CAMERA}));
        // An empty array counts as all granted.
        assertTrue(PermissionPlugin.checkPermission(new String[] {}));
    }

    @Test
    public void askPermissionReportsTheAnswer() {
        PermissionPlugin.askPermission(new String[] {RECORD_AUDIO, CAMERA});
        // Two GRANTED results, one for each asked name, in the order asked.
        String[] asked = Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList(RECORD_AUDIO, CAMERA), Arrays.asList(asked));
        assertEquals(Arrays.asList("HandlePermission(true)"), calls);
    }

    @Test
    public void askPermissionIsDeniedWhenAnyAskedPermissionIsDenied() {
        PermissionPlugin.askPermission(new String[] {RECORD_AUDIO, CAMERA});
        // One DENIED answer among the grants makes the whole request false.
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        PermissionPlugin.askPermission(new String[] {RECORD_AUDIO});
        // No results models an interrupted request, which also reports false.
        Host.answerPermissions(activity);
        assertEquals(Arrays.asList("HandlePermission(false)", "HandlePermission(false)"), calls);
    }
}

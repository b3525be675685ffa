/*
 * Robolectric tests check UtilsPlugin's static calls and the Utils fragment, NativeUIController
 * and AudioManagerController behind them. setUp grants four permissions, runs init, and keeps the
 * Utils fragment that init adds under the tag utils, plus the audio service. Tests can then assert
 * through the static facade or on the fragment directly. Results are read from shadows: toasts,
 * dialogs, started intents, files in the shadowed storage, system settings and stream volumes.
 * Work posted to the main looper is run by Host.idle() before its effect is read.
 */
package com.lorvimex.androidplugin.utils;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorvimex.androidplugin.Host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {
    private Activity activity;
    private Utils utils;
    /**
     * Read back after the plugin's music calls. The clamping test shows the music stream tops out
     * at 15 here.
     */
    private AudioManager audio;

    @Before
    public void setUp() {
        // Granting these permissions lets init finish without ending the activity, unlike the
        // denied case.
        activity = Host.activity(ACCESS_NETWORK_STATE, INTERNET, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        UtilsPlugin.init(activity);
        // The fragment is kept so that tests can reach members that have no static wrapper.
        utils = (Utils) activity.getFragmentManager().findFragmentByTag("utils");
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void initAttachesUtilsAndSetDebugZeroSilencesTheToasts() {
        assertTrue(utils.isAdded());
        UtilsPlugin.SetDebug(0);
        UtilsPlugin.openUrl("https://example.com");
        // With debug at 0, openUrl shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        UtilsPlugin.SetDebug(3);
        assertEquals("[UtilsPlugin] enable debug 3", ShadowToast.getTextOfLatestToast());
        UtilsPlugin.openUrl("https://example.com");
        // At level 3 the level is toasted, and then each call toasts its own name.
        assertEquals("openUrl", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hasActiveInternetConnectionIsTrueOnlyWhenTheCheckUrlAnswers200() throws Exception {
        // status is what the fake server answers. requests counts the requests it has fully read,
        // to show how many checks reached it.
        AtomicInteger status = new AtomicInteger(503);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 takes any free port on loopback only.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reading up to the blank line uses up the request headers before the answer
                    // is written.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    requests.incrementAndGet();
                    // A minimal response with an empty body, in which only the status code changes
                    // between checks.
                    socket.getOutputStream().write(("HTTP/1.1 " + status.get() + " X\r\nContent-Length: 0\r\n\r\n").getBytes());
                } catch (IOException e) {
                    // Closing server in the finally block makes accept throw, which ends this
                    // thread.
                    return;
                }
            }
        }).start();
        // The check's URL is reached through this machine's server, standing as the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is taken from the server, so any free port works. Both properties are cleared
        // in finally so later tests don't go through it.
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        try {
            // The server answers 503, so the check is false.
            assertFalse(UtilsPlugin.hasActiveInternetConnection());
            status.set(200);
            // Called off the UI thread, as the game calls it, with the debug toast on.
            FutureTask<Boolean> background = new FutureTask<>(UtilsPlugin::hasActiveInternetConnection);
            new Thread(background).start();
            // Host.await polls until the task is done, so get then returns without blocking.
            Host.await(background::isDone);
            assertTrue(background.get());
            // The 200 answer's callback has run; with no network the answer is false all the same.
            Host.idle();
            // Clearing the active network info removes the network.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertFalse(UtilsPlugin.hasActiveInternetConnection());
            // The no-network call answered without a request, so the server has seen only the 503
            // and 200 checks.
            assertEquals(2, requests.get());
            // A server that takes the connection and never answers is no connection.
            ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            // The get limit fails the test unless the task gives up on its own within five seconds
            // and answers false.
            assertFalse(new CheckInternetConnectionTask(activity, value -> {}).execute("http://www.google.com").get(5, TimeUnit.SECONDS));
            silent.close();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.close();
        }
    }

    @Test
    public void showToastMessageAndShowToastShowTheText() {
        UtilsPlugin.showToastMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        UtilsPlugin.showToast("bye");
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showRatePopupAsksYesNoCancelAndYesOpensTheUrl() {
        UtilsPlugin.showRatePopup("Rate", "Like it?", "https://example.com/app");
        // The dialog has three buttons, and the negative and neutral labels are fixed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate", shadowOf(dialog).getTitle());
        assertEquals("Like it?", shadowOf(dialog).getMessage());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click's work is posted, so the looper must idle before the started intent
        // can be read.
        Host.idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/app", opened.getDataString());
    }

    @Test
    public void showRatePopupWithAnInvalidUrlShowsNoDialog() {
        UtilsPlugin.showRatePopup("Rate", "Like it?", "not a url");
        // An unparsable URL shows no dialog at all, not even one without the positive action.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showNativePopupShowsTitleMessageAndOk() {
        UtilsPlugin.showNativePopup("Title", "Message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void showNativeLoadingShowsASpinnerUntilHideNativeLoading() {
        UtilsPlugin.showNativeLoading("Loading", false);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Given false, the spinner can't be cancelled by the user, so only hideNativeLoading
        // closes it.
        assertFalse(shadowOf(spinner).isCancelable());
        UtilsPlugin.hideNativeLoading();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        UtilsPlugin.openUrl("https://example.com/page");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/page", opened.getDataString());
    }

    @Test
    public void immersiveOnHidesTheBarsAfterTheDelayAndImmersiveOffShowsThem() {
        View decor = activity.getWindow().getDecorView();
        // These layout flags stay set after immersiveOff.
        int layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // These hiding flags are the ones that immersiveOff clears again.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        UtilsPlugin.immersiveOn(300);
        Host.idle();
        // The argument is a delay, so idling alone leaves visibility at 0.
        assertEquals(0, decor.getSystemUiVisibility());
        // Moving the looper clock on by 300 ms runs the delayed call, which sets all six flags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(layout | hidden, decor.getSystemUiVisibility());
        UtilsPlugin.immersiveOff();
        // immersiveOff clears only the hiding flags and keeps the stable full-screen layout.
        assertEquals(layout, decor.getSystemUiVisibility());
    }

    @Test
    public void getPackageIdAndGetAndroidVersionDescribeTheApp() {
        assertEquals("com.sydalin.talking.pets.giraffe", UtilsPlugin.getPackageId());
        assertEquals(Build.VERSION.RELEASE, UtilsPlugin.getAndroidVersion());
    }

    @Test
    public void createFolderCallsMakeTheFoldersAndAnswerTheirPaths() {
        File root = Environment.getExternalStorageDirectory();
        File any = new File(activity.getCacheDir(), "any/Saves");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Each create call answers the absolute path it made: under external storage, under the
        // given parent, or under the files directory.
        assertEquals(new File(root, "Game").getAbsolutePath(), UtilsPlugin.createRootFolder("Game"));
        assertEquals(any.getAbsolutePath(), UtilsPlugin.createAnyFolder(any.getParent(), "Saves"));
        assertEquals(new File(activity.getFilesDir(), "Inside").getAbsolutePath(), UtilsPlugin.createInternalDirectory("Inside"));
        assertTrue(new File(root, "Game").isDirectory() && any.isDirectory());
        // The host's public folders are made when asked for, so the DCIM folder is already there.
        assertEquals("", UtilsPlugin.createExternalDirectory("Shots"));
        // The answer is empty here, so the folder under DCIM is checked directly.
        assertTrue(new File(dcim, "Shots").isDirectory());
    }

    @Test
    public void createFolderPicksPicturesForZeroAndUnknownTypesAndDcimForOne() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Type 0 goes under Pictures and makes each level of a nested name like Game/Shots.
        assertEquals(new File(pictures, "Game/Shots").getAbsolutePath(), UtilsPlugin.createFolder("Game/Shots", 0));
        // Type 1 goes under DCIM.
        assertEquals(new File(dcim, "Game").getAbsolutePath(), UtilsPlugin.createFolder("Game", 1));
        // An unknown type such as 7 falls back to Pictures.
        assertEquals(new File(pictures, "Other").getAbsolutePath(), UtilsPlugin.createFolder("Other", 7));
        assertTrue(new File(pictures, "Game/Shots").isDirectory() && new File(dcim, "Game").isDirectory());
        // Asking again for an existing folder still answers its path.
        assertEquals(new File(dcim, "Game").getAbsolutePath(), UtilsPlugin.createFolder("Game", 1));
    }

    @Test
    public void writeNoMediaFileWritesOneByteIntoTheFolderOnlyOnMountedStorage() {
        File nomedia = new File(activity.getFilesDir(), ".nomedia");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted nothing is written, and the answer is empty.
        assertEquals("", UtilsPlugin.writeNoMediaFile(activity.getFilesDir().getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once storage is mounted, .nomedia is made in the given folder and its path is answered.
        assertEquals(nomedia.getAbsolutePath(), UtilsPlugin.writeNoMediaFile(activity.getFilesDir().getPath()));
        assertEquals(1, nomedia.length());
    }

    @Test
    public void savedFilesAreReadBackAsTheSameBytes() {
        // 250 needs the cast because it is out of byte range. It is stored as -6 and checks that
        // values above 127 survive the round trip.
        byte[] bytes = {1, 2, 3, (byte) 250};
        String binary = new File(activity.getFilesDir(), "a.bin").getAbsolutePath();
        String image = new File(activity.getFilesDir(), "b.png").getAbsolutePath();
        assertEquals(binary, UtilsPlugin.saveFileByte(bytes, binary));
        // The Base64 text is decoded before writing, so both files hold the same four bytes.
        assertEquals(image, UtilsPlugin.saveImageBase64(Base64.encodeToString(bytes, Base64.NO_WRAP), image));
        assertArrayEquals(bytes, UtilsPlugin.getFileByteArray(binary).Buffer);
        // Encoding the file and decoding that text gives back the bytes on disk.
        assertArrayEquals(bytes, Base64.decode(UtilsPlugin.getFileBase64String(image), Base64.DEFAULT));
        assertNotEquals("", UtilsPlugin.getImageBase64(image));
        // Failures answer empty rather than throwing. A missing image gives an empty string.
        assertEquals("", UtilsPlugin.getImageBase64(image + ".missing"));
        // The parent a.bin is a file, so the save fails and answers empty.
        assertEquals("", UtilsPlugin.saveFileByte(bytes, binary + "/in/no/folder"));
        // Reading a missing file gives a Buffer that is an empty array, not null.
        assertEquals(0, UtilsPlugin.getFileByteArray(binary + ".missing").Buffer.length);
    }

    @Test
    public void deleteFileAnswersOneZeroOrMinusOne() {
        File folder = new File(UtilsPlugin.createAnyFolder(activity.getFilesDir().getPath(), "full"));
        String file = UtilsPlugin.saveFileByte(new byte[] {1}, new File(folder, "f.bin").getPath());
        UtilsPlugin.saveFileByte(new byte[] {1}, new File(activity.getFilesDir(), "g.bin").getPath());
        // A folder that still holds a file answers 0 and stays in place, since its file is deleted
        // next.
        assertEquals(0, UtilsPlugin.deleteFile(folder.getPath()));
        // 1 means the file was deleted.
        assertEquals(1, UtilsPlugin.deleteFile(file));
        // -1 means the path no longer exists.
        assertEquals(-1, UtilsPlugin.deleteFile(file));
    }

    @Test
    public void findAndDeleteFileMatchesTheNameBeforeTheUnderscoreOrTheWholeName() {
        String folder = UtilsPlugin.createAnyFolder(activity.getFilesDir().getPath(), "shots");
        for (String name : new String[] {"shot_1.png", "shot_2.png", "shot.png", "other.png"}) {
            UtilsPlugin.saveFileByte(new byte[] {1}, new File(folder, name).getPath());
        }
        // shot matches shot_1.png and shot_2.png by the part before the underscore. shot.png has
        // no underscore, so its whole name is compared and it differs.
        assertEquals(2, UtilsPlugin.findAndDeleteFile(folder, "shot"));
        // Here other.png matches by the whole name.
        assertEquals(1, UtilsPlugin.findAndDeleteFile(folder, "other.png"));
        assertEquals(Arrays.asList("shot.png"), Arrays.asList(UtilsPlugin.getFileNames(folder)));
        // A missing folder gives null names through Utils and deletes nothing.
        assertNull(utils.getFileNames(folder + "/missing"));
        assertEquals(0, utils.findAndDeleteFile(folder + "/missing", "shot"));
    }

    @Test
    public void storagePathsAreThePublicFolders() {
        assertEquals(Environment.getExternalStorageDirectory().getPath(), UtilsPlugin.getExternalStorageDirectory());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), UtilsPlugin.getDCIMPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), UtilsPlugin.getPicturePath());
    }

    @Test
    public void setAlwaysFinishActivityIsReadBack() {
        // The setting starts at 0.
        assertEquals(0, UtilsPlugin.getAlwaysFinishActivity());
        UtilsPlugin.setAlwaysFinishActivity(1);
        assertEquals(1, UtilsPlugin.getAlwaysFinishActivity());
        // The value is written to the global ALWAYS_FINISH_ACTIVITIES setting, which the getter
        // reads back.
        assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0));
    }

    @Test
    public void muteBeepSilencesMusicAndUnMuteBeepRestoresIt() {
        // ByValue calls set the volume to the value rather than adding to it, so music is now 5.
        UtilsPlugin.increaseMusicVolumeByValue(5);
        // muteBeep keeps the current 5 and sets music to 0.
        UtilsPlugin.muteBeep();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.unMuteBeep();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unMuteBeepGivesHalfVolumeWhenMusicWasSilentAndASecondMuteIsNoOp() {
        // Music is set to 0, so there is no volume to keep.
        UtilsPlugin.decreaseMusicVolumeByValue(0);
        UtilsPlugin.muteBeep();
        UtilsPlugin.unMuteBeep();
        // When the kept volume is 0, unMuteBeep uses half the maximum: 15 / 2 = 7 by integer
        // division.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.muteBeep();
        UtilsPlugin.muteBeep();
        UtilsPlugin.unMuteBeep();
        // Two mutes in a row still unmute to 7.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void musicVolumeStepsAndByValueClamps() {
        UtilsPlugin.increaseMusicVolumeByValue(20);
        // A value above the maximum clamps to 15.
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolume();
        // Single steps move by one: 15 goes to 14 and back up to 15.
        assertEquals(14, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.increaseMusicVolume();
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        UtilsPlugin.decreaseMusicVolumeByValue(-3);
        // A negative value clamps to 0. Had it been subtracted, 15 - (-3) would clamp to 15
        // instead.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unLockScreenShowsTheActivityOverTheLockScreen() {
        // The keyguard is locked first, so unLockScreen has a lock screen to show over.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        UtilsPlugin.unLockScreen();
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
    }

    @Test
    public void isAppInstalledNeedsALaunchIntentAndOpenGooglePlayMarketOpensTheAppsPage() {
        // Nothing is installed yet, so the answer is false.
        assertFalse(UtilsPlugin.isAppInstalled("com.example.game"));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // An installed package alone isn't enough. It counts only once an activity answers MAIN
        // with LAUNCHER for it, that is, once a launch intent exists.
        shadowOf(activity.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(UtilsPlugin.isAppInstalled("com.example.game"));
        UtilsPlugin.openGooglePlayMarket("com.example.game");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // The market intent carries NEW_TASK.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void utilsOwnCallsAnswerFromTheActivity() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        View first = new View(activity);
        View second = new View(activity);
        root.addView(first);
        root.addView(second);
        // The view itself comes first, then its children in order.
        assertEquals(Arrays.asList(root, first, second), utils.getAllChildrenOfView(root));
        assertEquals(Arrays.asList(first), utils.getAllChildrenOfView(first));
        FrameLayout empty = new FrameLayout(activity);
        // A childless group or a plain view gives just itself.
        assertEquals(Arrays.asList(empty), utils.getAllChildrenOfView(empty));
        assertNotNull(utils.getActivityIcon(activity, activity.getPackageName(), Activity.class.getName()));
        // A package that isn't installed gives null instead of an exception.
        assertNull(utils.getActivityIcon(activity, "com.example.missing", "com.example.missing.Main"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath(), utils.getPublicDocumentDirectory());
        assertEquals(activity.getFilesDir().getAbsolutePath(), utils.getInternalStoragePath());
        assertEquals(activity.getCacheDir().getAbsolutePath(), utils.getInternalCacheStoragePath());
    }

    @Test
    public void fullScreenModeDropsTheTitleAndFillsTheScreen() {
        // A freshly created activity is used because the no-title feature can still be requested
        // before any content is set.
        Activity fresh = Robolectric.buildActivity(Activity.class).create().get();
        new NativeUIController(fresh).fullScreenMode();
        assertTrue(fresh.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((fresh.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void audioManagerControllerSetsEachStreamAndTheRingerMode() {
        AudioManagerController controller = new AudioManagerController(activity);
        // The host ties some streams' volumes together, so each is read as soon as it is set.
        controller.increaseRingVolumeByValue(99);
        // 99 is above the maximum, so it clamps to ringMaxVol.
        assertEquals(controller.ringMaxVol, controller.getCurrentRingVolume());
        controller.decreaseAlarmVolumeByValue(-1);
        // -1 clamps to 0.
        assertEquals(0, controller.getCurrentAlarmVolume());
        controller.increaseNotificationVolumeByValue(3);
        controller.increaseNotificationVolume();
        // 3, then one step up, gives 4.
        assertEquals(4, controller.getCurrentNotificationVolume());
        controller.increaseSystemVolumeByValue(3);
        controller.decreaseSystemVolume();
        // 3, then one step down, gives 2.
        assertEquals(2, controller.getCurrentSystemVolume());
        controller.increaseVoiceCallVolumeByValue(2);
        assertEquals(2, controller.getCurrentVoiceCallVolume());
        controller.setRingSilent();
        // getRingVibrate answers the current ringer mode, whichever mode was set last.
        assertEquals(AudioManager.RINGER_MODE_SILENT, controller.getRingVibrate());
        controller.setRingVibrate();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, controller.getRingVibrate());
    }

    @Test
    public void aDeniedPermissionFinishesTheActivityAndStorageIsNotAskedFromAndroid13() {
        Activity denied = Host.activity();
        // Three permissions are denied, and only ACCESS_NETWORK_STATE stays granted.
        shadowOf(denied.getApplication()).denyPermissions(INTERNET, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        UtilsPlugin.init(denied);
        // Every request is answered with -1, the denied result. asked holds what init requested.
        String[] asked = Host.answerPermissions(denied, -1);
        // Only INTERNET is requested; the storage permissions are left out.
        assertEquals(Arrays.asList(INTERNET), Arrays.asList(asked));
        // A denied answer makes the plugin finish the activity.
        assertTrue(denied.isFinishing());
        // init runs again with the setUp activity so that the static plugin no longer holds the
        // finished one.
        UtilsPlugin.init(activity);
    }
}

/*
 * Drives the permission module through its explaining dialog and then the RxPermissions request.
 * The system's answer is faked by reading the intent Robolectric recorded and feeding results to
 * the headless fragment. Tests share one Answer that blocks until the module resolves it, while
 * answered() reports whether it was resolved without waiting. A grant must be applied to the
 * shadow application before the fragment is told, so that later permission checks agree.
 */
package com.galdazo.permission;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.ReadableMap;
import com.galdazo.AppRun;
import com.galdazo.MainActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionManageTest {
    private MainActivity activity;
    private PermissionManage permissions;
    /**
     * The promise handed to every request in a test. isAllow() reads its resolved map.
     */
    private final AppRun.Answer answer = new AppRun.Answer();

    @Before
    public void startApp() throws Exception {
        activity = AppRun.start().get();
        permissions = AppRun.module(activity, PermissionManage.class);
    }

    private AlertDialog ask(String permission) {
        // The app may already show a dialog at start, so the latest one is noted first; a
        // different one afterwards proves the explaining dialog opened.
        Dialog splash = ShadowDialog.getLatestDialog();
        permissions.requestTmPermission(permission, answer);
        assertNotSame("the explaining dialog shows", splash, ShadowDialog.getLatestDialog());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Work the click posts to the main looper only runs once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system answers the request the headless fragment made. */
    private String[] answerSystem(int result) {
        RxPermissions.RxPermissionsFragment fragment = (RxPermissions.RxPermissionsFragment)
                activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // Robolectric records the permission request as an activity started for result. Reading it
        // consumes that entry and gives the exact permissions asked.
        String[] asked = shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // Without this shadow grant, a later self-check would still see the permissions as denied
        // despite the granted results.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf((Application) activity.getApplicationContext()).grantPermissions(asked);
        }
        fragment.onRequestPermissionsResult(0, asked, results);
        return asked;
    }

    private boolean isAllow() throws InterruptedException {
        // get() blocks until the module answers, so a test that never gets an answer would hang
        // here.
        return ((ReadableMap) answer.get()).toHashMap().get("isAllow") == Boolean.TRUE;
    }

    @Test
    public void aGrantedPermissionIsAllowedWithoutADialog() throws Exception {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        Dialog splash = ShadowDialog.getLatestDialog();
        permissions.requestTmPermission(Manifest.permission.CAMERA, answer);
        assertTrue(isAllow());
        // Equal latest dialogs mean no explaining dialog was shown.
        assertEquals(splash, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCameraDialogAsksTheSystemForCameraAndStorage() throws Exception {
        AlertDialog dialog = ask(Manifest.permission.CAMERA);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("采集易想访问您的相机设备权限"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog alone gives no answer; it only arrives after the system replies.
        assertFalse(answer.answered());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(answerSystem(PackageManager.PERMISSION_GRANTED)));
        assertTrue(isAllow());
    }

    @Test
    public void theDialogsCancelIsNotAllowed() throws Exception {
        AlertDialog dialog = ask(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(isAllow());
    }

    @Test
    public void audioDeniedAtOnceWithNoRationaleOpensTheAppSettings() throws Exception {
        click(ask(Manifest.permission.RECORD_AUDIO), DialogInterface.BUTTON_POSITIVE);
        answerSystem(PackageManager.PERMISSION_DENIED);
        // A denial with no rationale leaves the promise unanswered and opens the app's details
        // settings instead.
        assertFalse(answer.answered());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void mainActivityHandsTheSystemsAnswerToTheWaitingListener() throws Exception {
        ask(Manifest.permission.RECORD_AUDIO);
        // Request code 1 is passed straight to MainActivity, which forwards the results to the
        // listener of the latest request. The second request then gets its own answer.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(isAllow());
        AppRun.Answer granted = new AppRun.Answer();
        permissions.requestTmPermission(Manifest.permission.READ_CONTACTS, granted);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, ((ReadableMap) granted.get()).toHashMap().get("isAllow"));
    }
}

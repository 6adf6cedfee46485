/*
 * Drives the game's Java glue the way the game scripts would, against the game activity held in
 * game, and checks both the Android side effects and the script calls the glue sends back. Each
 * test calls the static SdkManager, BaseJSJAVABridge, BaseSdkManager and HyPermissionManager entry
 * points. It then uses Robolectric shadows to answer permission requests, deliver activity results
 * or fire recognizer callbacks, and idles the main looper where the glue has queued work. The
 * scripts() list is the record each test compares at the end, so its exact entries and order are
 * the expected output.
 */
package com.welterex.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import base.org.hygame.home.BaseJSJAVABridge;
import base.org.hygame.home.sdk.BaseSdkManager;

import com.cocos.game.HyPermissionManager;
import com.cocos.game.sdk.SdkManager;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.pay.HYSdkPayInfo;
import com.welterex.game.sdk.user.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

/** The game's Java glue, called as the game scripts call it after AppActivity has started. */
public class GlueTest extends SdkTestBase {

    /**
     * Runs every task queued on the main looper; the tests call this after each glue call that
     * shows a dialog or touches the window, since otherwise the asserts after it would not see
     * that work yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first permission of the activity's most recent request; it assumes a request was
     * made, because with none there is no result to index.
     */
    private static String lastRequested(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void bridgeKeepsValuesAndCallsScripts() {
        // Values set here are what the glue later reads by key, as charge and initVoice do below;
        // a key never set reads back as an empty string, not null.
        BaseJSJAVABridge.setNativeVal("orderId", "o-1");
        assertEquals("o-1", BaseJSJAVABridge.getNativeValByKey("orderId"));
        assertEquals("", BaseJSJAVABridge.getNativeValByKey("never_set"));
        // doCommonAction is expected to store the manufacturer flag as the string YES in the same
        // key store.
        BaseSdkManager.doCommonAction();
        assertEquals("YES", BaseJSJAVABridge.getNativeValByKey("isCanGetDeviceManufacturer"));
        // The argument is quoted as a JSON string, so the text say "hi" reaches the scripts as
        // showText("say \"hi\"");.
        BaseJSJAVABridge.callJs("showText", "say \"hi\"");
        // Login is flagged first so logout has state to clear; logout both resets the flag and
        // sends logoutCallback with an empty string, the second and last expected script.
        SdkManager.setSdkLogin(true);
        SdkManager.logout();
        assertFalse(SdkManager.getIsSdkLogin());
        assertEquals(Arrays.asList("showText(\"say \\\"hi\\\"\");", "logoutCallback(\"\");"), scripts());
    }

    @Test
    public void scriptsReachTheSdkThroughSdkManager() {
        initSdk();
        String account = loginNewAccount();
        HYSdkManager.logout();
        ShadowLog.clear();
        SdkManager.login();
        LoginActivity login = started(LoginActivity.class);
        click(login, "chk_is_agree_proto");
        click(login, "login");
        await("loginCallback", () -> loginScript() != null);

        // The account is marked certified and adult before charging, so the real-name and minor
        // rules covered in PayRulesTest don't keep the pay page from opening.
        server.account(account).certified = true;
        server.account(account).age = 30;
        String[][] order = {{"orderId", "o-12"}, {"realPayMoney", "30"}, {"productID", "p3"}, {"productName", "月卡"},
                {"role_level", "8"}, {"callback_url", "https://notify.example/cb"}};
        // charge takes its order from the bridge's values, not from arguments; the pay info
        // checked below shows orderId and realPayMoney arriving as the order id and amount.
        for (String[] kv : order) {
            BaseJSJAVABridge.setNativeVal(kv[0], kv[1]);
        }
        // Clears activities already recorded, so the wait below finds the pay page that charge
        // starts rather than one left from login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SdkManager.charge();
        await("pay page", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        HYSdkPayInfo pay = shadowOf(game).getNextStartedActivityForResult().intent.getParcelableExtra("sj_pay_info");
        assertEquals("o-12", pay.getCpOrderId());
        assertEquals("30", pay.getAmount());

        // Reset so the latest dialog can only be the one exitSDK shows once the looper runs.
        ShadowDialog.reset();
        SdkManager.exitSDK();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HySdkCustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phonePermissionIsAskedOnceThenInitRuns() {
        // The first request shows the explanation dialog and asks for the phone-state permission.
        HyPermissionManager.reqAndroidPermissionByJs();
        idle();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(com.zalleren.zzdmhd.official.R.string.hy_permission_str_8), shadowOf(explanation).getMessage());
        assertEquals(Manifest.permission.READ_PHONE_STATE, lastRequested(game));
        // Request code 1 with result -1, the platform's denied value: init must still run, and the
        // explanation dialog must be closed.
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        await("init after a denial", () -> AppConfig.initResult);
        assertFalse(explanation.isShowing());

        ShadowDialog.reset();
        // A second request after the denial shows no dialog, yet init runs again, counted by a
        // second SDK_INIT report.
        HyPermissionManager.reqAndroidPermissionByJs();
        idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        await("init without asking again",
                () -> server.reports.stream().filter(r -> r.startsWith("SDK_INIT")).count() == 2);
    }

    @Test
    public void storagePermissionResultGoesToTheScripts() {
        // With storage already granted the call returns false and sends rwPermissionCallback with
        // 1 at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(HyPermissionManager.reqAndroidRWPermissionByJs());
        assertEquals(Arrays.asList("rwPermissionCallback(\"1\");"), scripts());

        // Denied with a rationale wanted, the call returns true and shows the rationale dialog;
        // even its negative button leads on to the permission request checked after it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(HyPermissionManager.reqAndroidRWPermissionByJs());
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(com.zalleren.zzdmhd.official.R.string.hy_permission_str_1), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastRequested(game));

        // A second denial with no rationale shows the third message, and no script is sent, so the
        // list still holds only the granted callback.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        idle();
        assertEquals(game.getString(com.zalleren.zzdmhd.official.R.string.hy_permission_str_3),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(1, scripts().size());
    }

    @Test
    public void deviceHelpers() throws Exception {
        SdkManager.setClipboardData("invite code 42", "copied", "failed");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // With the manager cleared the call sends neither message: the expected list holds only
        // the alert from the first, successful copy.
        SdkManager.clipboardManager = null;
        SdkManager.setClipboardData("lost", "copied", "failed");
        assertEquals(Arrays.asList("alertCallback(\"copied\");"), scripts());

        SdkManager.vibrateShort("80", "120");
        assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The rate is applied on the main thread, hence the idle before reading the window
        // attributes.
        SdkManager.setRefreshRate(90);
        idle();
        assertEquals(90f, game.getWindow().getAttributes().preferredRefreshRate, 0f);
        assertTrue(SdkManager.getMaxRefreshRate() >= 60);

        // The name follows the main.<versionCode>.<package>.obb form, matching the version code 1
        // and package name checked next.
        assertEquals("main.1.com.zalleren.zzdmhd.official.obb", SdkManager.getObbFileName());
        assertEquals(1, SdkManager.getPackageVersionCode());
        assertEquals("Zalleren", SdkManager.getAppName());
        assertEquals("com.zalleren.zzdmhd.official", SdkManager.getPackgetName());
        File copy = new File(game.getFilesDir(), "part.txt");
        // A missing asset leaves no file at the target path.
        SdkManager.copyFileToPath("no_such_asset.obb", copy.getPath());
        assertFalse(copy.exists());

        // Confirming the repair dialog sends a guarded call that only runs onRepairConfirm if the
        // page defined it.
        SdkManager.showRepairTipDialog();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scripts().contains("window.onRepairConfirm && window.onRepairConfirm();"));
    }

    @Test
    public void voiceRecordGivesTheTextToTheScripts() {
        // Clearing the cached flag makes the first startRecord check the permission instead of
        // assuming it.
        ReflectionHelpers.setStaticField(BaseSdkManager.class, "_hasAudioPermission", false);
        String[][] settings = {{"voiceMaxTime", "60000"}, {"frontTimeout", "3000"}, {"backTimeout", "1500"},
                {"netTimeout", "5000"}, {"simpleRate", "16000"}, {"language", "zh_cn"}, {"accent", "mandarin"},
                {"isPunctuation", "1"}};
        // Settings are read under the cvoice_ prefix; the asserts below show language zh_cn
        // reaching the recognizer as zh-CN and backTimeout 1500 as the silence length.
        for (String[] s : settings) {
            BaseJSJAVABridge.setNativeVal("cvoice_" + s[0], s[1]);
        }
        SdkManager.initVoice();
        // Without the permission the first call only requests it; the second, after the grant,
        // starts the recognizer.
        SdkManager.startRecord();
        assertEquals(Manifest.permission.RECORD_AUDIO, lastRequested(game));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SdkManager.startRecord();
        idle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Intent asked = recognizer.getLastRecognizerIntent();
        assertEquals("zh-CN", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(1500L, asked.getLongExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));
        // Results fired after stopRecord still reach the scripts as voiceCallback.
        SdkManager.stopRecord();
        idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("集合进攻")));
        recognizer.triggerOnResults(results);
        // Results fired after cancelRecord send nothing, so the list ends with exactly one
        // callback.
        SdkManager.startRecord();
        SdkManager.cancelRecord();
        idle();
        recognizer.triggerOnResults(results);
        assertEquals(Arrays.asList("voiceCallback(\"集合进攻\");"), scripts());
    }

    @Test
    public void pickedPhotoIsScaledAndWritten() throws Exception {
        File out = new File(game.getFilesDir(), "avatar.png");
        // Asks for a 40 by 30 image written to the given path; the glue answers by starting a pick
        // activity for result.
        SdkManager.pickPhotoAlbumImg(40, 30, out.getPath());
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 200 by 120 PNG is registered at the content URI so the result hands the glue a real
        // stream; 200:120 is 5:3 while 40:30 is 4:3, so the asserts require the exact requested
        // size, not a ratio-kept scale.
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(game.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        assertEquals(40, written.getWidth());
        assertEquals(30, written.getHeight());
        // The expected callback quotes the path as a JSON string, the same way showText's argument
        // was quoted earlier.
        assertEquals(Arrays.asList("photoCallback(" + org.json.JSONObject.quote(out.getPath()) + ");"), scripts());
    }
}

/*
 * Runs Android runtime-permission prompts for the game when JavaScript asks for them, and reports
 * back through SdkManager. curPermissionList and curReqIdx form a small queue. eachReqPremission
 * shows an explanatory dialog, requests the current permission and advances the index. The
 * activity's result must reach onRequestPermissionsResult, which records the outcome in
 * SharedPreferences and calls eachReqPremission again. When the queue runs out, the phone-state
 * list triggers needPremissionInit, and the storage list either reports a grant or opens
 * handleRWPermissionAlertView, whose negative button starts the storage queue again. All state is
 * static and shared between these entry points.
 */
package com.cocos.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.sdk.SdkManager;
import com.zalleren.zzdmhd.official.R;

public class HyPermissionManager {
    // 需要进行动态权限申请的权限
    static String [] phoneStatePermissionList = {
            Manifest.permission.READ_PHONE_STATE
    };

    static String [] storagePermissionList = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The queue being walked; null means no sequence is active, and then eachReqPremission only
     * closes the dialog.
     */
    static String [] curPermissionList;

    /**
     * Index of the next permission to request; it is reset to 0 when a sequence starts or ends.
     */
    static int curReqIdx = 0;

    /**
     * The single tracked dialog; each new dialog first dismisses this one.
     */
    static AlertDialog permssionDialog;

    // javascript 调用 走这里
    public static void reqAndroidPermissionByJs(){
        curReqIdx = 0;
        // Below API 23 (M) permissions are granted at install, so initialisation continues without
        // prompting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            curPermissionList = phoneStatePermissionList;
            boolean isNeedCheck = false;
            // 检查权限
            for (int i = 0; i < curPermissionList.length; i++) {
                int hasPermission = ContextCompat.checkSelfPermission(SdkManager.getGameActivity(), curPermissionList[i]);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    isNeedCheck = true;
                }
            }

            // onRequestPermissionsResult sets this flag after any phone-state result, granted or
            // not, so the prompt is shown at most once and a later denial is not asked again.
            SharedPreferences sp = SdkManager.getGameActivity().getSharedPreferences("isFzgdHandlePermissionOnce", Context.MODE_PRIVATE);
            boolean  isAlert =    sp.getBoolean("isFzgdHandlePermissionOnce",false);

            if (isNeedCheck && !isAlert ) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        eachReqPremission();
                    }
                };
                // Dialogs must be built on the UI thread, so the queue start is posted there.
                SdkManager.getGameActivity().runOnUiThread(runnable);

            } else {
                // Clearing the list means a stray permission callback finishes without calling
                // needPremissionInit a second time.
                curPermissionList = null;
                SdkManager.needPremissionInit();
            }

        } else {
            SdkManager.needPremissionInit();
        }
    }

    // javascript 调用 走这里
    public static boolean reqAndroidRWPermissionByJs(){
        // Returns true when a dialog is shown or, below M, after reporting a grant; returns false
        // only on M and above when the permission is already held, after also reporting true.
        curReqIdx = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查权限
            int hasPermission = ContextCompat.checkSelfPermission(SdkManager.getGameActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                // false picks the first-request message in the dialog.
                handleRWPermissionAlertView(false);
                return  true;
            } else {
                SdkManager.noticeRWPermissionResult(true);
            }

        } else {
            SdkManager.noticeRWPermissionResult(true);
            return  true;
        }
        return  false;
    }


    // 是否可以再次申请读写权限
    public static boolean checkRWPermissionTip(){
        SharedPreferences sp = SdkManager.getGameActivity().getSharedPreferences("isRW_FzgdHandlePermissionOnce", Context.MODE_PRIVATE);
        // Defaults to true, so until a storage denial has been recorded the dialog offers a
        // re-request.
        return sp.getBoolean("isRW_FzgdHandlePermissionTip",true);
    }

    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(null == permissions || permissions.length == 0){
                return;
            }

            // Only the first entry is read because eachReqPremission asks for one permission per
            // request; the grant state is read again through checkSelfPermission.
            String permission = permissions[0];
            int hasPermission = ContextCompat.checkSelfPermission(SdkManager.getGameActivity(), permission);
            // The platform returns false here after a "don't ask again" denial, so storing it
            // below tells checkRWPermissionTip whether the system prompt can still appear.
            boolean isFirst = SdkManager.getGameActivity().shouldShowRequestPermissionRationale(permission);

                switch (permission){
                    case Manifest.permission.READ_PHONE_STATE:{

                        SharedPreferences.Editor sp = SdkManager.getGameActivity().getSharedPreferences("isFzgdHandlePermissionOnce", Context.MODE_PRIVATE).edit();
                        sp.putBoolean("isFzgdHandlePermissionOnce",true);
                        sp.apply();
                        break;
                    }
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:{
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            SharedPreferences.Editor sp = SdkManager.getGameActivity().getSharedPreferences("isRW_FzgdHandlePermissionOnce", Context.MODE_PRIVATE).edit();
                            sp.putBoolean("isRW_FzgdHandlePermissionTip",isFirst);
                            sp.apply();
                        }
                        break;
                    }
                }
                // Advances to the next queued permission, or runs the completion branch when the
                // queue is done.
                eachReqPremission();
        }
    }

    public static void eachReqPremission(){
        if (null != curPermissionList && curReqIdx <= curPermissionList.length - 1) {
            if (null != permssionDialog){
                permssionDialog.dismiss();
            }

            // Default text for any permission other than the two checked below.
            String msg = SdkManager.getGameActivity().getString(R.string.hy_permission_str_7);
            if (curPermissionList[curReqIdx].equals(Manifest.permission.READ_PHONE_STATE)) {
                msg = SdkManager.getGameActivity().getString(R.string.hy_permission_str_8);
            } else if (curPermissionList[curReqIdx].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                msg = SdkManager.getGameActivity().getString(R.string.hy_permission_str_9);
            }

            permssionDialog = new AlertDialog.Builder(SdkManager.getGameActivity())
                    .setTitle(SdkManager.getGameActivity().getString(R.string.hy_permission_str_4)) // 提示框标题
                    .setMessage(msg).create(); // 创建

            // The explanation dialog is pinned to the top of the window while the system request
            // is shown.
            permssionDialog.getWindow().setGravity(Gravity.TOP);
            permssionDialog.show();
            // Request code 1 is used for every request; the result handler does not distinguish by
            // code.
            ActivityCompat.requestPermissions(SdkManager.getGameActivity(), new String[]{curPermissionList[curReqIdx]}, 1);
            // Advanced after the request so the next callback moves on; with a one-element list,
            // index 0 is requested, the index becomes 1, and the following callback fails 1 <= 0
            // and finishes.
            curReqIdx++;
        } else {
            if (null != permssionDialog){
                permssionDialog.dismiss();
            }

            curReqIdx = 0;
            if(null != curPermissionList){
                if (curPermissionList == phoneStatePermissionList) {
                    SdkManager.needPremissionInit();
                } else if(curPermissionList == storagePermissionList) {
                    int hasRWPermission = ContextCompat.checkSelfPermission(SdkManager.getGameActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasRWPermission == PackageManager.PERMISSION_GRANTED) {
                        // Always reports true here because the branch is only reached when
                        // granted.
                        SdkManager.noticeRWPermissionResult(hasRWPermission == PackageManager.PERMISSION_GRANTED);
                    } else {
                        // true selects the after-request message; the user can restart the storage
                        // queue from that dialog, so prompts repeat until granted or declined.
                        handleRWPermissionAlertView(true);
                    }
                }
            }


            // Reset last so a late callback only dismisses dialogs.
            curPermissionList = null;
        }
    }

    public static void handleRWPermissionAlertView(final boolean isReqCallback){
        // Read on the calling thread before posting, then captured by the UI runnable.
        final boolean isShowRequestPermissionRationale = checkRWPermissionTip();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != permssionDialog){
                    permssionDialog.dismiss();
                }
                 String msg = SdkManager.getGameActivity().getString(R.string.hy_permission_str_1);
                 if(isReqCallback){
                     msg = SdkManager.getGameActivity().getString(R.string.hy_permission_str_2);
                 }

                 // When the system will no longer prompt, this message overrides both others, and
                 // only the negative button is added, which just dismisses.
                 if(!isShowRequestPermissionRationale){
                     msg = SdkManager.getGameActivity().getString(R.string.hy_permission_str_3);
                 }
                 String title = SdkManager.getGameActivity().getString(R.string.hy_permission_str_4);
                 String qxBtnStr = SdkManager.getGameActivity().getString(R.string.hy_permission_str_5);
                 String qdBtnStr = SdkManager.getGameActivity().getString(R.string.hy_permission_str_6);
                 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SdkManager.getGameActivity()).setTitle(title) // 提示框标题
                          .setMessage(msg) // 提示内容
                         .setNegativeButton(qxBtnStr, new
                                  DialogInterface.OnClickListener() {
                                       @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                             // The negative button is the one that re-requests
                                             // storage by loading storagePermissionList and
                                             // restarting the queue at index 0.
                                             if (isShowRequestPermissionRationale) {
                                                     curPermissionList = storagePermissionList;
                                                     eachReqPremission();
                                                 } else {
                                                     dialog.dismiss();
                                                 }
                                         }
                                  });
                 if(isShowRequestPermissionRationale){
                     // The positive button only closes the dialog and does not report a result.
                     dialogBuilder.setPositiveButton(qdBtnStr, new
                                     DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                      }
                                  });
                 }
                 permssionDialog = dialogBuilder.create();
                 permssionDialog.getWindow().setGravity(Gravity.CENTER);
                 permssionDialog.show();
             }
        };
        SdkManager.getGameActivity().runOnUiThread(runnable);
    }
}

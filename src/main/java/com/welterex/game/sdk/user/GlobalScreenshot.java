/*
 * Captures a view's drawing cache as a bitmap, saves it as a JPEG named after the current time,
 * and then returns control to the caller through Runnable callbacks. The constructor prepares a
 * touch-blocking overlay layout, full-screen window parameters, the real display size and a
 * preloaded shutter sound. takeScreenshot is the entry point: it grabs the bitmap, saves it, and
 * passes the display size on to startAnimation. saveImage picks the storage route by API level,
 * and save errors are printed without stopping the flow.
 */
package com.welterex.game.sdk.user;

import android.animation.AnimatorSet;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welterex.game.sdk.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlobalScreenshot {
    private static final String TAG = "GlobalScreenshot";
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private Display mDisplay;
    private DisplayMetrics mDisplayMetrics;
    private Bitmap mScreenBitmap;
    private View mScreenshotLayout;
    private AnimatorSet mScreenshotAnimation;
    private ImageView mBackgroundView;
    private ImageView mScreenshotView;
    private ImageView mScreenshotFlash;
    private MediaActionSound mCameraSound;
    private float mBgPadding;
    private float mBgPaddingScale;

    public GlobalScreenshot(Context context) {
        Resources r = context.getResources();
        this.mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mScreenshotLayout = layoutInflater.inflate(AppConfig.resourceId(mContext,"global_screenshot","layout"),null);
        mBackgroundView = (ImageView)mScreenshotLayout.findViewById(AppConfig.resourceId(mContext,"global_screenshot_background","id"));
        mScreenshotView = (ImageView)mScreenshotLayout.findViewById(AppConfig.resourceId(mContext,"global_screenshot","id"));
        mScreenshotFlash = (ImageView)mScreenshotLayout.findViewById(AppConfig.resourceId(mContext,"global_screenshot_flash","id"));

        // 拦截所有触摸事件
        mScreenshotLayout.setFocusable(true);
        // The listener returns true for every event, so the inflated layout consumes all touches
        // that reach it.
        mScreenshotLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent ev){
                return true;
            }
        });

        // Full width and height, placed at offset 0,0 as a system alert overlay.
        mWindowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );
        // The title only labels the window; the window type is set by TYPE_SYSTEM_ALERT in the
        // parameters above.
        mWindowLayoutParams.setTitle("ScreenshotAnimation");
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display, including system bar areas, and
        // takeScreenshot later passes this size to startAnimation.
        mDisplay.getRealMetrics(mDisplayMetrics);

        mBgPadding = r.getDimensionPixelSize(AppConfig.resourceId(mContext,"global_screenshot_bg_padding","dimen"));
        // Padding is stored as a fraction of the screen width, e.g. 20 px on a 1080 px wide
        // display gives about 0.0185.
        mBgPaddingScale = mBgPadding / mDisplayMetrics.widthPixels;
        mCameraSound = new MediaActionSound();
        // The shutter sound is loaded in advance so it is ready to play without a loading delay.
        mCameraSound.load(MediaActionSound.SHUTTER_CLICK);
    }


    /**
     * 截图并保存到本地，以当前时间命名
     */
    private void saveToSD(Bitmap screenBitmap) throws IOException {
        // 格式化时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        // 命名并存储截取图片
        saveImage(screenBitmap,sDateFormat.format(new Date()) + ".jpg");
    }

    /**
     * From Android 10 (Q) the image goes through MediaStore; on older versions it is written
     * directly as a file.
     */
    public void saveImage(Bitmap bmp, String ImageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageWithMediaStore(bmp, ImageName);
        } else {
            saveImageToFile(bmp, ImageName);
        }
    }

    private void saveImageWithMediaStore(Bitmap bmp, String imageName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Places the image under Pictures/HYAPP in shared storage, so no directory needs to be
        // created by hand.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "HYAPP");

        Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // If the insert returns no Uri, nothing is written and no error is reported.
        if (uri != null) {
            try (OutputStream outStream = mContext.getContentResolver().openOutputStream(uri)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveImageToFile(Bitmap bmp, String imageName) {
        // The file sits directly in the external storage root, so the parent checked below is that
        // root folder.
        File filePic = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + imageName);
        File fileDir = filePic.getParentFile();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        try (FileOutputStream fos = new FileOutputStream(filePic)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Asks the media scanner to index the new file so that gallery apps can find it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(filePic));
            mContext.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 截全屏
     */

    void takeScreenshot(final View view, final Runnable finisher, final Runnable end, final boolean statusBarVisible, final boolean navBarVisible) {
        //获取Bitmap
        view.setDrawingCacheEnabled(true);
        // The bitmap is the view's drawing cache, so it covers only this view, at the view's own
        // size.
        view.buildDrawingCache();
        mScreenBitmap = view.getDrawingCache();
        //防止取用的Cache为空
        if(mScreenBitmap == null){
            // Only finisher runs on this path; end is not called.
            finisher.run();
            return;
        }

        try {
            // saving happens before the alpha and draw preparation below, so the JPEG holds the
            // cache exactly as it was captured.
            saveToSD(mScreenBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mScreenBitmap.setHasAlpha(false);
        mScreenBitmap.prepareToDraw();
        view.setDrawingCacheEnabled(false);

        // On a successful capture, control passes here and finisher is not run; the callback sent
        // back depends on whether capture succeeded.
        startAnimation(finisher, end, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, statusBarVisible, navBarVisible);
    }

    /**
     * Starts the animation after taking the screenshot
     */
    private void startAnimation(final Runnable finisher, final Runnable end, int w, int h, boolean statusBarVisible, boolean navBarVisible) {
            // The only step is running end, so the width, height and bar flags are not used here.
            end.run();
    }
}

/*
 * Runs the camera scanning screen. onResume opens the camera and starts a CaptureActivityHandler,
 * which pulls preview frames and decodes them off the main thread. onPause stops that handler
 * before it releases the camera. The preview surface may arrive after the camera opens, so
 * hasSurface and the SurfaceHolder callbacks decide when the preview is attached. A decoded result
 * reaches handleDecode, which beeps; subclasses that stay open show the result and restart
 * scanning through the handler.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.mivaro.mobile.storage.R;

import java.io.IOException;

/**
 * 相机扫码：打开后置相机预览，逐帧用 ZXing 解码，解出条码后调用 handleDecode。
 * 本类的 handleDecode 用条码查询运单（BarcodeActivity，附带 "ShippingCode"）；子类改写它做各自的处理，
 * 需要继续扫描时调用 resetStatusView() 并向 handler 发送 R.id.restart_preview。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    protected View viewfinderView;
    /** 解码结果处理；接受 R.id.restart_preview 重新开始扫描。相机未打开时为 null */
    protected Handler handler;
    protected BeepManager beepManager;
    protected InactivityTimer inactivityTimer;
    /**
     * Non-null while a result is shown; the back key uses it to tell a shown result apart from
     * active scanning.
     */
    protected Result lastResult;
    protected View resultView;

    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed. The surface can outlive a pause, so
     * onResume may attach it directly.
     */
    private boolean hasSurface;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen on while the camera preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        viewfinderView = findViewById(R.id.viewfinder_view);
        resultView = findViewById(R.id.result_view);
        beepManager = new BeepManager(this);
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any shown result before the camera restarts.
        resetStatusView();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        try {
            // Camera.open() with no id returns the first back-facing camera, or null when there is
            // none; null is sent down the same error path as an exception.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back-facing camera");
            }
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (portrait) {
                // This rotates only the on-screen preview. Frame data stays in sensor orientation,
                // so portrait is passed to the handler, which then also tries a rotated decode.
                camera.setDisplayOrientation(90);
            }
            if (hasSurface) {
                camera.setPreviewDisplay(surfaceHolder);
            } else {
                // The surface is not ready yet, so surfaceCreated attaches the preview once it
                // exists.
                surfaceHolder.addCallback(this);
            }
            // The handler starts the preview and requests the first frame straight away.
            handler = new CaptureActivityHandler(this, camera, portrait);
        } catch (IOException | RuntimeException e) {
            // Any failure to open or attach ends in a dialog that closes the screen. handler stays
            // null, so the back key and onPause skip it.
            displayFrameworkBugMessageAndExit();
        }
        inactivityTimer.onActivity();
    }

    @Override
    protected void onPause() {
        // The handler stops first so that no frame callback or decode result touches the camera
        // after it is released.
        if (handler != null) {
            ((CaptureActivityHandler) handler).quitSynchronously();
            handler = null;
        }
        if (camera != null) {
            // The callback is cleared before stopping so that no late frame reaches the handler;
            // release frees the camera for other apps.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        inactivityTimer.onPause();
        // The callback was added only when no surface existed, so it is removed only in that case.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.onPause();
        // Releases the beep player; the timer is paused here too in case onPause did not pause it.
        beepManager.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 正在显示结果时，返回键回到扫描
        if (keyCode == KeyEvent.KEYCODE_BACK && lastResult != null && handler != null) {
            resetStatusView();
            // Restart makes the handler request a new frame.
            handler.sendEmptyMessage(R.id.restart_preview);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 解出条码：用条码查询运单
     *
     * @param rawResult   解码结果
     * @param barcode     条码所在预览帧的缩略图
     * @param scaleFactor 缩略图相对预览帧的缩小倍数
     */
    public void handleDecode(Result rawResult, Bitmap barcode, int scaleFactor) {
        inactivityTimer.onActivity();
        // The result is recorded and the beep plays before leaving. The ShippingCode extra of this
        // screen's intent is passed on unchanged, and finish removes the scanner so that back does
        // not return to it.
        lastResult = rawResult;
        beepManager.playBeepSoundAndVibrate();
        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("barCode", rawResult.getText());
        intent.putExtra("ShippingCode", getIntent().getStringExtra("ShippingCode"));
        startActivity(intent);
        finish();
    }

    protected void resetStatusView() {
        // Hides the result view and shows the viewfinder. Clearing lastResult returns the back key
        // to its normal handling.
        resultView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            try {
                // The camera is already open, so the new surface is attached now; otherwise
                // onResume attaches it.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                displayFrameworkBugMessageAndExit();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * The button and cancelling the dialog both finish the activity, so the user never stays on a
     * screen without a camera.
     */
    private void displayFrameworkBugMessageAndExit() {
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.msg_camera_framework_bug)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }
}

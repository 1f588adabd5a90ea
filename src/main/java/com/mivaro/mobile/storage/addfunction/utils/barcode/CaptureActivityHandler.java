/*
 * Runs the scan loop across two threads. This handler and the camera callback run on the main
 * thread and ask the camera for one preview frame at a time, while a decode HandlerThread turns
 * each frame into a ZXing result. A failed decode requests the next frame. A success goes to
 * CaptureActivity.handleDecode, and the loop then waits for a restart message. running and
 * frameRequested discard stale frames and messages once quitSynchronously has run.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mivaro.mobile.storage.R;

/**
 * 扫码流程（主线程）：向相机要一帧预览（NV21），交给解码线程用 ZXing 解码；解不出再要下一帧，
 * 解出后交给 CaptureActivity.handleDecode，直到收到 R.id.restart_preview 才继续扫描。
 */
final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

    private final CaptureActivity activity;
    private final Camera camera;
    private final Camera.Size previewSize;
    private final boolean portrait;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /** 已向相机要了一帧、还没收到 */
    private boolean frameRequested;
    private boolean running = true;

    CaptureActivityHandler(CaptureActivity activity, Camera camera, boolean portrait) {
        // Bound to the main looper so that results reach the activity on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.camera = camera;
        this.portrait = portrait;
        // Read once, and every frame is assumed to have this size. For 1280x720, the first 921600
        // bytes of each NV21 buffer are luminance.
        previewSize = camera.getParameters().getPreviewSize();
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        camera.startPreview();
        // Starts the loop with the first frame request.
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        // Messages that arrive after quitSynchronously are ignored.
        if (!running) {
            return;
        }
        if (message.what == R.id.restart_preview || message.what == R.id.decode_failed) {
            requestFrame();
        } else if (message.what == R.id.decode_succeeded) {
            Object[] decoded = (Object[]) message.obj;
            activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1], message.arg1);
        }
    }

    private void requestFrame() {
        frameRequested = true;
        // A one-shot callback delivers a single frame, so at most one frame is being decoded at
        // any time.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Drops frames that were not requested or that arrive after quitting.
        if (!frameRequested || !running || data == null) {
            return;
        }
        frameRequested = false;
        // Width and height travel in arg1 and arg2, so the decode thread never reads previewSize.
        decodeHandler.obtainMessage(R.id.decode, previewSize.width, previewSize.height, data).sendToTarget();
    }

    /** 解码线程：整帧解码；竖屏时再按转正后的画面解一次 */
    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the luminance plane, are read, and the whole frame is
        // the scan area.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = decode(source);
        if (result == null && portrait) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90 degrees clockwise: pixel (x, y) moves to row x, column height-1-y
                    // of a height-wide image. With width 4 and height 2, (1, 0) goes to index
                    // 1*2+2-1-0 = 3.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height swap for the rotated image.
            source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
            result = decode(source);
        }
        if (result == null) {
            obtainMessage(R.id.decode_failed).sendToTarget();
            return;
        }
        int[] pixels = source.renderThumbnail();
        int w = source.getThumbnailWidth();
        int h = source.getThumbnailHeight();
        Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
        // arg1 is the shrink factor; for example, a 640-wide source with a 320-wide thumbnail
        // gives 2. The thumbnail comes from whichever source decoded, rotated or not.
        obtainMessage(R.id.decode_succeeded, source.getWidth() / w, 0, new Object[]{result, thumbnail}).sendToTarget();
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt so that reader state from one frame does not carry into
            // the next.
            reader.reset();
        }
    }

    /** 停止扫描并结束解码线程（相机由 CaptureActivity 释放） */
    void quitSynchronously() {
        running = false;
        // Stops any further frame callbacks.
        camera.setOneShotPreviewCallback(null);
        // quit drops decode messages still queued, and join waits at most 500 ms for a decode
        // already in progress.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 不再等待
        }
        // A decode that finished during the wait may have posted a result; these calls remove it
        // so it never reaches the activity.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}

/*
 * Stand-in for the early QRCodeReaderView API (the served 2.0.x has another one; the camera is a device): a plain
 * view whose camera, while previewing, hands each decoded text to the listener.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    public static class CameraManager {

        private boolean previewing;

        public void startPreview() {
            previewing = true;
        }

        public void stopPreview() {
            previewing = false;
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** A preview frame from the camera: the text decoded from it, or null when it shows no code. */
    public void onFrameDecoded(String text) {
        if (!cameraManager.previewing) {
            return;
        }
        if (text == null) {
            listener.QRCodeNotFoundOnCamImage();
        } else {
            listener.onQRCodeRead(text, new PointF[0]);
        }
    }
}

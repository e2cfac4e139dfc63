/*
 * Reads QR codes, with the camera preview running while the activity is resumed. A read stops the
 * preview. If the code contains the signup URL, that prefix is stripped and the rest is sent as
 * the source field of a profile patch, then the screen closes. The patch is the trainer or the
 * trainee one, as the RESOURCE extra says. Any other code shows an error dialog whose OK button
 * restarts the preview.
 */
package com.valterel.homepage;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;

import java.util.HashMap;

public class QRcodeActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView mydecoderview;
    private boolean isTrainer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        // Without the extra this is false, so the trainee patch is used.
        isTrainer = getIntent().getBooleanExtra("RESOURCE", false);

        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        mydecoderview.getCameraManager().startPreview();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Stopping first keeps new reads from firing while this one is handled or while the dialog
        // is open.
        mydecoderview.getCameraManager().stopPreview();

        if (text.contains("http://www.trainerapp.example/zh/signup/")&&isTrainer) {
            // replace strips every occurrence of the prefix, so the prefix followed by abc yields
            // the source abc.
            String source = text.replace("http://www.trainerapp.example/zh/signup/","");
            HashMap<String, String> params = new HashMap<>();
            params.put("source",source);
            APIManager.getInstance().patchMeTrainer(params);
            // The patch takes no listeners, so the screen closes without waiting for its result.
            finish();

        } else if(text.contains("http://www.trainerapp.example/zh/signup/")&&!isTrainer){
            String source = text.replace("http://www.trainerapp.example/zh/signup/","");
            HashMap<String, String> params = new HashMap<>();
            params.put("source",source);
            APIManager.getInstance().patchMeTrainee(params);
            finish();
        } else {
            new AlertDialog
                    .Builder(this)
                    .setMessage(R.string.qrcode_error)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mydecoderview.getCameraManager().startPreview();
                        }
                    })

                    .show();
        }
    }

    /**
     * A missing camera and frames without a code are both ignored.
     */
    @Override
    public void cameraNotFound() {
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {
    }
}

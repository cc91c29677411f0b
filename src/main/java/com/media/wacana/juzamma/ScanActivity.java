/*
 * Runs a QR-only detector over the camera feed and returns the first code it finds as this
 * activity's result. The camera source is built in onCreate, but it can only start once the
 * preview surface exists. So start and stop follow the surface callbacks, while release waits for
 * onDestroy. Detections arrive through receiveDetections, which ends the activity as soon as a
 * frame holds any code.
 */
package com.media.wacana.juzamma;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Shows the camera preview and runs a QR code detector on it; the activity is the detector's
 * processor, and hands the first code it receives back to MainActivity as the extra "barcode".
 */
public class ScanActivity extends AppCompatActivity implements Detector.Processor<Barcode> {
    /**
     * Shared by the surface callbacks and onDestroy. It is built once per activity instance.
     */
    private CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        SurfaceView cameraPreview = findViewById(R.id.cameraPreview);
        // Only QR codes are decoded, so other barcode formats never reach receiveDetections.
        BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        detector.setProcessor(this);
        cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).build();

        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // If the camera cannot start, the activity finishes without calling setResult,
                    // so the caller gets the default RESULT_CANCELED.
                    cameraSource.start(holder);
                } catch (IOException e) {
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        // Frames with no codes are ignored and scanning continues. SparseArray keeps its keys
        // sorted, so valueAt(0) is the lowest key: with codes at keys 3 and 7, the one at 3 is
        // returned.
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        if (barcodes.size() > 0) {
            Intent data = new Intent();
            data.putExtra("barcode", barcodes.valueAt(0));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void release() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }
}

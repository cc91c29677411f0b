/*
 * Checks ScanActivity's contract from MainActivity's side. The scan button starts it for
 * REQUEST_CODE, and an empty detection keeps it open. The first of several codes becomes the
 * RESULT_OK extra "barcode", and pressing back leaves RESULT_CANCELED.
 */
package com.media.wacana.juzamma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void scanButtonStartsScanWhichReturnsTheFirstCode() throws Exception {
        MainActivity main = Launcher.launch().get();
        main.findViewById(R.id.scanbtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CODE, started.requestCode);
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        SparseArray<Barcode> items = new SparseArray<>();
        // With no items, receiveDetections does nothing and the activity keeps scanning.
        scan.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        assertFalse(scan.isFinishing());

        Barcode first = new Barcode();
        first.displayValue = "Al_Asr";
        // Keys 3 and 7 are kept sorted, so valueAt(0) picks key 3, the Al_Asr barcode. The
        // valueless barcode at key 7 is never used.
        items.put(3, first);
        items.put(7, new Barcode());
        scan.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("Al_Asr", ((Barcode) result.getParcelableExtra("barcode")).displayValue);
    }

    @Test
    public void backCancelsTheScan() {
        // Built without an intent, since handling back needs no request.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Back finishes without setResult, so the caller sees the default RESULT_CANCELED.
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }
}

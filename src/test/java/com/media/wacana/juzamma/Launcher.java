/*
 * Boots the app as a device would, optionally completes one scan round trip without a camera, then
 * reports the screen. launch finds the launcher activity through the package manager. scan clicks
 * the button, builds the ScanActivity from the exact intent MainActivity started, feeds it a
 * made-up detection and routes its result back. start ties both together, then prints and saves
 * what the window draws.
 */
package com.media.wacana.juzamma;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its Android host: opens the launcher activity, and with
 * -Dqr=TEXT scans TEXT through ScanActivity, handing it the one detection that the camera and
 * Google Play services' detector would. Prints what the screen shows and writes it to
 * target/screen.png. Run: mvn -q test -Dtest=Launcher -Dqr=Al_Fatihah
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Starts the activity that the manifest names for the launcher, as a phone's launcher does. */
    static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cast assumes the manifest's launcher activity is a MainActivity. setup then drives
        // it through create, start and resume.
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Presses the scan button, runs the ScanActivity it starts, and hands it one detected code. */
    static void scan(MainActivity main, String text) {
        main.findViewById(R.id.scanbtn).performClick();
        // Takes the intent the click queued, so the result below is delivered against that same
        // request and its request code.
        Intent request = shadowOf(main).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
        Barcode barcode = new Barcode();
        barcode.displayValue = text;
        SparseArray<Barcode> items = new SparseArray<>();
        // Key 0 makes this the only item, and therefore the first one, which is the item
        // ScanActivity returns.
        items.put(0, barcode);
        scan.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        // Hands MainActivity whatever result code and data the scan set, exactly as the system
        // would on return.
        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void start() throws Exception {
        // Gives every media source a 60000 ms duration, so the fake player can load whichever
        // track MainActivity picks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = launch().get();
        String qr = System.getProperty("qr");
        if (qr != null) {
            scan(main, qr);
        }
        // Runs the tasks posted to the main looper, so the views reflect the scan before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Checks in order: a visible audio panel means a track loaded; otherwise a toast means the
        // code was rejected; otherwise only the scan button is shown.
        if (main.findViewById(R.id.audioLayout).getVisibility() == View.VISIBLE) {
            System.out.println("Playing: " + ((TextView) main.findViewById(R.id.audioName)).getText());
        } else if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println("Button: " + ((TextView) main.findViewById(R.id.scanbtn)).getText());
        }

        View screen = main.getWindow().getDecorView();
        // NATIVE graphics mode lets the decor view draw real pixels. The file is written under
        // target, which must already exist or the stream throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}

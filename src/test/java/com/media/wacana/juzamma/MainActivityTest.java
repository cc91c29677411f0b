/*
 * Drives MainActivity through Launcher and checks its behavior from outside. It covers the
 * permission request on start, which sound and title each scanned code loads, rejection of unknown
 * codes, the play/pause toggle, the seek bar and lifecycle cleanup. Every test relaunches the
 * activity with a fake player whose tracks last DURATION ms. It inspects the private soundPlayer
 * and soundThread fields by reflection.
 */
package com.media.wacana.juzamma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every code MainActivity must accept. Each maps to a raw sound named by the code in lower
     * case, and to a title equal to the code with underscores as spaces, ignoring apostrophes and
     * case.
     */
    private static final String[] CODES = {"Al_Fatihah", "An_Naas", "Al_Falaq", "Al_Ikhlas",
            "Al_Lahab", "An_Nasr", "Al_Kafirun", "Al_Kautsar", "Al_Maun", "Al_Quraisy", "Al_Fiil",
            "Al_Humazah", "Al_Asr", "At_Takatsur", "Al_Qariah", "Al_Adiyat", "Al_Zalzalah",
            "Al_Bayyinah", "Al_Qadar", "Al_Alaq", "At_tin", "Al_Insyirah", "Adh_Dhuha", "Al_Lail",
            "Asy_Syams", "Al_Balad", "Al_Fajr", "Al_Ghasiyah", "Al_Ala", "Ath_Thoriq",
            "Al_Insyiqaq", "Al_Muthaffifin", "Al_Infithar", "At_Takwir", "Abasa", "An_Naziat",
            "An_Naba", "Al_Buruj"};
    /**
     * Fake track length in ms. The toggle test idles exactly this long to reach the end, and the
     * seek bar max must equal it.
     */
    private static final int DURATION = 3000;

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        controller = Launcher.launch();
        main = controller.get();
    }

    private MediaPlayer player() {
        // Null until a valid code has been scanned.
        return ReflectionHelpers.getField(main, "soundPlayer");
    }

    private int icon() {
        // The drawable resource the toggle image was created from, used to tell R.drawable.play
        // from R.drawable.pause.
        return shadowOf(((ImageView) main.findViewById(R.id.toggle)).getDrawable()).getCreatedFromResId();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.audioName)).getText().toString();
    }

    private int audioVisibility() {
        return main.findViewById(R.id.audioLayout).getVisibility();
    }

    @Test
    public void opensWithScanButtonOnlyAndAsksForCamera() throws Exception {
        assertEquals(View.VISIBLE, main.findViewById(R.id.scanbtn).getVisibility());
        assertEquals(View.GONE, audioVisibility());
        assertEquals(MainActivity.PERMISSION_REQUEST, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is held, a fresh launch must not ask again.
        assertNull(shadowOf(Launcher.launch().get()).getLastRequestedPermission());
    }

    @Test
    public void eachCodePlaysItsOwnSoundUnderItsOwnTitle() {
        MediaPlayer previous = null;
        for (String code : CODES) {
            Launcher.scan(main, code);
            if (previous != null) {
                // Scanning a new code must release the earlier player, leaving it in END.
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
            }
            previous = player();
            String sound = main.getResources().getResourceEntryName(shadowOf(player()).getSourceResId());
            assertEquals(code.toLowerCase(), sound);
            // For example, the code Al_Fatihah must match a title that reads al fatihah once
            // lower-cased and stripped of apostrophes.
            assertEquals(code.replace('_', ' ').toLowerCase(), title().replace("'", "").toLowerCase());
            assertTrue(player().isPlaying());
            assertEquals(R.drawable.pause, icon());
            assertEquals(View.VISIBLE, audioVisibility());
        }
    }

    @Test
    public void unknownOrCancelledScanKeepsWhatWasLoaded() {
        // Al_Baqarah is not in CODES, so it only raises the mismatch toast and nothing loads.
        Launcher.scan(main, "Al_Baqarah");
        assertEquals("Data di QRCode Tidak Sesuai!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, audioVisibility());
        assertNull(player());

        Launcher.scan(main, "An_Naas");
        MediaPlayer loaded = player();
        // Matching is case-sensitive: the lower-case form is rejected, which gives the second
        // toast.
        Launcher.scan(main, "an_naas");
        assertEquals(2, ShadowToast.shownToastCount());
        main.findViewById(R.id.scanbtn).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // A cancelled scan returns no data. The loaded player, its title and its playback must all
        // survive it.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(loaded, player());
        assertEquals("An Naas", title());
        assertTrue(loaded.isPlaying());
    }

    @Test
    public void toggleSwitchesPlaybackAndShowsPlayAtTheEnd() {
        Launcher.scan(main, "Al_Fatihah");
        View toggle = main.findViewById(R.id.toggle);

        toggle.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, icon());
        toggle.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, icon());

        // Advancing the fake clock by the full duration completes the track, which must switch the
        // icon back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, icon());
    }

    @Test
    public void seekBarFollowsPlaybackAndDraggingSeeks() throws InterruptedException {
        Launcher.scan(main, "Al_Falaq");
        SeekBar seekBar = main.findViewById(R.id.soundSeekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int position = player().getCurrentPosition();
        // The seek bar is updated outside the test's control, so the test waits up to five real
        // seconds for it to catch up with the player position.
        long deadline = System.currentTimeMillis() + 5000;
        while (seekBar.getProgress() != position && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(DURATION, seekBar.getMax());
        assertTrue(position >= 1000);
        assertEquals(position, seekBar.getProgress());

        // A drag reported with fromUser true must seek the player to 2500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, player().getCurrentPosition());
        // A programmatic change reports fromUser false and must not seek, so the position stays at
        // 2500.
        seekBar.setProgress(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2500, player().getCurrentPosition());
    }

    @Test
    public void leavingPausesALoadedTrackOnlyAndFinishingReleasesIt() throws Exception {
        // Pausing and resuming before any track is loaded must not fail.
        controller.pause().resume();

        Launcher.scan(main, "Al_Ikhlas");
        controller.pause();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, icon());

        // Captured before destroy so the polling thread can still be joined once the activity is
        // gone. It must end within two seconds.
        Thread polling = ReflectionHelpers.getField(main, "soundThread");
        controller.stop().destroy();
        polling.join(2000);
        assertFalse(polling.isAlive());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }
}

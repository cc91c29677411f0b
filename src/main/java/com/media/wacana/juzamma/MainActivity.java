/*
 * Plays a bundled audio track chosen by scanning a QR code. A tap on scanbtn opens ScanActivity
 * for a result, and onActivityResult matches the scanned text against fixed names, loads the
 * matching raw resource into a MediaPlayer and calls audioInit. audioInit starts playback, shows
 * the player controls and starts a background thread running run() to move the seek bar. The
 * soundPlayer and soundThread fields are shared by the click handlers, the seek bar, the lifecycle
 * methods and the polling thread, and each matched scan replaces both. onPause pauses the current
 * player and onDestroy releases it.
 */
package com.media.wacana.juzamma;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * The activity is its own Runnable, so every polling thread runs run() against the same fields,
 * not against a copy of the player it was started for.
 */
public class MainActivity extends AppCompatActivity implements Runnable {
    /**
     * Request code sent with the scan intent and checked again in onActivityResult; a result
     * arriving with any other code is ignored.
     */
    public static final int REQUEST_CODE = 100 ;
    /**
     * Passed to requestPermissions for the camera request.
     */
    public static final int PERMISSION_REQUEST = 200;
    private TextView judul;
    private Button scanbtn;
    /**
     * Current player, null until the first matched scan and replaced on each later one. The
     * toggle, seek bar, onPause and run() all read this field directly.
     */
    private MediaPlayer soundPlayer;
    private SeekBar soundSeekBar;
    private ImageView toggle;
    /**
     * Thread running run() for the current track; audioInit interrupts the previous one before
     * replacing it.
     */
    private Thread soundThread;
    /**
     * Stays hidden until audioInit first runs, so onPause uses its visibility to tell whether a
     * player has been loaded.
     */
    private LinearLayout audioLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        scanbtn = findViewById(R.id.scanbtn);
        toggle = findViewById(R.id.toggle);
        soundSeekBar = findViewById(R.id.soundSeekBar);
        judul = findViewById(R.id.audioName);
        audioLayout = findViewById(R.id.audioLayout);

        // Asks for the camera permission only when it is not yet granted. The call returns at once
        // without waiting for the answer, and the scan button is wired below whether or not it is
        // granted.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new
                    String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
        }

        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,ScanActivity.class);
                // The scan result comes back later through onActivityResult, tagged with
                // REQUEST_CODE.
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
        setupListener();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // These are final locals set from string literals, which makes them constant variables
        // that Java accepts as case labels in the String switch below.
        final String SuratCode1 = "Al_Fatihah";
        final String SuratCode2 = "An_Naas";
        final String SuratCode3 = "Al_Falaq";
        final String SuratCode4 = "Al_Ikhlas";
        final String SuratCode5 = "Al_Lahab";
        final String SuratCode6 = "An_Nasr";
        final String SuratCode7 = "Al_Kafirun";
        final String SuratCode8 = "Al_Kautsar";
        final String SuratCode9 = "Al_Maun";
        final String SuratCode10 = "Al_Quraisy";
        final String SuratCode11 = "Al_Fiil";
        final String SuratCode12 = "Al_Humazah";
        final String SuratCode13 = "Al_Asr";
        final String SuratCode14 = "At_Takatsur";
        final String SuratCode15 = "Al_Qariah";
        final String SuratCode16 = "Al_Adiyat";
        final String SuratCode17 = "Al_Zalzalah";
        final String SuratCode18 = "Al_Bayyinah";
        final String SuratCode19 = "Al_Qadar";
        final String SuratCode20 = "Al_Alaq";
        final String SuratCode21 = "At_tin";
        final String SuratCode22 = "Al_Insyirah";
        final String SuratCode23 = "Adh_Dhuha";
        final String SuratCode24 = "Al_Lail";
        final String SuratCode25 = "Asy_Syams";
        final String SuratCode26 = "Al_Balad";
        final String SuratCode27 = "Al_Fajr";
        final String SuratCode28 = "Al_Ghasiyah";
        final String SuratCode29 = "Al_Ala";
        final String SuratCode30 = "Ath_Thoriq";
        final String SuratCode31 = "Al_Insyiqaq";
        final String SuratCode32 = "Al_Muthaffifin";
        final String SuratCode33 = "Al_Infithar";
        final String SuratCode34 = "At_Takwir";
        final String SuratCode35 = "Abasa";
        final String SuratCode36 = "An_Naziat";
        final String SuratCode37 = "An_Naba";
        final String SuratCode38 = "Al_Buruj";
        if(requestCode == REQUEST_CODE){
            // A cancelled scan or an empty result leaves the current track and player untouched.
            if(resultCode == RESULT_OK && data != null){
                // Reads the Barcode parcelled under the "barcode" extra; its displayValue is the
                // text matched below.
                Barcode barcode = data.getParcelableExtra("barcode");
                final String qrcode = barcode.displayValue;
                // Kept before the switch because a matched case overwrites soundPlayer, and this
                // reference is then the only way to release the previous player.
                final MediaPlayer oldPlayer = soundPlayer;

                // The String switch compares with equals, so matching is exact and case-sensitive.
                // For example, "An_Naas" selects the second case, while "an_naas" or "An Naas"
                // falls to default.
                switch(qrcode){
                    case SuratCode1 :
                        // soundPlayer is assigned before audioInit in every case, because
                        // audioInit starts and wires whatever the field holds at that moment.
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_fatihah);
                        judul.setText("Al Fatihah");
                        audioInit();
                        break;
                    case SuratCode2 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.an_naas);
                        judul.setText("An Naas");
                        audioInit();
                        break;
                    case SuratCode3 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_falaq);
                        judul.setText("Al Falaq");
                        audioInit();
                        break;
                    case SuratCode4 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_ikhlas);
                        judul.setText("Al Ikhlas");
                        audioInit();
                        break;
                    case SuratCode5 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_lahab);
                        judul.setText("Al Lahab");
                        audioInit();
                        break;
                    case SuratCode6 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.an_nasr);
                        judul.setText("An Nasr");
                        audioInit();
                        break;
                    case SuratCode7 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_kafirun);
                        judul.setText("Al Kafirun");
                        audioInit();
                        break;
                    case SuratCode8 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_kautsar);
                        judul.setText("Al Kautsar");
                        audioInit();
                        break;
                    case SuratCode9 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_maun);
                        judul.setText("Al Maun");
                        audioInit();
                        break;
                    case SuratCode10 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_quraisy);
                        judul.setText("Al Quraisy");
                        audioInit();
                        break;
                    case SuratCode11 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_fiil);
                        judul.setText("Al Fiil");
                        audioInit();
                        break;
                    case SuratCode12 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_humazah);
                        judul.setText("Al Humazah");
                        audioInit();
                        break;
                    case SuratCode13 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_asr);
                        judul.setText("Al Asr");
                        audioInit();
                        break;
                    case SuratCode14 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.at_takatsur);
                        judul.setText("At Takatsur");
                        audioInit();
                        break;
                    case SuratCode15 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_qariah);
                        judul.setText("Al Qariah");
                        audioInit();
                        break;
                    case SuratCode16 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_adiyat);
                        judul.setText("Al Adiyat");
                        audioInit();
                        break;
                    case SuratCode17 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_zalzalah);
                        judul.setText("Al Zalzalah");
                        audioInit();
                        break;
                    case SuratCode18 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_bayyinah);
                        judul.setText("Al Bayyinah");
                        audioInit();
                        break;
                    case SuratCode19 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_qadar);
                        judul.setText("Al Qadar");
                        audioInit();
                        break;
                    case SuratCode20 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_alaq);
                        judul.setText("Al Alaq");
                        audioInit();
                        break;
                    case SuratCode21 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.at_tin);
                        judul.setText("At Tin");
                        audioInit();
                        break;
                    case SuratCode22 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_insyirah);
                        judul.setText("Al Insyirah");
                        audioInit();
                        break;
                    case SuratCode23 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.adh_dhuha);
                        judul.setText("Adh Dhuha");
                        audioInit();
                        break;
                    case SuratCode24 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_lail);
                        judul.setText("Al Lail");
                        audioInit();
                        break;
                    case SuratCode25 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.asy_syams);
                        judul.setText("Asy Syams");
                        audioInit();
                        break;
                    case SuratCode26 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_balad);
                        judul.setText("Al Balad");
                        audioInit();
                        break;
                    case SuratCode27 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_fajr);
                        judul.setText("Al Fajr");
                        audioInit();
                        break;
                    case SuratCode28 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_ghasiyah);
                        judul.setText("Al Ghasiyah");
                        audioInit();
                        break;
                    case SuratCode29 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_ala);
                        judul.setText("Al A'la");
                        audioInit();
                        break;
                    case SuratCode30 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.ath_thoriq);
                        judul.setText("Ath Thoriq");
                        audioInit();
                        break;
                    case SuratCode31 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_insyiqaq);
                        judul.setText("Al Insyiqaq");
                        audioInit();
                        break;
                    case SuratCode32 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_muthaffifin);
                        judul.setText("Al Muthaffifin");
                        audioInit();
                        break;
                    case SuratCode33 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_infithar);
                        judul.setText("Al Infithar");
                        audioInit();
                        break;
                    case SuratCode34 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.at_takwir);
                        judul.setText("At Takwir");
                        audioInit();
                        break;
                    case SuratCode35 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.abasa);
                        judul.setText("Abasa");
                        audioInit();
                        break;
                    case SuratCode36 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.an_naziat);
                        judul.setText("An Naziat");
                        audioInit();
                        break;
                    case SuratCode37 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.an_naba);
                        judul.setText("An Naba");
                        audioInit();
                        break;
                    case SuratCode38 :
                        soundPlayer = MediaPlayer.create(getBaseContext(),R.raw.al_buruj);
                        judul.setText("Al Buruj");
                        audioInit();
                        break;
                    default :
                        // Unknown text shows only a short toast; soundPlayer keeps its old value,
                        // so the release check below sees the same object twice and frees nothing.
                        Toast.makeText(this,"Data di QRCode Tidak Sesuai!",Toast.LENGTH_SHORT).show();
                }
                // A newly loaded track replaces the old player, which is released.
                if(oldPlayer!=null && oldPlayer!=soundPlayer)oldPlayer.release();
            }
        }
    }
    /**
     * Wires the play/pause toggle and user seeking. Both handlers act on the field's current
     * player, so they follow each newly loaded track without being rewired.
     */
    private void setupListener() {
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action a tap will take next. A playing track is paused and
                // shows play; a paused or finished track is started and shows pause.
                if(soundPlayer.isPlaying()) {
                    soundPlayer.pause();
                    toggle.setImageResource(R.drawable.play);
                }else {
                    soundPlayer.start();
                    toggle.setImageResource(R.drawable.pause);
                }
            }
        });

        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. setProgress calls from run() also fire this
                // listener, and with fromUser false they are skipped, so the polling thread does
                // not seek the player back to a position it just read.
                if(fromUser)soundPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Called right after a new player is assigned. Playback starts immediately, so the icon is set
     * to pause first.
     */
    private void audioInit() {
        toggle.setImageResource(R.drawable.pause);
        soundPlayer.start();

        // A new polling thread starts for each loaded track, and the previous one is stopped.
        if(soundThread!=null)soundThread.interrupt();
        // The new thread reads the duration of the player now in soundPlayer when run() begins.
        soundThread = new Thread(this);
        soundThread.start();

        // Registered on each new player, since every scan creates a fresh MediaPlayer; at the end
        // of a track the icon returns to play, ready for a restart.
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                toggle.requestLayout();
                toggle.setImageResource(R.drawable.play);
            }
        });
        // Once shown, the layout is not hidden again anywhere in this class.
        audioLayout.setVisibility(View.VISIBLE);
    }

    // Moves the seek bar along with the playback position until the track ends.
    public void run() {
        // Positions and the total are in milliseconds, the units MediaPlayer reports, and the seek
        // bar maximum is set to the same units.
        int currentPosition= 0;
        // The total is read once per thread. For a 90000 ms track the loop polls about every 300
        // ms, giving roughly 300 progress updates over a full play.
        int soundTotal = soundPlayer.getDuration();
        soundSeekBar.setMax(soundTotal);

        // The field is read again on every pass, so the loop follows whatever player the field
        // holds. While playback is paused it keeps polling, since the position stays below the
        // total, until the thread is interrupted.
        while (soundPlayer!=null && currentPosition<soundTotal) {
            try {
                // An interrupt from audioInit or onDestroy usually lands during this sleep, which
                // ends the thread through the first catch.
                Thread.sleep(300);
                currentPosition= soundPlayer.getCurrentPosition();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // Any other failure while reading the position, such as calling the player in a
                // bad state, also ends polling quietly; the seek bar keeps its last value.
                return;
            }
            soundSeekBar.setProgress(currentPosition);
        }
    }
    /**
     * Pauses playback when the activity leaves the foreground, but only once a track has been
     * loaded, as shown by the visible audio layout. Playback does not resume on its own
     * afterwards; the icon shows play so the user can restart it.
     */
    protected void onPause(){
        super.onPause();
        if(audioLayout.getVisibility()==View.VISIBLE){
            soundPlayer.pause();
            toggle.setImageResource(R.drawable.play);
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The polling thread is stopped before the player is released, so it is not left reading a
        // released player.
        if(soundThread!=null)soundThread.interrupt();
        if(soundPlayer!=null)soundPlayer.release();
    }
}

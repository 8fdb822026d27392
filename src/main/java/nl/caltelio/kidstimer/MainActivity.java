/*
 * Shows one countdown dial sized to the screen's shorter side and sets its remaining time from the
 * angle of a touch. Once the finger lifts, a main-thread Handler advances the dial one second at a
 * time until the view reports the end, then plays a notification sound. The tick Runnable,
 * startTimer and stopTimer share the running flag and the handler's queue, and stopping removes
 * pending ticks before anything else changes the time. The options menu switches between a
 * 12-minute and a 60-minute face. onSaveInstanceState writes the keys that onCreate reads back to
 * rebuild the face, time, colour and running state.
 */
package nl.caltelio.kidstimer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher activity: shows one {@link TimerView}, as wide as the screen's shorter side, sets
 * it by touch and counts it down by the second.
 */
public class MainActivity extends AppCompatActivity {
    private TimerView timerView;
    /**
     * Mirrors whether a tick is queued, so onSaveInstanceState can record it; stopTimer clears it,
     * also when the countdown ends.
     */
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // advanceSecond returning false ends the loop: no further tick is posted, so the sound
            // plays once.
            if (timerView.advanceSecond()) {
                handler.postDelayed(this, 1000);
            } else {
                stopTimer();
                playSound();
            }
            // Redraws after every tick, including the last one.
            timerView.invalidate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A smallestScreenWidthDp of 600 or more picks the large face, whatever the orientation.
        boolean largeFace = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Takes the shorter side so the square dial fits in portrait and landscape; for example,
        // 1080 by 2340 gives 1080.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Only a saved total of exactly 720 restores the 12-minute face; no saved state, or any
        // other total, gives the 60-minute one.
        boolean twelveMinutes = savedInstanceState != null && savedInstanceState.getInt("secondsTotal") == 720;
        timerView = new TimerView(this, largeFace, size, twelveMinutes);
        if (savedInstanceState != null) {
            timerView.restoreState(savedInstanceState.getInt("secondsPassed"), savedInstanceState.getInt("secondsTotal"), savedInstanceState.getInt("color"));
            if (savedInstanceState.getBoolean("running")) {
                startTimer();
            }
        }
        timerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    // Any touch or drag halts the countdown first, so ticks never change the time
                    // under the finger.
                    stopTimer();
                    // Degrees clockwise from 12 o'clock, 0 to 360.
                    Point center = timerView.getCenter();
                    // For example, a touch straight left of the centre gives atan2(-d, 0) = -90,
                    // which the next line turns into 270.
                    double angle = Math.toDegrees(Math.atan2(event.getX() - center.x, center.y - event.getY()));
                    timerView.setSecondsPassedWithAngle(angle < 0 ? angle + 360 : angle);
                    timerView.invalidate();
                } else if (action == MotionEvent.ACTION_UP && timerView.getSecondsPassed() < timerView.getSecondsTotal()) {
                    timerView.markStartSeconds();
                    startTimer();
                }
                return true;
            }
        });
        setContentView(timerView);
    }

    private void startTimer() {
        running = true;
        // The first tick fires a full second later, so lifting does not take a second off at once.
        handler.postDelayed(tick, 1000);
    }

    private void stopTimer() {
        running = false;
        // removeCallbacks drops every queued tick, so calling this while already stopped has no
        // further effect.
        handler.removeCallbacks(tick);
    }

    /**
     * Plays the custom notification sound when one is chosen in the settings, else the system's.
     */
    private void playSound() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without the custom_notification flag the stored ringtone is ignored, even when one is
        // set.
        Uri sound = Settings.System.DEFAULT_NOTIFICATION_URI;
        if (prefs.getBoolean("custom_notification", false)) {
            // The fallback is the system URI's string, so a missing ringtone entry still plays the
            // system sound.
            sound = Uri.parse(prefs.getString("custom_notification_ringtone", sound.toString()));
        }
        // MediaPlayer.create returns null when the URI cannot be prepared, and then nothing plays.
        MediaPlayer player = MediaPlayer.create(this, sound);
        if (player != null) {
            // Each player releases itself once playback completes.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Switching faces stops the countdown, so no tick runs against the new total.
        if (id == R.id.action_twelve_minutes) {
            stopTimer();
            timerView.showTwelveMinuteTimer();
        } else if (id == R.id.action_sixty_minutes) {
            stopTimer();
            timerView.showSixtyMinuteTimer();
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("secondsPassed", timerView.getSecondsPassed());
        outState.putInt("secondsTotal", timerView.getSecondsTotal());
        outState.putInt("color", timerView.getColor());
        outState.putBoolean("running", running);
    }

    @Override
    protected void onDestroy() {
        // The re-created activity goes on with its own countdown.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}

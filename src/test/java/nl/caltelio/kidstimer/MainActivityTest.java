/*
 * Drives MainActivity under Robolectric. The helpers touch the dial at a clock angle, pick menu
 * items and advance the main looper's clock, which runs the queued ticks. The tests cover launch
 * and sizing, setting the time by touch, the countdown, which sound plays at the end, the face
 * menu, opening the settings, recreation and the large face. Times are checked as seconds left
 * (total minus passed), so the checks hold on either face.
 */
package nl.caltelio.kidstimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Stored as the custom ringtone and registered with ShadowMediaPlayer, so a player for it can
     * be created.
     */
    private static final String CUSTOM_SOUND = "content://media/external/audio/media/7";

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private static TimerView timerOf(MainActivity activity) {
        // The TimerView is the content view's only child, put there by setContentView.
        return (TimerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Touches the dial at the angle in degrees clockwise from 12 o'clock, then lifts or not. */
    private static void touch(TimerView timer, double degrees, boolean lift) {
        Point center = timer.getCenter();
        // Picks a point 100 px from the centre along the angle: sin moves x to the right, and y
        // falls toward 12 o'clock because screen y grows downward; for example, 90 degrees gives
        // (center.x + 100, center.y).
        float x = (float) (center.x + 100 * Math.sin(Math.toRadians(degrees)));
        float y = (float) (center.y - 100 * Math.cos(Math.toRadians(degrees)));
        long now = SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Without ACTION_UP the timer stays stopped after ACTION_DOWN.
        if (lift) {
            timer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static void select(MainActivity activity, int itemId) {
        Menu menu = new RoboMenu(activity);
        // Inflating the real menu lets findItem resolve the app's item ids.
        activity.onCreateOptionsMenu(menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
    }

    private static void passSeconds(int seconds) {
        // Advances the looper clock, which runs each tick whose delay has elapsed.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static int secondsLeft(TimerView timer) {
        return timer.getSecondsTotal() - timer.getSecondsPassed();
    }

    @Test
    public void startsFromTheLauncherOnATimerViewAsWideAsTheShorterSide() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        View shown = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown instanceof TimerView);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The dial is sized to the shorter side, so its centre sits at half of that side.
        assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels) / 2, ((TimerView) shown).getCenter().x);
    }

    @Test
    public void touchSetsTheTimeAndStopsARunningCountdown() {
        TimerView timer = timerOf(Robolectric.buildActivity(MainActivity.class).setup().get());

        touch(timer, 90, true);
        // 90 degrees is a quarter of the default 60-minute face, which leaves 900 seconds.
        assertEquals(15 * 60, secondsLeft(timer));

        // After two seconds of countdown, a drag without a lift must replace the time and stop the
        // ticks.
        passSeconds(2);
        touch(timer, 180, false);
        assertEquals(30 * 60, secondsLeft(timer));
        passSeconds(3);
        // No ticks run while the finger stays down.
        assertEquals(30 * 60, secondsLeft(timer));
    }

    @Test
    public void liftingStartsACountdownBySecond() {
        TimerView timer = timerOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        touch(timer, 90, true);

        passSeconds(3);
        assertEquals(15 * 60 - 3, secondsLeft(timer));
        // getSecondsAtStart holds the seconds passed at the lift, here the total minus 900.
        assertEquals(timer.getSecondsTotal() - 15 * 60, timer.getSecondsAtStart());
    }

    /** Sets 150 seconds on the 60-minute face, lets them pass and returns the players started. */
    private List<ShadowMediaPlayer> runOutAndListen(Uri... sounds) {
        for (Uri sound : sounds) {
            // ShadowMediaPlayer needs media info for a data source before a player can be created;
            // the 60000 ms duration keeps the player playing while the test checks it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects every player created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TimerView timer = timerOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // 15 degrees of 3600 seconds is 150 seconds.
        touch(timer, 15, true);
        assertEquals(150, secondsLeft(timer));

        passSeconds(149);
        // One second is still left, so no sound has played yet.
        assertTrue(players.isEmpty());
        // Five more seconds pass the end: the time stays at zero left, and the callers check that
        // exactly one player was created.
        passSeconds(5);
        assertEquals(0, secondsLeft(timer));
        return players;
    }

    @Test
    public void theEndPlaysTheDefaultNotificationSound() {
        // A stored ringtone without the custom_notification flag must be ignored.
        prefs.edit().putString("custom_notification_ringtone", CUSTOM_SOUND).commit();
        // Both URIs are registered, so a wrong choice still creates a player and fails on its data
        // source rather than on creation.
        List<ShadowMediaPlayer> players = runOutAndListen(Settings.System.DEFAULT_NOTIFICATION_URI, Uri.parse(CUSTOM_SOUND));

        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void theEndPlaysTheCustomSoundWhenItIsOn() {
        prefs.edit().putBoolean("custom_notification", true).putString("custom_notification_ringtone", CUSTOM_SOUND).commit();
        List<ShadowMediaPlayer> players = runOutAndListen(Settings.System.DEFAULT_NOTIFICATION_URI, Uri.parse(CUSTOM_SOUND));

        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(context, Uri.parse(CUSTOM_SOUND)), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void menuSwitchesFacesAndStopsTheCountdown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TimerView timer = timerOf(activity);
        int sixtyColor = timer.getColor();
        touch(timer, 90, true);

        select(activity, R.id.action_twelve_minutes);
        assertEquals(720, timer.getSecondsTotal());
        // The face colour changes with the face.
        assertNotEquals(sixtyColor, timer.getColor());
        passSeconds(2);
        // Switching reset the time and stopped the countdown, so nothing passes in two seconds.
        assertEquals(0, timer.getSecondsPassed());

        select(activity, R.id.action_sixty_minutes);
        assertEquals(3600, timer.getSecondsTotal());
        assertEquals(sixtyColor, timer.getColor());
    }

    @Test
    public void menuOpensTheSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, R.id.action_settings);

        // The shadow records the started activity instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aRecreatedActivityKeepsTheFaceTheTimeAndTheCountdown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The 12-minute face is chosen so that the restore path for a total of 720 is exercised.
        select(controller.get(), R.id.action_twelve_minutes);
        TimerView before = timerOf(controller.get());
        touch(before, 90, true);
        passSeconds(2);

        // recreate saves the state, destroys the old activity (removing its pending tick) and
        // builds a new one from the saved bundle.
        TimerView after = timerOf(controller.recreate().get());
        assertEquals(720, after.getSecondsTotal());
        assertEquals(before.getSecondsPassed(), after.getSecondsPassed());
        assertEquals(before.getColor(), after.getColor());
        // Only the new activity ticks while the old view stays frozen, so one second later the new
        // one is one second ahead of it.
        passSeconds(1);
        assertEquals(before.getSecondsPassed() + 1, after.getSecondsPassed());
    }

    private int centreShadeNextToTheMiddle() {
        TimerView timer = timerOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        Point center = timer.getCenter();
        // The bitmap is the size of the whole dial.
        Bitmap bitmap = Bitmap.createBitmap(center.x * 2, center.y * 2, Bitmap.Config.ARGB_8888);
        timer.draw(new Canvas(bitmap));
        // Samples the pixel 15 px right of the centre, where the two faces are expected to differ.
        return bitmap.getPixel(center.x + 15, center.y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlyALargeScreenGetsTheLargeFace() {
        int largeCentreDot = Color.rgb(73, 73, 73);
        assertNotEquals(largeCentreDot, centreShadeNextToTheMiddle());

        // sw600dp gives a smallestScreenWidthDp of 600, the threshold for the large face.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(largeCentreDot, centreShadeNextToTheMiddle());
    }
}

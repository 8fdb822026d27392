package nl.caltelio.kidstimer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new view per call, so the step preference set later applies. The angle gives the time
     * left, e.g. 100 degrees of 3600 s leaves 1000 s, so 2600 s have passed.
     */
    private int passedAt(boolean twelveMinutes, double angle) {
        TimerView timer = new TimerView(context, false, 400, twelveMinutes);
        timer.setSecondsPassedWithAngle(angle);
        return timer.getSecondsPassed();
    }

    @Test
    public void anglesRoundToTheNearestOf24StepsOrOfTheFinerSteps() {
        // 24 steps: 150 s on the 60-minute face, 30 s on the 12-minute one; halves round up.
        assertEquals(2550, passedAt(false, 100));   // 2600 passed
        assertEquals(2700, passedAt(false, 97.5));  // 2625 passed
        assertEquals(510, passedAt(true, 101));     // 518 passed

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("small_step_size", true).commit();
        // 72 steps of 10 s on the 12-minute face, 60 steps of 60 s on the 60-minute face.
        assertEquals(520, passedAt(true, 101));
        assertEquals(2580, passedAt(false, 100));
    }
}

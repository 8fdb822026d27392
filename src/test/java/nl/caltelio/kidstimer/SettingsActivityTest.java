/*
 * Checks SettingsActivity under Robolectric. It covers the general preference fragment and up
 * navigation, the ringtone summary, and the audio permission request tied to the custom sound
 * switch, including what a refusal does. It also checks that a destroyed screen stops reacting to
 * preference changes and that only one fragment passes validation. All tests share state through
 * the default SharedPreferences.
 */
package nl.caltelio.kidstimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Window;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The ringtone value expected after audio access is refused.
     */
    private static final String DEFAULT_SOUND = "content://settings/system/notification_sound";

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static PreferenceFragment shownFragment(SettingsActivity activity) {
        // Uses the framework fragment manager, since the fragment is an android.preference
        // PreferenceFragment.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void opensOnTheGeneralPreferencesWithAnUpButtonThatLeaves() {
        SettingsActivity activity = open();

        assertTrue(shownFragment(activity) instanceof SettingsActivity.GeneralPreferenceFragment);
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Home chosen from the activity's menu finishes the activity.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());

        SettingsActivity other = open();
        // Home handled by the fragment also returns true and finishes, without starting another
        // activity.
        assertTrue(shownFragment(other).onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void ringtoneSummaryReadsSilentForAnEmptyValueAndFollowsAChange() {
        // An empty ringtone value must be shown as "Silent".
        prefs.edit().putString("custom_notification_ringtone", "").commit();
        Preference ringtone = shownFragment(open()).findPreference("custom_notification_ringtone");
        assertEquals("Silent", ringtone.getSummary());

        // Calling the change listener directly updates the summary, as a real pick would.
        ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, DEFAULT_SOUND);
        assertNotEquals("Silent", ringtone.getSummary());
    }

    @Test
    public void customSoundAsksForAudioAccessAndARefusalRestoresTheDefaultSound() {
        SettingsActivity activity = open();
        prefs.edit().putString("custom_notification_ringtone", "content://media/external/audio/media/7").commit();
        Preference ringtone = shownFragment(activity).findPreference("custom_notification_ringtone");
        // The ringtone picker stays disabled while the custom sound switch is off.
        assertFalse(ringtone.isEnabled());

        ((CheckBoxPreference) shownFragment(activity).findPreference("custom_notification")).setChecked(true);
        assertTrue(ringtone.isEnabled());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_AUDIO"}, asked);

        // A denial makes the activity write the default sound back, finish and start itself again.
        activity.onRequestPermissionsResult(123456, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(DEFAULT_SOUND, prefs.getString("custom_notification_ringtone", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aClosedSettingsScreenNoLongerAsksForAudioAccess() {
        ActivityController<SettingsActivity> closed = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The change comes after destroy, so no permission may be requested.
        closed.destroy();
        prefs.edit().putBoolean("custom_notification", true).commit();
        assertNull(shadowOf(closed.get()).getLastRequestedPermission());
    }

    @Test
    public void onlyTheGeneralFragmentIsValid() {
        // Built without setup, so isValidFragment runs on a bare activity.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
        assertTrue(activity.isValidFragment(SettingsActivity.GeneralPreferenceFragment.class.getName()));
        assertFalse(activity.isValidFragment("nl.caltelio.kidstimer.OtherFragment"));
    }
}

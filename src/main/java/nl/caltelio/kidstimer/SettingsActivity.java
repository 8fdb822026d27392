package nl.caltelio.kidstimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import java.util.List;

/**
 * A {@link android.preference.PreferenceActivity} that presents a set of application settings.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            Log.d("Timer/SettingsActivity", "Method: onPreferenceChange");
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 when the value matches no entry, which leaves the summary empty.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    // A malformed or unreachable ringtone URI only logs here, so the old summary
                    // stays in place.
                    try {
                        Ringtone ringtone = RingtoneManager.getRingtone(
                                preference.getContext(), Uri.parse(stringValue));
                        if (ringtone == null) {
                            // Clear the summary if there was a lookup error.
                            preference.setSummary(null);
                        } else {
                            // Set the summary to reflect the new ringtone display
                            // name.
                            String name = ringtone.getTitle(preference.getContext());
                            preference.setSummary(name);
                        }
                    } catch (Exception e) {
                        Log.e("Timer/SettingsActivity", "Parsing ringtone went wrong.", e);
                    }
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Always accepts the change, so the new value is stored even when no summary could be
            // built.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Reads the value as a string with "" as default, so this only suits string-valued
        // preferences such as the ringtone; "" shows as silent.
        Log.v("Timer/SettingsActivity", "Method: bindPreferenceSummaryToValue");
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryListener);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Determines whether the settings are shown in a multi-pane layout. This is never the case.
     */
    private static boolean isMultiPaneAllowed(final Context context) {
        // Always false, so onIsMultiPane keeps the settings in a single pane.
        return false;
    }

    /**
     * Sets up the action bar.
     */
    private void setupActionBar() {
        Log.v("Timer/SettingsActivity", "Method: setupActionBar");
            // The action bar may be absent, depending on the theme, hence the null check.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // Show the Up button in the action bar.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        Log.v("Timer/SettingsActivity", "Method: isValidFragment");
        // Only these fragment classes may be started through the activity's fragment-name
        // mechanism; any other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                 || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Loads the preference headers from their resource.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Timer/SettingsActivity", "Method: onCreate");
        super.onCreate(savedInstanceState);
        setupActionBar();
        // Replaces the content view with the general fragment, so the headers from onBuildHeaders
        // are not what is shown.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
    }

    @Override
    public boolean onIsMultiPane() {
        return isMultiPaneAllowed(this);
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.v("Timer/SettingsActivity", "Method: GeneralPreferenceFragment - onCreate");
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Bind the summary of the ringtone preference to its value.
            // When the value changes, the summary is updated to reflect it.
            bindPreferenceSummaryToValue(findPreference("custom_notification_ringtone"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up closes the settings, going back to the screen that opened them.
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onPause(){
            super.onPause();

            // Stop listening for preference changes while paused
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Listen for preference changes while resumed
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys can be null on newer platforms when preferences are cleared; this call would
            // then throw.
            if (key.equals("reset_to_default")) {
                Log.d("timer", key);
            }
        }
    }
}

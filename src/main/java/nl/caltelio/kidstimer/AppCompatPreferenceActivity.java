/*
 * Adapts a PreferenceActivity to AppCompat by routing content views, menus, titles and lifecycle
 * events through one lazily created AppCompatDelegate. The same class listens to the default
 * shared preferences from onCreate until onDestroy. When the "custom_notification" switch is
 * turned on, it requests READ_MEDIA_AUDIO on API 33 and later, or READ_EXTERNAL_STORAGE below
 * that, with request code 123456. If that request is refused, onRequestPermissionsResult stores
 * the system notification-sound URI as the ringtone and restarts the activity.
 */
package nl.caltelio.kidstimer;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A {@link PreferenceActivity} which implements and proxies the necessary calls
 * to be used with AppCompat.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled in on first use by getDelegate; every proxied method reaches it through that getter
     * rather than reading the field.
     */
    private AppCompatDelegate delegate;

    /**
     * Creating the delegate on demand with a null callback means calls that arrive before onCreate
     * still share the single instance used later.
     */
    private AppCompatDelegate getDelegate() {
        Log.v("Timer/AppCompatPref", "Method: getDelegate");
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /**
     * Returns the delegate's action bar, which can be null; SettingsActivity checks for null
     * before showing the Up button.
     */
    public ActionBar getSupportActionBar() {
        Log.v("Timer/AppCompatPref", "Method: getSupportActionBar");
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        Log.v("Timer/AppCompatPref", "Method: setContentView 1");
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        Log.v("Timer/AppCompatPref", "Method: setContentView 2");
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        Log.v("Timer/AppCompatPref", "Method: setContentView 3");
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        Log.v("Timer/AppCompatPref", "Method: addContentView");
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        Log.v("Timer/AppCompatPref", "Method: getMenuInflater");
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        Log.v("Timer/AppCompatPref", "Method: invalidateOptionsMenu");
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("Timer/AppCompatPref", "Method: onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // The framework handles the change first, then the delegate updates its own AppCompat
        // state.
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Timer/AppCompatPref", "Method: onCreate");
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        // This is the same default preferences file that onSharedPreferenceChanged reads and the
        // rejection branch below writes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered for the activity's lifetime; onDestroy unregisters it.
        prefs.registerOnSharedPreferenceChangeListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Log.v("Timer/AppCompatPref", "Method: onDestroy");
        super.onDestroy();
        // Undoes the registration made in onCreate, then lets the delegate release its own state.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.v("Timer/AppCompatPref", "Method: onPostCreate");
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        Log.v("Timer/AppCompatPref", "Method: onPostResume");
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 123456 is handled, which is the code both permission requests below use; any
        // other request code is ignored.
        switch(requestCode){
            case 123456:{
                // An empty result array is treated as a refusal, the same as an explicit denial.
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    // Get external sound permission succes
                    Log.v("Timer/AppCompatPref", "Permission request granted, yay!");
                }else{
                    try {
                        Log.v("Timer/AppCompatPref", "Permission request rejected, revcerting to default sound");
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Replaces the stored custom sound with the system default
                        // notification-sound URI, under the key that the settings ringtone
                        // preference binds to.
                        editor.putString("custom_notification_ringtone", "content://settings/system/notification_sound");
                        editor.apply();
                        // Finishing and restarting with the same intent rebuilds the settings
                        // screen, so it shows the reset ringtone value.
                        finish();
                        startActivity(getIntent());
                    } catch (Exception e) {
                        Log.e("Timer/AppCompatPref", "Error reverting to default sound on permission request rejection.", e);
                    }

                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.v("Timer/AppCompatPref", "Method: onSharedPreferenceChanged (A preference was changed)");

        // If the custom notification sound was enabled, request storage access for that sound
        try {
            // Guards the equals call below, because a null key has no preference name to match.
            if (key == null) {
                return;
            }

            if (key.equals("custom_notification")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // The current value is read again here, so only switching the option on leads to a
                // permission request; switching it off does nothing.
                boolean customNotification = prefs.getBoolean("custom_notification", false);
                if (customNotification) {
                    // Request read permission
                    if (Build.VERSION.SDK_INT >= 33) {
                        // Android 13+ uses READ_MEDIA_AUDIO instead of READ_EXTERNAL_STORAGE
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            // The request is made only when the permission is not yet granted, and
                            // its answer comes back through onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 123456);
                        }
                    } else {
                        // Below Android 13 use READ_EXTERNAL_STORAGE
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(this, permissions, 123456);
                        }
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown during the permission checks is logged and swallowed, so
            // changing a preference does not end the activity.
            Log.e("Timer/AppCompatPref", "Error somewhere in requested extra permissions for external sound on pref change.", e);
        }
    }

    @Override
    protected void onStop() {
        Log.v("Timer/AppCompatPref", "Method: onStop");
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        Log.v("Timer/AppCompatPref", "Method: onTitleChanged");
        super.onTitleChanged(title, color);
        // Passing the title to the delegate keeps the AppCompat action bar in step with the
        // framework window title.
        getDelegate().setTitle(title);
    }
}

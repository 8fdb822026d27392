package nl.caltelio.kidstimer;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher activity: shows one {@link TimerView}, as wide as the screen's shorter side.
 */
public class MainActivity extends AppCompatActivity {
    private TimerView timerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        timerView = new TimerView(this, false, Math.min(metrics.widthPixels, metrics.heightPixels), false);
        setContentView(timerView);
    }
}

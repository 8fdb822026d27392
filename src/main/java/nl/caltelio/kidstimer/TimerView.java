/*
 * Draws a square clock face that is size pixels across. A filled pie shows the time remaining, a
 * pale arc can mark progress since a recorded start, ticks carry labels from TickLabels, and the
 * centre shows either a digital readout or a dot. All of this state lives in secondsPassed and
 * secondsTotal. showTwelveMinuteTimer and showSixtyMinuteTimer reset these to 720 or 3600 seconds.
 * advanceSecond counts up by one second, and setSecondsPassedWithAngle sets the position from a
 * dial angle. Neither of those two calls invalidate, so the redraw is left to the caller. The
 * constructor must create arcPaint and run initPaints before onDraw can use arcBounds.
 */
package nl.caltelio.kidstimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

/**
 * Draws the clock face with the remaining time as a coloured arc.
 */
public class TimerView extends View {
    private Context context = null;
    private boolean largeFace;
    private int size = 0;    // px diameter
    private int secondsPassed = 0;
    private int secondsTotal = 0;
    /**
     * Copy of secondsPassed taken by markStartSeconds; onDraw uses it for the pale arc only while
     * hasStartMark is set.
     */
    private int secondsAtStart = 0;
    private boolean hasStartMark = false;
    private Paint arcPaint;
    private Paint pastArcPaint;
    private Paint faceFillPaint;
    private Paint debugPaint;
    private Paint digitalPaint;
    private String digitalText;
    private int digitalTextSize;
    private RectF arcBounds;
    /**
     * These colours are static, so every TimerView shares them. Each initPaints call rewrites
     * them, choosing blueColor and tickColor from that instance's largeFace.
     */
    private static int blueColor;
    private static int redColor;
    private static int orangeColor;
    private static int pastArcColor;
    private static int debugColor;
    private static int dialMargin;
    private static int tickColor;
    private final Rect textBounds = new Rect();
    private float debugX = 0;   // these 2 can be set to draw a dot in onDraw for debugging, if values are in the visible range.
    private float debugY = 0;
    private TickLabels blueLabels = new TickLabels(12);
    private TickLabels redLabels = new TickLabels(60);
    /**
     * The dial mode comes from which label set is current, not from secondsTotal (see
     * isTwelveMinuteMode).
     */
    private TickLabels currentLabels = blueLabels;

    private SharedPreferences prefs;

    private Paint tickPaint;

    /**
     * Angle 0 points to 3 o'clock and angles grow counter-clockwise. For example, centre (300,300)
     * with radius 100 at angle 90 gives (300,200), straight above the centre.
     */
    private static Point pointOnCircle(Point center, double radius, double angleInDegrees) {
        // Convert from degrees to radians; screen y grows downwards, so the y offset is subtracted
        double angleInRadians = Math.toRadians(angleInDegrees);
        double x = Math.cos(angleInRadians) * radius;
        double y = radius * Math.sin(angleInRadians);

        return new Point(center.x + (int)Math.round(x), center.y - (int)Math.round(y));
    }

    /**
     * Returns false once the total is reached. For example, with a total of 720 and 719 seconds
     * passed, the count becomes 720 and the method returns false.
     */
    public boolean advanceSecond() {
        secondsPassed++;
        if (secondsPassed >= secondsTotal) {
            Log.d("Timer/MainActivity", "running set to false");
            return false;
        } else  {
            return true;
        }
    }

    protected boolean isTwelveMinuteMode() {
        return (currentLabels.getTotalUnits() == 12);
    }

    /**
     * Whether the finer step size is chosen in the preferences.
     */
    public boolean isSmallStepSize() {
        return prefs.getBoolean("small_step_size", false);
    }

    /**
     * Resets the view to a full 3600-second arc with fresh 60-unit labels and no start mark, then
     * asks for a redraw.
     */
    public void showSixtyMinuteTimer() {
        Integer.parseInt(prefs.getString("red_clock_size", "60"));
        secondsPassed = 0;
        secondsTotal = 3600;
        arcPaint.setColor(redColor);
        redLabels = new TickLabels(60);
        currentLabels = redLabels;
        hasStartMark = false;
        invalidate();
    }

    public void showTwelveMinuteTimer() {
        Integer.parseInt(prefs.getString("blue_clock_size", "12"));
        secondsPassed = 0;
        secondsTotal = 720;
        arcPaint.setColor(blueColor);
        blueLabels = new TickLabels(12);
        currentLabels = blueLabels;
        hasStartMark = false;
        invalidate();
    }

    /**
     * arcPaint is not recreated here, so the recovery call at the end of onDraw keeps the current
     * arc colour.
     */
    public void initPaints() {
        orangeColor = Color.argb(255, 255, 171, 79);
        redColor = Color.argb(255, 215, 48, 54);
        pastArcColor = Color.argb(255, 255, 255, 224);   // very pale yellow
        debugColor = Color.argb(255, 0, 204, 0);

        int faceFillColor = Color.argb(255, 245,245,245);

        dialMargin = 170 ;

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pastArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        faceFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        digitalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (largeFace) {
            blueColor = Color.argb(255, 55, 100, 214);
            tickColor = Color.argb(255, 73,73,73);
        } else {
            blueColor = Color.argb(255, 62, 76, 218);
            tickColor = Color.argb(255, 100, 100, 100);
        }

        tickPaint.setColor(tickColor);
        if (largeFace) {
            tickPaint.setStrokeWidth(10);
            tickPaint.setTextSize(50);
        } else {
            tickPaint.setTextSize(38);
            tickPaint.setStrokeWidth(3);
        }
        tickPaint.setTextAlign(Paint.Align.LEFT);  // this way you can compensate with x/y coordinates for the symbol then the center

        pastArcPaint.setColor(pastArcColor);
        pastArcPaint.setStrokeWidth(1);

        debugPaint.setColor(debugColor);
        debugPaint.setStrokeWidth(3);

        faceFillPaint.setColor(faceFillColor);
        faceFillPaint.setStrokeWidth(1);

        digitalTextSize = 50;
        digitalPaint.setTextSize(digitalTextSize);
        digitalPaint.setTextAlign(Paint.Align.LEFT);  // this way you can compensate with x/y coordinates for the symbol then the center

        // The arc box is inset by half of dialMargin on every side. With size 1000 it runs from
        // (85,85) to (915,915).
        arcBounds = new RectF((dialMargin / 2),(dialMargin / 2),(size - dialMargin / 2),(size - dialMargin / 2));

    }

    public void markStartSeconds(){
        hasStartMark=true;
        secondsAtStart=secondsPassed;
    }

    /**
     * Only the seconds and the arc colour are restored. currentLabels keeps the mode the view
     * already had, the start mark is left as it was, and no redraw is requested.
     */
    protected void restoreState(int secondsPassed, int secondsTotal, int color) {
        this.secondsPassed = secondsPassed;
        this.secondsTotal = secondsTotal;
        arcPaint.setColor(color);
    }

    public TimerView(Context context, boolean largeFace, int size, boolean small) {
        super(context);
        this.context = context;
        this.largeFace = largeFace;
        this.size = size;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The paint is created before the show methods run, because they set its colour.
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaints();
        if (small) {
            showTwelveMinuteTimer();
        } else {
            showSixtyMinuteTimer();
        }
        Log.d("Timer/MainActivity", "TimerView created");
    }

    /**
     * The centre is (size/2, size/2) on both axes, so the view is treated as a square of side
     * size.
     */
    public Point getCenter() {
        Point center = new Point();
        center.x = size / 2;
        center.y = size / 2;
        return center;
    }

    protected int getColor() {
        return arcPaint.getColor();
    }

    public int getSecondsAtStart() {return secondsAtStart;}

    public int getSecondsPassed() {
        return secondsPassed;
    }

    public int getSecondsTotal() {
        return secondsTotal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            boolean digitalTimer = prefs.getBoolean("show_digital_timer", false);

            if (secondsTotal < 0) {secondsTotal = 0;}
            if (secondsPassed > secondsTotal) {secondsPassed = secondsTotal;}
            // The passed fraction becomes degrees. For example, 180 of 720 seconds gives 90°,
            // which leaves a 270° remaining arc.
            float sweepAngle = ((float) secondsPassed / (float) secondsTotal * 360f);
            float startAngle = 0;

            if (hasStartMark) {
                if (secondsAtStart > secondsTotal) {secondsAtStart = 0;}
                startAngle = ((float) secondsAtStart / (float) secondsTotal * 360f);
                // The pale arc is drawn first and the coloured arc is painted over it. Because
                // secondsPassed only grows after the mark, the pale part shows just the time
                // passed since markStartSeconds.
                canvas.drawArc(arcBounds, -90, (360 - startAngle), true, pastArcPaint);
            }

            // In Canvas angles, -90 is 12 o'clock and sweeps run clockwise. This pie covers the
            // remaining 360 - sweepAngle degrees.
            canvas.drawArc(arcBounds, -90, (360 - sweepAngle), true, arcPaint);

            Point clockCenter = getCenter();
            Log.d("Timer/MainActivity", "Center point:   X=" + (float) clockCenter.x + "   Y=" + (float) clockCenter.y);
            if (digitalTimer) {
                // The digital backdrop's radius is half the dial radius, which is a quarter of the
                // arc box width.
                float radius = ((arcBounds.right - arcBounds.left) / 2) / 2;
                canvas.drawCircle(clockCenter.x, clockCenter.y, radius, faceFillPaint);
                // A text size of 50 is taken to mean the text has not been scaled yet. The first
                // draw scales it so that "60:00" spans 1.5 times the backdrop radius, and later
                // draws skip this step.
                if (digitalTextSize == 50) {
                    digitalPaint.getTextBounds("60:00", 0, 5, textBounds);
                    digitalTextSize = (int)(digitalTextSize * (radius * 1.5f) / textBounds.width());
                    digitalPaint.setTextSize(digitalTextSize);
                }

                int secondsRemaining = secondsTotal - secondsPassed;
                int minutesRemaining = secondsRemaining / 60;
                int seconds = secondsRemaining % 60;
                // For example, 125 seconds remaining gives "2:05".
                digitalText = "" + minutesRemaining + ":" + String.format("%02d", seconds);
                Log.d("Timer/MainActivity", digitalText);
                digitalPaint.setColor(getColor());
                // position the text by the bounds of the whole-minute text
                String boundsText = "" + minutesRemaining + ":00";
                // Measuring "m:00" instead of the shown text keeps the readout from shifting as
                // the seconds change within a minute.
                digitalPaint.getTextBounds(boundsText, 0, boundsText.length(), textBounds);
                canvas.drawText(digitalText, clockCenter.x - textBounds.exactCenterX(), clockCenter.y - textBounds.exactCenterY(), digitalPaint);
            } else {
                if (largeFace) {
                    canvas.drawCircle(clockCenter.x, clockCenter.y, 25, tickPaint);

                } else {
                    canvas.drawCircle(clockCenter.x, clockCenter.y, 7, tickPaint);
                }
            }

            tickPaint.measureText("yY");

            double inner = 0;
            double dotInner = 0;
            // dotOuter is the dial radius. With size 1000 it is 415, which makes inner 335 and
            // dotInner 375 on the large face.
            double dotOuter = (size / 2) - (dialMargin / 2);

            if (largeFace) {
                inner = dotOuter - 80;
                dotInner = dotOuter - 40;
            } else {
                inner = dotOuter - 40;
                dotInner = dotOuter - 20;
            }

            // In 12-minute mode, 5° gives 72 ticks, one for every 10 seconds of the 720-second
            // dial.
            int increment = 5; // degrees between ticks
            if (!isTwelveMinuteMode()) {
                increment = 6; // one tick per minute
            }

            int angle;
            for (angle = 0; angle < 360; angle += increment) {
                Point inn = null, out = null;

                // Every 30° a long tick runs in to the inner radius; all other ticks stop at
                // dotInner.
                if (angle % 30 == 0) {
                    out = pointOnCircle(clockCenter, dotOuter, angle);
                    inn = pointOnCircle(clockCenter, inner, angle);

                } else {
                    out = pointOnCircle(clockCenter, dotOuter, angle);
                    inn = pointOnCircle(clockCenter, dotInner, angle);
                }

                canvas.drawLine(out.x, out.y, inn.x, inn.y, tickPaint);
                if (angle % 30 == 0) {
                    // Labels sit dialMargin/4.5 outside the ring. With a dialMargin of 170, that
                    // is about 37.8 px.
                    Point num = pointOnCircle(clockCenter, dotOuter + dialMargin / 4.5, angle);

                    String valueStr = "-";
                    // Because pointOnCircle runs counter-clockwise from 3 o'clock, angle 90 (the
                    // top) gets label 0 and the labels increase clockwise. On the 60-unit dial,
                    // angle 0 shows 15 and angle 270 shows 30.
                    switch (angle) {
                        case 0:
                            valueStr = currentLabels.tickLabel3;
                            break;
                        case 30:
                            valueStr = currentLabels.tickLabel2;
                            break;
                        case 60:
                            valueStr = currentLabels.tickLabel1;
                            break;
                        case 90:
                            valueStr = currentLabels.tickLabel0;
                            break;
                        case 120:
                            valueStr = currentLabels.tickLabel11;
                            break;
                        case 150:
                            valueStr = currentLabels.tickLabel10;
                            break;
                        case 180:
                            valueStr = currentLabels.tickLabel9;
                            break;
                        case 210:
                            valueStr = currentLabels.tickLabel8;
                            break;
                        case 240:
                            valueStr = currentLabels.tickLabel7;
                            break;
                        case 270:
                            valueStr = currentLabels.tickLabel6;
                            break;
                        case 300:
                            valueStr = currentLabels.tickLabel5;
                            break;
                        case 330:
                            valueStr = currentLabels.tickLabel4;
                            break;
                    }

                    valueStr = " " + valueStr;
                    // The leading space is part of the measured text, so it is included in the
                    // centring below.
                    tickPaint.getTextBounds(valueStr, 0, valueStr.length(), textBounds);
                    // tickPaint is left-aligned and draws from its baseline, so subtracting the
                    // bounds' exact centre puts the middle of the text on num.
                    canvas.drawText(valueStr, num.x - textBounds.exactCenterX(), num.y - textBounds.exactCenterY(), tickPaint);

                }
            }
            // The debug dot is drawn only when either debug coordinate is non-zero.
            if ((debugX != 0 ) || ( debugY != 0)) {
                Log.d("Timer/MainActivity", "Debug point:   X=" + debugX + "   Y=" + debugY);
                canvas.drawCircle(debugX, debugY, 20, debugPaint);
            }
        } catch (Exception exception) {
            Log.e("Timer/MainActivity", "Error in timerview ondraw. This should never happen. Trying to recover.", exception);
            // Recovery recreates every paint except arcPaint and recomputes arcBounds; whatever
            // was already drawn in this frame stays as it is.
            initPaints();
        }
    }

    /**
     * set the number of seconds passed based on an angle in degrees
     * @param angle the angle in degrees
     */
    public void setSecondsPassedWithAngle(double angle) {
        // The angle is the remaining part of the dial. For example, with a total of 720 and an
        // angle of 90, passed = 720 - 180 = 540.
        double seconds = secondsTotal - ((secondsTotal * angle) / 360);
        int stepSize;
        if (isSmallStepSize()) {
            if (isTwelveMinuteMode()) {
                // The step sizes are 720/72 = 10 s in 12-minute mode and 3600/60 = 60 s in
                // 60-minute mode. Coarse steps are a 24th of the total, which is 30 s or 150 s.
                stepSize = (secondsTotal / 72);
            } else {
                stepSize = (secondsTotal / 60); // 1 minute steps
            }
        } else {
            stepSize = (secondsTotal / 24);
        }

        int secondsInt = (int) seconds;
        int secondsRemainder = secondsInt % stepSize;
        secondsInt = (secondsInt / stepSize);
        // This snaps to the nearest step, rounding a tie up. For example, 520 s with 30-second
        // steps gives 17 steps with a remainder of 10, which is below 15, so the result is 510.
        if (secondsRemainder >= (stepSize / 2)) {
            secondsInt++; // round up
        }
        secondsInt = secondsInt * stepSize;

        secondsPassed = secondsInt;
        // Setting the position by hand drops any start mark, so the pale arc disappears on the
        // next draw.
        hasStartMark = false;
    }
}

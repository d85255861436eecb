package com.obnefen.r10k;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry and time helpers for the circular schedule wheel (CircleSlider). Angles are measured
 * clockwise from 12 o'clock; a full turn is 24 hours, so one degree is four minutes.
 */
public class ScheduleUtils {

    private static final int MINUTES_PER_DAY = 24 * 60;

    /** The last start and end positions, in radians, set through setStartTime and setEndTime. */
    private static float startTime;
    private static float endTime;

    private ScheduleUtils() {
    }

    /**
     * Tells whether the touch point (x, y) lies within maxDistance of the point at angleDegrees on
     * the circle of the given radius around (centerX, centerY).
     */
    public static boolean scheduleCircle(int x, int y, float radius, float centerX, float centerY, float angleDegrees, float maxDistance) {
        double radian = Math.toRadians(angleDegrees);
        double pointX = centerX + radius * Math.sin(radian);
        double pointY = centerY - radius * Math.cos(radian);
        return Math.hypot(x - pointX, y - pointY) <= maxDistance;
    }

    /**
     * Height of one line of text drawn with the paint.
     */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public static void setStartTime(float radian) {
        startTime = radian;
    }

    public static float getStartTime() {
        return startTime;
    }

    public static void setEndTime(float radian) {
        endTime = radian;
    }

    public static float getEndTime() {
        return endTime;
    }

    /**
     * Converts a position on the wheel (radians) into "hour minute", e.g. π gives "12 0" and 2π
     * gives "24 0".
     */
    public static String getTime(float radian) {
        int minutes = Math.round((float) (Math.toDegrees(radian) * MINUTES_PER_DAY / 360.0));
        if (minutes < 0) {
            minutes = 0;
        } else if (minutes > MINUTES_PER_DAY) {
            minutes = MINUTES_PER_DAY;
        }
        return (minutes / 60) + " " + (minutes % 60);
    }

    /**
     * Distances in degrees from angle to the start and to the end of every schedule, two values
     * per schedule in list order.
     */
    public static List<Float> getDistance(float angle, List<ScheduleCircularModel> dataList) {
        List<Float> distances = new ArrayList<>();
        for (ScheduleCircularModel model : dataList) {
            float differenceStart = angle - model.getStartAngle();
            if (differenceStart < 0) {
                differenceStart = model.getStartAngle() - angle;
            }
            float differenceEnd = angle - model.getEndAngle();
            if (differenceEnd < 0) {
                differenceEnd = model.getEndAngle() - angle;
            }
            distances.add(differenceStart);
            distances.add(differenceEnd);
        }
        return distances;
    }
}

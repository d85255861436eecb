/*
 * Holds one period's clock times and wheel angles as separate mutable fields; no method derives
 * one from the other, so a caller that changes a time or moves a thumb must set both. day and
 * enableStatus have no setters and keep their constructed values.
 */
package com.obnefen.r10k;

/**
 * One schedule period of a day on the circular schedule wheel. Angles are in degrees clockwise from
 * 12 o'clock (0.25 degree per minute). startAngle and endAngle are the stored bounds; the "temp"
 * angles are the ones drawn. period is the display text, e.g. "8.00 - 17.30", and touchThumb tells
 * which thumb ("start" or "end") was last moved. Models sort by their start angle.
 */
public class ScheduleCircularModel implements Comparable<ScheduleCircularModel> {
    private int day;
    private int enableStatus;
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private float startAngle;
    private float endAngle;
    private float startAngleTemp;
    private float endAngleTemp;
    private String period;
    /**
     * Has a getter but no setter; only the full constructor gives it a value, and the short one
     * leaves it 0.
     */
    private int offset;
    private String touchThumb;

    /**
     * Takes every field, for when the wheel angles are already known, e.g. a period from 8:00 (480
     * minutes, 120 degrees) to 17:30 (1050 minutes, 262.5 degrees).
     */
    public ScheduleCircularModel(int day, int enableStatus, int startHour, int startMin, int endHour, int endMin, float startAngle, float endAngle, float startAngleTemp, float endAngleTemp, String period, int offset, String touchThumb) {
        this.day = day;
        this.enableStatus = enableStatus;
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.startAngleTemp = startAngleTemp;
        this.endAngleTemp = endAngleTemp;
        this.period = period;
        this.offset = offset;
        this.touchThumb = touchThumb;
    }

    /**
     * Sets only the day, status, times and text: all four angles stay 0.0, offset stays 0 and
     * touchThumb null, so such models compare equal until setStartAngle gives them distinct
     * angles.
     */
    public ScheduleCircularModel(int day, int enableStatus, int startHour, int startMin, int endHour, int endMin, String period) {
        this.day = day;
        this.enableStatus = enableStatus;
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        this.period = period;
    }

    public int getDay() {
        return day;
    }

    public int getEnableStatus() {
        return enableStatus;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public float getStartAngleTemp() {
        return startAngleTemp;
    }

    public void setStartAngleTemp(float startAngleTemp) {
        this.startAngleTemp = startAngleTemp;
    }

    public float getEndAngleTemp() {
        return endAngleTemp;
    }

    public void setEndAngleTemp(float endAngleTemp) {
        this.endAngleTemp = endAngleTemp;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Stores the thumb name as given; nothing limits it to "start" or "end".
     */
    public void setTouchThumb(String touchThumb) {
        this.touchThumb = touchThumb;
    }

    /**
     * Orders by the stored startAngle only, not by the drawn temp angle or the hour and minute
     * fields. Float.compare of 120 against 262.5 gives a negative result, so an 8:00 period sorts
     * before a 17:30 one.
     */
    @Override
    public int compareTo(ScheduleCircularModel other) {
        return Float.compare(startAngle, other.startAngle);
    }
}

package com.fenrovex.domain.common;

/**
 * A recurrence schedule of a funding plan: the plan is due every interval on dayInInterval, and
 * optionally a number of days or months after that.
 */
public class Interval {

    /**
     * Names match RecurrenceIntervalTypeEnum and Schedule.IntervalType.
     */
    public enum IntervalType {
        /**
         * A constant added or renamed here must be matched in both enums named above.
         */
        WEEKLY, MONTHLY, QUARTERLY, YEARLY
    }

    private String id;
    private IntervalType intervalType;
    /**
     * These are Integer, not int, so an unset day or offset stays null instead of reading as 0.
     * Nothing here checks their ranges.
     */
    private Integer dayInInterval;
    private Integer dueInDays;
    private Integer dueInMonths;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IntervalType getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(IntervalType intervalType) {
        this.intervalType = intervalType;
    }

    public Integer getDayInInterval() {
        return dayInInterval;
    }

    public void setDayInInterval(Integer dayInInterval) {
        this.dayInInterval = dayInInterval;
    }

    public Integer getDueInDays() {
        return dueInDays;
    }

    public void setDueInDays(Integer dueInDays) {
        this.dueInDays = dueInDays;
    }

    public Integer getDueInMonths() {
        return dueInMonths;
    }

    public void setDueInMonths(Integer dueInMonths) {
        this.dueInMonths = dueInMonths;
    }

    @Override
    public String toString() {
        return "Interval [id=" + id + ", intervalType=" + intervalType + ", dayInInterval=" + dayInInterval
            + ", dueInDays=" + dueInDays + ", dueInMonths=" + dueInMonths + "]";
    }
}

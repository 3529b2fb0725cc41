/*
 * Reports the outcome of converting points into a reward: the reward asked for, whether the
 * conversion succeeded, the resulting point balance and when the response was made. The full
 * constructor stamps the time itself, and equals compares all four fields.
 */
package com.fenrovex.domain.common.gamification;

import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

public class PointConversionResponse {

    Reward askedfor;
    Boolean success;
    Integer newbalance;
    DateTime time;

    public PointConversionResponse() {

    }

    /**
     * time comes from the system clock at construction. Two responses built from the same
     * arguments at different moments are therefore unequal.
     */
    public PointConversionResponse(Reward r, Boolean success, int balance) {
        askedfor = r;
        this.success = success;
        newbalance = balance;
        time = new DateTime(System.currentTimeMillis());
    }

    /**
     * getReward and getAskedfor return the same field, and so do getNewBalance and getNewbalance.
     */
    public Reward getReward() {
        return askedfor;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Integer getNewBalance() {
        return newbalance;
    }


    public Reward getAskedfor() {
        return askedfor;
    }

    public void setAskedfor(Reward askedfor) {
        this.askedfor = askedfor;
    }
    public Integer getNewbalance() {
        return newbalance;
    }

    public void setNewbalance(Integer newbalance) {
        this.newbalance = newbalance;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("askedfor",askedfor).add("success", success).add("newbalance", newbalance).add("time", time).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PointConversionResponse other = (PointConversionResponse) obj;
        // None of the four fields is null-checked. A response made by the no-argument constructor
        // needs every setter called before equals is used on it.
        if(this.askedfor.equals(other.askedfor) == false) return false;
        if(this.success.equals(other.success) == false) return false;
        if(this.newbalance.equals(other.newbalance) == false) return false;
        if(this.time.equals(other.time) == false) return false;
        return true;
    }
}

/*
 * Carries the Reward that points are to be converted into. That Reward is both the constructor
 * argument and the only field.
 */
package com.fenrovex.domain.common.gamification;

import com.fasterxml.jackson.annotation.JsonProperty;

import jersey.repackaged.com.google.common.base.MoreObjects;

public class PointConversionRequest {

    Reward askedfor;

    public PointConversionRequest(Reward r) {
        askedfor = r;

    }

    public PointConversionRequest() {

    }

    @JsonProperty
    public Reward getReward() {
        return askedfor;
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("asked for", askedfor).toString();
    }

    public Reward getAskedfor() {
        return askedfor;
    }

    public void setAskedfor(Reward askedfor) {
        this.askedfor = askedfor;
    }

}

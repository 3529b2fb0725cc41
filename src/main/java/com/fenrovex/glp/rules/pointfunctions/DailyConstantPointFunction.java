/*
 * A PointFunction holding a reward point count and a threshold, both longs taken as given by the
 * constructor.
 */
package com.fenrovex.glp.rules.pointfunctions;

public class DailyConstantPointFunction extends PointFunction {
    long rewardpoints;
    long threshold;

    public DailyConstantPointFunction(long rewardpoints, long threshold) {
        this.rewardpoints = rewardpoints;
        this.threshold = threshold;
    }


}

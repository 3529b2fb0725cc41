/*
 * Stores a reward point count and a threshold, as longs, straight from its constructor arguments.
 */
package com.fenrovex.glp.rules.pointfunctions;

public class MonthlyConstantPointFunction extends PointFunction {
    long rewardpoints;
    long threshold;

    public MonthlyConstantPointFunction(long rewardpoints, long threshold) {
        this.rewardpoints = rewardpoints;
        this.threshold = threshold;
    }
}

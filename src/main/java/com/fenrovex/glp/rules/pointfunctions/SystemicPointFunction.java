/*
 * Stores eventstothreshold and threshold, both longs, exactly as passed to its constructor.
 */
package com.fenrovex.glp.rules.pointfunctions;

public class SystemicPointFunction extends PointFunction {
    long eventstothreshold;
    long threshold;

    public SystemicPointFunction(long eventstothreshold, long threshold) {
        this.eventstothreshold = eventstothreshold;
        this.threshold = threshold;
    }
}

/*
 * Empty abstract base type that the point-function classes extend.
 */
package com.fenrovex.glp.rules.pointfunctions;

public abstract class PointFunction {


}

/*
 * Rounds a Double to two decimal places with HALF_UP rounding, using an exact BigDecimal.
 */
package com.fenrovex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleAmountUtility {
  public static Double computeStrictAmount(Double amount) {
    BigDecimal bd = new BigDecimal(amount);
    bd = bd.setScale(2, RoundingMode.HALF_UP);
    return bd.doubleValue();
  }
}

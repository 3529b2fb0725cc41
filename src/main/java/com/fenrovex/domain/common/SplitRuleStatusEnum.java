/*
 * Four possible statuses of a split rule, held as plain constants.
 */
package com.fenrovex.domain.common;

public enum SplitRuleStatusEnum {
  PENDING,
  APPROVED,
  DECLINED,
  REQUESTING_REMOVAL;
}

/*
 * Lists four subscription levels: free and premium, for users and for parents.
 */
package com.fenrovex.domain.dto;

public enum Subscription {
    USER_FREE,
    USER_PREMIUM,
    PARENT_FREE,
    PARENT_PREMIUM
}

/*
 * Pairs a Badge with the account that earned it and the time it was earned. equals compares the
 * account, the badge and the time without null checks, so all three must be set on this object.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;

import org.joda.time.DateTime;

public class MyBadge {

    Badge badge;
    DateTime earnedon;
    AccountPublicView account;

    public Badge getBadge() {
        return badge;
    }

    /**
     * Stores the references as given. The no-argument constructor leaves all three fields null for
     * the setters to fill.
     */
    public MyBadge(Badge badge, DateTime earnedon, AccountPublicView me) {
        this.badge = badge;
        this.earnedon = earnedon;
        this.account = me;
    }
    public MyBadge() {

    }
    public void setBadge(Badge badge) {
        this.badge = badge;
    }
    public DateTime getEarnedon() {
        return earnedon;
    }
    public void setEarnedon(DateTime earnedon) {
        this.earnedon = earnedon;
    }
    public AccountPublicView getAccount() {
        return account;
    }
    public void setAccount(AccountPublicView account) {
        this.account = account;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MyBadge other = (MyBadge) obj;
        // Two records of the same badge for the same account are unequal when their earned times
        // differ.
        if(this.account.equals(other.account) == false) return false;
        if(this.badge.equals(other.badge) == false) return false;
        if(this.earnedon.equals(other.earnedon) == false) return false;
        return true;
    }



}

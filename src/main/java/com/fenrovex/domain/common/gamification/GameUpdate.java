/*
 * Records one gamification event for an account: a point change or a badge change, with whether it
 * was gained or lost and when it happened. The two constructors that take arguments set type to
 * POINT or BADGE and fill only the matching payload field, leaving the other one null. toString
 * and equals read type to decide which payload to use. The no-argument constructor leaves every
 * field null until the setters fill it.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;

import java.util.Objects;

import jersey.repackaged.com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

public class GameUpdate {



     /**
      * Set only through setUuid. equals compares it and hashCode includes it.
      */
     String uuid;

    AccountPublicView account;

    Action action;

    Type type;

    /**
     * Direction of the change. For point updates the point constructor derives it from the sign of
     * the points.
     */
    public enum Action {
        GAINED,//badge or points
        LOST
    }

    public enum Type {
        POINT,
        BADGE
    }

    /**
     * Time of the event. getEarnedOn and getEarnedon both return this one field.
     */
    DateTime earnedon;

    PointUpdate pointupdate;
    BadgeUpdate badgeupdate;

    public GameUpdate() {
    }


    /**
     * Builds a POINT update and derives action from pu.getPoints(). For example, 5 gives GAINED, 0
     * also gives GAINED, and -3 gives LOST. pu must not be null because its points are read here.
     */
    public GameUpdate(AccountPublicView account, DateTime earnedon, PointUpdate pu) {
        this.account = account;
        this.earnedon = earnedon;
        this.type = Type.POINT;
        this.pointupdate = pu;
        if (pu.getPoints() >= 0)
            action = Action.GAINED;
        else
            action = Action.LOST;
    }

    /**
     * Builds a BADGE update. Unlike the point constructor, action is passed in rather than derived
     * from the payload.
     */
    public GameUpdate(AccountPublicView account, DateTime earnedon, BadgeUpdate bu, Action action) {
        this.account = account;
        this.action = action;
        this.earnedon = earnedon;
        this.type = Type.BADGE;
        this.badgeupdate = bu;
    }





    public AccountPublicView getAccount() {
        return account;
    }


    public DateTime getEarnedOn() {
        return earnedon;
    }

    public Action getAction() {
        return action;
    }

    public DateTime getEarnedon() {
        return earnedon;
    }

    public void setEarnedon(DateTime earnedon) {
        this.earnedon = earnedon;
    }

    public void setAccount(AccountPublicView account) {
        this.account = account;
    }

    public void setAction(Action action) {
        this.action = action;
    }





    @Override
    public String toString() {
        // The payload entry is the badge update's text when type is BADGE and the point update's
        // text in every other case. The payload chosen by type must therefore be non-null.
        return MoreObjects.toStringHelper(this).add("id",uuid).add("account", account).
                add("type",type).add("action", action).add("on", earnedon).
                add("payload", (type== Type.BADGE) ? badgeupdate.toString() : pointupdate.toString()).toString();
    }

    @Override
    public int hashCode() {
        // Folds every field, including both payload fields, using the usual multiply-by-31 scheme.
        // A null field adds 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((account == null) ? 0 : account.hashCode());
        result = prime * result + ((action == null) ? 0 : action.hashCode());
        result = prime * result + ((badgeupdate == null) ? 0 : badgeupdate.hashCode());
        result = prime * result + ((earnedon == null) ? 0 : earnedon.hashCode());
        result = prime * result + ((pointupdate == null) ? 0 : pointupdate.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GameUpdate other = (GameUpdate) obj;
        // account, action, earnedon and type are compared without null checks, so both objects
        // must have them set.
        if (this.account.equals(other.account) == false)
            return false;
        if (this.action.equals(other.action) == false)
            return false;
        if (this.earnedon.equals(other.earnedon) == false)
            return false;
        if (this.type.equals(other.type) == false)
            return false;
        // Only the payload that matches type is compared. For a BADGE update the point payload is
        // ignored, and for a POINT update the badge payload is ignored.
        if(this.type.equals(Type.BADGE) && this.badgeupdate.equals(other.badgeupdate) == false)
            return false;
        if(this.type.equals(Type.POINT) && this.pointupdate.equals(other.pointupdate) == false)
            return false;
        // the constructors leave uuid unset, so it may be null here
        if(Objects.equals(this.uuid, other.uuid) == false)
            return false;
        return true;
    }

    public Type getType() {
        return type;
    }

    /**
     * Changing type does not move or clear either payload field. toString and equals will then
     * read the payload that matches the new type.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public PointUpdate getPointupdate() {
        return pointupdate;
    }

    public void setPointupdate(PointUpdate pointupdate) {
        this.pointupdate = pointupdate;
    }

    public BadgeUpdate getBadgeupdate() {
        return badgeupdate;
    }

    public void setBadgeupdate(BadgeUpdate badgeupdate) {
        this.badgeupdate = badgeupdate;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


}

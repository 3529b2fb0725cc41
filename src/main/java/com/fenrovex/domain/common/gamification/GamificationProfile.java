/*
 * Holds one account's gamification state: its status level, point total, earned badges and
 * leaderboard positions. The account constructor starts with level MEMBER, 0 points, an empty
 * badge list and an empty LeaderBoards tied to the same account. The no-argument constructor
 * leaves all of these null.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class GamificationProfile {

    private AccountPublicView account;

    private Status status;

    private Integer points;


    private List<EarnedBadge> badgemap;

    private LeaderBoards leaderboards;



    public GamificationProfile () {

    }

    public GamificationProfile(AccountPublicView acct) {
        this.account = acct;
        status = new Status(acct, Status.Level.MEMBER);
        points = 0;
        badgemap = new ArrayList<EarnedBadge>();
        leaderboards = new LeaderBoards(account);
    }

    @JsonProperty
    public AccountPublicView getAccount() {
        return account;
    }

    public void setAccount(AccountPublicView account) {
        this.account = account;
    }

    /**
     * Reads the level through status, so status must be set first. After the no-argument
     * constructor that means calling setStatus.
     */
    @JsonProperty
    public Status.Level getLevel() {
        return status.level;
    }

    /**
     * Writes into the held Status object, so anyone sharing that object sees the new level.
     */
    public void setLevel(Status.Level level) {
        status.level = level;
    }

    @JsonProperty
    public Integer getPoints() { return points; }

    public void setPoints(Integer points) {
        this.points = points;
    }

    /**
     * getBadges and getBadgemap return the same list object, so changes made through either one
     * show in this profile.
     */
    @JsonProperty
    public List<EarnedBadge> getBadges() {
        return badgemap;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<EarnedBadge> getBadgemap() {
        return badgemap;
    }

    public void setBadgemap(List<EarnedBadge> badgemap) {
        this.badgemap = badgemap;
    }

    public LeaderBoards getLeaderboards() {
        return leaderboards;
    }

    public void setLeaderboards(LeaderBoards leaderboards) {
        this.leaderboards = leaderboards;
    }

}

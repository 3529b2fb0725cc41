/*
 * Holds one account's standing across several named leaderboards as a map from board name to a
 * State of position and points. The addBoard overloads bring in data from a raw pair, from a
 * LeaderBoard.State, or from a whole LeaderBoard. The last two each check in their own way that
 * the data belongs to this account. The Builder collects LeaderBoard.State entries and passes them
 * through the State overload on build, and equals and hashCode cover both the account and the map.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderBoards {

    /**
     * Keyed by board name, so adding the same board again keeps only the latest State.
     */
    private HashMap<String, State> myboards;

    private AccountPublicView account;

    static Logger logger = LoggerFactory.getLogger(LeaderBoards.class);

    public LeaderBoards() {
        this.myboards = new HashMap<>();
    }

    public LeaderBoards(AccountPublicView account) {
        this.account = account;
        this.myboards = new HashMap<>();
    }

    /**
     * Stores the pair with no account check. A repeated boardname replaces the earlier State.
     */
    public void addBoard(String boardname, int position, int points) {
        this.myboards.put(boardname, new State(position, points));
    }

    /**
     * Accepts the state only when its account's display name equals this account's display name.
     * Otherwise it logs an error and drops the state. This overload matches by display name, while
     * LeaderBoard.isFor matches by id.
     */
    public void addBoard(String boardname, LeaderBoard.State lbs) {
        if (lbs.act.getDisplayName().compareTo(account.getDisplayName()) != 0) {
            logger.error("couldn't add:" + lbs.toString());
        } else {
            this.myboards.put(boardname, new State(lbs.position, lbs.points));
        }
    }

    /**
     * Copies the owner's own position and points when the board is for this account by id.
     * getState returns null when the board has no entry for its owner, so that entry must exist.
     */
    public void addBoard(LeaderBoard lb) {
        if (lb.isFor(account)) {
            this.myboards.put(lb.boardname, new State(lb.getState().position, lb.getState().points));
        }
    }

    /**
     * getmyboards and getMyboards return the same map object.
     */
    @JsonProperty
    public HashMap<String, State> getmyboards() {
        return myboards;
    }

    @JsonProperty
    public AccountPublicView getAccount() {
        return account;
    }

    public String stateString() {
        StringBuilder sb = new StringBuilder();
        Joiner.MapJoiner j = Joiner.on(";").withKeyValueSeparator(" -> ");
        j.appendTo(sb, myboards);
        return sb.toString();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("who", account).add("boards", stateString()).toString();
    }


    /**
     * Per-board position and points without an account, because the enclosing object already holds
     * the account.
     */
    public static class State {
        Integer position;
        Integer points;

        /**
         * The int parameters cannot carry null. Only the no-argument constructor leaves both
         * fields null.
         */
        public State(int position, int points) {
            this.position = position;
            this.points = points;
        }

        public State() {

        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("position", position).add("points", points).toString();
        }

        /**
         * Compares both fields null-safely, matching the fields that hashCode below uses.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            State other = (State) obj;
            return Objects.equals(position, other.position) && Objects.equals(points, other.points);
        }

        @Override
        public int hashCode() {
            return Objects.hash(position, points);
        }

        public Integer getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }

        public Integer getPoints() {
            return points;
        }

        public void setPoints(Integer points) {
            this.points = points;
        }
    }


    /**
     * Collects LeaderBoard.State entries by table name until build is called. A repeated name
     * replaces the earlier entry.
     */
    public static class Builder {
        HashMap<String, LeaderBoard.State> toadd;
        AccountPublicView act;


        public Builder(AccountPublicView act) {
            toadd = new HashMap<>();
            this.act = act;
        }

        public Builder addState(String tablename, LeaderBoard.State s) {
            toadd.put(tablename, s);
            return this;
        }

        /**
         * This method takes points before position, but the LeaderBoard.State constructor takes
         * position before points. The call swaps them back, so addState("x", 40, 2) stores
         * position 2 and points 40.
         */
        public Builder addState(String tablename, int points, int position) {
            toadd.put(tablename, new LeaderBoard.State(act, position, points));
            return this;
        }


        /**
         * Each collected state goes through addBoard, so a state whose account's display name
         * differs from act is logged and left out.
         */
        public LeaderBoards build() {
            LeaderBoards lb = new LeaderBoards(act);
            for (String s : toadd.keySet()) {
                lb.addBoard(s, toadd.get(s));
            }
            return lb;
        }

    }

    public HashMap<String, State> getMyboards() {
        return myboards;
    }

    public void setMyboards(HashMap<String, State> myboards) {
        this.myboards = myboards;
    }

    public void setAccount(AccountPublicView account) {
        this.account = account;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((account == null) ? 0 : account.hashCode());
        result = prime * result + ((myboards == null) ? 0 : myboards.hashCode());
        return result;
    }

    /**
     * Compares the board maps key by key in both directions. States are compared by position and
     * points.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LeaderBoards other = (LeaderBoards) obj;
        // account is compared without a null check, so it must be set on this object.
        if(this.account.equals(other.account) == false)
            return false;
        for(String key : this.myboards.keySet()) {
            if(other.myboards.containsKey(key) == false)
                return false;
            if(this.myboards.get(key).equals(other.myboards.get(key)) == false)
                return false;
        }
        // The first loop catches keys missing from other, and this loop catches keys that only
        // other has.
        for(String key : other.myboards.keySet()) {
            if(this.myboards.containsKey(key) == false)
                return false;
            if(other.myboards.get(key).equals(this.myboards.get(key)) == false)
                return false;
        }
        return true;
    }
}

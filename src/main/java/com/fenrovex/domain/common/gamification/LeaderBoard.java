/*
 * Holds one named leaderboard as seen by one owning account: a map from each listed account to its
 * State of position and points. getPosition, getState and hasStateForUser look up the owner's own
 * entry, and orderedList returns every entry sorted by position. The Builder collects states and
 * adds them to a new board in insertion order. compare sorts boards by the owner's position, and a
 * board without an entry for its owner sorts last.
 */
package com.fenrovex.domain.common.gamification;

import com.fenrovex.domain.common.AccountPublicView;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.PriorityQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderBoard implements Comparator<LeaderBoard> {

    String boardname;

    AccountPublicView account;

    /**
     * Keyed by each State's act, so a second State for the same account replaces the first.
     */
    HashMap<AccountPublicView, State> mystate;

    static Logger logger = LoggerFactory.getLogger(LeaderBoard.class);





    public LeaderBoard(String boardname, AccountPublicView account) {
        this.boardname = boardname;

        this.mystate = new HashMap<>();
        this.account = account;
    }



    public LeaderBoard() {
        mystate = new HashMap<>();
    }



    /**
     * s.act becomes the map key, so it must be set before the State is added.
     */
    public void addState(State s) {
        this.mystate.put(s.act, s);
    }

    /**
     * Looks up the owner's State and returns its position. compare orders boards by this value.
     */
    public Integer getPosition() {
        if (mystate.containsKey(account))
            return mystate.get(account).position;
        else return Integer.MAX_VALUE; //ensure this is at the bottom of the list
    }

    public Boolean hasStateForUser() {
        return mystate.containsKey(account);
    }

    /**
     * Matches on getId alone, so two different AccountPublicView objects with equal ids count as
     * the same account. mystate lookups use the key's own equals and hashCode instead.
     */
    public Boolean isFor(AccountPublicView otheraccount) {
        if (account.getId().compareTo(otheraccount.getId()) ==0) {
            return true;
        }
        else return false;
    }

    public State getState() {
        if (mystate.containsKey(account)) {
            return mystate.get(account);
        } else return null;
    }

    /**
     * Copies every State into a PriorityQueue, which orders them by State.compareTo, that is, by
     * position. It then polls them out one at a time, so positions 3, 1, 2 come back as 1, 2, 3.
     * Every State needs a non-null position for these comparisons.
     */
    public ArrayList<State> orderedList() {
        PriorityQueue<State> pq = new PriorityQueue<>();

        for (AccountPublicView s : mystate.keySet()) {
            pq.add(mystate.get(s));
        }

        ArrayList<State> toreturn = new ArrayList<>(pq.size());

        while(pq.isEmpty() == false)
            toreturn.add(pq.poll());
        return toreturn;
    }

    /**
     * Uses Guava's MapJoiner to render each entry as "key -> value", with entries separated by
     * ";", in the HashMap's iteration order.
     */
    public String stateString() {
        StringBuilder sb = new StringBuilder();
        Joiner.MapJoiner j = Joiner.on(";").withKeyValueSeparator(" -> ");
        j.appendTo(sb, mystate);
        return sb.toString();
    }

    @Override
    public String toString() {
        // account is dereferenced here, so it must be set.
        return MoreObjects.toStringHelper(this).add("boardname",boardname).add("username", account.toString()).add("state", stateString()).toString();
    }



    /**
     * One account's standing on a board: its position and points.
     */
    public static class State implements Comparable<State> {
        Integer position;
        Integer points;
        AccountPublicView act;

        public State(AccountPublicView displayname, Integer position, Integer points) {
            this.position = position;
            this.act = displayname;
            this.points = points;
        }

        public State() {

        }


        /**
         * Orders by position only, so two States with the same position compare as 0 even when
         * their points differ.
         */
        @Override
        public int compareTo(State arg0) {
            return this.position.compareTo(arg0.position);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("position", position).add("account", act).add("points",points).toString();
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

        public AccountPublicView getAct() {
            return act;
        }

        public void setAct(AccountPublicView act) {
            this.act = act;
        }

        /**
         * Compares account, points and position without null checks, so all three must be set on
         * this object.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            State other = (State) obj;
            if(act.equals(other.act) == false)
                return false;
            if(points.equals(other.points) == false)
                return false;
            if(position.equals(other.position) == false)
                return false;
            return true;
        }
    }

    /**
     * Subtracts the owners' positions. A board at position 2 against one at position 5 gives -3,
     * so the first sorts earlier.
     */
    @Override
    public int compare(LeaderBoard o1, LeaderBoard o2) {
        return o1.getPosition() - o2.getPosition();
    }


    /**
     * Keeps States in insertion order and applies them to the new board in that order. When two
     * States share an account, the one added last wins.
     */
    public static class Builder {
        String learderboadname;
        LinkedList<State> states;
        AccountPublicView act;


        public Builder(String leaderboardname, AccountPublicView account) {
            learderboadname = leaderboardname;
            act = account;
            states = new LinkedList<>();
        }

        public Builder addstate(State s) {
            states.add(s);
            return this;
        }


        public LeaderBoard build() {
            LeaderBoard lb = new LeaderBoard(learderboadname, act);
            for(State s:states) {
                lb.addState(s);
            }
            return lb;
        }



    }

    public static enum Classification {SOCIAL, REFERRAL, RESPONSIBILLER };

    public static enum Grouping {INDIVIDUAL, HOUSEHOLD, FUNFUND };

    public String getBoardname() {
        return boardname;
    }

    public void setBoardname(String boardname) {
        this.boardname = boardname;
    }

    public AccountPublicView getAccount() {
        return account;
    }

    public void setAccount(AccountPublicView account) {
        this.account = account;
    }

    public HashMap<AccountPublicView, State> getMystate() {
        return mystate;
    }

    public void setMystate(HashMap<AccountPublicView, State> mystate) {
        this.mystate = mystate;
    }



}

/*
 * Tracks one account's friends keyed by account id, each with a relevance weight, and produces a
 * weight-sorted list of them for DTO output. updateFriend bumps a known friend or adds a new one,
 * while the addFriend overloads insert or replace entries without bumping. Ordering is computed on
 * demand by draining a priority queue, and the DTO conversions go through one shared Orika mapper.
 */
package com.fenrovex.domain.common;

import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fenrovex.domain.dto.FriendListDto;
import com.fenrovex.utils.DtoDomainMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import ma.glasnost.orika.MapperFacade;

public class FriendList {
    /**
     * Keys are AccountPublicView ids, so one entry exists per id; the map is null after the no-arg
     * constructor until setFriends or mapping fills it.
     */
    HashMap<String, Friend> friends;
    AccountPublicView me;
    static MapperFacade mapper = DtoDomainMapper.INSTANCE;

    /**
     * Leaves both fields null; the friend-changing methods dereference the map, so friends must be
     * set first.
     */
    public FriendList() {
    }

    public FriendList(AccountPublicView me) {
        this.me = me;
        this.friends = new HashMap<String, Friend>();
    }

    public static FriendList fromFriendListDto(FriendListDto fld) {
        // The mapper builds the instance, so how the DTO's friend list becomes the keyed map
        // depends on its configuration.
        FriendList fl = mapper.map(fld, FriendList.class);
        return fl;
    }

    public FriendListDto toFriendListDto() {
        FriendListDto dto = new FriendListDto();
        dto.setMe(mapper.map(me, AccountPublicViewDto.class));
        // Friends are written in getOrderedList order, so the DTO list is sorted even though the
        // map itself has no order.
        dto.setFriends(mapper.mapAsList(getOrderedList(),
                AccountPublicViewDto.class));
        return dto;
    }

    /**
     * Increases the relevancy of a known friend, or adds the given account
     * as a new friend.
     *
     * @param friend
     */
    public void updateFriend(AccountPublicView friend) {
        // Lookup is by id, so a different view object with the same id counts as the known friend.
        if (this.friends.containsKey(friend.getId())) {
            this.friends.get(friend.getId()).update();
        } else {
            System.out.println("adding:" + friend.getId());
            int size = this.friends.size();
            this.friends.put(friend.getId(), new Friend(me, friend));
            int postsize = this.friends.size();
            System.out.println(String.format("%d<%d?", size, postsize));
            System.out.println();
        }
    }

    /**
     * Both branches store f under its friend's id, replacing any existing entry and its weight.
     */
    public void addFriend(Friend f) {
        if (this.friends.containsKey(f.friend)) {
            this.friends.put(f.friend.getId(), f);
        } else {
            this.friends.put(f.friend.getId(), f);
        }
    }

    public void addFriend(AccountPublicView f) {
        // Adds only when the id is absent, so an existing friend keeps its weight untouched.
        if (!this.friends.containsKey(f.getId())) {
            this.friends.put(f.getId(), new Friend(me, f));
        }
    }

    public List<AccountPublicView> getOrderedList() {
        // The queue is rebuilt from the map values on every call; the map itself is not changed.
        PriorityQueue<APVWrapper> pq = new PriorityQueue<APVWrapper>();
        for (Friend friend : friends.values()) {
            pq.add(new APVWrapper(friend));
        }
        List<AccountPublicView> views = new ArrayList<AccountPublicView>(
                pq.size());
        while (!pq.isEmpty()) {
            // Polling yields the smallest element by compareTo, which is negated, so with ids a,
            // b, c weighted 5, 3, 3 the list is a, c, b.
            views.add(pq.poll().apv);
        }
        return views;
    }

    // Orders by descending weight, then by descending id.
    private static class APVWrapper implements Comparable<APVWrapper> {
        AccountPublicView apv;
        Integer weight;

        APVWrapper(Friend f) {
            this.apv = f.friend;
            this.weight = f.weight;
        }

        @Override
        public int compareTo(APVWrapper that) {
            if (this.weight.compareTo(that.weight) != 0) {
                int i = this.weight.compareTo(that.weight);
                return -i;
            }
            int i = this.apv.getId().compareTo(that.apv.getId());
            return -i;

        }
    }

    public HashMap<String, Friend> getFriends() {
        return friends;
    }

    public void setFriends(HashMap<String, Friend> friends) {
        this.friends = friends;
    }

    public AccountPublicView getMe() {
        return me;
    }

    public void setMe(AccountPublicView me) {
        this.me = me;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the HashMap's own hash, which sums entry hashes and so does not depend on insertion
        // order.
        result = prime * result + ((friends == null) ? 0 : friends.hashCode());
        result = prime * result + ((me == null) ? 0 : me.hashCode());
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
        FriendList other = (FriendList) obj;
        // The map is compared by size and then entry by entry, so both lists must hold the same
        // friends.
        if (friends == null) {
            if (other.friends != null)
                return false;
        } else {
            if (other.friends == null)
                return false;
            if (friends.size() != other.friends.size())
                return false;
            System.out.println("testing friends, #" + this.friends.size());
            for (String apv : friends.keySet()) {
                if (!other.friends.containsKey(apv)) {
                    return false;
                }
                if (!this.friends.get(apv).equals(other.friends.get(apv))) {
                    return false;
                }
            }
        }
        if (me == null) {
            if (other.me != null)
                return false;
        } else if (!me.equals(other.me))
            return false;
        return true;
    }

    public String friendstring() {
        String out = "";
        // Iterates in HashMap order, so the text order is unspecified; two friends give "f1 | f2 |
        // " with a trailing separator.
        for (Friend f : friends.values()) {
            out += f + " | ";
        }
        return out;
    }

    @Override
    public String toString() {
        return "FriendList [friends=" + friendstring() + ", me=" + me + "]";
    }
}

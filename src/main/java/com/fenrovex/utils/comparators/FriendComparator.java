/*
 * Orders friend records by weight, then by the friend's id to break ties, and returns 0 straight
 * away for objects that are equal.
 */
package com.fenrovex.utils.comparators;

import com.fenrovex.db.domain.FriendDbObject;

import java.util.Comparator;

public class FriendComparator implements Comparator<FriendDbObject> {

		@Override
		public int compare(FriendDbObject f1, FriendDbObject f2) {
			if (f1.equals(f2)){
				return 0;
			}
			if (f1.getWeight().compareTo(f2.getWeight()) != 0){
				return f1.getWeight().compareTo(f2.getWeight());
			}
			// Two records with equal weight but different friend ids are still ordered, so sorted
			// sets do not drop either one as a duplicate.
			return f1.getFriend().getId().compareTo(f2.getFriend().getId());
		}
}

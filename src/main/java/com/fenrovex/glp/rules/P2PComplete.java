/*
 * Holds one completed peer-to-peer exchange: the accounts taking part and its start and end times.
 * Equality compares the account list with its own equals, so order and element equality both
 * count. Times are compared by instant through compareTo, so the same moment seen in two time
 * zones still counts as equal.
 */
package com.fenrovex.glp.rules;

import com.fenrovex.domain.common.AccountPublicView;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class P2PComplete {
	ArrayList<AccountPublicView> accounts;
	DateTime started;
	DateTime ended;
	
	public P2PComplete(){}
	public P2PComplete(ArrayList<AccountPublicView> participants,DateTime started,DateTime ended)
	{
		this.accounts=participants;
		this.started=started;
		this.ended=ended;
	}
	public ArrayList<AccountPublicView> getAccounts() {
		return accounts;
	}
	public void setAccounts(ArrayList<AccountPublicView> accounts) {
		this.accounts = accounts;
	}

	public DateTime getStarted() {
		return started;
	}
	public void setStarted(DateTime started) {
		this.started = started;
	}
	public DateTime getEnded() {
		return ended;
	}
	public void setEnded(DateTime ended) {
		this.ended = ended;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accounts == null) ? 0 : accounts.hashCode());
		result = prime * result + ((ended == null) ? 0 : ended.hashCode());
		result = prime * result + ((started == null) ? 0 : started.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Each failed field check prints a note to standard output before returning false.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		P2PComplete other = (P2PComplete) obj;
		if (accounts == null) {
			if (other.accounts != null)
				return false;
		} else if (!accounts.equals(other.accounts))
			{
			System.out.println("accounts not equal");
			return false;
			}
		if (ended == null) {
			if (other.ended != null)
				return false;
		} else if (other.ended == null) {
			return false;
		} else if (ended.compareTo(other.ended)!=0) {
			System.out.println(String.format("ended not equal\n\t%s\n\t%s",ended.toString(),other.ended.toString()));
			System.out.println("why");
			System.out.println(ended.compareTo(other.ended));
			return false;
		}
		
		if (started == null) {
			if (other.started != null)
				return false;
		} else if (other.started == null) {
			return false;
		} else if (started.compareTo(other.started)!=0) {
			System.out.println("started not equal");
			return false;
		}
		return true;
	}
}

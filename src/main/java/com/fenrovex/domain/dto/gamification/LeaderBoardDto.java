/*
 * Holds one named leaderboard as seen from an account, with a map from each listed account to that
 * account's position, points and account details in the nested StateDto. The map starts empty
 * rather than null, and equality compares the name, the account and then the map entry by entry.
 */
package com.fenrovex.domain.dto.gamification;

import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class LeaderBoardDto {
	String boardname;
	AccountPublicViewDto account;
	/**
	 * Keys are AccountPublicViewDto objects, so lookups depend on that type's equals and hashCode.
	 */
	HashMap<AccountPublicViewDto, StateDto> mystate = new HashMap<>();

	@JsonProperty
	public String getBoardname() {
		return boardname;
	}

	public void setBoardname(String boardname) {
		this.boardname = boardname;
	}
	@JsonProperty
	public AccountPublicViewDto getAccount() {
		return account;
	}

	public void setAccount(AccountPublicViewDto account) {
		this.account = account;
	}
	@JsonProperty
	public HashMap<AccountPublicViewDto, StateDto> getMystate() {
		return mystate;
	}

	public void setMystate(HashMap<AccountPublicViewDto, StateDto> mystate) {
		this.mystate = mystate;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LeaderBoardDto that = (LeaderBoardDto) obj;
		if(!this.boardname.equals(that.boardname))
				return false;
		if(!this.account.equals(that.account))
				return false;
		
		// Every key in this map must also exist in that map with an equal value; because equals is
		// called on this map's value, no value here may be null.
		for(AccountPublicViewDto key : this.mystate.keySet())
		{
			if(!that.mystate.containsKey(key))
				return false;
			
			if(!this.mystate.get(key).equals(that.mystate.get(key)))
				return false;
		}
		
		// This reverse pass catches keys found only in that map, such as a board that lists one
		// extra account.
		for(AccountPublicViewDto key : that.mystate.keySet())
		{
			if(!this.mystate.containsKey(key))
				return false;
			
			if(!that.mystate.get(key).equals(this.mystate.get(key)))
				return false;
		}

		return true;
	}

	/**
	 * Position, points and account for one board entry; the no-argument constructor lets Jackson
	 * create it before calling the setters.
	 */
	public static class StateDto {

		 Integer position;
		 Integer points;
		 AccountDto act;
		
		@JsonProperty
		 public Integer getPosition() {
			return position;
		}
		public void setPosition(Integer position) {
			this.position = position;
		}
		@JsonProperty
		public Integer getPoints() {
			return points;
		}
		public void setPoints(Integer points) {
			this.points = points;
		}
		@JsonProperty
		public AccountDto getAct() {
			return act;
		}
		public void setAct(AccountDto act) {
			this.act = act;
		}
		public StateDto() {
			
		}
		 
		/**
		 * Compares points, then position, then account; all three must be non-null on this object.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StateDto that = (StateDto) obj;
			if(!this.points.equals(that.points))
					return false;
			if(!this.position.equals(that.position))
					return false;
			if(!this.act.equals(that.act))
					return false;
			return true;
		}
		 
		
		
	}
}

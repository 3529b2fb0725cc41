/*
 * Serializable record of one user activity and when it happened, which converts to and from a
 * LoginDto through the shared Orika DTO mapper. The no-argument constructor gives a blank record
 * stamped with the current time. The three-argument constructor and the setters store values as
 * given.
 */
package com.fenrovex.csr.security.domain.common;

import com.fenrovex.csr.security.domain.dto.LoginDto;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import ma.glasnost.orika.MapperFacade;

public class Audit implements Serializable {
	private static final MapperFacade  DTO_MAPPER     = DtoDomainMapper.INSTANCE;
    private static final MapperFacade  DB_MAPPER      = DomainDbObjectMapper.INSTANCE;

	private static final long serialVersionUID = -2398566069759867258L;
	private String user_id;
	private String activity;
	private Date activityDate;
	
	/**
	 * Blank strings and the current time mean a new instance has no null fields until a setter or
	 * the mapper sets one.
	 */
	public Audit () {
		user_id = "";
		activity = "";
		activityDate = Calendar.getInstance().getTime();
	}
	/**
	 * @param user_id
	 * @param activity
	 * @param activityDate
	 */
	public Audit(String user_id, String activity, Date activityDate) {
		// Nothing is checked here, so null values are kept as they are.
		this.user_id = user_id;
		this.activity = activity;
		this.activityDate = activityDate;
	}
	/**
	 * @return the user_id
	 */
	public String getUser_id() {
		return user_id;
	}
	
	/**
	 * @param user_id the user_id to set
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * @return the activity
	 */
	public String getActivity() {
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(String activity) {
		this.activity = activity;
	}
	/**
	 * @return the activityDate
	 */
	public Date getActivityDate() {
		return activityDate;
	}
	/**
	 * @param activityDate the activityDate to set
	 */
	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}
	
	@Override
	public String toString() {
		return "Audit[user_id=" + user_id + ", activity=" + activity + ", activityDate=" + activityDate + "]";
	}

    /**
     * Builds a new Audit from the DTO. Which fields carry over depends on how the DTO mapper is
     * configured.
     */
    public static Audit fromDtoObject(LoginDto loginDto) {
        Audit login = DTO_MAPPER.map(loginDto, Audit.class);
        return login;
    }

    /**
     * Maps this record into a new LoginDto. The Audit itself is not changed.
     */
    public LoginDto toDto() {
        return DTO_MAPPER.map(this, LoginDto.class);
    }

}

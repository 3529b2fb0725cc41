/*
 * Implements GamificationProfileService by converting each incoming AccountPublicViewDto to an
 * AccountPublicView with Orika's DtoDomainMapper and delegating to GamificationProfileServiceDao.
 * getGamificationProfile combines this class's own status and badge lists into one
 * GamificationProfileDto.
 */
package com.fenrovex.glp.gamificationprofile.service.impl;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.gamification.BadgeLWFamily;
import com.fenrovex.domain.common.gamification.GamificationProfile;
import com.fenrovex.domain.common.gamification.Status;
import com.fenrovex.domain.common.gamification.StatusBadgeLW;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fenrovex.glp.gamificationprofile.service.GamificationProfileService;
import com.fenrovex.glp2.core.GamificationProfileDto;
import com.fenrovex.utils.DtoDomainMapper;

import java.util.List;

import ma.glasnost.orika.MapperFacade;

public class GameificationProfileServiceImpl implements GamificationProfileService {

	GamificationProfileServiceDao gpsd = new GamificationProfileServiceDao();
	
	/**
	 * Maps DTOs to domain views; each method maps its argument anew, so no mapped view is kept
	 * between calls.
	 */
	private final MapperFacade domainMapper = DtoDomainMapper.INSTANCE;
	
	/**
	 * Not part of the interface; returns a new GamificationProfile built for the mapped account.
	 */
	public GamificationProfile getGameAccount(AccountPublicViewDto accountDto){
		AccountPublicView account = domainMapper.map(accountDto, AccountPublicView.class);
		return gpsd.getGameAccount(account);
	}

	@Override
	public List<BadgeLWFamily> getMyBadges(AccountPublicViewDto user) {
		AccountPublicView account = domainMapper.map(user, AccountPublicView.class);
		return gpsd.getMyBadges(account);
	}

	@Override
	public List<StatusBadgeLWFamily> getMyStatus(AccountPublicViewDto user) {
		AccountPublicView account = domainMapper.map(user, AccountPublicView.class);
		return gpsd.getMyStatus(account);
	}

	@Override
	public void putSocial(AccountPublicViewDto user, String socialurl) {
		AccountPublicView account = domainMapper.map(user, AccountPublicView.class);
		gpsd.putSocial(account, socialurl);
		
	}

	@Override
	public GamificationProfileDto getGamificationProfile(AccountPublicViewDto apv) {
		// Status and badge lists come through this class's own methods, each mapping the DTO
		// separately; the original apv DTO, not a mapped copy, is passed to the constructor and is
		// the object whose status is set below.
		GamificationProfileDto gp =  new GamificationProfileDto(apv,this.getMyStatus(apv), this.getMyBadges(apv));
		
		// Copies the computed level onto the caller's apv as a side effect; any level not listed
		// leaves the status unchanged.
		if(gp.getMyLevel()== StatusBadgeLW.Level.GOLD)
			apv.setStatus(Status.Level.GOLD);
		else if(gp.getMyLevel()== StatusBadgeLW.Level.SILVER)
			apv.setStatus(Status.Level.SILVER);
		else if(gp.getMyLevel()== StatusBadgeLW.Level.BRONZE)
			apv.setStatus(Status.Level.BRONZE);
		else if(gp.getMyLevel()== StatusBadgeLW.Level.PLATINUM)
			apv.setStatus(Status.Level.PLATINUM);		
		else if(gp.getMyLevel() == StatusBadgeLW.Level.MEMBER){
			apv.setStatus(Status.Level.MEMBER);
		}
		return gp;
	}

	
	
}

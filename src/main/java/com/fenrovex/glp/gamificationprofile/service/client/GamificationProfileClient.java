/*
 * Implements GamificationProfileService by forwarding every call unchanged to a
 * GameificationProfileServiceImpl held in gpsi, so callers can depend on the interface alone.
 */
package com.fenrovex.glp.gamificationprofile.service.client;

import com.fenrovex.domain.common.gamification.BadgeLWFamily;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fenrovex.glp.gamificationprofile.service.GamificationProfileService;
import com.fenrovex.glp.gamificationprofile.service.impl.GameificationProfileServiceImpl;
import com.fenrovex.glp2.core.GamificationProfileDto;

import java.util.List;

public class GamificationProfileClient implements GamificationProfileService{
	
	/**
	 * Created along with the client and used for all of its calls; the impl in turn creates its
	 * own GamificationProfileServiceDao.
	 */
	GameificationProfileServiceImpl gpsi = new GameificationProfileServiceImpl();
	
	
	@Override
	public List<BadgeLWFamily> getMyBadges(AccountPublicViewDto user) {
		return gpsi.getMyBadges(user);
	}

	@Override
	public List<StatusBadgeLWFamily> getMyStatus(AccountPublicViewDto user) {
		return gpsi.getMyStatus(user);
	}

	@Override
	public void putSocial(AccountPublicViewDto user, String socialurl) {
		gpsi.putSocial(user, socialurl);
		
	}

	@Override
	public GamificationProfileDto getGamificationProfile(AccountPublicViewDto apv){
		return gpsi.getGamificationProfile(apv);
	}
	
	

}

/*
 * Declares the gamification profile operations, each keyed by an AccountPublicViewDto: badge and
 * status families, a social URL, and a combined profile built from them.
 */
package com.fenrovex.glp.gamificationprofile.service;

import com.fenrovex.domain.common.gamification.BadgeLWFamily;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fenrovex.glp2.core.GamificationProfileDto;

import java.util.List;

public interface GamificationProfileService {

	List<BadgeLWFamily> getMyBadges(AccountPublicViewDto user);

	List<StatusBadgeLWFamily> getMyStatus(AccountPublicViewDto user);

	void putSocial(AccountPublicViewDto user, String socialurl);

	GamificationProfileDto getGamificationProfile(AccountPublicViewDto apv);

}

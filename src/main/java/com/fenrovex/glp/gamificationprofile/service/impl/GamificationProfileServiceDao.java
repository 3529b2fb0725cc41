/*
 * Serves gamification data for an account from fixed objects in SampleDomainObjects. Most methods
 * ignore their arguments: getGameAccount, getLeaderBoard, getPointProgress and getPointHistogram
 * build objects around the given account, and convertpoints echoes the request's reward. List and
 * map results are fresh collections on each call, but their elements are the shared
 * SampleDomainObjects instances themselves.
 */
package com.fenrovex.glp.gamificationprofile.service.impl;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.gamification.Badge;
import com.fenrovex.domain.common.gamification.BadgeLWFamily;
import com.fenrovex.domain.common.gamification.EarnedBadge;
import com.fenrovex.domain.common.gamification.EarningBadge;
import com.fenrovex.domain.common.gamification.GameUpdate;
import com.fenrovex.domain.common.gamification.GamificationProfile;
import com.fenrovex.domain.common.gamification.LeaderBoard;
import com.fenrovex.domain.common.gamification.PointConversionRequest;
import com.fenrovex.domain.common.gamification.PointConversionResponse;
import com.fenrovex.domain.common.gamification.PointHistogram;
import com.fenrovex.domain.common.gamification.PointProgress;
import com.fenrovex.domain.common.gamification.Reward;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.common.gamification.StatusProgress;
import com.fenrovex.test.SampleDomainObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//returns sample data only

public class GamificationProfileServiceDao {

	public GamificationProfile getGameAccount(AccountPublicView account) {
		return new GamificationProfile(account);
	}

	public Map<Badge.Category, List<EarnedBadge>> getBadgesbyCategory(AccountPublicView account) {
		HashMap<Badge.Category, List<EarnedBadge>> mymap = new HashMap<Badge.Category, List<EarnedBadge>>();
		List<EarnedBadge> toadd = new ArrayList<EarnedBadge>();
		toadd.add(SampleDomainObjects.EARNEDBADGE);
		// Keys the single entry by the first category of the earned badge's Badge; get(0) throws
		// if that badge has no categories.
		mymap.put(SampleDomainObjects.EARNEDBADGE.getBadge().getCategories().get(0), toadd);
		return mymap;
	}

	public Map<Badge.Category, EarningBadge> getUpcommingBadges(AccountPublicView account) {
		HashMap<Badge.Category,EarningBadge> badges = new HashMap<Badge.Category,EarningBadge>();
		// Likewise keyed by the first eligible type of the earning badge.
		badges.put(SampleDomainObjects.EARNINGBADGE.getEligibleTypes().get(0), SampleDomainObjects.EARNINGBADGE);
		return badges;
	}

	public LeaderBoard getLeaderBoard(AccountPublicView account, String leaderBoardName) {
		// The caller is added as the second of three states, between GACCOUNT2 and GACCOUNT3,
		// under the requested board name.
		LeaderBoard lb = new LeaderBoard.Builder(leaderBoardName, account)
				.addstate(new LeaderBoard.State(SampleDomainObjects.GACCOUNT2, 1, 100))
				.addstate(new LeaderBoard.State(account, 2, 98))
				.addstate(new LeaderBoard.State(SampleDomainObjects.GACCOUNT3, 3, 96))
				.build();
		
		return lb;

	}

	public PointProgress getPointProgress(AccountPublicView account) {
		// Progress is built from a fixed 100 test points and the shared earning badge.
		PointProgress pp = new PointProgress.Builder(account)
		.addTestPoints(100L)
		.addUpcommingBadge(SampleDomainObjects.EARNINGBADGE)
		.Build();
		return pp;
	}

	public PointHistogram getPointHistogram(AccountPublicView account,
			PointHistogram.WindowLength intervallength) {
		// The requested window length is applied, but the data is always the same 100 test points.
		PointHistogram ph = new PointHistogram.Builder(account)
		.setLength(intervallength)
		.addTestPoints(100L)
		.Build();
		return ph;
	}

	public List<Reward> getRewards() {
		ArrayList<Reward> toreturn = new ArrayList<Reward>();
		toreturn.add(SampleDomainObjects.REWARD);
		return toreturn;
	}

	public PointConversionResponse convertpoints(AccountPublicView account,
			PointConversionRequest pcr) {

		// Echoes the requested reward with a true flag and the constant 1000, whatever else the
		// account or request holds.
		return new PointConversionResponse(pcr.getReward(), true, 1000);
	}

	public List<GameUpdate> getPointSinceLastLogin(AccountPublicView account) {
		ArrayList<GameUpdate> updates = new ArrayList<GameUpdate>();
		updates.add(SampleDomainObjects.POINTUPDATE);
		return updates;
	}

	public List<GameUpdate> getPointHistory(AccountPublicView account,
			long start, long end) {
		// start and end are not used; any range returns the same single point update.
		ArrayList<GameUpdate> updates = new ArrayList<GameUpdate>();
		updates.add(SampleDomainObjects.POINTUPDATE);
		return updates;
	}

	public List<GameUpdate> getBadgeSinceLastLogin(AccountPublicView account) {
		ArrayList<GameUpdate> updates = new ArrayList<GameUpdate>();
		updates.add(SampleDomainObjects.BADGEUPDATE);
		return updates;
	}

	public List<GameUpdate> getBadgeHistory(AccountPublicView account,
			long start, long end) {
		ArrayList<GameUpdate> updates = new ArrayList<GameUpdate>();
		updates.add(SampleDomainObjects.BADGEUPDATE);
		return updates;
	}

	public List<GameUpdate> getUpdatesSinceLastTime(AccountPublicView user,
			Long starttime, Long endtime) {
		// Ignores both time bounds and returns the badge update followed by the point update.
		ArrayList<GameUpdate> updates = new ArrayList<GameUpdate>();
		updates.add(SampleDomainObjects.BADGEUPDATE);
		updates.add(SampleDomainObjects.POINTUPDATE);
		return updates;
	}

	public void putSocial(AccountPublicView account,
			String socialurl) {
		// Only prints the URL and the account to standard output, tab separated; nothing is
		// stored.
		System.out.println(socialurl + "\t" + account);
		}

	public EarnedBadge getMyBadgeDetails(AccountPublicView account) {
		return SampleDomainObjects.EARNEDBADGE;
	}

	public StatusProgress getRequirementsForNextStatus(AccountPublicView account) {
		return SampleDomainObjects.STATUSPROGRESS;
	}

	public List<BadgeLWFamily> getMyBadges(AccountPublicView account) {
		// A fresh list on each call, holding the same three shared badge families in a fixed
		// order.
		ArrayList<BadgeLWFamily> out = new ArrayList<BadgeLWFamily>();
		out.add(SampleDomainObjects.BFNODRAMA);
		out.add(SampleDomainObjects.BFRESPONSIBILLER);
		out.add(SampleDomainObjects.BFSHARER);
		return out;
	}

	public List<StatusBadgeLWFamily> getMyStatus(AccountPublicView account) {
		// These three StatusBadgeLWFamily objects are what the service's getGamificationProfile
		// combines into its GamificationProfileDto.
		ArrayList<StatusBadgeLWFamily> out = new ArrayList<StatusBadgeLWFamily>();
		out.add(SampleDomainObjects.BFREFERRER);
		out.add(SampleDomainObjects.BFSOCIAL);
		out.add(SampleDomainObjects.BFSRESPONSIBILLER);
		return out;
	}

}

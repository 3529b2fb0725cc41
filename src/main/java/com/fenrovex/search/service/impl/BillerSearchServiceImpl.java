/*
 * Converts biller rows from the DAO into a container of DTOs sorted from most to least popular.
 * Both public methods fetch rows and pass them through scrubResults. The popular listing passes a
 * null criterion, so every biller adds both its name DTO and its alias DTO. A search keeps only
 * the name or alias entries that contain the criterion, ignoring case. DTOs are keyed by their
 * name, so entries with the same name collapse to the last one put.
 */
package com.fenrovex.search.service.impl;

import com.fenrovex.db.dao.BillerSearchDao;
import com.fenrovex.domain.common.PublicBiller;
import com.fenrovex.domain.dto.BillListContainer;
import com.fenrovex.domain.dto.BillerDto;
import com.google.api.client.util.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class BillerSearchServiceImpl implements BillerSearchService {

	private final BillerSearchDao billerSearchDao;
	
	@Inject
	public BillerSearchServiceImpl(BillerSearchDao billerSearchDao) {
		this.billerSearchDao = billerSearchDao;
	}

	@Override
	public BillListContainer getPopularBillers() {
		List<PublicBiller> billers = billerSearchDao.getPopularBillers();
		return scrubResults(billers, null);
	}

	@Override
	public BillListContainer searchBillers(String searchCriteria) {
		List<PublicBiller> billers = billerSearchDao.searchBillers(searchCriteria);
		return scrubResults(billers, searchCriteria);
	}

	private BillListContainer scrubResults(List<PublicBiller> billers, @Nullable String searchCriteria) {
		Map<String, BillerDto> resultingBillers = new HashMap<>();
		for(PublicBiller biller : billers){
			generateBillerDtos(resultingBillers, biller, searchCriteria);
		}
		// The HashMap iteration order is arbitrary; the sort below sets the only order callers
		// see.
		ArrayList<BillerDto> resultList = Lists.newArrayList(resultingBillers.values().iterator());
		resultList.sort(
			new Comparator<BillerDto>(){
				@Override
				public int compare(BillerDto o1, BillerDto o2) {
					//second compared to first: most popular first
					return o2.getPopularity().compareTo(o1.getPopularity());
				}
		});
		BillListContainer container = new BillListContainer();
		container.setBillers(resultList);
		return container;
	}

	/**
	 * Name and alias are tested separately. For example, query "pow" on a biller named "City
	 * Power" with alias "CP" adds only the name DTO.
	 */
	private void generateBillerDtos(Map<String, BillerDto> billers, PublicBiller publicBiller, String queryString) {
		if(Strings.isNullOrEmpty(queryString) || publicBiller.getName().toLowerCase().contains(queryString.toLowerCase())){
			BillerDto nameBillerDto = publicBiller.createBillerNameDto();
			billers.put(nameBillerDto.getName(), nameBillerDto);
		}
		if(Strings.isNullOrEmpty(queryString) || publicBiller.getAlias().toLowerCase().contains(queryString.toLowerCase())){
			BillerDto aliasBillerDto = publicBiller.createAliasBillerDto();
			billers.put(aliasBillerDto.getName(), aliasBillerDto);
		}
	}
}

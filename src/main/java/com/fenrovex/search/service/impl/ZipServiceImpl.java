/*
 * Suggests city and state entries for a partial zip code, using zip rows loaded once from the
 * database into a shared static sorted map. Loading is lazy: each entry point calls init when the
 * map is null, and init is synchronized and checks again, so the map is built only once. A request
 * turns the prefix into half-open numeric ranges and collects every loaded zip in those ranges as
 * DTOs. It then trims the list to at most 32, preferring a window around the user's own zip when
 * that zip is among the matches. Rows whose state contains a listed territory code never enter the
 * map.
 */
package com.fenrovex.search.service.impl;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.db.domain.ZipDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.CityStateDto;
import com.fenrovex.domain.dto.States;
import com.fenrovex.domain.dto.ZipCodeResponse;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.SortedSet;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipServiceImpl {
	static Logger log = LoggerFactory.getLogger(ZipServiceImpl.class);
	
	/**
	 * Keyed by the zip as a number, so leading zeros are lost. It is assigned only after init has
	 * fully built it and is read without locking.
	 */
	static volatile TreeMap<Long, ZipDbObject> ziptoCityState;
	
	ZipServiceImpl(){
		if(ziptoCityState == null){
			init();
		}
		System.out.println(ziptoCityState.navigableKeySet().size());
		for(Long l : ziptoCityState.navigableKeySet()){
			log.info("initialized\t" + l + "\tas\t" + ziptoCityState.get(l));
		}
	}
	
	public static boolean isValidZip(Long zip){
		if(ziptoCityState == null){
			init();
		}
		return ziptoCityState.containsKey(zip);
	}
	
	/**
	 * Long.parseLong throws on non-digit input. "02134" parses to 2134, which matches how keys are
	 * stored.
	 */
	public static boolean isValidZip(String zip){
		if(ziptoCityState == null){
			init();
		}
		return ziptoCityState.containsKey(Long.parseLong(zip));
	}
		
	public static ZipCodeResponse getSuggestedCityState(String prefixzip, AccountDto accountDto){
		Account act = Account.fromDtoObject(accountDto);
		Long usersZip = getUsersZip(act);		
		return getSuggestedCityStates(prefixzip, usersZip,act);
	}
	
	/**
	 * The stored zip is encrypted, so it is decrypted and parsed here. The result is null when the
	 * account has no physical address, which sends trim down the numeric-order branch.
	 */
	private static Long getUsersZip(Account act){
		Long zip = 	
			(new HibernateTransactionWrapper() {
				
				@Override
				public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
					AccountDbObject adbo = (AccountDbObject) session.get(AccountDbObject.class, act.getId());					
					AddressDbObject addressdbo = adbo.getPhysicalAddress();
					
					return addressdbo == null ? null : Long.valueOf(StaticSecurityServiceImpl.decryptFromSymmetricKey(addressdbo.getZipCode()));
				}
			}).execute(Long.class);
		return zip;
	}
	
	public static ZipCodeResponse getSuggestedCityStates(String prefixzip, Long usersZip, Account account){
		if(ziptoCityState == null){
			init();
		}
		
		List<Pair<Long, Long> > potentials = potentialZipcodes(prefixzip);
		
		TreeMap<Long,CityStateDto> potentialMatches = transformPotentialsToCityState(potentials);
		
		//cutpotentialsdown 
		List<CityStateDto> suggestions = trim(potentialMatches, usersZip,account);
		
		ZipCodeResponse zcr = new ZipCodeResponse(suggestions);
		log.info("potentialmatches after trim:" + suggestions.size());
		return zcr;
	}
	/**
	 * With fewer than 32 matches, all are returned in ascending zip order. Otherwise exactly 32
	 * are picked, positioned around the user's zip when it is present.
	 */
	private static List<CityStateDto> trim(TreeMap<Long, CityStateDto> potentialMatches, Long usersZip, Account account) {
		log.info("trimming suggestion down from:" + potentialMatches.size());
		final int MAX_DISPLAYED_RESULTS = 32;
		List<CityStateDto> out = new LinkedList<CityStateDto>();
		if(potentialMatches.size() < MAX_DISPLAYED_RESULTS){
			log.info("potentialmatches too small to trim:" + potentialMatches.size());
			for(CityStateDto cityState : potentialMatches.values() ){
				out.add(cityState);
			}
			return out;
		}else if(usersZip == null){
			log.info("dont know users zip yet, ordering numerically");

			// order the keys iteratively

		    PriorityQueue<Long> keys = new PriorityQueue<Long>();
			for(Long key : potentialMatches.keySet()){
				keys.add(key);
			}
			for(int i = 0; i < MAX_DISPLAYED_RESULTS; i++){
				out.add(potentialMatches.get(keys.poll()));
			}
			return out;
			
		}else if(potentialMatches.containsKey(usersZip)){
			log.info("potential user match");
			// The keys come in ascending order, so index is the user's zip's rank among the
			// matches.
			List<Long> tmp = new ArrayList<Long>(potentialMatches.keySet());
			int index = tmp.indexOf(usersZip);
			log.info("potential user match @" + index);
			// For example, index 10 returns ranks 0 to 31.
			if(index <= MAX_DISPLAYED_RESULTS/2){
				log.info("user index is in begining, returning first " + MAX_DISPLAYED_RESULTS);
				for(int i = 0; i < MAX_DISPLAYED_RESULTS; i++){
					out.add(potentialMatches.get(tmp.get(i)));
				}
				return out;
			}else if(index >= potentialMatches.size() - MAX_DISPLAYED_RESULTS/2){
				log.info("user index is in begining, returning last " + MAX_DISPLAYED_RESULTS);
				for(int i = tmp.size()-MAX_DISPLAYED_RESULTS; i < tmp.size(); i++){
					out.add(potentialMatches.get(tmp.get(i)));
				}
				return out;				
			}else{
				log.info("user index is in middle, returning sorrounding elements");
				// The user's own entry goes first, then ranks index-16 to index+15 skipping index.
				// For index 50 that is 34 to 65 without 50, giving 32 in total.
				out.add(potentialMatches.get(usersZip));
				for(int i = index-MAX_DISPLAYED_RESULTS/2; i < index +MAX_DISPLAYED_RESULTS/2; i++){
					if(i != index){
						out.add(potentialMatches.get(tmp.get(i)));
					}
				}
				return out;
			}
 
		}else{
			log.info("no potential user match on\t" + usersZip+"\t, ordering numerically");
			PriorityQueue<Long> keys = new PriorityQueue<Long>();
			for(Long key : potentialMatches.keySet()){
				keys.add(key);
			}
			for(int i = 0; i < MAX_DISPLAYED_RESULTS; i++){
				out.add(potentialMatches.get(keys.poll()));
			}
			return out;
			}
		
	}
	/**
	 * subSet includes the left bound and excludes the right one. A zip covered by more than one
	 * range is stored once, under its numeric key.
	 */
	private static TreeMap<Long, CityStateDto> transformPotentialsToCityState(List<Pair<Long, Long>> potentials) {
		
		TreeMap<Long,CityStateDto> potentialMatches = new TreeMap<Long, CityStateDto>();
		for(Pair<Long, Long> potential : potentials){
			log.info("processing pair:"+potential.getLeft()+" "+potential.getRight());
			SortedSet<Long> keys = ziptoCityState.navigableKeySet().subSet(potential.getLeft(), potential.getRight());
			log.info("potential results:"+keys.size());
			for(Long l : keys){
				log.info("\tpotential result:" + l+ "\t"+ ziptoCityState.get(l));
				CityStateDto csd = new CityStateDto();
				csd.setCity(ziptoCityState.get(l).getCity());
				// Quotes are stripped from the stored state before the enum lookup; valueOf throws
				// if the name is not a States constant.
				csd.setState(States.valueOf(ziptoCityState.get(l).getState().replace("\"","")));
				csd.setZip(""+l);
				log.info("\tpotential result:" + l+ "\t"+ csd.toString());
				potentialMatches.put(Long.parseLong(csd.getZip()), csd);
			}			
			log.info("processed pair:"+potential.getLeft()+" "+potential.getRight());
		}
		return potentialMatches;
	}
	
	/**
	 * For a prefix without a leading zero, this adds one range per possible remaining digit count.
	 * For example, "12" yields [12,13), [120,130), [1200,1300), [12000,13000) and [120000,130000).
	 * "1234" yields only [1234,1235) and [12340,12350), and five or more digits yield just the
	 * exact zip.
	 */
	private static List<Pair<Long, Long>> potentialZipcodes(String prefixString) {
			boolean debug = true;
		
		log.info("getting prefix");
		String copy = String.copyValueOf(prefixString.toCharArray());
		List<Pair<Long, Long> > potentials = new LinkedList<Pair<Long,Long> >();
		
		// A leading zero fixes the length at five digits, so only one range is built. For example,
		// "021" gives pre 21 and post 22, padded twice to [2100,2200), which covers 02100 to
		// 02199.
		if(prefixString.startsWith("0")){
			Long pre = Long.parseLong(prefixString);
			Long post = pre+1;
			
			String start = pre.toString(); 
			String end = post.toString();
			while(prefixString.length() < 5){
				start += "0";
				end += "0";
				// Spaces are appended only to count the padding rounds; the original prefix is
				// restored from copy afterwards.
				prefixString += " ";
				System.out.println("new start\t" + start);
				System.out.println("new end\t"+ end);
			}
			potentials.add(Pair.of(Long.parseLong(start),Long.parseLong(end)));
		}else{
		
			Long prefix = Long.parseLong(prefixString);
			if(prefix < 1000){					
									
				potentials.add(Pair.of(prefix,prefix +1));
				potentials.add(Pair.of(prefix*10, (prefix+1)*10));
				potentials.add(Pair.of(prefix*100, (prefix+1)*100));
				potentials.add(Pair.of(prefix*1000, (prefix+1)*1000));
				potentials.add(Pair.of(prefix*10000, (prefix+1)*10000));
				
			}else if(prefix < 10000){
				potentials.add(Pair.of(prefix,prefix +1));
				potentials.add(Pair.of(prefix*10, (prefix+1)*10));
				
			}else{
				potentials.add(Pair.of(prefix,prefix +1));
			}
		}
		
		if(debug){
			for(Pair<Long, Long> p : potentials){
				log.info(String.format("potential zip\t%d < %s <%d?",p.getLeft(),prefixString,p.getRight()));
			}
		}
		
		prefixString = copy;
		
		return potentials;
	}

	/**
	 * Builds into a local map and assigns the shared field last, so readers never see a partly
	 * filled map. The second null check stops a thread that was waiting on the lock from
	 * reloading.
	 */
	private synchronized static void init(){		
		if(ziptoCityState == null){
			 
			TreeMap<Long,ZipDbObject> loaded = new TreeMap<Long,ZipDbObject>();	
			
			List<ZipDbObject> toadd =		
				new HibernateTransactionWrapper() {
					
					@Override
					public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
						List<ZipDbObject> out = session.createCriteria(ZipDbObject.class).list();
						return out;
					}
				}.execute(List.class);
					
			for(ZipDbObject zl : toadd){
					if(normalZip(zl)){
						loaded.put(zl.getCode(),zl);
					}
			}
			ziptoCityState = loaded;
		}
	}
	
	static final boolean s3 = false;	
	private static String [] unnormal = {	
		"AS", // american samoa
		"FM", // federated states of micronesia
		"GU", // guam
		"MH", // marshall islands
		"MP", // mariana islands
		"PW", // palau
		"PR", // puerto rico
		"VI",	// virgin islands
	};
	
	/**
	 * Uses a substring test on the raw state value, so a quoted value such as "PR" with quotes is
	 * still excluded.
	 */
	public static boolean normalZip(ZipDbObject in){
		for(String exclude : unnormal){
			if(in.getState().contains(exclude)){
				log.info("excluding\t" + in);
				return false;
			}
		}
		return true;		
	}
}

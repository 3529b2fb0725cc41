/*
 * Seeds a blacklist of words, each tied to the rejection message shown when that word appears. The
 * word-to-message table is built once and cached in a static map behind a synchronized getter. run
 * stores each word in its own Hibernate transaction, skipping words already present, while toSql
 * prints the same data as SQL INSERT statements instead.
 */
package com.fenrovex.utils.dbinit;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.FraudWordDbObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FraudInit implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(FraudInit.class);
	/**
	 * Shared by all instances and filled on the first getFraudMap call, so later calls reuse the
	 * same map.
	 */
	static Map<String,List<String>> fraudmap = null;
	
	/**
	 * Synchronized so that concurrent first calls build and publish the map only once.
	 */
	private synchronized Map<String, List<String>> getFraudMap() {
		if (fraudmap == null){
			new HibernateTransactionWrapper() {
				@Override
				public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
					return null;
				}
			}.execute(Boolean.class);
			// Keys are user-facing rejection messages and values are the words that trigger them.
			// Three messages cover eight words in all.
			Map<String,List<String>> out = new HashMap<String, List<String>>();
			
			String craigdetected = "We dont support Craigs List Transactions at this time";
			final String t1 = "craigs list";
			final String t2 = "craig's list";
			final String t3 = "craigslist";
			
			List<String> tcraigs = new ArrayList<String>(3);
			tcraigs.add(t1);
			tcraigs.add(t2);
			tcraigs.add(t3);
			out.put(craigdetected, tcraigs);
			
			String backpages = "We dont support BackPage Transactions at this time";
			final String b1 = "backpage";
			final String b2 = "back page";
			final String b3 = "backpages";
			final String b4 = "back pages";
			List<String> backpages_list = new ArrayList<String>(3);
			backpages_list.add(b1);
			backpages_list.add(b2);
			backpages_list.add(b3);
			backpages_list.add(b4);
			out.put(backpages, backpages_list);
			
			String etsy = "We dont support Etsy Transactions at this time";
			List<String> etsylist = new ArrayList<String>(2);
			etsylist.add("etsy");
			out.put(etsy, etsylist);
			fraudmap = out;
		}
		return fraudmap;
	}
	/**
	 * Iteration follows HashMap order, so the order of the statements is not fixed.
	 */
	public void toSql(){
		Map<String,List<String>> fraudmap = getFraudMap();
		for (final String errormessage: fraudmap.keySet()){
			for (final String word: fraudmap.get(errormessage)){
				System.out.println("INSERT INTO fraud_words_blacklist (word,error_message,reject) VALUES");
				// Prints, for example, ("etsy","We dont support Etsy Transactions at this
				// time",true); after its own INSERT header line.
				System.out.println(String.format("(\"%s\",\"%s\",%b);",word,errormessage,true));
			}
		}
	}
	
	@Override
	public void run() {
		Map<String,List<String>> fraudmap = getFraudMap();
		for (final String errormessage: fraudmap.keySet()){
			for (final String word: fraudmap.get(errormessage)){
				new HibernateTransactionWrapper() {
					
					@Override
					public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {
						// Looks up by word alone, so a word already stored under a different
						// message is left unchanged.
						FraudWordDbObject in = (FraudWordDbObject) session.createCriteria(FraudWordDbObject.class).add(Restrictions.eq("word", word)).uniqueResult(); 
						if (in == null){
							in = new FraudWordDbObject(word, errormessage);
							session.saveOrUpdate(in);
							LOG.info("updated/saved:\t" + in.toString());
						}else{
							LOG.info(String.format("%s already in fraudwords", word));
						}
						return new Boolean(true);
					}
				}.execute(Boolean.class);
			}
		}
	}
	

}

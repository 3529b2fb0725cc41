/*
 * Suggests a city and state for a partly typed US zip code, using a zip-to-city table loaded once
 * from a CSV object in Amazon S3 and held in a static sorted map. Every public entry point calls
 * init() first if the map is still null, so the first caller pays for the download. A prefix is
 * turned into numeric key ranges, the map entries in those ranges become CityStateDto objects, and
 * the result is cut to 32 entries, centred on the account holder's own zip when it is among them.
 */
package com.fenrovex.search.service.impl;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.CityStateDto;
import com.fenrovex.domain.dto.States;
import com.fenrovex.domain.dto.ZipCodeResponse;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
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

public class ZipServiceLCImpl {

	static Logger log = LoggerFactory.getLogger(ZipServiceLCImpl.class);

	/**
	 * Keys are zip codes as numbers, so leading zeros are lost and "02101" is stored as 2101. It
	 * is volatile so that a map assigned in init() is seen by other threads; it stays null until a
	 * load succeeds.
	 */
	static volatile TreeMap<Long, zipLine> ziptoCityState;

	/**
	 * Loads the table if needed, then prints its size and logs every entry.
	 */
	ZipServiceLCImpl() {

		if (ziptoCityState == null) {
			init();
		}
		System.out.println(ziptoCityState.navigableKeySet().size());
		for (Long l : ziptoCityState.navigableKeySet()) {
			log.info("initialized\t" + l + "\tas\t" + ziptoCityState.get(l));
		}
	}

	public static boolean isValidZip(final Long zip) {
		if (ziptoCityState == null) {
			init();
		}

		return ziptoCityState.containsKey(zip);
	}


	/**
	 * Long.parseLong drops leading zeros to match the keys; non-numeric text throws
	 * NumberFormatException.
	 */
	public static boolean isValidZip(final String zip) {
		if (ziptoCityState == null) {
			init();
		}

		return ziptoCityState.containsKey(Long.parseLong(zip));
	}

	public static ZipCodeResponse getSuggestedCityState (final String prefixzip, final AccountDto accountDto) {

		final Account act = Account.fromDtoObject(accountDto);
		final Long usersZip = getUsersZip(act);

		return getSuggestedCityStates(prefixzip, usersZip, act);

	}

	/**
	 * Reads the account inside a Hibernate transaction and decrypts the stored zip of its physical
	 * address. Returns null when there is no physical address, which makes trim() fall back to
	 * numeric order.
	 */
	private static Long getUsersZip(final Account act) {

		final Long zip = new HibernateTransactionWrapper(){

			@Override
			public Object customCode(final Session session) throws UnauthorizedException, EntityDoesNotExistException {

				final AccountDbObject adbo = (AccountDbObject) session.get(AccountDbObject.class, act.getId());

				final AddressDbObject addressdbo = adbo.getPhysicalAddress();

				return addressdbo == null ? null : Long.valueOf(StaticSecurityServiceImpl.decryptFromSymmetricKey(addressdbo.getZipCode()));

			}

		}.execute(Long.class);

		return zip;
	}



	/**
	 * Prefixes of three or more characters go through three steps: potentialZipcodes() builds key
	 * ranges, transformPotentialsToCityState() collects their entries in key order, and trim()
	 * cuts them to 32.
	 */
	public static ZipCodeResponse getSuggestedCityStates(final String prefixzip, final Long usersZip, final Account account) {

		if (ziptoCityState == null) {
			init();
		}

		if (prefixzip.length() < 3) {
			//this be too many results, bind it at 32 TODO
			return mostCommon();
		}

		final List<Pair<Long, Long>> potentials = potentialZipcodes(prefixzip);

		final TreeMap<Long, CityStateDto> potentialMatches = transformPotentialsToCityState(potentials);

		final List<CityStateDto> suggestions = trim(potentialMatches, usersZip, account);

		final ZipCodeResponse zcr = new ZipCodeResponse(suggestions);

		log.info("potentialmatches after trim:" + suggestions.size());

		return zcr;

	}


	/**
	 * Result order depends on where usersZip sits among the sorted keys. With 100 matches and the
	 * user at index 50, the output is the user's entry followed by indices 34 to 65, skipping 50:
	 * 32 entries in all.
	 */
	private static List<CityStateDto> trim(final TreeMap<Long, CityStateDto> potentialMatches, final Long usersZip, final Account account) {

		log.info("trimming suggestion down from:" + potentialMatches.size());
		final List<CityStateDto> out = new LinkedList<>();

		// Under 32 matches, all of them are returned in ascending zip order.
		if (potentialMatches.size() < 32) {
			log.info("potentialmatches too small to trim:" + potentialMatches.size());
			for (CityStateDto cityState : potentialMatches.values()) {
				out.add(cityState);
			}
			return out;
		}

		if (usersZip != null && potentialMatches.containsKey(usersZip)) {

			log.info("potential user match");

			final List<Long> tmp = new ArrayList<Long>(potentialMatches.keySet());
			final int index = tmp.indexOf(usersZip);

			log.info("potential user match @" + index);

			// Near the start there are not 16 keys before the user, so the window is pinned to the
			// first 32.
			if (index <= 16) {

				log.info("user index is in begining, returning first 32");

				//returns the first 32 in the given area
				for (int i = 0; i < 32; i++) {
					out.add(potentialMatches.get(tmp.get(i)));
				}
				return out;
			}

			if (index >= (potentialMatches.size() - 16)) {

				log.info("user index is in begining, returning last 32");

				for (int i = tmp.size() - 32; i < tmp.size(); i++) {
					out.add(potentialMatches.get(tmp.get(i)));
				}
				return out;
			}

			//user's own zip first, then the zips around it

			log.info("user index is in middle, returning sorrounding elements");

			out.add(potentialMatches.get(usersZip));

			for (int i = index - 16; i < index + 16; i++) {
				if (!(i == index)) {
					out.add(potentialMatches.get(tmp.get(i)));
				}

			}
			return out;

		} else {
			log.info("no potential user match on\t" + usersZip + "\t, ordering numerically");
			// The keys are already sorted, so polling the queue 32 times yields the 32 lowest
			// zips.
			final PriorityQueue<Long> keys = new PriorityQueue<>();
			for(Long key : potentialMatches.keySet()){
				keys.add(key);
			}

			for (int i = 0; i < 32; i++) {
				out.add(potentialMatches.get(keys.poll()));
			}

		}
		return out;
	}

	private static TreeMap<Long, CityStateDto> transformPotentialsToCityState(final List<Pair<Long, Long>> potentials) {

		final TreeMap<Long, CityStateDto> potentialMatches = new TreeMap<>();

		for (Pair<Long, Long> potential : potentials) {

			log.info("processing pair:" + potential.getLeft() + " " + potential.getRight());

			// subSet includes the lower bound and excludes the upper one, so Pair (2100, 2200)
			// covers keys 2100 to 2199.
			final SortedSet<Long> keys = ziptoCityState.navigableKeySet().subSet(potential.getLeft(), potential.getRight());

			log.info("potential results:" + keys.size());
			for (Long l : keys) {

				log.info("\tpotential result:" + l + "\t" + ziptoCityState.get(l));

				final CityStateDto csd = new CityStateDto();
				csd.setCity(ziptoCityState.get(l).city);
				// Quotes are stripped here because zipLine keeps the state field quoted. A state
				// with no matching States constant makes valueOf throw IllegalArgumentException.
				csd.setState(States.valueOf(ziptoCityState.get(l).state.replace("\"", "")));
				csd.setZip(l.toString());
				log.info("\tpotential result:" + l + "\t" + csd.toString());
				// Keyed by zip, so an entry reached through more than one range is kept once.
				potentialMatches.put(Long.parseLong(csd.getZip()), csd);
			}

			log.info("processed pair:" + potential.getLeft() + " " + potential.getRight());
		}

		return potentialMatches;
	}

	/**
	 * Without a leading zero, each extra digit the user might still type gives one more range. For
	 * "805" the ranges are 805 to 806, 8050 to 8060 and 80500 to 80600. For "8052" they are 8052
	 * to 8053 and 80520 to 80530, and a five-digit prefix matches only itself.
	 */
	private static List<Pair<Long, Long>> potentialZipcodes(final String prefixzip) {
		final Long prefix = Long.parseLong(prefixzip);
		final List<Pair<Long, Long>> potentials = new LinkedList<Pair<Long, Long>>();
		if (prefixzip.startsWith("0")) {
			//a leading zero fixes the digits typed: "021" covers 02100 to 02199
			final long scale = (long) Math.pow(10, 5 - prefixzip.length());
			potentials.add(Pair.of(prefix * scale, (prefix + 1l) * scale));
		} else if (prefix < 1000l) {
			//add the basic pair
			potentials.add(Pair.of(prefix, prefix + 1));

			//add the pair expanded by one digit
			potentials.add(Pair.of(prefix * 10l, (prefix + 1l) * 10l));

			//expand by one more digit
			potentials.add(Pair.of(prefix * 100l, (prefix + 1l) * 100l));
		} else if (prefix < 10000l) {
			potentials.add(Pair.of(prefix, prefix + 1));
			potentials.add(Pair.of(prefix * 10l, (prefix + 1l) * 10l));
		} else {
			potentials.add(Pair.of(prefix, prefix + 1));
		}
		return potentials;
	}

	/**
	 * Returns the same single fixed suggestion, whatever was typed.
	 */
	private static ZipCodeResponse mostCommon() {


		final CityStateDto cityState = new CityStateDto();
		cityState.setCity("Fort Collins");
		cityState.setState(States.CO);
		cityState.setZip("80525");

		final ZipCodeResponse response = new ZipCodeResponse();

		response.setCityStates(Lists.newArrayList(cityState));

		return response;
	}


	/**
	 * Uses double-checked locking: the inner null test stops threads that waited on the lock from
	 * loading again. The map is built in a local and published only when complete, so readers see
	 * either null or a full table. On an I/O error it throws IllegalStateException and leaves the
	 * field null, so the next call retries.
	 */
	private static synchronized void init() {
		if (ziptoCityState == null) {
			final TreeMap<Long, zipLine> loaded = new TreeMap<>();

			// Credentials come from the default AWS provider chain.
			final AmazonS3 s3client = new AmazonS3Client(new DefaultAWSCredentialsProviderChain().getCredentials());
			final String bucketName = "example-bucket";
			final String fname = "free-zipcode-database-Primary.csv";
			final GetObjectRequest gor = new GetObjectRequest(bucketName, fname);
	        // The object is written to a file of that name in the working directory, and the
	        // finally block deletes it.
	        final File f = new File(fname);
	        s3client.getObject(gor, f);

			try (BufferedReader br = new BufferedReader(new FileReader(f))) {
				for (String line; (line = br.readLine()) != null;) {
					// Skips the header row, which is the only kind of line expected to contain
					// "Zipcode".
					if (line.contains("Zipcode")) {
						continue;
					}
					final zipLine zl = new zipLine(line);

					if (normalZip(zl)) {
						loaded.put(zl.getCode(), zl);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} finally {
				f.delete();
			}

			ziptoCityState = loaded;
		}
	}

	private static String[] unnormal = { "AS", "FM", "GU", "MH", "MP", "PW", "PR", "VI" };

	private static boolean normalZip(final zipLine in) {

		// skip zips of territories and freely associated states
		for (String exclude : unnormal) {
			// The state field still has its quotes, so a substring test is used rather than
			// equality.
			if (in.state.contains(exclude)) {
				log.info("excluding\t" + in);
				return false;
			}
		}
		return true;
	}

	/**
	 * Holds one parsed CSV row; compareTo orders rows by zip code.
	 */
	public static class zipLine implements Comparable<zipLine> {
		Long code;
		String city;
		String state;

		public zipLine(final String input) {
			// "Zipcode","ZipCodeType","City","State"
			final String[] splits = input.split(",");
			// Quotes are removed before parsing, so "02101" becomes 2101.
			code = Long.parseLong(splits[0].replace("\"", ""));
			city = splits[2].replace("\"", "");
			// Quotes are kept here; normalZip() and transformPotentialsToCityState() depend on
			// that.
			state = splits[3];
		}

		@Override
		public int compareTo(zipLine other) {
			return this.code.compareTo(other.code);
		}

		public Long getCode() {
			return code;
		}

		public void setCode(Long code) {
			this.code = code;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		@Override
		public String toString() {
			return "zipLine [code=" + code + ", city=" + city + ", state=" + state + "]";
		}

	}

}

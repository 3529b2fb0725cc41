/*
 * Exposes REST endpoints under /csr that look up account data by a path-segment string and return
 * it as JSON. Each POST handler URL-decodes its input, asks a DAO for domain objects, maps them to
 * DTOs through the shared DtoDomainMapper instance, and serializes them with ObjectMapperUtil.
 * Several handlers join the serialized pieces into a JSON array string by hand. Bill lookups go
 * through BillWebService, and credentials are read through a CredentialsDao created per request.
 * The collaborators are injected once by Guice and are not changed afterwards, so no
 * request-specific state is kept between calls.
 */
package com.fenrovex.api;

import com.fenrovex.auth.NoAuth;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.CredentialsDao;
import com.fenrovex.db.dao.InstrumentDao;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Credentials;
import com.fenrovex.domain.common.Household;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.CredentialsDto;
import com.fenrovex.domain.dto.HouseholdDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.utils.DtoDomainMapper;
import com.fenrovex.utils.ObjectMapperUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Inject;

import io.swagger.annotations.Api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import ma.glasnost.orika.MapperFacade;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/csr")
@Api("/csr")
public class CSRWebService {
	private static final Logger LOGGER = LoggerFactory.getLogger(CSRWebService.class);
	
	/**
	 * Used only by postBillsById, which passes it the mapped account to obtain that account's
	 * bills.
	 */
	private final BillWebService billWebService;

    private final AccountDbService accountDbService;
    private final AccountDao accountDao;
    private InstrumentDao instrumentDao;

    /**
     * Guice supplies every collaborator; getAccountInfo and postAccountInfoById still create their
     * own DAO instances instead of using these fields.
     */
    @Inject
    public CSRWebService(AccountDbService accountDbService, AccountDao accountDao, InstrumentDao instrumentDao, BillWebService billWebService) { 
        this.accountDbService = accountDbService;
        this.accountDao = accountDao;
        this.instrumentDao = instrumentDao;
        this.billWebService = billWebService;
    }
    
    @NoAuth
    @NoRequestValidation
    @POST
    @Produces("application/json")
    @Path("/postAccount/{input}")
    public String postAccountInfo(@PathParam("input")  String input) {
        LOGGER.debug("in postAccountInfo with "+input);
        try {
			// Decoding turns form-style escapes back into text, e.g. "Jane%20Doe" or "Jane+Doe"
			// becomes "Jane Doe". UTF-8 is a charset every Java platform must support, so the
			// catch does not run in practice; if it did, the raw input would be used.
			input=  URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        LOGGER.debug("in postAccountInfo with decoded "+input);
          LOGGER.debug("calling getAccount");
        List<Account> accounts = accountDao.getAccount(input);
        // A null list ends the request with a null body; an empty list continues and yields "[]".
        if (accounts == null) {
        	LOGGER.debug("got null returned");
        	return null;
        }
        
        LOGGER.debug("got response:"+accounts.size());
        String jsonString="";
        try
        {
        	LOGGER.debug("trying to map accounts to JSON");
        	Iterator<Account> it = accounts.iterator();
        	while (it.hasNext()) {
        		Account account = it.next();
                MapperFacade mapper=DtoDomainMapper.INSTANCE;
                AccountDto dto = mapper.map(account, AccountDto.class);
                if (!jsonString.isEmpty())
                	jsonString += ",";
                jsonString += ObjectMapperUtil.toJson(dto);
        	}
        	jsonString = "[" + jsonString + "]";
        }
        catch (JsonProcessingException e) {
                // If serialization fails partway, the elements joined so far are still returned,
                // without the enclosing brackets.
                e.printStackTrace();
        }
        System.out.println("returning "+jsonString);
        return jsonString;
    }
    
    @NoAuth
    @NoRequestValidation
    @POST
    @Produces("application/json")
    @Path("/postAccountById/{input}")
    public String postAccountInfoById(@PathParam("input")  String input) {
        LOGGER.debug("in postA ccountInfo with "+input);
        try {
			input=  URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        LOGGER.debug("in postAccountInfo with decoded "+input);
          LOGGER.debug("calling getAccount");
        // The account, credentials, households and instruments are all fetched before the null
        // check, so the lookups run even for an unknown id.
        Account account = accountDao.getAccountById(input);
        
        CredentialsDao credentials=new CredentialsDao();
        Credentials creds=null;
        // Any failure while reading credentials is swallowed and leaves creds null, so the
        // response simply has no thirdParty value.
        try {
        creds=credentials.readCredentialsFromAccount(account);
        }
        catch (Exception e) {}
        
        Set<Household> houses=null;
        try {
        houses=accountDao.getHouseholdsById(input);
        }
        catch (Exception e) {}
        
        List<Instrument> instruments=null;
        try {
        instruments=instrumentDao.readInstrumentsByAccountId(input);
        }
        catch (Exception e) {}
        
        // An unknown id returns a null body, not an empty array.
        if (account == null) {
        	LOGGER.debug("got null returned");
        	return null;
        }
        
        LOGGER.debug("got response:");
        String jsonString="";
        try
        {
        	LOGGER.debug("trying to map account to JSON");
                MapperFacade mapper=DtoDomainMapper.INSTANCE;
                AccountDto adto = mapper.map(account, AccountDto.class);
                // The third-party value is copied onto the account DTO as the enum constant's
                // name, e.g. a constant SOMEVENDOR becomes the string "SOMEVENDOR".
                if (creds!= null) {
                	CredentialsDto cdto = mapper.map(creds, CredentialsDto.class);
                	if (cdto!= null && cdto.getThirdParty() != null) {
                		LOGGER.debug("cred 3rd party="+cdto.getThirdParty().name());
                		adto.setThirdParty(cdto.getThirdParty().name());
                	}
                	else
                		LOGGER.debug("cred is null");
                }
                jsonString = jsonString + ObjectMapperUtil.toJson(adto);
                // A single account is still wrapped in brackets, giving a one-element array so
                // callers can read this the same way as postAccountInfo.
                jsonString = "[" + jsonString + "]";
        }
        catch (JsonProcessingException e) {
                e.printStackTrace();
        }
        LOGGER.info("returning "+jsonString);
        return jsonString;
    }

    @NoAuth
    @NoRequestValidation
    @POST
    @Produces("application/json")
    @Path("/postBillsById/{input}")
    public String postBillsById(@PathParam("input")  String input) {
        LOGGER.debug("in postBillsById with "+input);
        try {
			input=  URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        LOGGER.debug("in postBillsById with decoded "+input);
        Account account = accountDao.getAccountById(input);
        
          LOGGER.debug("calling getBills");
        String jsonString="";
        try {
            LOGGER.debug("trying to map account to JSON");

            MapperFacade mapper=DtoDomainMapper.INSTANCE;
            // The account is mapped to a DTO because BillWebService takes an AccountDto.
            AccountDto adto = mapper.map(account, AccountDto.class);
            List<BillDto> bills = billWebService.getBillsByAccount(adto);

            // The whole bill list is serialized in one call, so no brackets are added by hand
            // here, unlike the account endpoints.
            jsonString = jsonString + ObjectMapperUtil.toJson(bills);

        }
        catch (JsonProcessingException e) {
                e.printStackTrace();
        }
      
        LOGGER.info("returning "+jsonString);
        return jsonString;
    }
    
    @NoAuth
    @NoRequestValidation
    @POST
    @Produces("application/json")
    @Path("/postInstrumentsById/{input}")
    public String postInstrumentsById(@PathParam("input")  String input) {
        LOGGER.debug("in postInstruments with "+input);
        try {
			input=  URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        LOGGER.debug("in postInstruments with decoded "+input);
        LOGGER.debug("calling postInstrumentsById");
        List<Instrument> instruments = accountDao.getInstrumentsFromId(input);
        
        // An empty list returns an empty string, not "[]".
        if (instruments.size()==0)
    		 return "";
        String jsonString="";
        try {
            System.out.println("trying to map account to JSON");
                MapperFacade mapper=DtoDomainMapper.INSTANCE;
                if (instruments != null) {
                	// mapAsList converts every instrument in order into an InstrumentDto before
                	// the list is serialized in one call.
                	List<InstrumentDto> hdto=mapper.mapAsList(instruments, InstrumentDto.class);
                	jsonString = jsonString + ObjectMapperUtil.toJson(hdto);
                }
        }
        catch (JsonProcessingException e) {
                e.printStackTrace();
        }
        LOGGER.info("returning "+jsonString);
        return jsonString;
    }
    
    @NoAuth
    @NoRequestValidation
    @POST
    @Produces("application/json")
    @Path("/postHouseholdsById/{input}")
    public String postHouseholdsById(@PathParam("input")  String input) {
        LOGGER.debug("in postHouseholds with "+input);
        try {
			input=  URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        LOGGER.debug("in postHouseholds with decoded "+input);
        LOGGER.debug("calling getHouseholdsById");
        Set<Household> houses = accountDao.getHouseholdsById(input);
        // As with instruments, no households produce an empty string rather than an empty JSON
        // array.
        if (houses.size()==0)
    		 return "";
        String jsonString="";
        if (houses != null) {
            try {
                System.out.println("trying to map account to JSON");
                    MapperFacade mapper=DtoDomainMapper.INSTANCE;
                    if (houses != null) {
                    	 // The households are mapped into a set of DTOs, which is then serialized
                    	 // as one JSON array.
                    	 Set<HouseholdDto> hdto=mapper.mapAsSet(houses, HouseholdDto.class);
                    	jsonString = jsonString + ObjectMapperUtil.toJson(hdto);
                    }
                }
                catch (JsonProcessingException e) {
                        e.printStackTrace();
               }
        }
        LOGGER.info("returning "+jsonString);
        return jsonString;
    }
    
    @NoAuth
    @NoRequestValidation
    @GET
    @Produces("application/json")
    @Path("/getAccount/{input}")
    public JSONObject getAccountInfo(@PathParam("input")  String input) {
        LOGGER.debug("in getAccountInfo with "+input);
          // Unlike the POST handlers, this GET path neither decodes the input nor uses the
          // injected DAO.
          AccountDao dao = new AccountDao();
        List<Account> accounts = dao.getAccount(input);
        if (accounts == null) {
        	System.out.println("got null returned");
        	return null;
        }
        
        System.out.println("got response:"+accounts.size());
      // Only a count is returned, under the fixed key "in getAccountInfo"; three matches give {"in
      // getAccountInfo":3}.
      JSONObject result = new JSONObject();
      result.put("in getAccountInfo", accounts.size());
       return result;
    }
    
    @POST
    @NoAuth
    @NoRequestValidation
    @Path("/postInfo/name/{name}")
    public AccountDto postInfoByName(@PathParam("name") final String name) {
        AccountDto accountDto = null;
        new HibernateTransactionWrapper() {
    	@Override
    	public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
    		// The name is split on single spaces, with the first token taken as the first name and
    		// the last token as the last name. "Mary Ann Smith" gives Mary and Smith, with the
    		// middle token ignored. "Cher" gives Cher for both. A leading space makes the first
    		// token "".
    		String[] names = name.split(" ");
    		if (names.length < 2)
    		{
    			
    		}
    		String firstName = names[0];
    		String lastName = names[names.length - 1];
    		session.createQuery("select count(*) from " + AccountDbObject.class.getSimpleName() + " where encryptedFirstName=:firstName and encryptedLastName=:lastName").setParameter("firstName", firstName).setParameter("lastName", lastName).setMaxResults(1).uniqueResult();
    		// Hibernate's uniqueResult returns null when no row matches and throws if more than
    		// one row has the same pair of names.
    		AccountDbObject ad = (AccountDbObject)session.createCriteria(AccountDbObject.class).add( Restrictions.eq("encryptedFirstName", firstName)).add(Restrictions.eq("encryptedLastName", lastName) ).uniqueResult();

    		return null;
    	}
        }.execute(Boolean.class);
    	return accountDto;
    	
    }
}

/*
 * Manages an account's payment instruments: bank accounts registered with Allied, cards registered
 * with RisePay, the order in which they are used, and the small challenge deposit that verifies a
 * bank account. Each save first re-encrypts the client-supplied secrets from public-key to
 * symmetric encryption, registers them with the vendor, and stores only a masked number and the
 * encrypted vendor key. New instruments push existing ones at or after their position down by one;
 * reorders and deletions then renumber the account's instruments densely from 0. Lookup, vendor
 * and service failures reach the caller as WebApplicationException with an HTTP status.
 */
package com.fenrovex.instruments.service.impl;

import com.fenrovex.db.dao.AddressDao;
import com.fenrovex.db.dao.ChallengeDepositDao;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.InstrumentDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.ChallengeDeposit;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.Vendor;
import com.fenrovex.domain.common.VendorCommunication;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.domain.dto.ChallengeDepositDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.instruments.service.InstrumentService;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.integration.binlist.BinListService;
import com.fenrovex.integration.dragnet.DragnetServiceImpl;
import com.fenrovex.integration.risepay.UnsuccessfulOperation;
import com.fenrovex.integration.risepay.service.RisePayService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.utils.LongToDoubleAmountConverter;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.DoubleStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentServiceImpl implements InstrumentService {

	private static final Logger LOG = LoggerFactory.getLogger(InstrumentServiceImpl.class.getName());
    /**
     * Database-backed instrument store, despite the field name; every read and write of
     * instruments and their order goes through it.
     */
    private final InstrumentDbService instrumentService;
    private final AlliedService alliedService;
    private final ChallengeDepositDao challengeDepositDao;
    private final AccountDbService accountDbService;
    private final RisePayService risePayService;
    private final AddressDao addressDao;
    private final BinListService binService;
    /**
     * Consulted at the start of both save paths, before any vendor call, through
     * checkIfDragnetIsDone on the caller's account.
     */
    private final DragnetServiceImpl dragnetService;
    
    /**
     * Guice supplies all collaborators; the instance holds no per-request state, so the same
     * object serves every caller.
     */
    @Inject
    public InstrumentServiceImpl(InstrumentDbService instrumentDbService, AlliedService alliedService,
			ChallengeDepositDao challengeDepositDao, AccountDbService accountDbService,
			RisePayService risePayService, AddressDao addressDao,
			BinListService binService, DragnetServiceImpl dragnetService) {
		super();
		this.instrumentService = instrumentDbService;
		this.alliedService = alliedService;
		this.challengeDepositDao = challengeDepositDao;
		this.accountDbService = accountDbService;
		this.risePayService = risePayService;
		this.addressDao = addressDao;
		this.binService = binService;
		this.dragnetService = dragnetService;
	}
	
	@Override
    public List<InstrumentDto> getInstruments(PrincipalEntity entity) {
        try {
            // The session id is passed along with the account id so the database service can
            // reject a stale or foreign session, which arrives here as UnauthorizedException and
            // becomes 401.
            final List<Instrument> instruments = instrumentService.getInstrumentsByAccountId(entity.getSession().getSessionId(), entity.getAccount().getId());
            return Instrument.toDtoList(instruments);
        } catch (UnauthorizedException e) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
    }

    @Override
    public InstrumentDto getInstrument(PrincipalEntity entity, String instrumentId) {
        try {
            final Instrument instrument = instrumentService.getInstrumentByInstrumentId(entity.getAccount().getId(), instrumentId);
            return instrument.toInstrumentDto();
        } catch (EntityDoesNotExistException e) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
    }

    /**
     * Mutates the DTO in place, so after this call both numbers are symmetric-encrypted and later
     * code must decrypt with the symmetric key.
     */
    private void recryptToAes(BankAccountInstrument bankAccount) {
        bankAccount.setEncryptedAccountNumber(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(bankAccount.getEncryptedAccountNumber()));
        bankAccount.setEncryptedRoutingNumber(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(bankAccount.getEncryptedRoutingNumber()));
    }

    @Override
    public InstrumentDto saveBankAccountInstrument(PrincipalEntity entity, BankAccountInstrument bankAccountInstrument) {
    	// Runs before any re-encryption or vendor call, so nothing is sent to Allied for an
    	// account that fails this check.
    	dragnetService.checkIfDragnetIsDone(entity.getAccount());
        recryptToAes(bankAccountInstrument);
        try {
            // The vendor's key for the stored account is kept only in encrypted form; it is
            // decrypted again whenever a transfer or deletion is sent to Allied.
            final String foreignKey = alliedService.storeAchAccount(bankAccountInstrument);
            final String encryptedForeignKey = StaticSecurityServiceImpl.encryptToSymmetricKey(foreignKey);
            // Decrypts the number just re-encrypted by recryptToAes to build the mask; the plain
            // number is not stored on the instrument.
            final String accountMask = createAccountMask(StaticSecurityServiceImpl.decryptFromSymmetricKey(bankAccountInstrument.getEncryptedAccountNumber()));

            final Instrument instrument = new Instrument();
            instrument.setAccount(Account.fromDtoObject(entity.getAccount()));
            instrument.setAccountMask(accountMask);
            instrument.setType(Instrument.Type.ACH);
            instrument.setDisplayName(bankAccountInstrument.getDisplayName());
            instrument.setEncryptedForeignKey(encryptedForeignKey);
            // Bank accounts start PENDING and only become VERIFIED through
            // confirmChallengeDeposit.
            instrument.setStatus(Instrument.Status.PENDING);
            instrument.setVendor(Vendor.ALLIED);
            instrument.setOrderOfUse(bankAccountInstrument.getOrderOfUse());
            instrument.setBillingAddress(Address.fromDto(bankAccountInstrument.getBillingAddress()));

            // Must run before createInstrument so the new instrument is absent from the list and
            // is not shifted itself.
            updateAllInstrumentOrderIfNeeded(entity, instrument);
            final Instrument createdInstrument = instrumentService.createInstrument(entity.getAccount().getId(), instrument);

            // Needs the persisted instrument so the challenge deposit record can reference it; a
            // failed transfer leaves the instrument saved and PENDING with no deposit record.
            generateChallengeDeposit(createdInstrument);
            return createdInstrument.toInstrumentDto();
        } catch (IllegalStateException e) {
            // An IllegalStateException from the vendor or encryption steps is reported as 503;
            // other exceptions propagate unchanged.
            throw new WebApplicationException(Response.Status.SERVICE_UNAVAILABLE);
        }
    }

	// Sends a random amount between 0.01 and 0.10 to the bank account for the user to confirm
	private void generateChallengeDeposit(final Instrument createdInstrument) {
		final Random random = new SecureRandom();
		// doubles(0.01, 0.1) is an unbounded stream in [0.01, 0.1); findAny takes one value from
		// it.
		final DoubleStream doubleStream = random.doubles(0.01, 0.1);

	    OptionalDouble optionalDouble = doubleStream.findAny();

	    Double amountOfChallenge = 0.0;
	    if (optionalDouble!=null && optionalDouble.isPresent())
	    {
	    	double doubleValue = optionalDouble.getAsDouble();
	    	BigDecimal bd = new BigDecimal(doubleValue);
		    // Rounds to cents, e.g. 0.0467 becomes 0.05 and 0.0996 becomes 0.10, so the sent
		    // amount can reach 0.10.
		    bd = bd.setScale(2, RoundingMode.HALF_UP);
		    amountOfChallenge = bd.doubleValue();
	    }
	    
		if (amountOfChallenge!=null)
		{
			// The decrypted Allied key identifies the destination account; the rounded double is
			// the amount transferred.
			VendorCommunication comm =  alliedService.makeTransferToCustomerAccount(StaticSecurityServiceImpl.decryptFromSymmetricKey(createdInstrument.getEncryptedForeignKey()), amountOfChallenge);
			if (comm.wasSuccessful())
			{
				final ChallengeDeposit cd =  new ChallengeDeposit();
				// The stored amount is converted back from the double with the shared converter so
				// confirmChallengeDeposit can compare it in micros against what the user enters.
				final Money amount = new Money(LongToDoubleAmountConverter.reverseConvert(amountOfChallenge));
				cd.setAmount(amount);
				cd.setInstrument(createdInstrument);
				// Only this status is checked by confirmChallengeDeposit, so each record stored
				// here allows one confirmation attempt.
				cd.setStatus(ChallengeDeposit.Status.SENT_BUT_UNVERIFIED);
				cd.addVendorCommunication(comm);
				challengeDepositDao.createChallengeDeposit(cd);
			}
		}
	}

    /**
     * Makes room at the new instrument's position: existing orders 0,1,2 with a new one at 1
     * become 0,2,3, leaving 1 free. Each shifted instrument is saved in its own update call.
     */
    private void updateAllInstrumentOrderIfNeeded(final PrincipalEntity entity, final Instrument pendingInstrument) {
        final List<Instrument> allInstruments = instrumentService.getInstrumentsByAccountId(entity.getSession().getSessionId(), entity.getAccount().getId());
        final List<Instrument> equalOrAfter = new ArrayList<>();

        for (final Instrument knownInstrument : allInstruments) {
            if (knownInstrument.getOrderOfUse() >= pendingInstrument.getOrderOfUse()) {
                equalOrAfter.add(knownInstrument);
            }
        }   

        for (final Instrument inst : equalOrAfter) {
            inst.setOrderOfUse(inst.getOrderOfUse() + 1);
            instrumentService.updateInstrument(entity.getAccount().getId(), inst);
        }
    }

    private String getBin(CardInstrument card)
    {
    	String number = StaticSecurityServiceImpl.decryptFromSymmetricKey(card.getEncryptedCardNumber());
    	// Card numbers shorter than six characters make substring throw, and the exception is not
    	// caught by the caller.
    	return number.substring(0, 6);
    }
    
    @Override
    public InstrumentDto saveCardInstrument(PrincipalEntity entity, CardInstrument cardInstrument) {
    	// With cards disabled the request fails with 503 before any dragnet check or decryption.
    	if(!EnvironmentHelper.getCardsEnabled()){
    		throw new WebApplicationException(Response.Status.SERVICE_UNAVAILABLE);
    	}
    	dragnetService.checkIfDragnetIsDone(entity.getAccount());
    	
    	// Card data is moved from public-key to symmetric encryption before any use, so getBin
    	// decrypts with the symmetric key after this step.
    	cardInstrument.setEncryptedCardNumber(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(cardInstrument.getEncryptedCardNumber()));
    	cardInstrument.setEncryptedCVV(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(cardInstrument.getEncryptedCVV()));
    	cardInstrument.setAccountHolderName(StaticSecurityServiceImpl.reEncryptFromPubToSymmetric(cardInstrument.getAccountHolderName()));
    	// Reads the first six digits of the now symmetric-encrypted card number to look up card
    	// type metadata.
    	String cardBin = getBin(cardInstrument);
    	Instrument.MetaData metaData = binService.getCardType(cardBin);	
    	
    	// The account is re-read from the database rather than taken from the session, because its
    	// RisePay customer id may have to be set and saved.
    	Optional<Account> account = accountDbService.readAccountFromId(entity.getAccount().getId());
    	if (account!=null && account.isPresent() && account.orNull()!=null)
    	{
	    	try {
	    		Account foundAccount = account.get();
	    		// A RisePay customer is created at most once per account; its id is stored
	    		// encrypted and reused for all later cards.
	    		if (Strings.isNullOrEmpty(foundAccount.getEncryptedRisePayCustomerId()))
	    		{
	    			LOG.info("Creating risepay customer ID for account: {}",foundAccount.getId());
	    			String risePayCustomerId = risePayService.createCustomer(foundAccount.getEncryptedFirstName(), foundAccount.getEncryptedLastName());
		    		LOG.info("Customer creation in risepay succeeded for account: {}",foundAccount.getId());
		    		foundAccount.setEncryptedRisePayCustomerId(StaticSecurityServiceImpl.encryptToSymmetricKey(risePayCustomerId));
		    		LOG.info("Saving the account ID: {}",foundAccount.getId());
		    		accountDbService.update(foundAccount,foundAccount);
	    		}else {
	    			LOG.info("Known Risepay customerId : {}",foundAccount.getEncryptedRisePayCustomerId());
	    		}
	    		
	    		// The customer id is used in plain form for the address and card calls below,
	    		// whichever branch produced it.
	    		String risePayCustomerId = StaticSecurityServiceImpl.decryptFromSymmetricKey(foundAccount.getEncryptedRisePayCustomerId());
	    		
	    		Address billingAddress = Address.fromDto(cardInstrument.getBillingAddress());
	    		
	    		String addressRisePayId = null;
	    		
	    		// A billing address carrying an id is looked up so its existing RisePay address id
	    		// can be reused instead of registering the address again.
	    		if (!Strings.isNullOrEmpty(cardInstrument.getBillingAddress().getId()))
	    		{
	    			LOG.info("Found known Risepay ID for address id : {}",cardInstrument.getBillingAddress().getId());
	    			Address address = addressDao.readAddress(cardInstrument.getBillingAddress().getId());
	    			addressRisePayId = address.getEncryptedRisePayAddressId();
	    		}
	    		
	    		// Creates a RisePay address when the address had no id or the stored address held
	    		// no RisePay id.
	    		if (Strings.isNullOrEmpty(addressRisePayId))
	    		{
	    			LOG.info("Creating risepay address for account: {}",foundAccount.getId());
		    		 addressRisePayId = risePayService.createAddress(billingAddress, risePayCustomerId);
		    		 LOG.info("Address creation succeeded.");
	    		}
	    		billingAddress.setEncryptedRisePayAddressId(addressRisePayId);	    		 
	    		LOG.info("Creating risepay card for account: {}",foundAccount.getId());
	    		final String foreignKey = risePayService.createAccount(cardInstrument, risePayCustomerId, addressRisePayId);
	    		LOG.info("Account creation in RisePay succeeded for account: {}",foundAccount.getId());
	            LOG.info("Encrypting foreign key.");
	    		final String encryptedForeignKey = StaticSecurityServiceImpl.encryptToSymmetricKey(foreignKey);
	    		LOG.info("Creating account mask.");
	            final String accountMask = createAccountMask(StaticSecurityServiceImpl.decryptFromSymmetricKey(cardInstrument.getEncryptedCardNumber()));
	                    
	            final Instrument instrument = new Instrument();
	            instrument.setAccount(foundAccount);
	            instrument.setAccountMask(accountMask);
	            // Type and card type come from the card-number lookup; when the lookup yields no
	            // type the card is saved as PENDING below instead of VERIFIED.
	            instrument.setType(metaData.getType());
	            instrument.setCardType(metaData.getCardType());
	            instrument.setDisplayName(cardInstrument.getDisplayName());
	            instrument.setEncryptedForeignKey(encryptedForeignKey);
	            instrument.setVendor(Vendor.RISE_PAY);
	            instrument.setExpMonth(cardInstrument.getExpMonth());
	            instrument.setExpYear(cardInstrument.getExpYear());
	            instrument.setOrderOfUse(cardInstrument.getOrderOfUse());
	            instrument.setBillingAddress(billingAddress);
	            
	            if (instrument.getType()!=null)
	            {
	            	instrument.setStatus(Instrument.Status.VERIFIED);
	            }	
	            else
	            {
	            	instrument.setStatus(Instrument.Status.PENDING);
	            }
	            LOG.info("Updating the instrument order for account: {}",foundAccount.getId());
	            // Same shifting as for bank accounts, done just before the create so the new card
	            // is not in the shifted list.
	            updateAllInstrumentOrderIfNeeded(entity, instrument);	
	            LOG.info("Persisting the instrument for account: {}",foundAccount.getId());
	            Instrument createdInstrument = instrumentService.createInstrument(foundAccount.getId(), instrument);
	            return createdInstrument.toInstrumentDto();
	    	}catch(UnsuccessfulOperation e){
	    		// A failed RisePay operation at any step is reported as 404; customer or address
	    		// ids already saved by then remain on the account.
	    		throw new WebApplicationException(Response.Status.NOT_FOUND);
	    	}
        }
        // Reached when the account id from the session has no account in the database.
        throw new WebApplicationException(Response.Status.NOT_FOUND);
    }

    /**
     * Keeps the last four characters and stars the rest: "123456789" has maskLength 5 and gives
     * "*****6789". A string shorter than four characters makes substring throw.
     */
    private String createAccountMask(final String accountNumber) {
        String last4 = accountNumber;
        final int maskLength = last4.length() - 4;
        last4 = last4.substring(last4.length() - 4);
        final StringBuilder buildAccountMask = new StringBuilder();
        for (int i = 0; i < maskLength; i++) {
            buildAccountMask.append("*");
        }
        buildAccountMask.append(last4);
        return buildAccountMask.toString();
    }

    /**
     * Returns the DTO unchanged when no order is requested or the order is the same; otherwise
     * reorders every instrument of the account, saves them, and rewrites the DTO's order to the
     * final position.
     */
    private InstrumentDto consolidateInstrumentOrder(final PrincipalEntity entity, final InstrumentDto instrument) {
        if (instrument.getOrderOfUse() != null) {
            final Instrument currentInstrument = instrumentService.getInstrumentByInstrumentId(entity.getAccount().getId(), instrument.getId());
            if (currentInstrument.getOrderOfUse() != instrument.getOrderOfUse()) {
            	
                final List<Instrument> allInstruments = instrumentService.getInstrumentsByAccountId(entity.getSession().getSessionId(), entity.getAccount().getId());
                // A move to a later position targets one past the requested slot, since closing the
                // gap it leaves shifts it back by one.
                final int targetOrder = instrument.getOrderOfUse() + (currentInstrument.getOrderOfUse() < instrument.getOrderOfUse() ? 1 : 0);
                for (final Instrument instru : allInstruments) {
                    if (instru.getId().equals(currentInstrument.getId()))
                    {
                    	instru.setOrderOfUse(targetOrder);
                    }
                    else
                    {
	                    // The moved instrument takes the target position and every other one at
	                    // or after it shifts down by one before gaps are closed; e.g. moving the
	                    // item at 3 to 1 in 0,1,2,3 gives 0,2,3,1, renumbered to 0,2,3,1 in dense
	                    // order.
	                    if (instru.getOrderOfUse()>= targetOrder) {
	                    	instru.setOrderOfUse(instru.getOrderOfUse() + 1);
	                    }
                    }
                }
                
                // Persists every instrument in the list, including the moved one, at their
                // renumbered positions.
                removeOrderedGaps(entity.getAccount().getId(), allInstruments);
                
                // The final position from the renumbered copy is applied to the client's DTO so the
                // caller saves it rather than the requested one, along with the other edits.
                for (Instrument updatedVal: allInstruments) {
                	if (updatedVal.getId().equals(instrument.getId()))
                	{
                		instrument.setOrderOfUse(updatedVal.getOrderOfUse());
                		return instrument;
                	}
                }
            }
        }
        return instrument;
    }

    //this is a pretty inefficient way to re-calculate the order of use
    private void removeOrderedGaps(final String accountId, List<Instrument> instruments) {
        Map<Integer, Instrument> orderedInstruments = new TreeMap<>();
       
        for (Instrument instru: instruments)
        {
        	orderedInstruments.put(instru.getOrderOfUse(), instru);
        }
        
        Integer count = 0;
        for (Integer currentOrder: orderedInstruments.keySet())
        {
        	Instrument currentInstru = orderedInstruments.get(currentOrder);
        	if (count != currentOrder)
        	{
        		currentInstru.setOrderOfUse(count);
        	}
        	
        	instrumentService.updateInstrument(accountId, currentInstru);
        	count +=1;
        }
    }
   
    @Override
    public void updateInstrument(PrincipalEntity entity, InstrumentDto instrument) {    
        // The DTO may come back with a different order than requested; that consolidated order is
        // what gets saved together with the other edited fields.
        instrument = consolidateInstrumentOrder(entity, instrument);
        instrumentService.updateInstrument(entity.getAccount().getId(), Instrument.fromInstrumentDto(instrument));
    }

    private void compressInstruments(PrincipalEntity entity) {
        List<Instrument> instruments = instrumentService.getInstrumentsByAccountId(
        		entity.getSession().getSessionId(), entity.getAccount().getId());

        removeOrderedGaps(entity.getAccount().getId(), instruments);
    }

    @Override
    public void deleteInstrument(PrincipalEntity entity, String instrumentId) {
    	// A sparse instrument carrying only id, DELETED status and order -1 is sent as the update.
    	final Instrument deleteInstrument = new Instrument();
        deleteInstrument.setId(instrumentId);
        deleteInstrument.setStatus(Instrument.Status.DELETED);
        deleteInstrument.setOrderOfUse(-1);
        
        // Read before the update because its vendor and encrypted foreign key are needed for the
        // vendor deletion after the local record is marked deleted.
        Instrument instrument = instrumentService.getInstrumentByInstrumentId(entity.getAccount().getId(), instrumentId);
        instrumentService.updateInstrument(entity.getAccount().getId(), deleteInstrument);
        // Renumbers whatever list the database service returns for the account once the deletion
        // is saved.
        compressInstruments(entity);
        
        // TODO Add error handling if this goes wrong
        if (instrument != null)
        {
	        // A null vendor on the stored instrument throws here; Allied deletion failures
	        // propagate to the caller after the local deletion and renumbering are already saved.
	        if (instrument.getVendor().equals(Vendor.ALLIED))
	        	alliedService.deleteAchAccount(StaticSecurityServiceImpl.decryptFromSymmetricKey(instrument.getEncryptedForeignKey()));
	        else if (instrument.getVendor().equals(Vendor.RISE_PAY))
	        {
	        	try {
					risePayService.deleteCard(StaticSecurityServiceImpl.decryptFromSymmetricKey(instrument.getEncryptedForeignKey()));
				} catch (UnsuccessfulOperation e) {
					// a failed card deletion at the vendor is ignored
				}
	        }
        }
    }
    
    @Override
	public ChallengeDepositDto confirmChallengeDeposit(PrincipalEntity entity,
			String instrumentId, ChallengeDepositDto challengeDeposit) {
		// The lookup is scoped to the caller's account, so an instrument of another account is not
		// confirmed here; a null result gives 404.
		final Instrument ownedInstrument = instrumentService.getInstrumentByInstrumentId(entity.getAccount().getId(), instrumentId);
		if (ownedInstrument == null) {
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
		List<ChallengeDeposit> deposits = 
				challengeDepositDao.getInstrumentChallengeDeposits(instrumentId);

		// The reply stays INVALID unless one pending deposit matches the entered amount.
		ChallengeDepositDto responseDto = new ChallengeDepositDto(ChallengeDepositDto.Status.INVALID);
		for (ChallengeDeposit dep: deposits)
		{
			// Every pending deposit is settled by this one attempt: a match becomes VERIFIED and
			// the rest VERIFICATION_FAILED. With two pending deposits, entering either amount
			// confirms the instrument and fails the other; deposits already settled are skipped,
			// so retrying after a mismatch returns INVALID.
			if (dep.getStatus().equals(ChallengeDeposit.Status.SENT_BUT_UNVERIFIED))
			{
				//if the user put in the correct value
				if (dep.getAmount().getAmountAsMicros().longValue() == challengeDeposit.getChallengeAmount().getAmountAsMicros().longValue())
				{
					responseDto = new ChallengeDepositDto(ChallengeDepositDto.Status.CONFIRMED);
					dep.setStatus(ChallengeDeposit.Status.VERIFIED);
					
					//instrument status also becomes verified
					Instrument instrument = new Instrument();
					// A sparse update carrying only id and VERIFIED status marks the instrument
					// verified.
					instrument.setId(instrumentId);
					instrument.setStatus(Instrument.Status.VERIFIED);
					instrumentService.updateInstrument(entity.getAccount().getId(), instrument);
				}
				else
				{
					dep.setStatus(ChallengeDeposit.Status.VERIFICATION_FAILED);
				}
				
				// Saves the new status of each pending deposit whether it matched or not.
				challengeDepositDao.updateChallengeDeposit(dep);
			}
		}
		
		return responseDto;
	}

	@Override
	public void resendChallengeDeposit(String accountId, String instrumentId) {
		Instrument instrument = instrumentService.getInstrumentByInstrumentId(accountId, instrumentId);
		if (instrument!=null) {
			List<ChallengeDeposit> allChallenges = challengeDepositDao.getInstrumentChallengeDeposits(instrumentId);
			// Counts every deposit record for the instrument whatever its status, so one resend is
			// allowed after the first deposit and a third request gives 400. A failed transfer
			// stores no record and so does not count.
			if (allChallenges.size()<2) {
				// Sends a new random amount through the same path as the first challenge, leaving
				// the earlier record as it is.
				generateChallengeDeposit(instrument);
			}
			else {
				throw new WebApplicationException(Response.Status.BAD_REQUEST);
			}
		}
		else
		{
			// The account id here comes straight from the caller rather than a PrincipalEntity; an
			// instrument not found for it gives 404.
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		}
	}
}

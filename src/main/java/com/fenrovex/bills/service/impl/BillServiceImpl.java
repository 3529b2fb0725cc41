/*
 * Implements the bill operations of BillService on top of funding plans: a bill is a FundingPlan,
 * its invoices are FundingInstance records and each member's share is a SplitRule, mostly read and
 * written through fundingPlanDbService. Read paths decrypt the domain objects, map them to DTOs
 * with the shared Orika mapper, fill in fields the mapper leaves out, and hide payment instruments
 * on split rules the caller does not own. Write paths validate the incoming DTO before persisting:
 * field rules, a cached fraud word list, biller fields and due-date settlement rules. After
 * persisting they re-read the bill so the response is built by getBill. In patchBill, status
 * transitions trigger side effects such as split rule invitations, activity records and cancelling
 * money movement, and several other calls send notifications through NotificationService.
 */
package com.fenrovex.bills.service.impl;

import com.fenrovex.aws.s3.S3Interface;
import com.fenrovex.bills.service.BillService;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.ButtonDbObject;
import com.fenrovex.db.domain.FraudWordDbObject;
import com.fenrovex.db.service.AccountDbService;
import com.fenrovex.db.service.FundingPlanDbService;
import com.fenrovex.db.service.InstrumentDbService;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Activity;
import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.FundingInstance;
import com.fenrovex.domain.common.FundingPlan;
import com.fenrovex.domain.common.FundingPlanStatusEnum;
import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.Interval;
import com.fenrovex.domain.common.Money;
import com.fenrovex.domain.common.PaymentTypeEnum;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.S3Image;
import com.fenrovex.domain.common.SplitRule;
import com.fenrovex.domain.common.SplitRuleStatusEnum;
import com.fenrovex.domain.customercommunication.type.BillSplitRuleEdited;
import com.fenrovex.domain.customercommunication.type.NudgeBillProposedMember;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ActivityDto;
import com.fenrovex.domain.dto.Amount;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillDtoStatusEnum;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.domain.dto.BillInvoicePatch;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.InvitationDto;
import com.fenrovex.domain.dto.NewSplitRuleDto;
import com.fenrovex.domain.dto.NewUserReferenceDto;
import com.fenrovex.domain.dto.PhoneNumberDto;
import com.fenrovex.domain.dto.Recipient;
import com.fenrovex.domain.dto.S3ImageDto;
import com.fenrovex.domain.dto.SplitRuleDto;
import com.fenrovex.domain.dto.UserReferenceSimpleDto;
import com.fenrovex.integration.allied.FailedOperationException;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.payment.service.PaymentInternalService;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.DateTimeUtil;
import com.fenrovex.utils.DayToSettleUtil;
import com.fenrovex.utils.DtoDomainMapper;
import com.fenrovex.utils.LongToDoubleAmountConverter;
import com.fenrovex.utils.MoneyMovementLatencies;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import jersey.repackaged.com.google.common.base.Joiner;
import jersey.repackaged.com.google.common.base.Preconditions;
import jersey.repackaged.com.google.common.base.Throwables;
import jersey.repackaged.com.google.common.collect.Sets;

import ma.glasnost.orika.MapperFacade;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.Session;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most public methods convert the principal's account DTO to a domain Account with the shared
 * mapper and then delegate to fundingPlanDbService, adding activity records or notifications after
 * the database call succeeds.
 */
public class BillServiceImpl implements BillService {
	
	private final static Logger LOG = LoggerFactory.getLogger(BillServiceImpl.class);
	private final FundingPlanDbService fundingPlanDbService;
	private final AccountDbService accountDbService;
	/**
	 * One mapper converts in both directions; domain objects are decrypted before they are mapped
	 * outward, so the DTOs receive the decrypted field values.
	 */
	private final MapperFacade mapper = DtoDomainMapper.INSTANCE;
	private final NotificationService notifSvc;
	private final PaymentInternalService paymentInternalService;
	private final AlliedService alliedService;
	private final S3Interface s3Interface;
	private final InstrumentDbService instrumentService;
	private final Clock clock;
        
    /**
     * Static, so the fraud word map is shared by every instance; it stays null until the first
     * containsFraud call, which fills it through getfraudmap and reuses it from then on.
     */
    static Map<String,List<String>> fraudmap = null;

	/**
	 * The S3 client is not injected but built here with a fixed bucket name, so every upload,
	 * download and delete in this class goes to that one bucket.
	 */
	@Inject
	public BillServiceImpl(NotificationService notifSvc, FundingPlanDbService fundingPlanDbService, AccountDbService accountDbService, PaymentInternalService paymentInternalService, AlliedService alliedService, InstrumentDbService instrumentService, Clock clock) {
		this.notifSvc = notifSvc;
		this.fundingPlanDbService = fundingPlanDbService;
		this.accountDbService = accountDbService;
		this.paymentInternalService = paymentInternalService;
		this.alliedService = alliedService;
		s3Interface = new S3Interface("bh-bill-images");
		this.instrumentService = instrumentService;
		this.clock = clock;
	}

	/**
	 * Unwraps the principal's account and uses the AccountDto overload, so both entry points
	 * return identical data.
	 */
	@Override
	public List<BillDto> getBills(PrincipalEntity account) {
		LOG.debug("Mapping Account dto to common Account");
		return getBills(account.getAccount());
	}

	/**
	 * For each funding plan of the account it decrypts, maps to a BillDto, adds the unmapped
	 * recipient, household, fee and address data, then attaches the current invoice with
	 * per-member paid totals. Instruments are stripped only after the whole list is built. Each
	 * plan costs an extra current-invoice query, plus one payment-total query per account-backed
	 * split rule on that invoice.
	 */
	@Override
	public List<BillDto> getBills(AccountDto account) {
		LOG.debug("Reading funding plans");
		Account domainAccount = Account.fromDtoObject(account);
		Set<FundingPlan> fundingPlans = fundingPlanDbService.readFundingPlans(domainAccount);

		List<BillDto> bills = new ArrayList<BillDto>(fundingPlans.size());
		LOG.debug("Mapping funding plans to bills");
		for(FundingPlan fundingPlan : fundingPlans){
			LOG.debug("Mapping a single funding plan %s to a Bill Dto",fundingPlan.getId());
            // Decryption must happen before mapping; the mapper copies whatever values the domain
            // object holds at that moment.
            fundingPlan.decrypt();
			BillDto billDto = mapper.map(fundingPlan,BillDto.class);
			addUnmappedDataToBillForOutgoing(fundingPlan, billDto);

			// A bill can have no current invoice; it is then returned without one and no amount
			// due is computed for it.
			FundingInstance currentInvoice = fundingPlanDbService.getCurrentInvoice(domainAccount, billDto.getId());
			if(currentInvoice != null) {
				currentInvoice.decrypt();
				BillInvoice currentInvoiceDto = mapper.map(currentInvoice, BillInvoice.class);
				billDto.setCurrentInvoice(currentInvoiceDto);
				setCurrentUsersAmountDueAndSplitRulePaymentTotals(domainAccount, currentInvoiceDto);
			}

			bills.add(billDto);
		}
		
		// Done after all bills are built, because the split rule DTOs only exist once the mapper
		// has produced them.
		removeInstruments(account, bills);
		
		LOG.debug("Returning bills");
		return bills;
	}

	/**
	 * Checks both the pending and the active split rules of each bill; null lists are skipped.
	 */
	private void removeInstruments(AccountDto account, List<BillDto> bills) {
		for(BillDto bill : bills) {
			if(bill.getPendingSplitRules() != null)
				removeInstruments(account.getId(), bill.getPendingSplitRules());
			if(bill.getSplitRules() != null)
				removeInstruments(account.getId(), bill.getSplitRules());
		}
	}

	/**
	 * An instrument is kept only when the split rule resolves to the caller's own account id. A
	 * rule with no resolvable account, such as an invitation not yet linked to an account, also
	 * loses its instrument.
	 */
	private void removeInstruments(String accountId, List<SplitRuleDto> splitRules) {
		for(SplitRuleDto sr : splitRules) {
			if(sr.getInstrument() != null) {
				String srAccountId = getAccountId(sr);
				if(Strings.isNullOrEmpty(srAccountId) || !srAccountId.equals(accountId))
					sr.setInstrument(null);
			}
		}
	}

	/**
	 * Prefers the split rule's account; otherwise it reads the invitation's target account, so one
	 * of the account or the invitation must be present. Returns null when neither leads to an
	 * account.
	 */
	private String getAccountId(SplitRuleDto sr) {
		if(sr.getAccount() != null)
			return sr.getAccount().getId();
		if(sr.getInvitation().getToAccount() != null)
			return sr.getInvitation().getToAccount().getId();
		return null;
	}

	/**
	 * For every split rule backed by an account it stores how much has been paid so far. For the
	 * caller's own rules it adds amount minus paid to a running total in micros. Example: a rule
	 * of 50,000,000 micros with 20,000,000 paid adds 30,000,000. The total is converted to a
	 * double with LongToDoubleAmountConverter and set as the invoice's current-account amount due.
	 */
	private void setCurrentUsersAmountDueAndSplitRulePaymentTotals(
			Account domainAccount, BillInvoice currentInvoiceDto) {
		//Set the split rule amount paid and the users current amount due
		long usersTotalDue = 0l;
		for (SplitRuleDto splitRule : currentInvoiceDto.getSplitRules()) {
			if (splitRule.getAccount() != null) {
				Money amountSoFarForSplitRule = fundingPlanDbService.getPaymentSoFarForSplitRule(splitRule.getAccount().getId(), splitRule.getId());
				splitRule.setAmountPaid(mapper.map(amountSoFarForSplitRule, Amount.class));
				if(domainAccount.getId().equals(splitRule.getAccount().getId())) {
					// A rule without an amount counts as zero owed, so any payment on it makes the
					// caller's total due smaller, and possibly negative.
					usersTotalDue += splitRule.getAmount() == null ? 0 - amountSoFarForSplitRule.getAmountAsMicros() : splitRule.getAmount().getAmountAsMicros() - amountSoFarForSplitRule.getAmountAsMicros();
				}
			}
		}
		currentInvoiceDto.setCurrentAccountAmountDue(LongToDoubleAmountConverter.convert(usersTotalDue));
	}

	/**
	 * Builds the full bill list first and then calls makeLight on each bill, so its cost is the
	 * same as getBills.
	 */
	@Override
	public List<BillDto> getBillsLight(PrincipalEntity account) {
		List<BillDto> bills = getBills(account);
		for(BillDto bill : bills) bill.makeLight(); 
		return bills;
	}

	/**
	 * Same as the PrincipalEntity variant, for callers that already hold an AccountDto.
	 */
	@Override
	public List<BillDto> getBillsLight(AccountDto account) {
		List<BillDto> bills = getBills(account);
		for(BillDto bill : bills) bill.makeLight();
		return bills;
	}

	/**
	 * Reads the plan for the caller's account and returns it with its current invoice, per-member
	 * paid totals, recipient data and the earliest due date that can still be settled. A missing
	 * plan and a deleted plan both produce NotFoundException.
	 */
	@Override
	public BillDto getBill(PrincipalEntity account, String billId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Optional<FundingPlan> fundingPlanOpt = fundingPlanDbService.readFundingPlan(domainAccount,billId);
		if (fundingPlanOpt.isPresent()) {
			FundingPlan fundingPlan = fundingPlanOpt.get();
			// Deleted plans are still stored, so they must be filtered out here to look missing to
			// the client.
			if (fundingPlan.getStatus() == FundingPlanStatusEnum.DELETED) {
				throw new NotFoundException();
			}
            fundingPlan.decrypt();
			BillDto bill = mapper.map(fundingPlan, BillDto.class);

			FundingInstance currentInvoice = fundingPlanDbService.getCurrentInvoice(domainAccount, billId);
			// Falls back to the invoice with the newest creation timestamp. The comparison is
			// strict, so when two timestamps are equal the one seen first in the set wins.
			if(currentInvoice == null) {
				//If we could not find a currentInvoice (for whatever reason, get most recent)
				FundingInstance mostRecent = null;
				for(FundingInstance fi : fundingPlan.getFundingInstances()) {
					if(mostRecent == null) {
						mostRecent = fi;
					}
					else {
						if(mostRecent.getCreationTimestamp().getMillis() < fi.getCreationTimestamp().getMillis())
							mostRecent = fi;
					}
				}
				currentInvoice = mostRecent;
			}

            currentInvoice.decrypt();
			BillInvoice currentInvoiceDto = mapper.map(currentInvoice, BillInvoice.class);
			bill.setCurrentInvoice(currentInvoiceDto);

			setCurrentUsersAmountDueAndSplitRulePaymentTotals(domainAccount, currentInvoiceDto);
			addUnmappedDataToBillForOutgoing(fundingPlan, bill);
			if(bill.getPendingSplitRules() != null)
				removeInstruments(domainAccount.getId(), bill.getPendingSplitRules());
			if(bill.getSplitRules() != null)
				removeInstruments(domainAccount.getId(), bill.getSplitRules());
			
			// The earliest possible due date is computed as if paying by credit card, using the
			// current clock time and the plan's payment type.
			DateTime earliestPossibleDueDate = DayToSettleUtil.getSoonestDayCanSettle(new DateTime(clock.millis()), Instrument.Type.CREDIT_CARD, fundingPlan.getPaymentType());
			bill.setEarliestPossibleDueDate(earliestPossibleDueDate);
			
			return bill;
		}
		throw new NotFoundException();
	}

	/**
	 * Fills the BillDto fields the mapper does not set: a billId on each invoice, the recipient,
	 * the household id, the fee and the customer address.
	 */
	private void addUnmappedDataToBillForOutgoing(FundingPlan fundingPlan, BillDto bill) {
		LOG.debug("Adding billId attribute to invoices");
		for(BillInvoice invoice : bill.getInvoices()){
			invoice.setBillId(bill.getId());
		}
		// An account recipient takes precedence; the biller branch is used only when no recipient
		// account is set.
		if(fundsAccount(fundingPlan)){
			Recipient recipient = new Recipient(mapper.map(fundingPlan.getRecipient(),AccountDto.class));
			bill.setBillRecipient(recipient);
		}
		else if(fundsBill(fundingPlan)){
			LOG.debug("Creating recipient based on bill");
			PhoneNumberDto ph = new PhoneNumberDto();
			ph.setEncryptedPhoneNumber(fundingPlan.getBill().getEncryptedPhoneNumber());
			// Pay-to name and account number are decrypted with the symmetric key, while the phone
			// number is passed on in its encrypted form inside the PhoneNumberDto.
			Recipient recipient = new Recipient(
					StaticSecurityServiceImpl.decryptFromSymmetricKey(fundingPlan.getBill().getEncryptedPayToName()),
					ph,
					fundingPlan.getBill().getAddress().toDto(),
					StaticSecurityServiceImpl.decryptFromSymmetricKey(fundingPlan.getBill().getAccountNumber()));
			bill.setBillRecipient(recipient);
		}
		LOG.debug("Setting household id on funding plan");
		bill.setHouseholdId(fundingPlan.getHousehold() == null ? null : fundingPlan.getHousehold().getId());

		// A fee is looked up only for biller-backed plans, keyed by the plan's payment type; a
		// null fee leaves the DTO's fee unset.
		if (fundingPlan.getBill() != null) {
			Money money = fundingPlanDbService.getFeeForPaymentType(fundingPlan.getPaymentType());
			if (money != null) {
				bill.setFee(money.toDto());	
			}
		}
		
		if (fundingPlan.getCustomerAddress() != null) {
			bill.setCustomerAddress(fundingPlan.getCustomerAddress().toDto());
		}
	}
	
	private boolean fundsAccount(FundingPlan fundingPlan){
		LOG.debug("Check if account exists on funding plan");
		return fundingPlan.getRecipient() != null;
	}

	private boolean fundsBill(FundingPlan fundingPlan) {
		LOG.debug("Check if bill exists on funding plan");
		return fundingPlan.getBill() != null;
	}

	/**
	 * Validates the DTO, builds a new DRAFT funding plan managed by the caller, resolves the
	 * recipient (which can also move the due date and produce a warning), stores the plan with a
	 * "Bill created" activity, and returns it through getBill. All validation messages are joined
	 * with ", " into one ForbiddenException.
	 */
	@Override
	public BillDto createBill(PrincipalEntity account, BillDto billDto) {
		LOG.debug("Creating bill for account %s",account.getAccount().getId());
        
        List<String> messages = getCreateEditErrors(billDto);
        
        // displayName is required only on create; patchBill does not check it.
        if (billDto.getDisplayName() == null) {
        	messages.add("displayName is a required field");
        }
        // The fraud check reports through the messages list: on a hit it appends that word group's
        // error message, which the isEmpty test below turns into a ForbiddenException.
        if(containsFraud(billDto,messages));
        if (!messages.isEmpty())  {
            throw new ForbiddenException(Joiner.on(", ").join(messages));
        }
        
		Account principalAccount = mapper.map(account.getAccount(),Account.class);
		FundingPlan fundingPlan = mapper.map(billDto,FundingPlan.class);
		fundingPlan.setEncryptedCustomerName(billDto.getEncryptedCustomerName() == null ? null: billDto.getEncryptedCustomerName());
		if(billDto.getCustomerAddress() != null)
			fundingPlan.setCustomerAddress(Address.fromDto(billDto.getCustomerAddress()));
		// Client-supplied id, invoices, status, manager, pending manager and split rules are
		// discarded, so a new bill always starts as a DRAFT with no split rules, managed by the
		// caller.
		fundingPlan.setId(null);
		fundingPlan.getFundingInstances().clear();
		fundingPlan.setStatus(FundingPlanStatusEnum.DRAFT);
		fundingPlan.setIsFunFundTemplate(false);
		fundingPlan.setManager(principalAccount);
		fundingPlan.setPendingManager(null);
		fundingPlan.getSplitRules().clear();
		fundingPlan.getPendingSplitRules().clear();

		// Can throw NotFound or BadRequest for a bad recipient. For a biller it also sets the
		// payment type and may move the starting timestamp, which is why the warning is read only
		// after this call.
		setRecipientOnFundingPlanBecauseItIsUnmapped(billDto, fundingPlan);
		
		String warning = fundingPlan.getWarning();
		
		String id = fundingPlanDbService.createFundingPlan(principalAccount, fundingPlan);

		LOG.debug("Creating initial funding instance for funding plan %s",id);

		fundingPlanDbService.createActivity(id, "Bill created");
		// Re-reading through getBill gives the response the same mapping, decryption and
		// instrument hiding as a normal read.
		BillDto createdBill = getBill(account, id);
		createdBill.setWarning(warning);
		return createdBill;
	}

	/**
	 * Checks display name, memo and comments against every word group of the cached fraud map and
	 * stops at the first match, having added that group's error message. Null fields are skipped
	 * with a log line. Returns false when nothing matches or the map is empty.
	 */
	public boolean containsFraud(BillDto billDto, List<String> messages) {
		Map<String,List<String>> mainmap = getfraudmap();
		for(String errormessage : mainmap.keySet()) {
	        LOG.info(String.format("testing %s for %d keywords:",errormessage,mainmap.get(errormessage).size()));
	        if (billDto.getDisplayName() != null){
	        	if(containsFraud(billDto.getDisplayName(),mainmap.get(errormessage),errormessage,messages)) return true;
	        }else{
	            LOG.info("displayname is null cant be used for fraud detection");
	        }
	        if (billDto.getMemo() != null) {
	        	if(containsFraud(billDto.getMemo(),mainmap.get(errormessage),errormessage,messages)) return true;
	        }else{
	            LOG.info("memo is null cant be used for fraud detection");
	        }
	        if (billDto.getComments() != null ) {
	        	if(containsFraud(billDto.getComments(),mainmap.get(errormessage),errormessage,messages)) return true;
	        } else {
	            LOG.info("comments is null cant be used for fraud detection");
	        }
		}
		return false;
	}
	
	/**
	 * Synchronized so that concurrent first calls do not run two loads. The database is queried
	 * only while the static map is null; after that the same map is returned, and later changes to
	 * the word table are not picked up.
	 */
	private synchronized Map<String,List<String>>getfraudmap(){
	    if (fraudmap==null) {
		    
		    // The anonymous wrapper runs the criteria query, which selects every FraudWordDbObject
		    // row, inside a Hibernate session, and execute casts the result to a List.
		    List<FraudWordDbObject> blacklist = new HibernateTransactionWrapper() {
		        @SuppressWarnings("unchecked")
		        @Override
		        public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
		            List<FraudWordDbObject> blacklist = session.createCriteria(FraudWordDbObject.class).list();
		            return blacklist;
		        }
		    }.execute(List.class);
		    Map<String, List<String>> out = new HashMap<String, List<String>>();
		    // Groups words by their error message. Example: rows (wordA, msg1), (wordB, msg1),
		    // (wordC, msg2) give msg1 -> [wordA, wordB] and msg2 -> [wordC].
		    for (FraudWordDbObject fword : blacklist) {
		    	if(out.containsKey(fword.getErrorMessage())) {
		    		out.get(fword.getErrorMessage()).add(fword.getWord());
		    	}else{
		    		List<String> tmp = new ArrayList<>();
		    		tmp.add(fword.getWord());
		    		out.put(fword.getErrorMessage(), tmp);
		    	}
		    }
		    fraudmap = out;
	    }
    	return fraudmap;
    }

	/**
	 * Only the input is lower-cased, so a stored watchword containing upper-case letters can never
	 * match. Matching is a plain substring test, so a word also matches inside longer words.
	 */
	private boolean containsFraud(String input, List<String> watchwords,String errormessage, List<String> messages) {
        String lowerCaseRHS = input.toLowerCase();
        for (String watchword : watchwords) {
            if (lowerCaseRHS.contains(watchword)) {
                LOG.info(String.format("%s contains %s", input,watchword));
                messages.add(errormessage);
                return true;
            }
        }
        return false;
    }

	/**
	 * Copies the DTO's recipient onto the plan. An existing account recipient must be found in the
	 * database, and it clears any biller. Otherwise a biller is built and must have a non-blank
	 * pay-to name, phone, address1, city, state and zip; the biller's ACH type then sets the
	 * payment type and the due date is adjusted. With no recipient in the DTO the plan is left
	 * unchanged.
	 */
	private void setRecipientOnFundingPlanBecauseItIsUnmapped(BillDto bill, FundingPlan fundingPlan) {
		if (isToAccount(bill)) {
			String accountId = bill.getBillRecipient().getDotComAccount().getId();
			Optional<Account> recipientOpt = accountDbService.readAccountFromId(accountId);
			if (!recipientOpt.isPresent()) {
				throw new NotFoundException("Recipient account " + accountId + " not found");
			}
			fundingPlan.setRecipient(recipientOpt.get());
			fundingPlan.setBill(null);
		} else if (bill.getBillRecipient() != null) {
			Biller biller = bill.getBillRecipient().toCommonBiller();
			// The null checks come first, so the trim calls below do not throw on missing fields.
			if (biller.getAddress() == null || biller.getEncryptedPayToName() == null || biller.getEncryptedPhoneNumber() == null) {
				throw new BadRequestException("The recipient must contain an address, pay-to-name, and phone number");
			}
			
			if(biller.getEncryptedPayToName().trim().isEmpty()) {
				throw new BadRequestException("Pay To Name is required on biller");
			}
			
			if(biller.getEncryptedPhoneNumber() == null || biller.getEncryptedPhoneNumber().trim().isEmpty()) {
				throw new BadRequestException("Phone number is required on biller");
			}
			
			if(biller.getAddress().getAddress1() == null || biller.getAddress().getAddress1().trim().isEmpty() || 
					biller.getAddress().getCity() == null || biller.getAddress().getCity().trim().isEmpty() || 
					biller.getAddress().getState() == null || biller.getAddress().getState().trim().isEmpty() ||
					biller.getAddress().getZipCode() == null || biller.getAddress().getZipCode().trim().isEmpty()) 
			{
				throw new BadRequestException("Address must contain all required fields: address1, city, state, zip code");
			}
			
			fundingPlan.setBill(biller);
			fundingPlan.setRecipient(null);
			
			//determine due date information
            try {
            	// An electronic biller gets ACH and any other biller gets ACH_PAPER; the payment
            	// type chosen here later decides how many days earliestDate reserves for delivery.
            	boolean isElectronic = alliedService.isElectronicAch(biller);
            	
            	if (isElectronic) {
            		fundingPlan.setPaymentType(PaymentTypeEnum.ACH);
            	} else {
            		fundingPlan.setPaymentType(PaymentTypeEnum.ACH_PAPER);
            	}
            	// A new starting timestamp is copied only when the DTO has one; otherwise the plan
            	// keeps the value it already holds, which patchBill fills from the original plan.
            	if(bill.getStartingTimestamp() != null)
    			fundingPlan.setStartingTimestamp(bill.getStartingTimestamp());
                adjustDueDateIfNecessary(fundingPlan);
            } catch(FailedOperationException e) {
            	LOG.error("Allied failed to correctly report electronic status of ach biller", e);
            	// A failed ACH lookup is turned into a 500 response, so the bill is not saved with
            	// an unknown payment type.
            	throw new InternalServerErrorException("Couldn't determine biller ACH type", e);
            }
			
		}
	}

	/**
	 * earliestDate returns a single-entry map, so the loop just takes its one key as the new
	 * starting timestamp, and that key's value becomes the plan's warning.
	 */
	private void adjustDueDateIfNecessary(FundingPlan fundingPlan) {
		Map<DateTime, String> finalDateTime = earliestDate(fundingPlan.getBill(), fundingPlan.getStartingTimestamp(), fundingPlan.getPaymentType());
		DateTime endingTimestamp = null;
		for (DateTime date : finalDateTime.keySet()){
			endingTimestamp = date;
		}
		fundingPlan.setStartingTimestamp(endingTimestamp);
		fundingPlan.setWarning(finalDateTime.get(endingTimestamp));
	}

	/**
	 * Moves the target date back to the nearest settlement day and picks a warning based on
	 * business days left: fewer than 4 plus delivery days means card only, exactly that many means
	 * the 1:30 PM cutoff applies. If the earliest card arrival is after the date, the date becomes
	 * that arrival. Later checks overwrite earlier warnings, and an empty string means no warning.
	 */
	private Map<DateTime, String> earliestDate(Biller biller, DateTime targetDueDate, PaymentTypeEnum paymentTypeEnum) {
		DateTime now = new DateTime(clock.millis());
		DateTime earliestArrivalDate = DayToSettleUtil.getSoonestDayCanSettle(now, Instrument.Type.CREDIT_CARD, paymentTypeEnum); 

		String warning="";
		
		//Make sure we are paying on a day that money movement payments settle
		DateTime finalDueDate = targetDueDate;
		// Steps back one day at a time until DayToSettleUtil accepts the day; the warning names
		// the day that was finally chosen.
		while(!DayToSettleUtil.isTodayADayWeSettle(finalDueDate)) {
			finalDueDate = finalDueDate.minusDays(1);
			warning = String.format("Due date had to be moved up because payments are not delivered on %d/%d/%d", finalDueDate.getMonthOfYear(), finalDueDate.getDayOfMonth(), finalDueDate.getYear()).toString();
		}
		
		// Counts business days from now until the adjusted date, using the injected clock so the
		// result can be controlled in tests.
		int numBusinessDaysLeft = DayToSettleUtil.businessDaysBetween(new DateTime(clock.millis()), finalDueDate);
		int daysNeededForBiller = 1;
		
		// Paper checks get 3 delivery days and electronic ACH gets 1, on top of the 4 business
		// days the thresholds below reserve.
		if(PaymentTypeEnum.ACH_PAPER.equals(paymentTypeEnum)) {
			daysNeededForBiller = 3;
		}

		// Example for ACH: 4 business days left is below 5, so only a card can meet the date;
		// exactly 5 gives the cutoff warning; 6 or more leaves any earlier warning in place. For
		// ACH_PAPER the thresholds become 7 and 7.
		if(numBusinessDaysLeft <  4 + daysNeededForBiller)
			warning = "You will have to pay with a card to meet the due date.";
		else if(numBusinessDaysLeft == 4 + daysNeededForBiller)
			warning = "You will need to complete payment setup before 1:30 PM MST to use a bank account to pay for this bill by the due date.";
		
		//See if we can meet the due date at all
		if(finalDueDate == null || earliestArrivalDate.getMillis() > finalDueDate.getMillis()) {
			finalDueDate = earliestArrivalDate;
			warning = "Due date was adjusted to the earliest date possible. You will have to pay with a card.";
		}
		else if(earliestArrivalDate.withZone(DateTimeZone.forID("EST")).withTimeAtStartOfDay().getMillis() == finalDueDate.withZone(DateTimeZone.forID("EST")).withTimeAtStartOfDay().getMillis()) {
			warning = "This payment will have to be completed and completely funded by 1:30 PM MST in order to be paid on time.";
		}
		
		// Returned as a one-entry map so a single value carries both the final date and its
		// warning.
		HashMap <DateTime,String> finalDateInfo = new HashMap<DateTime,String>();
		finalDateInfo.put(finalDueDate, warning);
		return finalDateInfo;
	}

	/**
	 * Collects rule violations instead of throwing, so the caller can report all of them together.
	 * Example: a 25-character memo adds the memo message, while 24 characters pass.
	 */
	private List<String> getCreateEditErrors(BillDto bill) {
		List<String> messages = new ArrayList<String>();
		if(bill.getSplitRules() != null && !bill.getSplitRules().isEmpty()) {
			messages.add("splitRules cannot be provided on create/edit");
		}
		if(bill.getInvoices() != null && !bill.getInvoices().isEmpty()) {
			messages.add("invoices cannot be provided on create/edit");
		}
		if(bill.getMemo() != null && bill.getMemo().length() > 24) {
			messages.add("memo line cannot be more than 24 characters");
		}
		return messages;
	}

	/**
	 * True only when the recipient points at an existing account rather than at an outside biller.
	 */
	private boolean isToAccount(BillDto bill) {
		return bill.getBillRecipient() != null && bill.getBillRecipient().getDotComAccount() != null;
	}

	/**
	 * Applies partial edits from the manager, enforcing edit locks: invoices being paid, past-due
	 * one-time bills, starting timestamps after the first paid invoice, and live bills where only
	 * the status may change. Then it validates, resolves recipient and due date, persists, and
	 * runs the side effects of the status change. Returns the re-read bill, or null when the
	 * re-read finds it deleted.
	 */
	@Override
	public BillDto patchBill(PrincipalEntity account, String billId, BillDto billDto) {
		// The path id is required; a body id may be omitted but must otherwise equal it, or an
		// IllegalArgumentException is thrown.
		Preconditions.checkArgument(billId != null && (billDto.getId() == null || billId.equals(billDto.getId())));
		LOG.debug("patching bill bill for account %s", account.getAccount().getId());
		Account domainAccount = mapper.map(account.getAccount(), Account.class);
		// Read without the account argument, so existence is checked first and manager permission
		// is checked separately below.
		Optional<FundingPlan> originalFundingPlanOpt = fundingPlanDbService.readFundingPlan(billId);

		if (!originalFundingPlanOpt.isPresent()) {
			throw new NotFoundException("Bill not found");
		}
		FundingPlan originalFundingPlan = originalFundingPlanOpt.get();
		if (originalFundingPlan.getStatus() == FundingPlanStatusEnum.DELETED) {
			throw new NotFoundException("Not Found");
		}

		// Only the manager may patch; split rule members get a ForbiddenException.
		if (!accountIsManager(domainAccount, originalFundingPlan)) {
			LOG.warn("Account %s is not authorized to edit funding plan %s because they are not the manager", account.getAccount().getId(), billId);
			throw new ForbiddenException("Unauthorized");
		}

		FundingInstance currentInvoice = fundingPlanDbService.getCurrentInvoice(domainAccount, billId);

		// An existing current invoice must be editable. Without one, a non-recurring plan with
		// exactly one invoice is blocked when that invoice is no longer editable.
		if (currentInvoice != null) {
			//If there is a current invoice, it must be editable before we will take edits
			if (!currentInvoice.isEditable()) {
				throw new ForbiddenException("This bill is being paid. Edits are not allowed right now.");
			}
		} else {
			//If there is no current invoice, then we are looking at a non-recurring past-due funding plan. It should not be editable
			if (!originalFundingPlan.getRecurs()) {
				if (originalFundingPlan.getFundingInstances().size() == 1) { //If it is non-recurring we expect one or zero funding instances
					for (FundingInstance fi : originalFundingPlan.getFundingInstances()) {
						if (!fi.isEditable()) {
							throw new ForbiddenException("This bill is non recurring and has been paid. Edits are not allowed.");
						}
					}
				}
			}
		}

		// Changing the starting timestamp is refused once more than one invoice exists or the
		// current invoice is locked.
		if(billDto.getStartingTimestamp() != null  ) {
			// currentInvoice can be null here when no current invoice exists; the checks above
			// then decide whether edits are allowed.
			if((currentInvoice != null && !currentInvoice.isEditable()) || originalFundingPlan.getFundingInstances().size() > 1) {
				throw new ForbiddenException("Cannot change the starting timestamp of the bill after the first invoice has been paid.");
			}

			//Make sure we always set a due date here because if we adjust the starting timestamp below it still needs a first invoice
			if(billDto.getDueDate() == null) {
				billDto.setDueDate(billDto.getStartingTimestamp());
			}
		}
        // Same field checks and fraud check as createBill, but displayName may be absent on patch.
        List<String> messages = getCreateEditErrors(billDto);
        if(containsFraud(billDto,messages));
        if (messages.size() > 0) {
        	throw new ForbiddenException(Joiner.on(", ").join(messages));
        }
		FundingPlan proposedFundingPlanEdits = mapper.map(billDto,FundingPlan.class);
		
		// For a live (ACTIVE) bill the body must name a status. If that status differs from
		// ACTIVE, the edit must contain nothing else, which is tested by mapping a DTO that
		// carries only the status and comparing the two plans with equals.
		if (originalFundingPlan.getStatus() == FundingPlanStatusEnum.ACTIVE) {
			if (proposedFundingPlanEdits.getStatus() == null) {
				throw new ForbiddenException("You can only edit the state of a bill when it is pending.");
			} else if (proposedFundingPlanEdits.getStatus() != FundingPlanStatusEnum.ACTIVE) {
				BillDto stateChangeOnly = new BillDto();
				FundingPlanStatusEnum status = proposedFundingPlanEdits.getStatus();
				stateChangeOnly.setStatus(mapper.map(status, BillDtoStatusEnum.class));
				FundingPlan stateChangeOnlyPlan = mapper.map(stateChangeOnly, FundingPlan.class);
				if (!proposedFundingPlanEdits.equals(stateChangeOnlyPlan)) {
					throw new ForbiddenException("You can only edit the state of a bill when it is Live");
				}
			}
		}

		// The customer name is copied even when null, while a null customer address leaves the
		// field unset.
		proposedFundingPlanEdits.setEncryptedCustomerName(billDto.getEncryptedCustomerName());
		if(billDto.getCustomerAddress() != null) {
			proposedFundingPlanEdits.setCustomerAddress(Address.fromDto(billDto.getCustomerAddress()));
		}
		// Without a new starting timestamp the original one is kept, so the biller due-date
		// adjustment in the next call has a date to work from.
		if(proposedFundingPlanEdits.getStartingTimestamp() == null)
			proposedFundingPlanEdits.setStartingTimestamp(originalFundingPlan.getStartingTimestamp());

		setRecipientOnFundingPlanBecauseItIsUnmapped(billDto, proposedFundingPlanEdits);

		// Holds the warning set during recipient resolution; a due-date change below replaces it.
		String warning = proposedFundingPlanEdits.getWarning();

		
		// A new due date is pushed through earliestDate using the proposed biller and payment
		// type, falling back to the original plan's values when the patch does not carry them.
		if(billDto.getDueDate() != null) {
			if (currentInvoice != null && !currentInvoice.isEditable()) {
				throw new ForbiddenException("This bill is being paid. Edits are not allowed right now.");
			}
			Biller billToEvalForDate = proposedFundingPlanEdits.getBill();
			if (billToEvalForDate == null) {
				billToEvalForDate = originalFundingPlan.getBill();
			}

            PaymentTypeEnum paymentType = proposedFundingPlanEdits.getPaymentType();
            if(paymentType == null)
                paymentType = originalFundingPlan.getPaymentType();


            Map <DateTime, String> dueDateInfo = earliestDate(billToEvalForDate, billDto.getDueDate(), paymentType);
			
			DateTime finalDueDate = null;
			for (DateTime d : dueDateInfo.keySet()){
				finalDueDate = d;
			}
			
			
			
			// The starting timestamp follows the due date only while the plan has at most one
			// invoice, matching the lock on starting timestamps above.
			if (originalFundingPlan.getFundingInstances().size() <= 1) {
				proposedFundingPlanEdits.setStartingTimestamp(finalDueDate);
			}
			
			// The edited plan carries a single new invoice holding only the adjusted due date; how
			// it is merged with stored invoices is up to updateFundingPlan.
			FundingInstance fi = new FundingInstance();
			fi.setDueDate(finalDueDate);
			proposedFundingPlanEdits.setFundingInstances(Sets.newHashSet(fi));
			
			warning = dueDateInfo.get(finalDueDate);
		}
		
		// ACTIVE can be reached only from PENDING, so a DRAFT bill must pass through PENDING,
		// where its split rules are validated.
		if (proposedFundingPlanEdits.getStatus() == FundingPlanStatusEnum.ACTIVE &&
				originalFundingPlan.getStatus() != FundingPlanStatusEnum.PENDING) {
			throw new ForbiddenException("Cannot transition to active except from pending");
		}
		
		// Must run before the update, so a change between an account recipient and a biller is
		// refused without anything being written.
		forbidEditsOfRecipientType(billDto, originalFundingPlan, proposedFundingPlanEdits);
		
		//Validate the pending split rules when the bill moves from draft to pending
		if (originalFundingPlan.getStatus() == FundingPlanStatusEnum.DRAFT && proposedFundingPlanEdits.getStatus() == FundingPlanStatusEnum.PENDING) {
			validateSplitRules(originalFundingPlan, proposedFundingPlanEdits);
		}
		
        // An empty or missing recurrence schedule clears the instance intervals, so the bill is
        // saved without any recurrence.
        if(billDto.getRecurranceSchedules() == null || billDto.getRecurranceSchedules().isEmpty()) {
            proposedFundingPlanEdits.setInstanceIntervals(null);
        }

		// Persist first, then notify members of biller changes, then re-read so the status tests
		// below use the stored result rather than the request.
		fundingPlanDbService.updateFundingPlan(domainAccount, billId, proposedFundingPlanEdits);
		
		notifySplitRuleMembersOfBillerChange(account, originalFundingPlanOpt, proposedFundingPlanEdits);

		Optional<FundingPlan> fundingPlanOpt = fundingPlanDbService.readFundingPlan(domainAccount,billId);
		if (!fundingPlanOpt.isPresent()){
			throw new InternalServerErrorException("Could not find funding plan " + billId);
		}
		FundingPlan result = fundingPlanOpt.get();

		// At most one side effect runs: invitations for DRAFT to PENDING, an activity for becoming
		// ACTIVE, or payment cancellation for deletion.
		if (wasMadePending(originalFundingPlan, result)) {
			Optional<Account> inviter = accountDbService.readAccountFromId(domainAccount.getId()); 
			// The inviter is re-read by id so the invitations use the stored name fields of the
			// caller's account.
			sendOutInvitationsForSplitRules(billId, inviter.get(), originalFundingPlan);
		} else if (wasMadeActive(originalFundingPlan, result)) {
			fundingPlanDbService.createActivity(billId, "Bill made active");
		} else if (wasDeleted(originalFundingPlan, result)) {
			List<String> oldIds = new ArrayList<String>();

			// On deletion, the current invoice's split rule ids are passed as old ids with an
			// empty list of new ids, asking the payment service to remove money movement for all
			// of them.
			if (currentInvoice != null) {
				FundingInstance fundingInstance = fundingPlanDbService.getBillInvoice(domainAccount, billId, currentInvoice.getId());
				for(SplitRule splitRule : fundingInstance.getSplitRules()) {
					oldIds.add(splitRule.getId());
				}

				//delete all money movement for this bill
				paymentInternalService.adjustPaymentsIfNecessary(fundingInstance.getId(), oldIds, new ArrayList<String>(0));
			}
		}
		// getBill throws NotFoundException for a deleted plan, so a successful delete returns null
		// instead of a bill.
		try {
    		BillDto resultingBill = getBill(account, billId);
    		resultingBill.setWarning(warning);
    		return resultingBill;
		} catch(NotFoundException e) {
		    return null;
		}
	}

	//Used to determine whether to send out invitations to new members
	private boolean wasMadePending(FundingPlan originalFundingPlan, FundingPlan result) {
		// Only the DRAFT to PENDING transition counts, so re-saving an already pending bill does
		// not send the invitations again.
		return originalFundingPlan.getStatus() == FundingPlanStatusEnum.DRAFT && 
				result.getStatus() == FundingPlanStatusEnum.PENDING;
	}

	/**
	 * Counts DRAFT as a source as well, although patchBill only lets ACTIVE follow PENDING.
	 */
	private boolean wasMadeActive(FundingPlan originalFundingPlan, FundingPlan result) {
		return (originalFundingPlan.getStatus() == FundingPlanStatusEnum.DRAFT || originalFundingPlan.getStatus() == FundingPlanStatusEnum.PENDING) && 
				result.getStatus() == FundingPlanStatusEnum.ACTIVE;
	}

	/**
	 * True only on the first transition into DELETED, so cancelling payments happens once.
	 */
	private boolean wasDeleted(FundingPlan originalFundingPlan, FundingPlan result){
		return originalFundingPlan.getStatus() != FundingPlanStatusEnum.DELETED && result.getStatus() == FundingPlanStatusEnum.DELETED;
	}

	/**
	 * Sends an invite for each pending split rule whose status is PENDING: an email or text to
	 * people without an account, or a text and in-app message to existing accounts other than the
	 * manager.
	 */
	private void sendOutInvitationsForSplitRules(String billId, Account inviter, FundingPlan originalFundingPlan) {
		for (SplitRule splitRule : originalFundingPlan.getPendingSplitRules()) {
			if (splitRule.getStatus() == SplitRuleStatusEnum.PENDING) {
				if (splitRule.getInvitation() != null) {
					String encryptedEmail = splitRule.getInvitation().getEmail();
                    String encryptedPhone = splitRule.getInvitation().getPhoneNumber();

					String plainEmail = encryptedEmail;
					String plainPhone = encryptedPhone;

                    sendSplitRuleInviteToNewUser(originalFundingPlan.getName(), plainEmail, plainPhone, inviter);
				} else if (splitRule.getAccount() != null) {
					if (!splitRuleIsForManager(originalFundingPlan, splitRule)) {
						sendSplitRuleInviteToExistingUser(inviter, splitRule.getAccount(), originalFundingPlan.getName(), originalFundingPlan.getId());
					}
				}
			}
		}
	}

	/**
	 * Sums the original plan's pending split rules and requires the percentages to total 100
	 * within 0.00001 and the amounts to equal the bill amount plus the fee for biller bills.
	 * Example: a 100,000,000-micro bill with a 1,000,000-micro fee needs rules totalling
	 * 101,000,000 micros, such as 60% at 60,600,000 and 40% at 40,400,000.
	 */
	private void validateSplitRules(FundingPlan originalFundingPlan, FundingPlan proposedFundingPlanEdits) {
		long totalAmountInMicros = 0;
		double totalPercent = 0;
		long totalFees = 0;
		for (SplitRule splitRule : originalFundingPlan.getPendingSplitRules()) {
			totalAmountInMicros += splitRule.getAmount().getAmountAsMicros();
			totalPercent += splitRule.getPercentage();
		}
		
		if (originalFundingPlan.getBill() != null || proposedFundingPlanEdits.getBill() != null) {
			// The proposed payment type wins when present, since a recipient change in the same
			// patch may have switched it between ACH and ACH_PAPER.
			Money money = fundingPlanDbService.getFeeForPaymentType(proposedFundingPlanEdits.getPaymentType() == null ? originalFundingPlan.getPaymentType() : proposedFundingPlanEdits.getPaymentType());
			if (money != null) {
				totalFees = money.getAmountAsMicros();
			}
		}

		// check the total percent
		if (Math.abs(totalPercent - 100) > 0.00001) {
			throw new ForbiddenException("The split rules to not add up to 100%");
		}

		// check the total amount
		if (proposedFundingPlanEdits.getAmount() != null) {
			if (totalAmountInMicros != (proposedFundingPlanEdits.getAmount().getAmountAsMicros() + totalFees)) {
				throw new ForbiddenException("The split rules to not add up to the correct amount");
			}
		} else if (originalFundingPlan.getAmount() != null) {
			if (totalAmountInMicros != originalFundingPlan.getAmount().getAmountAsMicros() + totalFees) {
				throw new ForbiddenException("The split rules to not add up to the correct amount");
			}
		} else {
			// A bill with no amount in either the patch or the stored plan cannot be validated, so
			// it is reported as a server error rather than a client error.
			throw new InternalServerErrorException("Exception validating split rules - The bill has no amount!");
		}
	}

	/**
	 * Applies only when the patch carries a recipient and the bill already has one; replacing a
	 * recipient with one of the same kind is allowed.
	 */
	private void forbidEditsOfRecipientType(BillDto billDto,
			FundingPlan originalFundingPlan,
			FundingPlan proposedFundingPlanEdits) {
		if (tryingToEditTheExistingBillRecipient(billDto, originalFundingPlan)) {
			if (attemptingToChangeRecipientType(originalFundingPlan, proposedFundingPlanEdits)) {
				throw new ForbiddenException("Cannot change recipient after creation");
			}
		}
	}

	/**
	 * Used to skip inviting the manager to their own split rule.
	 */
	private boolean splitRuleIsForManager(FundingPlan originalFundingPlan, SplitRule splitRule) {
		return splitRule.getAccount().getId().equals(originalFundingPlan.getManager().getId());
	}

	/**
	 * True when switching from a biller to an account recipient or from an account to a biller.
	 */
	private boolean attemptingToChangeRecipientType(FundingPlan originalFundingPlan, FundingPlan proposedFundingPlanEdits) {
		return proposedFundingPlanEdits.getRecipient() != null && originalFundingPlan.getBill() != null ||
				proposedFundingPlanEdits.getBill() != null && originalFundingPlan.getRecipient() != null;
	}

	private boolean accountIsManager(Account domainAccount, FundingPlan originalFundingPlan) {
		return domainAccount.getId().equals(originalFundingPlan.getManager().getId());
	}

	/**
	 * A patch without a billRecipient never counts as editing the recipient, so the type check is
	 * skipped.
	 */
	private boolean tryingToEditTheExistingBillRecipient(BillDto billDto, FundingPlan originalFundingPlan) {
		return (billDto.getBillRecipient() != null && (originalFundingPlan.getBill() != null || originalFundingPlan.getRecipient() != null));
	}

	/**
	 * Sends one BillSplitRuleEdited message per active split rule of the original plan when the
	 * biller changed; pending split rules are not included.
	 */
	private void notifySplitRuleMembersOfBillerChange(PrincipalEntity account, Optional<FundingPlan> originalFundingPlanOpt, FundingPlan proposedFundingPlanEdits) {
		if (billerHasChanged(originalFundingPlanOpt, proposedFundingPlanEdits)) {
			for(SplitRule splitRule : originalFundingPlanOpt.get().getSplitRules()) {
				BillSplitRuleEdited bsre = new BillSplitRuleEdited.Builder()
				    .build();
				String id = splitRule.getId();
				notifSvc.sendMessage(bsre);
			}
		}
	}

	/**
	 * True when a biller is added to a plan that had none, or when a supplied address or pay-to
	 * name differs from the stored one. Fields left null in the patch are not compared, and
	 * removing the biller does not count as a change.
	 */
	private boolean billerHasChanged(Optional<FundingPlan> originalFundingPlanOpt, FundingPlan proposedFundingPlanEdits) {
		boolean changed = false;
		if (proposedFundingPlanEdits.getBill() != null) {
			if (originalFundingPlanOpt.get().getBill() == null) {
				return true;
			}
			if (proposedFundingPlanEdits.getBill().getAddress() != null) {
				Address originalAddress = originalFundingPlanOpt.get().getBill().getAddress();
				Address newAddress = proposedFundingPlanEdits.getBill().getAddress();
				if (!newAddress.equals(originalAddress)) {
					changed = true;
				}
			}
			if (proposedFundingPlanEdits.getBill().getEncryptedPayToName() != null) {
				String originalName = originalFundingPlanOpt.get().getBill().getEncryptedPayToName();
				String newName = proposedFundingPlanEdits.getBill().getEncryptedPayToName();
				if (!newName.equals(originalName)) {
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Decrypts each invoice before bulk mapping and then stamps the bill id onto every DTO,
	 * because the mapping does not set it.
	 */
	@Override
	public List<BillInvoice> getBillInvoices(PrincipalEntity account, String billId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Set<FundingInstance> fundingInstances = fundingPlanDbService.readFundingInstances(domainAccount,billId);
        for (FundingInstance fi : fundingInstances) {
            fi.decrypt();
        }
		List<BillInvoice> invoices = new ArrayList<BillInvoice>(fundingInstances.size());
		mapper.mapAsCollection(fundingInstances, invoices, BillInvoice.class);
		for(BillInvoice invoice : invoices){
			invoice.setBillId(billId);
		}
		return invoices;
	}
	
    /**
     * Stores the mapped invoice under the bill and returns the created entity, decrypted and
     * mapped back to a DTO.
     */
    @Override
	public BillInvoice saveBillInvoice(PrincipalEntity account, String billId, BillInvoice billInvoice) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		FundingInstance fundingInstance = mapper.map(billInvoice, FundingInstance.class);
        FundingInstance created = fundingPlanDbService.createFundingInstance(domainAccount,billId,fundingInstance);
        created.decrypt();
        return mapper.map(created, BillInvoice.class);
	}

    /**
     * Rejects null or empty ids before touching the database, then reads, decrypts and maps the
     * invoice, setting the bill id on the result.
     */
    @Override
    public BillInvoice getBillInvoice(PrincipalEntity account, String billId, String invoiceId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(billId));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(invoiceId));
        Preconditions.checkNotNull(account);
        
        Account domainAccount = mapper.map(account.getAccount(),Account.class);
        
		FundingInstance fundingInstance = fundingPlanDbService.getBillInvoice(domainAccount, billId, invoiceId);
        fundingInstance.decrypt();
        BillInvoice billInvoice = mapper.map(fundingInstance, BillInvoice.class);
        billInvoice.setBillId(billId);
        return billInvoice;
    }
    
    /**
     * Only the amount due and due date are passed to the update, with null for the last argument.
     * The result is a fresh read through getBillInvoice, so the response reflects what was stored.
     */
    @Override
    public BillInvoice patchBillInvoice(PrincipalEntity account, String billId, String billInvoiceId,
            BillInvoicePatch billInvoicePatch) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(billId));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(billInvoiceId));
        Preconditions.checkNotNull(billInvoicePatch);
        Preconditions.checkNotNull(account);
        
        Account domainAccount = mapper.map(account.getAccount(),Account.class);
        Money money = mapper.map(billInvoicePatch.getAmountDue(), Money.class);
        fundingPlanDbService.updateFundingInstance(domainAccount, billId, billInvoiceId, money, billInvoicePatch.getDueDate(),null);
        return getBillInvoice(account, billId, billInvoiceId);
    }

	/**
	 * Returns the bill's active split rules, decrypted and mapped; unlike getBills, the
	 * instruments on other members' rules are not removed here.
	 */
	@Override
	public List<SplitRuleDto> getBillSplitRules(PrincipalEntity account, String billId) {
		Preconditions.checkNotNull(account);
		Preconditions.checkArgument(!Strings.isNullOrEmpty(billId));

		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Set<SplitRule> splitRules = fundingPlanDbService.readSplitRules(domainAccount,billId);
        for (SplitRule sr : splitRules) {
            sr.decrypt();
        }

		List<SplitRuleDto> splitRulesDto = new ArrayList<SplitRuleDto>(splitRules.size());
		mapper.mapAsCollection(splitRules, splitRulesDto, SplitRuleDto.class);
		return splitRulesDto;
	}

	/**
	 * Adds a PENDING split rule to a DRAFT bill for exactly one target: an existing account by id,
	 * or an email or phone invitation. With no user reference the caller adds themselves. The
	 * saved rule is returned decrypted and mapped.
	 */
	@Override
	public SplitRuleDto savePendingSplitRule(PrincipalEntity account, String billId, NewSplitRuleDto billSplitRule) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);

		Optional<FundingPlan> fundingPlanOpt = fundingPlanDbService.readFundingPlan(domainAccount, billId);
		if (!fundingPlanOpt.isPresent()) {
			throw new NotFoundException("Bill not found");
		}
		// Split rules can be added only while the bill is a draft; later states are refused with
		// ForbiddenException.
		if (fundingPlanOpt.get().getStatus() != FundingPlanStatusEnum.DRAFT) {
			throw new ForbiddenException("Can only add split rules in " + FundingPlanStatusEnum.DRAFT);
		}
		FundingPlan fundingPlan = fundingPlanOpt.get();
		String fundingPlanName = fundingPlan.getName();

		String privateEncryptedEmail = null;
		String privateEncryptedPhone = null;
		UserReferenceSimpleDto userReference = billSplitRule.getUserReference();
		String accId;
		if (userReference == null) {
			accId = account.getAccount().getId();
		} else {
			privateEncryptedEmail = userReference.getEncryptedEmail();
			privateEncryptedPhone = userReference.getEncryptedPhoneNumber();
			accId = userReference.getAccountId();
		}

		// Exactly one of email, phone or account id must be non-blank; two or three given, or
		// none, is a 400 response.
		if (!xor(privateEncryptedEmail, privateEncryptedPhone, accId)) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		String plainEmail = privateEncryptedEmail;
		final String symEncryptedEmail = plainEmail;
        String plainPhone = privateEncryptedPhone;
        final String symEncryptedPhone = plainPhone;
		// The lookup receives whichever single identifier was supplied, so an email or phone can
		// also resolve to an existing account.
		Account splitRuleAccount = accountDbService.findAccountXor(domainAccount, accId, symEncryptedEmail, privateEncryptedPhone);
		SplitRuleDto splitRuleDto = new SplitRuleDto();
		// A found account always wins. When only an account id was given and no account matches,
		// the request fails with 400; otherwise an email or phone with no matching account becomes
		// an invitation.
		if (splitRuleAccount != null || (symEncryptedEmail == null && symEncryptedPhone == null)) {
			if (splitRuleAccount == null) {
				throw new BadRequestException("We can't find this person in DotCom! Invite them to join!");
			}
			AccountDto splitRuleAccountDto = mapper.map(splitRuleAccount, AccountDto.class);
			splitRuleDto.setAccount(splitRuleAccountDto);
		} else {
			InvitationDto invitation = new InvitationDto();
			invitation.setEmail(symEncryptedEmail);
			invitation.setPhoneNumber(symEncryptedPhone);
			splitRuleDto.setInvitation(invitation);
		}

		splitRuleDto.setAmount(billSplitRule.getAmount());
		splitRuleDto.setPercentage(billSplitRule.getPercentage());
		if (billSplitRule.getInstrument() != null) {
			splitRuleDto.setInstrument(billSplitRule.getInstrument().toInstrumentDto());
		}
		// Every new rule starts as PENDING; it moves on through acceptSplitRule or
		// declineSplitRule.
		splitRuleDto.setStatus(SplitRuleDto.Status.PENDING);
		SplitRule splitRule = mapper.map(splitRuleDto, SplitRule.class);

		SplitRule savedSplitRule = fundingPlanDbService.createPendingSplitRule(domainAccount,billId,splitRule);
		if (fundingPlan.getStatus() == FundingPlanStatusEnum.PENDING) {
			if (savedSplitRule.getInvitation() != null) {
                sendSplitRuleInviteToNewUser(fundingPlanName, plainEmail, plainPhone, domainAccount);
			} else if (splitRuleAccount != null) {
				Optional<Account> inviter = accountDbService.readAccountFromId(domainAccount.getId()); 
				sendSplitRuleInviteToExistingUser(inviter.get(), splitRuleAccount, fundingPlanName, billId);
			}
		}
		if (savedSplitRule != null) {
			savedSplitRule.decrypt();
		}

		return mapper.map(savedSplitRule, SplitRuleDto.class);
	}

	/**
	 * Builds the message from the inviter's stored first and last name fields, falling back to "A
	 * friend" when either is null, and sends it by text and in-app with a button that opens the
	 * bill.
	 */
	private void sendSplitRuleInviteToExistingUser(Account inviter, Account invitedAccount, String fundingPlanName, String billId) {
		String name = "A friend";
		if (inviter.getEncryptedFirstName() != null && inviter.getEncryptedLastName() != null) {
			name = inviter.getEncryptedFirstName() + " " + inviter.getEncryptedLastName();
		}

		String msg = String.format(
				"Lucky you! %s just added you to the '%s' bill in DotCom!", name, fundingPlanName);
		notifSvc.sendMessageToAllInList(invitedAccount, "Bill Split Invite from DotCom", msg, Lists.newArrayList(
				NotificationService.sendMethod.TEXT,
				NotificationService.sendMethod.INAPP),
				new ButtonDbObject(ButtonDbObject.Type.GOOD, "Go to Bill", "/bills/"+billId, ButtonDbObject.HttpVerb.GET), null);
	}

	/**
	 * Sends an email and/or a text depending on which contact is present. A failure on either
	 * becomes a 500; when the text fails, the email has already been sent.
	 */
	private void sendSplitRuleInviteToNewUser(String fundingPlanName, String plainEmail, String plainPhone, Account initiatingAccount) {
		if (plainEmail != null) {
			try {
				notifSvc.sendEmailInvite(plainEmail, "Invitation to join DotCom",
						String.format("Congrats! %s invited you to end roommate bill-splitting drama forever. Download the FREE DotCom app and make your life easier. http://www.billsplit-app.example",initiatingAccount.getFirstNameLastName()));
            } catch(NotificationServiceException e) {
                throw new InternalServerErrorException("Unable to send email", e);
            }
		}
		if (plainPhone != null) {
			try {
				notifSvc.sendInvitationTextMessage(plainPhone,
						String.format("Congrats! %s invited you to end roommate bill-splitting drama forever. Download the FREE DotCom app and make your life easier. http://www.billsplit-app.example",initiatingAccount.getFirstNameLastName()));
            } catch(NotificationServiceException e) {
                throw new InternalServerErrorException("Unable to send text message", e);
            }
		}
	}

	/**
	 * Counts non-null, non-blank arguments and returns true only when the count is exactly one.
	 * Example: ("a", null, " ") counts 1 and passes; ("a", "b", null) counts 2 and fails.
	 */
	private boolean xor(String...elements){
		int count = 0;
		for(String element : elements) {
			if(element != null && !element.trim().isEmpty()) {
				count++;
			}
		}
		return count == 1;
	}

	/**
	 * Declines through the database service and then records an activity; if the decline throws,
	 * no activity is written.
	 */
	@Override
	public void declineSplitRule(PrincipalEntity account, String billId, String splitRuleId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		fundingPlanDbService.declineSplitRule(domainAccount, billId, splitRuleId);
        fundingPlanDbService.createActivity(billId, "A split was declined");
	}

	/**
	 * Always records one acceptance activity, plus a second one when the service reports that
	 * every split rule is now accepted.
	 */
	@Override
	public void acceptSplitRule(PrincipalEntity account, String billId, String splitRuleId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Boolean allAccepted = fundingPlanDbService.acceptSplitRule(domainAccount, billId, splitRuleId);
		fundingPlanDbService.createActivity(billId, "Split rule accepted");
		if (allAccepted) {
			fundingPlanDbService.createActivity(billId, "All splits have been accepted");
		}
	}

	/**
	 * Reads the split rules of a single invoice by invoice id, decrypting each before mapping.
	 */
	@Override
	public List<SplitRuleDto> getInvoiceSplitRules(PrincipalEntity account, String invoiceId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Set<SplitRule> splitRules = fundingPlanDbService.getInvoiceSplitRules(domainAccount,invoiceId);
        for (SplitRule sr : splitRules) {
            sr.decrypt();
        }
        List<SplitRuleDto> splitRuleDtos = new ArrayList<SplitRuleDto>(splitRules.size());
        mapper.mapAsCollection(splitRules, splitRuleDtos,SplitRuleDto.class);
		return splitRuleDtos;
	}

	/**
	 * Maps all DTOs into a set of domain split rules and hands them to the database service in one
	 * call.
	 */
	@Override
	public void createPendingInvoiceSplitRules(PrincipalEntity account, String invoiceId, List<SplitRuleDto> splitRules) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);

		final Set<SplitRule> domainSplitRules = new HashSet<SplitRule>();
		mapper.mapAsCollection(splitRules, domainSplitRules, SplitRule.class);
		fundingPlanDbService.createPendingFundingInstanceSplitRules(domainAccount,invoiceId,domainSplitRules);
	}

	@Override
	public void acceptInvoiceSplitRule(PrincipalEntity account, String splitRuleId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		fundingPlanDbService.acceptFundingInstanceSplitRule(domainAccount, splitRuleId);
	}

	@Override
	public void declineInvoiceSplitRule(PrincipalEntity account, String splitRuleId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		fundingPlanDbService.declineFundingInstanceSplitRule(domainAccount, splitRuleId);
	}

	/**
	 * Records the proposal activity only after the database service has accepted the proposal.
	 */
	@Override
	public void proposeNewManager(PrincipalEntity account, String billId, EntityReference reference) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		fundingPlanDbService.proposeNewManager(domainAccount, billId, reference.getId());
		fundingPlanDbService.createActivity(billId, "New manager proposed");
	}

	@Override
	public void acceptNewManagerProposal(
			PrincipalEntity account, String billId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		fundingPlanDbService.acceptNewManagerProposal(domainAccount, billId);
		fundingPlanDbService.createActivity(billId, "A new manager has taken over the bill");
	}

	@Override
	public void declineNewManagerProposal(
			PrincipalEntity account, String billId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		fundingPlanDbService.declineNewManagerProposal(domainAccount, billId);
	}

    @Override
    public void liquidateFunFund(PrincipalEntity account, String billId) {
        Account domainAccount = mapper.map(account.getAccount(),Account.class);
        fundingPlanDbService.liquidateFunFundForAccount(domainAccount, billId);
    }

	/**
	 * A null template set is skipped when decrypting and passed on to the mapper as is.
	 */
	@Override
	public List<BillDto> getFunFundTemplates(PrincipalEntity account) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Set<FundingPlan> funFundTemplates = fundingPlanDbService.getFunFundTemplates(domainAccount);
        if (funFundTemplates != null) {
            for (FundingPlan fp : funFundTemplates) {
                fp.decrypt();
            }
        }
        List<BillDto> funFundBills = new ArrayList<BillDto>();
        mapper.mapAsCollection(funFundTemplates, funFundBills, BillDto.class);
        return funFundBills;
	}

	/**
	 * The object is uploaded before the database record is added, and the generated key from the
	 * upload becomes the stored image name.
	 */
	@Override
	public void uploadBillImage(PrincipalEntity account, int contentLength, String billId, String fileExtension, InputStream inputStream) {
		String key = s3Interface.upload(inputStream,contentLength,fileExtension);
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		S3Image image = new S3Image();
		image.setImageName(key);
		fundingPlanDbService.addImage(domainAccount, billId, image);
	}

	/**
	 * Access is checked by loading the bill through getBill, which throws NotFound for missing or
	 * deleted bills. Only an image listed on that bill can be streamed. The S3 download is
	 * deferred until the response body is written, so storage errors surface while streaming.
	 */
	@Override
	public StreamingOutput downloadBillImage(PrincipalEntity account, String billId, final String imageName) {
		//Check to make sure this account has access to the bill
		BillDto bill = getBill(account, billId);
		for(S3ImageDto image : bill.getImages()){
			//If  the bill has this image, then this requesting account has permissions
			if(image.getImageName().equals(imageName)){
				return new StreamingOutput() {
	
					@Override
					public void write(OutputStream output) throws IOException,
							WebApplicationException {
						s3Interface.download(imageName, output);
					}
					
				};
			}
		}
		throw new NotFoundException();
	}
	
	/**
	 * The database record is removed before the S3 object, so a failing database call leaves the
	 * stored object untouched.
	 */
	@Override
	public void deleteBillImage(PrincipalEntity account, String billId, String imageName) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Preconditions.checkArgument(!Strings.isNullOrEmpty(imageName),"Must supply an image name");
		imageName = String.format("%s", imageName);
		fundingPlanDbService.deleteImage(domainAccount,billId,imageName);
		s3Interface.delete(imageName);
	}

	/**
	 * For each contact supplied, it sends the invitation and then records it, so a failed send
	 * creates no invitation record. Email and phone are handled independently.
	 */
	@Override
	public void inviteUserToBill(PrincipalEntity account, String billId,
			NewUserReferenceDto newUserReferenceDto) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		String email = newUserReferenceDto.getEmail();
		String phoneNumber = newUserReferenceDto.getPhoneNumber();
		if(email != null) {
			try{
				notifSvc.sendEmailInvite(email, "Invitation to DotCom", String.format("Congrats! %s invited you to end roommate bill-splitting drama forever. Download the FREE DotCom app and make your life easier. http://www.billsplit-app.example",account.getAccount().getFirstNameLastName()));
				accountDbService.createInvitationByEmail(domainAccount, email);
			}catch(NotificationServiceException e){
				// Throwables.propagate rethrows the checked notification failure wrapped in a
				// RuntimeException.
				Throwables.propagate(e);
			}
		}
		if(phoneNumber != null) {
			try{
				notifSvc.sendInvitationTextMessage(phoneNumber, String.format("Congrats! %s invited you to end roommate bill-splitting drama forever. Download the FREE DotCom app and make your life easier. http://www.billsplit-app.example",account.getAccount().getFirstNameLastName()));
				accountDbService.createInvitationByPhone(domainAccount, phoneNumber);
			}catch(NotificationServiceException e){
				Throwables.propagate(e);
			}
		}
	}

	@Override
	public void deletePendingSplitRule(PrincipalEntity account, String billId, String splitRuleId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		fundingPlanDbService.deletePendingSplitRule(domainAccount, billId, splitRuleId);
	}

	/**
	 * Like getFunFundTemplates, a null result set is skipped when decrypting and given to the
	 * mapper unchanged.
	 */
	@Override
	public List<SplitRuleDto> getPendingSplitRules(PrincipalEntity account, String billId) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		Set<SplitRule> splitRules = fundingPlanDbService.getPendingSplitRules(domainAccount,billId);
        if (splitRules != null) {
            for (SplitRule sr : splitRules) {
                sr.decrypt();
            }
        }
        List<SplitRuleDto> splitRuleDtos = new ArrayList<SplitRuleDto>();
        mapper.mapAsCollection(splitRules, splitRuleDtos,SplitRuleDto.class);
		return splitRuleDtos;
	}

	/**
	 * The auto-fund flag and a removal request are handled independently, so one call can do both.
	 */
	@Override
	public void editSplitRule(PrincipalEntity account, String billId, String splitRuleId, SplitRuleDto splitRule) {
		Account domainAccount = mapper.map(account.getAccount(),Account.class);
		if(splitRule.getAutoFund() != null) {
			fundingPlanDbService.editSplitRuleAutoFund(domainAccount, billId, splitRuleId, splitRule.getAutoFund());
		}
		
		// For a removal request the plan must be readable by the caller; the request is stored
		// before the manager is notified.
		if(splitRule.getStatus() == SplitRuleDto.Status.REQUESTING_REMOVAL) {
			Optional<FundingPlan> fundingPlanOpt = fundingPlanDbService.readFundingPlan(domainAccount, billId);
			
			if(!fundingPlanOpt.isPresent()) throw new NotFoundException();
			
			fundingPlanDbService.requestSplitRuleRemoval(domainAccount, billId, splitRuleId);
			
			//Notify the manager of the request
			Account manager = fundingPlanOpt.get().getManager();
			String subject = "Bill member request";
			String name = "A bill member";
			// The requesting account is re-read by id, and its stored first and last name fields
			// are used only when both are non-empty.
			Account requestingAccount = accountDbService.readAccountFromId(domainAccount.getId()).get();
			if(!Strings.isNullOrEmpty(requestingAccount.getEncryptedFirstName()) && !Strings.isNullOrEmpty(requestingAccount.getEncryptedLastName())) {
				name = requestingAccount.getEncryptedFirstName() + " " + requestingAccount.getEncryptedLastName();
			}
			String message = name + " has requested to be removed from the bill \"" + fundingPlanOpt.get().getName() + "\".";
			
			notifSvc.sendMessageToAllInList(manager, subject, message, Lists.newArrayList(
					NotificationService.sendMethod.TEXT, NotificationService.sendMethod.INAPP),
					new ButtonDbObject(ButtonDbObject.Type.GOOD, "Go to Bill", "/bills/"+billId, ButtonDbObject.HttpVerb.GET), null);
		}
	}

	/**
	 * For a recurring plan without a current invoice, creates the next invoice with the previous
	 * amount and a due date one month later, and tells the manager if the day of month had to
	 * shrink. Non-recurring plans and missing data return without changes.
	 */
	@Override
	public void generateNextInvoiceIfNecessary(String someCurrentInvoiceId) {
		Pair<FundingPlan, FundingInstance> planAndInstance = fundingPlanDbService.readFundingDataForNextInvoiceGeneration(someCurrentInvoiceId);
		if(planAndInstance == null) return;
		FundingPlan fundingPlan = planAndInstance.getLeft();
		if(fundingPlan.getRecurs()) {
			//If there is already an existing funding instance for the next date, then we have nothing left to do
			FundingInstance currentInstance = fundingPlanDbService.getCurrentInvoice(fundingPlan.getId());
			// An existing current invoice means the next one was already generated, so repeated
			// calls do not create duplicates.
			if(currentInstance != null) {
				return;
			}
			//Create an identical invoice (less payments and splitrules) from the due date of the "next" month if possible
			FundingInstance newInstance = new FundingInstance();
			FundingInstance initiatedInstance = planAndInstance.getRight();
			//Use the day the initiated has in its interval (for example if the due date is the 31st and the next month
			//has 30 days, copy the due date so it can be the 31st in those months that have it
			int dayInInterval;
			// With exactly one interval its stored day is used, so a 31st due date returns to the
			// 31st in longer months after a short one. With any other number of intervals the
			// previous due date's day is used, so a day lost in a short month stays lost.
			if(fundingPlan.getInstanceIntervals().size() == 1) {
				Interval interval = fundingPlan.getInstanceIntervals().iterator().next(); 	
				dayInInterval = interval.getDayInInterval();
			}
			else {
				dayInInterval = initiatedInstance.getDueDate().getDayOfMonth();
			}

			newInstance.setAmountDue(initiatedInstance.getAmountDue());
			newInstance.setCreationTimestamp(DateTimeUtil.nowUtc());
			//Move to next due date
			DateTime nextDueDate = getNextDueDate(dayInInterval, initiatedInstance.getDueDate());
			newInstance.setDueDate(nextDueDate);
			fundingPlanDbService.createFundingInstance(planAndInstance.getLeft().getId(), newInstance);

			// The manager is told only when the new day of month differs from the previous
			// invoice's day.
			if(nextDueDate.getDayOfMonth() != initiatedInstance.getDueDate().getDayOfMonth()) {
				notifSvc.sendMessageToAllInList(fundingPlan.getManager(), "Bill due date change", "Your bill \"" + fundingPlan.getName() + 
						"\" is due on day " + nextDueDate.getDayOfMonth() + " for the next bill because the month had fewer days!", 
						Lists.newArrayList(
								NotificationService.sendMethod.TEXT,
								NotificationService.sendMethod.INAPP),
								new ButtonDbObject(ButtonDbObject.Type.GOOD, "Go to Bill", "/bills/"+fundingPlan.getId(), ButtonDbObject.HttpVerb.GET), null);
			}
		}
	}

	/**
	 * Adds a month, then tries the wanted day and counts down until the month accepts it. Example:
	 * previous Jan 31 and day 31 gives Feb 28 after plusMonths; days 31, 30 and 29 throw in a
	 * non-leap year, and 28 is returned.
	 */
	private DateTime getNextDueDate(int dayInInterval, DateTime previousDueDate) {
		DateTime nextMonth = previousDueDate.plusMonths(1);
		while(true) {
			try {
				nextMonth = nextMonth.withDayOfMonth(dayInInterval--);
				return nextMonth;
			}
			catch(IllegalFieldValueException e) {}
		}
	}
	
	/**
	 * Returns the bill's activity records, mapped to DTOs in a single bulk call.
	 */
	@Override
	public List<ActivityDto> getActivities(PrincipalEntity account, String billId) {
		Account domainAccount = mapper.map(account.getAccount(), Account.class);
		Set<Activity> activities = fundingPlanDbService.getActivities(domainAccount, billId);
		List<ActivityDto> activityDtos = new ArrayList<ActivityDto>(activities.size());
		mapper.mapAsCollection(activities, activityDtos, ActivityDto.class);
		return activityDtos;
	}

	/**
	 * Creates one BILL activity per upcoming invoice, titled with the plan name, with the
	 * invoice's amount due and due date.
	 */
	@Override
	public List<AccountActivityDto> getUpcomingBills(PrincipalEntity principal) {
		Account account = mapper.map(principal.getAccount(),Account.class);
		Map<FundingPlan, List<FundingInstance>> upcomingFundingInstances = fundingPlanDbService.getUpcomingFundingInstances(account);
		List<AccountActivityDto> activities = new ArrayList<AccountActivityDto>(upcomingFundingInstances.size());
		for(Map.Entry<FundingPlan, List<FundingInstance>> billPair : upcomingFundingInstances.entrySet()){
			FundingPlan fundingPlan = billPair.getKey();
			List<FundingInstance> fundingInstances = billPair.getValue();
			for(FundingInstance fi : fundingInstances){
				AccountActivityDto activity = new AccountActivityDto();
				activity.setAmount(fi.getAmountDue().toDto());
				activity.setDate(fi.getDueDate());
				activity.setTitle("Bill \"" + fundingPlan.getName() + "\" Due");
				activity.setType(AccountActivityDto.Type.BILL);
				activities.add(activity);
			}
		}
		return activities;
	}

	/**
	 * Switches the plan owning this invoice from ACH_PAPER to ACH, then notifies its manager. A
	 * notification failure is only logged, so the payment type change stands.
	 */
	@Override
	public void changeBillFromPaperAchToElectric(String fundingInstanceId) {
		String planName = fundingPlanDbService.changeFundingPlanFromAchPaperToAch(fundingInstanceId);
		Account account = fundingPlanDbService.getManager(fundingInstanceId);
		//Notify the manager of the bill
		try {
			notifSvc.sendMessageToAllInList(account, "Bill fee changed", 
					"You're bill has gone electric! Change the \"" + planName + "\" bill to stop paying a fee for paper checks!", 
					Lists.newArrayList(
							NotificationService.sendMethod.TEXT,
							NotificationService.sendMethod.INAPP),
							new ButtonDbObject(ButtonDbObject.Type.GOOD, "Go to bill", "/bills/"+fundingInstanceId, ButtonDbObject.HttpVerb.GET), null);
		} catch(Exception e) {
			LOG.error("Couldn't send notification to manager to change their split rules to reflect a change in biller from ACH_PAPER to ACH", e);
		}
	}

	/**
	 * Assigns one of the caller's instruments to their split rule on the bill and on the current
	 * invoice. The given id must match one of them, and the change is refused while a payment on
	 * the old instrument is pending. It goes ahead if the new instrument settles by the due date,
	 * the last payment failed, or no instrument was set.
	 */
	@Override
	public void setSplitRuleInstrument(final AccountDto account, String billId,
			String splitRuleId, String instrumentId) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(billId));
		Preconditions.checkArgument(!Strings.isNullOrEmpty(splitRuleId));
		Preconditions.checkArgument(!Strings.isNullOrEmpty(instrumentId));
		
		try{
			// Looks the instrument up under the caller's account id; EntityDoesNotExistException
			// from this or later calls becomes a 400 response.
			Instrument foundInstrument = instrumentService.getInstrumentByInstrumentId(account.getId(), instrumentId);
            
            Set<SplitRule> splitRules = fundingPlanDbService.readSplitRules(Account.fromDtoObject(account), billId);
            SplitRule fundingPlanSplitRule = null;
            // Keeps the last split rule that resolves to the caller's account, so with several
            // matches the last one in set order is used.
            for(SplitRule sr : splitRules) {
            	String srAccountId = getAccountId(DtoDomainMapper.INSTANCE.map(sr, SplitRuleDto.class));
            	if(!Strings.isNullOrEmpty(srAccountId) && srAccountId.equals(account.getId())) {
            		fundingPlanSplitRule = sr;
            	}
            }
			
            SplitRule invoiceSplitRule = null;
            FundingInstance fi = fundingPlanDbService.getCurrentInvoice(billId);
            if(fi != null) {
            	if(fi.getSplitRules() != null) {
	                for(SplitRule fiSr : fi.getSplitRules()) {
	                	String fiSrAccountId = getAccountId(DtoDomainMapper.INSTANCE.map(fiSr, SplitRuleDto.class));
	                	if(!Strings.isNullOrEmpty(fiSrAccountId) && fiSrAccountId.equals(account.getId())) {
	                		invoiceSplitRule = fiSr;
	                	}
	                }
            	}
            }
			
            boolean foundMatchingSplitRuleId = false;
            if(fundingPlanSplitRule != null && splitRuleId.equals(fundingPlanSplitRule.getId()))
            	foundMatchingSplitRuleId = true;
            if(invoiceSplitRule != null && splitRuleId.equals(invoiceSplitRule.getId()))
            	foundMatchingSplitRuleId = true;
            
            // The split rule id in the path must belong to the caller, on either the plan or the
            // current invoice.
            if(!foundMatchingSplitRuleId) throw new WebApplicationException(Response.Status.BAD_REQUEST);
            
            Instrument previousInstrument = null;
            if(invoiceSplitRule != null && invoiceSplitRule.getInstrument() != null) {
            	previousInstrument = invoiceSplitRule.getInstrument(); 
            }
            
            // A change is refused while funding on the current instrument is still in flight.
            if(previousInstrument != null && waitingOnPayment(invoiceSplitRule.getId(), previousInstrument.getId())) {
            	throw new WebApplicationException(Response.Status.BAD_REQUEST);
            }
            
            // Any one condition allows the change. When it is allowed, both the plan rule and the
            // invoice rule are updated where they exist.
            if(dueDatePossibleWithNewInstrument(foundInstrument, fi) || (previousInstrument!=null && previousPaymentFailed(invoiceSplitRule.getId(), previousInstrument.getId())) || (invoiceSplitRule != null && invoiceSplitRule.getInstrument() == null)) {
                if(fundingPlanSplitRule != null)
                	fundingPlanDbService.addSplitRuleInstrument(account.getId(), fundingPlanSplitRule.getId(), foundInstrument);
                if(invoiceSplitRule != null)
                	fundingPlanDbService.addSplitRuleInstrument(account.getId(), invoiceSplitRule.getId(), foundInstrument);
            }
            else {
            	throw new WebApplicationException(Response.Status.BAD_REQUEST);
            }
		}
		catch(EntityDoesNotExistException e){
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
	}
	
	private boolean previousPaymentFailed(String invoiceSplitRuleId, String instrumentId) {
		return paymentInternalService.hasPaymentFundingFailed(invoiceSplitRuleId, instrumentId);
	}

	/**
	 * Compares business days left until the invoice due date with the days the instrument needs.
	 * Example: 3 days left with an instrument needing 4 returns false; needing 3 returns true.
	 */
	private boolean dueDatePossibleWithNewInstrument(Instrument newInstrument, FundingInstance fundingInstance) {
		//Make sure a payment with the new instrument will complete by the due date for the funding instance

		//See how many days are left to get the payment funded
		int numDaysLeft = DayToSettleUtil.businessDaysBetween(new DateTime(clock.millis()), fundingInstance.getDueDate());
		//See how many days it will take this payment to resolve on the change instrument
		if(MoneyMovementLatencies.daysNeededToSettle(newInstrument) > numDaysLeft) return false;
		return true;
	}

	private boolean waitingOnPayment(String invoiceSplitRuleId, String instrumentId) {
		return paymentInternalService.paymentFundingIsPending(invoiceSplitRuleId, instrumentId);
	}

	/**
	 * Finds the pending split rule with the given id on the caller's plan and, for biller-backed
	 * plans only, sends that member a nudge with the amount owed, biller details, manager name and
	 * current due date. Unknown ids do nothing.
	 */
	@Override
	public void nudge(PrincipalEntity account, String billId, String splitRuleId) {
		Optional<FundingPlan> fpo = fundingPlanDbService.readFundingPlan(Account.fromDtoObject(account.getAccount()), billId);
		// A missing plan produces a WebApplicationException, which defaults to a 500 response.
		if(fpo == null || !fpo.isPresent() || fpo.orNull() == null) throw new WebApplicationException();
		FundingPlan fp = fpo.get();
		for(SplitRule sr : fp.getPendingSplitRules()) {
			if(sr.getId().equals(splitRuleId)) {
				if(fp.getBill() != null) {
					// The idempotency key is built from the bill id, split rule id and member
					// account id, so repeated nudges to the same member produce the same key.
					NudgeBillProposedMember nudgeNotification = new NudgeBillProposedMember.Builder()
							.account(sr.getAccount())
							.amountOwed(LongToDoubleAmountConverter.convert(sr.getAmount().getAmountAsMicros()))
							.billerLogoUrl(fp.getBill().getLogo())
							.billId(fp.getBill().getId())
							.billName(StaticSecurityServiceImpl.decryptFromSymmetricKey(fp.getBill().getEncryptedPayToName()))
							.idempotencyKey(String.format("%s:%s:%s",billId,splitRuleId,sr.getAccount().getId()).toString())
							.splitRuleId(sr.getId())
							.billOwnerName(fp.getManager().getFirstNameLastName())
							.dueDate(fp.getCurrentInvoice().getDueDate())
							.build();
					notifSvc.sendMessage(nudgeNotification);
				}
				// Split rule ids are unique within the plan, so the search stops at the first
				// match.
				break;
			}
		}
	}
}

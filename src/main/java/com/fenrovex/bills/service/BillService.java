/*
 * Declares the operations on bills: listing and fetching them, creating and patching them,
 * invoices, split rules, manager changes, bill images, activities, invitations and nudges. Most
 * methods take the requesting PrincipalEntity and a bill id string. Some instead identify the
 * caller by AccountDto or take only ids, with no principal at all. Being an interface, it fixes
 * only signatures; how results are computed is left to implementing classes.
 */
package com.fenrovex.bills.service;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ActivityDto;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.domain.dto.BillInvoicePatch;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.NewSplitRuleDto;
import com.fenrovex.domain.dto.NewUserReferenceDto;
import com.fenrovex.domain.dto.SplitRuleDto;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

public interface BillService {

	public List<BillDto> getBills(PrincipalEntity principal);

	/**
	 * Overload of getBills that selects bills by an AccountDto rather than by principal.
	 */
	public List<BillDto> getBills(AccountDto accountDto);

	/**
	 * Has the same parameters and return type as getBills, so callers can only tell the two apart
	 * by the implementation.
	 */
	public List<BillDto> getBillsLight(PrincipalEntity principal);

	public List<BillDto> getBillsLight(AccountDto accountDto);

	public BillDto getBill(PrincipalEntity principal, String billId);

	public BillDto createBill(PrincipalEntity requestor, BillDto bill);

	public void proposeNewManager(PrincipalEntity principal, String billId, EntityReference entityReference);

	public List<BillInvoice> getBillInvoices(PrincipalEntity principal, String billId);

	public BillInvoice saveBillInvoice(PrincipalEntity principal, String billId, BillInvoice billInvoice);

	public BillInvoice getBillInvoice(PrincipalEntity principal, String billId, String invoiceId);

	/**
	 * Changes arrive as a separate BillInvoicePatch type, not as a full BillInvoice like
	 * saveBillInvoice takes.
	 */
	public BillInvoice patchBillInvoice(PrincipalEntity principal, String billId, String invoiceId,
			BillInvoicePatch billInvoicePatch);

	public List<SplitRuleDto> getBillSplitRules(PrincipalEntity principal, String billId);

	public BillDto patchBill(PrincipalEntity principal, String billId, BillDto billDto);

	public void declineSplitRule(PrincipalEntity principal, String billId, String splitRuleId);

	public void acceptSplitRule(PrincipalEntity principal, String billId, String splitRuleId);

	public List<SplitRuleDto> getInvoiceSplitRules(PrincipalEntity principal, String billId);

	/**
	 * The list parameter, named problem, carries the SplitRuleDto entries to record for the bill.
	 */
	public void createPendingInvoiceSplitRules(PrincipalEntity principal, String billId, List<SplitRuleDto> problem);

	/**
	 * Unlike acceptSplitRule, takes no split rule id, so the rule is found from the bill id alone.
	 */
	public void acceptInvoiceSplitRule(PrincipalEntity principal, String billId);

	public void declineInvoiceSplitRule(PrincipalEntity principal, String billId);

	/**
	 * Pairs with proposeNewManager, which supplies the proposed EntityReference; accepting and
	 * declining need only the bill id.
	 */
	public void acceptNewManagerProposal(PrincipalEntity principal, String billId);

	public void declineNewManagerProposal(PrincipalEntity principal, String billId);

	public void liquidateFunFund(PrincipalEntity principal, String billId);

	public List<BillDto> getFunFundTemplates(PrincipalEntity principal);

	/**
	 * Takes no bill id; the caller supplies the stream length, media type and file name alongside
	 * the raw stream.
	 */
	public void uploadBillImage(PrincipalEntity principal, int length, String mediaType, String fileName,
			InputStream inputStream);

	public void inviteUserToBill(PrincipalEntity principal, String billId, NewUserReferenceDto newUser);

	public SplitRuleDto savePendingSplitRule(PrincipalEntity requestor, String billId, NewSplitRuleDto splitRule);

	public void deletePendingSplitRule(PrincipalEntity requestor, String billId, String splitRuleId);

	public List<SplitRuleDto> getPendingSplitRules(PrincipalEntity requestor, String billId);

	public void editSplitRule(PrincipalEntity principal, String billId, String splitRuleId, SplitRuleDto splitRule);

	/**
	 * The missing public modifier changes nothing, since interface methods are implicitly public;
	 * it takes no principal.
	 */
	void generateNextInvoiceIfNecessary(String billId);

	/**
	 * Returns a JAX-RS StreamingOutput, which writes the image to the response stream when
	 * invoked.
	 */
	public StreamingOutput downloadBillImage(PrincipalEntity principal, String billId, String fileName);

	public void deleteBillImage(PrincipalEntity principal, String billId, String fileName);

	public List<ActivityDto> getActivities(PrincipalEntity principal, String billId);

	public List<AccountActivityDto> getUpcomingBills(PrincipalEntity principal);
	
	/**
	 * Takes only an account id.
	 */
	public void changeBillFromPaperAchToElectric(String accountId);
	
	public void setSplitRuleInstrument(AccountDto accountDto, String billId, String splitRuleId, String instrumentId);
	
	/**
	 * The nudged user is named by id string, separate from the requestor.
	 */
	void nudge(PrincipalEntity requestor, String billId, String nudgedUserId);

}

/*
 * Implements BillService by forwarding every call to another injected BillService, with the same
 * arguments, and returning its result directly. No method adds checks, caching or translation, so
 * nulls, empty lists and exceptions from the delegate reach the caller as they are. Its behaviour
 * therefore depends entirely on which BillService Guice injects; BillServiceClientModule binds
 * BillService to BillServiceImpl.
 */
package com.fenrovex.bills.client;

import com.fenrovex.bills.service.BillService;
import com.fenrovex.db.service.FundingPlanDbService;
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
import com.fenrovex.notification.service.NotificationService;
import com.google.inject.Inject;

import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

public class BillServiceClient implements BillService {

    /**
     * The only state, final and set once in the constructor; every method reads it.
     */
    private final BillService billService;

    /**
     * Guice must be able to supply all three arguments for construction to succeed; only
     * billService is stored.
     */
    @Inject
    public BillServiceClient(NotificationService ns, FundingPlanDbService fundingPlanDbService, BillService billService) {
        this.billService = billService;
    }

    @Override
    public List<BillDto> getBills(PrincipalEntity account) {
        return billService.getBills(account);
    }

    /**
     * Overloaded with the AccountDto version below; Java picks one by the argument's static type
     * at compile time, so a bare null argument would not compile as ambiguous.
     */
    @Override
    public List<BillDto> getBillsLight(PrincipalEntity account) {
        return billService.getBillsLight(account);
    }

    @Override
    public List<BillDto> getBillsLight(AccountDto account) {
        return billService.getBillsLight(account);
    }

    @Override
    public BillDto getBill(PrincipalEntity account, String id) {
        // A missing bill is reported however the delegate chooses; null or an exception passes
        // straight through.
        return billService.getBill(account, id);
    }

    @Override
    public BillDto createBill(PrincipalEntity account, BillDto billDto) {
        return billService.createBill(account, billDto);
    }

    @Override
    public List<BillInvoice> getBillInvoices(PrincipalEntity account, String billId) {
        return billService.getBillInvoices(account, billId);
    }

    /**
     * Callers should use the returned invoice, which comes from the delegate, rather than the
     * argument they passed in.
     */
    @Override
    public BillInvoice saveBillInvoice(PrincipalEntity account, String billId, BillInvoice invoice) {
        return billService.saveBillInvoice(account, billId, invoice);
    }

    @Override
    public BillInvoice getBillInvoice(PrincipalEntity account, String billId, String invoiceId) {
        return billService.getBillInvoice(account, billId, invoiceId);
    }

    @Override
    public List<SplitRuleDto> getBillSplitRules(PrincipalEntity account, String billId) {
        return billService.getBillSplitRules(account, billId);
    }

    @Override
    public BillInvoice patchBillInvoice(PrincipalEntity account, String billId, String invoiceId, BillInvoicePatch billInvoicePatch) {
        return billService.patchBillInvoice(account, billId, invoiceId, billInvoicePatch);
    }

    @Override
    public void declineSplitRule(PrincipalEntity account, String billId, String splitRuleId) {
        billService.declineSplitRule(account, billId, splitRuleId);
    }

    @Override
    public void acceptSplitRule(PrincipalEntity account, String billId, String splitRuleId) {
        billService.acceptSplitRule(account, billId, splitRuleId);
    }

    @Override
    public List<SplitRuleDto> getInvoiceSplitRules(PrincipalEntity account, String invoiceId) {
        return billService.getInvoiceSplitRules(account, invoiceId);
    }

    /**
     * Invoice split-rule calls identify the invoice or rule by its own id alone, with no bill id,
     * unlike the bill-level split-rule methods above.
     */
    @Override
    public void createPendingInvoiceSplitRules(PrincipalEntity account, String invoiceId, List<SplitRuleDto> splitRules) {
        billService.createPendingInvoiceSplitRules(account, invoiceId, splitRules);
    }

    /**
     * Takes only the invoice split-rule id, so the delegate must locate the owning invoice itself.
     */
    @Override
    public void acceptInvoiceSplitRule(PrincipalEntity account, String invoiceSplitRuleId) {
        billService.acceptInvoiceSplitRule(account, invoiceSplitRuleId);
    }

    @Override
    public void declineInvoiceSplitRule(PrincipalEntity account, String invoiceSplitRuleId) {
    	billService.declineInvoiceSplitRule(account, invoiceSplitRuleId);
    }

    @Override
    public void proposeNewManager(PrincipalEntity account, String billId, EntityReference manager) {
        billService.proposeNewManager(account, billId, manager);
    }

    @Override
    public void acceptNewManagerProposal(PrincipalEntity account, String billId) {
        billService.acceptNewManagerProposal(account, billId);
    }

    @Override
    public void declineNewManagerProposal(PrincipalEntity account, String billId) {
        billService.declineNewManagerProposal(account, billId);
    }

    @Override
    public void liquidateFunFund(PrincipalEntity account, String id) {
        billService.liquidateFunFund(account, id);
    }

    @Override
    public List<BillDto> getFunFundTemplates(PrincipalEntity account) {
        return billService.getFunFundTemplates(account);
    }


    /**
     * The stream and declared length are handed on untouched; reading and closing the stream
     * happen in the delegate or the caller.
     */
    @Override
    public void uploadBillImage(final PrincipalEntity account, final int contentLength, final String billId, final String fileExtension, final InputStream inputStream) {
        billService.uploadBillImage(account, contentLength, billId, fileExtension, inputStream);
    }

    @Override
    public void inviteUserToBill(final PrincipalEntity account, final String billId, final NewUserReferenceDto newUserReferenceDto) {
        billService.inviteUserToBill(account, billId, newUserReferenceDto);
    }

    @Override
    public SplitRuleDto savePendingSplitRule(PrincipalEntity account, String billId, NewSplitRuleDto billSplitRule) {
        return billService.savePendingSplitRule(account, billId, billSplitRule);
    }

    @Override
    public void deletePendingSplitRule(PrincipalEntity account, String billId, String splitRuleId) {
        billService.deletePendingSplitRule(account, billId, splitRuleId);
    }

    @Override
    public List<SplitRuleDto> getPendingSplitRules(PrincipalEntity account, String billId) {
        return billService.getPendingSplitRules(account, billId);
    }

    /**
     * Returns the delegate's result, which may differ from the updates object passed in.
     */
    @Override
    public BillDto patchBill(PrincipalEntity account, String id, BillDto updates) {
        return billService.patchBill(account, id, updates);
    }

    @Override
    public void editSplitRule(PrincipalEntity account, String billId, String splitRuleId, SplitRuleDto splitRule) {
        billService.editSplitRule(account, billId, splitRuleId, splitRule);
    }

    /**
     * This call carries no principal, so the delegate receives no caller identity for it.
     */
    @Override
    public void generateNextInvoiceIfNecessary(String id) {
        billService.generateNextInvoiceIfNecessary(id);
    }

    /**
     * Any work inside the returned StreamingOutput's write method runs only when the JAX-RS
     * runtime writes the response, after this method has returned.
     */
    @Override
    public StreamingOutput downloadBillImage(PrincipalEntity account, String billId, String imageName) {
        return billService.downloadBillImage(account, billId, imageName);
    }

    @Override
    public void deleteBillImage(PrincipalEntity account, String billId, String imageName) {
        billService.deleteBillImage(account, billId, imageName);
    }

    @Override
    public List<ActivityDto> getActivities(PrincipalEntity account, String billId) {
        return billService.getActivities(account, billId);
    }

    @Override
    public List<AccountActivityDto> getUpcomingBills(PrincipalEntity account) {
        return billService.getUpcomingBills(account);
    }

    /**
     * Pairs with getBills(PrincipalEntity); the same compile-time overload rule applies.
     */
    @Override
    public List<BillDto> getBills(AccountDto account) {
        return billService.getBills(account);
    }

    /**
     * Keyed by a funding instance id rather than a bill id or principal.
     */
    @Override
    public void changeBillFromPaperAchToElectric(String fundingInstanceId) {
        billService.changeBillFromPaperAchToElectric(fundingInstanceId);
    }

    /**
     * Takes AccountDto rather than PrincipalEntity, like the AccountDto overloads above.
     */
    @Override
    public void setSplitRuleInstrument(AccountDto account, String billId, String splitRuleId, String instrumentId) {
        billService.setSplitRuleInstrument(account, billId, splitRuleId, instrumentId);
    }

    @Override
    public void nudge(PrincipalEntity account, String billId, String splitRuleId) {
        billService.nudge(account, billId, splitRuleId);
    }

}

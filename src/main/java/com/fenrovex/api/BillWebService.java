/*
 * Exposes bill operations as a JSON REST resource under /bills, mapping each HTTP route to a call
 * on the injected BillService, which does the actual work. Every handler receives the caller as an
 * @Auth-injected principal and forwards it with path, header or body values, so access decisions
 * sit behind the service. Some handlers check inputs first: Guava Preconditions throw
 * NullPointerException or IllegalArgumentException, while editSplitRule and the nudge handler
 * throw BadRequestException. Handlers that accept split rules from a client clear each rule's
 * instrument before forwarding, so instruments reach the service only through the dedicated
 * instrument route. The resource holds no state of its own beyond the service reference.
 */
package com.fenrovex.api;

import com.fenrovex.bills.service.BillService;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountActivityDto;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.ActivityDto;
import com.fenrovex.domain.dto.BillDto;
import com.fenrovex.domain.dto.BillInvoice;
import com.fenrovex.domain.dto.EntityReference;
import com.fenrovex.domain.dto.NewSplitRuleDto;
import com.fenrovex.domain.dto.NewUserReferenceDto;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.domain.dto.SplitRuleDto;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;
import javax.validation.Valid;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.StreamingOutput;

@Path("/bills")
@Produces("application/json")
@Consumes("application/json")
@Api("/bills")
public class BillWebService {
    /**
     * Sole dependency, set once through the injected constructor; every endpoint delegates to it,
     * so the resource itself keeps no per-request or shared mutable state.
     */
    private final BillService billService;

    @Inject
    public BillWebService(BillService billService) { 
        this.billService = billService;
    }

    @GET
    @Path("/getBillsByAccount")
    @NoRequestValidation
    public List<BillDto> getBillsByAccount(@ApiParam(access = "hidden") @Auth AccountDto account) {
        // Same service call as getBills, but the auth layer injects an AccountDto rather than a
        // PrincipalEntity, so which route a client uses decides which principal type reaches
        // getBillsLight.
        return billService.getBillsLight(account);
    }

    @GET
    @Path("/getBills")
    @NoRequestValidation
    public List<BillDto> getBills(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        return billService.getBillsLight(account);
    }

    @GET
    @Path("/{id}")
    @NoRequestValidation
    public BillDto getBill(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId) {
    	// The id path segment is passed as an opaque string; whether the caller may see the bill
    	// is left to the service.
    	return billService.getBill(account, billId);
    }
    
    @POST
    public BillDto createBill(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @Valid BillDto billDto) {
        // Because of @Valid, a body that fails bean validation is rejected by the framework before
        // this method runs, so the service only receives a BillDto that passed its constraints.
        return billService.createBill(account, billDto);
    }

    @POST
    @Path("/{id}/image")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public void uploadBillImage(
        @ApiParam(access = "hidden") @Auth PrincipalEntity account,
        @HeaderParam(HttpHeaders.CONTENT_LENGTH) int contentLength,
        @HeaderParam("X-File-Extension") String extension,
        @PathParam("id") String billId,
        InputStream inputStream)
    {
        // Note the argument order differs from this method's parameters: the service takes billId
        // before extension. A missing Content-Length header binds the int parameter to 0, and a
        // missing X-File-Extension header leaves extension null.
        billService.uploadBillImage(account, contentLength, billId, extension, inputStream);
    }
    
    @DELETE
    @Path("/{id}/image/{image_name}")
    public void deleteBillImage(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("image_name") String imageName) {
        // The image is addressed by bill id plus the image name from the URL; both go to the
        // service unchanged.
        billService.deleteBillImage(account, billId, imageName);
    }
    
    @GET
    @Path("/{id}/image/{image_name}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public StreamingOutput downloadBillImage(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId,
                                      @PathParam("image_name") String imageName) {
        // Returns a StreamingOutput, so the image bytes are written by the container after this
        // method returns, and any failure while streaming happens then rather than here.
        return billService.downloadBillImage(account, billId, imageName);
    }
    
    /**
     * @api {put} bills/:id Update Bills
     * @apiName EditBill
     * @apiGroup Bills
     *
     * @apiParam {String} billName Bill name
     * @apiParam {Integer} paymentDate Payment/Due date expressed as the day number (1-31) in each month
     * @apiParam {Object[]} splitRules List of split rules
     * @apiParam {String} splitRules.splitRuleId Split rule ID
     * @apiParam {Number} splitRules.value Split rule value - either in percent or in absolute monetary units
     * @apiParam {String} splitRules.beneficiaryAccountId beneficiary account ID
     * @apiParam {String} splitRules.startDate Date expressed in number of days since Epoch
     * @apiParam {String} [splitRules.endDate] Date expressed in number of days since Epoch
     * @apiParamExample {json} Request Example
     {
      "billName": "Phone bill",
      "paymentDate": 1,
      "splitRules": [
                    {
                    "splitRuleId": "ElmAl14yQWeBJxizdv9CLg",
                    "value": 1000,
                    "beneficiaryAccountId": "5366590704160768",
                    "splitType": "ABSOLUTE",
                    "startDate": 17490
                    },
                    {
                    "splitRuleId": "ElmAl14yQWeBJxizdv9CLg",
                    "value": 80,
                    "beneficiaryAccountId": "5263136683249664",
                    "splitType": "RELATIVE",
                    "startDate": 17490
                    }
                    ]
    }
     *
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @PUT
    @Path("/{id}")
    public void editBill(@Auth PrincipalEntity account, @PathParam("id") String billId, @Valid BillDto billDto) {
        // Throws NullPointerException for a null id before any service call is made.
        Preconditions.checkNotNull(billId);

        // An absent body is treated as "nothing to change": the method returns normally, so the
        // client gets a 204 with no update performed.
        if (billDto == null) {
            return;
        }

        // Delegates as a patch, so the service receives only the BillDto the client sent, not a
        // merged full bill.
        billService.patchBill(account, billId, billDto);
    }

    /**
     * @api {post} bills/:id/inviteUser Invite to join bill
     * @apiName InviteToJoinBill
     * @apiGroup Bills
     *
     * @apiParam {Object} newUserReferenceDto {@link NewUserReferenceDto}
     * @apiParamExample {json} Request Example
     {
      "newUserReferenceDto": {
                              "email": "user@mail.example",
                              "phoneNumber": "1234567890"
                              }
    }
     *
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @POST
    @Path("/{id}/inviteUser")
    public void inviteUserToBill(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, NewUserReferenceDto newUserReferenceDto) {
        // The body has no @Valid here, so these three checks are the only input validation on this
        // route before the service is called.
        Preconditions.checkNotNull(billId);
        Preconditions.checkNotNull(newUserReferenceDto);
        // At least one contact channel is required; a body with both email and phoneNumber null
        // fails with IllegalArgumentException, while one of them alone, for example only an email,
        // passes.
        Preconditions.checkArgument(newUserReferenceDto.getEmail() != null || newUserReferenceDto.getPhoneNumber() != null);
        billService.inviteUserToBill(account, billId, newUserReferenceDto);
    }
    
    @POST
    @Path("/{id}/newManager")
    public void proposeNewManager(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @Valid EntityReference reference) {
        Preconditions.checkNotNull(billId);
        // Only the referenced id is required here; the rest of the EntityReference is left to bean
        // validation and the service.
        Preconditions.checkNotNull(reference.getId());
        billService.proposeNewManager(account, billId, reference);
    }
        
    @NoRequestValidation
    @POST
    @Path("/{id}/newManager/accept")
    public void acceptNewManagerProposal(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId) {
        Preconditions.checkNotNull(billId);
        // Takes no body: the pending proposal is identified only by the bill id and the
        // authenticated caller.
        billService.acceptNewManagerProposal(account, billId);
    }
    
    @NoRequestValidation
    @POST
    @Path("/{id}/newManager/decline")
    public void declineNewManagerProposal(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId) {
        Preconditions.checkNotNull(billId);
        // Mirror of the accept route; same inputs, with the service deciding the outcome for the
        // pending proposal.
        billService.declineNewManagerProposal(account, billId);
    }

    /**
     * @api {get} bills/:id/invoices Get invoices
     * @apiName GetInvoices
     * @apiGroup Bills
     *
     * @apiSuccess {Object[]} billInvoices list of invoices 
     *
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @NoRequestValidation
    @GET
    @Path("/{id}/invoices")
    public List<BillInvoice> getBillInvoices(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId) {
        // Returns the service's list as-is; this layer applies no filtering or ordering.
        return billService.getBillInvoices(account, billId);
    }
    
    @NoRequestValidation
    @GET
    @Path("/{id}/invoices/{invoiceId}")
    public BillInvoice getBillInvoice(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("invoiceId") String invoiceId) {
        // Both the bill id and the invoice id from the path are forwarded to identify the invoice.
        return billService.getBillInvoice(account, billId, invoiceId);
    }
    
    @GET
    @Path("/upcomingBills")
    public List<AccountActivityDto> getUpcomingBills(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
        // No parameters besides the caller, so the set of upcoming bills depends entirely on who
        // is authenticated.
        return billService.getUpcomingBills(account);
    }
    
    @POST
    @Path("/{id}/invoices")
    public BillInvoice createBillInvoice(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @Valid BillInvoice billInvoice) {
        // Creation is delegated to saveBillInvoice with the validated body and the bill id from
        // the path; the saved invoice returned by the service is the response.
        return billService.saveBillInvoice(account, billId, billInvoice);
    }

    @NoRequestValidation
    @GET
    @Path("/{id}/invoices/{invoiceId}/splitRules")
    public List<SplitRuleDto> getInvoiceSplitRules(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("invoiceId") String invoiceId) {
        return billService.getInvoiceSplitRules(account, invoiceId);
    }

    @POST
    @Path("/{id}/invoices/{invoiceId}/splitRules")
    public List<SplitRuleDto> createPendingInvoiceSplitRules(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("invoiceId") String invoiceId, @Valid List<SplitRuleDto> splitRules) {
    	// Clears the instrument on every submitted rule so any instrument in the request body
    	// never reaches the service through this route; the .../{instrumentId} route passes one
    	// explicitly.
    	for (SplitRuleDto sr : splitRules) {
			sr.setInstrument(null);
		}
        billService.createPendingInvoiceSplitRules(account, invoiceId, splitRules);
        // The create call returns nothing, so the rules are read back afterwards; the response is
        // the invoice's rule list as stored, which may include rules that existed before this
        // request.
        return billService.getInvoiceSplitRules(account, invoiceId);
    }    
    
    @NoRequestValidation
    @POST
    @Path("/{id}/invoices/{invoiceId}/splitRules/{srId}/accept")
    public void acceptInvoiceSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("invoiceId") String invoiceId, @PathParam("srId") String splitRuleId) {
        billService.acceptInvoiceSplitRule(account, splitRuleId);
    }
    
    @NoRequestValidation
    @POST
    @Path("/{id}/invoices/{invoiceId}/splitRules/{srId}/decline")
    public void declineInvoiceSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("invoiceId") String invoiceId, @PathParam("srId") String splitRuleId) {
        billService.declineInvoiceSplitRule(account, splitRuleId);
    }
    
    
    @NoRequestValidation
    @GET
    @Path("/{id}/splitRules")
    public List<SplitRuleDto> getBillSplitRules(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId) {
        // Returns the rules attached to the bill itself, as opposed to the per-invoice rules
        // served under /invoices/{invoiceId}/splitRules.
        return billService.getBillSplitRules(account, billId);
    }
    
    /**
     * @api {post} bills/:id/pendingSplitRules Create new split rule
     * <br>
     * Create new pending split rule by a participant of a bill.
     * 
     * @apiName CreatePendingSplitRule
     * @apiGroup Bills
     *
     * @apiParam{Object} newSplitRule {@link NewSplitRuleDto}
     * 
     * @apiSuccess {Object} SplitRuleDto {@link SplitRuleDto}
     *
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @POST
    @Path("/{id}/pendingSplitRules")
    public SplitRuleDto createPendingSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @Valid NewSplitRuleDto newSplitRule) {
    	// Same instrument clearing as for invoice split rules, applied to the single new rule
    	// before it is saved.
    	newSplitRule.setInstrument(null);
        return billService.savePendingSplitRule(account, billId, newSplitRule);
    }

    @GET
    @Path("/{id}/pendingSplitRules")
    public List<SplitRuleDto> getPendingSplitRules(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId) {
        // Reads the not-yet-accepted rules that the pendingSplitRules POST route creates.
        return billService.getPendingSplitRules(account, billId);
    }
    
    @DELETE
    @Path("/{id}/pendingSplitRules/{srId}")
    public void deletePendingSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("srId") String splitRuleId) {
        // The pending rule is addressed by both bill id and rule id, and both are forwarded.
        billService.deletePendingSplitRule(account, billId, splitRuleId);
    }
    
    /**
     * @api {post} bills/:id/splitRules/:srId/accept Accept split rule
     * <br>
     * Accept split rule for a bill.
     * 
     * @apiName AcceptSplitRule
     * @apiGroup Bills
     *
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @NoRequestValidation
    @POST
    @Path("/{id}/splitRules/{srId}/accept")
    public void acceptSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("srId") String splitRuleId) {
        // Accept and decline take no body; the rule is identified by bill id and rule id, with the
        // caller as the acting party.
        billService.acceptSplitRule(account, billId, splitRuleId);
    }
    
    /**
     * @api {put} bills/:id/splitRules/:srId Edit split rule
     * 
     * @apiName EditSplitRule
     * @apiGroup Bills
     *
     * @apiParam{Object} splitRuleDto {@link SplitRuleDto}
     *
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @PUT
    @Path("/{id}/splitRules/{srId}")
    public void editSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("srId") String splitRuleId, SplitRuleDto splitRule) {
        // Rejects a null body or a null or empty bill or rule id with a 400 before anything is
        // changed; for example an srId of "" fails here even though the route matched.
        if (splitRule == null || Strings.isNullOrEmpty(billId) || Strings.isNullOrEmpty(splitRuleId)) {
            throw new BadRequestException();
        }
        // Cleared only after the checks pass, so a rejected request leaves the DTO untouched; as
        // elsewhere, instruments are not accepted through the edit body.
        splitRule.setInstrument(null);
        billService.editSplitRule(account, billId, splitRuleId, splitRule);
    }
    /**
     * Shares the name editSplitRule with the PUT handler as an overload by parameter count; JAX-RS
     * routes by verb and path, so this method serves the nudge route and takes no body.
     */
    @POST
    @Path("/{id}/splitRules/{srId}/nudge")
    public void editSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("srId") String splitRuleId) {
        // Same empty-or-null id check as the edit handler, giving a 400 before the service is
        // called.
        if (Strings.isNullOrEmpty(billId) || Strings.isNullOrEmpty(splitRuleId)) {
            throw new BadRequestException();
        }
    	billService.nudge(account, billId, splitRuleId);
    }
    
    /**
     * @api {post} bills/:id/splitRules/:srId/decline Decline split rule
     * <br>
     * 
     * @apiName DeclineSplitRule
     * @apiGroup Bills
     *
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @NoRequestValidation
    @POST
    @Path("/{id}/splitRules/{srId}/decline")
    public void declineSplitRule(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("srId") String splitRuleId) {
        // Forwards the decline with the same inputs as acceptSplitRule; the resulting state change
        // is up to the service.
        billService.declineSplitRule(account, billId, splitRuleId);
    }  
    
    /**
     * @api {post} bills/:id/splitRule/:srId/:instrumentId Set split rule instrument
     * <br>
     * 
     * @apiName SetSplitRuleInstrument
     * @apiGroup Bills
     *
     * @apiParam {String} instrumentId Instrument id
     * @apiUse AccountRequestHeaders
     * @apiUse Errors
     */
    @POST
    @Path("/{id}/splitRule/{srId}/{instrumentId}")
    public void setSplitRuleInstrument(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId, @PathParam("srId") String splitRuleId, @PathParam("instrumentId") String instrumentId) {
        // Unlike the other handlers, this passes account.getAccount() rather than the principal
        // itself, and the instrument id comes only from the URL, which is the route that sets an
        // instrument on a rule.
        billService.setSplitRuleInstrument(account.getAccount(), billId, splitRuleId, instrumentId);
    }  
    
    @GET
    @NoRequestValidation
    @Path("/{id}/activities")
    public List<ActivityDto> getActivities(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("id") String billId) {
    	// Returns the bill's activity list from the service unchanged, for the bill id given in
    	// the path.
    	return billService.getActivities(account, billId);
    }
}

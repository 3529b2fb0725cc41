/*
 * Exposes the /payments REST endpoints, all taking an authenticated PrincipalEntity through
 * Dropwizard's @Auth, and forwards each call to PaymentService with the principal's account. Every
 * PaymentDto returned, singly or in a list, has setP2PType() called on it first so that field is
 * filled before JSON serialisation. The two approval endpoints that may need identity verification
 * turn IdVerificationNeededException into a normal response carrying an action-required flag
 * instead of an error. Payment images are uploaded and downloaded as raw octet streams, overriding
 * the class-wide JSON media types.
 */
package com.fenrovex.api;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.BaseJsonObject;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.domain.dto.PaymentDto;
import com.fenrovex.integration.dragnet.IdVerificationNeededException;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.payment.service.PaymentService;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.io.InputStream;
import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.StreamingOutput;

@Path("/payments")
@Api(value = "/payments")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class PaymentWebService {

	private final PaymentService paymentService;

	@Inject
	public PaymentWebService(PaymentService paymentService) {
		this.paymentService = paymentService;
	}

	@GET
	@NoRequestValidation
	public List<PaymentDto> getPayments(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
		// checkArgument throws IllegalArgumentException for a missing principal; unlike the other
		// list endpoints, this one also passes the principal's session to the service.
		Preconditions.checkArgument(account != null);
		List<PaymentDto> pmts = paymentService.getPayments(account.getSession(), account.getAccount());
		// Each DTO is updated in place, so the service's list is returned as-is with the P2P type
		// set on every element.
		for (PaymentDto pmt : pmts) {
			pmt.setP2PType();
		}
		return pmts;
	}

	@GET
	@Path("/{paymentId}")
	@NoRequestValidation
	public PaymentDto getPayment(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("paymentId") String paymentId) {
		Preconditions.checkArgument(account != null);
		PaymentDto pmt = paymentService.getPayment(account.getAccount(), paymentId);
		// The service's result is used without a null check, so it is expected to return a payment
		// or throw.
		pmt.setP2PType();
		return pmt;
	}

	@POST
	public PaymentDto createPayment(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @Valid PaymentDto payment)
			throws NotificationServiceException {
		// Only the body's presence is checked here; field constraints come from @Valid, and a
		// NotificationServiceException from the service propagates to the caller.
		Preconditions.checkNotNull(payment);
		PaymentDto pmt = paymentService.createPayment(account.getAccount(), payment);
		pmt.setP2PType();
		return pmt;
	}

	@GET
	@Path("/allP2P")
	public List<PaymentDto> getAllP2pPayments(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
		List<PaymentDto> pmts = paymentService.getAllP2pPayments(account.getAccount());
		for (PaymentDto pmt : pmts) {
			pmt.setP2PType();
		}
		return pmts;
	}

	@GET
	@Path("/pendingP2P")
	public List<PaymentDto> getPendingP2pPayments(@ApiParam(access = "hidden") @Auth PrincipalEntity account) {
		List<PaymentDto> pmts = paymentService.getPendingP2pPayments(account.getAccount());
		for (PaymentDto pmt : pmts) {
			pmt.setP2PType();
		}
		return pmts;
	}

	@POST
	@Path("declineP2P/{paymentId}")
	public void declineP2P(@ApiParam(access = "hidden") @Auth PrincipalEntity entity, @PathParam("paymentId") String paymentId) {
		// A void resource method answers a successful call with 204 and no body.
		paymentService.declineP2p(entity.getAccount(), paymentId);
	}

	@POST
	@Path("approveP2P/{paymentId}")
	public BaseJsonObject approveP2P(@ApiParam(access = "hidden") @Auth PrincipalEntity entity, @PathParam("paymentId") String paymentId) {
		// Starts with no action required and stays that way when approval succeeds.
		BaseJsonObject bjo = new BaseJsonObject();

		try {
			paymentService.approveP2p(entity.getAccount(), paymentId);
		} catch (IdVerificationNeededException e) {
			// Approval did not complete: the client gets a normal response asking for ID
			// verification rather than an error status.
			bjo.setActionRequired(BaseJsonObject.ActionRequired.ID_VERIFICATION_NEEDED);
		}

		return bjo;
	}

	@POST
	@Path("/approveOutgoingP2P/{paymentId}")
	public void approveOutgoingP2P(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("paymentId") String paymentId) {
		// Outgoing approval has no ID-verification handling; any exception from the service
		// propagates.
		paymentService.approveOutgoingP2p(account.getAccount(), paymentId);
	}

	@POST
	@Path("/approveIncomingP2P/{paymentId}")
	public BaseJsonObject approveIncomingP2P(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("paymentId") String paymentId) {
		BaseJsonObject bjo = new BaseJsonObject();

		try {
			// Same pattern as approveP2P: ID verification surfaces as an action-required flag in
			// the body.
			paymentService.approveIncomingP2p(account.getAccount(), paymentId);
		} catch (IdVerificationNeededException e) {
			bjo.setActionRequired(BaseJsonObject.ActionRequired.ID_VERIFICATION_NEEDED);
		}

		return bjo;
	}

	@POST
	@Path("/{paymentId}/image")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	public void uploadPhoto(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @HeaderParam("Content-Length") int contentLength,
			@HeaderParam("X-File-Extension") String extension, @PathParam("paymentId") String paymentId, InputStream inputStream) {
		// The body stream is passed through unread, with the declared Content-Length and the
		// X-File-Extension header, so the service decides how to store it; a missing
		// Content-Length header binds as 0 for the int parameter.
		paymentService.uploadImage(account.getAccount(), contentLength, extension, paymentId, inputStream);
	}

	@DELETE
	@Path("/{paymentId}/image")
	public void deletePhoto(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("paymentId") String paymentId) {
		paymentService.deleteImage(account.getAccount(), paymentId);
	}

	@GET
	@Path("/{paymentId}/image/{imageKey}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public StreamingOutput downloadPic(@ApiParam(access = "hidden") @Auth PrincipalEntity account, @PathParam("paymentId") String paymentId,
			@PathParam("imageKey") String imageKey) {
		// Returns a StreamingOutput, so the image bytes are written to the response as
		// octet-stream after this method returns.
		return paymentService.downloadImage(account.getAccount(), paymentId, imageKey);
	}
}

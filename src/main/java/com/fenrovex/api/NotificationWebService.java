/*
 * Exposes JAX-RS endpoints under /notifications that let an authenticated caller read and
 * acknowledge its notifications and trigger test messages. Most handlers turn the
 * Dropwizard-authenticated principal into a domain Account and call the injected
 * NotificationService. The read handlers then map the returned Notifications to NotificationDto
 * through the shared Orika mapper, and the unread-card endpoint wraps those DTOs in a
 * CardContainerDto. Service failures on the read endpoints become WebApplicationException, while
 * the POST handlers catch failures and return normally. No state is kept between requests beyond
 * the two injected collaborators.
 */
package com.fenrovex.api;

import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.common.Notification;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.customercommunication.DeliveryMethod;
import com.fenrovex.domain.customercommunication.type.Survey;
import com.fenrovex.domain.dto.CardContainerDto;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.domain.dto.NotificationDto;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.NotificationServiceException;
import com.fenrovex.notification.service.impl.NotificationRead;
import com.fenrovex.test.SampleDomainObjects;
import com.fenrovex.utils.DtoDomainMapper;
import com.fenrovex.utils.ExceptionEmailer;
import com.fenrovex.utils.GenerateSampleCards;
import com.fenrovex.utils.NotificationToCardConverter;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;

import ma.glasnost.orika.MapperFacade;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class-level Produces and Consumes annotations make every handler below exchange JSON.
 */
@Path("/notifications")
@Api(value = "/notifications")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class NotificationWebService {

	/**
	 * Every handler except getSampleCards works through this service for lookups, read marking and
	 * sending.
	 */
	private final NotificationService notificationService;
	private static final Logger log = LoggerFactory.getLogger(NotificationWebService.class);
	private final GenerateSampleCards generateSampleCards;

	/**
	 * Guice supplies both collaborators through this constructor.
	 */
	@Inject
	public NotificationWebService(NotificationService ns, GenerateSampleCards generateSampleCards) {
		this.notificationService = ns;
		this.generateSampleCards = generateSampleCards;
	}

	@GET
	@NoRequestValidation
	@Path("/allnotifications/start/{start}/end/{end}")
	public List<NotificationDto> getAllNotifications(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount,
			@PathParam("start") String startedstring, @PathParam("end") String endstring) {

		// While this is false, the branch returning SampleDomainObjects data is skipped and every
		// request goes to the service.
		boolean hack = false;

		if (hack) {
			List<Notification> ns = SampleDomainObjects.getAllNotificaitons();
			List<NotificationDto> nso = new ArrayList<>();
			for (Notification n : ns) {
				nso.add(NotificationDto.fromNotification(n));
			}
			return nso;
		}

		log.info("start: %s", startedstring);
		log.info("end: %s", endstring);

		// Both path values must be ISO-8601 strings that Joda-Time accepts. A malformed one makes
		// parse throw IllegalArgumentException before the service is called, and this method does
		// not catch it.
		DateTime start = DateTime.parse(startedstring);
		DateTime end = DateTime.parse(endstring);

		// The account comes from the authenticated principal, not from the request path, so the
		// query covers only the caller's notifications.
		Account a = Account.fromDtoObject(principalAccount.getAccount());

		try {
			List<Notification> results = notificationService.getAllNotifications(a, start,
					end);
			// mapAsList builds a new list holding one NotificationDto per result, in the same
			// order.
			MapperFacade mapper = DtoDomainMapper.INSTANCE;
			return mapper.mapAsList(results, NotificationDto.class);
		} catch (NotificationServiceException e) {
			// Wrapping the checked exception lets JAX-RS turn it into an error response, a 500 by
			// default.
			throw new WebApplicationException(e);
		}
	}

	@GET
	@NoRequestValidation
	@Path("/allnotifications/L/start/{start}")
	public List<NotificationDto> getAllNotificationsLong(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount,
			@PathParam("start") String startedstring) {

		// Here start is epoch milliseconds, so 1000 means one second after the epoch, and end is
		// the server's current time. A non-numeric value throws NumberFormatException.
		DateTime start = new DateTime(Long.parseLong(startedstring));
		DateTime end = new DateTime(System.currentTimeMillis());

		log.info("start: %s", start.toString());
		log.info("end: %s", end.toString());

		Account a = Account.fromDtoObject(principalAccount.getAccount());

		try {
			List<Notification> results = notificationService.getAllNotifications(a, start,
					end);
			log.info("results size %d", results.size());
			MapperFacade mapper = DtoDomainMapper.INSTANCE;
			return mapper.mapAsList(results, NotificationDto.class);
		} catch (NotificationServiceException e) {
			throw new WebApplicationException(e);
		}
	}

	@GET
	@NoRequestValidation
	@Path("/allUnreadCards")
	public CardContainerDto getAllUnreadCards(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount) {
		log.info("starting allUnreadnotifications");

		Account a = Account.fromDtoObject(principalAccount.getAccount());
		try {
			// This fetches the same unread notifications as getAllUnreadNotifications. The DTOs
			// are then handed to NotificationToCardConverter, which builds a card container
			// instead of returning the plain list.
			List<Notification> results = notificationService.getAllUnreadNotifications(a);
			MapperFacade mapper = DtoDomainMapper.INSTANCE;
			List<NotificationDto> dtos = mapper.mapAsList(results, NotificationDto.class);
			return NotificationToCardConverter.convert(dtos);
		} catch (NotificationServiceException e) {
			throw new WebApplicationException(e);
		}
	}

	@GET
	@NoRequestValidation
	@Path("/sampleCards")
	public CardContainerDto getSampleCards(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount) {
		log.info("starting getSampleCards");
		// Cards come from GenerateSampleCards, built from the principal, and NotificationService
		// is not touched.
		return generateSampleCards.generateCards(principalAccount);
	}

	@GET
	@NoRequestValidation
	@Path("/allUnreadnotifications")
	public List<NotificationDto> getAllUnreadNotifications(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount) {

		log.info("starting allUnreadnotifications");
		Account a = Account.fromDtoObject(principalAccount.getAccount());
		try {
			List<Notification> results = notificationService.getAllUnreadNotifications(a);
			MapperFacade mapper = DtoDomainMapper.INSTANCE;
			return mapper.mapAsList(results, NotificationDto.class);
		} catch (NotificationServiceException e) {
			throw new WebApplicationException(e);
		}
	}

	@POST
	@Path("/read")
	public void markAsRead(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, NotificationRead notifications) {
		try {
			// A service failure is only printed to standard error, so the client still receives an
			// empty 204 response.
			notificationService.markAsRead(Account.fromDtoObject(principalAccount.getAccount()), notifications);
		} catch (NotificationServiceException e) {
			e.printStackTrace();
		}
	}

	@POST
	@Path("/read/{id}")
	public void markAsReadBefore(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, NotificationRead notifications,
			@PathParam("id") String id) {

		Account a = Account.fromDtoObject(principalAccount.getAccount());
		try {
			// Only the path id reaches the service; this handler never reads the NotificationRead
			// body.
			notificationService.markAsReadByCardId(a, id);
		} catch (Exception e) {
			// Any exception, not just service ones, is emailed through ExceptionEmailer, and the
			// request still ends with an empty response.
			ExceptionEmailer.sendExceptionToEngineer(e, "couldnt mark as read");
		}
	}

	@POST
	@Path("/forcepush/{message}")
	public void forcePush(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, NotificationRead notifications,
			@PathParam("message") String message) {
		Account a = Account.fromDtoObject(principalAccount.getAccount());
		try {

			// The Survey is built with builder defaults. PUSH is then appended to its delivery
			// order before it is handed to sendMessage.
			Survey s = new Survey.Builder().build();
			a.getId();
			s.getDeliveryOrder().add(DeliveryMethod.PUSH);
			notificationService.sendMessage(s);

		} catch (Exception e) {
			// Failures are printed rather than rethrown, so the caller sees success either way.
			e.printStackTrace();
		}
	}

	@POST
	@Path("/forceinapp/{message}")
	public void forceInApp(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, NotificationRead notifications,
			@PathParam("message") String message) {
		Account a = Account.fromDtoObject(principalAccount.getAccount());
		try {
			// Unlike forcePush, no delivery method is added here, so the survey is sent with the
			// delivery order the builder produced.
			Survey s = new Survey.Builder().build();
			a.getId();

			notificationService.sendMessage(s);

		} catch (Exception e) {
			// As in forcePush, exceptions are printed and the request returns an empty success
			// response.
			e.printStackTrace();
		}
	}
}

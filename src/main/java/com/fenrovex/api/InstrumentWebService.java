/*
 * Manages the caller's payment instruments under /instruments: listing, fetching, creating cards
 * and bank accounts, updating, deleting, and handling challenge deposits. Every endpoint passes
 * the authenticated principal to the injected InstrumentService. Both create endpoints turn an
 * IdVerificationNeededException into a normal response: an empty InstrumentDto flagged
 * ID_VERIFICATION_NEEDED. A caller therefore sees a success status and has to inspect
 * actionRequired. The update endpoint reconciles the body's id with the path id before delegating.
 */
package com.fenrovex.api;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.domain.dto.BaseJsonObject;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.domain.dto.ChallengeDepositDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.instruments.service.InstrumentService;
import com.fenrovex.integration.dragnet.IdVerificationNeededException;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("/instruments")
@Api("/instruments")
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class InstrumentWebService {
    /**
     * Final and set once by Guice, so every endpoint shares the same service.
     */
    private final InstrumentService instrumentService;

    @Inject
    public InstrumentWebService(InstrumentService instrumentService) {
        this.instrumentService = instrumentService;
    }

    @GET
    @NoRequestValidation
    public List<InstrumentDto> getInstruments(@ApiParam(access = "hidden") @Auth PrincipalEntity entity) {
        return instrumentService.getInstruments(entity);
    }

    @GET
    @Path("/{instrumentId}")
    @NoRequestValidation
    public InstrumentDto getInstrument(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                       @PathParam("instrumentId") String instrumentId) {
        // instrumentId is forwarded without any emptiness check.
        return instrumentService.getInstrument(entity, instrumentId);
    }

    /**
     * The two createInstrument overloads are routed by path, /card or /bankAccount, and each
     * deserializes its own body type.
     */
    @POST
    @Path("/card")
    public InstrumentDto createInstrument(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                          @Valid CardInstrument ci) {
        // Throws NullPointerException when no body is sent, before the service is called.
        Preconditions.checkNotNull(ci);
        // Only IdVerificationNeededException is caught here; any other exception from the service
        // propagates to the caller.
        try {
            return instrumentService.saveCardInstrument(entity, ci);
        } catch (IdVerificationNeededException e) {
            //return an empty instrument flagged as needing ID verification
            InstrumentDto returnInstrument = new InstrumentDto();
            returnInstrument.setActionRequired(BaseJsonObject.ActionRequired.ID_VERIFICATION_NEEDED);
            return returnInstrument;
        }
    }

    @POST
    @Path("/bankAccount")
    public InstrumentDto createInstrument(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                          @Valid BankAccountInstrument bai) {
        Preconditions.checkNotNull(bai);
        try {
            return instrumentService.saveBankAccountInstrument(entity, bai);
        } catch (IdVerificationNeededException e) {
            //return an empty instrument flagged as needing ID verification
            InstrumentDto returnInstrument = new InstrumentDto();
            returnInstrument.setActionRequired(BaseJsonObject.ActionRequired.ID_VERIFICATION_NEEDED);
            return returnInstrument;
        }
    }

    @PUT
    @Path("/{instrumentId}")
    public void patchInstrument(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                @Valid InstrumentDto instrument,
                                @PathParam("instrumentId") String instrumentId) {
        // A null body is rejected with IllegalArgumentException before its id is read.
        Preconditions.checkArgument(instrument != null);
        // If the body has no id, it takes the path id. For example, body id null with path "abc"
        // updates "abc". Body "abc" with path "xyz" fails with IllegalArgumentException, and a
        // matching id passes.
        if (Strings.isNullOrEmpty(instrument.getId())) {
            instrument.setId(instrumentId);
        } else {
            // equals is exact and case-sensitive, so "ABC" against "abc" is rejected.
            Preconditions.checkArgument(instrument.getId().equals(instrumentId));
        }
        instrumentService.updateInstrument(entity, instrument);
    }

    @DELETE
    @Path("/{instrumentId}")
    @NoRequestValidation
    public void deleteInstrument(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                 @PathParam("instrumentId") String instrumentId) {
        instrumentService.deleteInstrument(entity, instrumentId);
    }

    @POST
    @Path("/{instrumentId}/confirmChallengeAmount")
    public ChallengeDepositDto confirmChallengeAmount(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                                      @PathParam("instrumentId") String instrumentId,
                                                      @Valid ChallengeDepositDto challengeDeposit) {
        // A missing body fails with NullPointerException. Otherwise the service's
        // ChallengeDepositDto is returned as the response.
        Preconditions.checkNotNull(challengeDeposit);
        return instrumentService.confirmChallengeDeposit(entity, instrumentId, challengeDeposit);
    }

    @POST
    @Path("/{instrumentId}/resendChallenge")
    public void resendChallengeDeposit(@ApiParam(access = "hidden") @Auth PrincipalEntity entity,
                                       @PathParam("instrumentId") String instrumentId) {
        // Only the account id goes to the service, not the whole principal. A principal without an
        // account fails here with a NullPointerException.
        instrumentService.resendChallengeDeposit(entity.getAccount().getId(), instrumentId);
    }

}

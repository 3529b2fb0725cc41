/*
 * Exposes the caller's gamification data (full profile, badges, status) over HTTP and records
 * social shares, all under /gameprofile. Each endpoint logs the caller's account id, turns the
 * authenticated principal into a public account view with toAccountPublicViewDTO, and hands that
 * view to the gamification service. The service is a single static GamificationProfileClient
 * created when the class loads, not injected. Every request and every instance of this resource
 * use that same client object.
 */
package com.fenrovex.api;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.fenrovex.domain.common.AccountPublicView;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.common.gamification.BadgeLWFamily;
import com.fenrovex.domain.common.gamification.StatusBadgeLWFamily;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.AccountPublicViewDto;
import com.fenrovex.domain.dto.NoRequestValidation;
import com.fenrovex.glp.gamificationprofile.service.GamificationProfileService;
import com.fenrovex.glp.gamificationprofile.service.client.GamificationProfileClient;
import com.fenrovex.glp2.core.GamificationProfileDto;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/gameprofile")
@Api("/gameprofile")
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
public class GameProfileWebService {
    public static final Logger LOGGER = LoggerFactory
            .getLogger(GameProfileWebService.class);

    /**
     * Because the field is static and final, there is one client for the whole process, shared by
     * all concurrent requests.
     */
    public static final GamificationProfileService statusService = new GamificationProfileClient();

    @GET
    @NoRequestValidation
    @Path("/everything")
    public GamificationProfileDto getGamificationProfile(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount) {
        // principalAccount.getAccount() is dereferenced before any conversion, so a principal with
        // no account fails here with a NullPointerException.
        LOGGER.info(" getMyBadges: {}", principalAccount.getAccount().getId());
        AccountPublicViewDto apv = toAccountPublicViewDTO(principalAccount);
        return statusService.getGamificationProfile(apv);
    }

    @GET
    @NoRequestValidation
    @Path("/badges")
    public List<BadgeLWFamily> getMyBadges(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount) {
        LOGGER.info(" getMyBadges: {}", principalAccount.getAccount().getId());
        AccountPublicViewDto apv = toAccountPublicViewDTO(principalAccount);
        return statusService.getMyBadges(apv);
    }

    @GET
    @NoRequestValidation
    @Path("/status")
    public List<StatusBadgeLWFamily> getMyStatus(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount) {
        LOGGER.info("getMyStatus: {}", principalAccount.getAccount().getId());
        AccountPublicViewDto apv = toAccountPublicViewDTO(principalAccount);
        return statusService.getMyStatus(apv);
    }

    /**
     * The share URL arrives as one path segment named iurl, so it only matches this route if any
     * slashes in it are percent-encoded. The void return gives the caller an empty 204 response.
     */
    @POST
    @Path("/socialshare/{iurl}")
    public void putSocial(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount,
                          @PathParam("iurl") String socialurl) {
        LOGGER.info("putSocial: {}", principalAccount.getAccount().getId());
        AccountPublicViewDto apv = toAccountPublicViewDTO(principalAccount);
        statusService.putSocial(apv, socialurl);
    }

    /**
     * Used by all four endpoints, so the service only ever receives the public view of the
     * caller's account and never the PrincipalEntity itself. It is public and static, so other
     * code can call it without an instance.
     */
    public static AccountPublicViewDto toAccountPublicViewDTO(PrincipalEntity principalAccount){
        AccountDto account = principalAccount.getAccount();
        AccountPublicViewDto accountpublicview = AccountPublicView.toPublicViewDto(account);
        return accountpublicview;
    }
}

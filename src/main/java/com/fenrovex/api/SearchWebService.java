/*
 * Exposes /search lookups for billers, card BINs and zip codes to authenticated callers, each
 * handed to a search or integration service. The principal is used only for zip suggestions; the
 * biller and BIN lookups ignore it. BIN lookup checks its input here before calling BinListService
 * and maps the returned card metadata onto a fresh InstrumentDto.
 */
package com.fenrovex.api;

import com.fenrovex.domain.common.Instrument;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.domain.dto.BillListContainer;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.domain.dto.ZipCodeResponse;
import com.fenrovex.integration.binlist.BinListService;
import com.fenrovex.search.service.impl.BillerSearchService;
import com.fenrovex.search.service.impl.ZipServiceImpl;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.google.api.client.util.Strings;
import com.google.inject.Inject;

import io.dropwizard.auth.Auth;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/search")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "/search")
public class SearchWebService {

	private final BinListService binListService;
	private final BillerSearchService billerSearchService;

	@Inject
	public SearchWebService(BinListService binListService, BillerSearchService billerSearchService) {
		this.binListService = binListService;
		this.billerSearchService = billerSearchService;
	}

	@GET
	@Path("/biller")
	public BillListContainer getPopularBillersForAccount(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount) {
		return billerSearchService.getPopularBillers();
	}

	@GET
	@Path("/biller/{prefix}")
	public BillListContainer searchBillers(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, @PathParam("prefix") String prefix) {
		return billerSearchService.searchBillers(prefix);
	}

	@GET
	@Path("/bin/{bin}")
	public InstrumentDto binLookup(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, @PathParam("bin") String bin) {
		// A bin must be exactly six characters that parse as an int, e.g. "411111" passes while
		// "41111A" gets a 400; the two Preconditions failures throw IllegalArgumentException
		// instead.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(bin), "Bin must be supplied.");
		Preconditions.checkArgument(bin.length() == 6, "We must have 6 digits for a bin.");

		try {
			// Parsed only for validation; the result is discarded and the original string is sent
			// on.
			Integer.valueOf(bin);
		} catch (NumberFormatException e) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST); // Invalid number
		}

		Instrument.MetaData binMetaData = binListService.getCardType(bin);
		InstrumentDto instrumentDto = new InstrumentDto();
		// With no metadata, or with null fields, the caller gets an InstrumentDto with those
		// fields unset rather than an error.
		if (binMetaData != null) {
			if (binMetaData.getCardType() != null) {
				// Enums are mapped by constant name, so a metadata value with no same-named
				// InstrumentDto constant makes valueOf throw IllegalArgumentException.
				instrumentDto.setCardType(InstrumentDto.CardType.valueOf(binMetaData.getCardType().toString()));
			}
			if (binMetaData.getType() != null) {
				instrumentDto.setType(InstrumentDto.Type.valueOf(binMetaData.getType().toString()));
			}
		}
		return instrumentDto;
	}

	@GET
	@Path("/zip/{prefix}")
	public ZipCodeResponse searchZipCodes(@ApiParam(access = "hidden") @Auth PrincipalEntity principalAccount, @PathParam("prefix") String prefix) {
		AccountDto a = principalAccount.getAccount();
		// Static call; the caller's account is passed along with the prefix.
		return ZipServiceImpl.getSuggestedCityState(prefix, a);
	}

}

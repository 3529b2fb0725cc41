/*
 * Describes one biller search call: a POST to the configured endpoint plus "/search", with a
 * SearchRequest as the body and SearchResponse as the class its reply is read into. The nested
 * Builder fills one SearchRequest and hands that same object to the SearchBillers it builds.
 */
package com.fenrovex.integration.allied.search;

import com.fenrovex.integration.allied.Properties;
import com.fenrovex.integration.allied.domain.Address;
import com.fenrovex.integration.allied.domain.HttpVerb;
import com.fenrovex.integration.allied.domain.JsonRequest;
import com.fenrovex.integration.allied.domain.RequestPayload;
import com.fenrovex.integration.allied.domain.Response;

public class SearchBillers implements RequestPayload
{
	/**
	 * Computed for each instance at construction, so the URL reflects whatever Properties returns
	 * at that moment.
	 */
	private final String ENDPOINT = Properties.getEndpoint() + "/search";
	private final HttpVerb VERB = HttpVerb.POST;
	private SearchRequest request;
	
	public SearchBillers(SearchRequest request)
	{
		this.request = request;
	}

	@Override
	public String getEndpoint()
	{
		return ENDPOINT;
	}

	@Override
	public String getHttpVerb()
	{
		return VERB.getStringRepresentation();
	}

	@Override
	public JsonRequest getJsonObject()
	{
		return request;
	}

	@Override
	public Class<? extends Response> getJsonResponseClass()
	{
		return SearchResponse.class;
	}

	/**
	 * Each setter returns this for chaining; any field left unset is simply not set on the
	 * request.
	 */
	public static class Builder
	{
		private SearchRequest request;
		
		public Builder()
		{
			request = new SearchRequest();
		}
		
		public Builder setAccountNumber(String accountNumber)
		{
			request.setAccountNumber(accountNumber);
			return this;
		}
		
		public Builder setAddress(Address address)
		{
			request.setAddress(address);
			return this;
		}
		
		public Builder setName(String name)
		{
			request.setName(name);
			return this;
		}
		
		public SearchBillers build()
		{
			return new SearchBillers(request);
		}
	}
}

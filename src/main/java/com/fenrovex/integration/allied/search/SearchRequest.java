package com.fenrovex.integration.allied.search;

import com.fenrovex.integration.allied.domain.Address;
import com.fenrovex.integration.allied.domain.JsonRequest;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the biller search: the biller's name, address and the customer's account number with
 * it. Unset fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SearchRequest implements JsonRequest
{
	/**
	 * A plain bean with setters, unlike the Builder-made Allied bodies.
	 */
	private String accountNumber;
	private Address address;
	private String name;

	@JsonProperty("AccountNumber")
	public String getAccountNumber()
	{
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber)
	{
		this.accountNumber = accountNumber;
	}

	/**
	 * Nested as a JSON object, and its own null fields are left out too.
	 */
	@JsonProperty("Address")
	public Address getAddress()
	{
		return address;
	}

	public void setAddress(Address address)
	{
		this.address = address;
	}

	@JsonProperty("Name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * A search changes nothing at Allied, so it carries no ETag.
	 */
	@Override
	@JsonIgnore
	public String getETag()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return "SearchRequest [accountNumber=" + accountNumber + ", address=" + address + ", name=" + name + "]";
	}
}

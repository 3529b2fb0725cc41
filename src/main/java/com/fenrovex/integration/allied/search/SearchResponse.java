package com.fenrovex.integration.allied.search;

import com.fenrovex.integration.allied.domain.Response;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * Answer to a biller search: the ways Allied can deliver a payment to the biller found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponse extends Response
{
	/**
	 * Null when the answer has no DeliveryOptions key; the getter hides this.
	 */
	private List<DeliveryOptions> deliveryOptions;

	/**
	 * Never null; an answer without options gives an empty list.
	 */
	@JsonProperty("DeliveryOptions")
	public List<DeliveryOptions> getDeliveryOptions()
	{
		// The empty list cannot be changed. A list that was set is returned itself, so changes to
		// it show through.
		return (deliveryOptions == null) ? Collections.<DeliveryOptions>emptyList() : deliveryOptions;
	}

	public void setDeliveryOptions(List<DeliveryOptions> deliveryOptions)
	{
		this.deliveryOptions = deliveryOptions;
	}

	@Override
	public String toString()
	{
		// Prints the field itself, so an absent list shows as "null", not "[]".
		return super.toString() + " deliveryOptions=" + deliveryOptions;
	}

	/**
	 * One way of delivering a payment; its id is what a fund request names as DeliveryOptionId.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class DeliveryOptions
	{
		/**
		 * Unknown keys are ignored here as on the outer class, so new fields sent by Allied do not
		 * break parsing.
		 */
		private String deliveryOptionId;
		/**
		 * Primitive, so an answer without IsElectronic reads as false.
		 */
		private boolean isElectronic;

		@JsonProperty("DeliveryOptionId")
		public String getDeliveryOptionId()
		{
			return deliveryOptionId;
		}

		public void setDeliveryOptionId(String deliveryOptionId)
		{
			this.deliveryOptionId = deliveryOptionId;
		}

		/**
		 * True when the payment goes out electronically (ACH), false when a paper check is mailed.
		 */
		@JsonProperty("IsElectronic")
		public boolean getIsElectronic()
		{
			return isElectronic;
		}

		public void setIsElectronic(boolean isElectronic)
		{
			this.isElectronic = isElectronic;
		}

		@Override
		public String toString()
		{
			return "DeliveryOptions [deliveryOptionId=" + deliveryOptionId + ", isElectronic=" + isElectronic + "]";
		}
	}
}

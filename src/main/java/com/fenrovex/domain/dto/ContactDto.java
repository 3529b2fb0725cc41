/*
 * Groups a contact's title, name, phone numbers and addresses for JSON mapping. They can be set
 * all at once by the four-argument constructor or one at a time through the setters. Both lists
 * are kept as the references passed in, so changes the caller later makes to those lists show
 * through the getters. Null fields are dropped from the output and unknown JSON keys are skipped.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactDto extends BaseJsonObject implements Serializable {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    

    private String title;
    private String name;
    private List<PhoneNumberDto> phoneNumbers;
    private List<AddressDto> addresses;
    

 

	/**
	 * Leaves every field null, so Jackson can create an instance and then fill it through the
	 * setters.
	 */
	public ContactDto() {
        super();
    }
    
    
    

    public ContactDto(String title, String name, List<PhoneNumberDto> phoneNumbers, List<AddressDto> addresses) {
		super();
		this.title = title;
		this.name = name;
		this.phoneNumbers = phoneNumbers;
		this.addresses = addresses;
	}





	/**
     * @return the name
     */
    @JsonProperty
    public String getName() {
        return name;
    }
    
    /**
     * @return the title
     */
    @JsonProperty
    public String getTitle() {
        return title;
    }

	/**
     * @return the phoneNumbers
     */
    @JsonProperty
    public List<PhoneNumberDto> getPhoneNumbers() {
        return phoneNumbers;
    }
    
    /**
     * @return the addresses
     */
    @JsonProperty
    public List<AddressDto> getAddresses() {
        return addresses;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    
    
    
    /**
     * @param phoneNumbers the phoneNumbers to set
     */
    public void setPhoneNumbers(List<PhoneNumberDto> phoneNumbers) {
        // Replaces the whole list reference; passing null removes the key from the next serialized
        // output.
        this.phoneNumbers = phoneNumbers;
    }
    
    
    
    /**
     * @param addresses the addresses to set
     */
    public void setAddresses(List<AddressDto> addresses) {
        this.addresses = addresses;
    }

    
    
}

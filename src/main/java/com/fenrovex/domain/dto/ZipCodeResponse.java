/*
 * Wraps a list of CityStateDto entries as a JSON object. The constructor and the setter store the
 * list reference passed in without copying it.
 */
package com.fenrovex.domain.dto;

import java.util.List;

public class ZipCodeResponse extends BaseJsonObject {
	
	private static final long serialVersionUID = 1L;
	
	private List<CityStateDto> cityStates;
	
	public List<CityStateDto> getCityStates() {
		return cityStates;
	}
	
	public void setCityStates(List<CityStateDto> cityStates) {
		this.cityStates = cityStates;
	}

	public ZipCodeResponse() {
		super();
	}
	
	public ZipCodeResponse(List<CityStateDto> cityStates) {
		super();
		this.cityStates = cityStates;
	}

}

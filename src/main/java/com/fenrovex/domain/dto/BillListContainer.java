/*
 * Wraps a list of BillerDto items under the JSON key billers; a null list is left out of output,
 * and unknown input fields are ignored.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillListContainer extends BaseJsonObject implements Serializable{
    private static final long serialVersionUID = 1L;

    private List<BillerDto> billers;

    public List<BillerDto> getBillers() {
        return billers;
    }

    public void setBillers(List<BillerDto> billers) {
        this.billers = billers;
    }

}

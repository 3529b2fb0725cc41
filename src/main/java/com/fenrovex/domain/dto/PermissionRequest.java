/*
 * Holds one account permission request: the requested account and timestamps for when permission
 * was requested, approved and denied. The only constructor sets all four fields, and there are no
 * setters, so only Jackson-annotated getters expose them. Null values are left out of JSON output,
 * while toString shows them as empty strings.
 */
package com.fenrovex.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A permission request for an account. This will contain information
 * about the state of the permission grant process.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionRequest extends BaseJsonObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private AccountDto requestedAccount;

    private DateTime permissionRequestedTimestamp;

    private DateTime permissionApprovedTimestamp;

    private DateTime permissionDeniedTimestamp;



    /**
     * Stores each argument as given, with no checks. Any of them may be null; the getter then
     * returns null and JSON output omits that property.
     */
    public PermissionRequest(AccountDto requestedAccount, DateTime permissionRequestedTimestamp, DateTime permissionApprovedTimestamp, DateTime permissionDeniedTimestamp) {

        this.requestedAccount = requestedAccount;
        this.permissionRequestedTimestamp = permissionRequestedTimestamp;
        this.permissionApprovedTimestamp = permissionApprovedTimestamp;
        this.permissionDeniedTimestamp = permissionDeniedTimestamp;
    }

    @JsonProperty
    public AccountDto getRequestedAccount() {
        return requestedAccount;
    }


    @JsonProperty
    public DateTime getPermissionRequestedTimestamp() {
        return permissionRequestedTimestamp;
    }


    @JsonProperty
    public DateTime getPermissionApprovedTimestamp() {
        return permissionApprovedTimestamp;
    }


    @JsonProperty
    public DateTime getPermissionDeniedTimestamp() {
        return permissionDeniedTimestamp;
    }



    @Override
    public String toString() {

        // Prints each null field as an empty string, so a null field and a value whose own
        // toString is empty look the same. The account's text comes from its own toString.
        return MoreObjects.toStringHelper(this)
                .add("requestedAccount", (requestedAccount != null ? requestedAccount.toString() : ""))
                .add("permissionRequestedTimestamp", (permissionRequestedTimestamp != null ? permissionRequestedTimestamp.toString() : ""))
                .add("permissionApprovedTimestamp", (permissionApprovedTimestamp != null ? permissionApprovedTimestamp.toString() : ""))
                .add("permissionDeniedTimestamp", (permissionDeniedTimestamp != null ? permissionDeniedTimestamp.toString() : ""))
                .toString();
    }



}

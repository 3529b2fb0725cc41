/*
 * Postal address value for Allied request bodies, created only through the nested Builder because
 * the constructor is private. equals and hashCode both cover all five fields, so two addresses
 * holding the same strings compare equal and hash alike. Jackson omits null fields through
 * NON_NULL, and toString likewise skips them.
 */
package com.fenrovex.integration.allied.domain;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Postal address as Allied takes it inside request bodies; unset fields are left out of the JSON.
 * Instances are made through the Builder.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Address {

    private String address1;
    private String address2;
    private String city;
    private String state;
    private String postalCode;

    /**
     * Private, so instances come only from Builder.
     */
    private Address() {

    }

    @JsonProperty("Address1")
    public String getAddress1() {
        return address1;
    }

    @JsonProperty("Address2")
    public String getAddress2() {
        return address2;
    }

    @JsonProperty("City")
    public String getCity() {
        return city;
    }

    @JsonProperty("State")
    public String getState() {
        return state;
    }

    @JsonProperty("PostalCode")
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public int hashCode() {
        // Folds the five fields into a base-31 polynomial in the order address1, address2, city,
        // postalCode, state, with a null field adding 0. With every field null the result is 1
        // multiplied by 31 five times, which is 28629151. It uses the same fields as equals, so
        // equal addresses always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((address1 == null) ? 0 : address1.hashCode());
        result = prime * result + ((address2 == null) ? 0 : address2.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((postalCode == null) ? 0 : postalCode.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of any other class never equals an
        // Address.
        if (getClass() != obj.getClass())
            return false;
        Address other = (Address) obj;
        // The same pattern repeats for each field: two nulls match, a null never matches a
        // non-null, and otherwise String.equals decides, which is case-sensitive.
        if (address1 == null) {
            if (other.address1 != null)
                return false;
        } else if (!address1.equals(other.address1))
            return false;
        if (address2 == null) {
            if (other.address2 != null)
                return false;
        } else if (!address2.equals(other.address2))
            return false;
        if (city == null) {
            if (other.city != null)
                return false;
        } else if (!city.equals(other.city))
            return false;
        if (postalCode == null) {
            if (other.postalCode != null)
                return false;
        } else if (!postalCode.equals(other.postalCode))
            return false;
        if (state == null) {
            if (other.state != null)
                return false;
        } else if (!state.equals(other.state))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Address [");
        if (address1 != null) {
            builder.append("address1=").append(address1).append(", ");
        }
        if (address2 != null) {
            builder.append("address2=").append(address2).append(", ");
        }
        if (city != null) {
            builder.append("city=").append(city).append(", ");
        }
        if (state != null) {
            builder.append("state=").append(state).append(", ");
        }
        if (postalCode != null) {
            builder.append("postalCode=").append(postalCode);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Fills one Address, which build() hands over without copying.
     */
    public static class Builder {

        /**
         * The Builder shares one Address with whatever build() returns. Setting fields after
         * build() changes that Address and its hashCode, which matters if it has already been
         * stored in a hash-based collection.
         */
        private Address address = new Address();

        public Builder address1(String address1) {
            this.address.address1 = address1;
            return this;
        }

        public Builder address2(String address2) {
            this.address.address2 = address2;
            return this;
        }

        public Builder city(String city) {
            this.address.city = city;
            return this;
        }

        public Builder state(String state) {
            this.address.state = state;
            return this;
        }

        public Builder postalCode(String postalCode) {
            this.address.postalCode = postalCode;
            return this;
        }

        public Address build() {
            return address;
        }
    }
}

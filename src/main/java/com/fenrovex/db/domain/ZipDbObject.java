package com.fenrovex.db.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A zip code with its city and state. Rows built from the zip code CSV keep the city and state
 * fields as they appear in the file, surrounding quotes included.
 */
@Entity
@Table(name = "zipcodes")
public class ZipDbObject {

    private Long code;
    private String city;
    private String state;

    public ZipDbObject() {
    }

    /**
     * Parses one CSV line whose first columns are "Zipcode","ZipCodeType","City","State".
     */
    public ZipDbObject(String csvLine) {
        // Splits on every comma. For "01234","STANDARD","SOMETOWN","XX" the code becomes 1234,
        // because a Long drops leading zeros, and the city keeps its quotes.
        String[] columns = csvLine.split(",");
        // A non-numeric first column, such as a header line, throws NumberFormatException.
        this.code = Long.parseLong(columns[0].replace("\"", ""));
        this.city = columns[2];
        this.state = columns[3];
    }

    /**
     * The zip code itself is the key, and nothing generates it.
     */
    @Id
    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "ZipDbObject [code=" + code + ", city=" + city + ", state=" + state + "]";
    }
}

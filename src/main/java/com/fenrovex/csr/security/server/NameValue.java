package com.fenrovex.csr.security.server;

import java.io.Serializable;

/**
 * Serializable value holder with no validation; unset fields stay null, 0 or false, and setters
 * store what they are given.
 */
public class NameValue implements Serializable {


    /**
     * Kept fixed so previously serialized instances still deserialize; changing it makes them fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 713055130856442880L;
    private String name;
    private String value;
    /**
     * A long that reads 0 when never set.
     */
    private long dataType;
    private boolean internal;
    private String dataFormat;
    private String synonym;
    private String wbName;
    private String shName;
    /**
     * Held as plain text; nothing here parses or checks the format.
     */
    private String date;
    /**
     * Stored as given; this class neither sorts by it nor keeps values unique.
     */
    private int order;

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param dataType
     *            the dataType to set
     */
    public void setDataType(long dataType) {
        this.dataType = dataType;
    }

    /**
     * @return the dataType
     */
    public long getDataType() {
        return dataType;
    }

    /**
     * @param order
     *            the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param internal
     *            the internal to set
     */
    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    /**
     * @return the isInternal
     */
    public boolean isInternal() {
        return internal;
    }

    /**
     * @param dataFormat
     *            the dataFormat to set
     */
    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    /**
     * @return the dataFormat
     */
    public String getDataFormat() {
        return dataFormat;
    }

    /**
     * @param synonym
     *            the synonym to set
     */
    public void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    /**
     * @return the synonym
     */
    public String getSynonym() {
        return synonym;
    }

    /**
     * @param wbName
     *            the wbName to set
     */
    public void setWbName(String wbName) {
        this.wbName = wbName;
    }

    /**
     * @return the wbName
     */
    public String getWbName() {
        return wbName;
    }

    /**
     * @param shName
     *            the shName to set
     */
    public void setShName(String shName) {
        this.shName = shName;
    }

    /**
     * @return the shName
     */
    public String getShName() {
        return shName;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }
}

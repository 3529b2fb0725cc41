/*
 * Serializable bean holding one named value and its descriptive metadata: alternative names, a
 * date kept as text, an internal flag, a numeric data type, a format string and an order. Each
 * field has a plain getter and setter with no validation. Defaults are Java's own: strings start
 * null, internal starts false, and dataType and order start at zero.
 */
package com.fenrovex.csr.security.domain.common;

import java.io.Serializable;

public class NameValue implements Serializable {
    private static final long serialVersionUID = 713055130856442880L;
    private String name;
    private String synonym;
    private String wbName;
    private String shName;
    private String value;
    /**
     * Stored as free text; nothing in this class parses or checks its format.
     */
    private String date;
    private boolean internal;
    /**
     * A long code with no range check here; zero until it is set.
     */
    private long dataType;
    private String dataFormat;
    /**
     * Only stored here; this class does no sorting on it.
     */
    private int order;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setDataType(long dataType) {
        this.dataType = dataType;
    }

    public long getDataType() {
        return dataType;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setSynonym(String synonym) {
        this.synonym = synonym;
    }

    public String getSynonym() {
        return synonym;
    }

    public void setWbName(String wbName) {
        this.wbName = wbName;
    }

    public String getWbName() {
        return wbName;
    }

    public void setShName(String shName) {
        this.shName = shName;
    }

    public String getShName() {
        return shName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}

package com.fenrovex.integration.binlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parts of a BIN lookup answer that are used: the card brand (e.g. "VISA") and whether the
 * card is a credit or a debit card (e.g. "CREDIT", "DEBIT"). Other fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BinListResponse {

    /**
     * Unknown keys in the lookup answer are skipped by the class annotation.
     */
    private String bin;
    private String brand;
    private String cardType;

    @JsonProperty("bin")
    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    @JsonProperty("brand")
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * The JSON key is "card_type" with an underscore; the field name does not set it.
     */
    @JsonProperty("card_type")
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public String toString() {
        return "BinListResponse [bin=" + bin + ", brand=" + brand + ", cardType=" + cardType + "]";
    }
}

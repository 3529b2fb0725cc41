package com.fenrovex.integration.binlist;

import com.fenrovex.domain.common.Instrument;

/**
 * Looks up card metadata from the issuer prefix of a card number.
 */
public interface BinListService {
    /**
     * Gets meta data for the card related to the first 6 digits of a card.
     * @param first6Digits the first 6 digits of a card.
     * @return the card meta data.
     */
    Instrument.MetaData getCardType(String first6Digits);
}

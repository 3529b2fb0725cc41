package com.fenrovex.integration.binlist.stub;

import com.fenrovex.domain.common.Instrument;
import com.fenrovex.integration.binlist.BinListService;

/**
 * Offline replacement for the card lookup, deriving metadata from the second digit alone; the
 * brand is always VISA.
 */
public class BinListServiceStub implements BinListService {

    @Override
    public Instrument.MetaData getCardType(final String first6Digits) {
        final Instrument.MetaData meta = new Instrument.MetaData();
        meta.setCardType(Instrument.CardType.VISA);
        // a second digit of 4 marks a debit card
        if ("4".equals(first6Digits.subSequence(1, 2))) {
            // debit card
            meta.setType(Instrument.Type.DEBIT_CARD);
        } else if (!"0".equals(first6Digits.substring(1, 2))) {
            // any other second digit except 0 marks a credit card
            meta.setType(Instrument.Type.CREDIT_CARD);
        }
        return meta;
    }
}

/*
 * Declares instrument storage: listing an account's instruments, reading one by id, creating,
 * updating, and reading an account's valid default instrument.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.Instrument;

import java.util.List;

public interface InstrumentDbService {

    /**
     * Only this read declares UnauthorizedException; the single-instrument read declares
     * EntityDoesNotExistException instead.
     */
    List<Instrument> getInstrumentsByAccountId(String dotcomId, String accountId) throws UnauthorizedException;

    Instrument getInstrumentByInstrumentId(String dotcomId, String instrumentId) throws EntityDoesNotExistException;

    Instrument createInstrument(String token, Instrument instrument) ;

    void updateInstrument(String token, Instrument instrument);

    /**
     * Takes only an account id, with no dotcomId or token.
     */
    Instrument readValidDefaultInstrument(String accountId);
}

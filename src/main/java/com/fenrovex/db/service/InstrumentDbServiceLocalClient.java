/*
 * Implements InstrumentDbService by forwarding each call unchanged to an InstrumentDao that Guice
 * injects, and returning the DAO's result.
 */
package com.fenrovex.db.service;

import com.fenrovex.db.dao.InstrumentDao;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.domain.common.Instrument;
import com.google.inject.Inject;

import java.util.List;

public class InstrumentDbServiceLocalClient implements InstrumentDbService {

    /**
     * Public and not final, so code outside the class can replace the DAO after construction.
     */
    public InstrumentDao instrumentDao;

    @Inject
    public InstrumentDbServiceLocalClient(InstrumentDao instrumentDao) {
        this.instrumentDao = instrumentDao;
    }

    @Override
    public List<Instrument> getInstrumentsByAccountId(String dotcomId, String accountId) throws UnauthorizedException {
        return this.instrumentDao
                .readInstrumentsByAccountId
                        (dotcomId, accountId);
    }

    /**
     * Forwards to the DAO's readInstrumentsByInstrumentId, which returns a single Instrument here.
     */
    @Override
    public Instrument getInstrumentByInstrumentId(String token, String instrumentId) throws EntityDoesNotExistException {
        return this.instrumentDao.readInstrumentsByInstrumentId(token, instrumentId);
    }

    @Override
    public Instrument createInstrument
            (String token, Instrument instrument) {

        // Returns the Instrument the DAO gives back, which need not be the object passed in.
        return this.instrumentDao.createInstrument(token, instrument);
    }

    @Override
    public void updateInstrument(String token, Instrument instrument) {
        this.instrumentDao.updateInstrument(token, instrument);
    }

    @Override
    public Instrument readValidDefaultInstrument(String accountId) {
        return this.instrumentDao.readValidDefaultInstrument(accountId);
    }
}

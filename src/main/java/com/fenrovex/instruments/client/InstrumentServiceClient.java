/*
 * Implements InstrumentService by passing every call unchanged to an injected
 * InstrumentServiceImpl and returning its result as is. The class adds no logic or state of its
 * own beyond that reference. InstrumentServiceModule binds the interface to this class, so callers
 * asking for InstrumentService get this delegate while the concrete implementation is injected
 * here.
 */
package com.fenrovex.instruments.client;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.domain.dto.ChallengeDepositDto;
import com.fenrovex.domain.dto.InstrumentDto;
import com.fenrovex.instruments.service.InstrumentService;
import com.fenrovex.instruments.service.impl.InstrumentServiceImpl;
import com.google.inject.Inject;

import java.util.List;

public class InstrumentServiceClient implements InstrumentService {

  /**
   * Set once in the constructor and never reassigned, so every call goes to the same
   * implementation instance.
   */
  private final InstrumentServiceImpl instrumentService;

  /**
   * Guice supplies the concrete class because the module binds InstrumentServiceImpl explicitly.
   */
  @Inject
  public InstrumentServiceClient(InstrumentServiceImpl instrumentServiceImpl) {
    instrumentService = instrumentServiceImpl;
  }

  @Override
  public List<InstrumentDto> getInstruments(PrincipalEntity principalEntity) {
    return instrumentService.getInstruments(principalEntity);
  }

  @Override
  public InstrumentDto getInstrument(PrincipalEntity principalEntity, String id) {
    return instrumentService.getInstrument(principalEntity, id);
  }

  @Override
  public InstrumentDto saveBankAccountInstrument(PrincipalEntity principalEntity, BankAccountInstrument bankAccountInstrument) {
    return instrumentService.saveBankAccountInstrument(principalEntity, bankAccountInstrument);
  }

  @Override
  public InstrumentDto saveCardInstrument(PrincipalEntity principalEntity, CardInstrument cardInstrument) {
    return instrumentService.saveCardInstrument(principalEntity, cardInstrument);
  }

  @Override
  public void updateInstrument(PrincipalEntity principalEntity, InstrumentDto instrumentDto) {
    instrumentService.updateInstrument(principalEntity, instrumentDto);
  }

  @Override
  public void deleteInstrument(PrincipalEntity principalEntity, String instrumentId) {
    instrumentService.deleteInstrument(principalEntity, instrumentId);
  }

  /**
   * The returned ChallengeDepositDto is the implementation's own result, not the argument passed
   * in.
   */
  @Override
  public ChallengeDepositDto confirmChallengeDeposit(PrincipalEntity principalEntity, String instrumentId, ChallengeDepositDto challengeDepositDto) {
    return instrumentService.confirmChallengeDeposit(principalEntity, instrumentId, challengeDepositDto);
  }

	/**
	 * Unlike the other operations, this one takes a plain account id rather than a
	 * PrincipalEntity, and that id is forwarded unchanged.
	 */
	@Override
	public void resendChallengeDeposit(String accountId, String instrumentId) {
		instrumentService.resendChallengeDeposit(accountId, instrumentId);
	}
}

/*
 * Declares the instrument operations: list, fetch, save bank or card instruments, update, delete,
 * and confirm or resend challenge deposits. Every method except resendChallengeDeposit takes the
 * acting PrincipalEntity first.
 */
package com.fenrovex.instruments.service;

import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.domain.dto.BankAccountInstrument;
import com.fenrovex.domain.dto.CardInstrument;
import com.fenrovex.domain.dto.ChallengeDepositDto;
import com.fenrovex.domain.dto.InstrumentDto;

import java.util.List;

public interface InstrumentService {

  List<InstrumentDto> getInstruments(PrincipalEntity principalEntity);

  InstrumentDto getInstrument(PrincipalEntity principalEntity, String instrumentId);

  InstrumentDto saveBankAccountInstrument(PrincipalEntity principalEntity, BankAccountInstrument bankAccountInstrument);

  InstrumentDto saveCardInstrument(PrincipalEntity principalEntity, CardInstrument cardInstrument);

  void updateInstrument(PrincipalEntity principalEntity, InstrumentDto instrument);

  void deleteInstrument(PrincipalEntity principalEntity, String instrumentId);

  /**
   * Takes the instrument id and the submitted deposit details, and returns a ChallengeDepositDto.
   */
  ChallengeDepositDto confirmChallengeDeposit(PrincipalEntity principalEntity, String instrumentId, ChallengeDepositDto challengeDepositDto);
  
  /**
   * Identifies the owner by a plain account id string instead of a PrincipalEntity.
   */
  void resendChallengeDeposit(String accountId, String instrumentId);

}

package com.fenrovex.domain.common;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * One member's share of a funding plan or funding instance. The member is either an account or,
 * before they sign up, an invitation.
 */
public class SplitRule {

    private String id;
    private Account account;
    private Invitation invitation;
    private Instrument instrument;
    private Money amount;
    /**
     * Both amount and percentage are held, and this class checks neither against the other.
     */
    private Double percentage;
    private Boolean autoFund;
    private SplitRuleStatusEnum status;

    /**
     * Decrypts the addresses of the rule's account, or of its invitation's account, in place.
     */
    public void decrypt() {
        // Each call starts a fresh set, so calling decrypt() again on the same rule decrypts its
        // accounts again.
        decrypt(newDecryptedSet());
    }

    /**
     * This is package-private so that a caller decrypting a larger graph can pass one shared set
     * and skip accounts already done.
     */
    void decrypt(Set<Object> decrypted) {
        decryptOnce(account, decrypted);
        // A rule may have no invitation, and the invitation's account may be null. decryptOnce
        // skips null accounts.
        if (invitation != null) {
            decryptOnce(invitation.getToAccount(), decrypted);
        }
    }

    /**
     * Identity set of the objects already decrypted within one decrypt call. The mapper hands out
     * one Account object for each stored account, so an account met twice in a graph (for
     * example a manager with a split rule) must be decrypted only once.
     */
    static Set<Object> newDecryptedSet() {
        // The set uses identity, not equals, so two distinct Account objects that compare equal
        // are each still decrypted.
        return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    }

    static void decryptOnce(Account account, Set<Object> decrypted) {
        // add returns false for an object already in the set, so a second decrypt of the same
        // Account is skipped.
        if (account != null && decrypted.add(account)) {
            account.decrypt();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Invitation getInvitation() {
        return invitation;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public Money getAmount() {
        return amount;
    }

    public void setAmount(Money amount) {
        this.amount = amount;
    }

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public Boolean getAutoFund() {
        return autoFund;
    }

    public void setAutoFund(Boolean autoFund) {
        this.autoFund = autoFund;
    }

    public SplitRuleStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SplitRuleStatusEnum status) {
        this.status = status;
    }
}

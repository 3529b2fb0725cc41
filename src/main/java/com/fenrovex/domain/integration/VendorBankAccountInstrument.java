/*
 * Immutable holder that pairs a vendor with an encrypted token ID and that vendor's customer ID,
 * all set once in the constructor and read back through getters.
 */
package com.fenrovex.domain.integration;

public class VendorBankAccountInstrument {
    private final Vendor vendor;
    private final String encryptedTokenId;
    private final String vendorCustomerId;

    public VendorBankAccountInstrument(Vendor vendor, String encryptedTokenId, String vendorCustomerId) {
        this.vendor = vendor;
        this.encryptedTokenId = encryptedTokenId;
        this.vendorCustomerId = vendorCustomerId;
    }

    public Vendor getVendor() {
        return this.vendor;
    }

    public String getEncryptedTokenId() {
        return this.encryptedTokenId;
    }

    /**
     * Returns the vendor's customer ID, even though the getter name leaves out the vendor prefix.
     */
    public String getCustomerId() {
        return vendorCustomerId;
    }
}

package com.fenrovex.csr;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * A freshly generated RSA key pair that can be written to key files in the forms RSACipher reads:
 * the private key as DER-encoded PKCS#8, the public key as DER-encoded X.509.
 */
public class RSAKeyPair {

    /**
     * The generated key pair.
     */
    private final KeyPair keyPair;

    /**
     * @param keySize The key size in bits, e.g. 2048.
     * @throws GeneralSecurityException Exception.
     */
    public RSAKeyPair(int keySize) throws GeneralSecurityException {
        // Throws NoSuchAlgorithmException, a GeneralSecurityException, when no installed provider
        // offers RSA.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A size the provider does not accept throws InvalidParameterException, which is unchecked
        // and not covered by the throws clause.
        generator.initialize(keySize);
        keyPair = generator.generateKeyPair();
    }

    /**
     * Writes both keys, replacing any files already at the given pathnames.
     * @param privateKeyPathName The pathname of the private key file.
     * @param publicKeyPathName The pathname of the public key file.
     * @throws IOException Exception.
     */
    public void toFileSystem(String privateKeyPathName, String publicKeyPathName) throws IOException {
        // Opening a FileOutputStream creates or truncates the file at once, so if the second file
        // can't be opened, the first is already empty. Both streams close even when a write fails.
        try (FileOutputStream privateOut = new FileOutputStream(privateKeyPathName);
             FileOutputStream publicOut = new FileOutputStream(publicKeyPathName)) {
            privateOut.write(keyPair.getPrivate().getEncoded());
            publicOut.write(keyPair.getPublic().getEncoded());
        }
    }
}

package com.fenrovex.csr;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for the RSACipher class.
 */
public class RSACipherTest {

    /**
     * A private key pathname.
     */
    private final String privateKeyPathName = System.getProperty("java.io.tmpdir") + "/dotcom.private.key";

    /**
     * A public key pathname.
     */
    private final String publicKeyPathName = System.getProperty("java.io.tmpdir") + "/dotcom.public.key";

    /**
     * A transformation string used in the encryption and decryption of string values.
     */
    private final String transformation = "RSA/ECB/PKCS1Padding";

    /**
     * The character set encoding used.
     */
    private final String encoding = "UTF-8";

    /**
     * Test encrypting and decrypting some text with a freshly generated RSA key pair written to files, and then
     * with the dotcom.keystore.
     * @throws Exception Exception.
     */
    @Test
    public void testEncryptDecryptWithKeyPairFiles() throws Exception {
        // Each run generates a new 2048-bit pair and overwrites the files at both paths. The
        // second half also needs the keystore file and KMS access. Any exception becomes a failure
        // that carries its message.
        try {
            RSAKeyPair rsaKeyPair = new RSAKeyPair(2048);
            rsaKeyPair.toFileSystem(privateKeyPathName, publicKeyPathName);
            RSACipher rsaCipher = new RSACipher();
            String encrypted = rsaCipher.encrypt("John has a long mustache.", publicKeyPathName, transformation,
                    encoding);
            String decrypted = rsaCipher.decrypt(encrypted, privateKeyPathName, transformation, encoding);
            // The ciphertext is Base64, so it can never equal the plaintext after a successful
            // round trip.
            Assert.assertNotEquals(decrypted, encrypted);
            System.out.println("encrypted=" + encrypted);
            Assert.assertEquals(decrypted, "John has a long mustache.");


            // If encryption fails it returns "", and decryptFromKeystore returns "" unchanged.
            // Both values are then equal, so the next assertNotEquals reports the failure.
            encrypted = rsaCipher.encryptFromKeystore("John has a long mustache.");
            decrypted = rsaCipher.decryptFromKeystore(encrypted);
            Assert.assertNotEquals(decrypted, encrypted);
            System.out.println("encrypted=" + encrypted);
            Assert.assertEquals(decrypted, "John has a long mustache.");

        } catch (Exception exception) {
            Assert.fail("The testEncryptDecryptWithKeyPairFiles() test failed because: " + exception.getMessage());
        }
    }
}

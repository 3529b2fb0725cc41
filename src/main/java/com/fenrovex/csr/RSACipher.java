package com.fenrovex.csr;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.kms.AWSKMSClient;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.util.IOUtils;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.domain.common.Environment;
import com.google.common.base.Strings;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * An implementation of the RSA algorithm for asymmetric encryption of some
 * text and subsequent decryption of that text. There are utility methods for
 * encrypting from and for decrypting into a password-protected java keystore.
 * There is functionality for encrypting and decrypting random text by passing
 * in key pair file pathnames.
 * There is also a utility method, decryptFromSymmetricKey, that accepts
 * encrypted text, decrypts that text by utilizing the AWS KMS symmetric
 * decryption capabilities, and returns that decrypted text to the caller.
 */
public class RSACipher {

    /**
     * Replaced by a freshly loaded keystore on every encryptFromKeystore and decryptFromKeystore
     * call.
     */
    private static KeyStore publicKeyStore;

    /**
     * The AWS KMS key id.
     */
    private static final String keyId = "arn:aws:kms:us-west-2:000000000000:key/00000000-0000-0000-0000-000000000000";

    /**
     * The alias for the certificate used in the RSA algorithm.
     */
    private static final String ALIAS = "dotcom";

    /**
     * The cipher algorithm name specified and used in the RSA algorithm.
     */
    private static final String CIPHER_ALGORITHM = "RSA";

    /**
     * The KMS-encrypted password of the dotcom.keystore.
     */
    private static final String aesEncryptedKeystorePassword = Environment.LOCAL.equals(EnvironmentHelper.getEnvironment()) ? "<KEYSTORE_PASSWORD>" : "CiAmWdHm0qitNhSxcQu1W84aBIZ0UgGTgPle67CA3CIfJcLYXUGLPoF9EnyB8kIxiM8ZRNRvBEpgD95Txq4gqNaaHigK9WK6nAVZVHNrXCRGIRzNYWl3LSXJDiSWWGCWXNIwODXUKrCDgwzBXJnAKB8SMRCBMUKmGoPWZkFROMgjVxLi/+M3lKVEyACHZGUGKHQz6W8UpyIQ5P/S9dVU1Ln2wjdst6FCjwcCxJli5/3E1rH5kY==";

    /**
     * The AWS KMS client used for decryption.
     */
    private static AWSKMSClient kms;

    /**
     * Null or empty input is returned unchanged. Until a keystore method has created kms, the
     * client is null, so every decrypt attempt throws and the input comes back as given.
     */
    public String decryptFromSymmetricKey(String encrytedBlob){
        if(Strings.isNullOrEmpty(encrytedBlob)){
            return encrytedBlob;
        }
        return decryptFromSymmetricKey(keyId, kms, encrytedBlob);
    }

    /**
     * Decrypt data using AWS KMS Symmetric CMK decryption, repeatedly, until the data can no longer be decrypted
     * (i.e. the data has already been decrypted or an exception occurs).
     * @param keyId The key id used for encryption.
     * @param kms The AWS KMS Client used for decryption.
     * @param encryptedText The data to decrypt.
     * @return The decrypted data. If the data cannot be decrypted, return the encrypted data.
     */
    private static String decryptFromSymmetricKey(String keyId, AWSKMSClient kms, String encryptedText) {
        // Feeds each decrypted result back in until an attempt throws, then returns the last good
        // value. For example, a value encrypted twice is decrypted in two rounds and the third
        // attempt ends the loop. Any exception, including a network error, ends the loop silently.
        boolean getAnException = false;
        String encryptedValue = encryptedText;
        String decryptedValue = null;
        while (getAnException==false) {
            try {
                decryptedValue = decryptFromSymmetricKeyBase(keyId, kms, encryptedValue);
            } catch (Exception e) {
                getAnException = true;
                decryptedValue = encryptedValue;
            }
            encryptedValue = decryptedValue;
        }
        return decryptedValue;
    }

    /**
     * Decrypt data using AWS KMS Symmetric CMK decryption.
     * @param keyId The key id used for encryption.
     * @param kms The AWS KMS Client used for decryption.
     * @param encryptedText The data to decrypt.
     * @return The decrypted data.
     */
    private static String decryptFromSymmetricKeyBase(String keyId, AWSKMSClient kms, String encryptedText) {
        // The input must be Base64. The key id is not sent with the request: for symmetric keys,
        // KMS identifies the key from the ciphertext blob. The plaintext bytes are decoded with
        // the platform default charset.
        ByteBuffer buffer = ByteBuffer.wrap(com.amazonaws.util.Base64.decode(encryptedText));
        DecryptRequest req = new DecryptRequest().withCiphertextBlob(buffer);
        String decryptedpassword = new String(kms.decrypt(req).getPlaintext().array());
        return decryptedpassword;
    }

    /**
     * Encrypt a block of text using the transformation (i.e. "RSA/ECB/PKCS1Padding") provided as a parameter and
     * the public key read from the given file.
     * @param rawText The block of text to encrypt utilizing the RSA key pair.
     * @param publicKeyPath The pathname of the public key file to use to perform the encryption.
     * @param transformation The transformation, e.g. "RSA/ECB/PKCS1Padding".
     * @param encoding The encoding for the text block (i.e. "UTF-8").
     * @return The encrypted data.
     * @throws IOException Exception.
     * @throws GeneralSecurityException Exception.
     */
    public String encrypt(String rawText, String publicKeyPath, String transformation, String encoding)
            throws IOException, GeneralSecurityException {
        // The file must hold DER-encoded X.509 public key bytes. With PKCS1 padding, a 2048-bit
        // key can encrypt at most 256 - 11 = 245 bytes of input.
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec
                (IOUtils.toByteArray(new FileInputStream(publicKeyPath)));
        Cipher rsa = Cipher.getInstance(transformation);
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance(CIPHER_ALGORITHM).generatePublic(x509EncodedKeySpec));
        return java.util.Base64.getEncoder().encodeToString(rsa.doFinal(rawText.getBytes(encoding)));
    }

    /**
     * Encrypt a piece of text using CIPHER_ALGORITHM defined in the class and the public key of the certificate
     * in the dotcom.keystore.
     * @param rawText The block of text to encrypt.
     * @return The encrypted data, or an empty string if encryption fails.
     * @throws IOException Exception.
     * @throws GeneralSecurityException Exception.
     */
    public String encryptFromKeystore(String rawText)
            throws IOException, GeneralSecurityException {
        // The KMS client is created lazily, with credentials from the default provider chain and a
        // fixed regional endpoint. It is shared through the static field.
        if(kms == null){
            kms = new AWSKMSClient(new DefaultAWSCredentialsProviderChain());
            kms.setEndpoint("https://kms.us-west-2.amazonaws.com");
        }

        // The JKS keystore is reopened on every call, and its password is KMS-decrypted each time.
        FileInputStream fIn = new FileInputStream("dotcom.keystore");
        publicKeyStore = KeyStore.getInstance("JKS");
        publicKeyStore.load(fIn,decryptFromSymmetricKey(keyId, kms, aesEncryptedKeystorePassword).toCharArray());

        // "RSA" alone uses the provider's default mode and padding. Cipher errors return ""
        // instead of throwing, while failures to load the keystore still propagate.
        try {
            Cipher privateEncryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);
            privateEncryptCipher.init(Cipher.ENCRYPT_MODE, publicKeyStore.getCertificate
                    (ALIAS).getPublicKey());
            return java.util.Base64.getEncoder().encodeToString(privateEncryptCipher.doFinal
                    (rawText.getBytes()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | KeyStoreException |
                IllegalBlockSizeException | BadPaddingException e) {
            System.err.println("Could not encrypt to public key: " + e.getMessage());
            return "";
        }
    }

    /**
     * Decrypt a block of text using the transformation (i.e. "RSA/ECB/PKCS1Padding") provided as a parameter
     * and the private key read from the given file.
     * @param cipherText The block of text to decrypt utilizing the RSA key pair.
     * @param privateKeyPath The pathname of the private key file to use to perform the decryption.
     * @param transformation The transformation, e.g. "RSA/ECB/PKCS1Padding".
     * @param encoding The encoding for the text block (i.e. "UTF-8").
     * @return The decrypted data.
     * @throws IOException Exception.
     * @throws GeneralSecurityException Exception.
     */
    public String decrypt(String cipherText, String privateKeyPath, String transformation, String encoding)
            throws IOException, GeneralSecurityException {
        // The empty check runs before the key file is read, so empty input needs no key file.
        if(Strings.isNullOrEmpty(cipherText)){
            return cipherText;
        }
        // The file must hold DER-encoded PKCS#8 private key bytes.
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(IOUtils.toByteArray(
                new FileInputStream(privateKeyPath)));
        Cipher rsa = Cipher.getInstance(transformation);
        rsa.init(Cipher.DECRYPT_MODE,
                KeyFactory.getInstance(CIPHER_ALGORITHM).generatePrivate(pkcs8EncodedKeySpec));
        return new String(rsa.doFinal(java.util.Base64.getDecoder().decode(cipherText)), encoding);
    }

    /**
     * Decrypt a piece of text using cipherAlgorithmName "RSA" and the private key supplied in the
     * dotcom.keystore.
     * @param cipherText The block of text to decrypt utilizing the dotcom.keystore private key.
     * @return The decrypted data, or the given text if decryption fails.
     * @throws IOException Exception.
     * @throws GeneralSecurityException Exception.
     */
    public String decryptFromKeystore(String cipherText)
            throws IOException, GeneralSecurityException {
        // The keystore is loaded before the empty check, so even empty input needs KMS access and
        // the keystore file.
        if(kms == null){
            kms = new AWSKMSClient(new DefaultAWSCredentialsProviderChain());
            kms.setEndpoint("https://kms.us-west-2.amazonaws.com");
        }

        FileInputStream fIn = new FileInputStream("dotcom.keystore");
        publicKeyStore = KeyStore.getInstance("JKS");
        publicKeyStore.load(fIn,decryptFromSymmetricKey(keyId, kms, aesEncryptedKeystorePassword).toCharArray());
        if(Strings.isNullOrEmpty(cipherText)){
            return cipherText;
        }
        try {
            Cipher privateDecryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // Uses the store password as the key password, so the ALIAS entry must be protected by
            // the same password as the keystore.
            privateDecryptCipher.init(Cipher.DECRYPT_MODE, publicKeyStore.getKey(ALIAS,
                    decryptFromSymmetricKey(aesEncryptedKeystorePassword).toCharArray()));
            byte[] decodedEncryptedFirstString = java.util.Base64.getDecoder().decode(cipherText);
            String decryptedString = new String(privateDecryptCipher.doFinal(decodedEncryptedFirstString));
            return decryptedString;
        } catch (Exception e){
            if(e.getCause()!=null) {
                System.err.println("Could not decrypt from private key: " + e.getCause().getMessage());
            } else {
                System.err.println("Could not decrypt from private key.");
            }
            return cipherText;
        }
    }
}

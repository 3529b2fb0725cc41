/*
 * Encrypts and decrypts strings in two ways: through AWS KMS with a fixed key id, giving Base64
 * ciphertext blobs, and through RSA with a certificate and private key read from a JKS keystore
 * under one alias. The KMS client and keystore are static and built once by init(), which every
 * constructor call runs. The keystore password is itself a KMS blob that is decrypted before
 * loading, so the client must exist first. reEncryptFromPubToSymmetric chains the RSA decrypt into
 * the KMS encrypt.
 */
package com.fenrovex.security.service.impl;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.kms.AWSKMSClient;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.EncryptRequest;
import com.amazonaws.util.Base64;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.security.service.SecurityService;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.common.base.Strings;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityServiceImpl implements SecurityService {

	private static final Logger LOG = LoggerFactory.getLogger(SecurityServiceImpl.class);
	/**
	 * Shared by all instances; set by init() and used by both KMS paths and by keystore password
	 * decryption.
	 */
	private static AWSKMSClient kms;
	private static final String keyId = "<KMS_KEY_ARN>";

	/**
	 * Holds the certificate used for RSA encryption and the private key used for RSA decryption,
	 * both under ALIAS.
	 */
	private static KeyStore publicKeyStore;
	private static final String ALIAS = "dotcom";
	private static final String CIPHER_ALGORITHM = "RSA";

	/**
	 * In the local environment a plain literal is used; elsewhere a KMS blob is used. Both pass
	 * through decryptFromSymmetricKey before use.
	 */
	private static final String aesEncryptedKeystorePassword =
  Environment.LOCAL.equals(EnvironmentHelper.getEnvironment()) ? "<KEYSTORE_PASSWORD>" :
"CiAmWdHm0qitHhIlkKk4W69jTQN6XqSMaOod65PU1PSwMhKQAQEBAgB4JlnR5tKorR4SJZCpOFuvY00Del6kjGjqHeuT1NT0sDIAAABnMGUGCSqGSIb3DQEHBqBYMFYCAQAwUQYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAzsFmDb/+D8sGKXrWECARCAJHHd3K9PzkZW8Z/M3hJT4Io3wmxmm1CElonOkAzn3/9F4nX9pA==";

	/**
	 * Each null check means repeated construction reuses the existing client and keystore.
	 */
	private static void init() {
		if (kms == null) {
			kms = new AWSKMSClient(new DefaultAWSCredentialsProviderChain());

			kms.setEndpoint("https://kms.us-west-2.amazonaws.com");
		}
		if (publicKeyStore == null) {
			try {
				// The relative name is resolved against the process working directory.
				final FileInputStream fIn = new FileInputStream("dotcom.keystore");
				publicKeyStore = KeyStore.getInstance("JKS");

				// The KMS client assigned above must already exist, because the store password is
				// decrypted through it.
				publicKeyStore.load(fIn, decryptFromSymmetricKey(keyId, kms,
						aesEncryptedKeystorePassword).toCharArray());

			} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {

				// The caught exception is not attached, so the original cause does not appear in
				// this exception.
				throw new RuntimeException("Cannot find the keystore.");
			}
		}
	}

	public SecurityServiceImpl() {
		init();
	}





	@Override
	public String encryptToSymmetricKey(final String plainText) {
		// Null and empty input come back unchanged without a KMS call.
		if (Strings.isNullOrEmpty(plainText)) {
			return plainText;
		}
		return encryptToSymmetricKey(keyId, kms, plainText);
	}

	private static String encryptToSymmetricKey(final String keyId,
			final AWSKMSClient kms, final String plainText) {
		final ByteBuffer plainTextBytes = ByteBuffer.wrap(plainText.getBytes());
		final EncryptRequest req = new EncryptRequest().withKeyId(
				keyId).withPlaintext(plainTextBytes);
		// The KMS blob bytes become the Base64 text that decryptFromSymmetricKeyBase later
		// decodes.
		return Base64.encodeAsString(kms.encrypt(req)
					.getCiphertextBlob().array());
	}

	@Override
	public String decryptFromSymmetricKey(final String encrytedBlob) {
		if (Strings.isNullOrEmpty(encrytedBlob)) {
			return encrytedBlob;
		}
		return decryptFromSymmetricKey(keyId, kms, encrytedBlob);
	}

	private static String decryptFromSymmetricKey(final String keyId, final AWSKMSClient kms, final String encryptedText) {

		boolean getAnException = false;
		// If the first attempt throws, the input comes back as given. If a value was encrypted
		// twice, two passes succeed and the third throws, so the innermost plaintext is returned.
		String decryptedValue = encryptedText;

		//Keep decrypting until KMS rejects the value; the last successful result is returned.
		while (!getAnException) {
			try {
				decryptedValue = decryptFromSymmetricKeyBase(keyId, kms, decryptedValue);
			}
			catch (final Exception e) {
				getAnException = true;
			}
		}

		return decryptedValue;

	}

	/**
	 * A single KMS decrypt: Base64 text is decoded to a blob, and the plaintext bytes become a
	 * String in the platform default charset.
	 */
	private static String decryptFromSymmetricKeyBase(final String keyId, final AWSKMSClient kms, final String encryptedText) {
		final ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(encryptedText));

		final DecryptRequest req = new DecryptRequest().withCiphertextBlob(buffer);
		final ByteBuffer plainTextBuffer = kms.decrypt(req).getPlaintext();

		return new String(plainTextBuffer.array());
	}

	@Override
	public String reEncryptFromPubToSymmetric(final String publicKeyEncryptedBlob) {
		if (Strings.isNullOrEmpty(publicKeyEncryptedBlob)) {
			return publicKeyEncryptedBlob;
		}
		// decryptFromPrivateKey returns its input on failure, so a blob that cannot be
		// RSA-decrypted is KMS-encrypted as it stands.
		final String decryptedFromPubKey = decryptFromPrivateKey(publicKeyEncryptedBlob);
		final String reEncrypted = encryptToSymmetricKey(decryptedFromPubKey);
		return reEncrypted;
	}

	@Override
	public String decryptFromPrivateKey(final String publicKeyEncryptedBlob) {
		if (Strings.isNullOrEmpty(publicKeyEncryptedBlob)) {
			return publicKeyEncryptedBlob;
		}
		try {
			final Cipher privateDecryptCipher = Cipher
					.getInstance(CIPHER_ALGORITHM);

			// The private key password is the same as the store password, and it is decrypted
			// through KMS again on every call.
			privateDecryptCipher.init(Cipher.DECRYPT_MODE, publicKeyStore.getKey(ALIAS,
					decryptFromSymmetricKey(aesEncryptedKeystorePassword).toCharArray()));

			final byte[] decodedEncryptedFirstString = java.util.Base64
					.getDecoder().decode(publicKeyEncryptedBlob);

			final String decryptedString = new String(
					privateDecryptCipher.doFinal(decodedEncryptedFirstString));
			return decryptedString;
		}
		catch (final Exception e) {

			// Only the cause's message is logged when one exists; the stack trace is not.
			if (e.getCause() != null) {
				LOG.error("Could not decrypt from private key. {}",
						e.getCause().getMessage());
			}
			else {
				LOG.error("Could not decrypt from private key.");
			}

			// On any failure the caller gets back the ciphertext, not null.
			return publicKeyEncryptedBlob;

		}
	}

	@Override
	public String encryptWithPublicKey(final String plainText) {
		if (Strings.isNullOrEmpty(plainText)) {
			return plainText;
		}
		try {
			final Cipher privateEncryptCipher = Cipher
					.getInstance(CIPHER_ALGORITHM);
			final Certificate cert = publicKeyStore.getCertificate(ALIAS);
			final PublicKey publicKey = cert.getPublicKey();
			privateEncryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// The result is standard Base64, matching the decoder used in decryptFromPrivateKey.
			return java.util.Base64.getEncoder().encodeToString(
					privateEncryptCipher.doFinal(plainText.getBytes()));
		}
		catch (final NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | KeyStoreException
				| IllegalBlockSizeException | BadPaddingException e) {
			LOG.error("Could not encrypt to public key. {}", e.getMessage());
			for (StackTraceElement elem : e.getStackTrace()) {
				final String line = elem.getFileName() + ":"
						+ elem.getLineNumber();
				LOG.error(line);
			}

			// Unlike the decrypt path, encryption failures yield null instead of the input.
			return null;
		}
	}

}

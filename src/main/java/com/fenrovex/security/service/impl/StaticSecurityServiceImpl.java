/*
 * Static entry points that forward each call to one lazily created SecurityServiceImpl. Each call
 * first ensures that instance exists.
 */
package com.fenrovex.security.service.impl;

public class StaticSecurityServiceImpl {

	private static SecurityServiceImpl impl;

	/**
	 * The first call builds the instance, whose constructor creates the KMS client and loads the
	 * keystore. A missing keystore therefore surfaces here as a RuntimeException.
	 */
	private static void init() {
		if (impl == null) {
			impl = new SecurityServiceImpl();
		}
	}

	public static String decryptFromPrivateKey(final String publicKeyEncryptedBlob) {
		init();
		return impl.decryptFromPrivateKey(publicKeyEncryptedBlob);
	}

	public static String encryptToSymmetricKey(final String plainText) {
		init();
		return impl.encryptToSymmetricKey(plainText);
	}

	public static String decryptFromSymmetricKey(final String encrytedBlob) {
		init();
		return impl.decryptFromSymmetricKey(encrytedBlob);
	}

	public static String reEncryptFromPubToSymmetric(final String publicKeyEncryptedBlob) {
		init();
		return impl.reEncryptFromPubToSymmetric(publicKeyEncryptedBlob);
	}

	public static String encryptWithPublicKey(final String plainText) {
		init();
		return impl.encryptWithPublicKey(plainText);
	}
}

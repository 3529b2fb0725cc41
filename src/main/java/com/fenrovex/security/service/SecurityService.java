/*
 * Contract for turning strings into and out of public-key ciphertext and symmetric key-service
 * ciphertext.
 */
package com.fenrovex.security.service;

public interface SecurityService {

	String decryptFromPrivateKey(String data);
	String encryptToSymmetricKey(String data);
	String decryptFromSymmetricKey(String data);
	String reEncryptFromPubToSymmetric(String data);

	String encryptWithPublicKey(String data);


}

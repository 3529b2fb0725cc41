/*
 * Implements SecurityService with no cryptography: each encrypt, decrypt and re-encrypt method
 * returns its input string unchanged, so callers see plaintext wherever real code would produce or
 * expect ciphertext.
 */
package com.fenrovex.security.test;

import com.fenrovex.security.service.SecurityService;

public class StubSecurityService implements SecurityService {
	
	@Override
	public String decryptFromPrivateKey(String publicKeyEncryptedBlob) {
		return publicKeyEncryptedBlob;
	}
	
	@Override
	public String encryptToSymmetricKey(String plainText) {
		return plainText;		
	}

	@Override
	public String decryptFromSymmetricKey(String encryptedBlob) {
		return encryptedBlob;
	}

	@Override
	public String reEncryptFromPubToSymmetric(String publicKeyEncryptedBlob) {
		return publicKeyEncryptedBlob;		
	}

	@Override
	public String encryptWithPublicKey(String plainText) {
		return plainText;
	}
}

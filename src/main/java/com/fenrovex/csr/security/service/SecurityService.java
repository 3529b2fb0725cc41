/*
 * Declares string encryption and decryption across public, private and symmetric keys, including
 * re-encrypting public-key values symmetrically.
 */
package com.fenrovex.csr.security.service;

public interface SecurityService {

    String decryptFromPrivateKey(String value);

    String encryptToSymmetricKey(String value);

    String decryptFromSymmetricKey(String value);

    String reEncryptFromPubToSymmetric(String value);

    String encryptWithPublicKey(String value);}

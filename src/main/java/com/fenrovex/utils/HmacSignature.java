/*
 * Computes Base64-encoded HMAC signatures, either over an object's JSON serialisation or over a
 * raw string. It signs with a given key and algorithm, or with the configured default key and
 * HmacSHA256. Checked crypto and JSON errors are rethrown wrapped in RuntimeException.
 */
package com.fenrovex.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSignature {

    /**
     * Read once when the class loads, so setting hmac.secret later has no effect; getBytes uses
     * the platform default charset.
     */
    private static final byte[] SECRET = System.getProperty("hmac.secret", "").getBytes();
    public static final String ALGORITHM = "HmacSHA256";

    /**
     * Signs with the key set in the system property hmac.secret and ALGORITHM; without it the key is
     * empty and signing fails.
     */
    public static String generateSignature(Object jsonObject) {
        return generateSignature(jsonObject, SECRET, ALGORITHM);
    }
    
    public static String generateSignature(Object jsonObject, byte[] secretKey, String algorithm) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectWriter objectWriter = mapper.writer();
	try {
	    Mac mac = Mac.getInstance(algorithm);
	    mac.init(new SecretKeySpec(secretKey, algorithm));
        System.out.println(jsonObject.toString());
	    // The bytes signed are Jackson's default JSON output, so signer and verifier have to
	    // serialise the object the same way for the signatures to match.
	    return Base64.getEncoder().encodeToString((mac.doFinal(objectWriter.writeValueAsBytes(jsonObject))));
	} catch (InvalidKeyException | NoSuchAlgorithmException | IllegalStateException | JsonProcessingException e) {
	    throw new RuntimeException(e);
	}
    }
    
    /* Signs a raw string payload, for formats not dependent on JSON
     * 
     */
    public static String generateSignature(String payload, byte[] secretKey, String algorithm){
    	try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(secretKey, algorithm));
			// getBytes uses the platform default charset, so the verifying side has to encode
			// non-ASCII payloads the same way.
			return Base64.getEncoder().encodeToString((mac.doFinal(payload.getBytes())));
		} catch (InvalidKeyException | NoSuchAlgorithmException | IllegalStateException e) {
		    throw new RuntimeException(e);
		}
    }
}

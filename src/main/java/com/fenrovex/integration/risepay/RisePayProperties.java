/*
 * Chooses between two sets of gateway endpoints and terminal credentials, production or test, once
 * at construction from the injected Environment, and serves them through getters. The terminal id
 * and key are held as encrypted strings and only used after passing through
 * decryptFromSymmetricKey; the combined auth value is built once in the constructor, while
 * getTerminalId and getTerminalKey decrypt again on every call.
 */
package com.fenrovex.integration.risepay;

import com.fenrovex.domain.common.Environment;
import com.google.common.io.BaseEncoding;
import com.google.inject.Inject;

import static com.fenrovex.security.service.impl.StaticSecurityServiceImpl.decryptFromSymmetricKey;

public class RisePayProperties {
	/**
	 * Set only in the constructor; getAuth returns this cached value without decrypting again.
	 */
	private String auth;
	private final boolean prod;
	private String prodGatewayUrl = "https://gateway.RisePay.com/WebHost2012/WebHost.aspx";
	private String prodRiseApiUrl = "https://gateway.risepay.com/api/vault";
	/**
	 * Held encrypted; every read of this and the other terminal id and key fields in the class
	 * passes through decryptFromSymmetricKey first.
	 */
	private String prodTerminalId = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKUAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAABrMGkGCSqGSIb3DQEHBqBcMFoCAQAwVQYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAzZuEhdv/2bUqEbYdoCARCAKKQvGcAxopAKxYWU/zlsGid2qXRVVLmP8PLN4fgOUxk8/hKDg4WRLdM=";
	private String prodTerminalKey = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKsAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAACDMIGABgkqhkiG9w0BBwagczBxAgEAMGwGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMkcUOqtR9lP5wgmjQAgEQgD8JblRwqPSSgTrc7Ra1pni1O/1dBlEevV0GYsWiQDmWo8NtVwRRW42bLQ1mqXRPHJuyNBcQWgPZSFXAwg/PMlI=";
	private String testGatewayUrl = "https://gatewaytest.RisePay.com/WebHost2012/WebHost.aspx";
	private String testRiseApiUrl = "https://gatewaytest.risepay.com/api/vault";
	private String testTerminalId = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKUAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAABrMGkGCSqGSIb3DQEHBqBcMFoCAQAwVQYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAxMzAs6MZF3g0y999sCARCAKM5PPm4cnNjfrKLkZp3HvHXHuFJ9+y3UaMD8QaPElSvIvUr+f8DHv9o=";
	private String testTerminalKey = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKsAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAACDMIGABgkqhkiG9w0BBwagczBxAgEAMGwGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMfzDKd95QPdOmuZKIAgEQgD/SanunhsZmQ25e+CfcdYugkMgEPOefom0X9ymd8EqumEuj+FwJZgqNg9x5GYvaMH6q8INdJdEXGfPtSiWmtPo=";

	@Inject
	public RisePayProperties(Environment environment) {
		// Any value other than PROD, including null, selects the test settings, since
		// PROD.equals(null) is false.
		if (Environment.PROD.equals(environment))
			prod = true;
		else
			prod = false;

		if (prod) {
			// Yields Base64(id + ":" + key), the shape of an HTTP Basic credential; getBytes uses
			// the JVM default charset, and if decryption throws, construction fails and no
			// instance is built.
			auth = BaseEncoding.base64().encode((decryptFromSymmetricKey(prodTerminalId) + ":" + decryptFromSymmetricKey(prodTerminalKey)).getBytes());
		} else {
			auth = BaseEncoding.base64().encode((decryptFromSymmetricKey(testTerminalId) + ":" + decryptFromSymmetricKey(testTerminalKey)).getBytes());
		}
	}

	public String getGatewayUrl() {
		if (prod)
			return prodGatewayUrl;
		return testGatewayUrl;
	}

	public String getRiseApiUrl() {
		if (prod)
			return prodRiseApiUrl;
		return testRiseApiUrl;
	}

	/**
	 * Decrypts on each call rather than reusing the value already decrypted for auth.
	 */
	public String getTerminalId() {
		if (prod)
			return decryptFromSymmetricKey(prodTerminalId);
		return decryptFromSymmetricKey(testTerminalId);
	}

	public String getTerminalKey() {
		if (prod)
			return decryptFromSymmetricKey(prodTerminalKey);
		return decryptFromSymmetricKey(testTerminalKey);

	}

	public String getAuth() {
		return auth;
	}

}

/*
 * Dropwizard HTTPS connector, chosen in configuration by the type name "encrypted-https", that
 * builds the standard SSL context and then replaces its keystore password. In LOCAL it uses a
 * fixed literal; elsewhere it decrypts the configured value with the symmetric key.
 */
package com.fenrovex;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.EnvironmentHelper;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.dropwizard.jetty.HttpsConnectorFactory;

import org.eclipse.jetty.util.ssl.SslContextFactory;

@JsonTypeName("encrypted-https")
public class EncryptedHttpsConnectorFactory extends HttpsConnectorFactory {

    @Override
    protected SslContextFactory buildSslContextFactory() {
        final SslContextFactory factory = super.buildSslContextFactory();
        try {
            // Decryption runs before the environment check, so a value that fails to decrypt
            // aborts startup even in LOCAL. Any failure is rethrown unchecked.
            final String decryptedKeyStorePassword = StaticSecurityServiceImpl.decryptFromSymmetricKey(getKeyStorePassword());
            if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
                factory.setKeyStorePassword("password");
            } else {
                factory.setKeyStorePassword(decryptedKeyStorePassword);
            }
            return factory;
        } catch (final Exception x) {
            throw new RuntimeException("Unable to decrypt SLL configuration secret", x);
        }
    }
}

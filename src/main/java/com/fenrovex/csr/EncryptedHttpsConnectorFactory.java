/*
 * Dropwizard HTTPS connector, selected in configuration by its type name, that builds Jetty's SSL
 * context normally and then replaces the keystore password: LOCAL uses a fixed value, every other
 * environment uses the configured password after symmetric decryption. It relies on
 * EnvironmentHelper being initialized before connectors are built.
 */
package com.fenrovex.csr;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.csr.utils.EnvironmentHelper;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.dropwizard.jetty.HttpsConnectorFactory;

import org.eclipse.jetty.util.ssl.SslContextFactory;

@JsonTypeName("encrypted-https")
public class EncryptedHttpsConnectorFactory extends HttpsConnectorFactory {
    @Override
    protected SslContextFactory buildSslContextFactory() {
        SslContextFactory factory = super.buildSslContextFactory();
        try{
            // Decryption runs even in LOCAL, so a failure there still aborts; any exception
            // becomes a RuntimeException that stops server startup.
            String decryptedKeyStorePassword = StaticSecurityServiceImpl.decryptFromSymmetricKey(this.getKeyStorePassword());
            if(Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
                factory.setKeyStorePassword("LOCAL_KEYSTORE_PASSWORD");
            } else {
                factory.setKeyStorePassword(decryptedKeyStorePassword);
            }
        } catch(Exception x){
            throw new RuntimeException("Unable to decrypt SLL configuration secret", x);
        }

        return factory;
    }
}

/*
 * Runs Flyway database migrations when Hibernate calls the Configuration-based integrate. The
 * MySQL data source is built from the current environment. LOCAL uses localhost with fixed
 * credentials. SANDBOX and DEV share one decrypted endpoint and password, and PROD has its own.
 * Every non-LOCAL environment uses one shared encrypted username. The metadata-based integrate and
 * disintegrate do nothing.
 */
package com.fenrovex.csr.security.flyway;

import com.fenrovex.csr.utils.EnvironmentHelper;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.googlecode.flyway.core.Flyway;
import com.googlecode.flyway.core.util.jdbc.DriverDataSource;

import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.integrator.spi.Integrator;
import org.hibernate.metamodel.source.MetadataImplementor;
import org.hibernate.service.spi.SessionFactoryServiceRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlywayIntegrator implements Integrator {

	private static final Logger LOG = LoggerFactory.getLogger(FlywayIntegrator.class);
	
	/**
	 * Stored encrypted and turned into plain text with
	 * StaticSecurityServiceImpl.decryptFromSymmetricKey only when a connection is built.
	 */
	String encryptedUsername = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKPAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAABmMGQGCSqGSIb3DQEHBqBXMFUCAQAwUAYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAzuO07DVULX/rc2wiwCARCAI2GLh2o2MRwTO/zVZaCpmgOta6fEuMq+tnrH76Q4VWd5qYWX";
	String encryptedSandboxPassword = "CiCjykKYuv24eY8qpqSnvIFBNp3R60Ruoi4g57Kk8a2H2CFKUKOFUwY0w2lEqWj5iOQIYeMhnM39SzUxVMeszd0CyWwO9cRXokQXLKXoKXOJFBrIKYr4IAHSLtYYFUEXWXKaUQTAJkAVxgiNYXlEYR0MYJHRJILmFmDUDkGRLLbVGwkZ7zZoe6KwZx1OSWLNKm5t3AybMQzCWqG4ovkfO9SSYSZbxMFgkLQnNrhAvJ3jUxAy";
	String encryptedSandboxEndPoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLfAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAAC2MIGzBgkqhkiG9w0BBwaggaUwgaICAQAwgZwGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMBk8cT0sbZJavFDG7AgEQgG9AiziSQLapSUAuoECeCG8F10Lqk9t+KdXMhyAeo911maNbwDFQ3spBSLX2ApatnP3gg/c8aG+nsd8HyGK/aAz/hLs6AU5QPNt+NYtmzJIexSDEZQtApJT14LJC7Ri78taJt8HDCvDg4H44WxD5OeM=";
	String encryptedProductionPassword = "CiCjykKYuv24xZ8vfrBjiNQIEc4O28Nxin2z46Kn0u1I5HSyWPJUBbZ7k0aJoGv1pGUFBuKhmV87OaUxVXpcel8WsUgF8zAMphRMSEG0URnOKGkAQOo0VRKYLySqFLgCQVQvVkZJTjXRavzEZKbUFJ2ACCNESJDiKtQVBeGCDAsFn+kbcM6Q3xpzqNNXRTUQDxViqFZh6vPejmHVTFb+9YB6FLGYd8En42wH7XM6xbR7ogyb9mLpAoRUHyPA+zHW4L3JqX/sZ28oDb==";
	String encryptedProductionEndpoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLcAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAACzMIGwBgkqhkiG9w0BBwaggaIwgZ8CAQAwgZkGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMIkwiduMnE+XgjUDlAgEQgGxEWqMm9MWlzahpb+BbP7hOPcWNnJlzyb03xKyyhYPeYr4K0KvEXFekD7TnJ6KXKJPplFzzA6hGd5ymUTt0B5nqtw8JCtSGcX0DIT+9TPC7FP0eYF6n9DZ8uR//GadXXmJoO7atTQPi3xdymi0=";
	
    /**
     * Configures a Flyway instance with a data source and runs migrate; the instance is
     * discarded when the method returns.
     */
    @Override
	public void integrate(Configuration configuration, SessionFactoryImplementor sessionFactoryImplementor, SessionFactoryServiceRegistry sessionFactoryServiceRegistry) {		
		LOG.info("Starting Flyway Migration");
    	Flyway flyway = new Flyway();
    	// Lets migrate first initialise Flyway's metadata table on a database that has none, so it
    	// can run against a fresh schema.
    	flyway.setInitOnMigrate(true);
    	// The URL, user and password are each worked out separately, and each one reads
    	// EnvironmentHelper.getEnvironment again.
    	flyway.setDataSource(new DriverDataSource(null, buildConnectionString(), getUser(), getPassword()));    			
    	// Runs synchronously inside Hibernate's integration step, so any exception it throws
    	// leaves this method before the finish message is logged.
    	flyway.migrate();
    	LOG.info("Finished Flyway Migration");
	}

	/**
	 * The metamodel-based bootstrap path does no migration, so only Configuration-based startup
	 * triggers Flyway.
	 */
	@Override
	public void integrate(MetadataImplementor metaImplementor, SessionFactoryImplementor sessionFactoryImplementor, SessionFactoryServiceRegistry sessionFactoryServiceRegistry) {
	}

	@Override
	public void disintegrate(SessionFactoryImplementor sessionFactoryImplementor, SessionFactoryServiceRegistry sessionFactoryServiceRegistry) {
	}
	
	private String buildConnectionString() {
        String connectionString = "jdbc:mysql://";
        if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
        	connectionString = connectionString.concat("localhost");
        } else if (Environment.SANDBOX.equals(EnvironmentHelper.getEnvironment()) ||
        		Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
        	connectionString = connectionString.concat(StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedSandboxEndPoint));
        } else if (Environment.PROD.equals(EnvironmentHelper.getEnvironment())) {
        	connectionString = connectionString.concat(StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedProductionEndpoint));
        }
        // Port 3306 and the database name csr are the same for all environments.
        connectionString = connectionString.concat(":3306/csr");

        // Logged at info level, including the decrypted host.
        LOG.info("DB Connection String: " + connectionString);
        return connectionString;
    }
	
	private String getUser() {
		if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
			return "root";
		}
		
        // Reached by every non-LOCAL environment, listed or not, so they all decrypt the same
        // shared username.
        return StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedUsername);
    }
	
	private String getPassword() {
		if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
			return "password";
		} else if (Environment.SANDBOX.equals(EnvironmentHelper.getEnvironment()) ||
        		Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
        	return StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedSandboxPassword);
        } else if (Environment.PROD.equals(EnvironmentHelper.getEnvironment())) {
        	return StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedProductionPassword);
        }
		
		// An environment outside the four listed passes a null password to the data source.
		return null;
	}

}

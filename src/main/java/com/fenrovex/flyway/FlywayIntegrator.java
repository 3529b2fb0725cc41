/*
 * Runs Flyway database migrations when Hibernate calls its Configuration-based integrate hook.
 * integrate builds a Flyway instance and points it at a MySQL data source. The URL, user and
 * password for that data source come from buildConnectionString, getUser and getPassword, each of
 * which checks the current environment. integrate then calls migrate. Hosts and credentials for
 * non-local environments are held as encrypted strings and are decrypted with
 * StaticSecurityServiceImpl.decryptFromSymmetricKey each time they are needed, while LOCAL uses
 * localhost with fixed credentials.
 */
package com.fenrovex.flyway;

import com.fenrovex.domain.common.Environment;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.EnvironmentHelper;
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
	private final static Logger LOG = LoggerFactory
			.getLogger(FlywayIntegrator.class);
	/**
	 * These encrypted values are decrypted on demand by the helpers below. Every non-LOCAL
	 * environment uses the same username value. Sandbox and DEV share one endpoint and one
	 * password, and PROD has its own endpoint and password.
	 */
	private final String encryptedUsername = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKVAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAABsMGoGCSqGSIb3DQEHBqBdMFsCAQAwVgYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAzUoXHOi4xdZPIMuHUCARCAKXzvrrrojIVP3J/Uy7TB8gqgPc1mqFXIeCOQQRY1IPFUbRR6hJHZ0nPv";
	private final String encryptedSandboxPassword = "CiCjykKYuv24xY0dqrNkgOJTHb0I70Dwrx4t28Cq6a2M4DQ8BJIBRxI8e7wCjMk3uOXBDwBidO44FuVrZRgldi1JlBkX0rKDroTFTJWXZOQPTzvsdvqT1v2FDdympFZeloCLIRJ3OhvloonZ2s0IQsAmRnROOIZGHOUEAZLxDUZTZPNES4lO3jUgcZ/XzjXJQVRSXrB1t+uS2Vz4JkCjc1wEMERqkQEgVNE83Pxs/H4AyoQpSi6Ew6ribEsdwWKRhA/2Y9KSvTPGHQM4VCjSHvQsBF3OFIs/+W+f2RzwlTd=";
	private final String encryptedSandboxEndPoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLEAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAACbMIGYBgkqhkiG9w0BBwaggYowgYcCAQAwgYEGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMhr/pcTgYwbJEr/reAgEQgFQackIBt0+vH51VDiAfNchWuz1OEO32yMFVwvXsfgwmE1QB9LhLYHEUxW0KUnCSDfbYo+KyAD2iemU8z+iNM0ByLQqJ0C8VRjCLsPP+T0Wz+zEiGpo=";
	private final String encryptedProductionPassword = "CiCjykKYuv24xZ8vfrBjiNQIEc4O28Nxin2z46Kn0u1I5HSyWPJUBbZ7k0aJoGv1pGUFBuKhmV87OaUxVXpcel8WsUgF8zAMphRMSEG0URnOKGkAQOo0VRKYLySqFLgCQVQvVkZJTjXRavzEZKbUFJ2ACCNESJDiKtQVBeGCDAsFn+kbcM6Q3xpzqNNXRTUQDxViqFZh6vPejmHVTFb+9YB6FLGYd8En42wH7XM6xbR7ogyb9mLpAoRUHyPA+zHW4L3JqX/sZ28oDb==";
	private final String encryptedProductionEndpoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLAAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAACXMIGUBgkqhkiG9w0BBwaggYYwgYMCAQAwfgYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAwV8lj43h+y4jIzIhQCARCAUTW5EDW4lscovsuExIqAN470JQYxt6lECdbTYYAgxPZY5mq65sK0T8o1tFzPdePaPUUR6Em2WlkywSSHbhLgoz3wYY26f4IYR4PSBcZTFPR5Mg==";

	@Override
	public void integrate(Configuration configuration,
			SessionFactoryImplementor sessionFactoryImplementor,
			SessionFactoryServiceRegistry sessionFactoryServiceRegistry) {
		LOG.info("Starting Flyway Migration");
		Flyway flyway = new Flyway();
		// Point it to the database
		flyway.setDataSource(new DriverDataSource(null, buildConnectionString(),
				getUser(), getPassword()));

		// Applies pending migrations through the data source set above. Nothing here catches its
		// exceptions, so a failed migration propagates out of integrate and the finishing log line
		// is not written.
		flyway.migrate();
		LOG.info("Finished Flyway Migration");
	}

	/**
	 * Left empty, so migrations run only from the Configuration-based overload above.
	 */
	@Override
	public void integrate(MetadataImplementor metadataImplementor,
			SessionFactoryImplementor sessionFactoryImplementor,
			SessionFactoryServiceRegistry sessionFactoryServiceRegistry) {
	}

	/**
	 * Nothing to release, because the Flyway instance and its data source are local to integrate.
	 */
	@Override
	public void disintegrate(SessionFactoryImplementor sessionFactoryImplementor,
			SessionFactoryServiceRegistry sessionFactoryServiceRegistry) {
	}

	/**
	 * Create the jdbc connection string for the current environment.
	 * 
	 * @return a Jdbc connection string to the database for this environment.
	 */
	private String buildConnectionString() {
		String connectionString = "jdbc:mysql://";
		if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
			connectionString = connectionString.concat("localhost");
		} else if (Environment.SANDBOX.equals(EnvironmentHelper.getEnvironment())
				|| Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
			connectionString = connectionString
					.concat(StaticSecurityServiceImpl
							.decryptFromSymmetricKey(encryptedSandboxEndPoint));
		} else if (Environment.PROD.equals(EnvironmentHelper.getEnvironment())) {
			connectionString = connectionString
					.concat(StaticSecurityServiceImpl
							.decryptFromSymmetricKey(encryptedProductionEndpoint));
		}
		connectionString = connectionString.concat(":3306/dotcom");
		LOG.info("DB Connection String: " + connectionString);
		return connectionString;

	}

	/**
	 * Returns the fixed local user for LOCAL and the decrypted shared username for any other
	 * environment, including environments that getPassword has no branch for.
	 */
	private String getUser() {
		if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
			return "user";
		}
		return StaticSecurityServiceImpl
				.decryptFromSymmetricKey(encryptedUsername);
	}

	private String getPassword() {
		if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
			return "user";
		} else if (Environment.SANDBOX.equals(EnvironmentHelper.getEnvironment())
				|| Environment.DEV.equals(EnvironmentHelper.getEnvironment())) {
			return StaticSecurityServiceImpl
					.decryptFromSymmetricKey(encryptedSandboxPassword);
		} else if (Environment.PROD.equals(EnvironmentHelper.getEnvironment())) {
			return StaticSecurityServiceImpl
					.decryptFromSymmetricKey(encryptedProductionPassword);
		}
		// Reached for environments other than LOCAL, SANDBOX, DEV and PROD, in which case the data
		// source receives a null password.
		return null;
	}
}

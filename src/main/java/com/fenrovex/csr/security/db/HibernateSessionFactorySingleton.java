/*
 * Builds and caches the single Hibernate SessionFactory used for the security database. The build
 * loads hibernate.cfg.xml, overrides the JDBC url, username and password according to the
 * environment reported by EnvironmentHelper, registers the annotated entity classes and applies
 * the naming strategy. It then creates a service registry from the final properties and builds the
 * factory from that registry. Callers go through getSessionFactory, which builds the factory on
 * the first call and returns the same one afterwards.
 */
package com.fenrovex.csr.security.db;

import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.CredentialsDbObject;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.db.domain.EmailAddressDbObject;
import com.fenrovex.db.domain.EmailNotificationDbObject;
import com.fenrovex.csr.security.db.domain.LoginAuditDbObject;
import com.fenrovex.db.domain.NotificationDBO;
import com.fenrovex.db.domain.NotificationSettingsDbObject;
import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.db.domain.PhoneNumberDbObject;
import com.fenrovex.db.domain.SecuritySettingsDbObject;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.csr.utils.EnvironmentHelper;
import com.fenrovex.db.domain.S3ImageDbObject;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.ImprovedNamingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateSessionFactorySingleton {
	private static final Logger log = LoggerFactory.getLogger(HibernateSessionFactorySingleton.class);
    
    /**
     * Null until the first getSessionFactory call; after that it holds the built factory for the
     * rest of the JVM's life.
     */
    private static SessionFactory sessionFactory;

	/**
	 * Private so the class can't be instantiated; all access is static.
	 */
	private HibernateSessionFactorySingleton() {}
    
    @SuppressWarnings("deprecation")
	private static SessionFactory buildSessionFactory() {
    	// Encrypted connection values, passed to StaticSecurityServiceImpl.decryptFromSymmetricKey
    	// only in the DEV, SANDBOX and PROD branches; this single username value serves both the
    	// sandbox and production branches.
    	String encryptedUsername = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKPAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAABmMGQGCSqGSIb3DQEHBqBXMFUCAQAwUAYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAzuO07DVULX/rc2wiwCARCAI2GLh2o2MRwTO/zVZaCpmgOta6fEuMq+tnrH76Q4VWd5qYWX";
    	String encryptedSandboxPassword = "CiCjykKYuv24eY8qpqSnvIFBNp3R60Ruoi4g57Kk8a2H2CFKUKOFUwY0w2lEqWj5iOQIYeMhnM39SzUxVMeszd0CyWwO9cRXokQXLKXoKXOJFBrIKYr4IAHSLtYYFUEXWXKaUQTAJkAVxgiNYXlEYR0MYJHRJILmFmDUDkGRLLbVGwkZ7zZoe6KwZx1OSWLNKm5t3AybMQzCWqG4ovkfO9SSYSZbxMFgkLQnNrhAvJ3jUxAy";
    	String encryptedSandboxEndPoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLfAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAAC2MIGzBgkqhkiG9w0BBwaggaUwgaICAQAwgZwGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMBk8cT0sbZJavFDG7AgEQgG9AiziSQLapSUAuoECeCG8F10Lqk9t+KdXMhyAeo911maNbwDFQ3spBSLX2ApatnP3gg/c8aG+nsd8HyGK/aAz/hLs6AU5QPNt+NYtmzJIexSDEZQtApJT14LJC7Ri78taJt8HDCvDg4H44WxD5OeM=";
    	String encryptedProductionPassword = "CiCjykKYuv24xZ8vfrBjiNQIEc4O28Nxin2z46Kn0u1I5HSyWPJUBbZ7k0aJoGv1pGUFBuKhmV87OaUxVXpcel8WsUgF8zAMphRMSEG0URnOKGkAQOo0VRKYLySqFLgCQVQvVkZJTjXRavzEZKbUFJ2ACCNESJDiKtQVBeGCDAsFn+kbcM6Q3xpzqNNXRTUQDxViqFZh6vPejmHVTFb+9YB6FLGYd8En42wH7XM6xbR7ogyb9mLpAoRUHyPA+zHW4L3JqX/sZ28oDb==";
    	String encryptedProductionEndpoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLcAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAACzMIGwBgkqhkiG9w0BBwaggaIwgZ8CAQAwgZkGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMIkwiduMnE+XgjUDlAgEQgGxEWqMm9MWlzahpb+BbP7hOPcWNnJlzyb03xKyyhYPeYr4K0KvEXFekD7TnJ6KXKJPplFzzA6hGd5ymUTt0B5nqtw8JCtSGcX0DIT+9TPC7FP0eYF6n9DZ8uR//GadXXmJoO7atTQPi3xdymi0=";
    	
        Configuration config = new Configuration();

        // The XML settings are loaded first so that the property overrides below replace its
        // connection values instead of being replaced by them.
        config =  config.configure("com/fenrovex/csr/security/db/hibernate/hibernate.cfg.xml");
 
    	// The environment is looked up again in each condition. If it matches none of LOCAL, DEV,
    	// SANDBOX or PROD, no branch runs and the connection settings from the XML file stay in
    	// force.
    	if(Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
    		log.info("Environment is LOCAL");    		
    		String dbid = "localdb";
    		// The url is built by appending the database name to the host part, so it ends in
    		// /localdb.
    		config.getProperties().setProperty("hibernate.connection.url","jdbc:mysql://db-host.example:3306/"+dbid);    		    		
    		config.getProperties().setProperty("hibernate.connection.password", "<DB_PASSWORD>");
    		config.getProperties().setProperty("hibernate.connection.username", "dbuser");
    	}
    	else if(Environment.DEV.equals(EnvironmentHelper.getEnvironment()) || Environment.SANDBOX.equals(EnvironmentHelper.getEnvironment())) {
    		log.info("Environment is DEV or SANDBOX");    		
    		// Values are decrypted each time a factory is built, which getSessionFactory does once
    		// per JVM.
    		config.getProperties().setProperty("hibernate.connection.url",StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedSandboxEndPoint));    		    		
    		config.getProperties().setProperty("hibernate.connection.password",StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedSandboxPassword));
    		config.getProperties().setProperty("hibernate.connection.username",StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedUsername));    		
    	} 
    	else if(Environment.PROD.equals(EnvironmentHelper.getEnvironment())) {
    		log.info("Environment is PROD");     		    		    		
    		config.getProperties().setProperty("hibernate.connection.url",StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedProductionEndpoint));    		    		
    		config.getProperties().setProperty("hibernate.connection.password",StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedProductionPassword));
    		config.getProperties().setProperty("hibernate.connection.username",StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedUsername));
    	}
    	
        // Each entity the factory maps must be registered here; a class left out is unknown to
        // sessions opened from this factory.
        config.addAnnotatedClass(AccountDbObject.class);
        config.addAnnotatedClass(CredentialsDbObject.class);
        config.addAnnotatedClass(DeviceDbObject.class);
        config.addAnnotatedClass(EmailAddressDbObject.class);
        config.addAnnotatedClass(EmailNotificationDbObject.class);
        config.addAnnotatedClass(NotificationSettingsDbObject.class);
        config.addAnnotatedClass(OtpRequestDbObject.class);
        config.addAnnotatedClass(PhoneNumberDbObject.class);
        config.addAnnotatedClass(SecuritySettingsDbObject.class);
        config.addAnnotatedClass(SessionDbObject.class);
        config.addAnnotatedClass(NotificationDBO.class);
        config.addAnnotatedClass(S3ImageDbObject.class);
        config.addAnnotatedClass(LoginAuditDbObject.class);
                     
        // Maps camelCase class and field names to lowercase underscore table and column names, for
        // example phoneNumber to phone_number, unless an annotation names them explicitly.
        config.setNamingStrategy(new ImprovedNamingStrategy());
           
        // Built from config's properties after all overrides, so the registry sees the chosen
        // environment's url, username and password.
        StandardServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(config.getProperties()).build();
      
        return config.buildSessionFactory(serviceRegistry);        
    }
 
    public static SessionFactory getSessionFactory() {
    	// The first call builds the factory and stores it; later calls skip the build and return
    	// the stored instance.
    	if (sessionFactory == null) {
    		sessionFactory = buildSessionFactory();
    	}
    	return sessionFactory;
    }
}

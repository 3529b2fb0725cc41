/*
 * Builds the program's Hibernate SessionFactory on the first getSessionFactory call and caches it
 * in a static field, so later calls return that same instance. The build loads a classpath
 * cfg.xml, then replaces the connection URL, username and password according to the current
 * Environment. LOCAL uses fixed values; DEV, SANDBOX and PROD decrypt stored ciphertexts through
 * StaticSecurityServiceImpl. It then registers the annotated entity classes and a naming strategy,
 * and builds the factory through a service registry made from the final properties. The
 * Environment is read only during this first build, so it must be set before the first call.
 */
package com.fenrovex.db;

import com.fenrovex.csr.security.db.domain.LoginAuditDbObject;
import com.fenrovex.db.domain.AccountBalanceDbObject;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.db.domain.AccountPersonalInformationDbObject;
import com.fenrovex.db.domain.AccountPublicViewDbObject;
import com.fenrovex.db.domain.AccountTransactionsDbObject;
import com.fenrovex.db.domain.ActionDbObject;
import com.fenrovex.db.domain.ActivityDbObject;
import com.fenrovex.db.domain.AddressDbObject;
import com.fenrovex.db.domain.AutoFundingSchedule;
import com.fenrovex.db.domain.BatchJobDbObject;
import com.fenrovex.db.domain.BillPaymentDbObject;
import com.fenrovex.db.domain.BillerDbObject;
import com.fenrovex.db.domain.ChallengeDepositDbObject;
import com.fenrovex.db.domain.ContactDbObject;
import com.fenrovex.db.domain.CouponDbObject;
import com.fenrovex.db.domain.CredentialsDbObject;
import com.fenrovex.db.domain.CustomerCommunicationDbObject;
import com.fenrovex.db.domain.DeviceArnMapping;
import com.fenrovex.db.domain.DeviceDbObject;
import com.fenrovex.db.domain.DotComCollectedFeesDbObject;
import com.fenrovex.db.domain.EmailAddressDbObject;
import com.fenrovex.db.domain.EmailNotificationDbObject;
import com.fenrovex.db.domain.FeeDbObject;
import com.fenrovex.db.domain.FraudWordDbObject;
import com.fenrovex.db.domain.FriendDbObject;
import com.fenrovex.db.domain.FunFundDbObject;
import com.fenrovex.db.domain.FundingInstanceDbObject;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.db.domain.GoogleOAuthInfoDbObject;
import com.fenrovex.db.domain.HouseholdDbObject;
import com.fenrovex.db.domain.InAppCardNotificationDbObject;
import com.fenrovex.db.domain.InstrumentDbObject;
import com.fenrovex.db.domain.InstrumentToken;
import com.fenrovex.db.domain.InvitationDbObject;
import com.fenrovex.db.domain.LeaseInformationDbObject;
import com.fenrovex.db.domain.MoneyDbObject;
import com.fenrovex.db.domain.NotificationDBO;
import com.fenrovex.db.domain.NotificationSettingsDbObject;
import com.fenrovex.db.domain.OtpRequestDbObject;
import com.fenrovex.db.domain.PaymentDbObject;
import com.fenrovex.db.domain.PaymentEventDbObject;
import com.fenrovex.db.domain.PhoneNumberDbObject;
import com.fenrovex.db.domain.PinDbObject;
import com.fenrovex.db.domain.PropertyInformationDbObject;
import com.fenrovex.db.domain.PublicBillerDbObject;
import com.fenrovex.db.domain.PushNotificationDbObject;
import com.fenrovex.db.domain.RecurrenceSchedule;
import com.fenrovex.db.domain.ReferralCodeDbObject;
import com.fenrovex.db.domain.S3ImageDbObject;
import com.fenrovex.db.domain.SecuritySettingsDbObject;
import com.fenrovex.db.domain.SessionDbObject;
import com.fenrovex.db.domain.SplitRuleDbObject;
import com.fenrovex.db.domain.TextNotificationDbObject;
import com.fenrovex.db.domain.VendorCommunicationDbObject;
import com.fenrovex.db.domain.ZipDbObject;
import com.fenrovex.db.domain.gamification.BadgeDBObject;
import com.fenrovex.domain.common.Environment;
import com.fenrovex.glp.badge.badges.BadgeFamilyDBO;
import com.fenrovex.glp.rules.implementation.Rule;
import com.fenrovex.glp2.core.BadgeFamilyStateDbObject;
import com.fenrovex.glp2.core.UserGameProfileDbObject;
import com.fenrovex.quartz.DragNet.DragNetDbObject;
import com.fenrovex.quartz.EmailBatches.BatchJobStateDBO;
import com.fenrovex.quartz.gamification.gamebadgesDBO;
import com.fenrovex.quartz.gamification.gamestateDBO;
import com.fenrovex.security.service.impl.StaticSecurityServiceImpl;
import com.fenrovex.utils.EnvironmentHelper;

import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.ImprovedNamingStrategy;

/*
 *
 * Singleton object for all the hibernate db bootstrapping mechanisms.
 *
 */
public class HibernateSessionFactorySingleton {

    /**
     * Null until the first successful getSessionFactory call and never reset afterwards, so
     * changing the Environment after the build has no effect on the connection.
     */
    private static SessionFactory sessionFactory;

    /**
     * Private so the class is used only through its static methods.
     */
    private HibernateSessionFactorySingleton() { }

    /**
     * Each call builds a new factory, so only getSessionFactory should call it. The order matters:
     * the XML is loaded first so the connection properties set afterwards replace the same keys
     * from the file, and the registry is built last from the finished property set.
     */
    private static SessionFactory buildSessionFactory() {
        // encrypted hibernate credentials and endpoints
        final String encryptedUsername = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BKPAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAABmMGQGCSqGSIb3DQEHBqBXMFUCAQAwUAYJKoZIhvcNAQcBMB4GCWCGSAFlAwQBLjARBAzuO07DVULX/rc2wiwCARCAI2GLh2o2MRwTO/zVZaCpmgOta6fEuMq+tnrH76Q4VWd5qYWX";
        // The sandbox password and endpoint serve both DEV and SANDBOX, while the one username
        // ciphertext above is used by the DEV/SANDBOX branch and by the PROD branch alike.
        final String encryptedSandboxPassword = "CiCjykKYuv24eY8qpqSnvIFBNp3R60Ruoi4g57Kk8a2H2CFKUKOFUwY0w2lEqWj5iOQIYeMhnM39SzUxVMeszd0CyWwO9cRXokQXLKXoKXOJFBrIKYr4IAHSLtYYFUEXWXKaUQTAJkAVxgiNYXlEYR0MYJHRJILmFmDUDkGRLLbVGwkZ7zZoe6KwZx1OSWLNKm5t3AybMQzCWqG4ovkfO9SSYSZbxMFgkLQnNrhAvJ3jUxAy";
        final String encryptedSandboxEndPoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLfAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAAC2MIGzBgkqhkiG9w0BBwaggaUwgaICAQAwgZwGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMBk8cT0sbZJavFDG7AgEQgG9AiziSQLapSUAuoECeCG8F10Lqk9t+KdXMhyAeo911maNbwDFQ3spBSLX2ApatnP3gg/c8aG+nsd8HyGK/aAz/hLs6AU5QPNt+NYtmzJIexSDEZQtApJT14LJC7Ri78taJt8HDCvDg4H44WxD5OeM=";
        final String encryptedProductionPassword = "CiCjykKYuv24xZ8vfrBjiNQIEc4O28Nxin2z46Kn0u1I5HSyWPJUBbZ7k0aJoGv1pGUFBuKhmV87OaUxVXpcel8WsUgF8zAMphRMSEG0URnOKGkAQOo0VRKYLySqFLgCQVQvVkZJTjXRavzEZKbUFJ2ACCNESJDiKtQVBeGCDAsFn+kbcM6Q3xpzqNNXRTUQDxViqFZh6vPejmHVTFb+9YB6FLGYd8En42wH7XM6xbR7ogyb9mLpAoRUHyPA+zHW4L3JqX/sZ28oDb==";
        final String encryptedProductionEndpoint = "CiCjykKYuv24xY0iheOorXVCZi4Q22Strg6w69Pe0c7K8BLcAQEBAgB4o8pCmLr9uMWNIoXjqK11QmYuENtkra4OsOvT3tHOyvAAAACzMIGwBgkqhkiG9w0BBwaggaIwgZ8CAQAwgZkGCSqGSIb3DQEHATAeBglghkgBZQMEAS4wEQQMIkwiduMnE+XgjUDlAgEQgGxEWqMm9MWlzahpb+BbP7hOPcWNnJlzyb03xKyyhYPeYr4K0KvEXFekD7TnJ6KXKJPplFzzA6hGd5ymUTt0B5nqtw8JCtSGcX0DIT+9TPC7FP0eYF6n9DZ8uR//GadXXmJoO7atTQPi3xdymi0=";

        Configuration config = new Configuration();
        // Reads the named resource from the classpath and returns the same Configuration.
        // Hibernate throws at this point if the file cannot be found or parsed, before any
        // environment override runs.
        config = config.configure("com/fenrovex/csr/security/db/hibernate/hibernate.cfg.xml");
        // The constant is on the left of equals, so a null Environment throws nothing. Instead it
        // matches no branch, and the URL, username and password stay as the cfg.xml set them. The
        // same holds for any value other than LOCAL, DEV, SANDBOX or PROD.
        if (Environment.LOCAL.equals(EnvironmentHelper.getEnvironment())) {
            final String dbid = "awsdotcomcsrdev";
            // The database name in dbid is appended to a fixed JDBC URL prefix to form the full
            // connection URL.
            config.getProperties().setProperty("hibernate.connection.url", "jdbc:mysql://csr-dev-db.example:3306/" + dbid);
            config.getProperties().setProperty("hibernate.connection.password", "<DB_PASSWORD>");
            config.getProperties().setProperty("hibernate.connection.username", "<DB_USERNAME>");
        } else if (Environment.DEV.equals(EnvironmentHelper.getEnvironment()) || Environment.SANDBOX.equals(EnvironmentHelper.getEnvironment())) {
            // Each value is decrypted here, at build time. If decryption throws, the exception
            // leaves getSessionFactory before the assignment, sessionFactory stays null, and the
            // next call tries the whole build again.
            config.getProperties().setProperty("hibernate.connection.url", StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedSandboxEndPoint));
            config.getProperties().setProperty("hibernate.connection.password", StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedSandboxPassword));
            config.getProperties().setProperty("hibernate.connection.username", StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedUsername));
        } else if (Environment.PROD.equals(EnvironmentHelper.getEnvironment())) {
            // PROD differs from DEV/SANDBOX only in its endpoint and password ciphertexts; it
            // decrypts its values the same way.
            config.getProperties().setProperty("hibernate.connection.url", StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedProductionEndpoint));
            config.getProperties().setProperty("hibernate.connection.password", StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedProductionPassword));
            config.getProperties().setProperty("hibernate.connection.username", StaticSecurityServiceImpl.decryptFromSymmetricKey(encryptedUsername));
        }

        // Only classes registered here are mapped by this factory, so a new entity must be added
        // to this list before sessions can load or save it. The list draws on several packages,
        // including security, gamification and scheduled-job types. A mapping error in any one of
        // them surfaces when the factory is built below.
        config.addAnnotatedClass(AccountDbObject.class);
        config.addAnnotatedClass(AccountBalanceDbObject.class);
        config.addAnnotatedClass(AccountPersonalInformationDbObject.class);
        config.addAnnotatedClass(AccountTransactionsDbObject.class);
        config.addAnnotatedClass(ActionDbObject.class);
        config.addAnnotatedClass(AddressDbObject.class);
        config.addAnnotatedClass(AutoFundingSchedule.class);
        config.addAnnotatedClass(BatchJobDbObject.class);
        config.addAnnotatedClass(DotComCollectedFeesDbObject.class);
        config.addAnnotatedClass(BillerDbObject.class);
        config.addAnnotatedClass(BillPaymentDbObject.class);
        config.addAnnotatedClass(ChallengeDepositDbObject.class);
        config.addAnnotatedClass(CredentialsDbObject.class);
        config.addAnnotatedClass(CustomerCommunicationDbObject.class);
        config.addAnnotatedClass(DeviceDbObject.class);
        config.addAnnotatedClass(BatchJobDbObject.class);
        config.addAnnotatedClass(EmailAddressDbObject.class);
        config.addAnnotatedClass(EmailNotificationDbObject.class);
        config.addAnnotatedClass(FundingInstanceDbObject.class);
        config.addAnnotatedClass(FundingPlanDbObject.class);
        config.addAnnotatedClass(FunFundDbObject.class);
        config.addAnnotatedClass(GoogleOAuthInfoDbObject.class);
        config.addAnnotatedClass(HouseholdDbObject.class);
        config.addAnnotatedClass(InAppCardNotificationDbObject.class);
        config.addAnnotatedClass(InstrumentDbObject.class);
        config.addAnnotatedClass(InstrumentToken.class);
        config.addAnnotatedClass(InvitationDbObject.class);
        config.addAnnotatedClass(MoneyDbObject.class);
        config.addAnnotatedClass(NotificationSettingsDbObject.class);
        config.addAnnotatedClass(OtpRequestDbObject.class);
        config.addAnnotatedClass(PaymentDbObject.class);
        config.addAnnotatedClass(PaymentEventDbObject.class);
        config.addAnnotatedClass(PhoneNumberDbObject.class);
        config.addAnnotatedClass(PinDbObject.class);
        config.addAnnotatedClass(PublicBillerDbObject.class);
        config.addAnnotatedClass(PushNotificationDbObject.class);
        config.addAnnotatedClass(RecurrenceSchedule.class);
        config.addAnnotatedClass(ReferralCodeDbObject.class);
        config.addAnnotatedClass(SecuritySettingsDbObject.class);
        config.addAnnotatedClass(SessionDbObject.class);
        config.addAnnotatedClass(SplitRuleDbObject.class);
        config.addAnnotatedClass(TextNotificationDbObject.class);
        config.addAnnotatedClass(VendorCommunicationDbObject.class);
        config.addAnnotatedClass(ContactDbObject.class);
        config.addAnnotatedClass(LeaseInformationDbObject.class);
        config.addAnnotatedClass(PropertyInformationDbObject.class);
        config.addAnnotatedClass(NotificationDBO.class);
        config.addAnnotatedClass(S3ImageDbObject.class);
        config.addAnnotatedClass(CouponDbObject.class);
        config.addAnnotatedClass(UserGameProfileDbObject.class);
        config.addAnnotatedClass(BadgeFamilyStateDbObject.class);
        config.addAnnotatedClass(BadgeFamilyDBO.class);
        config.addAnnotatedClass(BadgeDBObject.class);
        config.addAnnotatedClass(Rule.class);
        config.addAnnotatedClass(AccountPublicViewDbObject.class);
        config.addAnnotatedClass(FriendDbObject.class);
        config.addAnnotatedClass(ActivityDbObject.class);
        config.addAnnotatedClass(FeeDbObject.class);
        config.addAnnotatedClass(BatchJobStateDBO.class);
        config.addAnnotatedClass(DragNetDbObject.class);
        config.addAnnotatedClass(DeviceArnMapping.class);
        config.addAnnotatedClass(gamestateDBO.class);
        config.addAnnotatedClass(gamebadgesDBO.class);
        config.addAnnotatedClass(FraudWordDbObject.class);
        config.addAnnotatedClass(ZipDbObject.class);
        config.addAnnotatedClass(LoginAuditDbObject.class);
        // ImprovedNamingStrategy derives table and column names from Java names wherever a mapping
        // gives none, turning camelCase into underscores, so a field named accountId maps to
        // column account_id. Replacing it would change every derived name at once.
        config.setNamingStrategy(new ImprovedNamingStrategy());

        // The registry is built from config.getProperties() after all the overrides above, so the
        // connection settings chosen for the current Environment are the ones the registry
        // applies.
        final StandardServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(config.getProperties()).build();
        // Combines the registered entity mappings with the registry's settings into the factory.
        // Mapping or configuration problems are raised here, and they propagate out of
        // getSessionFactory.
        return config.buildSessionFactory(serviceRegistry);
    }

    /**
     * Returns the cached factory, building it on the first call. Callers should not close the
     * returned factory, since every later call hands back this same object.
     */
    public static SessionFactory getSessionFactory() {
        // A null field means no build has finished yet, either because this is the first call or
        // because an earlier build threw.
        if (sessionFactory == null) {
            sessionFactory = buildSessionFactory();
        }
        return sessionFactory;
    }
}

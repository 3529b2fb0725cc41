/*
 * Dropwizard entry point that serves static asset bundles, stores the configured environment in a
 * static helper, builds a Guice injector from the service modules, and registers web resources
 * plus CORS, debug, authentication, JSON validation and exception-mapping filters on Jersey.
 * Startup then constructs a QuartzRunner and primes the database and the Allied service with one
 * throwaway query and one lookup. Order matters: the environment helper is set inside run(), and
 * Dropwizard builds the server, including the encrypted-https connector that reads that helper,
 * only after run() returns. Resources are taken from the injector only after it has been created.
 */
package com.fenrovex;

import com.fenrovex.account.client.AccountServiceModule;
import com.fenrovex.api.AccountWebService;
import com.fenrovex.api.BillWebService;
import com.fenrovex.api.CSRWebService;
import com.fenrovex.api.GameProfileWebService;
import com.fenrovex.api.GroupWebService;
import com.fenrovex.api.HealthCheckService;
import com.fenrovex.api.HelloDotComWebService;
import com.fenrovex.api.InstrumentWebService;
import com.fenrovex.api.LoginWebService;
import com.fenrovex.api.NotificationWebService;
import com.fenrovex.api.PaymentWebService;
import com.fenrovex.api.PublicImageService;
import com.fenrovex.api.SearchWebService;
import com.fenrovex.auth.DotComAuthenticator;
import com.fenrovex.auth.DotComAuthorizor;
import com.fenrovex.bills.client.BillServiceClientModule;
import com.fenrovex.checkin.service.CheckinServiceModule;
import com.fenrovex.db.dao.exceptions.DaoExceptionMapperModule;
import com.fenrovex.db.dao.exceptions.DotComExceptionMapper;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.FundingPlanDbObject;
import com.fenrovex.domain.common.Address;
import com.fenrovex.domain.common.Biller;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.facebook.FacebookModule;
import com.fenrovex.features.AlwaysDynamicFeature;
import com.fenrovex.features.AlwaysDynamicFeature2;
import com.fenrovex.features.AuthFilterDynamicFeature;
import com.fenrovex.features.DynamicRequestValidationFeature;
import com.fenrovex.filters.AccessHiddenSpecFilter;
import com.fenrovex.filters.DebugFilter;
import com.fenrovex.filters.DotComAuthFilter;
import com.fenrovex.filters.FilterModule;
import com.fenrovex.filters.JsonRequestFilter;
import com.fenrovex.filters.JsonResponseFilter;
import com.fenrovex.filters.OptionalFilter;
import com.fenrovex.googleplus.GoogleAuthModule;
import com.fenrovex.groups.client.GroupServiceClientModule;
import com.fenrovex.image.ImageServiceModule;
import com.fenrovex.instruments.client.InstrumentServiceModule;
import com.fenrovex.integration.allied.FailedOperationException;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.integration.allied.service.impl.AlliedServiceModule;
import com.fenrovex.integration.binlist.BinListModule;
import com.fenrovex.integration.risepay.service.RisePayModule;
import com.fenrovex.notification.service.impl.NotificationServiceModule;
import com.fenrovex.notifiction.utils.NotificationUtilsModule;
import com.fenrovex.otp.client.OtpServiceModule;
import com.fenrovex.payment.client.PaymentServiceModule;
import com.fenrovex.quartz.QuartzRunner;
import com.fenrovex.search.service.impl.SearchModule;
import com.fenrovex.session.client.SessionModule;
import com.fenrovex.session.service.SessionService;
import com.fenrovex.utils.EnvironmentHelper;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import io.dropwizard.Application;
import io.dropwizard.assets.AssetsBundle;
import io.dropwizard.auth.AuthValueFactoryProvider;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;
import io.swagger.config.FilterFactory;
import io.swagger.jaxrs.config.BeanConfig;
import io.swagger.jaxrs.listing.ApiListingResource;
import io.swagger.jaxrs.listing.SwaggerSerializers;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;

import org.eclipse.jetty.servlets.CrossOriginFilter;
import org.hibernate.Session;
import org.quartz.SchedulerException;

public class DotComApplication extends Application<DotComConfiguration> {

    /**
     * Dropwizard parses the command-line arguments (a command such as server plus a config file),
     * then calls initialize and run below.
     */
    public static void main(String[] args) throws Exception {
        new DotComApplication().run(args);
    }

    @Override
    public void initialize(Bootstrap<DotComConfiguration> bootstrap) {
        // Maps the classpath folder /assets/ to the URI /docs under the bundle's default name.
        // Bundles must have distinct names, which is why each bundle below passes an explicit one.
        bootstrap.addBundle(new AssetsBundle("/assets/", "/docs"));
        // Four-argument form: classpath path, URI path, index file (null, so a directory request
        // gets no index page) and the bundle name.
        bootstrap.addBundle(new AssetsBundle("/assets/css", "/css", null, "css"));
        bootstrap.addBundle(new AssetsBundle("/assets/fonts", "/fonts", null, "fonts"));
        bootstrap.addBundle(new AssetsBundle("/assets/images", "/images", null, "images"));
        bootstrap.addBundle(new AssetsBundle("/assets/lang", "/lang", null, "lang"));
        bootstrap.addBundle(new AssetsBundle("/assets/lib", "/lib", null, "lib"));
    }

    @Override
    public void run(DotComConfiguration configuration, Environment environment) throws SchedulerException {
        // Swagger BeanConfig: setScan(true) triggers the scan of resources in com.fenrovex at
        // once, so version and package must be set before it.
        final BeanConfig beanConfig = new BeanConfig();
        beanConfig.setVersion("1.0.2");
        beanConfig.setResourcePackage("com.fenrovex");
        beanConfig.setScan(true);
        // Global Swagger spec filter, applied whenever the API listing is generated.
        FilterFactory.setFilter(new AccessHiddenSpecFilter());

        // valueOf needs an exact, case-sensitive enum constant name. An unknown name throws
        // IllegalArgumentException and a null throws NullPointerException, either of which stops
        // startup.
        final com.fenrovex.domain.common.Environment env = com.fenrovex.domain.common.Environment.valueOf(configuration.getEnvironment());
        EnvironmentHelper.init(env);
        EnvironmentHelper.setCardsEnabled(configuration.getCardsEnabled());
        // The Swagger listing and serializers are registered only in LOCAL and DEV, so other
        // environments expose no generated API description.
        if (com.fenrovex.domain.common.Environment.LOCAL.equals(env) || com.fenrovex.domain.common.Environment.DEV.equals(env)) {
            environment.jersey().register(ApiListingResource.class);
            environment.jersey().register(SwaggerSerializers.class);
        }

        // The debug flag is passed along with the environment. createInjector forces it to false
        // in PROD.
        final Injector injector = createInjector(env, configuration.getDebug());

        // HealthCheckService and GameProfileWebService are built with new rather than by the
        // injector, so they receive no injected dependencies.
        environment.jersey().register(new HealthCheckService());
        environment.jersey().register(injector.getInstance(CSRWebService.class));
        environment.jersey().register(injector.getInstance(HelloDotComWebService.class));
        environment.jersey().register(injector.getInstance(LoginWebService.class));
        environment.jersey().register(injector.getInstance(PaymentWebService.class));
        environment.jersey().register(injector.getInstance(AccountWebService.class));
        environment.jersey().register(injector.getInstance(InstrumentWebService.class));
        environment.jersey().register(injector.getInstance(BillWebService.class));
        environment.jersey().register(injector.getInstance(NotificationWebService.class));
        environment.jersey().register(injector.getInstance(GroupWebService.class));
        environment.jersey().register(injector.getInstance(SearchWebService.class));
        environment.jersey().register(injector.getInstance(PublicImageService.class));
        environment.jersey().register(new GameProfileWebService());

        // A Jetty CrossOriginFilter for every request path.
        final FilterRegistration.Dynamic cors =
                environment.servlets().addFilter("CORS", CrossOriginFilter.class);

        // Matches all dispatcher types. The true argument places this mapping after filters
        // already declared.
        cors.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true, "/*");
        cors.setInitParameter("allowedMethods", "GET,PUT,POST,DELETE,OPTIONS");
        // Any origin is allowed. With allowCredentials false, browsers will not send cookies or
        // HTTP auth with cross-origin calls.
        cors.setInitParameter("allowedOrigins", "*");
        cors.setInitParameter("Access-Control-Allow-Origin", "*");
        cors.setInitParameter("allowedHeaders", "Content-Type,Authorization,X-Requested-With,Content-Length,Accept,Origin");
        cors.setInitParameter("allowCredentials", "false");

        // Debug and optional filters are wrapped in dynamic features that decide per resource
        // method where each filter applies.
        environment.jersey().register(new AlwaysDynamicFeature(new DebugFilter()));
        environment.jersey().register(new AlwaysDynamicFeature2(new OptionalFilter()));
        // The authenticator resolves callers through the injected SessionService, and the
        // authorizer checks roles. The built filter is attached through a dynamic feature.
        environment.jersey().register(new AuthFilterDynamicFeature(
                new DotComAuthFilter.Builder<PrincipalEntity>()
                        .setAuthenticator(new DotComAuthenticator(injector.getInstance(SessionService.class)))
                        .setAuthorizer(new DotComAuthorizor())
                        .setRealm("SUPER SECRET STUFF")
                        .buildAuthFilter()));

        environment.jersey().register(injector.getInstance(JsonResponseFilter.class));
        environment.jersey().register(new DynamicRequestValidationFeature(
                injector.getInstance(JsonRequestFilter.class)));
        // Lets resource methods receive the authenticated PrincipalEntity as a parameter annotated
        // with @Auth.
        environment.jersey().register(new AuthValueFactoryProvider.Binder<>(PrincipalEntity.class));
        environment.jersey().register(injector.getInstance(DotComExceptionMapper.class));
        // The instance is not kept, so any effect comes from its constructor alone.
        new QuartzRunner();
        // Runs last and synchronously, so startup waits for the database query and the Allied
        // lookup to finish.
        primeSystem(injector.getInstance(AlliedService.class));
    }

    // Warms up the database and the Allied service with a throwaway query and lookup.
    private void primeSystem(final AlliedService alliedService) {
        // Runs the query inside the wrapper's Hibernate session. HQL takes the entity name, which
        // by default is the unqualified class name, hence getSimpleName(). The count is discarded,
        // and null matches execute(Void.class).
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session)
                    throws UnauthorizedException, EntityDoesNotExistException {
                session.createQuery("select count(*) from " + FundingPlanDbObject.class.getSimpleName()).setMaxResults(1).uniqueResult();
                return null;
            }
        }.execute(Void.class);

        // Fixed literal values give isElectronicAch a fully populated biller to look up.
        final Address address = new Address();
        address.setAddress1("10 street");
        address.setCity("Moron de la frontera");
        address.setState("CA");
        address.setZipCode("98210");

        final Biller biller = new Biller();
        biller.setAccountNumber("1234");
        biller.setAddress(address);
        biller.setEncryptedPayToName("joe joe");
        biller.setEncryptedPhoneNumber("9704449999");
        biller.setName("Comclast Clable");

        // Only FailedOperationException is swallowed, so a failed Allied lookup does not stop
        // startup. Other runtime exceptions still propagate out of run.
        try {
            alliedService.isElectronicAch(biller);
        } catch (final FailedOperationException failedOperationException) {
        }
    }

    /**
     * Builds one injector from a single anonymous module that installs every service module.
     * Modules that depend on the environment receive env directly. Duplicate bindings across the
     * installed modules would make Guice throw a CreationException here.
     */
    public static Injector createInjector(final com.fenrovex.domain.common.Environment env, boolean debug) {
        if (com.fenrovex.domain.common.Environment.PROD.equals(env)) {
            debug = false;
        }

        return Guice.createInjector(
                new AbstractModule() {
                    @Override
                    protected void configure() {
                        // Supplies the UTC system clock to any class that injects Clock.
                        install(new ClockModule());
                        install(new CheckinServiceModule());
                        install(new SessionModule());
                        install(new PaymentServiceModule());
                        install(new AccountServiceModule());
                        install(new InstrumentServiceModule());
                        install(new FilterModule());
                        install(new OtpServiceModule());
                        install(new NotificationServiceModule());
                        install(new DaoExceptionMapperModule());
                        install(new GroupServiceClientModule());
                        install(new BillServiceClientModule());
                        install(new ImageServiceModule());
                        install(new SearchModule());
                        install(new AlliedServiceModule(env));
                        install(new RisePayModule(env));
                        install(new BinListModule(env));
                        install(new FacebookModule());
                        install(new GoogleAuthModule());
                        install(new NotificationUtilsModule(env));
                        // Makes the active environment injectable by type.
                        bind(com.fenrovex.domain.common.Environment.class).toInstance(env);
                    }
                }
        );
    }
}

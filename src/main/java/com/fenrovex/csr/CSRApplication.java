/*
 * Boots the Dropwizard server for the CSR API. initialize adds the static asset bundles. run reads
 * the configured environment, builds a Guice injector, and registers Jersey resources, filters and
 * the exception mapper, taking objects from the injector where they need dependencies. The
 * environment decides whether the Swagger listing is exposed, and it is also passed to the
 * environment-aware modules and bound for injection. After registration, run constructs the Quartz
 * runner and sends one query through a Hibernate transaction wrapper.
 */
package com.fenrovex.csr;

import com.fenrovex.ClockModule;
import com.fenrovex.DotComConfiguration;
import com.fenrovex.checkin.service.CheckinServiceModule;
import com.fenrovex.csr.api.CSRWebService;
import com.fenrovex.csr.api.HealthCheckService;
import com.fenrovex.csr.auth.DotComAuthenticator;
import com.fenrovex.csr.auth.DotComAuthorizor;
import com.fenrovex.csr.filters.DotComAuthFilter;
import com.fenrovex.csr.security.client.AccountServiceModule;
import com.fenrovex.csr.security.client.FilterModule;
import com.fenrovex.csr.security.client.JsonRequestFilter;
import com.fenrovex.csr.security.client.JsonResponseFilter;
import com.fenrovex.csr.security.client.OtpServiceModule;
import com.fenrovex.csr.security.client.SessionModule;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.csr.security.service.SessionService;
import com.fenrovex.csr.security.service.impl.NotificationServiceModule;
import com.fenrovex.utils.EnvironmentHelper;
import com.fenrovex.db.dao.exceptions.DaoExceptionMapperModule;
import com.fenrovex.db.dao.exceptions.DotComExceptionMapper;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.facebook.FacebookModule;
import com.fenrovex.features.AlwaysDynamicFeature;
import com.fenrovex.features.AlwaysDynamicFeature2;
import com.fenrovex.features.AuthFilterDynamicFeature;
import com.fenrovex.features.DynamicRequestValidationFeature;
import com.fenrovex.filters.AccessHiddenSpecFilter;
import com.fenrovex.filters.DebugFilter;
import com.fenrovex.filters.OptionalFilter;
import com.fenrovex.googleplus.GoogleAuthModule;
import com.fenrovex.integration.allied.service.AlliedService;
import com.fenrovex.integration.allied.service.impl.AlliedServiceModule;
import com.fenrovex.integration.binlist.BinListModule;
import com.fenrovex.integration.risepay.service.RisePayModule;
import com.fenrovex.notifiction.utils.NotificationUtilsModule;
import com.fenrovex.quartz.QuartzRunner;
import com.fenrovex.search.service.impl.SearchModule;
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

public class CSRApplication extends Application<DotComConfiguration> {


    public static void main(String[] args) throws Exception {
        // The real command-line arguments are not passed on; the app always starts as if given
        // "server example.yml".
        String[] myArgs = { "server", "example.yml" };
        new CSRApplication().run(myArgs);
    }

    @Override
    public void initialize(Bootstrap<DotComConfiguration> bootstrap) {
        // Serves classpath /assets/ at /docs; each later bundle maps one subfolder to its own URL
        // path and carries a distinct name, so each registers its own servlet.
        bootstrap.addBundle(new AssetsBundle("/assets/", "/docs"));
        bootstrap.addBundle(new AssetsBundle("/assets/css", "/css", null, "css"));
        bootstrap.addBundle(new AssetsBundle("/assets/fonts", "/fonts", null, "fonts"));
        bootstrap.addBundle(new AssetsBundle("/assets/images", "/images", null, "images"));
        bootstrap.addBundle(new AssetsBundle("/assets/lang", "/lang", null, "lang"));
        bootstrap.addBundle(new AssetsBundle("/assets/lib", "/lib", null, "lib"));
    }

    @Override
    public void run(DotComConfiguration configuration, Environment environment) throws SchedulerException {

        // Swagger scans every class under com.fenrovex once setScan(true) is called, and reports
        // 1.0.2 as the API version.
        BeanConfig beanConfig = new BeanConfig();
        beanConfig.setVersion("1.0.2");
        beanConfig.setResourcePackage("com.fenrovex");
        beanConfig.setScan(true);

        // This spec filter is applied to the Swagger output whenever the listing is served.
        FilterFactory.setFilter(new AccessHiddenSpecFilter());


        // valueOf needs an exact, case-sensitive constant name; any other config value throws
        // IllegalArgumentException and startup stops here.
        com.fenrovex.domain.common.Environment env = com.fenrovex.domain.common.Environment.valueOf(configuration.getEnvironment());
        EnvironmentHelper.init(env);

        // Only LOCAL and DEV register the Swagger listing endpoints; every other environment
        // serves no spec.
        if (com.fenrovex.domain.common.Environment.LOCAL.equals(env) || com.fenrovex.domain.common.Environment.DEV.equals(env)) {
            environment.jersey().register(ApiListingResource.class);
            environment.jersey().register(SwaggerSerializers.class);
        }

        // The debug flag is reassigned inside createInjector, so the configured value does not
        // decide the outcome.
        final Injector injector = createInjector(env, configuration.getDebug());
        // add healthcheck endpoint
        environment.jersey().register(new HealthCheckService());

        // register the web service endpoints
        environment.jersey().register(injector.getInstance(CSRWebService.class));

        //add CORS filter
        final FilterRegistration.Dynamic filter = environment.servlets().addFilter("CORS", CrossOriginFilter.class);
        // Matches every path for all dispatcher types; true places this mapping after filters
        // already declared.
        filter.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true, "/*");
        filter.setInitParameter("allowedMethods", "GET,PUT,POST,DELETE,OPTIONS");
        filter.setInitParameter("allowedOrigins", "*"); // allowed origins comma separated
        filter.setInitParameter("Access-Control-Allow-Origin", "*");
        filter.setInitParameter("allowedHeaders", "Content-Type,Authorization,X-Requested-With,Content-Length,Accept,Origin");
        // With credentials disallowed, the wildcard origin is accepted by browsers.
        filter.setInitParameter("allowCredentials", "false");

        environment.jersey().register(new AlwaysDynamicFeature(new DebugFilter()));
        environment.jersey().register(new AlwaysDynamicFeature2(new OptionalFilter()));
        // The authenticator takes SessionService from the injector; the realm string is the one
        // sent in authentication challenges.
        environment.jersey().register(new AuthFilterDynamicFeature(new DotComAuthFilter.Builder<PrincipalEntity>()
                .setAuthenticator(new DotComAuthenticator(injector.getInstance(SessionService.class)))
                .setAuthorizer(new DotComAuthorizor())
                .setRealm("SUPER SECRET STUFF")
                .buildAuthFilter()));

        // Both JSON filters come from the injector so their own bindings are filled in.
        environment.jersey().register(injector.getInstance(JsonResponseFilter.class));
        environment.jersey().register(new DynamicRequestValidationFeature(
                injector.getInstance(JsonRequestFilter.class)));
        environment.jersey().register(new AuthValueFactoryProvider.Binder<>(PrincipalEntity.class));
        environment.jersey().register(injector.getInstance(DotComExceptionMapper.class));


        // The instance is not kept; anything it does happens inside its constructor.
        new QuartzRunner();

        // Issues one account query at startup, so database errors appear while the server is
        // starting.
        primeSystem(injector.getInstance(AlliedService.class));

    }

    private void primeSystem(final AlliedService alliedService) {


        new HibernateTransactionWrapper() {

            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // The HQL names the entity by its simple class name; count(*) gives one row, and
                // uniqueResult returns that count, which is discarded.
                session.createQuery("select count(*) from "+ AccountDbObject.class.getSimpleName()).setMaxResults(1).uniqueResult();
                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Public and static, so the same wiring can be built without starting the server.
     */
    public static Injector createInjector(final com.fenrovex.domain.common.Environment env, boolean debug) {

        // Whatever the caller passes, debug becomes false for PROD and true for every other
        // environment, e.g. LOCAL gives true.
        if (com.fenrovex.domain.common.Environment.PROD.equals(env)) {
            debug = false;
        } else {
            debug = true;
        }

        return Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {

                install(new ClockModule());
                install(new CheckinServiceModule());
                install(new SessionModule());
                install(new AccountServiceModule());
                install(new FilterModule());
                install(new OtpServiceModule());
                install(new NotificationServiceModule());
                install(new DaoExceptionMapperModule());
                install(new SearchModule());
                // These modules receive the environment, so each can choose its settings per
                // deployment.
                install(new AlliedServiceModule(env));
                install(new RisePayModule(env));
                install(new BinListModule(env));
                install(new FacebookModule());
                install(new GoogleAuthModule());
                install(new NotificationUtilsModule(env));

                // Binding the single env instance lets any injected class ask which environment it
                // runs in.
                bind(com.fenrovex.domain.common.Environment.class).toInstance(env);
            }
        });
    }
}

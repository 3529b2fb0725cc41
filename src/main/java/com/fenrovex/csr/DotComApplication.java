/*
 * Boots a Dropwizard service: initialize mounts classpath asset folders as static web paths, and
 * run wires Swagger, resolves the configured environment, builds one Guice injector and registers
 * the health check, the web service, a CORS servlet filter, the request, response and
 * authentication filters and an exception mapper with Jersey. The environment is parsed and handed
 * to EnvironmentHelper before the injector is built, because several modules take it as a
 * constructor argument and the HTTPS connector factory reads it back. Run ends by issuing a count
 * query on the account entity through a Hibernate transaction wrapper.
 */
package com.fenrovex.csr;

import com.fenrovex.account.client.AccountServiceModule;
import com.fenrovex.api.HealthCheckService;
import com.fenrovex.bills.client.BillServiceClientModule;
import com.fenrovex.checkin.service.CheckinServiceModule;
import com.fenrovex.csr.api.CSRWebService;
import com.fenrovex.csr.auth.DotComAuthenticator;
import com.fenrovex.csr.auth.DotComAuthorizor;
import com.fenrovex.csr.filters.DotComAuthFilter;
import com.fenrovex.db.domain.AccountDbObject;
import com.fenrovex.domain.common.PrincipalEntity;
import com.fenrovex.csr.security.service.SessionService;
import com.fenrovex.csr.utils.EnvironmentHelper;
import com.fenrovex.db.dao.exceptions.DaoExceptionMapperModule;
import com.fenrovex.db.dao.exceptions.DotComExceptionMapper;
import com.fenrovex.db.dao.exceptions.EntityDoesNotExistException;
import com.fenrovex.db.dao.exceptions.UnauthorizedException;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.facebook.FacebookModule;
import com.fenrovex.features.AlwaysDynamicFeature;
import com.fenrovex.features.AlwaysDynamicFeature2;
import com.fenrovex.features.AuthFilterDynamicFeature;
import com.fenrovex.features.DynamicRequestValidationFeature;
import com.fenrovex.filters.AccessHiddenSpecFilter;
import com.fenrovex.filters.DebugFilter;
import com.fenrovex.filters.FilterModule;
import com.fenrovex.filters.JsonRequestFilter;
import com.fenrovex.filters.JsonResponseFilter;
import com.fenrovex.filters.OptionalFilter;
import com.fenrovex.googleplus.GoogleAuthModule;
import com.fenrovex.groups.client.GroupServiceClientModule;
import com.fenrovex.image.ImageServiceModule;
import com.fenrovex.instruments.client.InstrumentServiceModule;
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

/**
 * Dropwizard calls initialize before the configuration is parsed and run after it, so bundles
 * belong in initialize and anything needing configuration values belongs in run.
 */
public class DotComApplication extends Application<DotComConfiguration>  {
    public static void main(final String[] args) throws Exception {
        new DotComApplication().run(args);
    }

    @Override
    public void initialize(Bootstrap<DotComConfiguration> bootstrap) {
        // The first bundle keeps the default index file and bundle name; the others pass null for
        // the index file and a distinct name each, because every assets bundle registers its own
        // servlet and two with the same name would clash.
        bootstrap.addBundle(new AssetsBundle("/assets/", "/docs"));
        bootstrap.addBundle(new AssetsBundle("/assets/css","/css",null,"css"));
        bootstrap.addBundle(new AssetsBundle("/assets/fonts","/fonts",null,"fonts"));
        bootstrap.addBundle(new AssetsBundle("/assets/images","/images",null,"images"));
        bootstrap.addBundle(new AssetsBundle("/assets/lang","/lang",null,"lang"));
        bootstrap.addBundle(new AssetsBundle("/assets/lib","/lib",null,"lib"));
    }

    @Override
    public void run(DotComConfiguration configuration, Environment environment) throws SchedulerException {
        // Swagger scans every resource under com.fenrovex once setScan(true) is called.
        // AccessHiddenSpecFilter then applies to each generated spec.
        BeanConfig beanConfig = new BeanConfig();
        beanConfig.setVersion("1.0.2");
        beanConfig.setResourcePackage("com.fenrovex");
        beanConfig.setScan(true);
        FilterFactory.setFilter(new AccessHiddenSpecFilter());

        // valueOf is case-sensitive and throws IllegalArgumentException when the configured text
        // is not exactly a constant name, so a mistyped environment stops startup here.
        com.fenrovex.domain.common.Environment env = com.fenrovex.domain.common.Environment.valueOf(configuration.getEnvironment());
        EnvironmentHelper.init(env);
        // Only LOCAL and DEV expose the Swagger listing endpoints; in other environments the scan
        // above still runs but no spec is served.
        if(com.fenrovex.domain.common.Environment.LOCAL.equals(env)
                || com.fenrovex.domain.common.Environment.DEV.equals(env)){
            environment.jersey().register(ApiListingResource.class);
            environment.jersey().register(SwaggerSerializers.class);
        }

        // Created before any getInstance call below, since the web service, session service,
        // filters and exception mapper all come from this injector so their dependencies are
        // injected.
        Injector injector = createInjector(env, configuration.getDebug());
        environment.jersey().register(new HealthCheckService());
        environment.jersey().register(injector.getInstance(CSRWebService.class));
        // A Jetty servlet filter runs ahead of Jersey; passing true matches this mapping after any
        // filter mappings declared earlier.
        final FilterRegistration.Dynamic filter = environment.servlets().addFilter("CORS", CrossOriginFilter.class);
        //CORS filter applied to all paths
        filter.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true, "/*");
        filter.setInitParameter("allowedMethods", "GET,PUT,POST,DELETE,OPTIONS");
        filter.setInitParameter("allowedOrigins", "*");
        filter.setInitParameter("Access-Control-Allow-Origin", "*");
        filter.setInitParameter("allowedHeaders", "Content-Type,Authorization,X-Requested-With,Content-Length,Accept,Origin");
        // With allowCredentials false the filter omits the credentials header, so browsers will
        // not hand responses to cross-origin requests sent with cookies or credentials.
        filter.setInitParameter("allowCredentials", "false");

        environment.jersey().register(new AlwaysDynamicFeature(new DebugFilter()));
        environment.jersey().register(new AlwaysDynamicFeature2(new OptionalFilter()));

        // Authentication is backed by SessionService from the injector; the principal type
        // PrincipalEntity must match the binder registered below.
        environment.jersey().register(
                new AuthFilterDynamicFeature(
                        new DotComAuthFilter.Builder<PrincipalEntity>()
                                .setAuthenticator(new DotComAuthenticator(injector.getInstance(SessionService.class)))
                                .setAuthorizer(new DotComAuthorizor())
                                .setRealm("SUPER SECRET STUFF")
                                .buildAuthFilter()));

        environment.jersey().register(injector.getInstance(JsonResponseFilter.class));
        environment.jersey().register(new DynamicRequestValidationFeature(injector.getInstance(JsonRequestFilter.class)));

        // Lets resource methods receive the authenticated PrincipalEntity through an @Auth
        // parameter; it has to use the same class as the auth filter's type parameter.
        environment.jersey().register(new AuthValueFactoryProvider.Binder(PrincipalEntity.class));

        environment.jersey().register(injector.getInstance(DotComExceptionMapper.class));

        // No reference is kept, so whatever this contributes happens inside its constructor, after
        // every Jersey registration above.
        new QuartzRunner();

        // Runs last, once the injector exists and every provider is registered.
        primeSystem(injector.getInstance(AlliedService.class));
    }

    /**
     * The count result is discarded; the query only forces a session and database connection to
     * open during startup instead of on the first request.
     */
    private void primeSystem(AlliedService alliedService){
        //Touch database
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(Session session) throws UnauthorizedException, EntityDoesNotExistException {
                // The HQL entity name is derived from the class's simple name, which matches
                // Hibernate's default entity naming, so renaming AccountDbObject keeps the query
                // valid.
                session.createQuery("select count(*) from " + AccountDbObject.class.getSimpleName()).setMaxResults(1).uniqueResult();
                return null;
            }
        }.execute(Void.class);
    }

    /**
     * Public and static so the injector can be built outside run; the environment is the only
     * input any module receives.
     */
    public static Injector createInjector(final com.fenrovex.domain.common.Environment env, boolean debug) {
        if(com.fenrovex.domain.common.Environment.PROD.equals(env)){
            debug = false;
        }else{
            debug = true;
        }

        // Guice fails with a CreationException if two installed modules bind the same key or a
        // needed binding is missing, so adding a module here can break startup.
        return Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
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
                // These environment-aware modules receive env directly rather than reading
                // EnvironmentHelper.
                install(new AlliedServiceModule(env));
                install(new RisePayModule(env));
                install(new BinListModule(env));
                install(new FacebookModule());
                install(new GoogleAuthModule());
                install(new NotificationUtilsModule(env));
                // Binding the instance lets any injected class ask for the current Environment.
                bind(com.fenrovex.domain.common.Environment.class).toInstance(env);

            }
        });
    }
}

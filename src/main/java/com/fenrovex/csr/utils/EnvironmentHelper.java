package com.fenrovex.csr.utils;

import com.fenrovex.domain.common.Environment;

/**
 * Environment helper: Loads the environment that we are running this in, every service should be calling this method to
 * load the current environment
 */
public class EnvironmentHelper {
    /**
     * Defaults to LOCAL, so any code that runs before init sees LOCAL settings.
     */
    private static Environment env = Environment.LOCAL;
    /**
     * Boxed Boolean: the setter accepts null and the getter returns it unchanged, so unboxing the
     * result may throw.
     */
    private static Boolean cardsEnabled = true;

    /**
     * Initializes the current environment, needs to be called at the service start up for each application.
     *
     * @param env
     *            the environment
     */
    public static void init(Environment env) {
        // Replaces the process-wide value; every later caller of getEnvironment sees the new
        // environment.
        EnvironmentHelper.env = env;
    }

    /**
     * Return the current environment we are executing the code.
     * @return the current environment
     */
    public static Environment getEnvironment() {
        return env;
    }

    public static void setCardsEnabled(Boolean cardsEnabled) {
        EnvironmentHelper.cardsEnabled = cardsEnabled;
    }

    public static Boolean getCardsEnabled() {
        return EnvironmentHelper.cardsEnabled;
    }
}

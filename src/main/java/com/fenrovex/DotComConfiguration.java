package com.fenrovex;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.Configuration;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Settings read from the YAML file: the environment name (a constant of
 * com.fenrovex.domain.common.Environment), whether cards are enabled, and the debug flag.
 */
public class DotComConfiguration extends Configuration {

    /**
     * Dropwizard validates the configuration at startup and refuses to start when the environment
     * is missing or empty.
     */
    @NotEmpty
    private String environment;

    /**
     * Stays true when the YAML leaves the key out. Being a Boolean, an explicit null in the YAML
     * can still set it to null.
     */
    private Boolean cardsEnabled = true;

    /**
     * Defaults to false when the key is absent.
     */
    private boolean debug;

    @JsonProperty
    public String getEnvironment() {
        return environment;
    }

    @JsonProperty
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    @JsonProperty
    public Boolean getCardsEnabled() {
        return cardsEnabled;
    }

    @JsonProperty
    public void setCardsEnabled(Boolean cardsEnabled) {
        this.cardsEnabled = cardsEnabled;
    }

    @JsonProperty
    public boolean getDebug() {
        return debug;
    }

    @JsonProperty
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}

package com.fenrovex.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NoAuth
 * Annotation used to optin out of Session Validation.
 * Place on the resource methods, field, paramater or method you do not want to be
 * validated for the HTTP Session.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface NoAuth {}

package com.fenrovex.csr.client;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address typed into a screen: a local part, one "@", and a domain
 * of dot-separated labels ending in a label of at least two letters.
 */
public class EmailValidator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public boolean validate(String email) {
        // A null address is reported invalid rather than throwing.
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }
}

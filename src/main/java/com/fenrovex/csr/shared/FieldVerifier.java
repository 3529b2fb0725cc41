package com.fenrovex.csr.shared;

/**
 * Checks on the fields a CSR types in before they are looked up.
 */
public class FieldVerifier {

    /**
     * A name is valid when it is at least 3 characters long.
     */
    public static boolean isValidName(String name) {
        // Null is invalid rather than throwing. "Bob" (3 characters) passes and "Al" fails; length
        // counts UTF-16 units.
        return name != null && name.length() >= 3;
    }
}

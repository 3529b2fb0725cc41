/*
 * Checks the client's input rules without any server: EmailValidator.validate accepts ordinary
 * addresses and rejects null, empty, dotless domains, doubled at-signs, leading dots, spaces,
 * trailing blanks and one-letter endings, while FieldVerifier.isValidName accepts three characters
 * and rejects two, empty and null.
 */
package com.fenrovex.csr.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovex.csr.shared.FieldVerifier;

import org.junit.Test;

/** The checks the client makes on what a rep types before anything is looked up. */
public class ClientRulesTest {

    @Test
    public void emailAddressesOfTheUsualForm() {
        final EmailValidator validator = new EmailValidator();
        assertTrue(validator.validate("ann@example.com"));
        assertTrue(validator.validate("ann.lee+csr@mail.example.co"));
        // Each bad input is also passed as the assertion message, so a failure names the exact
        // string that was wrongly accepted.
        for (final String bad : new String[] {null, "", "ann@example", "ann.example.com", "ann@@example.com",
                "ann@example.c", ".ann@example.com", "ann lee@example.com", "ann@example.com "}) {
            assertFalse(bad, validator.validate(bad));
        }
    }

    @Test
    public void namesOfAtLeastThreeCharacters() {
        assertTrue(FieldVerifier.isValidName("Ann"));
        assertFalse(FieldVerifier.isValidName("An"));
        assertFalse(FieldVerifier.isValidName(""));
        assertFalse(FieldVerifier.isValidName(null));
    }
}

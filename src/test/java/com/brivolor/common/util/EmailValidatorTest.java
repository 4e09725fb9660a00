/*
 * Checks EmailValidator.isValid on one good address and six bad ones: null, two @s, an empty local
 * part, an undotted domain, an empty label and a trailing dot.
 */
package com.brivolor.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The address rules the sign-up form applies before a subscriber is sent.
 */
public class EmailValidatorTest {

    @Test
    public void acceptsOneAtAndADottedDomainWithNoEmptyPart() {
        assertTrue(EmailValidator.isValid("ann@b.com"));
        String[] invalid = {null, "ann@@b.com", "@b.com", "ann@b", "ann@b..com", "ann@b.com."};
        for (String email : invalid) {
            assertFalse(email, EmailValidator.isValid(email));
        }
    }
}

package com.brivolor.common.util;

public class EmailValidator {

    /**
     * Validates an email address
     *
     * @param email         The email to be validated
     * @return              Validation result
     */
    public static boolean isValid(String email) {
        if (EmptyUtils.isEmpty(email)) {
            return false;
        }

        // The limit -1 keeps trailing empty parts, so "a@" gives an empty second part, "@b" an
        // empty first part and "a@b.com@" three parts; all are rejected below.
        String[] splits = email.split("@", -1);
        if (splits.length != 2) {
            return false;
        }

        if (EmptyUtils.isEmpty(splits[0])) {
            return false;
        }

        if (EmptyUtils.isEmpty(splits[1])) {
            return false;
        }

        // Split the domain part. Ensure at least two parts and none are empty
        String[] domainParts = splits[1].split("\\.");
        // Trailing empty parts are dropped as well, so "b.com." passes this check and is rejected
        // only by the final one.
        if (domainParts.length < 2) {
            return false;
        }

        for (String value : domainParts) {
            if (EmptyUtils.isEmpty(value)) {
                return false;
            }
        }

        // Dot should not be the last character
        return !splits[1].endsWith(".");
    }
}

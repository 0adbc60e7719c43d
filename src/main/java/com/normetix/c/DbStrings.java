/*
 * Exposes an account-column name array taken once, at class initialisation, from
 * SahDataProvider.accountColumns.
 */
package com.normetix.c;

import eu.jalvirix.cordless.db.SahDataProvider;

public final class DbStrings {

    /**
     * Returns the same array reference held in the field, so changes made by a caller are seen by
     * every other caller.
     */
    public static String[] getValues() {
        return values;
    }

    private static String[] values = SahDataProvider.accountColumns;

}

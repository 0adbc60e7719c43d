/*
 * Holds a single process-wide mutable boolean flag that starts out false.
 */
package com.normetix.service;

public final class NotifyFlags {
    public static boolean enabled = false;
}

package com.normetix.models;

/**
 * Information on one SIP call session, as the SIP service lists its calls (PjSipService.getCalls)
 * and the notifier shows the current one. The SIP stack is off in this app, so no call has
 * members read yet.
 */
public class CallNotice {
}

package com.normetix.models;

/**
 * A SIP text message that the notifier shows. The SIP stack is off in this app, so no message has
 * members read yet.
 */
public class MessageNotice {
}

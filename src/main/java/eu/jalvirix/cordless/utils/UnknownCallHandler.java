/*
 * Keeps a process-wide queue of unknown contacts and hands them out one at a time while the
 * address-book reminder setting is on.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;

import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.utils.contacts.UnknownContact;
import eu.jalvirix.cordless.vox.VoxPreferences;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UnknownCallHandler {

    /**
     * Created eagerly when the class loads, so the application instance must already exist for the
     * constructor's context lookup.
     */
    private static UnknownCallHandler instance = new UnknownCallHandler();
    private ConcurrentLinkedQueue<UnknownContact> unknownContacts = null;
    private boolean pending = false;

    private VoxPreferences preferences = null;

    private String lastCaller = "";

    private Context context = null;


    /**
     * Getter for instance of UnknownCallHandler.
     *
     * @return The instance of UnknownCallHandler
     */
    public static UnknownCallHandler getInstance() {
        return instance;
    }

    private UnknownCallHandler() {
        unknownContacts = new ConcurrentLinkedQueue<UnknownContact>();
        context = CordlessApplication.getInstance().getApplicationContext();
        preferences = new VoxPreferences(context);
    }


    public UnknownContact getUnknownContact() {
        // poll removes the head; with the setting off or the queue empty it returns null and
        // leaves the queue intact.
        if (unknownContacts != null && unknownContacts.size() > 0 && preferences != null && true == preferences.getAddressBookReminderSetting()) {
            return unknownContacts.poll();
        }

        return null;
    }

    /**
     * Checks whether unknown contacts are queued.
     *
     * @return
     *  true if there are pending Unknown Contacts
     */
    public boolean hasUnknownContacts() {
        // Ignores the reminder setting, so this can be true while getUnknownContact returns null.
        return unknownContacts != null && unknownContacts.size() > 0;
    }
}

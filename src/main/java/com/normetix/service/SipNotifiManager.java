/*
 * Groups a nested interface whose implementations show and cancel notifications for account
 * registrations, calls, voicemail, missed calls and messages. The interface also has hooks for a
 * service's create and destroy.
 */
package com.normetix.service;

import android.app.Service;
import android.content.ContentValues;

import com.normetix.models.CallNotice;
import com.normetix.models.MessageNotice;
import com.normetix.models.VoiceMailNotice;

import java.util.ArrayList;

public class SipNotifiManager {

    /**
     * Registrations and calls each pair a show method with a matching cancel method, and cancelAll
     * is also declared.
     */
    public interface SipNotifInterface {

        void notifyRegisteredAccounts(Service androidService, ArrayList<Object> accountInfos, boolean searching);

        void cancelRegisters();

        void showNotificationForCall(CallNotice currentCallInfo);

        void cancelCalls();

        void showNotificationForVoiceMail(VoiceMailNotice voiceMailInfo, int i);

        void showNotificationForMissedCall(ContentValues missedCallLog);

        void showNotificationForMessage(MessageNotice msg);

        void cancelAll();

        void onServiceCreate();

        void onServiceDestroy();
    }

}

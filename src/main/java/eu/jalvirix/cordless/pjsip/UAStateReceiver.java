/*
 * Offers getCalls, which returns null rather than any call list.
 */
package eu.jalvirix.cordless.pjsip;

import com.normetix.models.CallNotice;

public class UAStateReceiver {

    public CallNotice[] getCalls() {
        return null;
    }

}

package eu.jalvirix.cordless.pjsip;

import com.normetix.a.a;

public class UAStateReceiver {

    public a[] getCalls() {
        return null;
    }

}

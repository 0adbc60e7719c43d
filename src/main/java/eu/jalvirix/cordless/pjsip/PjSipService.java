/*
 * Holds a started flag and a map of named PjsipModule instances. getCalls returns null, setService
 * ignores its argument, and a module only has to implement setContext.
 */
package eu.jalvirix.cordless.pjsip;

import android.content.Context;

import com.normetix.models.CallNotice;

import eu.jalvirix.cordless.service.SahSipService;

import java.util.HashMap;
import java.util.Map;

public class PjSipService {
    private boolean started = false;
    private Map<String, PjsipModule> modules = new HashMap<String, PjsipModule>();

    public CallNotice[] getCalls() {
        return null;
    }

    public void setService(SahSipService coreService) {

    }

    public interface PjsipModule {

        void setContext(Context context);

    }
}

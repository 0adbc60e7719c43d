package eu.jalvirix.cordless.pjsip;

import android.content.Context;

import com.normetix.a.a;

import eu.jalvirix.cordless.service.SahSipService;

import java.util.HashMap;
import java.util.Map;

public class PjSipService {
    private boolean started = false;
    private Map<String, PjsipModule> modules = new HashMap<String, PjsipModule>();

    public a[] getCalls() {
        return null;
    }

    public void setService(SahSipService coreService) {

    }

    public interface PjsipModule {

        void setContext(Context context);

    }
}

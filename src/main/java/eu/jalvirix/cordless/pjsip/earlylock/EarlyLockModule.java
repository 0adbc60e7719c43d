/*
 * A PjsipModule whose setContext ignores the given context entirely.
 */
package eu.jalvirix.cordless.pjsip.earlylock;

import android.content.Context;

import eu.jalvirix.cordless.pjsip.PjSipService;

public class EarlyLockModule implements PjSipService.PjsipModule {

    @Override
    public void setContext(Context aContext) {
    }

}

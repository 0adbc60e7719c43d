/*
 * Another PjsipModule; its setContext keeps nothing from the supplied context.
 */
package eu.jalvirix.cordless.pjsip.sipclf;

import android.content.Context;

import eu.jalvirix.cordless.pjsip.PjSipService;

public class SipClfModule implements PjSipService.PjsipModule {

    @Override
    public void setContext(Context aContext) {
    }
}

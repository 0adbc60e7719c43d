/*
 * Shows an information screen with the action bar hidden at once, not animated away. Its button
 * pops the back stack to return to the previous screen. The static disableHideAnimation helper
 * turns off the bar's show/hide animation by reflection. It first calls a non-public
 * setShowHideAnimationEnabled(boolean) on the bar's own class. If that fails, it reaches into a
 * wrapped mActionBar field on the superclass, sets its animation flag to false and clears its
 * current show animation. Every failure is swallowed.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VodafoneStationOneFragment extends Fragment {

    /**
     * Set in onAttach and used for the action bar and the button's click listener.
     */
    Activity activity = null;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vodafoneone, container, false);

        final ActionBar actionBar = activity.getActionBar();
        // Runs before the null check; a null bar makes both reflective attempts throw, and both
        // are caught, so nothing breaks.
        disableHideAnimation(actionBar);
        if (actionBar != null) {
            actionBar.hide();
        }

        LinearLayout nextButton = (LinearLayout) v.findViewById(R.id.secondButtonLayout);

        // Goes back by popping the transaction that showed this screen; with an empty back stack
        // nothing happens.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            }
        });

        return v;
    }

    public static void disableHideAnimation(ActionBar actionBar) {
        // disable the show/hide animation through the hidden action bar method
        try {
            // getDeclaredMethod searches only the runtime class itself, so a method declared on a
            // superclass sends control to the fallback.
            Method disableShowAnim = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            disableShowAnim.invoke(actionBar, false);
        } catch (Exception e) {
            // fallback: switch the animation off on the wrapped action bar's fields
            try {
                Field mActionBarField = actionBar.getClass().getSuperclass().getDeclaredField("mActionBar");
                // setAccessible is needed to read the non-public field.
                mActionBarField.setAccessible(true);
                Object icsActionBar = mActionBarField.get(actionBar);

                Field mShowHideAnimationEnabledField = icsActionBar.getClass().getDeclaredField("mShowHideAnimationEnabled");
                mShowHideAnimationEnabledField.setAccessible(true);
                mShowHideAnimationEnabledField.set(icsActionBar, false);

                Field mCurrentShowAnimField = icsActionBar.getClass().getDeclaredField("mCurrentShowAnim");
                mCurrentShowAnimField.setAccessible(true);
                // Clears the stored show animation along with the flag.
                mCurrentShowAnimField.set(icsActionBar, null);
            } catch (Exception e1) {
            }
        }
    }
}

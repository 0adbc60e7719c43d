/*
 * Status and help page that inflates the same layout as SahMyLineHelpFragmentSwipe. It keeps the
 * device FAQ, chat, about and a network speed section, and forwards row clicks to the host
 * activity through OnSahMyLineHelpUKCallbacks. SyncSpeedHelper runs the speed section. Its state
 * is written in onSaveInstanceState under "SYNC_SPEED_BUNDLE" and handed back in onCreateView. An
 * optional "SHOW_DIAGNOSTIC" argument makes the next resume send a local broadcast asking for the
 * diagnostic section.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class SahMyLineHelpFragmentUK extends BaseFragment implements View.OnClickListener
{
    public static interface OnSahMyLineHelpUKCallbacks
    {
        public void onFaqSelected(int submenuId);
        public void onChatClicked();
        public void onAboutClicked();
        public void onTermsClicked();
    }

    /**
     * Read from the "SHOW_DIAGNOSTIC" argument, and stays false when there are no arguments or the
     * key is absent.
     */
    private boolean showDiagnostic = false;
    private Activity activity;
    private OnSahMyLineHelpUKCallbacks callbacks;
    private SyncSpeedHelper syncSpeedHelper;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("SHOW_DIAGNOSTIC"))
        {
            showDiagnostic = getArguments().getBoolean("SHOW_DIAGNOSTIC");
        }
        // The helper is created here so it already exists when onCreateView and onSaveInstanceState(Bundle) use it.
        syncSpeedHelper = new SyncSpeedHelper(getActivity());
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        if (showDiagnostic)
        {
            // Cleared before broadcasting, so later resumes of this instance do not send it again.
            showDiagnostic = false;
            // The broadcast carries no extras, only the action
            // SahMainActSwipe.ACTION_PUSH_DIAGNOSTIC_SECTION.
            Util.sendLocalBroadcast(getActivity(), SahMainActSwipe.ACTION_PUSH_DIAGNOSTIC_SECTION, null);
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        this.activity = activity;
        try
        {
            // The activity must implement OnSahMyLineHelpUKCallbacks, or attaching fails with a
            // ClassCastException that names it.
            callbacks = (OnSahMyLineHelpUKCallbacks) this.activity;
        }
        catch(ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override 
    public void onSaveInstanceState(Bundle outBundle) {
        // Stored under the key that onCreateView reads back. The helper already exists because
        // onCreate built it.
        outBundle.putBundle("SYNC_SPEED_BUNDLE", syncSpeedHelper.getSaveInstanceBundle());
        super.onSaveInstanceState(outBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        // Inflated directly from the same layout that SahMyLineHelpFragmentSwipe uses.
        view = inflater.inflate(R.layout.sah_my_line_help_fragment, container, false);

        ((SaHTextView)view.findViewById(R.id.uk_vox_faq_name)).setText(R.string.my_line_help_app_faq_label);
        view.findViewById(R.id.uk_vox_faq_name_separator).setVisibility(View.VISIBLE);
        view.findViewById(R.id.network_speed_layout).setVisibility(View.VISIBLE);
        // Uses the activity stored in onAttach, so onAttach must have run.
        activity.invalidateOptionsMenu();
        Bundle saveInstanceBundle = null;
        // On a first creation there is no saved state, and initViews receives null.
        if (savedInstanceState != null){
            saveInstanceBundle = savedInstanceState.getBundle("SYNC_SPEED_BUNDLE");
        }

        syncSpeedHelper.initViews(view, saveInstanceBundle);
        setListeners(view);

        // The terms row ends up hidden even though setListeners attached its click listener.
        view.findViewById(R.id.terms_layout).setVisibility(View.GONE);

        
        return view;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.my_line_status__info_label);
    }

    /**
     * Returns a drawable resource id, R.drawable.title_status_info, not a position.
     */
    @Override
    protected int getSubSectionIndex() {
        return R.drawable.title_status_info;
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 0;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }
    
    @Override
    public void onClick(View v)
    {
        // The submenu numbers differ from SahMyLineHelpFragmentSwipe: here the device FAQ row
        // always sends 0.
        switch (v.getId())
        {
            case R.id.vox_faq_layout:
                callbacks.onFaqSelected(0);
                break;
            case R.id.app_faq_layout:
                // Submenu 1 needs both a model of 3 or higher and a corporate line. For example,
                // model 4 on a non-corporate line sends 2.
                if (VoxDynamicObject.getInstance().getModel() >= 3 && CordlessApplication.getInstance().isCorporateLine())
                {
                    callbacks.onFaqSelected(1);
                }
                else
                {
                    callbacks.onFaqSelected(2);
                }
                break;
            case R.id.chat_layout:
                callbacks.onChatClicked();
                break;
            case R.id.about_layout:
                callbacks.onAboutClicked();
                break;
            case R.id.terms_layout:
                callbacks.onTermsClicked();
                break;
        }
    }

    /**
     * Hides the app FAQ, wizard and tutorial rows and attaches click listeners to the other rows.
     * A missing view raises a NullPointerException that is logged, and it skips the remaining
     * steps.
     */
    private void setListeners(View view)
    {
        try
        {
            view.findViewById(R.id.app_faq_layout).setVisibility(View.GONE);
            view.findViewById(R.id.about_layout).setOnClickListener(this);
            view.findViewById(R.id.chat_layout).setOnClickListener(this);
            view.findViewById(R.id.terms_layout).setOnClickListener(this);
            view.findViewById(R.id.vox_faq_layout).setOnClickListener(this);
            
            view.findViewById(R.id.wizard_layout).setVisibility(View.GONE);
            view.findViewById(R.id.tutorial_layout).setVisibility(View.GONE);
        }
        catch (NullPointerException e)
        {
            SahLog.error("SahMyLineHelpFragmentUK", "null pointer in setListeners");
        }
    }

    @Override
    public boolean isActionButtonEnabled()
    {
        return false;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}

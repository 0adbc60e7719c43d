/*
 * Help page of a swipe section with rows for app and device FAQs, chat, tutorial, wizard, about
 * and terms. Row clicks go to the host activity through OnSahMyLineHelpCallbacks. The wizard row
 * is the exception: it starts MainActivity itself. onAttach must run first, because it stores the
 * activity and callbacks that onClick and setListeners use. onCreateView fills the page once, and
 * onResume runs two network checks on every resume to decide whether the wizard row is shown.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.smartathome.ui.tutorial.MainActivity;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.utils.NetworkAvailability;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class SahMyLineHelpFragmentSwipe extends SwipePageFragment  implements View.OnClickListener
{

	public static interface OnSahMyLineHelpCallbacks
	{

		/**
		 * submenuId comes from onClick: 0 for the app FAQ row, and 1 or 2 for the device FAQ row
		 * depending on the device model.
		 */
		public void onFaqSelected(int submenuId);

		public void onChatClicked();
		public void onTutorialClicked();

		public void onAboutClicked();

		public void onTermsClicked();
	}

	private Activity activity;

	private OnSahMyLineHelpCallbacks callbacks;

	private View rootView = null;

	private SaHTextView chatLabelText = null;

	@Override
	public void onClick(View v)
	{
		// Dispatches on the clicked row's id, and ids not listed here are ignored.
		switch (v.getId())
		{
			case R.id.wizard_layout:
				// Unlike every other row, this one is handled locally instead of going to the
				// callbacks, and it passes the "helpWizard" extra as true.
				final Intent wizardIntent = new Intent(activity, MainActivity.class);
				wizardIntent.putExtra("helpWizard", true);
				startActivity(wizardIntent);
				break;
			case R.id.vox_faq_layout:
				// Models of 3 or higher get submenu 2 and lower ones get 1, so for example model 2
				// calls onFaqSelected(1).
				if (VoxDynamicObject.getInstance().getModel() >= 3)
				{
					callbacks.onFaqSelected(2);
				}
				else
				{
					callbacks.onFaqSelected(1);
				}
				break;
			case R.id.app_faq_layout:
				callbacks.onFaqSelected(0);
				break;
			case R.id.tutorial_layout:
				callbacks.onTutorialClicked();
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

	@Override
	public void onAttach(Activity activity)
	{
		this.activity = activity;
		try
		{
			// The cast fails when the activity does not implement the callbacks. The exception is
			// rethrown with the activity's toString(), and super.onAttach is not reached.
			callbacks = (OnSahMyLineHelpCallbacks) this.activity;
		}
		catch(ClassCastException ex) 
		{
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		// A closing page returns the bare view, so the network check, chat label and listeners
		// below are skipped and none of its rows react to clicks.
		if (getIsClosing())
		{
			return rootView;
		}

		// Both checks get the value of Util.mapRegionToOpco(2). The row is made visible when
		// either check returns false, for example when the Wi-Fi check is true but the
		// known-network check is false.
		if (!isNetworkConnected(Util.mapRegionToOpco(2)) || (!isNetworkAvailable(Util.mapRegionToOpco(2))))
		{
			rootView.findViewById(R.id.wizard_layout).setVisibility(View.VISIBLE);
		}

		chatLabelText = (SaHTextView) rootView.findViewById(R.id.chat_labelText);
		chatLabelText.setText(R.string.my_line_chat_label);
		// Corporate lines never see the chat row, though setListeners still attaches its click
		// listener.
		if (CordlessApplication.getInstance().isCorporateLine())
		{
			rootView.findViewById(R.id.chat_layout).setVisibility(View.GONE);
		}

		// This runs after the network check above. setListeners hides the wizard, vox FAQ and
		// tutorial rows, so onResume() is what sets the wizard row's visibility again.
		setListeners(rootView);

		return rootView;
	}

	/**
	 * Attaches this fragment as click listener, sets the app FAQ title and icon, and hides the
	 * device FAQ, wizard and tutorial rows. A NullPointerException from a missing view is caught
	 * and logged. It also skips every step after it, including the chat listener set last.
	 */
	private void setListeners(View view)
	{
		try
		{
			view.findViewById(R.id.app_faq_layout).setOnClickListener(this);
			view.findViewById(R.id.vox_faq_layout).setOnClickListener(this);
			view.findViewById(R.id.wizard_layout).setOnClickListener(this);
			view.findViewById(R.id.tutorial_layout).setOnClickListener(this);
			view.findViewById(R.id.about_layout).setOnClickListener(this);
			view.findViewById(R.id.terms_layout).setOnClickListener(this);

			((SaHTextView) view.findViewById(R.id.faq_app_title)).setText(activity.getResources().getString(R.string.my_line_help_app_faq_label));
			((ImageView) view.findViewById(R.id.faq_app_image)).setImageDrawable(getResources().getDrawable(R.drawable.list_iconbox_help_vox_qa));

			view.findViewById(R.id.vox_faq_layout).setVisibility(View.GONE);
			view.findViewById(R.id.wizard_layout).setVisibility(View.GONE);
			view.findViewById(R.id.tutorial_layout).setVisibility(View.GONE);
			view.findViewById(R.id.chat_layout).setOnClickListener(this);
		}
		catch (NullPointerException e)
		{
			SahLog.error("SahMyLineHelpFrag", "null pointer in setListeners");
		}
	}

	/**
	 * Delegates to NetworkAvailability.isKnownNetworkInRange with the current activity. Together
	 * with isNetworkConnected, which calls isWifiAvailable, it drives the wizard row.
	 */
	public boolean isNetworkAvailable(int NetworkType)
	{
		return NetworkAvailability.isKnownNetworkInRange(getActivity(), NetworkType);
	}

	public boolean isNetworkConnected(int NetworkType)
	{
		return NetworkAvailability.isWifiAvailable(getActivity(), NetworkType);
	}

	@Override
	public String getFragmentTag()
	{
		return "SahMyLineHelpFrag";
	}

	@Override
	public int getContentLayoutResId()
	{
		return R.layout.sah_my_line_help_fragment;
	}

	/**
	 * The page has no menu and no notification area: the menu id is 0, no notification fragment is
	 * built, and both notification flags are false.
	 */
	@Override
	public int getMenuResId()
	{
		return 0;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment contentFrag)
	{
		return null;
	}

	@Override
	public boolean isNotificationAreaAvailable()
	{
		return false;
	}

    @Override
    public boolean isNotificationAreaSlideEnabled()
    {
        return false;
    }

	@Override
	public void onSlideOpen()
	{
	}

	@Override
	public void onSlideClose()
	{
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.my_line_help_label);
	}

	@Override
	public String getSectionTitle()
	{
		return getString(R.string.my_line_help_lists_label);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public int getActionBarMenuBtnType()
	{
		return 0;
	}

	@Override
	public boolean isActionButtonEnabled()
	{
		return false;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Relies on rootView set in onCreateView. A closing page leaves its wizard row unchanged.
        if(!getIsClosing()) {
            // Same rule as in onCreateView, but with both outcomes. If either check fails, the row
            // is shown. If both pass, the row is hidden again, even after an earlier resume showed
            // it.
            if (!isNetworkConnected(Util.mapRegionToOpco(2)) || (!isNetworkAvailable(Util.mapRegionToOpco(2))))
            {
                rootView.findViewById(R.id.wizard_layout).setVisibility(View.VISIBLE);
            }else {
                rootView.findViewById(R.id.wizard_layout).setVisibility(View.GONE);
            }
        }
    }
}

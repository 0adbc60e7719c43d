package eu.jalvirix.cordless.ui.swipe.subsections;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SaHTextView;

/**
 * Notification area of the call log page: the number of missed calls and of voicemails. The call
 * log page shows it while there are any; sliding it closed clears the missed calls.
 */
public class SahNotificationFragmentSwipe extends Fragment
{
	private int missedCalls = 0;
	private int voicemails = 0;
	private boolean voicemailIconShown = false;

	private View missedCallsIcon;
	private SaHTextView missedCallsText;
	private View voicemailIcon;
	private SaHTextView voicemailText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.sah_call_log_notification_fragment, container, false);
		missedCallsIcon = rootView.findViewById(R.id.notification_missed_calls_icon);
		missedCallsText = (SaHTextView) rootView.findViewById(R.id.notification_missed_calls_text);
		voicemailIcon = rootView.findViewById(R.id.notification_voicemail_icon);
		voicemailText = (SaHTextView) rootView.findViewById(R.id.notification_voicemail_text);
		refreshViews();
		return rootView;
	}

	/**
	 * Counts may arrive before the view exists; they are shown once it is created.
	 */
	public void updateNotifications(int missedCalls, int voicemails)
	{
		this.missedCalls = missedCalls;
		this.voicemails = voicemails;
		refreshViews();
	}

	/**
	 * A new voicemail was notified: the voicemail icon is shown even before the count is known.
	 */
	public void showVoiceMailIcon()
	{
		voicemailIconShown = true;
		refreshViews();
	}

	private void refreshViews()
	{
		if (missedCallsText == null)
			return;
		int missedVisibility = missedCalls > 0 ? View.VISIBLE : View.GONE;
		missedCallsIcon.setVisibility(missedVisibility);
		missedCallsText.setVisibility(missedVisibility);
		missedCallsText.setText(getString(R.string.missed_calls, missedCalls));

		voicemailIcon.setVisibility(voicemails > 0 || voicemailIconShown ? View.VISIBLE : View.GONE);
		voicemailText.setVisibility(voicemails > 0 ? View.VISIBLE : View.GONE);
		voicemailText.setText(getString(R.string.voicemails_count, voicemails));
	}
}

/*
 * Shows a two-page dialog for choosing a day code and a 24-hour time, then reports the choice. The
 * Builder collects the fragment manager, listener, start values and cancel setting, and build()
 * freezes them into a picker. show() puts the start values and tag into a new fragment's arguments
 * and hands the listener to that fragment directly. The fragment builds its views in code, and its
 * OK, Cancel and back-press paths all find their receiver through target() before calling it.
 */
package eu.jalvirix.cordless.utils.slidedaytimepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import eu.jalvirix.cordless.R;

/**
 * A dialog with two pages to slide between: a day picker (the seven days, weekdays, weekends,
 * every day) and a 24-hour time picker. OK hands the choice to the listener under the tag given
 * to show.
 */
public class SlideDayTimePicker {

	/**
	 * Copied from the Builder at build(); each show() call creates a new dialog fragment from
	 * these same values.
	 */
	private final FragmentManager fragmentManager;
	private final SlideDayTimeListener listener;
	private final int day;
	private final int hour;
	private final int minute;
	private final boolean cancelable;

	private SlideDayTimePicker(Builder builder) {
		fragmentManager = builder.fragmentManager;
		listener = builder.listener;
		day = builder.day;
		hour = builder.hour;
		minute = builder.minute;
		cancelable = builder.cancelable;
	}

	/**
	 * day, hour, minute and tag go into the fragment's arguments, which survive recreation; the
	 * listener is held by this fragment instance only.
	 */
	public void show(String tag) {
		DayTimeDialogFragment dialog = DayTimeDialogFragment.newInstance(tag, day, hour, minute);
		dialog.listener = listener;
		dialog.setCancelable(cancelable);
		dialog.show(fragmentManager, tag);
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private SlideDayTimeListener listener;
		/**
		 * Defaults show Monday (1) at 00:00, and the dialog can be cancelled by back press or an
		 * outside touch.
		 */
		private int day = 1;
		private int hour = 0;
		private int minute = 0;
		private boolean cancelable = true;

		public Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setListener(SlideDayTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setDay(int day) {
			this.day = day;
			return this;
		}

		public Builder setHour(int hour) {
			this.hour = hour;
			return this;
		}

		public Builder setMinute(int minute) {
			this.minute = minute;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public SlideDayTimePicker build() {
			return new SlideDayTimePicker(this);
		}
	}

	/**
	 * The picker dialog. A recreated dialog finds its listener in the fragment or activity that
	 * hosts it.
	 */
	public static class DayTimeDialogFragment extends DialogFragment {

		private static final String ARG_TAG = "tag";
		private static final String ARG_DAY = "day";
		private static final String ARG_HOUR = "hour";
		private static final String ARG_MINUTE = "minute";
		/**
		 * Label i is shown for picker value i + 1, so values 1 to 7 are the days and 8, 9 and 10
		 * the weekday, weekend and every-day choices the listener receives.
		 */
		private static final int[] DAY_LABELS = new int[] { R.string.phone_section_monday_label,
				R.string.phone_section_tuesday_label, R.string.phone_section_wednesday_label,
				R.string.phone_section_thursday_label, R.string.phone_section_friday_label,
				R.string.phone_section_saturday_label, R.string.phone_section_sunday_label, R.string.wifi_weekdays,
				R.string.wifi_weekends, R.string.wifi_everyday };

		SlideDayTimeListener listener;
		private NumberPicker dayPicker;
		private TimePicker timePicker;

		static DayTimeDialogFragment newInstance(String tag, int day, int hour, int minute) {
			DayTimeDialogFragment fragment = new DayTimeDialogFragment();
			Bundle args = new Bundle();
			args.putString(ARG_TAG, tag);
			args.putInt(ARG_DAY, day);
			args.putInt(ARG_HOUR, hour);
			args.putInt(ARG_MINUTE, minute);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// requestFeature must come before the window gets its content; DialogFragment installs
			// the view returned by onCreateView after this method, so dropping the title here
			// works.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			return dialog;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args = getArguments();
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);

			dayPicker = new NumberPicker(getActivity());
			dayPicker.setId(R.id.dayPicker);
			String[] labels = new String[DAY_LABELS.length];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = getString(DAY_LABELS[i]);
			}
			// NumberPicker needs setDisplayedValues to hold exactly max - min + 1 labels, here 10
			// for values 1 to 10.
			dayPicker.setMinValue(1);
			dayPicker.setMaxValue(labels.length);
			dayPicker.setDisplayedValues(labels);
			dayPicker.setWrapSelectorWheel(false);
			// A stored day outside 1 to 10 is clamped: 0 shows Monday (1), 12 shows every day
			// (10). A missing argument counts as 1.
			dayPicker.setValue(Math.min(Math.max(args.getInt(ARG_DAY, 1), 1), labels.length));

			timePicker = new TimePicker(getActivity());
			timePicker.setId(R.id.timePicker);
			// The 24-hour view keeps getCurrentHour in 0 to 23, the range the listener is given.
			timePicker.setIs24HourView(Boolean.TRUE);
			timePicker.setCurrentHour(args.getInt(ARG_HOUR, 0));
			timePicker.setCurrentMinute(args.getInt(ARG_MINUTE, 0));

			// Each picker sits in its own centring layout, and these two wrappers are the pager's
			// only pages, created once and re-added as the pager asks, so the pickers keep their
			// values across swipes.
			final View[] pages = new View[] { centred(dayPicker), centred(timePicker) };
			CustomViewPager pager = new CustomViewPager(getActivity());
			pager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return pages.length;
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(pages[position]);
					return pages[position];
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
			root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout buttons = new LinearLayout(getActivity());
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			Button cancel = new Button(getActivity());
			cancel.setText(R.string.cancel);
			// dismiss() does not trigger onCancel(DialogInterface), so this button calls the
			// listener's onCancel itself, exactly once.
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SlideDayTimeListener target = target();
					dismiss();
					if (target != null) {
						target.onCancel();
					}
				}
			});
			Button ok = new Button(getActivity());
			ok.setText(R.string.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm();
				}
			});
			// Width 0 with weight 1 on both buttons splits the row into equal halves; the OK
			// button gets its own copy of the params.
			LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			buttons.addView(cancel, half);
			buttons.addView(ok, new LinearLayout.LayoutParams(half));
			root.addView(buttons);
			return root;
		}

		private View centred(View picker) {
			LinearLayout page = new LinearLayout(getActivity());
			page.setGravity(Gravity.CENTER_HORIZONTAL);
			page.addView(picker);
			return page;
		}

		/**
		 * Receiver order: the listener set by show(), then a parent fragment, then the activity,
		 * whichever implements SlideDayTimeListener; with none, null means the result is dropped.
		 */
		private SlideDayTimeListener target() {
			if (listener != null) {
				return listener;
			} else if (getParentFragment() instanceof SlideDayTimeListener) {
				return (SlideDayTimeListener) getParentFragment();
			} else if (getActivity() instanceof SlideDayTimeListener) {
				return (SlideDayTimeListener) getActivity();
			}
			return null;
		}

		/**
		 * Reached on back press or an outside touch while the dialog is cancelable, not from the
		 * Cancel button, whose dismiss() bypasses it.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			SlideDayTimeListener target = target();
			if (target != null) {
				target.onCancel();
			}
		}

		private void confirm() {
			SlideDayTimeListener target = target();
			// clearFocus commits a time still being typed into the picker's text field, so the
			// hour and minute read below include it.
			timePicker.clearFocus();
			dismiss();
			if (target != null) {
				// The tag comes from the arguments, so a recreated dialog reports the same tag
				// that was given to show().
				target.onSlideDayTimeSet(getArguments().getString(ARG_TAG), dayPicker.getValue(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			}
		}
	}
}

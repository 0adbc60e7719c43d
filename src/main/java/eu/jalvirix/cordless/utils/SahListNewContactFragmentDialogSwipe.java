/*
 * One dialog fragment serves two uses, chosen by the integer DIALOG_TYPE argument. Type 0 asks
 * whether a new contact goes to vox or phone; types 1 and 2 offer photo actions, and type 2 also
 * enables delete. The factories write the type into the arguments, and newInstanceWithNumber adds
 * the number and a previous fragment tag. onCreateView picks a layout from the type, and
 * bindClickListeners attaches one of two shared click listeners, each created on first use. The
 * contact listener reports the number and tag, and the photo listener reports the clicked button
 * id; both dismiss the dialog first.
 */
package eu.jalvirix.cordless.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import eu.jalvirix.cordless.R;

public class SahListNewContactFragmentDialogSwipe extends DialogFragment {

	private OnNewContactDialogListener listener;

	/**
	 * Starts empty and goes back to empty after each contact click. For type 0, onCreateView
	 * replaces it with the DIALOG_NUMBER argument, which reads as null when absent.
	 */
	private String dialogNumber = "";

	/**
	 * Read from PREVIOUS_FRAGMENT_TAG for type 0 and handed back unchanged in both contact
	 * callbacks.
	 */
	private String previousFragmentTag;

	public static final String TAG = SahListNewContactFragmentDialogSwipe.class.getSimpleName();

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment; all state
	 * travels in the arguments.
	 */
	public SahListNewContactFragmentDialogSwipe() {
	}

	/**
	 * Only the type is stored, so for type 0 both the number and the previous tag read back as
	 * null.
	 */
	public static SahListNewContactFragmentDialogSwipe newInstance(int num) {
		SahListNewContactFragmentDialogSwipe f = new SahListNewContactFragmentDialogSwipe();

		Bundle args = createArguments(num);
		f.setArguments(args);

		return f;
	}

	

	public static SahListNewContactFragmentDialogSwipe newInstanceWithNumber(int num, String number, String previousFragTag) {
		SahListNewContactFragmentDialogSwipe f = new SahListNewContactFragmentDialogSwipe();

		Bundle args = createArguments(num);

		// These keys must match the ones onCreateView reads.
		args.putString("DIALOG_NUMBER", number);
		
		args.putString("PREVIOUS_FRAGMENT_TAG", previousFragTag);

		f.setArguments(args);
		
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			listener = (OnNewContactDialogListener) activity;
		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()+ " must implement missing listener.");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View inflatedView = null;
		// Stays -1 if reading the arguments throws, and bindClickListeners then takes its default
		// branch and binds nothing.
		int dialogType = -1;
		try {
			// 0: new contact, 1: photo dialog without delete, 2: photo dialog with delete
			dialogType = getArguments().getInt("DIALOG_TYPE", 0);
			// Example: newInstance(2) inflates the photo layout with delete enabled, and
			// newInstance(1) uses the same layout with delete disabled. Any other value leaves no
			// view.
			switch (dialogType) {
			case 0:
				inflatedView = inflater.inflate(R.layout.sah_new_contact_fragment_dialog, container, false);
				this.previousFragmentTag = this.getArguments().getString("PREVIOUS_FRAGMENT_TAG");
				this.dialogNumber = this.getArguments().getString("DIALOG_NUMBER", null);
				break;
			case 1:
				inflatedView = inflater.inflate(R.layout.sah_addphoto_fragment_dialog, container, false);
				Button b = (Button) inflatedView.findViewById(R.id.delete_photo);
				b.setEnabled(false);
				break;
			case 2:
				inflatedView = inflater.inflate(R.layout.sah_addphoto_fragment_dialog, container, false);
				Button del = (Button) inflatedView.findViewById(R.id.delete_photo);
				del.setEnabled(true);
				// Only type 2 sets a text colour; type 1 leaves the disabled button's styling as
				// the layout gives it.
				del.setTextColor(Color.BLACK);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		bindClickListeners(inflatedView, dialogType);
		return inflatedView;
	}

	private void bindClickListeners(View protoView, int dialogType) {

		// These cases mirror onCreateView, so each type binds only buttons its layout contains;
		// delete gets a listener only in type 2.
		switch (dialogType) {
		case 0:
			Button cancel = (Button) protoView.findViewById(R.id.cancel);
			// Cancel shares the contact listener, but its id matches neither branch there, so it
			// only dismisses and clears the number.
			cancel.setOnClickListener(getVoxClickListener());

			Button vox = (Button) protoView.findViewById(R.id.vox);
			vox.setOnClickListener(getVoxClickListener());

			Button phone = (Button) protoView.findViewById(R.id.phone);
			phone.setOnClickListener(getVoxClickListener());
			break;
		case 1:
			Button take_photo = (Button) protoView.findViewById(R.id.take_photo);
			take_photo.setOnClickListener(getNumberClickListener());

			Button gallery = (Button) protoView.findViewById(R.id.gallery);
			gallery.setOnClickListener(getNumberClickListener());
			break;
		case 2:
			Button take_photo2 = (Button) protoView.findViewById(R.id.take_photo);
			take_photo2.setOnClickListener(getNumberClickListener());

			Button gallery2 = (Button) protoView.findViewById(R.id.gallery);
			gallery2.setOnClickListener(getNumberClickListener());

			Button delete_photo = (Button) protoView.findViewById(R.id.delete_photo);
			delete_photo.setOnClickListener(getNumberClickListener());

			break;
		default:
			break;
		}

	}

	private static Bundle createArguments(int num) {
		Bundle retVal = new Bundle();
		if(retVal == null) {
			return null;
		}
		// Same key onCreateView reads, with 0 as the default when it is missing.
		retVal.putInt("DIALOG_TYPE", num);
		return retVal;
	}

	@Override
	public void onDestroyView() {
		// Acts only if a caller has made the fragment retained; nothing in this class does so.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Created once on first use and shared by every type-0 button.
	 */
	private View.OnClickListener voxClickListener;

	private View.OnClickListener getVoxClickListener() {

		if (voxClickListener == null) {
			voxClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					int id = view.getId();

					// The id is read before dismissing, and the callback runs after the dismiss.
					dismiss();

					if ( listener != null ) {
						if (id == R.id.vox) {
							listener.onVoxSelected(dialogNumber, previousFragmentTag);
						} else if (id == R.id.phone) {
							listener.onPhoneSelected(dialogNumber, previousFragmentTag);
						}
					}
					// Cleared after any click, cancel included, so a later callback from this
					// fragment reports an empty number unless onCreateView reads it again.
					dialogNumber = "";
				}
			};
		}

		return voxClickListener;
	}


	private View.OnClickListener numberClickListener;

	private View.OnClickListener getNumberClickListener() {
		if (numberClickListener == null) {
			numberClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					dismiss();
					int id = view.getId();

					if ( listener != null ) {
						// Passes the raw view id, so the host tells take photo, gallery and delete
						// apart by their R.id values.
						listener.onPhotoAction(id);
					}

				}
			};
		}

		return numberClickListener;
	}


	public interface OnNewContactDialogListener {
		public void onVoxSelected(String number, String previousFragmentTag);
		public void onPhoneSelected(String number, String previousFragmentTag);
		public void onPhotoAction(int id);
	}

}

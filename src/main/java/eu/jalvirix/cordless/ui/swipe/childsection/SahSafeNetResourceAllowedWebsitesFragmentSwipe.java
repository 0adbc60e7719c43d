/*
 * Shows a list of web filter profiles, either allowed or blocked sites depending on the flag
 * passed to newInstance, and lets the user append an address typed into a text field or delete a
 * row. The host activity must implement the creation listener. onAttach captures it, onCreate
 * reads the mode from the arguments, and onCreateView fetches the data listener, builds the views
 * and then loads the matching profile list into the adapter. The plus button inserts a new entry
 * through the adapter, and the adapter calls back onMinusClicked to remove one, with lastIndex
 * kept in step on both paths.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.async.SahEmazeWebFilterProfile;
import eu.jalvirix.cordless.smartathome.ui.SahParentalControlAllowedWebsitesAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;

import java.util.List;

/**
 * Fragment that lists the allowed or blocked websites and lets the user
 * add or remove entries.
 */

public class SahSafeNetResourceAllowedWebsitesFragmentSwipe extends BaseFragment
        implements
        SahParentalControlAllowedWebsitesAdapter.ParentalControlAllowedWebsitesAdapterListener {

    /**
     * Supplies the two profile lists, and loadProfiles reads only the one that matches this
     * fragment's mode.
     */
    public interface OnSafeNetResourceAllowedWebsitesListener {

        public List<SahEmazeWebFilterProfile> getAllowedProfiles();

        public List<SahEmazeWebFilterProfile> getBlockedProfiles();
    }

    /**
     * The host activity must implement this, because onAttach casts the activity to it and throws
     * if the cast fails.
     */
    public interface SafeNetResourceAllowedWebsitesFragmentCreationListener {
        public OnSafeNetResourceAllowedWebsitesListener getSafeNetResourceAllowedWebsitesListener();
    }

    /**
     * These fields belong to each instance of this fragment, so every instance keeps its own list
     * and mode.
     */
    private Activity hostActivity;
    private ListView parentalList;
    private SaHEditText editText;
    private SahParentalControlAllowedWebsitesAdapter adapter;
    private List<SahEmazeWebFilterProfile> profiles;
    private ImageView plusButton;
    private SafeNetResourceAllowedWebsitesFragmentCreationListener creationListener;
    private OnSafeNetResourceAllowedWebsitesListener listener;
    private boolean isWhiteList;
    /**
     * Always the negation of isWhiteList, set in onCreate; both flags are passed into every new
     * profile.
     */
    private boolean isBlackList;
    /**
     * Index of the last entry: it is set to size minus one on load, so an empty list gives -1 and
     * the next add targets position 0.
     */
    private int lastIndex;
    private static String keyIsWhiteList = "sIsWhiteList";


    /**
     * The mode travels in the arguments bundle rather than a field, so the fragment must be
     * created here for onCreate to find it.
     */
    public static SahSafeNetResourceAllowedWebsitesFragmentSwipe newInstance(boolean isWhiteList) {
        SahSafeNetResourceAllowedWebsitesFragmentSwipe fragment = new SahSafeNetResourceAllowedWebsitesFragmentSwipe();
        Bundle args = new Bundle();
        args.putBoolean(keyIsWhiteList, isWhiteList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // hostActivity is stored before the cast, so it is set even when the cast fails.
        hostActivity = activity;
        try {
            creationListener = (SafeNetResourceAllowedWebsitesFragmentCreationListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so the failure shows which host lacks the
            // interface.
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWhiteList = getArguments().getBoolean(keyIsWhiteList);
        isBlackList = !isWhiteList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sah_safenet_allowedwebsites_bottom_fragment,
                container, false);
        // Fetched before loadProfiles runs, because loadProfiles reads the lists from this
        // listener.
        listener = creationListener.getSafeNetResourceAllowedWebsitesListener();
        // initViews must run first, since loadProfiles attaches the adapter to the parentalList it
        // finds.
        initViews(rootView);
        loadProfiles();

        return rootView;
    }

    private void initViews(View rootView) {
        parentalList = (ListView) rootView.findViewById(R.id.parental_list);

        editText = (SaHEditText) rootView.findViewById(R.id.name);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text becomes exactly www_check_txt, it is replaced by www_txt and the
                // cursor is moved to the end.
                if (editText.getText().toString().equals(getString(R.string.www_check_txt))) {
                    editText.setText(getString(R.string.www_txt));
                    int pos = editText.getText().length();
                    editText.setSelection(pos);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Puts the cursor after any preset text and forces the soft keyboard open, so typing can
        // start at once.
        int pos = editText.getText().length();
        editText.setSelection(pos);
        editText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) hostActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        editText.requestFocus();


        plusButton = (ImageView) rootView.findViewById(R.id.plus);
        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // For example, with three profiles lastIndex is 2, so the new entry is inserted at
                // position 3.
                addProfile(lastIndex + 1, isBlackList, isWhiteList);
            }
        });
    }

    protected void loadProfiles() {
        if (isWhiteList) {
            profiles = listener.getAllowedProfiles();
        } else {
            profiles = listener.getBlockedProfiles();
        }
        // For example, three profiles give 2 and an empty list gives -1.
        lastIndex = profiles.size() - 1;

        adapter = new SahParentalControlAllowedWebsitesAdapter(hostActivity,
                R.layout.sah_safenet_parental_webfilter_profile_list_item, profiles);
        // Registers this fragment so that a row's minus control reaches onMinusClicked with that
        // row's position.
        adapter.setParentalControlAllowedWebsitesAdapterListener(this);
        parentalList.setAdapter(adapter);

        parentalList.setVisibility(View.VISIBLE);

    }




    /**
     * The plus button passes lastIndex + 1, and lastIndex is set in loadProfiles and kept up to
     * date after adds and removes, so every new entry goes in at the end of the list.
     */
    public void addProfile(int i, boolean blackList, boolean whiteList) {

        // Build a new entry from the address typed in editText
        SahEmazeWebFilterProfile profile = new SahEmazeWebFilterProfile(editText.getText()
                .toString(), false, false, false, whiteList, blackList, false);
        
        // Insert at the top when the list is empty
        if(adapter.getCount() == 0){
            i=0;
        }
        adapter.insert(profile, i);
        // Keeps lastIndex one behind the next append position, and the adapter's own counter is
        // moved with it.
        lastIndex++;
        adapter.incrementCount();

        adapter.notifyDataSetChanged();

        // Resets the field to the www_txt prefix with the cursor at its end, ready for the next
        // address.
        editText.setText(getString(R.string.www_txt));
        int pos = editText.getText().length();
        editText.setSelection(pos);
        editText.setFocusableInTouchMode(true);


    }


    public void removeProfile(int i) {
        // Looks up the entry at the row position and then removes it as an object; lastIndex drops
        // by one so the plus button still appends at the end.
        SahEmazeWebFilterProfile object_i = adapter.getItem(i);
        adapter.remove(object_i);
        lastIndex--;
        adapter.decrementCount();
        adapter.notifyDataSetChanged();
        // Closes the keyboard after a deletion.
        hideKeyboard();
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu item handling to the rest of the usual Android dispatch.
        return false;
    }

    @Override
    public String getTitle() {
        // The title follows the mode read in onCreate.
        return isWhiteList ? getString(R.string.safe_network_allowed_sites_label) : getString(R.string.safe_network_blocked_sites_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 2;
    }

    public void hideKeyboard() {
        // editText is only set in initViews, and this can be called through isActionButtonEnabled
        // before the view exists.
        if (editText != null) {
            ((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    editText.getWindowToken(), 0);

        }

    }

    @Override
    public boolean isActionButtonEnabled() {
        // Trying to hide Native Keyboard
        hideKeyboard();
        // Called for its side effect of closing the keyboard; the action button is always reported
        // as disabled.
        return false;
    }

    @Override
    public void onMinusClicked(int i) {
        // Adapter callback that forwards the clicked row's position for removal.
        removeProfile(i);
    }

}

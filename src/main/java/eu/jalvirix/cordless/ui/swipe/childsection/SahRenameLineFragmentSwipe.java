package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahRenameLineFragmentSwipe extends BaseFragment implements View.OnClickListener {

    /**
     * The simple class name, used as the log tag and also exposed as TAG.
     */
    public static final String logTag = SahRenameLineFragmentSwipe.class.getSimpleName();
    public static final String TAG = logTag;

    private SaHEditText nameEditText;
    private ImageView clearButton;
    private int lineNumber;
    private VoxPreferences voxPreferences;
    private Activity hostActivity;

    /* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View v) {
        // Only the clear icon is registered with this listener (see setupListeners), so other ids
        // do nothing.
        switch (v.getId()) {
            case R.id.custom_line_name_clear:
                nameEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key defaults to 1. With no arguments at all, lineNumber stays 0 until
        // onCreateView resets it.
        Bundle args = getArguments();
        if (args != null) {
            lineNumber = args.getInt("LINE_NUMBER_ARG", 1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        hostActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sah_rename_line_layout, container, false);

        SahLog.debug(logTag, "onCreateView");

        // A saved bundle overrides the value taken from the arguments in onCreate.
        if (savedInstanceState != null) {
            lineNumber = savedInstanceState.getInt("LINE_NUMBER_ARG", 1);
        }
        // only lines 1 and 2 exist; fall back to line 1
        if (lineNumber != 1 && lineNumber != 2) {
            // Example: an argument of 3, or 0 left by missing arguments, ends up as 1.
            lineNumber = 1;
        }

        bindViews(view);
        setupListeners();
        // Preferences must exist before loadLineName reads the stored name just below.
        voxPreferences = new VoxPreferences(hostActivity);
        loadLineName();
        return view;
    }

    private void loadLineName() {

        // The name is read with getReservedString; a null or empty result falls back to the
        // default label for that line number.
        String storedName = voxPreferences.getReservedString(lineNumber);
        String formattedName = "";
        if (TextUtils.isEmpty(storedName)) {
            if (lineNumber == 1) {
                formattedName = getString(R.string.my_line_line1_label);
            } else if (lineNumber == 2) {
                formattedName = getString(R.string.my_line_line2_label);
            }
        } else {
            formattedName = storedName;
        }
        nameEditText.setText(formattedName);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("LINE_NUMBER_ARG", lineNumber);

        super.onSaveInstanceState(outState);
    }

    private void bindViews(View view) {
        nameEditText = (SaHEditText) view.findViewById(R.id.custom_line_name_edittext);
        clearButton = (ImageView) view.findViewById(R.id.custom_line_name_clear);
    }

    private void setupListeners() {
        clearButton.setOnClickListener(this);
    }

    private boolean saveLineName(String lineName) {
        boolean isSaved = false;
        // TextUtils.isEmpty rejects both null and empty text. A name made only of spaces is not
        // empty and is saved as it is.
        if (TextUtils.isEmpty(lineName)) {
            isSaved = false;
        } else {
            voxPreferences.setCustomLineName(lineNumber, lineName);
            isSaved = true;
        }
        return isSaved;
    }

    @Override
    public boolean isActionButtonEnabled() {
        SahLog.debug(logTag, "onMenuItemClicked done");
        // Each call tries to save the current text and shows the error toast when that text is
        // empty, then reports false whatever happened.
        if (!saveLineName(nameEditText.getText().toString())) {
            Toast.makeText(hostActivity, R.string.line_name_error_msg, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_done) {
            SahLog.debug(logTag, "onMenuItemClicked done");
            // The screen is left only after a successful save, and cancel leaves without saving.
            // Every item, known or not, is reported as handled.
            if (!saveLineName(nameEditText.getText().toString())) {
                Toast.makeText(hostActivity, R.string.line_name_error_msg, Toast.LENGTH_SHORT).show();
            } else {
                hostActivity.onBackPressed();
            }
        } else if (item.getItemId() == R.id.menu_item_cancel) {
            hostActivity.onBackPressed();
        }
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings_section_line_name_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 2;
    }

    @Override
    public int getMenuResId() {
        return R.menu.simple_done_cancel_menu;
    }
}

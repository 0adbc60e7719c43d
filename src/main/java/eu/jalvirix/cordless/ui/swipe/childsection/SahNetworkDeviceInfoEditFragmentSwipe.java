/*
 * Lets the user rename a network device and choose its device type from eight tappable entries.
 * onCreateView copies the host name, MAC, type, vendor and icon from the fragment arguments into
 * static fields, binds the views and wires one click listener per type. Each listener updates the
 * shared hostType and selectedImageResId. The done menu item writes name, type and vendor to the
 * device table, updating the row found by MAC or inserting a new one. It then copies the new name
 * and icon into this fragment's arguments and those of the fragment tagged
 * "SahNetworkDevInfoFrag", raises the list fragment's reload flag and pops the back stack.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahNetworkListFragmentSwipe;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.vox.VoxNetworkHost;

public class SahNetworkDeviceInfoEditFragmentSwipe extends BaseFragment {

    /**
     * Set in onAttach and used for the action bar lookup, the keyboard service, the database
     * adapter and the fragment manager. The last two cast it to SahMainActSwipe, so the host must
     * be that activity type.
     */
    private Activity hostActivity;
    /**
     * Static like the device fields below, so every instance of this class shares one copy. The
     * done handler writes into this bundle, which is the one getArguments returned.
     */
    static Bundle arguments = null;
    static String hostName = null;

    // host mac
    static String macAddress = null;

    // host type
    static int hostType = 0;

    // host vendor
    static String vendor = null;
    /**
     * Icon resource passed in under "imageres". It is shown first and used as the fallback
     * whenever no type entry has been tapped.
     */
    static int imageResId = 0;

    // -1 while no device type has been picked
    static int selectedImageResId = -1;

    /**
     * Read three times in the done handler for the update, the logs and both argument bundles.
     */
    SaHEditText deviceNameEdit = null;
    SaHTextView actionBarTitle = null;

    private ImageView deviceImage = null;

    /**
     * One entry per device type: the layout is the tap target, while the matching image and text
     * below carry the highlight.
     */
    private LinearLayout smartphoneLayout = null;
    private LinearLayout defaultLayout = null;
    private LinearLayout desktopLayout = null;
    private LinearLayout consoleLayout = null;
    private LinearLayout laptopLayout = null;
    private LinearLayout printerLayout = null;
    private LinearLayout tabletLayout = null;
    private LinearLayout tvLayout = null;

    private ImageView smartphoneImage = null;
    private ImageView defaultImage = null;
    private ImageView desktopImage = null;
    private ImageView consoleImage = null;
    private ImageView laptopImage = null;
    private ImageView printerImage = null;
    private ImageView tabletImage = null;
    private ImageView tvImage = null;

    private SaHTextView smartphoneText = null;
    private SaHTextView defaultText = null;
    private SaHTextView desktopText = null;
    private SaHTextView consoleText = null;
    private SaHTextView laptopText = null;
    private SaHTextView printerText = null;
    private SaHTextView tabletText = null;
    private SaHTextView tvText = null;

    @Override
    public void onAttach(Activity activity) {
        // Stored before the view is created, because onCreateView reads the action bar through it.
        hostActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.device_info_edit, container, false);

        // Without this the fragment is not offered menu events, and the done item would never
        // reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        // The title view belongs to the activity layout, not this fragment's view, so it is found
        // through hostActivity.
        actionBarTitle = (SaHTextView) hostActivity.findViewById(R.id.actionbar_textView);
        actionBarTitle.setText(R.string.my_network_section_device_info_label);
        hostActivity.invalidateOptionsMenu();

        // A null bundle would throw on the next line. An absent "type" or "imageres" key gives 0
        // from getInt.
        arguments = getArguments();
        hostName = arguments.getString("hostname");
        macAddress = arguments.getString("mac");
        hostType = arguments.getInt("type");
        vendor = arguments.getString("vendor");
        imageResId = arguments.getInt("imageres");
        // Reset on every view creation because the field is static and could still hold a pick
        // from an earlier edit of another device.
        selectedImageResId = -1;

        // Must run before setupTypeListeners and before deviceImage is used below, since both rely
        // on the fields it fills.
        initViews(view);
        setupTypeListeners();


        deviceNameEdit = (SaHEditText) view.findViewById(R.id.device_name);
        deviceNameEdit.setText(hostName);

        // The preview keeps the incoming icon until a type entry is tapped.
        deviceImage.setImageResource(imageResId);


        return view;
    }

    private void initViews(View view) {
        deviceImage = (ImageView) view.findViewById(R.id.device_image);
        
        smartphoneLayout = (LinearLayout) view.findViewById(R.id.smartphone);
        defaultLayout = (LinearLayout) view.findViewById(R.id.defaultt);
        desktopLayout = (LinearLayout) view.findViewById(R.id.desktop);
        consoleLayout = (LinearLayout) view.findViewById(R.id.console);
        laptopLayout = (LinearLayout) view.findViewById(R.id.laptop);
        printerLayout = (LinearLayout) view.findViewById(R.id.printer);
        tabletLayout = (LinearLayout) view.findViewById(R.id.tablet);
        tvLayout = (LinearLayout) view.findViewById(R.id.tv);

        smartphoneImage = (ImageView) view.findViewById(R.id.smartphoneimage);
        defaultImage = (ImageView) view.findViewById(R.id.defaultimage);
        desktopImage = (ImageView) view.findViewById(R.id.desktopimage);
        consoleImage = (ImageView) view.findViewById(R.id.consoleimage);
        laptopImage = (ImageView) view.findViewById(R.id.laptopimage);
        printerImage = (ImageView) view.findViewById(R.id.printerimage);
        tabletImage = (ImageView) view.findViewById(R.id.tabletimage);
        tvImage = (ImageView) view.findViewById(R.id.tvimage);

        defaultText = (SaHTextView) view.findViewById(R.id.defaulttext);
        smartphoneText = (SaHTextView) view.findViewById(R.id.smartphonetext);
        desktopText = (SaHTextView) view.findViewById(R.id.desktoptext);
        consoleText = (SaHTextView) view.findViewById(R.id.consoletext);
        laptopText = (SaHTextView) view.findViewById(R.id.laptoptext);
        printerText = (SaHTextView) view.findViewById(R.id.printertext);
        tabletText = (SaHTextView) view.findViewById(R.id.tablettext);
        tvText = (SaHTextView) view.findViewById(R.id.tvtext);
    }

    // Each type entry highlights itself and stores the chosen icon and host type
    private void setupTypeListeners() {
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                // All eight listeners use this same literal colour for the highlighted label, and
                // resetIconColors restores the user_name_color resource.
                defaultText.setTextColor(-16731958);
                defaultImage.setImageResource(R.drawable.network_list_iconbox_default_active);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_default_active);
                // The preview and the entry show the _active drawable, but the stored id is the
                // plain one. That plain id is what the done handler passes back through the
                // arguments.
                selectedImageResId = R.drawable.network_list_iconbox_default;
                hostType = VoxNetworkHost.HostType.DEFAULT.getHostType();
            }
        });

        smartphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                smartphoneText.setTextColor(-16731958);
                smartphoneImage.setImageResource(R.drawable.network_list_iconbox_smartphone_active);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_smartphone_active);
                selectedImageResId = R.drawable.network_list_iconbox_smartphone;
                // The stored type is whatever HostType.ANDROID reports through getHostType. It is
                // later saved to the table as the device type.
                hostType = VoxNetworkHost.HostType.ANDROID.getHostType();
            }
        });

        desktopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                desktopText.setTextColor(-16731958);
                desktopImage.setImageResource(R.drawable.network_list_iconbox_desktop_active);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_desktop_active);
                selectedImageResId = R.drawable.network_list_iconbox_desktop;
                hostType = VoxNetworkHost.HostType.DESKTOP.getHostType();
            }
        });
        consoleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                consoleText.setTextColor(-16731958);
                consoleImage.setImageResource(R.drawable.network_list_iconbox_gaming_active);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_gaming_active);
                selectedImageResId = R.drawable.network_list_iconbox_gaming;
                hostType = VoxNetworkHost.HostType.CONSOLE.getHostType();
            }
        });
        laptopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                laptopText.setTextColor(-16731958);
                // Here the highlight and the stored icon are the same plain drawable, so on tap
                // this entry changes only its text colour.
                laptopImage.setImageResource(R.drawable.network_list_iconbox_laptop);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_laptop);
                selectedImageResId = R.drawable.network_list_iconbox_laptop;
                hostType = VoxNetworkHost.HostType.LAPTOP.getHostType();
            }
        });
        printerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                printerText.setTextColor(-16731958);
                printerImage.setImageResource(R.drawable.network_list_iconbox_printer_active);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_printer_active);
                selectedImageResId = R.drawable.network_list_iconbox_printer;
                hostType = VoxNetworkHost.HostType.PRINTER.getHostType();
            }
        });
        tabletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                tabletText.setTextColor(-16731958);
                tabletImage.setImageResource(R.drawable.network_list_iconbox_tablet_active);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_tablet_active);
                selectedImageResId = R.drawable.network_list_iconbox_tablet;
                hostType = VoxNetworkHost.HostType.TABLET.getHostType();
            }
        });
        tvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIconColors();
                tvText.setTextColor(-16731958);
                tvImage.setImageResource(R.drawable.network_list_iconbox_tv_active);
                deviceImage.setImageResource(R.drawable.network_list_iconbox_tv_active);
                selectedImageResId = R.drawable.network_list_iconbox_tv;
                hostType = VoxNetworkHost.HostType.TV.getHostType();
            }
        });
    }

    /**
     * Puts all eight entries back to their plain icon and default text colour. Each listener calls
     * it first, so only the tapped entry stays highlighted.
     */
    private void resetIconColors() {
        smartphoneImage.setImageResource(R.drawable.network_list_iconbox_smartphone);
        defaultImage.setImageResource(R.drawable.network_list_iconbox_default);
        desktopImage.setImageResource(R.drawable.network_list_iconbox_desktop);
        consoleImage.setImageResource(R.drawable.network_list_iconbox_gaming);
        laptopImage.setImageResource(R.drawable.network_list_iconbox_laptop);
        printerImage.setImageResource(R.drawable.network_list_iconbox_printer);
        tabletImage.setImageResource(R.drawable.network_list_iconbox_tablet);
        tvImage.setImageResource(R.drawable.network_list_iconbox_tv);

        smartphoneText.setTextColor(getResources().getColor(R.color.user_name_color));
        defaultText.setTextColor(getResources().getColor(R.color.user_name_color));
        desktopText.setTextColor(getResources().getColor(R.color.user_name_color));
        consoleText.setTextColor(getResources().getColor(R.color.user_name_color));
        laptopText.setTextColor(getResources().getColor(R.color.user_name_color));
        printerText.setTextColor(getResources().getColor(R.color.user_name_color));
        tabletText.setTextColor(getResources().getColor(R.color.user_name_color));
        tvText.setTextColor(getResources().getColor(R.color.user_name_color));
    }

    /**
     * Hide sw keyboard
     */
    private void hideKeyboard() {
        // The window token comes from the focused view. With nothing focused there is no input to
        // dismiss, so the call is skipped.
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = hostActivity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean isActionButtonEnabled() {
        // Hides the keyboard as a side effect each time this is queried, and always reports false.
        hideKeyboard();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is handled. Any other item returns false so the host can process it.
        if (item.getItemId() == R.id.menu_item_done) {
            SahLog.debug("NetworkDevInfoEditFrag", "onOptionsItemSelected  menu_item_edit_done_device");
            SahDBAdapter dbAdapter = SahDBAdapter.getInstance(hostActivity);
            Cursor cursor = null;

            // If no adapter is returned, nothing is saved, but the arguments are still updated and
            // the back stack is still popped.
            if (dbAdapter != null) {
                cursor = dbAdapter.queryNetworkDevicesByMac(macAddress);

                // A row matching the MAC is updated in place, keyed by its first column. Otherwise
                // a new row is inserted with the same name, type and vendor.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    SahLog.debug("NetworkDevInfoEditFrag", "old row      " + cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getInt(3) + " " + cursor.getString(4));
                    SahLog.debug("NetworkDevInfoEditFrag", "updated with " + cursor.getInt(0) + " " + macAddress + " " + deviceNameEdit.getText().toString() + " " + hostType + " " + vendor);

                    dbAdapter.updateNetworkDevice(cursor.getInt(0), macAddress, deviceNameEdit.getText().toString(), hostType, vendor);
                }
                else{
                    dbAdapter.insertNetworkDevice(macAddress, deviceNameEdit.getText().toString(), hostType, vendor);                    
                }
            }

            // The cursor is closed on both the update and the insert path. It stays null when the
            // adapter or the query gave none.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            arguments.remove("hostname");
            arguments.putString("hostname", deviceNameEdit.getText().toString());
            // This may store -1 when no type was tapped, and the check below replaces it with the
            // original icon.
            arguments.putInt("imageres", selectedImageResId);

            // Called before the -1 fallback below, but updateFragmentArguments applies its own
            // fallback, so it never writes -1.
            updateFragmentArguments(deviceNameEdit.getText().toString());
           
            // Example: the user only renames the device and taps no type. selectedImageResId stays
            // -1, so "imageres" ends as the original imageResId.
            if (selectedImageResId == -1) {
                arguments.remove("imageres");
                arguments.putInt("imageres", imageResId);
            }
            
            // Dismissed before leaving so the keyboard does not stay over the previous screen.
            hideKeyboard();

            // return to the network list fragment
            FragmentManager fragmentManger = ((SahMainActSwipe)hostActivity).getSupportFragmentManager();
            // With an empty back stack neither the flag nor the pop happens, and this screen stays
            // visible. The flag is set before the pop so it is already raised when the list
            // returns.
            if (fragmentManger.getBackStackEntryCount() > 0) {
                SahNetworkListFragmentSwipe.reloadPending = true;
                fragmentManger.popBackStack();
            }

            return true;
        }

        return false;
    }

    /**
     * Writes the edited name and icon into the existing argument bundle of the fragment tagged
     * "SahNetworkDevInfoFrag". If no fragment has that tag, nothing changes, and a found fragment
     * must have non-null arguments.
     */
    private void updateFragmentArguments(String name) {
        Fragment fragment = ((SahMainActSwipe)hostActivity).getSupportFragmentManager().findFragmentByTag("SahNetworkDevInfoFrag");
        if (fragment != null) {
            fragment.getArguments().putString("hostname", name);
            // Uses the tapped type's plain icon, or the original imageResId when no type was
            // tapped.
            fragment.getArguments().putInt("imageres", (selectedImageResId != -1) ? selectedImageResId : imageResId);
        }
    }

    @Override
    public String getTitle() {
        // Same string that onCreateView puts in the action bar title.
        return getString(R.string.my_network_section_device_info_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public int getMenuResId() {
        return R.menu.simple_done_menu;
    }
}

package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.ui.swipe.subsections.SahContactListFragmentSwipe;
import eu.jalvirix.cordless.ui.swipe.widgets.LoadingView;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.contacts.Contact;
import eu.jalvirix.cordless.utils.contacts.MergedContact;
import eu.jalvirix.cordless.utils.contacts.SahContactsPhone;
import eu.jalvirix.cordless.utils.imagecache.ContactImageLoader;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxContact;

/**
 * Fragment used to search a contact among the merged VOX and phone contacts
 */
public class SahSearchContactFragmentSwipe extends BaseFragment implements TextWatcher, AdapterView.OnItemClickListener,
        SahSearchContactCursorAdapterSwipe.SahSearchContactCursorAdapterListener {

  public static String TAG = "SahSearchContactFragment";

  /**
   * Key in the bundle for the previous fragment which opened this one
   */
  public static String PREVIOUS_FRAGMENT_EXTRA = "EXTRA_PREVIOUS_FRAGMENT";

  /**
   * Keys in the bundle, used to retrieve arguments
   */
  private static String CALL_ACTIVE_KEY = "isCallActive";
  private static String NUMBER_TO_ADD_KEY = "sNumberToAdd";

  /**
   * The opening mode of this fragment: OPENING_MODE_SELECT, OPENING_MODE_CALL or OPENING_MODE_NONE are the values
   */
  private int openingMode;

  /**
   * True if there's a call active, false otherwise
   */
  private boolean callActive;

  /**
   * The number to add, kept in the saved state bundle
   */
  private String numberToAdd;

  /**
   * The ImageLoader to load contacts photo, obtained in the Activity via callback
   */
  private ContactImageLoader contactImageLoader;

  /**
   * The callback that manages this fragment
   */
  private SahContactListFragmentSwipe.SahContactFragmentCallbacks callbacks;

  /**
   * Messages that we want to handle
   */
  private final int MSG_RESULTS_READY = 300;
  private final int MSG_RESULTS_EMPTY = 301;

  /**
   * The tag for the unauthorized state dialog
   */
  private String errorDialogTag = "JUNGO_API_ERROR_FRAG_DLG";

  public final int OPENING_MODE_NONE = 0;
  public final int OPENING_MODE_SELECT = 1;
  public final int OPENING_MODE_CALL = 2;

  /**
   * The activity that manages this fragment, used to get SahDBAdapter instance
   */
  private Activity activity = null;

  /**
   * The view that contains the word to be searched
   */
  private SaHEditText searchEdit = null;

  /**
   * The view that is displayed when no results are displayed
   */
  private SaHTextView noResultsView = null;

  /**
   * The view for the "delete text in search edit" button handling
   */
  private ImageView clearIcon = null;

  /**
   * Flag set while a search is running: text changes don't schedule a new search meanwhile
   */
  private boolean searching = false;

  /**
   * Flag set when a search has run and the loading view still has to be hidden
   */
  private boolean resultsPending = false;

  /**
   * Flag which signals that the adapter still has to be set on the list
   */
  private boolean adapterPending = false;

  /**
   * Flag checked on an unauthorized message before hiding the loading view
   */
  private boolean unauthorizedHandled = false;

  /**
   * Flag set once a delayed search has been fired
   */
  private boolean delayedSearchFired = false;

  /**
   * The ListView in which contact photos+names are displayed
   */
  private ListView contactList = null;

  /**
   * Flag used to rebuild the merged contacts before the next search
   */
  private boolean needsReload = false;

  /**
   * Utility used to query smartphone contacts book
   */
  private SahContactsPhone contactsPhone = null;

  /**
   * The cursor containing the smartphone contacts that match the word searched
   */
  private Cursor contactsCursor = null;

  /**
   * The cursor containing the Favorite contacts that match the word searched
   */
  private Cursor favoritesCursor = null;

  /**
   * The cursor that is result of merging of contactsCursor and favoritesCursor
   */
  private Cursor mergedCursor = null;

  /**
   * The adapter for the contacts smartphone list
   */
  private SahSearchContactCursorAdapterSwipe adapter = null;

  /**
   * The DB adapter used to query the contacts book
   */
  private SahDBAdapter dbAdapter = null;

  /**
   * The loading view shown when loading search results
   */
  private LoadingView loadingView = null;

  /**
   * The root layout of this fragment, used to add/remove loadingView from it
   */
  private LinearLayout rootLayout = null;

  /**
   * Handler used to display search results once they're available
   */
  private Handler uiHandler = new Handler() {

    // The no-argument Handler binds to the Looper of the thread that creates the fragment, so
    // results are handled there. Messages come from the worker thread and from onCursorChanged.
    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
      case MSG_RESULTS_READY:
        if (adapter != null) {
          if (true == resultsPending) {

            // When it is called from the UI thread, runOnUiThread runs the Runnable immediately.
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                hideLoading();
              }
            });
            resultsPending = false;
          } // end if
          if (true == adapterPending) {
            // We need to do stuff on the adapter, so it must not be null
            if (adapter != null) {
              contactList.setAdapter(adapter);
              adapter.notifyDataSetChanged();
            }
            adapterPending = false;
          } // end if
          // The adapter is created on the worker thread, so the first results attach it to the
          // list here on the UI thread. After that it is only notified.
          try {
            // Update the adapter (new data are availables)
            if (contactList != null) {
              if (contactList.getAdapter() == null) {
                contactList.setAdapter(adapter);
              } // end if
            } // end if
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
          if (adapter != null) {
            // Show no data view if needed
            noResultsView.setVisibility((adapter.getCount() > 0) ? View.GONE : View.VISIBLE);

            adapter.notifyDataSetChanged();
          } // end if
        } // end if

        // Restore the fact that we are not searching anymore, now interface's stable
        searching = false;

        // Be sure we close the "function menu" on progress
        activity.closeOptionsMenu();
        break;
      // An empty search word shows neither the list nor the "no results" text.
      case MSG_RESULTS_EMPTY:
        hideLoading();
        // Hide noResultsView
        noResultsView.setVisibility(View.GONE);
        // Hide the list
        contactList.setVisibility(View.GONE);

        // Restore the fact that we are not searching anymore, now interface's stable
        searching = false;
        break;
      // The payload must be null or a Boolean, or the cast throws. The dialog is shown for null or
      // false. The merged contacts are then rebuilt and reloaded without showing the loading view.
      case 401:
        // Unauthorized state message
        if (msg.obj != null ? !((Boolean) msg.obj).booleanValue() : true) {
          // Unauthorized state
          SahCustomAlertDialogSwipe.newInstance(R.string.unauthorized_state_message).show(((FragmentActivity) activity).getSupportFragmentManager(),
                                                                                          errorDialogTag);
        } // end if
        if (false == delayedSearchFired) {
          if (false == unauthorizedHandled) {
            hideLoading();
          } // end if
        } // end if
        // Rebuild the merged contacts on the next load
        needsReload = true;
        // Reload contacts
        loadContacts(true);
        // Reset unauthorizedHandled
        unauthorizedHandled = false;
        break;
      default:
        SahLog.debug(TAG, "ERROR");
        break;
      } // end switch
    } // end handleMessage
  }; // end uiHandler

  /**
   * Fragment static builder
   * 
   * @return A new SahSearchContactFragmentSwipe object
   */
  public static SahSearchContactFragmentSwipe newInstance(boolean isCallActive, String sNumberToAdd) {

    SahSearchContactFragmentSwipe fragment = new SahSearchContactFragmentSwipe();

    Bundle args = new Bundle();
    args.putBoolean(CALL_ACTIVE_KEY, isCallActive);
    // The number is stored only when non-null, so onCreate can tell "no number" from an empty one
    // with containsKey.
    if (sNumberToAdd != null) {
      args.putString(NUMBER_TO_ADD_KEY, sNumberToAdd);
    } // end if
    fragment.setArguments(args);
    return fragment;

  } // end newInstance

  @Override
  public void onAttach(Activity activity) {
    // Initialize objects needed
    this.activity = activity;

    // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
    try {
      // Attaching to an activity without these callbacks fails at once rather than at the first
      // use of callbacks.
      callbacks = (SahContactListFragmentSwipe.SahContactFragmentCallbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement missing listener");
    }

    super.onAttach(activity);
  } // end onAttach

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Instance the DB adapter
    dbAdapter = SahDBAdapter.getInstance(activity);
    // arguments
    Bundle args = getArguments();
    if (args != null) {
      callActive = args.getBoolean(CALL_ACTIVE_KEY, false);
      if (args.containsKey(NUMBER_TO_ADD_KEY)) {
        numberToAdd = args.getString(NUMBER_TO_ADD_KEY, null);
      } // end if
    } // end if
    // A saved state replaces the argument number. Since onSaveInstanceState writes it only when
    // non-null, a null number stays null.
    if (savedInstanceState != null) {
      numberToAdd = savedInstanceState.getString(NUMBER_TO_ADD_KEY, null);
    } // end if
    this.contactsPhone = SahContactsPhone.getInstance();

    super.onCreate(savedInstanceState);
  } // end onCreate

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (numberToAdd != null) {
      outState.putString(NUMBER_TO_ADD_KEY, numberToAdd);
    } // end if
  } // end onSaveInstanceState

  @Override
  public void onResume() {
    // Keep the edit text focused
    searchEdit.requestFocus();
    // Show soft keyboard
    InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    super.onResume();
  } // end onResume

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    view = inflater.inflate(R.layout.sah_search_contact_fragment, container, false);

    // Main layout
    rootLayout = (LinearLayout) view;

    // Get the ListView
    contactList = (ListView) view.findViewById(R.id.contact_list);
    // Add event listener to the list
    contactList.setOnItemClickListener(this);

    // Get the "search" edit text and add the on text change listener
    searchEdit = (SaHEditText) view.findViewById(R.id.search_edit);
    searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    searchEdit.addTextChangedListener(this);
    // Get the noResultsView
    noResultsView = (SaHTextView) view.findViewById(R.id.no_results);

    // OnClick handling for the "clear search text" button
    clearIcon = (ImageView) view.findViewById(R.id.clear_icon);
    clearIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clear the search edit text
        if (searchEdit != null) {
          // Clearing the text goes through afterTextChanged, which schedules an empty search and
          // hides the list.
          searchEdit.getEditableText().clear();
        } // end if
      } // end onClick
    });

    return (view);
  } // end onCreateView

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Load the contact image loader from callbacks
    contactImageLoader = callbacks.getContactImageLoader();

  } // end onActivityCreated

  @Override
  public void
      onItemClick(AdapterView<?> parent, View v, int position, long id) {

    SahLog.debug(TAG, "premuto contact");
    // Get the smartphone contact ID contained into the tag
    long contactId = (Long) v.getTag(R.id.MERGED_SMART_CONTACT_ID);
    // Get the VOX contact ID contained into the tag
    int nContactId = (Integer) v.getTag(R.id.MERGED_VOX_CONTACT_ID);

    // Before opening the contact, be sure IME is closed
    searchEdit.requestFocus();
    InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

    // Open the contact
    callbacks.openContact(openingMode, contactId, nContactId, numberToAdd, true);
  } // end onItemClick

  @Override
  public void afterTextChanged(Editable s) {

    // Load results
    SahLog.debug(TAG, "afterTextChanged CALLED");

    // Debounce: every edit drops the pending search and reschedules it 1000 ms later, so only the
    // last keystroke triggers a search. Typing "a" at 0 ms and "b" at 300 ms gives one search, at
    // 1300 ms. Edits made while a search runs schedule nothing.
    if (false == searching) {
      // Trick handled for delayed searching: set up a message request that should be handled only if user don't type anything more
      delayedSearchHandler.removeMessages(DELAYED_SEARCH_MSG);
      delayedSearchHandler.sendEmptyMessageDelayed(DELAYED_SEARCH_MSG, SEARCH_DELAY_MS);
    } // end if
  } // end afterTextChanged

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  } // end beforeTextChanged

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  } // end onTextChanged

  private final int DELAYED_SEARCH_MSG = 1;
  private final long SEARCH_DELAY_MS = 1000;// milliseconds

  private Handler delayedSearchHandler = new Handler() {
    public void handleMessage(Message msg) {
      if (msg.what == DELAYED_SEARCH_MSG) {
        // Once set, this stays true for the fragment's lifetime. From then on, only the
        // MSG_RESULTS_READY path hides the loading view.
        delayedSearchFired = true;
        // Search contacts
        loadContacts(false);
      }
    } // end handleMessage
  }; // end delayedSearchHandler

  /**
   * Load the contacts (merged list of device/VOX contacts) that match the searched word
   */
  private synchronized void
      loadContacts(final boolean skipLoading) {

    SahLog.debug(TAG, "loadCurrentContactsList CALLED");

    // The loading view is skipped for reloads after a 401 message.
    if (!skipLoading) {
      showLoading();
    }

    // Be sure the no results view is not visible
    noResultsView.setVisibility(View.GONE);

    new Thread(new Runnable() {

      @Override
      public void run() {
        SahLog.debug(TAG, "Thread launched");
        // Prepares a Looper on this new thread because the adapter may be built here in
        // searchContacts, and CursorAdapter creates a Handler for its content observer, which
        // needs one. loop() is never entered, so nothing is dispatched on this thread.
        Looper.prepare();
        searching = true;
        // Both locks are held for the whole rebuild and query. Any other code taking both must
        // take settingsLock before addressBookLock, or the two threads can deadlock.
        synchronized (VoxClient.settingsLock) {
          synchronized (VoxClient.addressBookLock) {
            // First of all, if needed, update the merged contacts in the DB
            if (true == needsReload) {
              // Update local and vox contacts merging
              mergeLocalAndVoxContacts();
              needsReload = false;
            } // end if
            String word = searchEdit.getEditableText().toString();
            // Check if the passed word is empty
            if (true == TextUtils.isEmpty(word)) {
              // Send message for empty search edit
              uiHandler.sendEmptyMessage(MSG_RESULTS_EMPTY);
            } // end if
            else {
              // Search contacts
              searchContacts(word);
              // Send message for available result
              uiHandler.sendEmptyMessage(MSG_RESULTS_READY);
            } // end else
            // This only applies to loads started before any delayed search, such as the reload
            // after a 401 message.
            if (false == delayedSearchFired) {
              activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  hideLoading();
                }
              });
            } // end if
          } // end synch
        }
      }
    }).start();
  } // end loadContacts

  /**
   * Search contacts using the DB adapter and set the favoritesCursor, contactsCursor and the mergedCursor with the query results
   * 
   * @param word The word to search
   */
  private void
      searchContacts(String word) {
    try {
      // Set the flag
      resultsPending = true;
      // Clear every cursor
      mergedCursor = null;
      contactsCursor = null;
      favoritesCursor = null;
      // Search in the favorites
      favoritesCursor = dbAdapter.queryMergedAbFavorites(true, word);
      if (favoritesCursor != null) {
        SahLog.debug(TAG, "Favoriti che mecciano: " + favoritesCursor.getCount());
      }
      // Search in the non-favorite contacts
      contactsCursor = dbAdapter.queryMergedAbNonFavorites(true, word);
      if (contactsCursor != null) {
        SahLog.debug(TAG, "Contatti che mecciano: " + contactsCursor.getCount());
      }
      // Merge the favorites and the contacts cursors
      mergedCursor = new MergeCursor(new Cursor[] { favoritesCursor, contactsCursor });
      // Set the adapter
      if (adapter == null) {
        // The favorites count is the merged position where non-favorites start. With 3 favorites
        // and 5 others, rows 0-2 are favorites, rows 3-7 are the rest, and the sort column is 3.
        adapter = new SahSearchContactCursorAdapterSwipe(activity, mergedCursor, favoritesCursor.getCount(), contactImageLoader, this);
      } // end if
      else {
        // The cursor swap runs on the UI thread because the ListView reads the adapter there.
        // changeCursor also closes the previous cursor.
        final Cursor newCursor = mergedCursor;
        final int sortColumn = favoritesCursor.getCount();
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            adapter.setSortColumn(sortColumn);
            adapter.changeCursor(newCursor);
          }
        });
      } // end else
    } // end try
    catch (Exception e1) {
      e1.printStackTrace();
    } // end catch
  } // end searchContacts

  /**
   * Function that merges smartphone contacts and VOX contacts by "their names" and update the Contacts table of the DB
   */
  private void
      mergeLocalAndVoxContacts() {
    try {
      // Get the contact book in order to update it and the DB one
      if (dbAdapter != null) {
        MergedContact contact = new MergedContact();
        // Be sure that on the merged table there's no data
        dbAdapter.clearMergedContacts();
        // Check if VOX contacts table is empty
        boolean isVoxContactsEmpty = dbAdapter.isVoxContactsEmpty();
        // Get smartphone contacts
        Cursor phoneContactsCursor = contactsPhone.queryContacts(activity);
        Contact smartphoneContact = null;
        Cursor voxContactsCursor = null;
        if (phoneContactsCursor != null) {
          // Scroll the cursor
          while (true == phoneContactsCursor.moveToNext()) {
            // Clear the previous data
            contact.clear();
            // Create the contact
            smartphoneContact = new Contact(activity, phoneContactsCursor);
            // Set the smartphone contact
            contact.setSmartphoneContact(smartphoneContact);

            // If VOX contacts table is not empty, add the VOX contacts with the same name
            if (false == isVoxContactsEmpty) {
              // First get the first and last names of the smartphone contact, and then query merged table for a private VOX contact with the same name
              String names[] = smartphoneContact.getLastFirstNameArray(); // names[0] -> last
              // Query private VOX contacts table to get, if present, the vox contact with the same last and first name of the smartphone one
              voxContactsCursor = dbAdapter.queryVoxContactByName(names[0], names[1]);
              if (voxContactsCursor != null) {
                VoxContact voxContact = null;
                // Add each VOX contact with the same name to the contact
                while (voxContactsCursor.moveToNext()) {
                  // Create the VOX account
                  voxContact = new VoxContact(voxContactsCursor);
                  // Add the VOX contact
                  contact.addVoxContact(voxContact);
                } // end while
                // Close the cursor
                voxContactsCursor.close();
              } // end if
            } // end if
            // Save the DB
            contact.save(dbAdapter);
          } // end while
            // Close the cursor
          phoneContactsCursor.close();
        } // end if
        // This second pass must run after the phone loop, so that only VOX contacts left unmatched
        // are saved on their own.
        if (false == isVoxContactsEmpty) {
          // Iterate between private VOX contacts NOT merged
          voxContactsCursor = dbAdapter.getNotMergedVoxContacts();
          if (voxContactsCursor != null) {
            VoxContact voxContact = null;
            while (voxContactsCursor.moveToNext()) {
              // Clear the contact
              contact.clear();
              // Create the VOX contact
              voxContact = new VoxContact(voxContactsCursor);
              // Save the VOX contact as contact
              contact.addVoxContact(voxContact);
              // Save the DB
              contact.save(dbAdapter);
            } // end while
              // Close the cursor
            voxContactsCursor.close();
          } // end if
        } // end if
      } // end if
    } // end try
    catch (Exception e) {
      e.printStackTrace();
    } // end catch
  } // end mergeLocalAndVoxContacts

  @Override
  public void onPause() {

    this.hideKeyboard();
    super.onPause();
  } // end onPause

  @Override
  public void onDestroy() {
    if (adapter != null) {
      adapter.changeCursor(null);
    }
    super.onDestroy();
  } // end onDestroy

  public void setOpeningMode(int mode) {
    openingMode = mode;
  }

  /**
   * Hide keyboard if shown
   * 
   */
  public void hideKeyboard() {

    if (null != this.searchEdit) {
      // Hide the software keyboard, otherwise it's still shown
      InputMethodManager inputMethodManager = (InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
    } // end if
  } // end hideKeyboard

  @Override
  public boolean canHandleActionButton() {

    // The action bar is hidden only when no call is active.
    if (!this.callActive) {
      requestActionBarHide();
    } // end if
    return (super.canHandleActionButton());
  } // end canHandleActionButton

  @Override
  public boolean isActionButtonEnabled() {
    // Asking whether the button is enabled also hides the keyboard. The button is always reported
    // disabled.
    hideKeyboard();
    return (false);
  } // end isActionButtonEnabled

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return false;
  }

  @Override
  public String getTitle() {
    return getString(R.string.phone_section_contacts_label_upper);
  }

  @Override
  public int getActionBarMenuBtnType() {
    return 1;
  }

  @Override
  public int getMenuResId() {
    return 0;
  }

  @Override
  public void onCursorChanged() {
    // A cursor change refreshes the list the same way new search results do.
    uiHandler.sendEmptyMessage(MSG_RESULTS_READY);
  }

  protected void showLoading() {
    if (loadingView == null) {
      loadingView = new LoadingView(getActivity());
    }

    // addView throws if the view already has a parent, so a second showLoading must not add it
    // again.
    if (loadingView.getParent() == null) {
      rootLayout.addView(loadingView);
    }

    if (contactList != null) {
      contactList.setVisibility(View.GONE);
    }
  }

  protected void hideLoading() {
    // Removing the view only when it is attached makes repeated hide calls harmless.
    if (loadingView != null && loadingView.getParent() != null) {
      rootLayout.removeView(loadingView);
    }

    if (contactList != null) {
      contactList.setVisibility(View.VISIBLE);
    }

  }

} // end SahSearchContactFragmentSwipe

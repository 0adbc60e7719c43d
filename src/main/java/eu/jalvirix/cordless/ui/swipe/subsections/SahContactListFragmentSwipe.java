/*
 * Shows merged address-book contacts in a swipe page: favorites first, then the other contacts,
 * joined into one cursor and bound to a ListView through a sticky-header adapter. Loading runs on
 * a worker thread that holds the vox settings lock and then the address-book lock, can run a merge
 * step first, builds cursors and the adapter in loadContactsFromDb, and posts msgShowAllContacts
 * to the handler. The handler then attaches the adapter, hides the loading view and restores the
 * scroll position. Refreshes reach onEditRequested from resume, from the page becoming visible
 * again after an hour, from the refresh menu or from a local broadcast; it drops the adapter and
 * cursors and starts an address-book sync whose done message makes the handler call
 * loadContacts(true). The host activity must implement SahContactFragmentCallbacks, and clicks go
 * to it.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.smartathome.ui.SahMainActSwipe;
import eu.jalvirix.cordless.smartathome.ui.SahMergedContactCursorAdapter2;
import eu.jalvirix.cordless.smartathome.ui.SahUtils;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.widgets.TopSlidingLayout;
import eu.jalvirix.cordless.utils.SahCustomAlertDialogSwipe;
import eu.jalvirix.cordless.utils.SahListNewContactFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.contacts.MergedContact;
import eu.jalvirix.cordless.utils.contacts.SahContactsPhone;
import eu.jalvirix.cordless.utils.imagecache.ContactImageLoader;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxPreferences;

public class SahContactListFragmentSwipe extends SwipePageFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener
		{
	/*-- Attributes --*/
    public final int listTypeFirst = 1;
    public final int listTypeSecond = 2;
    public static final String TAG = SahContactListFragmentSwipe.class.getSimpleName();
    /**
     * Compile-time constants, because private final with a constant initializer, so they can be
     * handler switch labels; all three values go through the same display branch.
     */
    private final int msgShowAllContacts = 300;
    private final int msgShowStation2Contacts = 301;
    private final int msgShowFavoriteContacts = 302;

    private Cursor contactsCursor = null;
    private Cursor favoritesCursor = null;
    private Cursor mergedCursor = null;
    private SahMergedContactCursorAdapter2 adapter = null;
    private SahDBAdapter dbAdapter = null;
    /**
     * Saved and restored with the instance state; onCreate only reloads from the database on
     * restore when this is 0.
     */
    private int listType = 0;
    private ListView listView = null;
    private boolean sortRule = true;
    private boolean addressBookLoaded = false;
    /**
     * Nothing in this class sets this to true, so the handler normally takes the branch that sets
     * the adapter only if the list has none.
     */
    private boolean  needsAdapterRefresh = false;
    private boolean loading = false;
    /**
     * Set by onEditRequested while a sync is pending, so onActivityCreated skips its own load;
     * cleared once loadContactsFromDb succeeds.
     */
    private boolean needsReload = false;
    /**
     * Together with loading, decides whether the handler hides the loading view.
     */
    private boolean contentReady = true;
    private TopSlidingLayout slidingLayout = null;
    private boolean loadFromSearch = false;
    private SahContactsPhone phoneContacts = null;
    private LinearLayout newContactLayout = null;
    private VoxClient voxClient = null;
    private VoxPreferences voxPreferences = null;
    private FragmentActivity activity = null;
    private int scrollPosition = 0;
    private final String mergeDoneExtra = "eu.jalvirix.cordless.MERGE_AB_DONE";
    private final String scrollPositionExtra = "eu.jalvirix.cordless.SCROLL_POSITION";
    private final String listTypeExtra = "eu.jalvirix.cordless.LIST_TYPE";
    private int openMode;
    private String apiErrorDialogTag = "JUNGO_API_ERROR_FRAG_DLG";
    private MergedContact selectedContact = null;
    private ImageView searchButton;
    private ContactImageLoader contactImageLoader;
    private LocalBroadcastManager localBroadcastManager;
    private SahContactFragmentCallbacks callbacks;
    private VoxClient.MergeContactsRunnable mergeContactsRunnable;
    private PhoneSectionUpdateReceiver updateReceiver;
    /**
     * Static, so any code can force the next loadContactsFromDb to requery every cursor and give
     * the adapter the new merged cursor; cleared after a successful load.
     */
    public static boolean reloadRequested;
    public static boolean resumed = false;
    /**
     * Time of the last handler display pass; onHiddenChanged compares it with the clock to decide
     * on a refresh.
     */
    protected long lastUpdateTime = 0;
    private String previousFragment;
    private String number = null;
    private boolean hideNewContact;
    private boolean addNumberToExisting = false;
    private DialogFragment dialogFragment = null;
    /*-- Attributes end --*/

    /*---------------------------------------------------------------------------*/

    /*-- Override methods --*/
    @Override
    public void onClick(View v)
    {
    	// The new-contact row and the search icon both use this listener, set in setupListeners.
    	switch( v.getId() )
    	{
	    	case R.id.new_contact_layout:
	    		// With vox model 2 a new-contact dialog is shown here; any other model leaves it
	    		// to the host activity.
	    		if (CordlessApplication.getInstance().getVoxModel() == 2)
	    		{
	    			dialogFragment = SahListNewContactFragmentDialogSwipe.newInstanceWithNumber(
							0, null, TAG);
	    			dialogFragment.show(getFragmentManager(), "TAG");
	    		}
	    		else
	    		{
	    			callbacks.onNewContactClick();
	    		}


	    		break;

	    	case R.id.searchContactImageView:
	    		callbacks.onSearchClick(number);
	    		break;
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    	SahLog.debug(TAG, "onItemClick contact");
    	try {
			final boolean isMerged = (Boolean)view.getTag(R.id.MERGED_CONTACT_ID);
			final long smartContactId = (Long)view.getTag(R.id.MERGED_SMART_CONTACT_ID);
			final int addressBookContactId = (Integer)view.getTag(R.id.MERGED_VOX_CONTACT_ID);

			// A merged contact opened while adding a number to an existing contact goes to the
			// merged-contact screen with the pending number. Every other case opens the contact
			// with isEdit false.
			if(isMerged && addNumberToExisting)
			{
				callbacks.openMergedContact(smartContactId, addressBookContactId, number, true, previousFragment);
			}
			else
			{
				callbacks.openContact(openMode, smartContactId, addressBookContactId, number, false);
			}

	} catch (NullPointerException e) {

	}
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the fragment, and
     * messages posted from the loader thread are handled there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            	case msgShowAllContacts:
            	case msgShowStation2Contacts:
            	case msgShowFavoriteContacts:
            		SahLog.debug(TAG, "handler  SHOW_ALL_CONTACTS SHOW_STATION2_CONTACTS SHOW_FAVORITE_CONTACTS ");

            		if (adapter != null)
					{
            			// Hides the loading view only once loadContactsFromDb has set loading and
            			// contentReady. Clearing loading afterwards keeps later messages from
            			// hiding it again.
            			if(loading && contentReady)
            			{
            				activity.runOnUiThread(new Runnable() {
            	                public void run() {
            	                	hideLoading();
            	                }
            	            });

            				loading = false;
            			}

            			if( needsAdapterRefresh )
            			{
            				if( adapter != null)
            				{
            					SahLog.debug(TAG, "handler notifyDataSetChanged");
            					listView.setAdapter(adapter);
            				}

            				needsAdapterRefresh = false;
            			}
            			else
            			{
            				try
            				{
            					if(listView != null && listView.getAdapter() == null)
            					{
            						listView.setAdapter(adapter);
            					}
		                		
		                		SahLog.debug(TAG, "handler setAdapter");
							}
		                	catch (IllegalStateException e)
		                	{
								e.printStackTrace();
							}
            			}
					}

            		lastUpdateTime = System.currentTimeMillis();
            		activity.closeOptionsMenu();

	            	// A saved first-visible position above 0 is restored at the top edge; position
	            	// 0 needs no move.
	            	if(scrollPosition > 0)
	            	{
	            		listView.setSelectionFromTop(scrollPosition, 0);
	            	}

	            	break;

            	case 401:
            		SahLog.debug(TAG, "handler  MSG_ADDRESSBOOK_LOAD_DONE ");

            		// msg.obj is read as a Boolean; null or false shows the unauthorized dialog,
            		// but the update date is still saved and the merged reload still runs.
            		Boolean loadedAB = (Boolean) msg.obj;

            		if(loadedAB == null || loadedAB == false)
            		{
            			SahCustomAlertDialogSwipe.newInstance(R.string.unauthorized_state_message).show(activity.getSupportFragmentManager(), apiErrorDialogTag);
            		}

            		voxPreferences.setAddressBookLastUpdateDate(System.currentTimeMillis());
            		addressBookLoaded = true;
            		loadContacts(true);
            		break;

            	default:
            		SahLog.error(TAG," HANLDER ERROR");
            		break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
    	SahLog.debug(TAG, "onAttach");
    	// The activity is kept for runOnUiThread, preferences and the database adapter; the cast
    	// fails fast if the host is not a FragmentActivity.
    	this.activity = (FragmentActivity) activity;
    	try {
            callbacks = (SahContactFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement missing listener");
        }
    	super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	SahLog.debug(TAG, "onCreate");
    	// When the base reports the page is closing, every field below stays null, including the
    	// broadcast manager and receiver.
    	if(getIsClosing())
			return;

    	localBroadcastManager = CordlessApplication.getInstance().getLocalBroadcastManager();
    	voxClient = VoxClient.getInstance();
    	voxPreferences = new VoxPreferences(activity);
    	sortRule = voxPreferences.getAddressBookSortRule();
    	phoneContacts = SahContactsPhone.getInstance();
        dbAdapter = SahDBAdapter.getInstance(activity);
        updateReceiver = new PhoneSectionUpdateReceiver();
        mergeContactsRunnable = null;

        Bundle bundle = this.getArguments();

        if (bundle != null)
        {
        	number = bundle.getString("number", null);
        	addNumberToExisting = bundle.getBoolean("eu.jalvirix.cordless.EXTRA_ADD_NUMBER_TO_EXISTING_CONTACT", false);
        	// The new-contact row is hidden when adding to an existing contact or when asked to;
        	// open modes 1, 2 and 3 also force it hidden.
        	hideNewContact = addNumberToExisting || bundle.getBoolean("hide_new_contact", false);
        	openMode = bundle.getInt("open_mode", 0);
        	if(openMode == 3 || openMode == 2 || openMode == 1)
        		hideNewContact = true;
        	previousFragment = bundle.getString("PREVIOUS_FRAGMENT");
        }
        else
        {
        	openMode = 0;
        	addNumberToExisting = false;
        	number = null;
        }

        if(savedInstanceState != null)
        {
        	SahLog.debug(TAG, "onCreate - savedInstanceState");
        	listType = savedInstanceState.getInt(listTypeExtra);
        	scrollPosition = savedInstanceState.getInt(scrollPositionExtra);

        	// On restore, if the address book was merged before and the line is not ready, list
        	// type 0 is reloaded from the database at once on this thread. The display message is
        	// then queued for the handler.
        	if(savedInstanceState.getBoolean(mergeDoneExtra))
        	{
        		if(!CordlessApplication.getInstance().isVoxLineReady())
        		{
					switch(listType)
					{
						case 0:
							loadContactsFromDb();
							handler.sendEmptyMessage(msgShowAllContacts);
							break;

						default:
							break;

					}
        		}
        	}
        }
    }

    @Override
    public void onPause()
    {
      resumed = false;
      super.onPause();
      // Pairs with the registration in onResume, so broadcasts only trigger refreshes while the
      // page is resumed.
      localBroadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
	public void onDetach() {

		// Closing and dropping each cursor and the adapter means the next loadContactsFromDb
		// builds them again from null.
		if(contactsCursor != null)
		{
			contactsCursor.close();
			contactsCursor = null;
		}

		if(favoritesCursor != null)
		{
			favoritesCursor.close();
			favoritesCursor = null;
		}

		if(mergedCursor != null)
		{
			mergedCursor.close();
			mergedCursor = null;
		}

		adapter = null;
		super.onDetach();
	}

    @Override
    public void onHiddenChanged(boolean hidden)
    {
    	// With lastUpdateTime still 0, any reveal meets the test, since 0 + 3600000 is far below
    	// the clock. After a display at time T, a reveal refreshes only after T + 3600000 ms, one
    	// hour later.
    	if(!hidden && (lastUpdateTime + 3600000L) < System.currentTimeMillis())
    	{
    		SahLog.debug(TAG, "onHiddenChanged");

    		if(SahUtils.shouldResetConnection())
    		{
    			dialogFragment = SahCustomAlertDialogSwipe.newInstance(R.string.unauthorized_state_message);
    			dialogFragment.show(getFragmentManager(), SahMainActSwipe.UNAUTHORIZED_STATE_FRAG_DLG);
    		}
    		else
    		{
    			onEditRequested();
    		}
    	}

    	super.onHiddenChanged(hidden);
    }

    /** Creates the fragment's layout and binds its views */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	SahLog.debug(TAG, "onCreateView");
        // The base inflates the layout; bindViews then casts its root to TopSlidingLayout, so the
        // layout root must be that type.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);

    	if(hideNewContact)
    		newContactLayout.setVisibility(View.GONE);

    	// The search icon shows only in open mode 1.
    	if(openMode == 1)
    		searchButton.setVisibility(View.VISIBLE);
    	else
    		searchButton.setVisibility(View.GONE);

        setupListeners();
        return view;
    }

    @Override
	public void onSaveInstanceState(Bundle outState)
	{
    	SahLog.debug(TAG, "onSaveInstanceState");
		// Stores whether the address-book load finished, which onCreate reads back to decide on an
		// immediate database reload.
		outState.putBoolean(mergeDoneExtra, addressBookLoaded);
		outState.putInt(listTypeExtra, listType);

		if (listView != null)
			scrollPosition = listView.getFirstVisiblePosition();


		outState.putInt(scrollPositionExtra, scrollPosition);
		super.onSaveInstanceState(outState);
	}

    private void setupListeners()
    {
          listView.setOnItemClickListener(this);
          newContactLayout.setOnClickListener(this);
          searchButton.setOnClickListener(this);
          // Passes the image loader held at this point; onActivityCreated assigns the field from
          // the callbacks.
          attachSlidingList(listView, true, contactImageLoader);
    }

    private void bindViews(View view)
    {
      this.slidingLayout = (TopSlidingLayout) view;
      this.listView = (ListView) view.findViewById(R.id.contact_list);
      this.newContactLayout = (LinearLayout) view
          .findViewById(R.id.new_contact_layout);
      this.searchButton = (ImageView) view.findViewById(R.id.searchContactImageView);

    }

    @Override
    public void onResume()
    {
      SahLog.debug(TAG, "onResume");
      resumed = true;
      super.onResume();

      // Refreshes on each resume while the line is flagged ready and no connection reset is
      // needed; onEditRequested then clears the flag.
      if (CordlessApplication.getInstance().isVoxLineReady() && !SahUtils.shouldResetConnection())
      {
		onEditRequested();
      }

      IntentFilter filter = new IntentFilter();
      filter.addAction("eu.jalvirix.cordless.UPDATE_PHONE_SECTION");
      localBroadcastManager.registerReceiver(updateReceiver, filter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
		  SahLog.debug(TAG, "onActivityCreated");
		  contactImageLoader = callbacks.getContactImageLoader();

		  // Loads without merging on first creation when no sync is pending and the line is not
		  // ready, or whenever a reload is requested through the static flag.
		  if((!needsReload && !CordlessApplication.getInstance().isVoxLineReady()) || reloadRequested)
			  loadContacts(false);

	      super.onActivityCreated(savedInstanceState);
    }

    /*-- Override methods end --*/
    /*---------- Other ----------*/

    /** Loads the contacts on a new thread, optionally merging the address book first */
    public synchronized void loadContacts(final boolean mergeFirst)
    {
		SahLog.debug(SahContactListFragmentSwipe.TAG, "loadCurrentContactsList");

		if(!mergeFirst)
			showLoading();

		new Thread(new Runnable() {
			@Override
			public void run() {
				SahLog.debug(SahContactListFragmentSwipe.TAG, "loadCurrentContactsList Thread launched");
				// Gives the worker thread a Looper so code run on it can create a Handler with no
				// Looper argument; the loop is not started here.
				Looper.prepare();
				// Takes settingsLock before addressBookLock; loadContactsFromDb takes settingsLock
				// again, which Java monitors allow for the thread that already holds it.
				synchronized (VoxClient.settingsLock)
				{
					synchronized (VoxClient.addressBookLock)
					{
						if (mergeFirst)
						{
							mergeContactsRunnable = voxClient.new MergeContactsRunnable(getActivity());
							SahLog.debug(SahContactListFragmentSwipe.TAG, "starting MergeContactsRunnable");

							mergeContactsRunnable.run();
							SahLog.debug(SahContactListFragmentSwipe.TAG, "finished MergeContactsRunnable");

							// Cleared after the merge, though the handler had set it true just
							// before starting this load, so a later instance-state save records
							// false.
							addressBookLoaded = false;
						}

						loadContactsFromDb();

						handler.sendEmptyMessage(msgShowAllContacts);

						// Hides the loading view directly on the UI thread, besides the handler's
						// own check on the loading flag.
						if (!loadFromSearch && contentReady)
						{
							activity.runOnUiThread(new Runnable() {
								public void run() {
									SahLog
											.debug(
													SahContactListFragmentSwipe.TAG,
													"loadCurrentContactsList mLoadFromSearch true");
									hideLoading();
								}
							});
						}
					}
				}
			}
		}).start();
    }

    @Override
    protected void showLoading()
    {
    	SahLog.debug(TAG, "showLoadingView");
    	super.showLoading();

    	// The list is hidden while loading and shown again in hideLoading, so only one of list and
    	// loading view is visible.
    	if(listView != null)
    		listView.setVisibility(View.GONE);
    }

    @Override
    protected void hideLoading()
    {
    	super.hideLoading();

    	if(listView != null)
    		listView.setVisibility(View.VISIBLE);

    }

    private void loadContactsFromDb()
    {
    	SahLog.debug(TAG, "loadAllMergedContacts");

		try {
			// Lets the handler know a load ran, so it can hide the loading view afterwards.
			loading = true;

			synchronized (VoxClient.settingsLock) {
				if (dbAdapter != null)
					dbAdapter.markMergedContacts();
			}

			// Favorite contacts
			if (favoritesCursor == null || reloadRequested)
				favoritesCursor = dbAdapter.queryMergedAbFavorites(sortRule, null);

			if (favoritesCursor != null)
				SahLog.debug(TAG, "Numero favoriti: " + favoritesCursor.getCount());

			// Non favorite contacts
			if (contactsCursor == null || reloadRequested)
				contactsCursor = dbAdapter.queryMergedAbNonFavorites(sortRule,
						null);

			if (contactsCursor != null)
				SahLog.debug(TAG, "Numero contatti: " + contactsCursor.getCount());

			// Favorites come first, so the favorites count is the row where non-favorites begin:
			// with 3 favorites and 10 others, rows 0 to 2 are favorites and rows 3 to 12 are the
			// rest, with section offset 3.
			if (mergedCursor == null || reloadRequested)
				mergedCursor = new MergeCursor(new Cursor[] { favoritesCursor, contactsCursor });

			// Adapter
			if (adapter == null) {
				adapter = new SahMergedContactCursorAdapter2(activity,
						mergedCursor, favoritesCursor.getCount(), contactImageLoader,
						getListStickyHeaderPlugin(), listView);
				SahLog.debug(TAG, "loadAllMergedContacts new adapter");
			} else if(reloadRequested) {
				adapter.setSectionOffset(favoritesCursor.getCount());
				adapter.changeCursor(mergedCursor);
			}

			// Reached only when every step above succeeds; on an exception the flags keep their
			// old values and the stack trace is printed.
			contentReady = true;
			needsReload = false;
			reloadRequested = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

    public void onEditRequested()
    {
      SahLog.debug(TAG, "refresh");
      // Clears the line-ready flag first, so onResume and onCreate stop treating the line as ready
      // until something sets it again.
      CordlessApplication.getInstance().setVoxLineReady(false);

      if (!SahUtils.shouldResetConnection() && voxClient != null)
      {
    	  showLoading();
    	  // Detaches the adapter before its cursors close, so the list does not draw from closed
    	  // cursors.
    	  listView.setAdapter(null);

    	  // Cursors are released only when the adapter holds one; otherwise the existing cursors
    	  // stay and are reused by the next load.
    	  if(adapter != null && adapter.getCursor() != null)
    	  {
    		  adapter.getCursor().close();
    		  adapter = null;

    		  if(contactsCursor != null)
    		  {
    			  contactsCursor.close();
    			  contactsCursor = null;
    		  }

    		  if(mergedCursor != null)
    		  {
    			  mergedCursor.close();
    			  mergedCursor = null;
    		  }

    		  if(favoritesCursor != null)
    		  {
    			  favoritesCursor.close();
    			  favoritesCursor = null;
    		  }
    	  }

          // The sync reports back through the handler, whose done message saves the update date
          // and starts loadContacts(true).
          voxClient.startAddressBookSync(handler);

          // Marks a pending reload so onActivityCreated does not start a second load.
          needsReload = true;
      }
 	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh Button
		switch (item.getItemId()) {
		case R.id.contactlist_refresh_icon:
		case R.id.menu_item_contact_refresh:
			// Both refresh items behave alike: the unauthorized dialog when a reset is needed,
			// otherwise a full refresh.
			if(SahUtils.shouldResetConnection())
    		{
    			dialogFragment = SahCustomAlertDialogSwipe.newInstance(R.string.unauthorized_state_message);
    			dialogFragment.show(getFragmentManager(), SahMainActSwipe.UNAUTHORIZED_STATE_FRAG_DLG);

            }
            else
            {
                onEditRequested();
            }
			break;
		default:
			// Any other menu item opens search with the current number. Every path returns false.
			callbacks.onSearchClick(number);
			return false;
		}
		return false;
	}

    /*-- Inner types --*/
    public interface SahContactListImageLoaderCallback
    {
    	public ContactImageLoader getContactImageLoader();
    }

    /**
     * Must be implemented by the host activity, as onAttach checks; it also supplies the image
     * loader for the list rows.
     */
    public interface SahContactFragmentCallbacks extends SahContactListImageLoaderCallback
    {
    	public void openContact(int openMode, long smartContactId, int androidContactId, String numberStr, boolean isEdit);
    	public void openMergedContact(long smartContactId, int androidContactId, String new_number, boolean contactNotCreated, String previousFragment);
    	public void onSearchClick(String number);
		public void onNewContactClick();
    }

    private class PhoneSectionUpdateReceiver extends BroadcastReceiver
    {

    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
		  // Registered only for this action between onResume and onPause; it applies the same
		  // reset-or-refresh rule as the refresh menu.
		  if (intent.getAction().equals("eu.jalvirix.cordless.UPDATE_PHONE_SECTION"))
		  {
			  if(SahUtils.shouldResetConnection())
	     		{
				  dialogFragment = SahCustomAlertDialogSwipe.newInstance(R.string.unauthorized_state_message);
				  dialogFragment.show(getFragmentManager(), "UNAUTHORIZED_STATE_FRAG_DLG");
	     		}
	     		else
	     		{
	     			onEditRequested();
	     		}
		  }
    	}
    }

    /*-- Overriding base class methods --*/

  	@Override
  	public int getContentLayoutResId() {

  		return R.layout.sah_contact_fragment;
  	}

  	@Override
  	public String getFragmentTag() {

  		return TAG;
  	}

  	@Override
  	public String getTitle() {
  		return getString(R.string.phone_section_contacts_label_upper);
  	}

  	@Override
  	public int getActionBarMenuBtnType() {

  		// Open modes 2 and 3 ask the base for menu button type 1; every other mode uses 0.
  		switch (openMode) {
  		case 2:
  		case 3:
  			return 1;

  		default:
  			return 0;

  		}
  	}

  	@Override
  	public void onSlideClose() {

	}

  	@Override
  	public void onSlideOpen() {

	}

  	@Override
  	public boolean isActionButtonEnabled() {
  		return false;
  	}

  	@Override
  	public int getMenuResId() {
  		return R.menu.in_contact_menu;
  	}

  	@Override
  	public boolean isNotificationAreaAvailable() {
  		return false;
  	}

  	@Override
  	public Fragment createNotificationAreaFragment(Fragment ntfAreaFragment) {
  		return null;
  	}

  	@Override
  	public boolean isNotificationAreaSlideEnabled() {
  		return false;
  	}

  	@Override
  	public String getSectionTitle() {
  		return null;
  	}

	}

/*
 * Shows the favourite hotspots stored by SahDBAdapter in a list and hands a tapped row's latitude,
 * longitude and radius to the hosting activity. onCreateView builds the cursor adapter with no
 * cursor and calls loadFavourites. The loader queries the database off the UI thread, and
 * onLoadFinished swaps the resulting cursor into the adapter. The editMode flag, switched from the
 * options menu, picks the menu and shows each row's remove button. That button deletes the hotspot
 * by its coordinates and reloads the list. The host activity must implement FavMapCallbacks.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;

public class SahFonFavDisplayFragmentSwipe extends BaseFragment
		implements LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	public static final String TAG = SahFonFavDisplayFragmentSwipe.class.getSimpleName();	
	private SahDBAdapter dbAdapter;
	private FragmentActivity activity;
	private FavouriteCursorAdapter adapter;
	private FavMapCallbacks callbacks;	
	private ListView listView = null;
	/**
	 * loadFavourites uses this id both to look up an existing loader and to start one, so both
	 * calls must keep the same value.
	 */
	private final int loaderId = 999;
	/**
	 * Read by the menu methods and by the adapter's newView and bindView; only
	 * onOptionsItemSelected changes it.
	 */
	private boolean editMode = false;
	
	public static SahFonFavDisplayFragmentSwipe getInstance() {
		return new SahFonFavDisplayFragmentSwipe();
	}

	@Override
	public void onAttach(Activity act) {
		this.activity = (FragmentActivity) act;
		try {
			// The host activity must implement FavMapCallbacks; otherwise attaching fails with a
			// ClassCastException that names the activity.
			this.callbacks = (FavMapCallbacks) this.activity;}
		catch (ClassCastException e) {
			throw new ClassCastException(act.toString() + " must implement missing listener");
		}
		super.onAttach(activity);	
	}

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sah_fon_fav_list_layout, container, false);
        SahLog.debug(TAG,"onCreateView");
		// onCreateLoader passes this field to the loader, so it must be set before loadFavourites
		// runs.
		this.dbAdapter =  SahDBAdapter.getInstance(this.activity);
		initListView(rootView);
		// The adapter starts with no cursor, so the list stays empty until onLoadFinished delivers
		// one.
		adapter = new FavouriteCursorAdapter(activity,null, this);
		listView.setAdapter(adapter);
		loadFavourites();
        return rootView;
    }

	/**
	 * A loader that already exists is restarted so it queries again, for example after a removal.
	 * initLoader would only reuse the existing loader.
	 */
	public void loadFavourites()
	{
		LoaderManager lm = getLoaderManager();
        Loader<Cursor> curLoader = lm.getLoader(loaderId);
        if (curLoader != null)
			lm.restartLoader(loaderId, null, this);
		else 
			lm.initLoader(loaderId, null, this);
	}
    
        
    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }


	@Override
	public String getTitle() {
		return getString(R.string.fon_fav_title);
	}

	@Override
	public int getActionBarMenuBtnType() {
		SahLog.debug(TAG, "getActionBarMenuBtnType");
    	SahLog.debug(TAG, "getActionBarMenuBtnType");
    	// Returns 2 while editing and 1 otherwise.
    	return editMode ? 2 : 1;
	}


	@Override
	public int getMenuResId() {
		return editMode ? R.menu.in_fav_fon_edit_menu : R.menu.in_fav_fon_nonedit_menu;
	}


	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// toMarker builds the marker from the coordinates and radius that bindView stored in
			// this row's ViewHolder.
			callbacks.onFavouriteSelected(adapter.toMarker(view));
		}catch(Exception e) {}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		// Done clears edit mode and Edit sets it. Any other item leaves the flag as it is, but the
		// menu and rows are still refreshed and true is returned.
		if(itemId == R.id.menu_item_done)
			editMode = false;
		if(itemId == R.id.menu_item_edit)
			editMode = true;
		requestActionBarMenuResId();
		// Rebinding the rows makes bindView show or hide the remove buttons for the new mode.
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle b) {
		FavouriteLoader loader = new FavouriteLoader(getActivity());
		SahLog.debug(TAG,"onCreateLoader");
		// loadInBackground reads dbAdapter, so setupLoader must run before the loader starts.
		loader.setupLoader(dbAdapter);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		SahLog.debug(TAG,"onLoadFinished");
		// changeCursor also closes the previous cursor, so each reload releases the last query's
		// cursor.
		adapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		SahLog.debug(TAG,"onLoaderReset");
		// Drops the cursor so the adapter stops reading from one the loader no longer owns.
		adapter.changeCursor(null);
		
	}
	
	/**
	 * Static, so it holds no reference to the fragment and gets its database access only through
	 * setupLoader.
	 */
	private static class FavouriteLoader extends AsyncTaskLoader<Cursor>
	{
		private SahDBAdapter dbAdapter;

		public FavouriteLoader(Context context) {
			super(context);
		}
		
		public void setupLoader(SahDBAdapter dbAdapter)
		{
			SahLog.debug(TAG,"setupLoader");
			this.dbAdapter = dbAdapter;
		}

		@Override
		protected void onStartLoading() {
			// Forces a load on every start without keeping a cached result, so each start queries
			// the database again.
			forceLoad();
		}

		@Override
		public Cursor loadInBackground() {
			SahLog.debug(TAG,"loadInBackground");
			return dbAdapter.getFavoriteFonHotspots();
		}
		
	}
    
    /**
     * Besides the row's views, it keeps the bound row's coordinates and radius so that toMarker
     * can read them from a clicked view.
     */
    private class ViewHolder {
		SaHTextView cityCountry;
		SaHTextView address;
		ImageButton removeButton;
		Float latitude;
		Float longitude;
		Float radius;
		int position;
		
	}


    public interface FavMapCallbacks{
		public void onFavouriteSelected(FavouriteMarker marker);
	}
	
	public static class FavouriteMarker {
		
		public float latitude;
		public float longitude;
		public float radius;
		
		FavouriteMarker(float latitude, float longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
		}
	}
    
    private class FavouriteCursorAdapter extends CursorAdapter {

    	/**
    	 * Used to read editMode and to reload the list after a removal.
    	 */
    	private SahFonFavDisplayFragmentSwipe fragment = null;
        private LayoutInflater inflater;
        
        public FavouriteCursorAdapter(Context context, Cursor cursor, SahFonFavDisplayFragmentSwipe fragment) {        	
            // Flags 0 register no content observer, so the list changes only when loadFavourites
            // runs again.
            super(context, cursor,0);
            this.fragment = fragment;
            SahLog.debug(TAG,"CustomCursorAdapter ctor");
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			SahLog.debug(TAG,"newView");
			final View resultView = inflater.inflate(R.layout.sah_fon_fav_list_layout_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.cityCountry = (SaHTextView) resultView.findViewById(R.id.city_country);
            holder.address = (SaHTextView) resultView.findViewById(R.id.address);
            holder.removeButton = (ImageButton) resultView.findViewById(R.id.remove_fav);
            // Sets the first visibility; bindView sets it again because recycled rows can outlive
            // a mode change.
            if(fragment.editMode)
            	holder.removeButton.setVisibility(View.VISIBLE);
            else
            	holder.removeButton.setVisibility(View.GONE);
            resultView.setTag(holder);
            return resultView;
		}
		
		public FavouriteMarker toMarker(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			return new FavouriteMarker(holder.latitude, holder.longitude, holder.radius);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			SahLog.debug(TAG,"bindView");
			ViewHolder holder = (ViewHolder) view.getTag();
			// Columns are read by position: 5 city, 4 country and 3 address. City "Lyon" and
			// country "France" show as "Lyon,France".
			final String city = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(5)));
			final String country = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(4)));
			final String address = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(3)));
			
			holder.cityCountry.setText(city + "," + country);
			holder.address.setText(address);
			holder.position = cursor.getPosition();
			
			
			// The coordinates are final locals, so the click listener below deletes the row bound
			// now, even after the holder is rebound.
			final Float latitude = cursor.getFloat(cursor.getColumnIndex(cursor.getColumnName(1)));
			final Float longitude = cursor.getFloat(cursor.getColumnIndex(cursor.getColumnName(2)));
			Float radius = cursor.getFloat(cursor.getColumnIndex(cursor.getColumnName(6)));
			
			holder.latitude = latitude;
			holder.longitude = longitude;
			holder.radius = radius;
			
			if(fragment.editMode)
            	holder.removeButton.setVisibility(View.VISIBLE);
            else
            	holder.removeButton.setVisibility(View.GONE);
			
			// Each bind replaces the listener on the recycled button, so a click always acts on
			// the row shown.
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The delete runs on the UI thread. The list shows the change only when the
					// restarted loader delivers a new cursor.
					dbAdapter.deleteFonHotspot(latitude, longitude);
					fragment.loadFavourites();
				}
			});
			
			SahLog.debug(TAG,"fav lat = "+latitude+"fav lon = "+longitude);
			
		}
    	
    	
    }

}

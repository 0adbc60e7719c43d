/*
 * Lists the offline maps saved by LocalMapManager with their total size, and lets the user open a
 * map, delete one map or delete them all. onCreateView copies the manager's list into mapInfos,
 * which the ArrayAdapter wraps. In edit mode a row's delete button marks that row in
 * pendingDeletePosition and swaps in a confirm button, and onClick then runs MapDeleteTask for
 * that map. The Empty menu item asks in a dialog and then runs the task with no map, which deletes
 * all maps. The task deletes in the background, then on the UI thread updates mapInfos, the total
 * and the list. The host must implement OfflineMapCallbacks.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SahCustomFragmentDialogSwipe;
import eu.jalvirix.cordless.utils.SahFragmentProgressDialogSwipe;
import eu.jalvirix.cordless.utils.SavedMapInfoHelper;
import eu.jalvirix.cordless.utils.localmaps.LocalMapManager;

import java.util.ArrayList;
import java.util.List;

public class SahFonOfflineMaps extends BaseFragment implements View.OnClickListener, 
AdapterView.OnItemClickListener, SahCustomFragmentDialogSwipe.OnCustomDialogGeneralListener {
		
	private OfflineMapCallbacks callbacks;
	
	/**
	 * Request code given to the delete-all dialog and checked in onCustomDialogButtonClicked to
	 * recognise its result.
	 */
	private static int deleteDialogId = 0;
	private ListView listView;
	private SahFragmentProgressDialogSwipe progressDialog;
	private ArrayAdapter<SavedMapInfoHelper> adapter;
	private boolean editing;
	private LocalMapManager mapManager;
	private List<SavedMapInfoHelper> mapInfos;
	private View rootView;
	/**
	 * -1 means no row awaits confirmation; any other value is the adapter position of the row that
	 * shows its confirm button.
	 */
	private int pendingDeletePosition = -1;
	/**
	 * Lets updateAfterDelete skip view updates when a delete finishes while the fragment is
	 * paused.
	 */
	private boolean resumed;
	

	@Override
	public String getTitle() {
		return getString(R.string.fon_wifi_offline_maps);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 1;
	}

	@Override
	public int getMenuResId() {
		return editing ? R.menu.fon_offline_map_edit_menu : R.menu.simple_edit_menu;
	}
	
	
	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}
	
	@Override
	public void onPause() {
		resumed = false;
		// Dismissing here is safe to repeat: a task that finishes later calls hideProgress again,
		// which does nothing once progressDialog is null.
		hideProgress();
		super.onPause();
	}
	
	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
		int itemId = item.getItemId();
		
		if (itemId == R.id.menu_item_edit) {
			setEditMode(true);
			result = true;
			
		}
		else if (itemId == R.id.menu_item_done) {
			setEditMode(false);
			result = true;
		}
		else if (itemId == R.id.menu_item_empty) {
			// Opens a two-button dialog with deleteDialogId. Its first button leads
			// onCustomDialogButtonClicked to delete every map.
			SahCustomFragmentDialogSwipe.newInstance(SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_TYPE_2_BTN, deleteDialogId, "SahFonOfflineMaps", null, R.string.warning, R.string.offline_map_delete_all_msg, R.string.menu_item_empty, R.string.cancel, 0).show(this.getActivity().getSupportFragmentManager(), "DEL");
			result = true;
		}
		
		// Other items return false so other handlers can take them.
		return result;
	}
	
	@Override
	public boolean canHandleActionButton() {
		// While editing, the action button first calls setEditMode(false), which may only cancel a
		// pending delete, and the base result is inverted.
		if(editing)
		{
			setEditMode(false);
			return super.canHandleActionButton() ? false : true;
		}
		
		return super.canHandleActionButton();
	}


	@Override
	public void onAttach(Activity activity) {
		try {
			this.callbacks = (OfflineMapCallbacks) activity;}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement missing listener");
		}
		super.onAttach(activity);			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.offline_maps, container, false);		
		
		TextView label = (TextView) rootView.findViewById(R.id.totStorageLabel);
		label.setText(String.format(getString(R.string.offline_map_total_size_label),
				LocalMapManager.getStorageSize()));
		
		// The manager is fetched once and kept when the view is recreated.
		if (mapManager==null)
			mapManager = LocalMapManager.getInstance(getActivity(), getActivity().getSupportFragmentManager());
		
		// A copy, changed only on the UI thread: MapDeleteTask makes the manager drop entries from
		// its own list on a background thread. The adapter, built once, keeps this list object.
		if (mapInfos == null)
			mapInfos = new ArrayList<SavedMapInfoHelper>();
		// The list is refilled on each view creation so it matches the manager's current entries.
		mapInfos.clear();
		mapInfos.addAll(mapManager.getSavedMapInfos());
		long totalSize = getTotalMapSize();
		updateTotalSize(rootView, totalSize);
		setupAdapter(mapInfos);
		
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
	
		// Only confirm buttons use this listener, and getView tags each one with its row's map.
		SavedMapInfoHelper mapInfo = (SavedMapInfoHelper) v.getTag();
		if (mapInfo!=null) {
			// Cleared before the task starts so the next rebind shows no confirm button.
			pendingDeletePosition = -1;
			new MapDeleteTask().execute(mapInfo);
			
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows do not open maps while editing; setEditMode also removes this listener in that
		// mode.
		if (!editing) {
			SavedMapInfoHelper item = adapter.getItem(position);
			
			if (callbacks!=null)
				callbacks.onMapSelected(item);		
		}
		
	}
	
	@Override
	public void onCustomDialogButtonClicked(int requestCode, int resultCode, Bundle data) {
		if (deleteDialogId == requestCode) {
			switch(resultCode){
			case SahCustomFragmentDialogSwipe.CUSTOM_DIALOG_LISTENER_DIALOG_BTN1_ID:
				// With no argument, deleteMaps deletes every map and onPostExecute clears the
				// list.
				new MapDeleteTask().execute();			
				break;
			}
		}
	}

	/**
	 * While a delete awaits confirmation, this only cancels it and keeps the mode. So the first
	 * Done tap hides the confirm button and a second tap leaves edit mode.
	 */
	private void setEditMode(boolean on) {
		if (pendingDeletePosition!=-1) {
			pendingDeletePosition = -1;
		}
		else {
			editing = on;
			listView.setOnItemClickListener(editing ? null : this);
			requestActionBarMenuResId();
			requestActionBarMenuType();
		}
		// Rebinds the rows so the delete buttons match the current mode and pending row.
		if (adapter!=null && adapter.getCount()>=0)
			adapter.notifyDataSetChanged();
	}
	
	private long getTotalMapSize() {
		long totalSize = 0;
		if (mapInfos!=null) {
			for (SavedMapInfoHelper mapInfo : mapInfos) {
				totalSize += mapInfo.getMapSize();
			}
		}
		return totalSize;
	}
	
	/**
	 * 1048576 is 1024 × 1024, so 52428800 bytes show as 50.0 megabytes.
	 */
	private void updateTotalSize(View root, long totalSize) {
		final TextView storageValue = (TextView) root.findViewById(R.id.totStorageValue);
		// bytes to megabytes
		storageValue.setText(String.format(getString(R.string.offline_map_size), totalSize/1048576f));
	}
	
	
	private void showProgress() {
		// Only one progress dialog is shown at a time; a second call does nothing.
		if (progressDialog==null) {
			progressDialog = SahFragmentProgressDialogSwipe.newInstance();
			progressDialog.setCancelable(false);
			progressDialog.show(this.getActivity().getSupportFragmentManager(), "prog");
		}
	}
	
	private void hideProgress() {
		if (progressDialog!=null) {
			// Allowing state loss lets the dismissal happen even after the activity has saved its
			// state.
			progressDialog.dismissAllowingStateLoss();
			progressDialog = null;
		}
	}
	

	private void setupAdapter(List<SavedMapInfoHelper> mapInfos) {
		
		if (adapter==null) {
			// Resource id 0 is enough because getView inflates its own layout. The adapter is
			// backed by the given list, so changes to mapInfos appear after notifyDataSetChanged.
			adapter = new ArrayAdapter<SavedMapInfoHelper>(getActivity().getApplication(), 0, mapInfos) {
				
				float MB_TO_BYTES = 1048576f;
				String label;
				// The row group currently showing its confirm button, kept so it can be restored
				// when another row is picked.
				ViewGroup pendingDeleteGroup;
				
				View.OnClickListener deleteClickListener =  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getView tags each delete button with its row position.
						pendingDeletePosition = ((Integer)v.getTag()).intValue();					
						
						// Restores the previous pending row to its delete button, so at most one
						// row shows a confirm button.
						if (pendingDeleteGroup !=null) {
							View deleteBtn = pendingDeleteGroup.findViewById(R.id.delete);
							deleteBtn.setVisibility(View.VISIBLE);
							
							View delConfirmBtn = pendingDeleteGroup.findViewById(R.id.deleteConfirm);
							delConfirmBtn.setVisibility(View.GONE);
						}
							
						v.setVisibility(View.GONE);
						
						pendingDeleteGroup = (ViewGroup)v.getParent();
						View delConfirmBtn = pendingDeleteGroup.findViewById(R.id.deleteConfirm);
						delConfirmBtn.setVisibility(View.VISIBLE);				
					}
				};
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Listeners are attached only when a row is inflated. Recycled rows keep them,
					// and the tags set below point them at the current row.
					if (convertView==null) {
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.offline_map_item, parent, false);
						final View delButton = convertView.findViewById(R.id.delete);
						delButton.setOnClickListener(deleteClickListener);			
						convertView.findViewById(R.id.deleteConfirm).setOnClickListener(SahFonOfflineMaps.this);
					}
					
					if (label==null) {
						// The format string is loaded once, on the first call.
						label = getString(R.string.offline_map_size);
					}
					
					final TextView mapLabel =  (TextView) convertView.findViewById(R.id.mapLabel);
					final TextView mapSize =  (TextView) convertView.findViewById(R.id.mapSize);
					SavedMapInfoHelper item = getItem(position);
					mapLabel.setText(item.getMapName());					
					mapSize.setText(String.format(label, item.getMapSize()/MB_TO_BYTES));		

					View delButtonLayout = convertView.findViewById(R.id.deleteButtonLayout);
					View del = delButtonLayout.findViewById(R.id.delete);
					del.setTag(position);
					View delConfirm =  delButtonLayout.findViewById(R.id.deleteConfirm);
					delConfirm.setTag(item);					
					if (editing) {	
						delButtonLayout.setVisibility(View.VISIBLE);
						// The pending row shows its confirm button in place of the delete button;
						// every other row shows the delete button.
						if (pendingDeletePosition ==  position) {
							del.setVisibility(View.GONE);
							delConfirm.setVisibility(View.VISIBLE);
						}
						else {
							del.setVisibility(View.VISIBLE);
							delConfirm.setVisibility(View.GONE);
						}
					}
					else {
						delButtonLayout.setVisibility(View.GONE);
					}
					
					return convertView;
				}
				
				
			};
		}		
	}
	
	/**
	 * Takes one map to delete that map, or no arguments to delete all maps.
	 */
	private class MapDeleteTask extends AsyncTask<SavedMapInfoHelper, Void, Long> {

		private SavedMapInfoHelper[] deleted;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();		
		}

		@Override
		protected Long doInBackground(SavedMapInfoHelper... infos) {
			// Kept so onPostExecute knows which entry to drop from mapInfos.
			deleted = infos;
			return deleteMaps(infos);
		}

		@Override
		protected void onPostExecute(Long totSize) {
			// Removes only the first map; the task is started with either one map or none.
			if (deleted!=null && deleted.length>0)
				mapInfos.remove(deleted[0]);
			else
				mapInfos.clear();
			updateAfterDelete(getTotalMapSize());
		}
		
		protected Long deleteMaps(SavedMapInfoHelper... infos) {
		
			if (infos!=null && infos.length>0) {
				SavedMapInfoHelper mapInfo = infos[0];
				mapManager.deleteMap(mapInfo);
			}
			else {
				mapManager.deleteAllMaps();
			}
			// mapInfos is updated and the remaining total recomputed in onPostExecute, on the UI thread.
			return null;
		}
		
		protected void updateAfterDelete(Long totalSize) {	
			hideProgress();
			// When the fragment is paused or has no adapter, only the progress dialog is
			// dismissed.
			if (resumed && SahFonOfflineMaps.this.adapter!=null) {
				// pendingDeletePosition is cleared first so that setEditMode really leaves edit
				// mode instead of only cancelling a pending delete.
				if (mapInfos.size()==0) {
					pendingDeletePosition = -1;
					setEditMode(false);
				}
				else
					SahFonOfflineMaps.this.adapter.notifyDataSetChanged();
				updateTotalSize(rootView, totalSize);
			}
		}

	}
	
	public interface OfflineMapCallbacks{
		public void onMapSelected(SavedMapInfoHelper map);
	}
	
}

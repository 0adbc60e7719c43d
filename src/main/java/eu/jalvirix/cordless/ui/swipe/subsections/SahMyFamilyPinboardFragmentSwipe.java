/*
 * Shows the family pinboard as a ListView of VoxPinboardMessage items backed by an inner
 * ArrayAdapter, with an empty view shown when there are no entries. The fragment and the adapter
 * hold the same List, so each change is made on that list and followed by notifyDataSetChanged.
 * The add card appends six fixed sample entries and opens the top notification area, while the
 * menu item menu_item_my_family_add clears the list and closes that area. The activity captured in
 * onAttach is the adapter's context.
 */
package eu.jalvirix.cordless.ui.swipe.subsections;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.SwipePageFragment;
import eu.jalvirix.cordless.ui.swipe.mainsections.SahMyFamilyMainFragment;

import java.util.ArrayList;
import java.util.List;

public class SahMyFamilyPinboardFragmentSwipe extends SwipePageFragment implements View.OnClickListener {

	private final static String logTag = SahMyFamilyPinboardFragmentSwipe.class.getName();

	/**
	 * Linked parent container
	 */
	private SahMyFamilyMainFragment parentContainer;
	private SahMyFamilyTopPinboardFragmentSwipe topFragment;

	private ListView listView;

	/**
	 * Shared by reference with the adapter. A new list is created in each onCreateView, so entries
	 * do not survive a recreated view.
	 */
	private List<VoxPinboardMessage> messages;

	private SahPinboardMessageListAdapter adapter;

	/**
	 * Set in onAttach, which runs before onCreateView, so it is available when the adapter is
	 * built.
	 */
	private FragmentActivity activity;
	private CardView addPinboardButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);

		
		messages = new ArrayList<VoxPinboardMessage>();
		// The adapter receives this very list, so later add and clear calls on messages change
		// what the ListView shows once the adapter is notified.
		adapter = new SahPinboardMessageListAdapter(this.activity, R.layout.sah_pinboard_item, messages);
		//add list of pinboard messages
		listView.setAdapter(adapter);
		//show empty layout when pinboard is empty
		listView.setEmptyView(view.findViewById(R.id.empty_pinboard));

		return view;
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.pinboard_list);
		addPinboardButton = (CardView) view.findViewById(R.id.add_pinboard);
		addPinboardButton.setOnClickListener(this);
	}

	/**
	 * Only appends six identical entries that use the pinboard top label text. It does not notify
	 * the adapter, so callers must call notifyDataSetChanged afterwards.
	 */
	private void onEditRequested() {
		messages.add(new VoxPinboardMessage(getString(R.string.my_family_section_pinboard_top_label), "Today 13:03"));
		messages.add(new VoxPinboardMessage(getString(R.string.my_family_section_pinboard_top_label), "Today 13:03"));
		messages.add(new VoxPinboardMessage(getString(R.string.my_family_section_pinboard_top_label), "Today 13:03"));
		messages.add(new VoxPinboardMessage(getString(R.string.my_family_section_pinboard_top_label), "Today 13:03"));
		messages.add(new VoxPinboardMessage(getString(R.string.my_family_section_pinboard_top_label), "Today 13:03"));
		messages.add(new VoxPinboardMessage(getString(R.string.my_family_section_pinboard_top_label), "Today 13:03"));

	}

	@Override
	public String getFragmentTag() {
		return logTag;
	}

	@Override
	public int getContentLayoutResId() {
		return R.layout.fragment_sah_my_family_pinboard_fragment_swipe;
	}

	@Override
	public boolean isNotificationAreaAvailable() {
		return true;
	}

	public void setParentContainer(SahMyFamilyMainFragment parentContainer) {
		this.parentContainer = parentContainer;
	}

	@Override
	public Fragment createNotificationAreaFragment(Fragment previousFragment) {
		
		// Reuses the fragment the caller passes back, if any, which must be a
		// SahMyFamilyTopPinboardFragmentSwipe or the cast fails. Otherwise a new one is made.
		if (previousFragment == null) {
			topFragment = new SahMyFamilyTopPinboardFragmentSwipe();
		} else {
			topFragment = (SahMyFamilyTopPinboardFragmentSwipe) previousFragment;
		}

		return topFragment;
	}

	@Override
	public boolean isNotificationAreaSlideEnabled() {
		return false;
	}

	@Override
	public void onSlideClose() {
	}

	@Override
	public void onSlideOpen() {
	}

	@Override
	public String getSectionTitle() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getTitle() {
		return getString(R.string.my_family_section_pinboard_title);
	}

	@Override
	public int getActionBarMenuBtnType() {
		return 0;
	}

	@Override
	public int getMenuResId() {
		return R.menu.menu_myfamily_pinboard;
	}

	@Override
	public boolean isActionButtonEnabled() {
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_item_my_family_add:
			// The item with the add id clears the list, and the method returns false whichever
			// item was chosen.
			clearMessages();			
			break;
		}

		return false;
	}

	private void clearMessages() {
		// The list is emptied first and the adapter is then told, so the ListView redraws and the
		// empty view appears.
		messages.clear();		
		((SahPinboardMessageListAdapter) listView.getAdapter()).notifyDataSetChanged();
		closeNotificationArea();
	}
	
	private void addMessageAndRefresh() {
		// Example: starting from an empty list, one click gives six rows and a second click gives
		// twelve; the notification area opens each time.
		onEditRequested();
		((SahPinboardMessageListAdapter) listView.getAdapter()).notifyDataSetChanged();
		openNotificationArea();
	}

	/**
	 * Caches the three child views of one row so that they are looked up once per inflated row.
	 * bindView fills only the text and date views.
	 */
	public class PinboardListItemViewHolder {
		public PinboardListItemViewHolder(View view) {
			this.messageTextView = (TextView) view.findViewById(R.id.pinboard_message_text);
			this.dateTextView = (TextView) view.findViewById(R.id.pinboard_message_date);
			this.photoView = (ImageView) view.findViewById(R.id.pinboard_photo_profile);

		}

		public TextView messageTextView;
		public TextView dateTextView;
		public ImageView photoView;

	}

	/**
	 * A raw ArrayAdapter subclass that also keeps its own reference to the same list, and
	 * overrides getCount and getItem to read that list directly.
	 */
	public class SahPinboardMessageListAdapter extends ArrayAdapter {

		private List<VoxPinboardMessage> messages;
		private Context context;

		/**
		 * Reassigned on every getView call, so it holds only the holder of the row bound last.
		 */
		private PinboardListItemViewHolder viewHolder;
		private int layoutResId;

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		public SahPinboardMessageListAdapter(Context context, int layoutResId, List<VoxPinboardMessage> messages) {
			super(context, layoutResId, messages);

			this.messages = messages;
			this.context = context;
			this.layoutResId = layoutResId;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated and given a holder as its tag only when no recycled view is
			// passed in; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {

				// inflate the layout
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(layoutResId, parent, false);

				viewHolder = new PinboardListItemViewHolder(convertView);

				// store the holder with the view.
				convertView.setTag(viewHolder);
			}

			viewHolder = (PinboardListItemViewHolder) convertView.getTag();

			bindView(position, viewHolder);

			return convertView;

		}

		private void bindView(int position, PinboardListItemViewHolder viewHolder) {

			// get single item (VoxPinboardMessage object)
			VoxPinboardMessage item = messages.get(position);

			// A null entry leaves the row showing whatever a recycled view held before.
			if (item != null) {
				viewHolder.messageTextView.setText(item.getMessageText());
				viewHolder.dateTextView.setText(item.getDate());
			}

		}

		@Override
		public int getCount() {
			return messages.size();
		}

		/**
		 * Reads the list directly, so a position outside 0 to size-1 makes the list throw
		 * IndexOutOfBoundsException.
		 */
		public VoxPinboardMessage getMessage(int position) {
			return messages.get(position);
		}

	}

	/**
	 * Plain holder for one pinboard entry. The constructor sets the text and the date and leaves
	 * photo null.
	 */
	public class VoxPinboardMessage {
		
		private String messageText;
		private String date;
		private ImageView photo;
		
		
		public VoxPinboardMessage(String messageText, String date) {
			super();
			this.messageText = messageText;
			this.date = date;
		}


		public String getMessageText() {
			return messageText;
		}


		public void setMessageText(String messageText) {
			this.messageText = messageText;
		}


		public String getDate() {
			return date;
		}


		public void setDate(String date) {
			this.date = date;
		}


		public ImageView getPhoto() {
			return photo;
		}


		public void setPhoto(ImageView photo) {
			this.photo = photo;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add card is the only click source registered, in initViews.
		case R.id.add_pinboard:
			addMessageAndRefresh();
			break;

		}

	}

}

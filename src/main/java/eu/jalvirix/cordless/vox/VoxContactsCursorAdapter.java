/*
 * Renders contact rows from a cursor: bindView builds a VoxContact from the current row, tags the
 * row view with its id, sets the formatted name, and ticks the check box when the id is in
 * checkedContactIds. Section lookups for fast scrolling are delegated to alphabetIndexer, which
 * changeCursor keeps on the same cursor as the adapter.
 */
package eu.jalvirix.cordless.vox;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

import java.util.ArrayList;

public class VoxContactsCursorAdapter extends SimpleCursorAdapter implements SectionIndexer
{
	private boolean useFirstNameFirst;
	private ArrayList<Integer> checkedContactIds;
	private AlphabetIndexer alphabetIndexer;
	private Cursor currentCursor;

	protected VoxContactsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// The superclass binds the from/to column mapping first, and the name text is then set
		// from formatName(useFirstNameFirst).
		super.bindView(view, context, cursor);
		VoxContact contact = new VoxContact(cursor);
		// The tag is the contact id as an Integer, so a row view can be mapped back to its
		// contact.
		view.setTag(new Integer(contact.getContactId()));
		
		TextView contactName = (TextView)view.findViewById(R.id.contact_name);
		contactName.setText(contact.formatName(useFirstNameFirst));
		
		// With no checked list set, the check box state is not touched.
		if (checkedContactIds != null)
		{
			CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_box);
			// contains compares Integer values with equals, so a fresh Integer with the same id
			// matches.
			checkBox.setChecked(checkedContactIds.contains(new Integer(contact.getContactId())));
		}
	}
	
	@Override
	public void changeCursor(Cursor cursor)
	{
		super.changeCursor(cursor);
		
		// The indexer is repointed only when one exists, so its sections follow the new cursor.
		if (alphabetIndexer != null)
		{
			alphabetIndexer.setCursor(cursor);
		}
		currentCursor = cursor;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return super.newView(context, cursor, parent);
	}
	
	@Override
	public int getPositionForSection(int section)
	{
		return alphabetIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return alphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections()
	{
		return alphabetIndexer.getSections();
	}
}

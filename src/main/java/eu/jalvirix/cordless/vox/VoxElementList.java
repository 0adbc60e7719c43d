/*
 * Loads the stored Vox elements through SahDBAdapter at construction and remembers the index of
 * the first one flagged as preferred. Removal and selection keep that index consistent with the
 * list and write changes back through the adapter. If the adapter is null, the list works in
 * memory only: removals succeed and nothing is saved.
 */
package eu.jalvirix.cordless.vox;

import android.content.Context;

import eu.jalvirix.cordless.db.SahDBAdapter;

import java.util.ArrayList;
import java.util.List;

public class VoxElementList
{
	private List<VoxElement> elements;
	private SahDBAdapter dbAdapter;
	private int preferredIndex;
	
	public VoxElementList(Context context)
	{
		elements = null;
		dbAdapter = null;
		preferredIndex = -1;

		dbAdapter = SahDBAdapter.getInstance(context);
		if (dbAdapter != null)
		{
			elements = dbAdapter.getVoxElementListDB();
		}
		
		// search for preferred vox
		int size = (elements != null) ? elements.size() : 0;
		// The first flagged element wins, and later flagged ones are ignored.
		for (int i = 0; i < size && elements != null; i++)
		{
			if (elements.get(i).getIsPreferredVox())
			{
				preferredIndex = i;
				break;
			}
		}
		
		// no elements in the list
		if (elements == null)
		{
			// After this, elements is never null, so the other methods call size() on it without
			// checking.
			elements = new ArrayList<VoxElement>();
			preferredIndex = -1;
		}
	}

	public VoxElement getElement(int index) 
	{
		VoxElement element = null;
		
		if (index >= 0 && index < elements.size())
		{
			element = elements.get(index);
		}
		
		return element;
	}
	
	public boolean removeElement(int index)
	{
		boolean reqOp = false;
		
		if (index >= 0 && index < elements.size())
		{
			String serialNumber = elements.get(index).getSerialNumber();
			// An element is removed only when there is no adapter or the database delete reports
			// success. Otherwise the list is unchanged and false is returned.
			if (dbAdapter == null || dbAdapter.deleteVoxBySerialNumber(serialNumber))
			{
				reqOp = true;
				// the element has been deleted:
				// shift the preferred index if it follows the removed element
				
				if (preferredIndex > index)
				{
					preferredIndex--;
				}
				else if (preferredIndex == index)
				{
					preferredIndex = -1;
				}
				elements.remove(index);
			}
		}
		
		return reqOp;
	}
	
	public VoxElement getPreferredVox()
	{
		VoxElement element = null;
		
		if (preferredIndex >= 0 && preferredIndex < elements.size())
		{
			element = elements.get(preferredIndex);
		}
		else
		{
			// An out-of-range index is reset to -1 and null is returned.
			preferredIndex = -1;
		}
		
		return element;
	}

	// returns:
	//		true if an element with the given serial number has been found
	//		false otherwise
	public boolean selectPreferredVox(String serialNumber)
	{
		boolean reqOp = false;
		
		int oldPreferedIndex = preferredIndex;
		int size = elements.size();

		reqOp = false;
		VoxElement element;
		// Every element is visited. If several share the serial number, the last one's index is
		// kept. With a null serial number or no match, every flag is cleared but preferredIndex
		// keeps its old value.
		for (int i = 0; i < size; i++)
		{
			element = elements.get(i);
			if (serialNumber != null && element.getSerialNumber().equals(serialNumber))
			{
				preferredIndex = i;
				element.setIsPreferredVox(true);
				reqOp = true;
			}
			else
			{
				element.setIsPreferredVox(false);
			}
		}
		
		if (dbAdapter != null)
		{

			// persist the old and the new preferred vox
			if (oldPreferedIndex != preferredIndex)
			{
				if (oldPreferedIndex != -1)
				{
					element = elements.get(oldPreferedIndex);
					dbAdapter.saveVoxElement(element);
				}
				element = elements.get(preferredIndex);
				dbAdapter.saveVoxElement(element);
			}
		}
		
		return reqOp;
	}
	
	public boolean persistPreferredVox()
	{
		boolean reqOp = false;
		if (dbAdapter != null)
		{
			VoxElement element = getPreferredVox();
			// Saves whatever getPreferredVox returns, which is null when no preferred index is
			// set.
			reqOp = dbAdapter.saveVoxElement(element);
		}
		return reqOp;
	}
	
	public int size()
	{
		int size = 0;
		if (elements != null)
		{
			size = elements.size();
		}
		return size;
	}
	
	/**
	 * Returns the first matching index, or -1 if none matches.
	 */
	public int indexOfSerialNumber(String serialNumber)
	{
		int index = -1;
		
		int size = elements.size();
		for (int i = 0; i < size; i++)
		{
			if (elements.get(i).getSerialNumber().equals(serialNumber))
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	// not implemented: always returns null
	public String getCurrentSerialNumberFromCurrentVox()
	{
		String currentSerialNumber = null;
		
		return currentSerialNumber;
	}
}

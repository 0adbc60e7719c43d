package eu.jalvirix.cordless.smartathome.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.models.SahContactInfo;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxDataItemIds;

/**
 * Holds one call-log row's views and data so a list adapter can reuse them without looking views
 * up again. Initials default to a space.
 */
public class SahCallLogCursorViewHolder {
    public char leftInitial = ' ';
    public char rightInitial = ' ';
    public SahContactInfo contactInfo;
    public boolean isOutgoing;
    public int callType;
    public int colorIndex;
    public int position;
    public int callCount;

    public RelativeLayout container;
    public ImageView icon;
    public ImageView typeIcon;
    public SaHTextView name;
    public SaHTextView number;
    public SaHTextView date;
    public SaHTextView duration;
    public SaHTextView title;
    public SaHTextView subtitle;
    public SaHTextView extraText;
    public Button actionButton;
    public VoxDataItemIds itemIds;
    public boolean isSelected;
}

/*
 * Plain holder with public fields that pairs one call-log row's data with that row's views. The
 * data covers caller, call type, counts, line, voicemail and selection flags. An adapter can look
 * the views up once and reuse them. The holder has no behaviour, and callers set and read every
 * field directly.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.models.SahContactInfo;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxDataItemIds;

public class SahCallLogCursorViewHolder {
    /**
     * Both initials default to a space character until a caller assigns them.
     */
    public char firstInitial = ' ';
    public char lastInitial = ' ';
    public SahContactInfo callerInfo;
    public boolean isOutgoing;
    public int callType;
    public int colorIndex;
    public int position;
    public int callCount;
    public int communicationId;
    public int line;
    public boolean isAnonymous;
    public boolean isVoicemail;
    public int editButtonState;

    public RelativeLayout statusLayout;
    public ImageView profileImage;
    public ImageView callTypeImage;
    public SaHTextView nameOrNumber;
    public SaHTextView number;
    public SaHTextView dateTime;
    public SaHTextView callDuration;
    public SaHTextView title;
    public SaHTextView subtitle;
    public SaHTextView extraText;
    public SaHTextView phoneType;
    public SaHTextView phoneLine;
    public SaHTextView voicemailCallType;
    public SaHTextView initials;
    public Button editButton;
    public VoxDataItemIds dataIds;
    public boolean isSelected;
}

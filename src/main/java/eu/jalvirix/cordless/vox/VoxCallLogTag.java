/*
 * Carries a call log entry's id, voice profile and line between Android components as a
 * Parcelable. writeToParcel and CREATOR must use the same order, which is id, voice profile, line,
 * and the constructor takes its arguments in that same order. The fields themselves are declared
 * in a different order, and that order plays no part in the parcel layout.
 */
package eu.jalvirix.cordless.vox;

import android.os.Parcel;
import android.os.Parcelable;

public class VoxCallLogTag implements Parcelable {
	public static final Parcelable.Creator<VoxCallLogTag> CREATOR = new Parcelable.Creator() {

		@Override
		public VoxCallLogTag createFromParcel(Parcel pc) {
			int callLogId = pc.readInt();
			int callLogVoiceProfile = pc.readInt();
			int callLogLine = pc.readInt();

			return new VoxCallLogTag(callLogId, callLogVoiceProfile, callLogLine);
		}

		@Override
		public VoxCallLogTag[] newArray(int size) {
			return new VoxCallLogTag[size];
		}
	};
	
	private int callLogId; 
	private int callLogLine;
	private int callLogVoiceProfile;

	public VoxCallLogTag(int id, int voiceProfile, int line) {
		callLogId = id;
		callLogLine = line;
		callLogVoiceProfile = voiceProfile;
	}

	public int getCallLogId() {
		return callLogId;
	}
	
	public int getCallLogLine() {
		return callLogLine;
	}

	public int getCallLogVoiceProfile() {
		return callLogVoiceProfile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callLogId);
		// Voice profile is written second, matching the second read in createFromParcel and the
		// constructor's second argument.
		dest.writeInt(callLogVoiceProfile);
		dest.writeInt(callLogLine);
	}
}

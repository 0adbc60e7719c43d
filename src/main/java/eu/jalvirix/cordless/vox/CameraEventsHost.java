/*
 * Holds one camera event record: its file name, event type, trigger time, duration, size, lock
 * flag and storage location, plus a removal flag and a counter. Every field is set through the
 * constructor or the setters. The trigger time is kept as a compact digit string and turned into a
 * Date only when it is read. The no-argument constructor clears only the removal flag, so every
 * other field keeps its Java default until it is set.
 */
package eu.jalvirix.cordless.vox;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraEventsHost {
	public CameraEventsHost(){
		removing = false;
	}
	private String filename;
	private String eventType;
	private String triggerTime;
	private int duration;
	private long size;
	/**
	 * Lock flag as given by the caller; nothing in this class acts on it.
	 */
	private boolean lock;
	private boolean removing;
	public boolean getRemoving() { return removing; };
	public void setRemoving(boolean rem) { removing = rem; };
	
	/**
	 * The full constructor starts this at zero, and only setCounter changes it.
	 */
	private int counter;
	
	public CameraEventsHost(String filename,
			String triggerTime,
	        int duration,
	        String eventType,
	        long size,
	        boolean lock){
		this.filename = filename;
		this.triggerTime = triggerTime;
		this.duration = duration;
		this.eventType = eventType;
		this.size = size;
		this.lock = lock;
		removing = false;
		counter = 0; 
	}
	
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	/** triggerTime is held as "yyyyMMddHHmmss" (DLinkCameraUtils.parseEventTimestamp) and read as a Date; null if it does not parse. */
	public Date getTriggerTime() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
		// it parses in the default time zone; parsing at a ParsePosition ignores any characters
		// after the fourteen digits.
		return new SimpleDateFormat("yyyyMMddHHmmss").parse(triggerTime, new ParsePosition(0));
	}
	public void setTriggerTime(String triggerTime) {
		this.triggerTime = triggerTime;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public boolean getLock() {
		return lock;
	}
	public void setLock(boolean lock) {
		this.lock = lock;
	}
	public int getCounter() {
		return counter;
	}
	public void setCounter(int counter) {
		this.counter = counter;
	}

    private String directory;

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

/*
 * Holds one network camera's connection details, credentials, stream resolutions, motion
 * sensitivity, selected stream and remote-access identifiers, and moves them between Android
 * Parcels, database Cursors and callers. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, with the nested CameraType written and read first. Cursor loading
 * copies named columns from one row. reloadFromVox re-queries by MAC address to refresh those
 * columns in place, leaving fields that have no column (firmware version and the online, armed and
 * HTTPS flags) untouched.
 */
package eu.jalvirix.cordless.network.camera;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.vox.VoxClient;

public class IPCameraObject implements Parcelable
{
    private String hostname;
    private String ipAddress;
    private String macAddress;
    private String model;
    private String userId;
    private String password;
    /**
     * The no-argument constructor sets these three strings empty, while cursor and parcel loading
     * may store null in them.
     */
    private String resolutions;
    private String resolution1;
    private String resolution2;
    private String resolution3;
    private String firmwareVersion = "";
    /**
     * Holds 3, 6 or 10 when set through setSensitivity, but cursor and parcel loading store the
     * saved number unchanged.
     */
    private int sensitivity;
    private int port;
    /**
     * getResolutionLabel maps 1 to the high label, 2 to medium and any other value, including 0,
     * to low.
     */
    private int currentStream;

    private int rtspPort;

    /**
     * These empty-string defaults hold only until a cursor or parcel overwrites them, which may
     * store null.
     */
    private String voxSerialNumber = "";
    private String voxDnsAlias = "";
    /**
     * Read through getPreset with a 1-based index; nothing in this class writes it, so every
     * instance has 1, 2, 3.
     */
    private int[] presets = {1,2,3};

    private boolean online;
    private boolean armed;
    private boolean httpsPort;

    /**
     * Kept when no cursor or parcel supplies a type, including when the Cursor constructor gets a
     * null or empty cursor.
     */
    private CameraType cameraType = CameraType.SERCOMM;

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the type first via writeParcelable, which stores the enum's class name and then the
     * enum's own writeToParcel output. The fields follow in a fixed order that the Parcel
     * constructor reads back, so a new field must be added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(cameraType, i);

        parcel.writeString(userId);
        parcel.writeString(password);
        parcel.writeString(hostname);
        parcel.writeString(ipAddress);
        parcel.writeString(macAddress);
        parcel.writeString(model);
        parcel.writeInt(port);
        parcel.writeString(resolutions);
        parcel.writeString(resolution1);
        parcel.writeString(resolution2);
        parcel.writeString(resolution3);
        parcel.writeInt(sensitivity);
        parcel.writeInt(currentStream);
        parcel.writeByte((byte) (online ? 1 : 0));
        parcel.writeByte((byte) (armed ? 1 : 0));
        parcel.writeByte((byte) (httpsPort ? 1 : 0));

        parcel.writeString(firmwareVersion);
        parcel.writeString(voxSerialNumber);
        parcel.writeString(voxDnsAlias);
        parcel.writeInt(rtspPort);
    }

    /**
     * Raw Creator used by the framework to rebuild instances. createFromParcel goes through the
     * Parcel constructor, and newArray returns an IPCameraObject array so parceled arrays keep
     * their element type.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public IPCameraObject readCamera(final Parcel in) {
            return new IPCameraObject(in);
        }

        public IPCameraObject[] newCameraArray(final int i) {
            return new IPCameraObject[i];
        }

        @Override
        public Object createFromParcel(final Parcel parcel) {
            return this.readCamera(parcel);
        }

        @Override
        public Object[] newArray(final int i) {
            return this.newCameraArray(i);
        }
    };

    public IPCameraObject(Parcel parcel)
    {
        // The enum's class loader is passed so readParcelable can resolve CameraType.CREATOR for
        // the nested enum.
        cameraType = parcel.readParcelable(CameraType.class.getClassLoader());
        userId = parcel.readString();
        password = parcel.readString();
        hostname = parcel.readString();
        ipAddress = parcel.readString();
        macAddress = parcel.readString();
        model = parcel.readString();
        port = parcel.readInt();
        resolutions = parcel.readString();
        resolution1 = parcel.readString();
        resolution2 = parcel.readString();
        resolution3 = parcel.readString();
        sensitivity = parcel.readInt();
        currentStream = parcel.readInt();
        online = parcel.readInt() == 1;
        armed = parcel.readInt() == 1;
        httpsPort = parcel.readInt() == 1;

        firmwareVersion = parcel.readString();
        voxSerialNumber = parcel.readString();
        voxDnsAlias = parcel.readString();
        rtspPort = parcel.readInt();
    }

    /**
     * Default state for a new camera: offline, unarmed, empty resolution strings, sensitivity in
     * the middle band and stream 1. Hostname, addresses, credentials and model stay null, and both
     * ports stay 0.
     */
    public IPCameraObject()
    {
        super();

        online = false;
        armed = false;

        resolutions = "";
        resolution1 = "";
        resolution2 = "";
        resolution3 = "";

        sensitivity = 6;

        currentStream = 1;
    }

    /**
     * Loads the first row through loadFromCursor. Unlike the no-argument constructor it sets no
     * defaults, so a null or empty cursor leaves sensitivity and currentStream at 0 and
     * uninitialized strings at null.
     */
    public IPCameraObject(Cursor c)
    {
        loadFromCursor(c);
    }

    /**
     * With useDbAdapter false, the row the cursor already stands on is read without moving the
     * cursor or checking it for null, so the caller must position it. With true it behaves like
     * the one-argument constructor.
     */
    public IPCameraObject(Cursor cursor, boolean useDbAdapter)
    {
        if(useDbAdapter)
            loadFromCursor(cursor);
        else
        {
            hostname = cursor.getString(cursor.getColumnIndex("camera_hostname"));
            macAddress = cursor.getString(cursor.getColumnIndex("camera_mac_address"));
            userId = cursor.getString(cursor.getColumnIndex("camera_user_id"));
            model = cursor.getString(cursor.getColumnIndex("camera_model"));
            password = cursor.getString(cursor.getColumnIndex("camera_password"));
            port = cursor.getInt(cursor.getColumnIndex("camera_port"));
            ipAddress = cursor.getString(cursor.getColumnIndex("camera_ip_address"));
            resolutions = cursor.getString(cursor.getColumnIndex("camera_resolutions"));
            sensitivity = cursor.getInt(cursor.getColumnIndex("camera_sensitivity"));
            resolution1 = cursor.getString(cursor.getColumnIndex("camera_resolution1"));
            resolution2 = cursor.getString(cursor.getColumnIndex("camera_resolution2"));
            resolution3 = cursor.getString(cursor.getColumnIndex("camera_resolution3"));
            currentStream = cursor.getInt(cursor.getColumnIndex("camera_curr_stream"));
            // The stored text must match a constant name exactly, e.g. "DLINK"; other text makes
            // valueOf throw IllegalArgumentException, and a null column value throws
            // NullPointerException.
            cameraType = CameraType.valueOf(cursor.getString(cursor.getColumnIndex("camera_type")));
            voxSerialNumber = cursor.getString(cursor.getColumnIndex("camera_vox_serial_number"));
            voxDnsAlias = cursor.getString(cursor.getColumnIndex("camera_vox_dns_alias"));
            rtspPort = cursor.getInt(cursor.getColumnIndex("camera_rtsp_port"));
        }
    }

    /**
     * Moves to the first row and copies each known column; a null cursor or one with no rows
     * leaves every field as it was. Firmware version, online, armed and httpsPort have no column
     * here and keep their current values.
     */
    private void loadFromCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                if (cursor.getCount() > 0)
                {
                    hostname = cursor.getString(cursor.getColumnIndex("camera_hostname"));
                    macAddress = cursor.getString(cursor.getColumnIndex("camera_mac_address"));
                    userId = cursor.getString(cursor.getColumnIndex("camera_user_id"));
                    model = cursor.getString(cursor.getColumnIndex("camera_model"));
                    password = cursor.getString(cursor.getColumnIndex("camera_password"));
                    port = cursor.getInt(cursor.getColumnIndex("camera_port"));
                    ipAddress = cursor.getString(cursor.getColumnIndex("camera_ip_address"));
                    resolutions = cursor.getString(cursor.getColumnIndex("camera_resolutions"));
                    sensitivity = cursor.getInt(cursor.getColumnIndex("camera_sensitivity"));
                    resolution1 = cursor.getString(cursor.getColumnIndex("camera_resolution1"));
                    resolution2 = cursor.getString(cursor.getColumnIndex("camera_resolution2"));
                    resolution3 = cursor.getString(cursor.getColumnIndex("camera_resolution3"));
                    currentStream = cursor.getInt(cursor.getColumnIndex("camera_curr_stream"));
                    cameraType = CameraType.valueOf(cursor.getString(cursor.getColumnIndex("camera_type")));
                    voxSerialNumber = cursor.getString(cursor.getColumnIndex("camera_vox_serial_number"));
                    voxDnsAlias = cursor.getString(cursor.getColumnIndex("camera_vox_dns_alias"));
                    rtspPort = cursor.getInt(cursor.getColumnIndex("camera_rtsp_port"));
                }
            }
        }
    }

    /**
     * Re-reads this camera's row by the current macAddress and overwrites the cursor-backed
     * fields. The cursor is closed in the finally block even when loading throws, and a missing
     * row leaves the object unchanged.
     */
    public void reloadFromVox() {
        Cursor cursor = VoxClient.database.queryCameraByMac(macAddress);
        try {
            loadFromCursor(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public String getUserId()
    {
        return this.userId;
    }

    public void setUserId(String u_id)
    {
        this.userId = u_id;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword(String passwd)
    {
        this.password = passwd;
    }

    public String getHostname()
    {
        return this.hostname;
    }

    public void setHostname(String s)
    {
        this.hostname = s;
    }

    public String getIpAddress()
    {
        return this.ipAddress;
    }

    public void setIpAddress(String ip)
    {
        this.ipAddress = ip;
    }

    public String getMacAddress()
    {
        return this.macAddress;
    }

    public void setMacAddress(String mac_address)
    {
        this.macAddress = mac_address;
    }

    public String getModel()
    {
        return this.model;
    }

    public void setModel(String m)
    {
        this.model = m;
    }

    public int getPort()
    {
        return this.port;
    }

    public void setPort(int p)
    {
        this.port = p;
    }

    public String getResolutions()
    {
        return this.resolutions;
    }

    public void setResolutions(String n_resolutions)
    {
        this.resolutions = n_resolutions;
    }

    public String getRes1()
    {
        return this.resolution1;
    }

    public void setRes1(String resolution)
    {
        this.resolution1 = resolution;
    }

    public String getRes2()
    {
        return this.resolution2;
    }

    public void setRes2(String resolution)
    {
        this.resolution2 = resolution;
    }

    public String getRes3()
    {
        return this.resolution3;
    }

    public void setRes3(String resolution)
    {
        this.resolution3 = resolution;
    }

    public int getSensitivity()
    {
        return this.sensitivity;
    }

    public int getCurrentStream() {
        return currentStream;
    }

    public void setCurrentStream(int currentStream) {
        this.currentStream = currentStream;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(boolean httpsPort) {
        this.httpsPort = httpsPort;
    }

    /**
     * Sets the online flag, which travels in parcels but is not loaded from cursors.
     */
    public void setCamera (boolean b) {
        this.online = b;
    }

    public boolean isArmed()
    {
        return this.armed;
    }

    public void setArmed(boolean b)
    {
        this.armed = b;
    }

    public void setFirmwareVersion(String version)
    {
        firmwareVersion = version;
    }

    public String getFirmwareVersion()
    {
        return firmwareVersion;
    }

    /**
     * Buckets any level into one of three values: 0 to 3 give 3, and 4 to 6 give 6. Everything
     * else gives 10, including negatives such as -1 and values above 6 such as 9.
     */
    public void setSensitivity(int level)
    {
        switch(level)
        {
            case 0:
            case 1:
            case 2:
            case 3:
                sensitivity = 3;
                break;
            case 4:
            case 5:
            case 6:
                sensitivity = 6;
                break;
            default:
                sensitivity = 10;
                break;
        }
    }

    /**
     * Card states returned by ConnectionClientDLink.getSdStatus; DLinkCameraUtils.waitForSdReady
     * waits out FORMATTING and then waits for READY.
     */
    public enum SDStatus
    {
        READY,
        NOT_PRESENT,
        NOT_FORMATTED,
        FORMATTING
    }

    /**
     * Parcels itself as its ordinal, so the order of the constants is part of the parcel format.
     * Reordering them, or inserting one before an existing constant, changes what earlier parcels
     * decode to.
     */
    public enum CameraType implements android.os.Parcelable
    {
        SERCOMM,
        DLINK;

        public static final Creator<CameraType> CREATOR = new Creator() {
            public CameraType readCameraType(final Parcel in) {
                // Indexes values() with the stored ordinal; a number outside 0 to 1 throws
                // ArrayIndexOutOfBoundsException.
                return CameraType.values()[in.readInt()];
            }

            public CameraType[] newCameraTypeArray(final int i) {
                return new CameraType[i];
            }

            @Override
            public Object createFromParcel(Parcel parcel) {
                return this.readCameraType(parcel);
            }

            @Override
            public Object[] newArray(int i) {
                return this.newCameraTypeArray(i);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            parcel.writeInt(this.ordinal());
        }
    }

    /**
     * Looks up the localized label through the given Context; the choice follows currentStream
     * only, not the stored resolution strings.
     */
    public String getResolutionLabel (Context context) {
        if (currentStream == 1) {
            return context.getResources().getString(R.string.homecamera_section_settings_resolution_high);
        } else if (currentStream == 2) {
            return context.getResources().getString(R.string.homecamera_section_settings_resolution_medium);
        } else {
            return context.getResources().getString(R.string.homecamera_section_settings_resolution_low);
        }
    }

    public String getVoxSerialNumber() {
        return voxSerialNumber;
    }

    public void setVoxSerialNumber(String voxSerialNumber) {
        this.voxSerialNumber = voxSerialNumber;
    }

    /**
     * Strips every colon and lowercases userId, so "AA:BB:CC" becomes "aabbcc"; a null userId
     * yields an empty string.
     */
    public String getDLinkUser() {
        return userId != null ? userId.replace(":", "").toLowerCase() : "";
    }

    public String getDLinkPassword() {
        return userId != null ? userId.replace(":", "").toLowerCase() : "";
    }

    /**
     * i is 1-based: 1, 2 and 3 return the matching preset, while 0 or anything above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getPreset(int i) {
        return presets[i-1];
    }

    public String getVoxDNSAlias() {
        return voxDnsAlias;
    }

    public void setVoxDNSAlias(String voxDnsAlias) {
        this.voxDnsAlias = voxDnsAlias;
    }

    public int getRtspPort() {
        return rtspPort;
    }

    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }
}

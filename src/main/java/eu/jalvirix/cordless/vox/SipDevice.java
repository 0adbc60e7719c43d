/*
 * Holds one SIP device's account settings and the answer and outgoing line numbers it uses, and
 * turns it into JSON and back with Gson. The string fields start empty, logged starts true, both
 * line lists start empty and deviceId starts null. The two static helpers are a matched pair:
 * toJson(null) gives "" and fromJson("") gives null, so a missing device survives a round trip as
 * null. Gson writes every non-transient field, the password included.
 */
package eu.jalvirix.cordless.vox;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SipDevice {
    /**
     * Created in the constructor, so a device built with new never has null lists; a setter or
     * JSON that holds an explicit null can still store null here.
     */
    private ArrayList<Integer> answerLineList = null;
    private ArrayList<Integer> outgoingLineList = null;

    private String instanceNumber = "";
    private String status = "";
    private String username = "";
    private String password = "";
    private String description = "";
    private String hostName = "";
    private String displayName = "";
    private boolean logged = true;
    /**
     * Null until setDeviceId is called, which lets callers tell a device that has no id yet from
     * one with id 0.
     */
    private Integer deviceId;


    /**
     * Gson calls this no-argument constructor when reading JSON, so any key missing from the input
     * keeps the default set here or in the field initializers.
     */
    public SipDevice() {
        this.answerLineList = new ArrayList<Integer>();
        this.outgoingLineList = new ArrayList<Integer>();
        this.deviceId = null;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public void setInstanceNumber(final String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    /**
     * Returns the stored list itself, so callers that add or remove entries change this device's
     * lines directly.
     */
    public ArrayList<Integer> getAnswerLineList() {
        return answerLineList;
    }

    public void setAnswerLineList(final ArrayList<Integer> answerLineList) {
        this.answerLineList = answerLineList;
    }

    public ArrayList<Integer> getOutgoingLineList() {
        return outgoingLineList;
    }

    public void setOutgoingLineList(final ArrayList<Integer> outgoingLineList) {
        this.outgoingLineList = outgoingLineList;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public boolean getLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    /**
     * A null device gives an empty string rather than the text null.
     */
    public static String toJson(final SipDevice sipDevice) {
        if (sipDevice == null) {
            return "";
        } else {
            return new Gson().toJson(sipDevice);
        }
    }

    /**
     * A null or empty string gives null; any other text goes to Gson, which throws on malformed
     * JSON.
     */
    public static SipDevice fromJson (final String json) {
        if (json == null || json.isEmpty()) {
            return null;
        } else {
            return new Gson().fromJson(json, SipDevice.class);
        }
    }
}

/*
 * Models one line of a voice profile: its instance number, name, number, enabled and call-waiting
 * flags, and status. The line starts with instance -1, empty text and status "Disabled". Two
 * static helpers move lists of line numbers to and from comma-separated text. parseLineList skips
 * any entry that is not an integer, so text that has been joined and then parsed again comes back
 * with only its valid numbers.
 */
package eu.jalvirix.cordless.vox;

import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;

public class VoiceProfileLine {
    private int instanceNumber;
    private String name;
    private boolean enabled;
    private String number;
    private boolean callWaitingEnable;
    private String status;

    public VoiceProfileLine() {
        // -1 marks a line that has not been given an instance number.
        this.instanceNumber = -1;
        this.name = "";
        this.enabled = false;
        this.number = "";
        this.callWaitingEnable = false;
        this.status = "Disabled";
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public void setInstanceNumber(int instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean getCallWaitingEnable() {
        return callWaitingEnable;
    }

    public void setCallWaitingEnable(boolean callWaitingEnable) {
        this.callWaitingEnable = callWaitingEnable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The input must not be null. Text such as "1,2,x,3" gives [1, 2, 3]; the bad entry is logged
     * and skipped. Entries are not trimmed, so the " 2" in "1, 2" is dropped too, and "" gives an
     * empty list because parsing the single empty part fails.
     */
    public static ArrayList<Integer> parseLineList(String outgoingLineString) {
        final ArrayList<Integer> outgoingLineList;

        String[] outgoingLineStringArray = outgoingLineString.split(",");
        // String.split drops trailing empty parts, so input made only of commas, such as ",",
        // gives a zero-length array.
        if (outgoingLineStringArray.length == 0) {
            outgoingLineList = new ArrayList<Integer>();
        } else {
            outgoingLineList = new ArrayList<Integer>();
            for (String s : outgoingLineStringArray) {
                try {
                    outgoingLineList.add(Integer.parseInt(s));
                } catch(NumberFormatException e) {
                    SahLog.e(VoiceProfileLine.class.getSimpleName(), e.getMessage());
                }
            }
        }
        return outgoingLineList;
    }

    public static String joinLineList(ArrayList<Integer> lineList) {
        String lineListString = "";

        // A null list throws here; an empty list returns "".
        if (lineList.size() > 0) {
            for (Integer outgoingLine : lineList) {
                // Each number gets a trailing comma, so [1, 2, 3] builds "1,2,3," before the last
                // comma is cut off.
                lineListString += outgoingLine + ",";
            }
            if (!lineListString.isEmpty()) {
                lineListString = lineListString.substring(0, lineListString.length() - 1);
            }
        }

        return lineListString;
    }
}

/*
 * Static helpers for talking to a camera over HTTP. They turn response bodies into key=value maps,
 * user lists or XML documents, and convert schedule types and comma-separated schedule rules to
 * and from the camera's text forms. They also derive event timestamps, types and folder paths from
 * recording file names, and poll the camera's SD card status until it is ready.
 */
package eu.jalvirix.cordless.network.camera.dlink;

import org.apache.http.util.EntityUtils;
import org.apache.http.HttpResponse;

import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraSchedule;
import eu.jalvirix.cordless.ui.swipe.childsection.SahCameraScheduleRule;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DLinkCameraUtils {

    /**
     * Compares case-insensitively, so "YES" and "Yes" also count; a null string throws
     * NullPointerException.
     */
    public static boolean isYes(String string) {
        return string.toLowerCase().equals("yes");
    }

    public static boolean intToBoolean(int value) { return value != 0; }

    public static int booleanToInt(boolean value) {
        return value ? 1:0;
    }

    /**
     * Splits the body on CRLF and each line at its first '=', so "a=b=c" yields key "a" and value
     * "b=c". Lines without '=' are skipped and a repeated key keeps its last value. An IOException
     * returns whatever was collected so far.
     */
    public static Map<String, String> parseKeyValueMap(HttpResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            for (String line : EntityUtils.toString(response.getEntity()).split("\r\n")) {
                int i = line.indexOf("=");
                if (i != -1)
                    map.put(line.substring(0, i), line.substring(i + 1, line.length()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Collects the lowercased key of every line whose value is exactly "Users", so "Admin=Users"
     * adds "admin"; other values and lines without '=' are ignored.
     */
    public static List<String> parseUserList(HttpResponse response) {
        List<String> found = new LinkedList<String>();
        try {
            for (String line : EntityUtils.toString(response.getEntity()).split("\r\n")) {
                int i = line.indexOf("=");
                if (i != -1) {
                    String key = line.substring(0, i);
                    String value = line.substring(i + 1, line.length());
                    if (value.equals("Users"))
                        found.add(key.toLowerCase());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Coalescing merges CDATA sections into adjacent text nodes, so a value comes back as a single
     * text node. External entities are switched off when the parser supports it. Any
     * configuration, parse or read failure returns null, so callers must check the result.
     */
    public static Document parseXml(HttpResponse response) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setCoalescing(true);
        try {
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(EntityUtils.toString(response.getEntity())));
            return builder.parse(inputSource);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of scheduleTypeToString; matching is exact and case-sensitive, and any other text
     * returns null.
     */
    public static SahCameraSchedule.Type toScheduleType(String string) {
        if (string.equals("motion|sound"))
            return SahCameraSchedule.Type.SOUND_MOTION;
        else if (string.equals("motion"))
            return SahCameraSchedule.Type.MOTION;
        else if (string.equals("sound"))
            return SahCameraSchedule.Type.SOUND;
        return null;
    }

    public static String scheduleTypeToString(SahCameraSchedule.Type type) {
        if (type == SahCameraSchedule.Type.SOUND_MOTION)
            return "motion|sound";
        else if (type == SahCameraSchedule.Type.MOTION)
            return "motion";
        else if (type == SahCameraSchedule.Type.SOUND)
            return "sound";
        return null;
    }

    /**
     * Applies only enabled rules (field 0 is "1") whose start day in field 1 equals the end day in
     * field 4. For "1,2,08,00,2,17,30" it adds a rule for day index 3 and sets start "08:00" and
     * end "17:30". Each applied rule overwrites the schedule's start and end, so the last one
     * wins, and rule strings with too few fields throw ArrayIndexOutOfBoundsException.
     */
    public static void applyScheduleRule(SahCameraSchedule schedule, String ruleString) {
        String[] splitString = ruleString.split(",");
        if (splitString[0].equals("1")) {
            if (splitString[1].equals(splitString[4])) {
                schedule.addRule(new SahCameraScheduleRule(ruleDayToIndex(splitString[1])));
                schedule.setStart(splitString[2] + ":" + splitString[3]);
                schedule.setEnd(splitString[5] + ":" + splitString[6]);
            }
        }
    }

    /**
     * Shifts day numbers "0" to "6" up by one to 1 to 7; any other text, including "7", also gives
     * 1.
     */
    private static int ruleDayToIndex(String ruleString) {
        if (ruleString.equals("0"))
            return 1;
        if (ruleString.equals("1"))
            return 2;
        if (ruleString.equals("2"))
            return 3;
        if (ruleString.equals("3"))
            return 4;
        if (ruleString.equals("4"))
            return 5;
        if (ruleString.equals("5"))
            return 6;
        if (ruleString.equals("6"))
            return 7;
        return 1;
    }

    // swaps the two halves of the date part and appends the first six characters of the time part
    static String parseEventTimestamp (String timestamp) {
        // For "vi_x_11112222_3333445.jpg" the base name is "vi_x_11112222_3333445". The date
        // "11112222" becomes "22221111", and the first six time digits "333344" are appended,
        // giving "22221111333344". Names with fewer than four underscore-separated parts, or a
        // shorter date or time part, throw.
        String t = timestamp.split("\\.")[0]; // drop the extension
        String date = t.split("_")[2];
        String time = t.split("_")[3];
        String m = date.substring(4,8);
        String d = date.substring(0,4);
        String h = time.substring(0,6);
        return  m + d + h;
    }

    // 'vi':='motion'
    // 'au':='audio'
    // else  -> 'manual'
    static String eventTypeFromPrefix (String filename) {
        // The prefix is everything before the first underscore, or the whole name when there is
        // none.
        String prefix = filename.split("_")[0];
        if (prefix.equals("vi"))
            return "motion";
        else if (prefix.equals("au"))
            return "audio";
        else return "manual";
    }

    /**
     * For "au_x_11112222_334455" the result is "/Event/22221111/33". Everything after the date's
     * fourth character comes first, then its first four characters, then the first two characters
     * of the fourth part.
     */
    static String eventFolderPath (String filename) {
        String[] parts = filename.split("_");
        String date = parts[2];
        String hour = parts[3];
        String folderPath = "/Event/";
        folderPath += date.substring(4, date.length());
        folderPath += date.substring(0, 4);
        folderPath += "/";
        folderPath += hour.substring(0,2);
        return folderPath;
    }

    /**
     * Uses a substring match, so any type containing "int_record_dl" gets 10 and every other
     * value, including an empty string, gets 60.
     */
    static int recordDurationFor(String type) {
        if (type.contains("int_record_dl"))
            return  10;
        else
            return 60;
    }

    // picks the value that belongs to the event type
    static int selectByEventType(int zeroPos, int firstPos, int secondPos, String eventType) {
        // Only "motion" picks zeroPos and only "audio" picks firstPos; "manual" and any other text
        // pick secondPos, matching the three names eventTypeFromPrefix returns.
        int index;
        if (!eventType.equals("motion")) {
            if (eventType.equals("audio"))
                index = firstPos;
            else
                index = secondPos;
        } else index = zeroPos;
        return  index;
    }

    // returns true once the SD status is READY, false if it is still not READY after the last retry
    static boolean waitForSdReady(IPCameraObject camera) {
        // The first loop polls every 100 ms while the status is FORMATTING, at most 200 times, so
        // it stops after about 20 seconds of sleeping plus query time.
        final int SLEEP_100_MS = 100;
        final int MAX_BACKOFF_TRY = 8;  // each retry waits Math.pow(3, try) ms
        final int MAX_WORM_TRY = 200;
        boolean notReady = false;
        int wormTotalTry = 0;
        // delay to absorb any FORMATTING transition phase for status

        do {
            try {
                Thread.sleep(SLEEP_100_MS);
            } catch (InterruptedException e) {
                // An interrupt during either wait restores the thread's interrupt flag and reports
                // not ready.
                Thread.currentThread().interrupt();
                return false;
            }
            wormTotalTry++;
        } while (ConnectionClientDLink.getSdStatus(camera) == IPCameraObject.SDStatus.FORMATTING && wormTotalTry < MAX_WORM_TRY);

        //loop, increasing wait time at each retry to query Camera sdStatus
        wormTotalTry = 0;
        // Queries first and sleeps after, so even a READY answer costs one wait. The loop ends
        // once the counter passes 8, so at most nine queries run, with sleeps growing 3, 9, 27 ms
        // up to 19683 ms, about 29.5 seconds in total when the card never becomes ready.
        do {
            notReady = ConnectionClientDLink.getSdStatus(camera) != IPCameraObject.SDStatus.READY;
            wormTotalTry++;
            long ms = (long) Math.pow(3, wormTotalTry);
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (wormTotalTry <= MAX_BACKOFF_TRY && notReady);
        return !notReady;
    }
}

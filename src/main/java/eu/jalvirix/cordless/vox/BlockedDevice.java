/*
 * Holds a blocked device's MAC address and compares devices by that address, ignoring case, so
 * equal devices also share a hash code and collapse to one entry in hash-based sets or lists
 * searched with equals.
 */
package eu.jalvirix.cordless.vox;

public class BlockedDevice {

    private String macAddress;

    public BlockedDevice(String macAddr){
        macAddress = macAddr;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Two devices are equal only when the other object is a BlockedDevice whose address matches
     * this one's ignoring case; null or another type gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = true;
        if (this == object){
            result = true;
        } else if(object == null){
            result = false;
        } else if(!(object instanceof BlockedDevice) ||
                !(((BlockedDevice) object).getMacAddress().equalsIgnoreCase(this.macAddress))) {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // equals ignores case, so the hash does too
        return macAddress == null ? 0 : macAddress.toLowerCase(java.util.Locale.ROOT).hashCode();
    }
}

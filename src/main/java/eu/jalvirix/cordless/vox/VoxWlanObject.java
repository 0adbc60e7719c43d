/*
 * Holds one WLAN entry's id, two index values, a type code and a band code. The constructors
 * choose the indexes from a country code, a standard flag and the band: country 2 gets its own
 * index pairs, and every other code falls to the default case. The forms without a country
 * delegate with country 1. The string setters turn text labels into the stored codes, and the
 * index setters override whatever a constructor chose.
 */
package eu.jalvirix.cordless.vox;

public class VoxWlanObject {

    private String id;
    private int lanDevIdx;
    private int wlanIdx;
    private int type;
    private int frequencyBand;

    public VoxWlanObject(){
        // Country 1 takes the default case, giving lanDevIdx 5, wlanIdx 9, type 1 and band 1.
        this(1);
    }

    public VoxWlanObject(int opcoCountry){
        this.id = "";
        this.type = 1;
        this.frequencyBand = 1;

        switch(opcoCountry){
            case 2:
                this.lanDevIdx = 1;
                this.wlanIdx = 2;
                break;
            default:
                this.lanDevIdx = 5;
                this.wlanIdx = 9;
                break;
        }

    }

    public VoxWlanObject(boolean standard){
        // Delegates with true and country 1, so the result is lanDevIdx 5, wlanIdx 66 and band 2.
        this(true, 1);
    }

    public VoxWlanObject(boolean standard, int opcoCountry){
        this.id = "";
        this.type = 1;
        this.frequencyBand = 2;

        switch(opcoCountry){
            case 2:
                this.lanDevIdx = 1;
                this.wlanIdx = 1;
                break;
            default:
                this.lanDevIdx = 5;
                this.wlanIdx = 66;
                break;
        }

    }

    public VoxWlanObject(int type, int frequencyBand){
        // With standard false both indexes are fixed at 10, whatever type and band are passed.
        this(false, 1, type, frequencyBand);
    }

    public VoxWlanObject(boolean standard, int type, int frequencyBand){
        // Takes the standard path with country 1, so lanDevIdx is 76 and wlanIdx is 10 for band 1
        // or 67 for band 2.
        this(true,1, type, frequencyBand);
    }

    public VoxWlanObject(boolean standard, int opcoCountry, int type, int frequencyBand){
        this.id = "";
        this.type = type;
        this.frequencyBand = frequencyBand;

        // In this path a band other than 1 or 2 matches no inner case and leaves wlanIdx at its
        // default of 0.
        if(standard){
            switch(opcoCountry){
                case 2:
                    this.lanDevIdx = 2;
                    switch(this.frequencyBand){
                        case 1:
                            wlanIdx = 2;
                            break;
                        case 2:
                            wlanIdx = 1;
                            break;
                    }
                    break;
                default:
                    this.lanDevIdx = 76;
                    switch(this.frequencyBand){
                        case 1:
                            wlanIdx = 10;
                            break;
                        case 2:
                            wlanIdx = 67;
                            break;
                    }
                    break;
            }
        }else{
            this.lanDevIdx = 10;
            this.wlanIdx = 10;
        }

    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLanDevIdx() {
        return lanDevIdx;
    }

    public void setLanDevIdx(int lanDevIdx) {
        this.lanDevIdx = lanDevIdx;
    }

    public int getWlanIdx() {
        return wlanIdx;
    }

    public void setWlanIdx(int wlanIdx) {
        this.wlanIdx = wlanIdx;
    }

    public int getType() {
        return type;
    }

    /**
     * Matching ignores case: "Guest" stores 2, "Home" stores 1 and any other text stores 0, while
     * a null string throws NullPointerException.
     */
    public void setType(String typeString) {

        if(typeString.equalsIgnoreCase("Guest")){
            this.type = 2;
        }else if(typeString.equalsIgnoreCase("Home")){
            this.type = 1;
        }else{
            this.type = 0;
        }

    }

    public int getFrequencyBand() {
        return frequencyBand;
    }

    /**
     * "2.4GHz" stores 1 and "5GHz" stores 2, case ignored; any other text leaves the current band
     * unchanged.
     */
    public void setFrequencyBand(String frequencyBandString) {
        if(frequencyBandString.equalsIgnoreCase("2.4GHz")){
            this.frequencyBand = 1;
        }else if(frequencyBandString.equalsIgnoreCase("5GHz")){
            this.frequencyBand = 2;
        }
    }

}

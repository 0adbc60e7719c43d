package eu.jalvirix.cordless.vox;

public class VoxConstants {
	public static final String[] modelPrefixes = {"CIS804-02."};
	public static final String[] supportedModels = {"811", "812", "820", "822"};

    /**
     * The first name path comes first and the last name path second.
     */
    public static final String[] contactNameParameters = {"InternetGatewayDevice.X_JUNGO_COM_AddressBook.Contact.#.FirstName",
                                                  "InternetGatewayDevice.X_JUNGO_COM_AddressBook.Contact.#.LastName"};

    protected static final String[] contactPhoneParameters = {"InternetGatewayDevice.X_JUNGO_COM_AddressBook.Contact.#.Phone.$.Number",
                                                    "InternetGatewayDevice.X_JUNGO_COM_AddressBook.Contact.#.Phone.$.Type",
                                                    "InternetGatewayDevice.X_JUNGO_COM_AddressBook.Contact.#.Phone.$.Default",
                                                    "InternetGatewayDevice.X_JUNGO_COM_AddressBook.Contact.#.Phone.$.SpeedDial"};

    protected static final String[] missedCallParameters = {"InternetGatewayDevice.Services.VoiceService.1.VoiceProfile.1.Line.1.X_JUNGO_COM_CallLog.NumOfMissedCalls"};

    public static final String[] phoneTypes = {"fixed", "private", "mobile", "work"};

    public static String nameKey = "name";
    public static String subnameKey = "subname";
}

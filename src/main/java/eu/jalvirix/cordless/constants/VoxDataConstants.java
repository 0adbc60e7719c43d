/*
 * Gathers the database version and the column name arrays for the contact, number, merged address
 * book, call log, whitelist, communication, device, camera and location tables. It also holds the
 * keys reused as column aliases. When an array serves as a query projection, its order fixes each
 * column's index in the resulting cursor.
 */
package eu.jalvirix.cordless.constants;

	public class VoxDataConstants {

	/**
	 * Not final, unlike the arrays, so any class can reassign it.
	 */
	public static int dbVersion = 3;
	/**
	 * Starts with _id, the column name that Android cursor adapters require.
	 */
	public static final String[] VOX_CONTACT_COLUMNS = { "_id", "vox_contact_id",
			"vox_contact_lastname", "vox_contact_firstname",
			"vox_contact_fullname", "vox_merged_title_char" };
	/**
	 * One-column projection for fetching only contact ids.
	 */
	public static final String[] contactIdProjection = { "vox_contact_id" };

	public static final String[] VOX_NUMBER_COLUMNS = { "_id", "vox_number_id",
			"vox_number_contact_id", "vox_number_number", "vox_number_type",
			"vox_number_default", "vox_number_speeddial" };

	/**
	 * '~' has code 126, above 'z' at 122 as well as 'Z', so it also stays last in case-sensitive
	 * ordering.
	 */
	public static final Character separator = '~';

	/**
	 * The title and section character of names that do not start with a letter: the separator,
	 * which sorts after Z.
	 */
	public static final Character DEFAULT_TITLE_CHAR = separator;
	/**
	 * Two more names for the same value; all three constants are equal.
	 */
	public static final Character NON_ALPHA_SECTION_CHAR = separator;
	public static final Character NON_ALPHABETIC_SECTION_CHAR = separator;

	/**
	 * Same first five columns in the same order as MERGED_AB_COLUMNS, so indexes 0 to 4 mean the
	 * same in both.
	 */
	public static final String[] mergedAbColumns = {
			"_id",
			"vox_merged_ab_firstname", // 1
			"vox_merged_ab_lastname", // 2
			"vox_merged_ab_smartphoneid", // 3
			"vox_merged_ab_voxid" }; // 4

	/**
	 * The last entry is an expression, not a column. Its ? precedes any ? in the selection, so the
	 * first bound argument fills it and every row gets that value as fake_favorite_col.
	 */
	public static final String[] MERGED_AB_COLUMNS = { "_id",
			"vox_merged_ab_firstname", // 1
			"vox_merged_ab_lastname", // 2
			"vox_merged_ab_smartphoneid", // 3
			"vox_merged_ab_voxid", // 4
			"vox_merged_ab_smartphone_display_name", // 5
			"vox_merged_ab_smartphone_merged_contact", // 6
			"vox_merged_title_char", // 7
			"? AS fake_favorite_col" }; // 8

	public static final String[] MERGED_AB_NUMBER_COLUMNS = {
			"_id",
			"vox_merged_number_ab_smartphone_id",
			"vox_merged_number_ab_vox_id" };
	

	/**
	 * These are not final, so reassigning them later does not change the aliases below, which copy
	 * their values once at class initialization.
	 */
	public static String contactIdKey = "CONTACT_ID";
	public static String contactFirstNameKey = "CONTACT_FIRST_NAME";
	public static String contactLastNameKey = "CONTACT_LAST_NAME";

	/**
	 * Column aliases of the contact list queries, under the keys the list adapter reads.
	 */
	public static final String CONTACT_ID_ALIAS = contactIdKey;
	public static final String FIRSTNAME_ALIAS = contactFirstNameKey;
	public static final String LASTNAME_ALIAS = contactLastNameKey;


	public static final String[] VOX_CALL_LOG_COLUMNS = { "_id", "vox_calllog_id",
			"vox_calllog_lastname", "vox_calllog_firstname",
			"vox_calllog_number", "vox_calllog_type",
			"vox_calllog_phonetype", "vox_calllog_datetime",
			"vox_calllog_voiceprofile", "vox_calllog_displayed",
			"vox_calllog_line", "vox_calllog_billable_duration",
			"vox_calllog_source" };

	public static final String[] whitelistColumns = { "_id",
			"vox_whitelist_id", "vox_whitelist_number", "vox_whitelist_name",
			"vox_whitelist_channel", "vox_whitelist_direction" };

	public static final String[] VOX_COMMUNICATION_COLUMNS = { "_id",
			"vox_communication_id", "vox_communication_wl_num_id",
			"vox_communication_ipline", "vox_communication_type",
			"vox_communication_text", "vox_communication_replied",
			"vox_communication_datetime", "vox_communication_backend",
			"vox_communication_number" };

	/**
	 * This array, like the device and camera arrays, has no _id column, so it cannot back a cursor
	 * adapter directly.
	 */
	public static final String[] LAST_SEEN_COLUMNS = { "vox_lastseen_id",
			"vox_lastseen_mac", "vox_lastseen_lastseen",
			"vox_lastseen_hosttype", "vox_new_device" };

	public static final String[] NETWORK_DEVICE_COLUMNS = { "vox_device_id",
			"vox_device_mac", "vox_device_hostname", "vox_device_hosttype",
			"vox_device_vendor" };

	public static final String[] CAMERA_COLUMNS = { "camera_user_id",
			"camera_mac_address", "camera_hostname", "camera_port",
			"camera_ip_address", "camera_model", "camera_password",
			"camera_sensitivity", "camera_resolutions", "camera_resolution1",
			"camera_resolution2", "camera_resolution3", "camera_curr_stream",
			"camera_type", "camera_vox_serial_number", "camera_vox_dns_alias",
			"camera_rtsp_port" };

	public static final String[] locationColumns = { "_id", "fon_lat",
			"fon_lon", "fon_address", "fon_country", "fon_location"  };
}

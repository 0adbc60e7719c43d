package eu.jalvirix.cordless.constants;

	/**
	 * Column order is significant: readers index cursor columns by position, as the trailing index
	 * comments show.
	 */
	public class VoxDataConstants {

	/**
	 * Not final, so other code can change it at runtime.
	 */
	public static int dbVersion = 3;
	public static final String[] contactColumns = { "_id", "vox_contact_id",
			"vox_contact_lastname", "vox_contact_firstname",
			"vox_contact_fullname", "vox_merged_title_char" };
	public static final String[] contactIdProjection = { "vox_contact_id" };

	public static final String[] numberColumns = { "_id", "vox_number_id",
			"vox_number_contact_id", "vox_number_number", "vox_number_type",
			"vox_number_default", "vox_number_speeddial" };

	/**
	 * A single character, boxed as Character rather than char.
	 */
	public static final Character separator = '~';

	public static final String[] mergedAbColumns = {
			"_id",
			"vox_merged_ab_firstname", // 1
			"vox_merged_ab_lastname", // 2
			"vox_merged_ab_smartphoneid", // 3
			"vox_merged_ab_voxid" }; // 4

	/**
	 * The last entry holds a ? placeholder. Its bind argument must come first, before the
	 * selection's own arguments, because the projection precedes WHERE in the SQL. Its value lands
	 * at column index 8.
	 */
	public static final String[] mergedColumnsWithFavorite = { "_id",
			"vox_merged_ab_firstname", // 1
			"vox_merged_ab_lastname", // 2
			"vox_merged_ab_smartphoneid", // 3
			"vox_merged_ab_voxid", // 4
			"vox_merged_ab_smartphone_display_name", // 5
			"vox_merged_ab_smartphone_merged_contact", // 6
			"vox_merged_title_char", // 7
			"? AS fake_favorite_col" }; // 8

	public static final String[] mergedNumberColumns = {
			"_id",
			"vox_merged_number_ab_smartphone_id",
			"vox_merged_number_ab_vox_id" };
	

	public static String contactIdKey = "CONTACT_ID";
	public static String contactFirstNameKey = "CONTACT_FIRST_NAME";
	public static String contactLastNameKey = "CONTACT_LAST_NAME";


	public static final String[] callLogColumns = { "_id", "vox_calllog_id",
			"vox_calllog_lastname", "vox_calllog_firstname",
			"vox_calllog_number", "vox_calllog_type",
			"vox_calllog_phonetype", "vox_calllog_datetime",
			"vox_calllog_voiceprofile", "vox_calllog_displayed",
			"vox_calllog_line", "vox_calllog_billable_duration",
			"vox_calllog_source" };

	public static final String[] whitelistColumns = { "_id",
			"vox_whitelist_id", "vox_whitelist_number", "vox_whitelist_name",
			"vox_whitelist_channel", "vox_whitelist_direction" };

	public static final String[] communicationColumns = { "_id",
			"vox_communication_id", "vox_communication_wl_num_id",
			"vox_communication_ipline", "vox_communication_type",
			"vox_communication_text", "vox_communication_replied",
			"vox_communication_datetime", "vox_communication_backend",
			"vox_communication_number" };

	/**
	 * These last-seen, device and camera projections have no "_id" column. A cursor built from
	 * them cannot back a CursorAdapter.
	 */
	public static final String[] lastSeenColumns = { "vox_lastseen_id",
			"vox_lastseen_mac", "vox_lastseen_lastseen",
			"vox_lastseen_hosttype", "vox_new_device" };

	public static final String[] deviceColumns = { "vox_device_id",
			"vox_device_mac", "vox_device_hostname", "vox_device_hosttype",
			"vox_device_vendor" };

	public static final String[] cameraColumns = { "camera_user_id",
			"camera_mac_address", "camera_hostname", "camera_port",
			"camera_ip_address", "camera_model", "camera_password",
			"camera_sensitivity", "camera_resolutions", "camera_resolution1",
			"camera_resolution2", "camera_resolution3", "camera_curr_stream",
			"camera_type", "camera_vox_serial_number", "camera_vox_dns_alias",
			"camera_rtsp_port" };

	public static final String[] locationColumns = { "_id", "fon_lat",
			"fon_lon", "fon_address", "fon_country", "fon_location"  };
}

package eu.jalvirix.cordless.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Every operation is a stub. query, insert and getType return null, and delete and update return
 * -1 rather than a row count.
 */
public class SahDataProvider extends ContentProvider {
	public static final String[] accountColumns = { 
		"id", "active", "wizard", "display_name", "priority", "acc_id", "reg_uri", "mwi_enabled",
		"publish_enabled", "reg_timeout", "ka_interval", "pidf_tuple_id", "force_contact",
		"allow_contact_rewrite", "contact_rewrite_method", "contact_params", "contact_uri_params",
		"transport", "default_uri_scheme", "use_srtp", "use_zrtp", "reg_dbr", "rtp_port",
		"rtp_public_addr", "rtp_bound_addr", "rtp_enable_qos", "rtp_qos_dscp",
		"proxy", "reg_use_proxy", "realm", "scheme", "username", "datatype", "data",
		"initial_auth", "auth_algo", "sip_stack", "vm_nbr", "try_clean_reg", "android_group",
		"use_rfc5626", "rfc5626_instance_id", "rfc5626_reg_id",
		"sip_stun_use", "media_stun_use",
		"ice_cfg_use", "ice_cfg_enable",
		"turn_cfg_use", "turn_cfg_enable", "turn_cfg_server", "turn_cfg_user", "turn_cfg_pwd",
		"ipv6_media_use"
	};
	
	
	/**
	 * Codes: 1 for the accounts collection, 2 for one account by numeric id, and 3 and 4 likewise
	 * for accounts_status. Any other URI yields NO_MATCH.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts", 1);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts/#", 2);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts_status", 3);
		uriMatcher.addURI("eu.jalvirix.cordless.db", "accounts_status/#", 4);
	}

	public SahDataProvider() {
	
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports that the provider loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return -1;
	}

}

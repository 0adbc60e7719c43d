/*
 * Keeps the app's local SQLite data: saved hotspot points, network devices and last-seen records,
 * IP cameras, stored device entries, accounts, contacts and numbers imported from XML, merged
 * address-book rows, call logs, communications and favourites. A lazily built singleton adapter
 * wraps a nested SQLiteOpenHelper singleton. Most methods fetch the writable database through the
 * static getDatabase, treat a null result as "no database" and return a default. Methods that
 * return a Cursor leave closing it to the caller, while those returning lists, counts or flags
 * close their own. For merged contacts, saveMergedContacts fills voxmergedab,
 * rebuildMergedNumberLinks derives voxmergedabnum from it by name matching, and markMergedContacts
 * flags rows from those links.
 */
package eu.jalvirix.cordless.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.normetix.b.DatabaseAdapter;
import com.normetix.models.VoiceMailNotice;

import eu.jalvirix.cordless.api.CordlessFavorite;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.constants.AccountConstants;
import eu.jalvirix.cordless.constants.VoxDataConstants;
import eu.jalvirix.cordless.network.camera.IPCameraObject;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.contacts.Contact;
import eu.jalvirix.cordless.utils.contacts.MergedContact;
import eu.jalvirix.cordless.vox.SipDevice;
import eu.jalvirix.cordless.vox.VoxCallLog;
import eu.jalvirix.cordless.vox.VoxClient;
import eu.jalvirix.cordless.vox.VoxContact;
import eu.jalvirix.cordless.vox.VoxElement;
import eu.jalvirix.cordless.vox.VoxNetworkHost;
import eu.jalvirix.cordless.vox.VoxPhone;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Singleton adapter: getInstance creates the one instance, and its constructor is what assigns the
 * static databaseHelper. The static getDatabase reads that field, so before the first getInstance
 * call it hits a null helper, catches the NullPointerException and returns null.
 */
public class SahDBAdapter extends DatabaseAdapter {

	/**
	 * Created once by getInstance and kept for the process. close shuts the database but leaves
	 * this reference, and the helper reopens the database on the next getWritableDatabase call.
	 */
	private static SahDBAdapter instance = null;
	/**
	 * Shared with the nested DatabaseHelper, which logs its create and upgrade steps under this
	 * tag.
	 */
	static String logTag = "Database";

	// Fields for fon
	private static final String[] fonLatLonColumns = {"fon_lat", "fon_lon"};

	private static final String[] callLogColumns = new String[] { "_id", // 0
			"name", // 1
			"numberlabel", // 2
			"numbertype", // 3
			"duration", // 4
			"date", // 5
			"new", // 6
			"number", // 7
			"type" // 8
	};

	/**
	 * Application context, used when building VoxPhone and VoxNetworkHost objects. Taking the
	 * application context keeps the long-lived singleton from holding on to the caller's context.
	 */
	private final Context appContext;
	/**
	 * Static so that the static getDatabase can reach it; set to the helper's own singleton when
	 * the adapter is constructed.
	 */
	private static DatabaseHelper databaseHelper;

	/**
	 * Private so instances come only from getInstance.
	 */
	private SahDBAdapter(Context context) {
		super(context);
		this.appContext = context.getApplicationContext();
		databaseHelper = DatabaseHelper.getInstance(appContext);
	}

	/**
	 * Synchronized so two threads cannot both see null and build two adapters. Only the context of
	 * the first call is used; later arguments are ignored.
	 */
	public synchronized static SahDBAdapter getInstance(Context context)
	{
		if(instance == null) {
			instance = new SahDBAdapter(context);
		}
		return instance;
	}

	/**
	 * Both overrides send the base class's database access to the shared helper, so adapter
	 * methods and the static getDatabase work on the same database object.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		return databaseHelper.getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return databaseHelper.getReadableDatabase();
	}

	/**
	 * Returns the helper's writable database, or null when it is closed, when this thread still
	 * holds its lock after the retries, or when any exception occurs, including an interrupted
	 * sleep. Example: a thread inside its own open transaction sees the loop run with the counter
	 * at 5, 4, 3, 2 and 1, sleeping 2 s each time, so about 10 s pass before the final check
	 * returns null. Code that already holds a transaction therefore passes its db to the
	 * WithDatabase methods instead of calling this.
	 */
	public synchronized static SQLiteDatabase getDatabase() {

		SQLiteDatabase long_db = null;
		int maxAttempts = 5;
		try {

			long_db = databaseHelper.getWritableDatabase();

			// While the database is locked by this thread (e.g. an open transaction), wait and retry up to five times
			while (maxAttempts-- > 0 && long_db.isDbLockedByCurrentThread())
			{
				SahLog.debug(logTag, "The database is blocked by another operation (probably a transaction), I wait for 2 seconds and try again");
				// The class lock of this synchronized method stays held during the sleep, so other
				// threads calling getDatabase wait as well.
				Thread.sleep(2000);
				long_db = databaseHelper.getWritableDatabase();
			}


			// Checked again after the loop because the last retry may still find the lock held. A
			// closed database is also refused here.
			if (null == long_db || !long_db.isOpen() || long_db.isDbLockedByCurrentThread())
			{
				SahLog.debug(logTag, "It was not possible to access the database, returning null");
				long_db = null;
			}
		} catch (Exception e) {
			Log.e(logTag, Log.getStackTraceString(e));
			long_db = null;
		} 

		return long_db;
	}

	/**
	 * Reads a parameter-list XML document and stores one voxcontacts row plus its voxnumbers rows
	 * per contact, all inside one transaction. Returns true only when the parse ends without an
	 * exception. Each ParameterValueStruct holds a dotted Name and a Value. Token 3 is the contact
	 * id and token 4 the field (FirstName, LastName or Phone). For Phone, token 5 is the phone id
	 * and token 6 the sub-field. Example: a Name of a.b.c.7.Phone.2.Number sets the number of
	 * phone 2 of contact 7.
	 */
	public boolean importContactsFromXml(String xml) {
		
		// Both objects are reused across the whole document and are reset or refilled as new ids
		// appear rather than recreated.
		VoxContact contact = new VoxContact();
		VoxPhone phone = new VoxPhone();
		// 0 means no contact or phone has been started yet, so the first positive id always opens
		// a new one.
		int numberID = 0, contactID = 0;
		boolean bRet = false;

		// Obtained before beginTransaction. Inside the transaction, inserts go through
		// insertVoxContactWithDatabase with this db, because getDatabase would stall on this
		// thread's own lock.
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db == null)
			return false;
		db.beginTransaction();

		try {
			DocumentBuilderFactory docBuilderFactory;
			DocumentBuilder docBuilder;
			Document doc;
			InputSource is;
			String xmlCut;
			Element root;
			int paramLen;
			String nameTokens[];
			NodeList paramList, nameList, list;
			Element item;
			String name, value;

			docBuilderFactory = DocumentBuilderFactory.newInstance();
			// No DOCTYPE and no entity expansion, so external entities are never resolved
			docBuilderFactory.setExpandEntityReferences(false);
			try {
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}
			docBuilder = docBuilderFactory.newDocumentBuilder();

			// Keeps only the text after the first XML declaration and puts the declaration back in
			// front, dropping anything that came before it. Input without a declaration has no
			// element 1, and the resulting exception ends the import with false.
			xmlCut = xml.split("\\<\\?xml")[1];
			xmlCut = "<?xml " + xmlCut.trim();

			is = new InputSource(new StringReader(xmlCut));
			is.setEncoding("UTF-8");

			doc = docBuilder.parse(is);
			doc.getDocumentElement().normalize();

			// A document with no ParameterList gives a null root, and the NullPointerException
			// rolls the import back.
			root = (Element) doc.getElementsByTagName("ParameterList").item(0);
			paramList = root.getElementsByTagName("ParameterValueStruct");

			paramLen = paramList.getLength();

			for (int i = 0; i < paramLen; i++) {

				item = (Element) paramList.item(i);
				nameList = item.getElementsByTagName("Name");
				list = item.getElementsByTagName("Value");

				value = VoxClient.getNodeText(list.item(0));

				name = VoxClient.getNodeText(nameList.item(0));

				// Split on a literal dot. A Name with too few tokens throws
				// ArrayIndexOutOfBoundsException and a non-numeric id throws
				// NumberFormatException; either ends the import with false.
				nameTokens = name.split("\\.");

				int newContactID = Integer.parseInt(nameTokens[3]);

				// Contacts are expected in ascending id order. A higher id closes the current
				// contact, adding its pending phone and writing it, and then starts a new one. A
				// lower or equal id keeps filling the current contact.
				if (newContactID > contactID) {
					/* Save the previous contact before starting a new one */
					if (contactID != 0) {
						contact.addPhone(phone);
						insertVoxContactWithDatabase(db, contact);
						// Resets the phone counter so the next contact's first phone id starts a
						// fresh phone.
						numberID = 0;
						phone.normalizeNumber();
					}
					/* In this case I'm filling a new contact */
					contact.reset();
					contact.setContactId(nameTokens[3]);
					contactID = newContactID;

				}

				if (nameTokens[4].equals("FirstName")) {
					contact.setContactFirstName(value);

				} else
					if (nameTokens[4].equals("LastName")) {
						contact.setContactLastName(value);
					} else {

						if (nameTokens[4].equals("Phone")) {

							int newNumberID = Integer.parseInt(nameTokens[5]);

							// Same pattern one level down: a higher phone id adds the phone filled
							// so far to the contact and starts filling the next. The add is
							// skipped for the first phone, while numberID is still 0.
							if (newNumberID > numberID) {

								if (numberID != 0) {
									contact.addPhone(new VoxPhone(appContext,
											phone));
								}
								phone.normalizeNumber();

								/* Start filling a new phone of the contact */
								phone.setPhoneNumberId(nameTokens[5]);
								numberID = newNumberID;

							}

							// Sub-fields other than these four are ignored, and so are field names
							// other than FirstName, LastName and Phone.
							if (nameTokens[6].equals("Default")) {
								phone.setDefaultPhone(value);
							} else if (nameTokens[6].equals("Number")) {
								phone.setPhoneNumber(value);
							} else if (nameTokens[6].equals("SpeedDial")) {
								phone.setSpeedDial(value);
							} else if (nameTokens[6].equals("Type")) {
								phone.setType(appContext, value);
							}

						}
					}
				// If another thread is waiting, this commits the rows written so far and reopens
				// the transaction. A later failure then rolls back only the rows written after the
				// last yield, not the whole import.
				db.yieldIfContendedSafely();

			} /* End parsing */

			/* Add the last phone parsed */
			if ((-1 != phone.getPhoneId()) && (-1 != contact.getContactId())) {
				contact.addPhone(new VoxPhone(appContext, phone));
			}

			/*
			 * Last cycle, I need add the last contact parsed, because there's
			 * not a new contact ID to trigger the insert
			 */
			if (-1 != contact.getContactId()) {
				insertVoxContactWithDatabase(db, contact);
			}

			/* No exceptions catch, import successful */
			bRet = true;

			// Reached only when no exception occurred; without it, the endTransaction in finally
			// rolls back.
			db.setTransactionSuccessful();

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path. It commits when setTransactionSuccessful was called and rolls
			// back otherwise.
			db.endTransaction();
		}

		return bRet;
	}

	/**
	 * Ends any transaction the calling thread still has open without marking it successful, so its
	 * changes are rolled back. It then closes the database and the helper. Each step has its own
	 * try block, so a failure in the first does not skip closing the helper. If the database was
	 * already closed, getWritableDatabase here opens it only for it to be closed again.
	 */
	@Override
	public synchronized void close() {

		try
		{
			SQLiteDatabase currentDb = databaseHelper.getWritableDatabase();
			if (currentDb.inTransaction())
			{
				currentDb.endTransaction();
			}
			if (currentDb.isOpen())
			{
				currentDb.close();
			}
		}
		catch (Exception e)
		{
			SahLog.error(logTag, e.getMessage());
			e.printStackTrace();
		}
		try
		{
			databaseHelper.close();
		}
		catch (Exception e)
		{
			SahLog.error(logTag, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores latitude and longitude as the text form of the floats, which is also how
	 * deleteFonHotspot matches them. A point is therefore found again only with identical float
	 * values. Example: 45.5f is stored as "45.5". Returns true when insert gives a positive row
	 * id; insert reports failure as -1, and no database gives false.
	 */
	public boolean insertFonHotspot(float latitude, float longitude, String address, String country, String location, float zoomlevel) {
		boolean bRet = false;
		
		ContentValues values = new ContentValues();
		values.put("fon_lat", String.valueOf(latitude));
		values.put("fon_lon", String.valueOf(longitude));
		values.put("fon_address", address);
		values.put("fon_country", country);
		values.put("fon_location", location);
		values.put("zoom_level", zoomlevel);
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		long ret = 0;

		if ((db != null)) {
			ret = db.insert("fonthotspot", null, values);
			SahLog.debug(logTag, "Inserted in FON_HOTSPOT_FAV_TABLE_NAME: lat: " + String.valueOf(latitude) + " lon : " + String.valueOf(longitude) + "ret = "+(ret));
		
			if (ret > 0) {
				bRet = true;
			} 
		}
		
		return bRet;
	}

	/* FON */
	public ArrayList<String> getFavouriteSearchCache() {
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<String> cache = new ArrayList<String>();
		try {
			db = SahDBAdapter.getDatabase();
			if (db == null)
			{
				return null;
			}
			c = db.rawQuery("SELECT fon_lat, fon_lon FROM fonthotspot;", null);

			while ((c != null) && (c.moveToNext())) {
				cache.add(c.getString(0) + c.getString(1));
			}
		} catch (SQLException e) {
			SahLog.error("Exception on query", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return cache;
	}
	
	/**
	 * Returns 0 both when the table is empty and when the database is unavailable or the query
	 * fails.
	 */
	public int getNumberFonHotspot() {
		SQLiteDatabase db = null;
		Cursor c = null;

		int ret = 0;
		try {

			db = SahDBAdapter.getDatabase();
			if (db == null)
			{
				return ret;
			}
			c = db.rawQuery("SELECT COUNT(_id) FROM fonthotspot;", null);
			if (c != null && (c.getCount() > 0)) {
				c.moveToFirst();
				ret = c.getInt(0);
			}

		} catch (SQLException e) {
			SahLog.error("Exception on query", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ret;
	}

	/**
	 * Returns true whenever delete runs without throwing, even if no row matched. False means no
	 * database or an exception.
	 */
	public boolean deleteFonHotspot(float mLatitude, float mLongitude) {
		boolean bRet = true;
		
		SQLiteDatabase db = null;
		try {

			db = SahDBAdapter.getDatabase();
			if (db == null)
			{
				return false;
			}
			db.delete("fonthotspot", "fon_lat=? AND fon_lon=?", new String[] { String.valueOf(mLatitude),String.valueOf(mLongitude)});
			
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * The caller owns and must close the returned cursor; null when there is no database.
	 */
	public Cursor getFavoriteFonHotspots() {
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		
		if (db != null) {
			return db.rawQuery( "SELECT * FROM fonthotspot", null);
		} else {
			return null;
		}
			
	}
	
	/*NETWORK MAP */
	public void insertNetworkDevice(String mac, String hostname, int hosttype, String vendor) {
		
		ContentValues values = new ContentValues();
		values.put("vox_device_mac", mac);
		values.put("vox_device_hostname", hostname);
		values.put("vox_device_hosttype", hosttype);
		values.put("vox_device_vendor", vendor);
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if ((db != null)) {
			db.insert("voxnetworkdevice", null, values);
			SahLog.debug("SahNetworkListFragment","Inserted in NetworkDeviceTable: "
							+ mac + " "
							+ hostname + " "
							+ hosttype + " "
							+ vendor);
		}
	}
	
	/**
	 * LIKE with % on both sides matches any stored MAC that contains the argument as a substring,
	 * and % or _ inside the argument act as wildcards. Example: "AA:BB" matches "00:AA:BB:11". The
	 * caller closes the cursor; null when there is no database.
	 */
	public Cursor queryNetworkDevicesByMac(String mac) {

		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if (db != null) {

			return db.query("voxnetworkdevice",
					VoxDataConstants.NETWORK_DEVICE_COLUMNS,
					"vox_device_mac LIKE ?",
					new String[] { "%" + mac + "%" }, null, null, null);

		} else
			return null;
	}
	
	/**
	 * Builds a host from the first matching row only, reading positions 2, 3 and 4 of
	 * NETWORK_DEVICE_COLUMNS, so the hostname, host type and vendor depend on that array's order.
	 * The MAC set on the host is the argument, not the stored value, and the two can differ
	 * because the match is by substring. Returns null when nothing matches or there is no
	 * database.
	 */
	public VoxNetworkHost getNetworkHostByMac(String mac) {

		VoxNetworkHost voxNetworkHost = null;

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			Cursor cursor = db.query(
					"voxnetworkdevice",
					VoxDataConstants.NETWORK_DEVICE_COLUMNS,
					"vox_device_mac LIKE ?",
					new String[] { "%" + mac + "%" }, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					voxNetworkHost = new VoxNetworkHost();
					voxNetworkHost.setMacAddress(mac);
					voxNetworkHost.setHostname(cursor.getString(2));
					voxNetworkHost.loadHostType(appContext, cursor.getInt(3), mac);
					voxNetworkHost.setVendor(cursor.getString(4));
				}

				cursor.close();
			}
		}

		return voxNetworkHost;
	}

	/**
	 * Same result as getNetworkHostByMac, including its substring matching.
	 */
	public VoxNetworkHost getNetworkHost(String mac) {
		return getNetworkHostByMac(mac);
	}
	
	/**
	 * Rewrites all four columns of the row whose vox_device_id equals id and returns the number of
	 * rows changed: 0 for an unknown id, -1 when there is no database.
	 */
	public int updateNetworkDevice(int id, String mac, String hostname,
			int hosttype, String vendor) {

		ContentValues values = new ContentValues();
		values.put("vox_device_mac", mac);
		values.put("vox_device_hostname", hostname);
		values.put("vox_device_hosttype", hosttype);
		values.put("vox_device_vendor", vendor);

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db == null)
			return -1;

		return db.update("voxnetworkdevice",
				values, "vox_device_id = ?",
				new String[] { String.valueOf(id) });
	}
	
	/**
	 * Same substring matching as queryNetworkDevicesByMac, against the last-seen table; the caller
	 * closes the cursor.
	 */
	public Cursor queryLastSeenByMac(String mac) {

		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if (db != null) {

			return db.query("voxlastseen",
					VoxDataConstants.LAST_SEEN_COLUMNS,
					"vox_lastseen_mac LIKE ?",
					new String[] { "%" + mac + "%" }, null, null, null);

		} else
			return null;
	}
	
	/**
	 * Every last-seen row, with no ordering; the caller closes the cursor.
	 */
	public Cursor getConnectedDevices() {

		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if (db != null) {

			return db.query("voxlastseen",
					VoxDataConstants.LAST_SEEN_COLUMNS, null, null, null, null, null);

		} else
			return null;
	}
	
	/**
	 * All camera rows with CAMERA_COLUMNS. getStoredIPCameraList turns them into objects and
	 * closes the cursor.
	 */
	public Cursor queryCameraHosts() {
		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if (db != null) {

			return db.query("camerahosts",
					VoxDataConstants.CAMERA_COLUMNS, null, null, null, null, null);

		} else
			return null;
	}
	
	/**
	 * Counts rows with a compiled statement that yields a single value; 0 when there is no
	 * database.
	 */
	public long countCameraHosts() {

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {

		    String sql = "SELECT COUNT(*) FROM camerahosts";
		    SQLiteStatement statement = db.compileStatement(sql);
		    return statement.simpleQueryForLong();
		} else
			return 0;
	}
	
	/* STORED VOX */
	public List<VoxElement> getVoxElementListDB() {
		SQLiteDatabase db = SahDBAdapter.getDatabase();

		List<VoxElement> voxElements = new ArrayList<VoxElement>();
		if (db != null) {
			Cursor c;

			c = db.query("voxs_manage", // TABLE NAME
					null, // all columns
					null, // selection
					null, // selection args
					null, // group by
					null, // having
					null // order by

			);

			if (c.moveToFirst()) {
				do {
					VoxElement voxElement = new VoxElement();
					voxElement.setModel(c.getInt(c.getColumnIndex("voxmodel")));
					voxElement.setSSID(c.getString(c.getColumnIndex("voxssid")));
					voxElement.setLinkAccount(c.getString(c.getColumnIndex("voxlinkaccount")));
					voxElement.setDnsAlias(c.getString(c.getColumnIndex("voxdnsalias")));
					// Reverses saveVoxElement, which stores the TOC text Base64-encoded.
					String toc = new String(Base64.decode(c.getString(c.getColumnIndex("voxtoc")), Base64.DEFAULT));
					voxElement.setTOC(toc);
					voxElement.setSerialNumber(c.getString(c.getColumnIndex("voxserialnumber")));
					// These flags are read as text, and any value other than "0" counts as true. A
					// boolean stored through ContentValues is written as 1 or 0.
					voxElement.setIsPreferredVox(!c.getString(c.getColumnIndex("voxispreferred")).equals("0"));
					voxElement.setIsFonAvailable(!c.getString(c.getColumnIndex("voxfonavailabile")).equals("0"));
					voxElement.setIsSafeNetworkEnabled(!c.getString(c.getColumnIndex("voxretesicuraactive")).equals("0"));
					voxElement.setWanPort(c.getString(c.getColumnIndex("voxwanport")));
					// Parses the JSON that saveVoxElement writes with SipDevice.toJson.
					SipDevice device = SipDevice.fromJson(c.getString(c.getColumnIndex("voxsipdevice")));
					voxElement.setSipDevice(device);
					voxElements.add(voxElement);
				} while (c.moveToNext());

			}
		}

		return voxElements;
	}
	
	/**
	 * Deletes rows whose voxserialnumber equals the argument and reports whether at least one was
	 * removed; false also when there is no database.
	 */
	public boolean deleteVoxBySerialNumber(String macaddress){
		boolean result = false;
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if(db != null){
			int numberOfRaw = db.delete("voxs_manage", "voxserialnumber=?", new String[] { macaddress });
			result = (numberOfRaw>0);
		}
		return result;
	}
	
	/**
	 * Updates the voxs_manage row that has the element's serial number and never inserts one.
	 * update returns the count of changed rows, so the result is true whenever the update does not
	 * throw, including when no row has that serial number.
	 */
	public boolean saveVoxElement(VoxElement voxElement){
		boolean result = false;
		ContentValues contentValues = new ContentValues();
		contentValues.put("voxmodel", voxElement.getModel());
		contentValues.put("voxssid", voxElement.getSSID());
		contentValues.put("voxlinkaccount", voxElement.getLinkAccount());
		contentValues.put("voxdnsalias", voxElement.getDnsAlias());
		String toc = voxElement.getTOC();
     	// An empty TOC leaves voxtoc out of the update, so the stored value is kept rather than
     	// replaced with an empty one.
     	if (!toc.isEmpty())
     	{
     		String toc64 = Base64.encodeToString(voxElement.getTOC().getBytes(), Base64.DEFAULT);
     		contentValues.put("voxtoc", toc64);		
     	}    
		contentValues.put("voxserialnumber", voxElement.getSerialNumber());
		// voxfonavailabile and voxretesicuraactive are not written here, so their stored values
		// stay as they are.
		contentValues.put("voxispreferred", voxElement.getIsPreferredVox());
		contentValues.put("voxwanport", voxElement.getWanPort());
		String json = SipDevice.toJson(voxElement.getSipDevice());
		contentValues.put("voxsipdevice", json);
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if(db != null){

			try {				
				long result_id = db.update("voxs_manage", contentValues,
						"voxserialnumber = ?", new String[] { String.valueOf(voxElement.getSerialNumber())});
				if(result_id!=-1){
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

		}
		return result;
	}
	
	/**
	 * Before storing, replaces the camera's user id with this device's MAC from AccountConstants.
	 * Its password becomes encodeCredentials of that MAC and the account user name, so the object
	 * passed in is changed as well. camera_mac_address is the primary key, so inserting a MAC
	 * already present fails. insert reports that as -1 and the result is not checked; existing
	 * cameras go through updateCamera.
	 */
	public void insertCamera(Context context, IPCameraObject ipCamera) {
		
		ipCamera.setUserId(AccountConstants.getMacAddress(context));
		ipCamera.setPassword(encodeCredentials(
				AccountConstants.getMacAddress(context),
				AccountConstants.getUserName(context)));

		ContentValues values = new ContentValues();
		values.put("camera_hostname", ipCamera.getHostname());
		values.put("camera_ip_address", ipCamera.getIpAddress());
		values.put("camera_mac_address", ipCamera.getMacAddress());
		values.put("camera_model", ipCamera.getModel());
		values.put("camera_user_id", ipCamera.getUserId());
		values.put("camera_password", ipCamera.getPassword());
		values.put("camera_port", ipCamera.getPort());
		values.put("camera_resolutions",ipCamera.getResolutions());
		values.put("camera_resolution1", ipCamera.getRes1());
		values.put("camera_resolution2", ipCamera.getRes2());
		values.put("camera_resolution3", ipCamera.getRes3());
		values.put("camera_sensitivity",ipCamera.getSensitivity());
		values.put("camera_curr_stream",ipCamera.getCurrentStream());
		values.put("camera_type",String.valueOf(ipCamera.getCameraType()));
		values.put("camera_vox_serial_number", ipCamera.getVoxSerialNumber());
		values.put("camera_vox_dns_alias", ipCamera.getVoxDNSAlias());
		values.put("camera_rtsp_port",ipCamera.getRtspPort());

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {

			db.insert("camerahosts", null, values);
		}
	}
	
	/**
	 * Same credential rewrite and columns as insertCamera, except camera_port, which keeps its
	 * stored value. The row is found by the camera's MAC, and no row is created when none matches.
	 */
	public void updateCamera(Context context, IPCameraObject ipCamera) {
		
		ipCamera.setUserId(AccountConstants.getMacAddress(context));
		ipCamera.setPassword(encodeCredentials(
				AccountConstants.getMacAddress(context),
				AccountConstants.getUserName(context)));

		ContentValues values = new ContentValues();
		values.put("camera_hostname", ipCamera.getHostname());
		values.put("camera_ip_address", ipCamera.getIpAddress());
		values.put("camera_mac_address", ipCamera.getMacAddress());
		values.put("camera_model", ipCamera.getModel());
		values.put("camera_user_id", ipCamera.getUserId());
		values.put("camera_password", ipCamera.getPassword());
		values.put("camera_resolutions",ipCamera.getResolutions());
		values.put("camera_resolution1", ipCamera.getRes1());
		values.put("camera_resolution2", ipCamera.getRes2());
		values.put("camera_resolution3", ipCamera.getRes3());
		values.put("camera_sensitivity",ipCamera.getSensitivity());
		values.put("camera_curr_stream",ipCamera.getCurrentStream());
		values.put("camera_type",String.valueOf(ipCamera.getCameraType()));
		values.put("camera_vox_serial_number", ipCamera.getVoxSerialNumber());
		values.put("camera_vox_dns_alias", ipCamera.getVoxDNSAlias());
		values.put("camera_rtsp_port",ipCamera.getRtspPort());


		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {

			db.update("camerahosts", values,
					"camera_mac_address = ?",
					new String[] { String.valueOf(ipCamera.getMacAddress()) });
		}
	}
	
	/**
	 * Writes only the columns named in fields, matched by exact column name; other names are
	 * ignored. The credentials are regenerated on the object whether or not their columns are
	 * listed. The row is located by the object's current MAC, so listing camera_mac_address
	 * rewrites that column with the same value and cannot move a row to another MAC.
	 */
	public void updateCameraFields(Context context, IPCameraObject ipCamera, List<String> fields) {
		
		ipCamera.setUserId(AccountConstants.getMacAddress(context));
		ipCamera.setPassword(encodeCredentials(
				AccountConstants.getMacAddress(context),
				AccountConstants.getUserName(context)));

		ContentValues values = new ContentValues();
		
			for(String field: fields)
			{
				if(field.equals("camera_hostname")) {
					values.put("camera_hostname", ipCamera.getHostname());
				}
				
				if(field.equals("camera_ip_address")) {
					values.put("camera_ip_address", ipCamera.getIpAddress());
				}
				
				if(field.equals("camera_mac_address")) {
					values.put("camera_mac_address", ipCamera.getMacAddress());
				}
				
				if(field.equals("camera_model")) {
					values.put("camera_model", ipCamera.getModel());
				}
				
				if(field.equals("camera_user_id")) {
					values.put("camera_user_id", ipCamera.getUserId());
				}
				
				if(field.equals("camera_password")) {
					values.put("camera_password", ipCamera.getPassword());
				}
				
				if(field.equals("camera_port")) {
					values.put("camera_port", ipCamera.getPort());
				}
				
				if(field.equals("camera_resolutions")) {
					values.put("camera_resolutions",ipCamera.getResolutions());
				}
				
				if(field.equals("camera_resolution1")) {
					values.put("camera_resolution1", ipCamera.getRes1());
				}
				
				if(field.equals("camera_resolution2")) {
					values.put("camera_resolution2", ipCamera.getRes2());
				}
				
				if(field.equals("camera_resolution3")) {
					values.put("camera_resolution3", ipCamera.getRes3());
				}
				
				if(field.equals("camera_resolution2")) {
					values.put("camera_resolution2", ipCamera.getRes2());
				}
				
				if(field.equals("camera_sensitivity")) {
					values.put("camera_sensitivity",ipCamera.getSensitivity());
				}
				
				if(field.equals("camera_curr_stream")) {
					values.put("camera_curr_stream",ipCamera.getCurrentStream());
				}
				
				if(field.equals("camera_type")) {
					values.put("camera_type",String.valueOf(ipCamera.getCameraType()));
				}
				
				if(field.equals("camera_vox_serial_number")) {
					values.put("camera_vox_serial_number", ipCamera.getVoxSerialNumber());
				}
				
				if(field.equals("camera_vox_dns_alias")) {
					values.put("camera_vox_dns_alias", ipCamera.getVoxDNSAlias());
				}
				
				if(field.equals("camera_rtsp_port")) {
					values.put("camera_rtsp_port",ipCamera.getRtspPort());
				}
			}

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {

			db.update("camerahosts", values,
					"camera_mac_address = ?",
					new String[] { String.valueOf(ipCamera.getMacAddress()) });
		}
	}
	
	/**
	 * Returns a LinkedList with one IPCameraObject per row, each built from the cursor at its
	 * current position. The list is empty when there are no rows or no database, and the cursor is
	 * closed here.
	 */
	public List<IPCameraObject> getStoredIPCameraList() {

		List<IPCameraObject> listCameraHosts = new LinkedList<IPCameraObject>();

		Cursor c = queryCameraHosts();
		IPCameraObject cameraObj;

		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

				cameraObj = new IPCameraObject(c, false);
				listCameraHosts.add(cameraObj);

			}

			c.close();
		}

		return listCameraHosts;
	}

	/**
	 * Exact MAC match. Because the MAC is the primary key, at most one row comes back. The caller
	 * closes the cursor.
	 */
	public Cursor queryCameraByMac(String macaddress) {

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			return db.query("camerahosts",
					VoxDataConstants.CAMERA_COLUMNS,
					"camera_mac_address = ?",
					new String[] { macaddress }, null, null, null);
		}

		return null;
	}
	
	/**
	 * The camera's row by its id, the MAC address.
	 */
	public Cursor getIpCamera(String macaddress) {
		return queryCameraByMac(macaddress);
	}

	/**
	 * Exact IP match. Several cameras can share an IP, since that column has no unique constraint.
	 * The caller closes the cursor.
	 */
	public Cursor queryCameraByIp(String ipaddress) {

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			return db.query("camerahosts",
					VoxDataConstants.CAMERA_COLUMNS,
					"camera_ip_address = ?",
					new String[] { ipaddress }, null, null, null);
		}

		return null;
	}

	/**
	 * True only for exactly one row. With the primary key on MAC, that means the camera exists.
	 * The cursor is closed in finally.
	 */
	public boolean hasCameraWithMac(String macAddress) {

		Cursor _CameraCursor = queryCameraByMac(macAddress);

		if (_CameraCursor != null)
			try {
				return _CameraCursor.getCount() == 1;
			} finally {
				_CameraCursor.close();
			}
		else
			return false;

	}
	
	/**
	 * Base64-encodes "username:password" with the DEFAULT flags, which end the output with a
	 * newline, and drops that last character. Example: "a:b" encodes to "YTpi" plus a newline and
	 * "YTpi" is returned. DEFAULT also breaks lines every 76 characters, so long inputs keep their
	 * inner newlines. The colon means the encoding is never empty. Callers here pass the MAC as
	 * username and the user name as password.
	 */
	public String encodeCredentials(String username, String password) {
		String base64 = android.util.Base64.encodeToString((username + ":" + password).getBytes(), android.util.Base64.DEFAULT);
		return base64.substring(0, base64.length() - 1);
	}
	
	/**
	 * Same check as hasCameraWithMac, but true for any count above 0. Exceptions are caught and
	 * give false.
	 */
	public boolean cameraExistsByMac(String mac){
		
		Cursor cursor = null;
		int count = 0;
		try
		{
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db != null) {
				
				cursor = db.query("camerahosts", 
						VoxDataConstants.CAMERA_COLUMNS, 
						"camera_mac_address = ?", 
						new String[] { mac }, 
						null,
						null, 
						null);
				if(cursor!=null){
					count =  cursor.getCount();
				}
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count >0;		
	}
	
	/* LAST SEEN */
	public void insertConnectedDevice(String mac, boolean isNew, Date date)
	{

		ContentValues values = new ContentValues();
		values.put("vox_lastseen_mac", mac);

		String sdate = "";
		if (date != null)
		{
			sdate = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
			values.put("vox_lastseen_lastseen", sdate);
		}

		values.put("vox_new_device", isNew ? 1 : 0);

		SQLiteDatabase db =
				SahDBAdapter.getDatabase();
		if (db != null)
		{
			try
			{
				db.insert("voxlastseen", null, values);
			}
			catch (Exception e)
			{
				SahLog.error(logTag, e.getMessage());
				e.printStackTrace();
			}
			SahLog.debug("SahNetworkListFragment",
					"Inserted in LastSeenTable: " + mac + " " + sdate + " isNew: " + isNew);
		}

	}

	/**
	 * Removes rows whose MAC equals the argument exactly, unlike the substring match of
	 * queryLastSeenByMac. Errors are logged and swallowed.
	 */
	public void deleteConnectedDevice(String mac)
	{

		ContentValues values = new ContentValues();
		values.put("vox_lastseen_mac", mac);

		SQLiteDatabase db =
				SahDBAdapter.getDatabase();
		if (db != null)
		{
			try
			{
				db.delete("voxlastseen", "vox_lastseen_mac = ?", new String[] {mac});
			}
			catch (Exception e)
			{
				SahLog.error(logTag, e.getMessage());
				e.printStackTrace();
			}
			SahLog.debug(logTag, "Device removed in LastSeenTable with mac: " + mac);
		}

	}

	/**
	 * Updates rows matching the MAC exactly. With a null date, the last-seen column keeps its
	 * value and only the flag changes. A MAC that has no row is not inserted.
	 */
	public void updateConnectedDevice(String mac, boolean isNew, Date date) {
		ContentValues values = new ContentValues();
		values.put("vox_lastseen_mac", mac);

		if(date != null){
			String sdate = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
			values.put("vox_lastseen_lastseen", sdate );
		}
		
		values.put("vox_new_device", isNew?1:0);

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			try
			{
				db.update("voxlastseen", values,
						"vox_lastseen_mac = ?",
						new String[]
								{ String.valueOf(mac) });
			}
			catch (Exception e)
			{
				SahLog.error(logTag, e.getMessage());
				e.printStackTrace();
			}
		}
	}	
	
	public boolean isDatabaseClosed() {

		boolean bResult = false;
		try {
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (!db.isOpen()) {
				bResult = true;
			}	
		} catch (Exception e) {
			SahLog.debug(logTag, e.getMessage());
			e.printStackTrace();
		}
		
		
		return bResult;
	}
	
	/**
	 * True only when at least one row was deleted, so an already empty table also gives false.
	 */
	public boolean deleteAllLastSeen() {
		boolean bRet = false;
		int nRetTest = -1;
		try
		{
			SQLiteDatabase db =
					SahDBAdapter.getDatabase();
			if (db != null)
			{
				nRetTest = db.delete("voxlastseen", null, null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SahLog.error(logTag, e.getMessage());
		}
		if (nRetTest > 0)
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	/* ACCOUNTS */
	public long insertAccount(VoiceMailNotice account) {
		long ret = -1;
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			ret = db.insert("accounts", null, account.toContentValues());
		}
		return ret;
	}

	/**
	 * Returns accounts with the highest priority first, limited to rows with active=1 when
	 * onlyActive is set. The list is empty when there is no database, and an SQLException returns
	 * the accounts read so far.
	 */
	public List<VoiceMailNotice> getAccounts(boolean onlyActive) {
		Cursor cursor = null;
		List<VoiceMailNotice> accounts = new ArrayList<VoiceMailNotice>();
		try {
			String selection = null;
			String[] args = null;
			if (onlyActive) {
				selection = "active=?";
				args = new String[]{"1"};
			}
			
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db != null) {
				cursor = db.query("accounts",
						VoiceMailNotice.PROJECTION, selection,
						args,
						null,
						null,
						"priority DESC");
			}
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					accounts.add(new VoiceMailNotice(cursor));
					cursor.moveToNext();
				}
			}

		} catch (SQLException e) {
			SahLog.error("Exception on query", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accounts;
	}
	
	/**
	 * True whenever delete runs, even on an empty table. False when there is no database or delete
	 * throws, for example on an unknown table name.
	 */
	public boolean deleteAllFromTable(String tableName){

		boolean bRet = true;
		try {
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db == null) {
				return false;
			}
			db.delete(tableName, null, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Counts rows with the table name pasted into the SQL, so the argument must be a real table
	 * name. Returns false when there is no database, and true when the query throws an
	 * SQLException.
	 */
	public boolean tableHasNoRows(String tableName) {
		
		boolean bRet = true;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		String sqlQuery = "SELECT COUNT(*) AS ROWSNUM FROM " + tableName;
		
		try {
			db = SahDBAdapter.getDatabase();
			if (db == null)
			{
				return false;
			}
			c = db.rawQuery(sqlQuery, null);
			if ((c !=null) && (c.moveToNext() == true))
			{
				int nCount = c.getInt(0);
				c.close();
				
				if (nCount != 0)
				{
					bRet = false;
				}
				
				if (c != null) {
					c.close();
				}
				
			} else {
				if (c != null) {
					c.close();
				}
			}
		} catch (SQLException e) {
			SahLog.error("Exception on query", e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return bRet;
	}
	
	/**
	 * Inserts the item's ContentValues through getDatabase and returns the row id, or -1 on
	 * failure or when there is no database. Inside a transaction held by this thread,
	 * insertItemWithDatabase takes the db directly instead.
	 */
	public long insertItem(String dbTableName, IStorableItem storableItem)
	{
		long insertedRowID = -1;
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (null != db)
		{
			try
			{
				insertedRowID = db.insert(dbTableName, null, storableItem.getContentValues());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return insertedRowID;
	}
	
	/**
	 * Inserts the whole list in one transaction, so a thrown exception rolls all of it back.
	 * insert reports constraint failures as -1 rather than throwing, so those rows are just
	 * skipped and the rest still commit.
	 */
	public void insertItems(String dbTableName, List<? extends IStorableItem> storableItemList)
	{
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (null != db)
		{
			db.beginTransaction();
			try
			{
				for (IStorableItem storableItem : storableItemList)
				{
					db.insert(dbTableName, null, storableItem.getContentValues());
				}

				db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Same as insertItem but on the caller's database. It can run inside a transaction the caller
	 * holds, where getDatabase would wait and then give null.
	 */
	public long insertItemWithDatabase(SQLiteDatabase db, String dbTableName, IStorableItem storableItem)
	{
		long insertedRowID = -1;
		
		if (null != db)
		{
			try
			{
				insertedRowID = db.insert(dbTableName, null, storableItem.getContentValues());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return insertedRowID;
	}
	
	/**
	 * True only when at least one row was deleted; a null whereClause deletes every row. An empty
	 * table or a clause matching nothing gives false, as do no database and an exception.
	 */
	public boolean deleteRows(String dbTableName, String whereClause, String[] whereArgs)
	{
		int nRetTest = -1;

		try
		{
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (null != db)
			{
				nRetTest = db.delete(dbTableName, whereClause, whereArgs);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return (nRetTest > 0 ? true : false);
	}
	
	/* CONTACTS VOX */
	public VoxContact getVoxContact(int nContactId) {
		
		Cursor cursorContact = null;
		Cursor cursorContactNumbers = null;
		VoxContact voxContact = null;

		try {
			cursorContact = queryVoxContactById(nContactId);
			if ((cursorContact != null)
					&& (cursorContact.getCount() > 0)
					&& (true == cursorContact.moveToNext())) {

				cursorContactNumbers = queryVoxNumbersByContactId(""
						+ nContactId);
				if ((cursorContactNumbers != null)
						&& (cursorContactNumbers.getCount() > 0)) {

					voxContact = new VoxContact(CordlessApplication.getInstance().getApplicationContext(), cursorContact,
							cursorContactNumbers);
				}
			} else {
				cursorContactNumbers = null;
			}

		} catch (SQLException e) {

			SahLog.error("Exception on query", e.toString());

		} finally {
			if (cursorContact != null) {
				cursorContact.close();
			}
			if (cursorContactNumbers != null) {
				cursorContactNumbers.close();
			}
		}

		return voxContact;
	}
	
	/**
	 * Inserts the contact, then inserts its phones only if the contact row went in. The phone
	 * results are not checked, and no transaction spans the two steps.
	 */
	public long insertVoxContact(VoxContact voxContact) {
		
		long nInsertedRowID = insertItem("voxcontacts", voxContact);
		if (-1 != nInsertedRowID)
		{
			insertVoxPhones(voxContact.getContactNumbersList());
		}

		return nInsertedRowID;
	}

	/**
	 * Variant of insertVoxContact on the caller's db, used by importContactsFromXml inside its
	 * transaction.
	 */
	public long insertVoxContactWithDatabase(SQLiteDatabase db, VoxContact voxContact) {
		long nInsertedRowID =
				insertItemWithDatabase(db, "voxcontacts", voxContact);
		if (-1 != nInsertedRowID)
		{
			insertVoxPhonesWithDatabase(db, voxContact.getContactNumbersList());
		}
		
		return nInsertedRowID;
	}

	/**
	 * The caller closes the cursor; null when there is no database.
	 */
	public Cursor queryVoxContactById(int nVoxContactId) {

		Cursor _VoxContactCursor = null;
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			_VoxContactCursor = db.query(
					"voxcontacts",
					VoxDataConstants.VOX_CONTACT_COLUMNS,
					"vox_contact_id = ?",
					new String[] { "" + nVoxContactId }, null, null, null);
		}
		return _VoxContactCursor;
	}
	
	/**
	 * Deletes the contact rows and then its number rows, both matched by the contact id. Because
	 * of &&, numbers are deleted only when at least one contact row was deleted. A contact with no
	 * numbers gives false even though its row is gone.
	 */
	public boolean deleteVoxContact(int nVoxContactId) {

		String whereClauseContacts = "vox_contact_id = ?";
		String whereClauseNumbers = "vox_number_contact_id = ?";
		String whereArgs[] = new String[] { "" + nVoxContactId };
		boolean bRet = deleteRows("voxcontacts",
				whereClauseContacts, whereArgs)
				&& deleteRows("voxnumbers",
						whereClauseNumbers, whereArgs);

		return bRet;
	}

	/**
	 * Exact, case-sensitive match on both names; the caller closes the cursor.
	 */
	public Cursor queryVoxContactByName(String lastname, String firstname) {

		Cursor _VoxContactCursor = null;

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			_VoxContactCursor = db.query(
					"voxcontacts",
					VoxDataConstants.VOX_CONTACT_COLUMNS,
					"vox_contact_lastname = ? AND vox_contact_firstname = ?",
					new String[] { lastname, firstname }, null, null, null);
		}

		return _VoxContactCursor;
	}

	/**
	 * Same count check as tableHasNoRows for voxcontacts, with the same results: false when there
	 * is no database and true on an SQLException.
	 */
	public boolean isVoxContactsEmpty() {

		SQLiteDatabase db = null;
		Cursor c = null;
		boolean bRet = true;
		String sqlQuery = "SELECT COUNT(*) AS ROWSNUM FROM voxcontacts";
		try {
			db = SahDBAdapter.getDatabase();
			if (db == null)
			{
				return false;
			}
			c = db.rawQuery(sqlQuery, null);
			if ((c != null) && (c.moveToNext() == true)) {
				int nCount = c.getInt(0);
				c.close();
				if (nCount != 0) {
					bRet = false;
				}

				if (c != null) {
					c.close();
				}
			} else {
				if (c != null) {
					c.close();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return bRet;
	}

	/**
	 * Returns the integer at position 1 of VOX_CONTACT_COLUMNS from the first row whose full name
	 * matches exactly. Returns -1 when none matches or there is no database.
	 */
	public int getVoxContactIdByFullName(String fullname) {

		int nId = -1;

		Cursor _VoxContactCursor = null;
		SQLiteDatabase db = null;

		try {

			db = SahDBAdapter.getDatabase();
			if (db == null)
				return nId;

			_VoxContactCursor = db.query(
					"voxcontacts",
					VoxDataConstants.VOX_CONTACT_COLUMNS,
					"vox_contact_fullname = ?",
					new String[] { fullname }, null, null, null);

			if ((_VoxContactCursor != null)
					&& (true == _VoxContactCursor.moveToNext())) {

				nId = _VoxContactCursor.getInt(1);

			}
		} catch (SQLException e) {

			e.printStackTrace();

		} finally {
			if (_VoxContactCursor != null) {
				_VoxContactCursor.close();
			}
		}

		return nId;
	}

	/* PHONE VOX */
	public VoxPhone getVoxPhone(String number) {
		Cursor cursor = null;
		VoxPhone voxPhone = null;

		try {
			cursor = queryVoxNumbersByNumber(number);
			if ((cursor != null) && (cursor.getCount() > 0)
					&& (true == cursor.moveToNext())) {

				voxPhone = new VoxPhone(CordlessApplication.getInstance().getApplicationContext(), cursor);
			}
		} catch (SQLException e) {

			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return voxPhone;
	}

	/**
	 * The caller closes the cursor; an SQLException gives null.
	 */
	public Cursor queryVoxNumbersByNumber(String number) {
		Cursor _VoxNumbersCursor = null;
		SQLiteDatabase db;
		try {
			db = SahDBAdapter.getDatabase();
			_VoxNumbersCursor = db.query("voxnumbers",
					VoxDataConstants.VOX_NUMBER_COLUMNS, "vox_number_number = ?", new String[] { "" + number },
					null, null, null);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return _VoxNumbersCursor;
	}

	/**
	 * Inserts the numbers one by one and stops at the first failed insert, leaving earlier ones in
	 * place. Returns false for a null list and true for an empty one.
	 */
	public boolean insertVoxPhones(ArrayList<VoxPhone> contactNumbersList) {

		if (contactNumbersList != null) {
			for (Iterator<VoxPhone> iterator = contactNumbersList.iterator(); iterator
					.hasNext();) {
				VoxPhone nextNumber = iterator.next();

				if (-1 == insertItem("voxnumbers", nextNumber)) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}
	
	/**
	 * Same as insertVoxPhones, on the caller's database.
	 */
	public boolean insertVoxPhonesWithDatabase(SQLiteDatabase db, ArrayList<VoxPhone> contactNumbersList) {

		if (contactNumbersList != null) {
			for (Iterator<VoxPhone> iterator = contactNumbersList.iterator(); iterator
					.hasNext();) {
				
				VoxPhone nextNumber = iterator.next();
				if (-1 == insertItemWithDatabase(db, "voxnumbers", nextNumber)) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}
	
	/**
	 * Number rows for one contact id, bound as text; the caller closes the cursor.
	 */
	public Cursor queryVoxNumbersByContactId(String contactId) {

		Cursor _VoxNumbersCursor = null;
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		_VoxNumbersCursor = db.query("voxnumbers",
				VoxDataConstants.VOX_NUMBER_COLUMNS, "vox_number_contact_id = ?",
				new String[] { contactId }, null, null, null);

		return _VoxNumbersCursor;
	}

	/**
	 * Accepts speed-dial keys 0 to 9 and returns the value at position 3 of VOX_NUMBER_COLUMNS
	 * from the first matching row. Example: 10 returns null at once. 3 with no number set to speed
	 * dial 3 also returns null, as does any exception.
	 */
	public String getSpeedDialNumber(int number) {
		if (number < 0 || number > 9)
		{
			return null;
		}
		String strNumber = null;
		Cursor _VoxNumbersCursor = null;
		try {

			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db == null)
			{
				return strNumber;
			}
			_VoxNumbersCursor = db.query("voxnumbers",
					VoxDataConstants.VOX_NUMBER_COLUMNS, "vox_number_speeddial = ?",
					new String[] { "" + number }, null, null,
					null);

			if (_VoxNumbersCursor != null && _VoxNumbersCursor.getCount() > 0) {
				_VoxNumbersCursor.moveToNext();
				strNumber = _VoxNumbersCursor.getString(3);
			}
		} catch (Exception e) {
			strNumber = null;
		} finally {
			if (_VoxNumbersCursor != null) {
				_VoxNumbersCursor.close();
			}
		}

		return strNumber;
	}

	/**
	 * Both deletes run, since they are separate statements, but the result is true only if both
	 * tables had rows to delete.
	 */
	public boolean clearVoxContacts(){
		//Delete Vox Contacts
		boolean bContacts = deleteRows("voxcontacts", null, null);
		//Delete Vox Phones
		boolean bNumbers = deleteRows("voxnumbers", null, null);

		return bContacts && bNumbers;
	}

	/**
	 * Same rule as clearVoxContacts, applied to the two merged tables.
	 */
	public boolean clearMergedContacts(){
		//Delete Merged Contacts
		boolean bContacts = deleteRows("voxmergedab", null, null);
		//Delete Merged Numbers
		boolean bNumbers = deleteRows("voxmergedabnum", null, null);

		return bContacts && bNumbers;
	}
	
	/**
	 * -1 marks an absent id, and the smartphone id takes precedence. With a smartphone id, the
	 * merged row is deleted first. Its number links are deleted only when that removed a row,
	 * because || stops at the first true test, and the result is false when no merged row matched.
	 * With only a vox id, just the merged row is deleted. Both ids at -1 give false.
	 */
	public boolean deleteMergedContact(long smartphoneID, int voxID){
		boolean bRet = true;
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (-1 != smartphoneID)
		{
			//Delete Merged Contact
			if ((db.delete("voxmergedab", "vox_merged_ab_smartphoneid=?", new String[] { String.valueOf(smartphoneID) }) <= 0)
					//Delete Merged Numbers
					|| (db.delete("voxmergedabnum", "vox_merged_number_ab_smartphone_id=?", new String[] { String.valueOf(smartphoneID) }) < 0))
			{
				bRet = false;
			}
		}
		else if (-1 != voxID)
		{
			//Delete Merged Contact
			if (db.delete("voxmergedab", "vox_merged_ab_voxid=?", new String[] { String.valueOf(voxID) }) <= 0)
			{
				bRet = false;
			}
		}
		else
		{
			bRet = false; 
		}
		
		return bRet;
	}

	/**
	 * Removes the link rows of one smartphone contact; false also when there were none.
	 */
	public boolean deleteMergedNumbers(long nSmartphoneID){
		return deleteRows("voxmergedabnum",
				"vox_merged_number_ab_smartphone_id =? ",
				new String[] { String.valueOf(nSmartphoneID) });
	}

	public Cursor queryMergedNumbers(long nSmarthphoneID) {

		Cursor cursor = null;
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			cursor = db.query("voxmergedabnum",
					VoxDataConstants.MERGED_AB_NUMBER_COLUMNS,
					"vox_merged_number_ab_smartphone_id = ?",
					new String[] { "" + nSmarthphoneID }, null, null, null);
		}

		return cursor;
	}

	/**
	 * Vox contacts whose id appears in no link row. GROUP BY in the subquery only removes repeated
	 * ids. The caller closes the cursor.
	 */
	public Cursor getNotMergedVoxContacts() {

		Cursor cursor = null;
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			cursor = db.rawQuery("SELECT * FROM voxcontacts WHERE vox_contact_id"
					+ " NOT IN (SELECT vox_merged_number_ab_vox_id FROM voxmergedabnum"
					+ " GROUP BY vox_merged_number_ab_vox_id)",
					null);
		}
		return cursor;
	}

	/**
	 * Number rows of every vox contact linked to this smartphone id through voxmergedabnum, with
	 * the id bound as text. The caller closes the cursor.
	 */
	public Cursor queryVoxNumbersOfMergedContact(long nSmarthPhoneID) {

		Cursor cursor = null;

		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if (db == null)
		{
			return null;
		}

		String sql = "SELECT * FROM voxnumbers"
				+ " WHERE vox_number_contact_id"
				+ " IN (SELECT vox_merged_number_ab_vox_id"
				+ " FROM voxmergedabnum"
				+ " WHERE vox_merged_number_ab_smartphone_id = ?)";

		cursor = db.rawQuery(sql, new String[] {"" + nSmarthPhoneID});

		return cursor;
	}

	/**
	 * Saves one merged contact in one of two shapes. With a smartphone contact, it stores a merged
	 * row carrying the smartphone id and vox id -1, then one link row per vox contact; failed link
	 * inserts do not change the true result. Without one, it stores a merged row for the first vox
	 * contact only, with smartphone id -1 and an empty display name.
	 */
	public boolean saveMergedContact(MergedContact mergedContact) {

		boolean bRet = false;

		if (null != mergedContact)
		{
			Contact theContact = mergedContact.getSmartphoneContact();
			if (null != theContact)
			{
				String lastfirstname[] = theContact.getLastFirstNameArray();

				try
				{
					// The name array is passed with element 1 as the first name and element 0 as
					// the last name.
					if (!insertMergedContact(lastfirstname[1], lastfirstname[0], theContact.getContactId(), -1, theContact.getDisplayName()))
					{
						return false;
					}
				}
				catch (NumberFormatException ex)
				{
					// The contact is not saved
					return false;
				}

				ArrayList<VoxContact> voxContactsList = mergedContact.getVoxContactsList();
				if (null != voxContactsList)
				{
					for (Iterator<VoxContact> iter = voxContactsList.iterator();
						 iter.hasNext(); )
					{
						VoxContact mergedVoxContact = iter.next();
						insertMergedNumber(theContact.getContactId(), mergedVoxContact.getContactId());
					}
				}
				bRet = true;
			}
			else
			{
				ArrayList<VoxContact> voxContactsList = mergedContact.getVoxContactsList();
				if (null != voxContactsList)
				{
					VoxContact mergedVoxContact = voxContactsList.get(0);
					if (insertMergedContact(mergedVoxContact.getContactFirstName(),
											mergedVoxContact.getContactLastName(), -1,
											mergedVoxContact.getContactId(), ""))
					{
						bRet = true;
					}
				}
			}
		}
		
		return bRet;
	}

	/**
	 * Inserts one voxmergedab row, using -1 for whichever id is absent. The title character is not
	 * set here, and vox_merged_ab_smartphone_merged_contact takes its default of 0. True when
	 * insert returns a row id of 0 or more.
	 */
	public boolean insertMergedContact(String firstname, String lastname, long nSmartphoneId, int voxId, String smartphoneDisplayName) {

		boolean bInserted = false;

		ContentValues initialValues = new ContentValues();
		initialValues.put("vox_merged_ab_firstname",
				firstname);
		initialValues.put("vox_merged_ab_lastname", lastname);
		initialValues.put("vox_merged_ab_smartphoneid",
				nSmartphoneId);
		initialValues.put("vox_merged_ab_voxid", voxId);
		initialValues.put("vox_merged_ab_smartphone_display_name", smartphoneDisplayName);

		try {
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if(db != null){
				long cursor = db.insert("voxmergedab", null,
						initialValues);
				if (cursor >= 0) {
					bInserted = true;
				}
			}
			

		} catch (Exception e) {
			SahLog.debug(logTag,
					"addMergedContact - insert into db failed");
			e.printStackTrace();
		}

		return bInserted;
	}

	/**
	 * Adds one smartphone-to-vox link; true when insert does not return -1.
	 */
	public boolean insertMergedNumber(long nSmartphoneContactId, int nVoxContactId) {

		boolean bInserted = false;

		ContentValues initialValues = new ContentValues();
		initialValues.put(
				"vox_merged_number_ab_smartphone_id",
				nSmartphoneContactId);
		initialValues.put("vox_merged_number_ab_vox_id",
				nVoxContactId);

		try
		{
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db != null)
			{
				if (-1 != db.insert("voxmergedabnum",
									null, initialValues))
				{
					bInserted = true;
				}
			}
		}
		catch (Exception e)
		{
			SahLog.debug(logTag, "addMergedContactsData - insert into db failed");
			e.printStackTrace();
		}

		return bInserted;
	}

	/*CALLLOG*/
	public Cursor getAllVoxCallLogs() {
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if(null!=db){
			
			return db.query( "voxcalllogs",
					VoxDataConstants.VOX_CALL_LOG_COLUMNS,
					null,
					null,
					null,
					null,
					"vox_calllog_datetime DESC");
		}else
			return null;
	}

	/**
	 * Type 0 means all types. Any other value filters on vox_calllog_type with the same ordering.
	 * Null when there is no database.
	 */
	public Cursor queryCallLogsByType(int nCallType) {
		Cursor callLogCursor = null;

		if (nCallType == 0) {
			callLogCursor = getAllVoxCallLogs();

		} else {

			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db != null) {
				callLogCursor = db.query("voxcalllogs",
						VoxDataConstants.VOX_CALL_LOG_COLUMNS, "vox_calllog_type=?",
						new String[] { "" + nCallType }, null,
						null, "vox_calllog_datetime DESC");
			}

		}

		return callLogCursor;
	}

	/**
	 * Rows with type 3 whose displayed flag is the text "0". markCallLogDisplayed sets the flag to
	 * "1", which takes a row out of this result.
	 */
	public Cursor getMissedUndisplayedVoxCallLogs() {
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if((null!=db)){
			return db.query("voxcalllogs",
					VoxDataConstants.VOX_CALL_LOG_COLUMNS,
					"vox_calllog_type=? AND vox_calllog_displayed=?",
					new String[] { "3", "0" }, null, null, "vox_calllog_datetime DESC");
		}else
			return null;
		

	}
	
	/**
	 * Matches vox_calllog_id, not the _id that deleteCallLog uses, and returns true only when a
	 * row changed.
	 */
	public boolean markCallLogDisplayed(int pCallLogId) {
		boolean bRet = false;
		ContentValues values;
		values = new ContentValues();

		values.put("vox_calllog_displayed", "1");
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			bRet = true;
			try {
				if (db.update("voxcalllogs", values,
						"vox_calllog_id=?",
						new String[] { "" + pCallLogId }) <= 0) {
					bRet = false;
				}
			} catch (Exception e) {
				SahLog.error(logTag, e.getMessage());
				e.printStackTrace();
				bRet = false;
			}

		}
		return bRet;
	}

	/**
	 * Collects the rows into a list and closes the cursor. SQL and cursor-state errors return what
	 * was read so far.
	 */
	public List<VoxCallLog> getMissedUndisplayedVoxCallLogsList() {
		
		Cursor cursor = null;
		List<VoxCallLog> callLogList = new ArrayList<VoxCallLog>();
		try {
			
			cursor = getMissedUndisplayedVoxCallLogs();
			if (cursor!=null) {				
				while (cursor.moveToNext()) {
					callLogList.add(new VoxCallLog(cursor));
				}
			}
		}catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		
		return callLogList;
	}

	/*     */
	/* DELETING SECTION */
	/*     */

	public boolean clearCallLogs(){
		return deleteRows("voxcalllogs",
				null,
				null);
	}

	/**
	 * Deletes by _id.
	 */
	public boolean deleteCallLog(int nRowID) {

		return deleteRows("voxcalllogs",
				"_id=?",
				new String[] {""+nRowID} );
	}

	/**
	 * Same deleteRows rule: an empty table gives false.
	 */
	public boolean clearWhitelistNumbers(){
		return deleteRows("voxwhitelistnumbers",
				null,
				null);
	}
	
	/**
	 * Rows whose number column equals the literal 41010, newest first by datetime text. The caller
	 * closes the returned cursor; null when there is no database or on SQLException.
	 */
	public Cursor getVoicemailMessages() {
		Cursor cursor = null;

		try {
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db != null) {

				cursor = db.rawQuery("SELECT * FROM voxcommunications"
						+ " WHERE (vox_communication_number=41010)"
						+ " ORDER BY vox_communication_datetime DESC", null);

			}
		} catch (SQLException e) {

			e.printStackTrace();

		}
		return cursor;
	}
	
	/**
	 * Counts those rows and closes the cursor; 0 when there are none or there is no database.
	 */
	public int getNumberVoicemailMessage() {
		Cursor cursor = null;
		int nResult = 0;
		try {
			cursor = getVoicemailMessages();
			if ((cursor != null)) {

				nResult = cursor.getCount();
			}

		} catch (SQLException e) {
			
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return nResult;
	}
	
	public boolean clearCommunications(){
		return deleteRows("voxcommunications",
				null,
				null);
	}
	
	/**
	 * Deletes every communication of the given type.
	 */
	public boolean deleteCommunicationsByType(int typeCommunication) {
		
		return deleteRows(
				"voxcommunications",
				"vox_communication_type=?", new String[] { ""
						+ typeCommunication });
	}

	/**
	 * Deletes by _id.
	 */
	public boolean deleteCommunication(int nRowID) {
		return deleteRows("voxcommunications",
				"_id=?", new String[] { "" + nRowID });
	}

	/**
	 * Matches vox_communication_id, unlike setCommunicationType and deleteCommunication, which use
	 * _id. The caller closes the cursor.
	 */
	public Cursor queryCommunication(int nCommunicationId) {

		Cursor cursor = null;
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			cursor = db.query("voxcommunications",
					VoxDataConstants.VOX_COMMUNICATION_COLUMNS,
					"vox_communication_id=?",				
					new String[] { "" + nCommunicationId }, null, null, null);
		}
		return cursor;
	}
	
	/**
	 * Sets vox_communication_type to 1 on the row whose _id equals the argument, whatever its
	 * previous type; true only when a row changed.
	 */
	public boolean setCommunicationType(int communicationId)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("vox_communication_type", Integer.valueOf(1));

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db == null) {
			return false;
		}
		int rowsAffected = db.update("voxcommunications", contentValues,
				"_id=?",
				new String[] { "" + communicationId });

		return rowsAffected > 0;
	}
	
	/*  */
	/* FAVORITES SECTION */
	/*  */
	
	public boolean removeFavorite(long nFavoriteContactID) {
		
		// Removes every row with this contact id, so repeated ids from addFavorite go together;
		// true when at least one was removed.
		boolean bRet = false;
		
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {
			int nDeletedFavorites = db.delete(
					"cordlessfavorites",
					"fav_cnt_id=?",
					new String[] { String.valueOf(nFavoriteContactID) });
			bRet = nDeletedFavorites > 0;
		}

		return bRet;
	}

	/**
	 * Negative ids return false without a query. The id is appended to the SQL as a number rather
	 * than bound. True when the count is above 0; on SQLException the cursor is closed and false
	 * is returned.
	 */
	public boolean isFavorite(long nContactId) {

		boolean bRet = false;
		Cursor cursor = null;

		if (nContactId >= 0)
		{
			String sql = "SELECT COUNT(*) AS total FROM cordlessfavorites"
					+ " WHERE fav_cnt_id=" + nContactId;

			try
			{
				SQLiteDatabase db = SahDBAdapter.getDatabase();
				if (db != null)
				{
					cursor = db.rawQuery(sql, null);
					if (cursor != null)
					{
						cursor.moveToFirst();
						int nCount = cursor.getInt(0);
						if (nCount > 0)
						{
							cursor.close();
							bRet = true;
						}
						else
						{
							cursor.close();
						}
					}
				}
			}
			catch (SQLException e)
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		return bRet;
	}

	public boolean addFavorite(long nContactId) {
		boolean bRet = false;

		// Only -1 is rejected. Other negative ids are stored, but isFavorite never reports them.
		// Duplicates are not prevented, and removeFavorite removes every row with the id.
		if (nContactId != -1)
		{
			SQLiteDatabase db = SahDBAdapter.getDatabase();
			if (db != null)
			{
				ContentValues values = new ContentValues();
				values.put("fav_cnt_id", nContactId);
				// True only when insert returns a positive row id.
				if (db.insert(
						"cordlessfavorites",
						null, values) > 0)
				{
					bRet = true;
				}
			}
		}
		else
			SahLog.debug(logTag, "insertFavoriteContact failed with contact id = -1");

		return bRet;
	}

	/**
	 * The caller closes the cursor; null when there is no database.
	 */
	public Cursor getAllFavoritesContacts() {
		SQLiteDatabase db = SahDBAdapter.getDatabase();
		return db != null ? db.query("cordlessfavorites",
				CordlessFavorite.columns, null, null, null, null, null) : null;
	}

	/*  */
	/* END FAVORITES SECTION */
	/*  */

	public Cursor queryMergedAbNonFavorites(boolean nameSortOrder, String filterValue) {

		// Lists all merged rows, optionally filtered by a substring of "first last" when
		// nameSortOrder is true or "last first" when false. Example: filter "an" binds "%an%". The
		// flag affects only the filter; the order is always title character, first name, last
		// name, ignoring case. Before querying, it overwrites the last entry of the shared static
		// MERGED_AB_COLUMNS with a constant 0 column. queryMergedAbFavorites writes 1 there, so
		// the array holds whichever value was written last.
		Cursor cursor = null;

		String where = null;

		if (filterValue != null) {

			if (nameSortOrder) { // firstname first
				where = "vox_merged_ab_firstname || ' ' || vox_merged_ab_lastname LIKE ?";
			} else {
				where = "vox_merged_ab_lastname || ' ' ||vox_merged_ab_firstname LIKE ?";
			}
		}

		int lastColumnIndex = VoxDataConstants.MERGED_AB_COLUMNS.length;
		VoxDataConstants.MERGED_AB_COLUMNS[lastColumnIndex - 1] = "0 AS fake_favorite_col";

		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if (db != null) {

			cursor = db.query("voxmergedab",
					VoxDataConstants.MERGED_AB_COLUMNS, (filterValue == null) ? null : where,
					(filterValue == null) ? null : new String[] { "%"
							+ filterValue + "%" }, null, null,
					"vox_merged_title_char COLLATE NOCASE, vox_merged_ab_firstname COLLATE NOCASE, vox_merged_ab_lastname COLLATE NOCASE"
			);
		}

		return cursor;
	}

	public Cursor queryMergedAbFavorites(boolean isNameOrdered, String filterValue) {

		// Favorites only: rows with vox id -1 whose smartphone id is in cordlessfavorites. They
		// can be filtered as in queryMergedAbNonFavorites and are ordered by first or last name
		// first, according to isNameOrdered. The arguments follow the placeholder order: with a
		// filter x they are "%x%" then "-1", and without one just "-1". The shared column array's
		// last entry becomes a constant 1 column.
		Cursor contactsCursor = null;

		String where = "";

		if (filterValue != null) {

			if (isNameOrdered) { // firstname first
				where += "vox_merged_ab_firstname || ' ' || vox_merged_ab_lastname LIKE ? AND ";
			} else {
				where += "vox_merged_ab_lastname || ' ' || vox_merged_ab_firstname LIKE ? AND ";
			}
		}

		where += "vox_merged_ab_voxid = ? AND ";
		where += "vox_merged_ab_smartphoneid IN ( SELECT fav_cnt_id FROM cordlessfavorites)";

		int lastColumnIndex = VoxDataConstants.MERGED_AB_COLUMNS.length;
		VoxDataConstants.MERGED_AB_COLUMNS[lastColumnIndex - 1] = "1 AS fake_favorite_col";

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null)
		{
			/* Include only favorite contacts */
			contactsCursor =
					db.query("voxmergedab", VoxDataConstants.MERGED_AB_COLUMNS,
							where,
							(filterValue == null) ? new String[]{"-1"} : new String[]{
									"%" + filterValue + "%", "-1"},
							null, null,
							isNameOrdered ? "vox_merged_ab_firstname COLLATE NOCASE, vox_merged_ab_lastname COLLATE NOCASE"
									: "vox_merged_ab_lastname COLLATE NOCASE, vox_merged_ab_firstname COLLATE NOCASE");
		}
		return contactsCursor;
	}

	public Cursor queryVoxContactsForList(boolean lastNameFirstFlag) {
		// Vox contacts with their columns aliased to the same alias constants the merged queries
		// use, so list code can read either cursor by the same names. Ordered by title character,
		// then last name, ignoring case. The caller closes the cursor.
		Cursor contactsCursor = null;
		String orderColumnName = "";

		String[] cursorColumns =
				{"_id",
						"vox_contact_id AS " + VoxDataConstants.CONTACT_ID_ALIAS,
						"vox_contact_lastname AS " + VoxDataConstants.LASTNAME_ALIAS,
						"vox_contact_firstname AS " + VoxDataConstants.FIRSTNAME_ALIAS,
						"vox_contact_fullname AS vox_merged_ab_smartphone_display_name",
						"vox_merged_title_char"};



		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null) {

			orderColumnName = "vox_merged_title_char COLLATE NOCASE, vox_contact_lastname COLLATE NOCASE";

			contactsCursor = db.query("voxcontacts",
					cursorColumns,
					null,
					null,
					null,
					null,
					orderColumnName);

		}

		return contactsCursor;
	}

	public Cursor queryMergedContactsForList(boolean lastnameFirstFlag, String in) {
		Cursor contactsCursor = null;
		String orderColumnName = "";

		// in is pasted into the SQL unchanged, so it must be a complete parenthesised list of
		// smartphone ids. Example: "(4,7)" gives vox_merged_ab_smartphoneid IN (4,7). Null when
		// there is no database.
		String where = "vox_merged_ab_smartphoneid IN " + in;

		String[] mergedColumns =
				{"_id",
						"vox_merged_ab_firstname AS " + VoxDataConstants.FIRSTNAME_ALIAS,
						"vox_merged_ab_lastname AS " + VoxDataConstants.LASTNAME_ALIAS,
						"vox_merged_ab_smartphoneid AS " + VoxDataConstants.CONTACT_ID_ALIAS,
						"vox_merged_ab_smartphone_display_name",
						"vox_merged_title_char"};


		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if(db!=null){
			
			orderColumnName = "vox_merged_title_char COLLATE NOCASE, vox_merged_ab_lastname COLLATE NOCASE";

			contactsCursor = db.query("voxmergedab",
					mergedColumns,
					where,
					null,
					null,
					null,
					orderColumnName);
		}else
			return null;


		return contactsCursor;
	}

	public void saveMergedContacts(List<MergedContact> mergedContactsList) {

		// Inserts one voxmergedab row per merged contact, from the smartphone contact when present
		// and otherwise from its first vox contact; entries with neither are skipped. The title
		// character is the upper-cased first letter of the first name when it is A to Z, and
		// DEFAULT_TITLE_CHAR otherwise. Example: a first name starting with "é" gives "É", which
		// fails the check and becomes the default. Rows are written in non-exclusive transactions
		// committed at intervals, so an exception rolls back only the rows since the last commit.
		ContentValues values = new ContentValues(5);
		int count = mergedContactsList.size();
		String title_char =null;
		if (count != 0)
		{
			SQLiteDatabase database = SahDBAdapter.getDatabase();
			if(null!=database){
				database.beginTransactionNonExclusive();
				boolean committed = false;
				try
				{
					for (int i = 0; i < count; i++)
					{
						// values is reused for every row, so it is cleared first to drop the keys
						// left by the previous contact.
						values.clear();
						MergedContact mergedContact = mergedContactsList.get(i);

						Contact contact = mergedContact.getSmartphoneContact();
						// Reopens a transaction after a batch commit further down.
						if (committed)
						{
							database.beginTransactionNonExclusive();
							committed = false;
						}

						if (contact != null)
						{
							String[] displayNameArray = contact.getLastFirstNameArray();
							values.put("vox_merged_ab_firstname",displayNameArray[1]);
							values.put("vox_merged_ab_lastname",displayNameArray[0]);
							values.put("vox_merged_ab_smartphoneid",contact.getContactId());
							// -1 marks the absent vox side, as in insertMergedContact.
							values.put("vox_merged_ab_voxid",-1);
							values.put("vox_merged_ab_smartphone_display_name",contact.getDisplayName());
							if(!TextUtils.isEmpty(displayNameArray[1])){
								title_char = displayNameArray[1].substring(0,1).toUpperCase();
							}else{
								title_char =null;
							}
							
							if ((title_char == null) || (!title_char.matches("[A-Za-z]")))
							{
								title_char = "" + VoxDataConstants.DEFAULT_TITLE_CHAR;
							}
							values.put("vox_merged_title_char",title_char);
							database.insert("voxmergedab", null, values);
						}
						else
						{

							List<VoxContact> voxContacts = mergedContact.getVoxContactsList();
							if (voxContacts == null)
								continue;
							VoxContact voxContact = voxContacts.get(0);
							values.put("vox_merged_ab_firstname",voxContact.getContactFirstName());
							values.put("vox_merged_ab_lastname",voxContact.getContactLastName());
							values.put("vox_merged_ab_smartphoneid", -1L);
							values.put("vox_merged_ab_voxid",voxContact.getContactId());
							values.put("vox_merged_ab_smartphone_display_name", "");

							if ((voxContact.getContactFirstName() == null)
									|| (voxContact.getContactFirstName().isEmpty()))
							{
								title_char = "" + VoxDataConstants.DEFAULT_TITLE_CHAR;
							}
							else
							{
								title_char = voxContact.getContactFirstName().substring(0, 1).toUpperCase();

								if (!title_char.matches("[A-Za-z]"))
								{
									title_char = "" + VoxDataConstants.DEFAULT_TITLE_CHAR;
								}
							}
							values.put("vox_merged_title_char", title_char);

							database.insert("voxmergedab",
									null, values);
						}

						// If the database is contended, commits the rows so far and lets waiting
						// threads in.
						database.yieldIfContendedSafely();

						// Commit in batches of 800 rows
						if ((i % 800) == 0)
						{
							// The test is true at i = 0, 800, 1600 and so on, so the first batch
							// holds only the first row.
							database.setTransactionSuccessful();
							database.endTransaction();
							committed = true;
						}
					}
					// Marks the open transaction successful when the loop ended without a batch
					// commit; the finally block then ends it.
					if (!committed)
					{
						database.setTransactionSuccessful();
					}
				}
				catch (Exception e)
				{
					SahLog.errorWithThrowable(logTag, "Error saving ab contacts: " + e.getMessage(), e);
				}
				finally
				{
					// Ends the transaction still open. It sits in its own try so that an exception
					// here is only printed.
					try
					{
						database.endTransaction();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Links vox contacts to merged rows whose first and last names both match exactly, using the
	 * query in the comment above, and inserts one voxmergedabnum row per pair in a non-exclusive
	 * transaction. It only inserts, so rows already in voxmergedabnum stay. A NULL first or last
	 * name never equals anything in SQL, so such contacts get no link.
	 */
	public void rebuildMergedNumberLinks() {
		/* SELECT VOX.vox_contact_id, S.vox_merged_ab_smartphoneid
		 * FROM voxcontacts AS VOX
		 * JOIN voxmergedab AS S
		 *     ON VOX.vox_contact_lastname = S.vox_merged_ab_lastname AND VOX.vox_contact_firstname = S.vox_merged_ab_firstname
		 * ORDER BY S.vox_merged_ab_smartphoneid
		 */

		StringBuilder sqlQueryBuilder = new StringBuilder(260);
		sqlQueryBuilder.append("SELECT VOX.")
				.append("vox_contact_id").append(", S.")
				.append("vox_merged_ab_smartphoneid")
				.append(" FROM ").append("voxcontacts")
				.append(" AS VOX JOIN ").append("voxmergedab")
				.append(" AS S").append(" ON VOX.")
				.append("vox_contact_lastname").append(" = S.")
				.append("vox_merged_ab_lastname").append(" AND VOX.")
				.append("vox_contact_firstname").append(" = S.")
				.append("vox_merged_ab_firstname").append(" ORDER BY S.")
				.append("vox_merged_ab_smartphoneid");

		SQLiteDatabase db = SahDBAdapter.getDatabase();
		if (db != null)
		{
			Cursor cursor = db.rawQuery(sqlQueryBuilder.toString(), null);

			if (cursor != null && cursor.moveToFirst())
			{
				ContentValues values = new ContentValues(2);
				// Column indexes are looked up once by name; the result columns carry their plain
				// names, without the table aliases.
				int voxColumnIndex = cursor.getColumnIndex("vox_contact_id");
				int abColumnIndex = cursor.getColumnIndex("vox_merged_ab_smartphoneid");

				db.beginTransactionNonExclusive();
				try
				{
					do
					{
						values.clear();

						values.put("vox_merged_number_ab_smartphone_id",
								cursor.getInt(abColumnIndex));
						values.put("vox_merged_number_ab_vox_id",
								cursor.getInt(voxColumnIndex));

						db.insert("voxmergedabnum",
								null, values);
						db.yieldIfContendedSafely();

					}
					while (cursor.moveToNext());

					cursor.close();
					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					if (cursor != null)
					{
						cursor.close();
					}
					SahLog.errorWithThrowable(logTag, "Error saving double ab contacts: " + e.getMessage(), e);
				}
				finally
				{
					try
					{
						db.endTransaction();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sets vox_merged_ab_smartphone_merged_contact to 1 on every merged row whose smartphone id
	 * appears in voxmergedabnum, so it depends on links written earlier, for example by
	 * rebuildMergedNumberLinks. It never sets the flag back to 0. One compiled UPDATE is rebound
	 * for each link row, and a smartphone id linked several times is simply updated again.
	 */
	public void markMergedContacts() {

		SQLiteDatabase db = SahDBAdapter.getDatabase();

		if (db != null)
		{
			String sql;
			sql = "SELECT vox_merged_number_ab_smartphone_id FROM voxmergedabnum";

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				final int mergedNumberSmartphoneIDColumnIndex =
						cursor.getColumnIndex("vox_merged_number_ab_smartphone_id");

				SQLiteStatement statement = db.compileStatement("UPDATE voxmergedab"
						+ " SET vox_merged_ab_smartphone_merged_contact = 1"
						+ " WHERE vox_merged_ab_smartphoneid = ?");

				db.beginTransactionNonExclusive();
				try
				{
					do
					{
						// Binding position 1 fills the single placeholder; clearBindings resets it
						// before the next row.
						statement.bindLong(1, cursor
								.getInt(mergedNumberSmartphoneIDColumnIndex));
						statement.executeUpdateDelete();
						statement.clearBindings();
						db.yieldIfContendedSafely();

					}
					while (cursor.moveToNext());
					db.setTransactionSuccessful();
				}
				catch (Exception e)
				{
					SahLog.errorWithThrowable("myTag", e.getMessage(), e);
				}
				finally
				{
					db.endTransaction();
				}

				cursor.close();
			}
		}
	}

	/**
	 * Process-wide helper for the database file named below. getInstance keeps one helper, so all
	 * callers share one database object.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper instance;

		public synchronized static DatabaseHelper getInstance(Context context) {
			if (instance == null)
			{
				instance = new DatabaseHelper(context.getApplicationContext());
			}
			return instance;
		}

		/**
		 * Version 40: a new file runs onCreate, and a file with a lower stored version runs
		 * onUpgrade.
		 */
		private DatabaseHelper(Context context) {
			super(context.getApplicationContext(), "eu.jalvirix.cordless.db",
					null, 40);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			SahLog.debug(logTag, "DatabaseHelper onCreate");

			String sql = "";

			sql = "CREATE TABLE IF NOT EXISTS accounts (id INTEGER PRIMARY KEY AUTOINCREMENT,active INTEGER,wizard TEXT,display_name TEXT,priority INTEGER,acc_id TEXT NOT NULL,reg_uri TEXT,mwi_enabled BOOLEAN,publish_enabled INTEGER,reg_timeout INTEGER,ka_interval INTEGER,pidf_tuple_id TEXT,force_contact TEXT,allow_contact_rewrite INTEGER,contact_rewrite_method INTEGER,contact_params TEXT,contact_uri_params TEXT,transport INTEGER,default_uri_scheme TEXT,use_srtp INTEGER,use_zrtp INTEGER,proxy TEXT,reg_use_proxy INTEGER,realm TEXT,scheme TEXT,username TEXT,datatype INTEGER,data TEXT,initial_auth INTEGER,auth_algo TEXT,sip_stack INTEGER,vm_nbr TEXT,reg_dbr INTEGER,try_clean_reg INTEGER,use_rfc5626 INTEGER DEFAULT 1,rfc5626_instance_id TEXT,rfc5626_reg_id TEXT,rtp_port INTEGER DEFAULT -1,rtp_enable_qos INTEGER DEFAULT -1,rtp_qos_dscp INTEGER DEFAULT -1,rtp_bound_addr TEXT,rtp_public_addr TEXT,android_group TEXT,allow_via_rewrite INTEGER DEFAULT 0,allow_sdp_nat_rewrite INTEGER  DEFAULT 0,sip_stun_use INTEGER DEFAULT -1,media_stun_use INTEGER DEFAULT -1,ice_cfg_use INTEGER DEFAULT -1,ice_cfg_enable INTEGER DEFAULT 0,turn_cfg_use INTEGER DEFAULT -1,turn_cfg_enable INTEGER DEFAULT 0,turn_cfg_server TEXT,turn_cfg_user TEXT,turn_cfg_pwd TEXT,ipv6_media_use INTEGER DEFAULT 0,vid_out_auto_transmit INTEGER DEFAULT -1,vid_in_auto_show INTEGER DEFAULT -1,wizard_data TEXT);";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS cordlesscalllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,numberlabel TEXT,numbertype INTEGER,date INTEGER,duration INTEGER,new INTEGER,number TEXT,type INTEGER);";
			db.execSQL(sql);

			// fav_cnt_id has no unique constraint, which is why addFavorite can store the same id
			// twice.
			sql = "CREATE TABLE IF NOT EXISTS cordlessfavorites (_id INTEGER PRIMARY KEY AUTOINCREMENT,fav_cnt_id INTEGER);";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxcontacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_contact_id INTEGER,vox_contact_lastname TEXT,vox_contact_firstname TEXT,vox_contact_fullname TEXT,vox_merged_title_char TEXT );";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxnumbers (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_number_id INTEGER,vox_number_contact_id INTEGER,vox_number_number TEXT,vox_number_type TEXT,vox_number_default INTEGER,vox_number_speeddial INTEGER);";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxcalllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_calllog_id INTEGER,vox_calllog_lastname TEXT,vox_calllog_firstname TEXT,vox_calllog_number TEXT,vox_calllog_type INTEGER,vox_calllog_phonetype INTEGER,vox_calllog_datetime TEXT,vox_calllog_voiceprofile INTEGER,vox_calllog_displayed TEXT,vox_calllog_line INTEGER,vox_calllog_billable_duration INTEGER, vox_calllog_source INTEGER);";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxwhitelistnumbers (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_whitelist_id INTEGER,vox_whitelist_number TEXT,vox_whitelist_name TEXT,vox_whitelist_channel TEXT,vox_whitelist_direction INTEGER);";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxcommunications (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_communication_id INTEGER,vox_communication_wl_num_id INTEGER,vox_communication_ipline INTEGER,vox_communication_type INTEGER,vox_communication_text TEXT,vox_communication_replied INTEGER,vox_communication_datetime TEXT,vox_communication_backend INTEGER,vox_communication_number TEXT);";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxmergedab (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_merged_ab_firstname TEXT,vox_merged_ab_lastname TEXT,vox_merged_ab_smartphoneid INTEGER, vox_merged_ab_voxid INTEGER,vox_merged_ab_smartphone_display_name TEXT,vox_merged_ab_smartphone_merged_contact INTEGER DEFAULT 0,vox_merged_title_char TEXT );";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxmergedabnum (_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_merged_number_ab_smartphone_id INTEGER,vox_merged_number_ab_vox_id INTEGER);";
			db.execSQL(sql);

			// vox_lastseen_lastseen defaults to CURRENT_TIMESTAMP, which applies when
			// insertConnectedDevice gets no date.
			sql = "CREATE TABLE IF NOT EXISTS voxlastseen (vox_lastseen_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_lastseen_mac TEXT,vox_lastseen_lastseen DATETIME  DEFAULT CURRENT_TIMESTAMP,vox_lastseen_hosttype TEXT,vox_new_device INTEGER DEFAULT 0);";
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS voxnetworkdevice (vox_device_id INTEGER PRIMARY KEY AUTOINCREMENT,vox_device_mac TEXT,vox_device_hostname TEXT,vox_device_hosttype INTEGER,vox_device_vendor TEXT);";
			db.execSQL(sql);
			
			// The MAC is this table's primary key, so insertCamera cannot add a second row for the
			// same MAC.
			sql = "CREATE TABLE IF NOT EXISTS camerahosts (camera_mac_address TEXT PRIMARY KEY,camera_hostname TEXT,camera_port INTEGER,camera_ip_address TEXT,camera_model TEXT,camera_user_id TEXT,camera_password TEXT,camera_sensitivity INTEGER,camera_resolutions TEXT,camera_resolution1 TEXT,camera_resolution2 TEXT,camera_resolution3 TEXT,camera_curr_stream INTEGER,camera_type TEXT,camera_vox_serial_number TEXT,camera_vox_dns_alias TEXT,camera_rtsp_port INTEGER );";
			db.execSQL(sql);
			
			// Latitude and longitude are TEXT, matching the string form that insertFonHotspot
			// writes and deleteFonHotspot compares.
			sql = "CREATE TABLE IF NOT EXISTS fonthotspot (_id INTEGER PRIMARY KEY AUTOINCREMENT,fon_lat TEXT,fon_lon TEXT,fon_address TEXT,fon_country TEXT,fon_location TEXT,zoom_level REAL);";
			db.execSQL(sql);

			// The BOOLEAN columns are read back as text and compared with "0" in
			// getVoxElementListDB.
			sql = "CREATE TABLE IF NOT EXISTS voxs_manage (_id INTEGER PRIMARY KEY AUTOINCREMENT,voxmodel INTEGER,voxssid TEXT,voxlinkaccount TEXT,voxdnsalias TEXT,voxtoc TEXT,voxserialnumber TEXT,voxispreferred BOOLEAN,voxfonavailabile BOOLEAN,voxretesicuraactive BOOLEAN,voxwanport TEXT,voxsipdevice TEXT);";

			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			SahLog.warn(logTag, "Upgrading database from version "
					+ oldVersion + " to " + newVersion);
			String sql = "";

			// The first two blocks run on every upgrade (the second tests newVersion, which is 40):
			// voxcalllogs, voxmergedab, accounts, voxlastseen, voxcontacts and voxs_manage are
			// dropped and come back empty from onCreate. The later steps test oldVersion.
			if (oldVersion != newVersion) {
				sql = "DROP TABLE IF EXISTS voxcalllogs";

				db.execSQL(sql);
			}

			if ((newVersion == 7) || (newVersion == 8) || (newVersion >= 10)) {

				sql = "DROP TABLE IF EXISTS voxmergedab";
				db.execSQL(sql);

				sql = "DROP TABLE IF EXISTS accounts";
				db.execSQL(sql);

				// voxnumbers is emptied but not dropped, so it keeps its schema and stays in
				// place; voxcontacts is emptied here and dropped below.
				db.delete("voxcontacts", null, null);

				db.delete("voxnumbers", null, null);

				sql = "DROP TABLE IF EXISTS voxlastseen";
				db.execSQL(sql);

				sql = "DROP TABLE IF EXISTS voxcontacts";
				db.execSQL(sql);

				sql = "DROP TABLE IF EXISTS voxs_manage";
				db.execSQL(sql);
			}
			
			// Steps for older versions add up. Example: upgrading from 17 adds zoom_level, sets it
			// to 18.0 on existing rows, drops camerahosts and drops cordlessaccounts. Upgrading
			// from 19 runs only the cordlessaccounts drop.
			if (oldVersion <= 17) {
				sql = "ALTER TABLE fonthotspot ADD zoom_level REAL;";
				db.execSQL(sql);
			}
			
			if (oldVersion <= 17) {
				// Rows saved before the column existed get a zoom level of 18.0 instead of NULL.
				ContentValues values = new ContentValues();
				values.put("zoom_level", Float.valueOf(18.0F));
				db.update("fonthotspot", values,null,null);
			}
			
			if (oldVersion <= 18) {
				// camerahosts comes back from onCreate with the current columns, so the stored
				// cameras are lost.
				sql = "DROP TABLE IF EXISTS camerahosts";
				db.execSQL(sql);
			}
			
			if (oldVersion <= 19) {
				// onCreate does not create cordlessaccounts, so this table is not rebuilt after
				// the drop.
				sql = "DROP TABLE IF EXISTS cordlessaccounts";
				db.execSQL(sql);
			}

			// Recreates each dropped table with the current schema and leaves the existing ones
			// untouched.
			onCreate(db);
		}
	}
}

/*
 * Models one device seen on the local network, with display data such as hostname, vendor,
 * last-seen time, link type and Wi-Fi details, and with equality decided by MAC address.
 * setInterfaceType derives interfaceTypeSortValue from the link name and the guest flag, and
 * compareTo orders hosts by that value for lists. loadHostType resolves a device category from a
 * MAC-indexed database row or a given id, and getImageResourceByHostType turns that category into
 * an icon. lookupVendorAsync starts a background thread that fetches the vendor name over HTTP,
 * writes it into this object and the database, then asks the list adapter to redraw on the UI
 * thread.
 */
package eu.jalvirix.cordless.vox;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.db.SahDBAdapter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VoxNetworkHost implements Cloneable, Comparable
{

	/**
	 * Parses the raw lastseen text. The 'Z' is matched as a literal, so the zone comes from the
	 * UTC zone that getLastseen sets before each parse; both formatters are static and shared by
	 * every instance.
	 */
	private static SimpleDateFormat isoDateFormat = new SimpleDateFormat(
	"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * Output format for getLastseen, also used to re-parse text that is already in this form.
	 */
	private static SimpleDateFormat displayDateFormat = new SimpleDateFormat(
	"dd-MM-yyyy HH:mm");

	private String lastseen;
	private String hostname;
	private String macAddress;
	/**
	 * Sort key read by compareTo. setInterfaceType fills it as 1 wireless, 2 wireless guest, 3
	 * ethernet, 4 usb, 5 history and 7 sipclient; isHistory tests 5, and the 8 that
	 * isSortValueEight tests comes only from the setter or a constructor.
	 */
	private int interfaceTypeSortValue;
	private String interfaceType;
	private String vendor;
	private boolean active;
	private boolean guest;
	private boolean boost;
	private boolean beamformee;
	private int signalStrength;
	private int deviceId;
	private String internalNumber;
	private String externalNumber;
	private String appName;

	private String wifiBand = "";
	private boolean newHost = false;
	/**
	 * Cleared to 0 by setBoost(false); setBoost(true) leaves it unchanged.
	 */
	private long boostExpireTime;
	private int cameraUserPosition;
	private String ipAddress;

	public enum HostType
	{
		/**
		 * Each constant's id is the number loadHostType matches and the number the vendor lookup
		 * writes back to the database; ids 17, 22 and 23 belong to no constant.
		 */
		DEVICE_UNKNOWN(1), WINDOWS(2), XBOX(3), XBOX360(4), N95(5), IPHONE(6), WII(
		7), PS3(8), WVC200(9), SPF_83V(10), MAC(11), LINUX(12), STB(13), BLACK_BERRY(
		14), ANDROID(15), SYMBIAN_OS(16), SAMSUNG_S8000(18), SAMSUNG_S8500(19), 
		SONY_ERICSSON_W800I(20),LG_BL40(21), PALM_OS(24), SHARP_PHONE(25), WINDOWS_MOBILE(26),
		SETTOPBOX(27),DEFAULT(28), DESKTOP(29), CONSOLE(30), LAPTOP(31), PRINTER(32), TABLET(33), TV(34);
		

		private int typeId;

		private HostType(int typeId)
		{
			this.typeId = typeId;
		}

		public int getHostType()
		{
			return typeId;
		}
		
		public void setHostType(int type)
		{
			typeId = type;
		}
	}

	/**
	 * Stays DEVICE_UNKNOWN until loadHostType meets an id it has a case for.
	 */
	private HostType hostType = HostType.DEVICE_UNKNOWN;

	/**
	 * Shallow copy through Object.clone; the fields are primitives, Strings and an enum constant,
	 * so the copy shares only those.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public VoxNetworkHost()
	{
	}

	/**
	 * Copies only the hostname, MAC, sort value, interface type, new flag and last-seen time;
	 * every other field keeps its default. Last-seen is taken through getLastseen, so the copy
	 * stores display-formatted text, which getLastseen's second branch reads back.
	 */
	public VoxNetworkHost(VoxNetworkHost host)
	{

		this.lastseen = host.getLastseen();
		this.hostname = host.getHostname();
		this.macAddress = host.getMacAddress();
		this.interfaceTypeSortValue = host.getInterfaceTypeSortValue();
		this.interfaceType = host.getInterfaceType();
		this.newHost = host.isNew();
	}

	/**
	 * Sets the sort value directly, without the mapping that setInterfaceType applies.
	 */
	public VoxNetworkHost(String hostname, String macAddr,
	int interfaceTypeSortValue, String interfaceType, String lastseen,
	boolean isNew)
	{
		this.lastseen = lastseen;
		this.hostname = hostname;
		this.macAddress = macAddr;
		this.interfaceTypeSortValue = interfaceTypeSortValue;
		this.interfaceType = interfaceType;
		this.newHost = isNew;
	}

	public boolean isNew()
	{
		return newHost;
	}

	public void setIsNew(boolean isNew)
	{
		newHost = isNew;
	}

	/**
	 * Two hosts are equal when their MAC strings match, whatever their other fields hold.
	 */
	public boolean equals(Object host2)
	{
		if (this == host2)
			return true;
		if (host2 == null)
			return false;
		if (!(host2 instanceof VoxNetworkHost))
			return false;
		VoxNetworkHost host = (VoxNetworkHost) host2;
		return host.getMacAddress().equals(macAddress);
	}

	public boolean isSortValueEight()
	{
		return interfaceTypeSortValue == 8;
	}

	/**
	 * Returns null when nothing is stored; otherwise it returns the time in display form, or an
	 * empty string if neither format parses.
	 */
	public String getLastseen()
	{
		if (lastseen == null)
			return null;
		String lastSeenStr = "";

		try
		{
			isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Only the first 24 characters are parsed, the length of the ISO pattern with
			// milliseconds and the literal Z. A shorter string throws
			// StringIndexOutOfBoundsException and falls through to the next branch. The time is
			// read as UTC and formatted in the display formatter's zone.
			Date date = isoDateFormat.parse(lastseen.substring(0, 24));
			lastSeenStr = displayDateFormat.format(date);
		} catch (ParseException ex)
		{
			ex.printStackTrace();
		} catch (StringIndexOutOfBoundsException ex)
		{
			ex.printStackTrace();
		}

		// Second attempt, for text already in display form such as a value copied by the copy
		// constructor; it parses and re-formats in the device's default zone, so valid text comes
		// back as it went in.
		if (lastSeenStr.isEmpty())
		{
			try
			{
				displayDateFormat.setTimeZone(TimeZone.getDefault());
				Date date2 = displayDateFormat.parse(lastseen);
				lastSeenStr = displayDateFormat.format(date2);
			} catch (ParseException ex)
			{
				ex.printStackTrace();
			} catch (StringIndexOutOfBoundsException ex)
			{
				ex.printStackTrace();
			}
		}
		return lastSeenStr;
	}

	public void setLastseen(String lastseen)
	{
		this.lastseen = lastseen;
	}

	public String getHostname()
	{
		return hostname;
	}

	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	public String getInterfaceType()
	{
		return interfaceType;
	}
	public boolean isBeamforming()
	{
		return beamformee;
	}
	public void setIsBeamformee(boolean beamformee)
	{
		this.beamformee = beamformee;
	}
	/**
	 * The guest flag is read here, so setGuest must come first for a guest wireless host to get 2
	 * rather than 1. A name matching none of the cases keeps the previous sort value, and a null
	 * name throws NullPointerException after being stored.
	 */
	public void setInterfaceType(String interfaceType)
	{
		this.interfaceType = interfaceType;

		if (interfaceType.equalsIgnoreCase("802.11"))
		{
			if (guest == true)
			{
				interfaceTypeSortValue = 2;
			} else
			{
				interfaceTypeSortValue = 1;
			}
		} else if (interfaceType.equalsIgnoreCase("ethernet"))
		{
			interfaceTypeSortValue = 3;
		} else if (interfaceType.equalsIgnoreCase("usb"))
		{
			interfaceTypeSortValue = 4;
		} else if (interfaceType.equalsIgnoreCase("history"))
		{
			interfaceTypeSortValue = 5;
		} else if (interfaceType.equalsIgnoreCase("sipclient"))
		{
			interfaceTypeSortValue = 7;
		}
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	/**
	 * @param macAddress
	 *            the macaddress to set
	 * @return the macaddress that was set
	 */
	public String setMacAddress(String macAddress)
	{
		// Returns the argument so a caller can assign and use it in one expression.
		this.macAddress = macAddress;
		return macAddress;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public String getWifiBand()
	{
		return wifiBand;
	}

	/**
	 * @return the interfaceTypeSortValue
	 */
	public int getInterfaceTypeSortValue()
	{
		return interfaceTypeSortValue;
	}

	/**
	 * @param interfaceTypeSortValue
	 *            the interfaceTypeSortValue to set
	 */
	public void setInterfaceTypeSortValue(int interfaceTypeSortValue)
	{
		this.interfaceTypeSortValue = interfaceTypeSortValue;
	}

	public boolean isHistory()
	{
		return interfaceTypeSortValue == 5;
	}

	public void setWifiBand(String newFrequence)
	{
		wifiBand = newFrequence;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	/**
	 * @return the active
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * @return the is boost
	 */
	public boolean isBoost()
	{
		return boost;
	}

	/**
	 * @param boost
	 *            the value to set
	 */
	public void setBoost(boolean boost)
	{
		this.boost = boost;
		if (!this.boost)
			boostExpireTime = 0;
	}

	public long getBoostExpireTime()
	{
		return boostExpireTime;
	}

	public void setBoostExpireTime(long boostExpireTime)
	{
		this.boostExpireTime = boostExpireTime;
	}

	/**
	 * @return the guest
	 */
	public boolean isGuest()
	{
		return guest;
	}

	/**
	 * @param guest
	 *            the guest to set
	 */
	public void setGuest(boolean guest)
	{
		this.guest = guest;
	}

	/**
	 * @return the signalStrength
	 */
	public int getSignalStrength()
	{
		return signalStrength;
	}

	/**
	 * @param signalStrength
	 *            the signalStrength to set
	 */
	public void setSignalStrength(int signalStrength)
	{
		this.signalStrength = signalStrength;
	}

	public int getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}

	public HostType getHostType()
	{
		return hostType;
	}

	/**
	 * Example: intType 15 with no stored row gives ANDROID, while a stored row holding 29 gives
	 * DESKTOP whatever intType was.
	 */
	public void loadHostType(Context context, int intType, String mac)
	{
		SahDBAdapter db = SahDBAdapter.getInstance(context);
		Cursor cursor = null;
		if (db != null)
			cursor = db.queryNetworkDevicesByMac(mac);
		if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
		{
			// a type stored for this MAC takes precedence over the given one
			intType = cursor.getInt(3);
		}

		// Closes the cursor whether or not a row was read.
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		switch (intType)
		{
		case 1:
			hostType = HostType.DEVICE_UNKNOWN;
			break;
		case 2:
			hostType = HostType.WINDOWS;
			break;
		case 3:
			hostType = HostType.XBOX;
			break;
		case 4:
			hostType = HostType.XBOX360;
			break;
		case 5:
			hostType = HostType.N95;
			break;
		case 6:
			hostType = HostType.IPHONE;
			break;
		case 7:
			hostType = HostType.WII;
			break;
		case 8:
			hostType = HostType.PS3;
			break;
		case 9:
			hostType = HostType.WVC200;
			break;
		case 10:
			hostType = HostType.SPF_83V;
			break;
		case 11:
			hostType = HostType.MAC;
			break;
		case 12:
			hostType = HostType.LINUX;
			break;
		case 13:
			hostType = HostType.STB;
			break;
		case 14:
			hostType = HostType.BLACK_BERRY;
			break;
		case 15:
			hostType = HostType.ANDROID;
			break;
		case 16:
			hostType = HostType.SYMBIAN_OS;
			break;
		case 18:
			hostType = HostType.SAMSUNG_S8000;
			break;
		case 19:
			hostType = HostType.SAMSUNG_S8500;
			break;
		case 20:
			hostType = HostType.SONY_ERICSSON_W800I;
			break;
		case 21:
			hostType = HostType.LG_BL40;
			break;

		case 24:
			hostType = HostType.PALM_OS;
			break;
		case 25:
			hostType = HostType.SHARP_PHONE;
			break;
		case 26:
			hostType = HostType.WINDOWS_MOBILE;
			break;
		case 27:
			hostType = HostType.SETTOPBOX;
			break;
		case 28:
			hostType = HostType.DEFAULT;
			break;

		case 29:
			hostType = HostType.DESKTOP;
			break;
		case 30:
			hostType = HostType.CONSOLE;
			break;
		case 31:
			hostType = HostType.LAPTOP;
			break;
		case 32:
			hostType = HostType.PRINTER;
			break;
		case 33:
			hostType = HostType.TABLET;
			break;
		case 34:
			hostType = HostType.TV;
			break;
		// An id without a case, such as 0 or 17, leaves hostType at its previous value.
		default:
			break;
		}

		// The chosen constant keeps its own id.
	}

	/**
	 * Groups host types into icon families, so ANDROID and IPHONE share the smartphone icon and
	 * WII and PS3 the gaming icon. DEVICE_UNKNOWN and XBOX360 have no case and get the default
	 * icon.
	 */
	public int getImageResourceByHostType()
	{
		int imageResource = R.drawable.network_list_iconbox_default;
		switch (hostType)
		{
		case WINDOWS:
			imageResource = R.drawable.network_list_iconbox_desktop;
			break;
		case XBOX:
			imageResource = R.drawable.network_list_iconbox_gaming;
			break;
		case N95:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case IPHONE:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case WII:
			imageResource = R.drawable.network_list_iconbox_gaming;
			break;
		case PS3:
			imageResource = R.drawable.network_list_iconbox_gaming;
			break;
		case SAMSUNG_S8000:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case SAMSUNG_S8500:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case SONY_ERICSSON_W800I:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case LG_BL40:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case WVC200:
			imageResource = R.drawable.network_list_iconbox_tv;
			break;
		case SPF_83V:
			imageResource = R.drawable.network_list_iconbox_tv;
			break;
		case MAC:
			imageResource = R.drawable.network_list_iconbox_desktop;
			break;
		case LINUX:
			imageResource = R.drawable.network_list_iconbox_desktop;
			break;
		case STB:
			imageResource = R.drawable.network_list_iconbox_tv;
			break;
		case BLACK_BERRY:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case ANDROID:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case SYMBIAN_OS:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case DEFAULT:
			imageResource = R.drawable.network_list_iconbox_default;
			break;
		case SETTOPBOX:
			imageResource = R.drawable.network_list_settopbox;
			break;
		case DESKTOP:
			imageResource = R.drawable.network_list_iconbox_desktop;
			break;
		case CONSOLE:
			imageResource = R.drawable.network_list_iconbox_gaming;
			break;
		case LAPTOP:
			imageResource = R.drawable.network_list_iconbox_laptop;
			break;	
		case PRINTER:
			imageResource = R.drawable.network_list_iconbox_printer;
			break;
		case SHARP_PHONE:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case PALM_OS:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case WINDOWS_MOBILE:
			imageResource = R.drawable.network_list_iconbox_smartphone;
			break;
		case TABLET:
			imageResource = R.drawable.network_list_iconbox_tablet;
			break;
		case TV:
			imageResource = R.drawable.network_list_iconbox_tv;
			break;
		}
		return imageResource;
	}

	@Override
	public int compareTo(Object another)
	{
		// Orders by sort value alone, ascending: a wireless host (1) sorts before an ethernet one
		// (3). Equal values return 0, and an argument of another class throws ClassCastException.
		int result = 0;
		VoxNetworkHost anotherGuy = (VoxNetworkHost) another;

		if (interfaceTypeSortValue > anotherGuy.getInterfaceTypeSortValue())
			result = 1;
		if (interfaceTypeSortValue < anotherGuy.getInterfaceTypeSortValue())
			result = -1;
		return result;
	}

	/**
	 * Returns at once; each call starts a new thread, whose result lands in this object's vendor
	 * field and in the database.
	 */
	public void lookupVendorAsync(final Activity activity,
	final ArrayAdapter<VoxNetworkHost> adapter, final String macAddr)
	{
		Thread vendorThread = new VendorLookupThread(activity, adapter, macAddr);
		vendorThread.start();
	}

	/**
	 * Inner, non-static thread, so it reads and writes the enclosing host's vendor, hostname and
	 * hostType.
	 */
	class VendorLookupThread extends Thread
	{
		private Activity activity;
		private ArrayAdapter<VoxNetworkHost> adapter;
		private String macAddress;

		public VendorLookupThread(Activity activity,
		ArrayAdapter<VoxNetworkHost> adapter, String macAddr)
		{
			this.activity = activity;
			this.adapter = adapter;
			this.macAddress = macAddr;
		}

		public void run()
		{
			if (hostType == HostType.SETTOPBOX)
			{

			}
			HttpClient client = new DefaultHttpClient();
			try
			{

				// The MAC is appended to the request path exactly as given.
				HttpGet get = new HttpGet(
				"http://www.macvendorlookup.com/api/v2/" + macAddress);

				HttpResponse response = client.execute(get);
				Thread.sleep(1); // 1 msec

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String content = EntityUtils.toString(response.getEntity(),
					HTTP.UTF_8);
					// The body is expected to be a JSON array of objects; anything else throws
					// JSONException, which the generic handler below catches.
					JSONArray jArr = new JSONArray(content);

					// Each element overwrites vendor, so the last element's company wins. A
					// missing key yields an empty string, and an empty array keeps the earlier
					// vendor.
					for (int i = 0; i < jArr.length(); i++)
					{
						JSONObject jObj = (JSONObject) jArr.get(i);
						vendor = jObj.optString("company");
					}

					// The database and the UI are touched only when a vendor name is present.
					if (!TextUtils.isEmpty(vendor))
					{
						SahDBAdapter db = SahDBAdapter
						.getInstance(activity);
						if (db != null)
						{
							// Locking on the shared adapter instance serializes this query and
							// update with other code that synchronizes on it.
							synchronized (db)
							{
								Cursor cursor = db
								.queryNetworkDevicesByMac(macAddress);
								if (cursor != null)
								{
									if (cursor.moveToFirst())
									{
										// Updates the row found by MAC, using its id from column
										// 0, with the current hostname, type id and fetched
										// vendor; nothing is inserted when no row matches.
										db.updateNetworkDevice(
										cursor.getInt(0), macAddress,
										hostname, hostType
										.getHostType(),
										vendor);
									}
									cursor.close();
								}

							}
						}

						if (adapter != null && activity != null)
						{
							// ArrayAdapter changes must be signalled on the UI thread, so the
							// redraw is posted there.
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				}

			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				// Runs after success and after every caught failure, releasing the client's
				// connections.
				client.getConnectionManager().shutdown();
			}
		}
	}

	public int getCameraUserPosition()
	{
		return cameraUserPosition;
	}

	public void setCameraUserPosition(int cameraUserPosition)
	{
		this.cameraUserPosition = cameraUserPosition;
	}
	public void setInternalNumber(String internalNumber)
	{
		this.internalNumber = internalNumber;
	}
	public String getInteralNumber()
	{
		return this.internalNumber;
	}
	public String getExternalNumber()
	{
		return this.externalNumber;
	}
	public void setExternalNumber(String externalNumber)
	{
		this.externalNumber = externalNumber;
	}
	
	public String getAppName()
	{
		return appName;
	}
	public void setAppName(String appName)
	{
		this.appName = appName;
	}
	
}

package eu.jalvirix.cordless.utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to get saved map info list.
 *
 */
public class SavedMapInfoHelper {

	/** CONSTANTS */

	// Tag
	private static final String TAG    = "SavedMapInfoHelper";
	// Key values
	private static final String ZOOM_KEY = "zoom";
	private static final String COUNTRY_KEY = "country";
	private static final String CITY_KEY = "city";
	private static final String NAME_KEY = "name";
	private static final String DIRPATH_KEY = "dirPath";
	private static final String LAT_KEY = "lat";
	private static final String LNG_KEY = "lng";
	private static final String SIZE_KEY = "size";
	private static final String TILENAMES_KEY = "tileNames";
	private static final String MARKERS_KEY = "markers";

	/**
	 *  ATTRIBUTES
	 */

	// 0) ZOOM
	private int			zoom;
	// 1) COUNTRY
	private String				country;
	// 2) CITY
	private String				city;
	// 3) MAP NAME
	private String				name;
	// 4) DIR PATH
	private String				dirPath;
	// 5) LAT (map center)
	private double				lat;
	// 6) LNG (map center)
	private double				lng;
	// 7) SIZE
	private long				size;
	// 8) NAMES of saved map tiles
	private ArrayList<String>	tileNames;
	// 9) MARKERS POSITION (latitude and longitude)
	private List<LatLng> 	markers;
	public boolean loaded;
	private String cachedMapName;

	/**
	 * 
	 * SavedMapInfoHelper JSONObject Parser's Constructor.
	 * 
	 * @param jsonMapInfo - Map info in json format.
	 */
	public SavedMapInfoHelper(String jsonMapInfo){
		try {
			loaded = true;
			// Each opt call falls back to the given default when its key is absent: 0 for the
			// numbers and null for the strings.
			JSONObject mapInfo = new JSONObject(jsonMapInfo);
			// 0) ZOOM
			zoom = mapInfo.optInt(ZOOM_KEY,0);
			// 1) COUNTRY
			country = mapInfo.optString(COUNTRY_KEY,null);
			// 2) CITY
			city = mapInfo.optString(CITY_KEY,null);
			// 3) MAP NAME
			name = mapInfo.optString(NAME_KEY,null);
			// 4) DIR PATH
			dirPath = mapInfo.optString(DIRPATH_KEY,null);
			// 5) LAT (map center)
			lat = mapInfo.optDouble(LAT_KEY,0);
			// 6) LNG (map center)
			lng = mapInfo.optDouble(LNG_KEY,0);
			// 7) SIZE
			size = mapInfo.optLong(SIZE_KEY, 0L);
			// 8) NAMES of saved map tiles
			int pos = 0;
			final JSONArray tileNames_JSON = mapInfo.optJSONArray(TILENAMES_KEY);
			final int tilesNameListSize = tileNames_JSON == null ? 0 : tileNames_JSON.length();
			// The list is only created for a non-empty array. With zero entries tileNames stays
			// null, so getTileKeyNames can return null.
			if(tilesNameListSize > 0)
				tileNames = new ArrayList<String>(tilesNameListSize);
			while(pos < tilesNameListSize){
				tileNames.add(tileNames_JSON.getString(pos));
				pos++;
			}
			// The same index is reused, so it goes back to 0 before the markers array is walked.
			pos = 0;
			// 9) MARKERS Positions
			final JSONArray markers_JSON = mapInfo.optJSONArray(MARKERS_KEY);
			final int markersSize = markers_JSON == null ? 0 : markers_JSON.length();
			// Same rule as for the tile names: when there are no markers, markers stays null and
			// getMarkersPos returns null.
			if(markersSize > 0)
				markers = new ArrayList<LatLng>(markersSize);
			while(pos < markersSize){
				JSONObject lls = markers_JSON.getJSONObject(pos);
				// A marker object without lat or lng gets 0 for that coordinate.
				markers.add(new LatLng(lls.optDouble(LAT_KEY,0),
						lls.optDouble(LNG_KEY,0)));
				pos++;
			}
		} catch (JSONException e) {
			loaded = false;
			e.printStackTrace();
		}
	}
	
	/**
	 *
	 * Retrieve map's Center.
	 * 
	 * @return the center.
	 */
	public LatLng getCenter() {
		return new LatLng(lat, lng);
	}

	/**
	 *
	 * Retrieve Map info name.
	 * 
	 * @return the map name
	 */
	protected String getName(){
		return name;
	}

	/**
	 *
	 * Retrieve Map directory path.
	 * 
	 * @return the map directory path
	 */
	public String getMapDirPath(){
		return dirPath;
	}
	
	/**
	 *
	 * Retrieve Map name.
	 * 
	 * @return the map name
	 */
	public String getMapName(){
		// Built once from country and city and then reused. A null part prints as "null": country
		// "IT" with city null gives "IT, null".
		if(cachedMapName==null)
			cachedMapName = String.format("%s, %s",country,city);
		return cachedMapName;
	}
	
	/**
	 *
	 * Retrieve Markers' list (pos).
	 * 
	 * @return the marker's list.
	 */
	public List<LatLng> getMarkersPos(){
		return markers;
	}
	
	/**
	 *
	 * Retrieve Map size.
	 * 
	 * @return the map size
	 */
	public long getMapSize(){
		return size;
	}


	/**
	 *
	 * Retrieve Map tile's namelist.
	 * 
	 * @return the map tile names
	 */
	public List<String> getTileKeyNames(){
		return tileNames;
	}
	
	/**
	 *
	 * Retrieve Map's zoom.
	 * 
	 * @return the map's zoom
	 */
	public int getZoom(){
		return zoom;
	}

	/**
     *
	 * Erase map file (if exist).
     * 
	 * @return always false
	 */
	public static boolean deleteMapFiles(File savedMapsPath,final SavedMapInfoHelper mapInfo){
		boolean result = false;
		if(savedMapsPath.exists()){
			// Only entries whose file name equals the map's name field match. dirPath is not used
			// here.
			final File[] files = savedMapsPath.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().equals(mapInfo.getName());
				}
			});
			// listFiles gives null when the path cannot be listed as a directory. The result of
			// each delete is ignored.
			if (files != null)
				for (File file : files)
					file.delete();
		}
		return result;
	}
	
	/**
	 *
	 * Load saved maps.
	 * 
	 * @return SavedMapInfoHelper's list
	 */
	public static List<SavedMapInfoHelper> loadMaps(File savedMapsPath){
		// Stays null, not empty, when the directory is missing or has no entries. Unreadable files
		// are skipped, so the list can be shorter than its capacity.
		List<SavedMapInfoHelper> result = null;
		if (savedMapsPath.exists()) {
			// list the saved map files
			final File mapFiles [] = savedMapsPath.listFiles();
			final int  mapFilesLength = mapFiles == null ? 0 : mapFiles.length;
			if(mapFilesLength > 0){
				result = new ArrayList<SavedMapInfoHelper>(mapFilesLength);
				for(final File mapFile:mapFiles){
					// Subdirectories are skipped. Every other entry is parsed as map info JSON.
					if(!mapFile.isDirectory()){
						final String mapInfoJSONContent = SavedMapInfoHelper.readFileText(mapFile);
						if(mapInfoJSONContent != null)
							result.add(new SavedMapInfoHelper(mapInfoJSONContent));
					}
				}
			}
		}
		return result;
	}
	
	/* PRIVATE METHODS */
	
	/**
	 *
	 * Read text file.
	 * 
	 * @param file the file to read
	 * @return String with the file content.
	 */
	private static String readFileText(File file){
		String result = null;
		BufferedReader br = null;
		try{
			br = new BufferedReader(new FileReader(file));
			final StringBuilder sb = new StringBuilder();
			// readLine drops line breaks, so lines are joined with no separator. For JSON this is
			// harmless, because a break can only be whitespace between tokens.
			String line = br.readLine();

			while (line != null){
				sb.append(line);
				line = br.readLine();
			}
			result = sb.toString();
		} catch(FileNotFoundException fnfe){
			SahLog.errorWithThrowable(TAG, fnfe.getMessage(), fnfe);
		} catch(IOException ioe){
			SahLog.errorWithThrowable(TAG, ioe.getMessage(), ioe);
		} finally {
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					SahLog.errorWithThrowable(TAG, e.getMessage(), e);
				}
			}
		}
		// Null after any read error, and loadMaps then skips the file.
		return result;
	}
}

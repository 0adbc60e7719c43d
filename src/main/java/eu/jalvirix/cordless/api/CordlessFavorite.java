package eu.jalvirix.cordless.api;

/**
 * Array order gives the column indexes: 0 is "_id", 1 is "fav_cnt_id".
 */
public class CordlessFavorite {
	
	//Column name for FavoriteContact
	public static final String[] columns = { "_id", "fav_cnt_id" };
}

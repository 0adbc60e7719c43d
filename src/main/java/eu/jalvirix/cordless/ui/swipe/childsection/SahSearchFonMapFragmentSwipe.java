/*
 * Lets the user type a place and pick one of the addresses suggested by the Google Places
 * Autocomplete web service. Each edit of the search field starts a PlacesTask, which downloads the
 * JSON reply off the main thread. Its onPostExecute then starts a ParserTask, which turns the
 * predictions into description strings and shows them in the list through UsersAdapter. The
 * background steps report progress by posting message codes to handler, which shows or hides the
 * loading and no-results views on its own thread. Tapping a row passes that row's address text to
 * the host activity, which onAttach requires to implement OnFonMapFragmentSearchItemClicked.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.application.CordlessApplication;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHEditText;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SahSearchFonMapFragmentSwipe extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = SahSearchFonMapFragmentSwipe.class.getSimpleName();

    /**
     * Host activity saved in onAttach; it supplies the input-method service and is the context for
     * UsersAdapter.
     */
    private Activity activity;

    /**
     * The same host, cast to the callback interface; it receives the chosen address.
     */
    private OnFonMapFragmentSearchItemClicked listener;

    /**
     * Reference to the latest task started; each text change and each finished download replaces
     * it with a new task.
     */
    PlacesTask placesTask;
    ParserTask parserTask;

    /**
     * Message codes read by handler: 1 shows the spinner and hides the no-results text, 2 hides
     * the spinner, and 3 hides the spinner and shows the no-results text.
     */
    private final int  SHOW_LOADING_VIEW = 1;
    private final int  HIDE_LOADING_VIEW = 2;
    private final int  SHOW_NONE = 3;
    private final long DELAY_MILLIS = 1000;

    private SaHEditText searchEditText;
    private ListView    listView     = null;
    private LinearLayout loadingView = null;
    private Context     context      = null;

    private SaHTextView noResultsView = null;

    /**
     * Implemented by the host activity; it is called with the description text of the tapped
     * suggestion.
     */
    public interface OnFonMapFragmentSearchItemClicked {
        public void onAddressSelected(String address);
    }

    @Override
    public void onAttach(Activity activity) {

        this.activity = activity;

        // Throws a ClassCastException naming the activity at attach time if it lacks the callback,
        // so later taps can call listener without a check.
        try {
            this.listener = (OnFonMapFragmentSearchItemClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                        + " must implement missing listener");
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sah_search_fon_map, container, false);

        setViews(v);

        return v;
    }

    /**
     * Finds the search field, list, clear icon, loading view and no-results view, and wires their
     * listeners. An exception here is only logged, so any views after the failing lookup stay
     * unassigned.
     */
    private void setViews(View v) {

        SahLog.debug(TAG, "setViews ");

        try {

            searchEditText = (SaHEditText) v.findViewById(R.id.search_edit);
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s,
                                          int start,
                                          int before,
                                          int count) {

                    // Every change, clearing included, starts a new lookup with the whole current
                    // text, not just the changed part.
                    placesTask = new PlacesTask();
                    placesTask.execute(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start,
                                              int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            listView = (ListView) v.findViewById(R.id.list);
            listView.setOnItemClickListener(this);

            // The clear icon is handled in onClick, which empties the field.
            v.findViewById(R.id.clear_icon).setOnClickListener(this);

            loadingView = (LinearLayout) v.findViewById(R.id.loading_view);

            noResultsView = (SaHTextView) v.findViewById(R.id.no_results);

        } catch (Exception e) {
            SahLog.error(TAG, "setviews exception e = " + e.getMessage());
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 0;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public void onResume() {

        SahLog.debug(TAG, "onResume ");

        try {

            // Runs on every resume: the field takes focus and the soft keyboard is requested
            // implicitly, so the user can type at once.
            searchEditText.requestFocus();
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

        } catch (Exception e) {
            SahLog.error(TAG, " exception onresume e = " + e.getMessage());
        }

        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        SahLog.debug(TAG, "onItemClick ");

        try {

            searchEditText.requestFocus();
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the callback so it does not stay over whatever the
            // host shows next.
            manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

            // The address is read from the row view, not the adapter, so this depends on the item
            // layout inflated by UsersAdapter containing an address view.
            SaHTextView tv = (SaHTextView) view.findViewById(R.id.address);
            listener.onAddressSelected(tv.getText().toString());
        } catch (Exception e) {
            SahLog.error(TAG, " exception onItemClick e = " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onClick(View v) {

        SahLog.debug(TAG, "onClick ");

        try {

            int resID = v.getId();

            if (resID == R.id.clear_icon) {
                // Setting empty text fires onTextChanged, so clearing also starts a lookup with an
                // empty input.
                searchEditText.setText("");
            }

        } catch (Exception e) {
            SahLog.error(TAG, " exception onItemClick e = " + e.getMessage());
        }
    }


    /**
     * Reads the whole response body into one string and joins lines without separators, which is
     * enough for JSON. On any failure it posts SHOW_NONE and returns the empty string, which
     * ParserTask then fails to parse. The finally block closes the stream and connection on both
     * paths.
     */
    private String downloadUrl(String strUrl) throws IOException {

        SahLog.debug(TAG, "downloadUrl ");

        String data             = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();
            // Allows 5000 ms to connect and 10000 ms between reads; a timeout ends up in the catch
            // below.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        } catch (Exception e) {

            SahLog.error("Exception while downloading url ", e.toString());
            handler.sendEmptyMessage(SHOW_NONE);

        }  finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that constructs the fragment; the worker threads touch views only through these messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            try {

                // The codes are checked with separate ifs, but each message carries a single
                // distinct code, so at most one branch runs.
                if (message.what == SHOW_LOADING_VIEW) {

                    if(loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    noResultsView.setVisibility(View.GONE);
                    SahLog.debug(TAG, "handler SHOW_LOADING_VIEW ");
                }

                if (message.what == HIDE_LOADING_VIEW) {

                    if(loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }

                    SahLog.debug(TAG, "handler HIDE_LOADING_VIEW ");
                }

                if (message.what == SHOW_NONE) {

                    if(loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }

                    if(noResultsView != null) {
                        noResultsView.setVisibility(View.VISIBLE);
                    }

                    SahLog.debug(TAG, "handler SHOW_NONE ");
                }

            } catch (Exception e) {
                SahLog.error(TAG, "handle message exception e = " + e.getMessage());
            }
        }
    };

    // Fetches all places from GooglePlaces AutoComplete Web Service
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {

            SahLog.debug(TAG, "PlacesTask doInBackground");

            // For storing data from web service
            String data = "";

            try {
                // Posted from the worker thread; the handler shows the spinner on its own thread.
                handler.sendEmptyMessage(SHOW_LOADING_VIEW);

                String key = "key=" + CordlessApplication.getInstance().getGmapsKey();

                String input = "";

                try {
                    // URLEncoder form-encodes the text, so typing Main St gives input=Main+St. If
                    // encoding throws, input stays empty and the request is sent without an input
                    // parameter.
                    input = "input=" + URLEncoder.encode(place[0], "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // place type to be searched
                String types = "types=geocode";

                // Sensor disabled
                String sensor = "sensor=false";

                // Building the parameters to the web service
                String parameters = input + "&" + types + "&" + sensor + "&" + key;

                // Output format
                String output = "json";

                // Building the url to the web service
                String url = "https://maps.googleapis.com/maps/api/place/autocomplete/" + output + "?" + parameters;

                // Fetching the data from web service
                data = downloadUrl(url);

            }  catch (Exception e) {
                SahLog.error("Background Task exception ", e.toString());
                handler.sendEmptyMessage(SHOW_NONE);
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            
            // Runs on the main thread and chains the parse step, so parsing starts only after the
            // download has finished; an empty result is still handed to the parser.
            super.onPostExecute(result);

            SahLog.debug(TAG, "PlacesTask onPostExecute");

            try {

                // Creating ParserTask
                parserTask = new ParserTask();

                // Starting Parsing the JSON string returned by Web Service
                parserTask.execute(result);

            } catch (Exception e) {
                SahLog.error("onPostExecute Task exception ", e.toString());
                handler.sendEmptyMessage(SHOW_NONE);
            }

        }
    }

    /**
     * A task that parses the Google Places JSON and fills the list
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        JSONObject json;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            SahLog.debug(TAG, "ParserTask doInBackground");

            List<HashMap<String, String>> places = null;

            PlaceJsonParser placeJsonParser = new PlaceJsonParser();

            try {

                json = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = placeJsonParser.parsePredictions(json);

            } catch (Exception e) {
                SahLog.debug("Exception", e.toString());
                handler.sendEmptyMessage(SHOW_NONE);
            }

            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> places) {

            SahLog.debug(TAG, "ParserTask onPostExecute");

            try {

                // The old adapter is removed, so earlier results do not stay in the list beneath
                // the no-results view.
                if (places == null || places.isEmpty()) {

                    listView.setAdapter(null);
                    handler.sendEmptyMessage(SHOW_NONE);

                } else {

                    handler.sendEmptyMessage(HIDE_LOADING_VIEW);

                    // The copy is an ArrayList, which the cast to the UsersAdapter constructor's
                    // parameter type relies on.
                    List<String> addressList = new ArrayList<String>(getAddressList(places));

                    UsersAdapter adapter = new UsersAdapter(activity, (ArrayList<String>) addressList);
                    listView.setAdapter(adapter);

                }
            } catch (Exception e) {

                SahLog.error(TAG, e.getMessage());
                handler.sendEmptyMessage(SHOW_NONE);
            }
        }

        /**
         * Keeps only the non-empty description values, in order. It returns null instead of an
         * empty list; the ArrayList copy in onPostExecute then throws, and its catch shows the
         * no-results view.
         */
        private List<String> getAddressList(List<HashMap<String, String>> places) {

            SahLog.debug(TAG, "getAddressList ");

            String tempDescription;
            List<String> addressList = new ArrayList<String>();

            for (int i = 0; i < places.size(); i++) {
                HashMap<String, String> hmPlace = places.get(i);
                tempDescription = hmPlace.get("description");

                if (tempDescription != null && !tempDescription.isEmpty()) {
                    addressList.add(tempDescription);
                }
            }

            return addressList.isEmpty() ? null : addressList;
        }
    }

    /**
     * A class to parse the Google Places in JSON format
     */
    private class PlaceJsonParser {

        /**
         * Receives a JSONObject and returns a list
         */
        public List<HashMap<String, String>> parsePredictions(JSONObject jObject) {

            // If the object has no predictions array, the JSONException is only printed and
            // jPlaces stays null. getPlaces then throws a NullPointerException, which
            // ParserTask.doInBackground catches.
            JSONArray jPlaces = null;
            try {
                /** Retrieves all the elements in the 'predictions' array */
                SahLog.debug(TAG, "PlaceJSONParser ");

                jPlaces = jObject.getJSONArray("predictions");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            /** Invoking getPlaces with the array of json object
             * where each json object represent a place
             */
            return getPlaces(jPlaces);
        }


        /**
         * Parses the elements in array order, so list positions match the order of the
         * predictions.
         */
        private List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {
            int placesCount = jPlaces.length();
            List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> place = null;

            SahLog.debug(TAG, "getPlaces ");


            /** Taking each place, parses and adds to list object */
            for (int i = 0; i < placesCount; i++) {
                try {
                    /** Call getPlace with place JSON object to parse the place */
                    place = getPlace((JSONObject) jPlaces.get(i));
                    placesList.add(place);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return placesList;

        }

        /**
         * Parsing the Place JSON object
         */
        private HashMap<String, String> getPlace(JSONObject jPlace) {

            SahLog.debug(TAG, "getPlace");

            // The description is stored before id and reference are read. A prediction without id
            // or reference therefore still yields a map with its description but no _id or
            // reference. One without a description yields an empty map, which getAddressList
            // skips.
            HashMap<String, String> place = new HashMap<String, String>();
            String description = "";
            String id = "";
            String reference = "";

            try {
                // Extracting Place name, if available
                description = jPlace.getString("description");
                place.put("description", description);

                // Extracting ID
                id = jPlace.getString("id");

                // Extracting reference
                reference = jPlace.getString("reference");

                place.put("_id", id);
                place.put("reference", reference);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return place;
        }
    }

    /**
     * Shows each address string in sah_search_fon_map_item. getView inflates that layout itself
     * rather than using the 0 resource passed to super.
     */
    public class UsersAdapter extends ArrayAdapter<String> {

        public UsersAdapter(Context context, ArrayList<String> addressItems) {
            super(context, 0, addressItems);
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {


            SahLog.debug(TAG, "getView ");

            View convertViewNew = convertView;
            String addressItem = null;

            try {

                addressItem = getItem(position);

                // A recycled row from the list is reused; only new rows are inflated.
                if (convertViewNew == null) {
                    convertViewNew = LayoutInflater.from(getContext()).inflate(R.layout.sah_search_fon_map_item, parent, false);
                }

                TextView address = (TextView) convertViewNew.findViewById(R.id.address);
                address.setText(addressItem);

            } catch (Exception e) {
                SahLog.error("Exception getView ", e.toString());
                // When filling the row fails, a row is still returned, inflated if needed, so the
                // list gets a view even for a bad item.
                if (convertViewNew == null) {
                    convertViewNew = LayoutInflater.from(getContext()).inflate(R.layout.sah_search_fon_map_item, parent, false);
                }
            }
            return convertViewNew;
        }
    }

}

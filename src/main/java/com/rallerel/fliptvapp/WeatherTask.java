package com.rallerel.fliptvapp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches weather JSON on a background thread and hands the listener a reduced JSON summary, or
 * the raw result if parsing fails.
 */
public class WeatherTask extends AsyncTask<String, String, String> {
	
	private static final String TAG = "WeatherTask";

	private WeatherTaskListener wListener;
	String data = null;
	String weather = null ,image_code=null,location=null,temp=null,min_temp=null,max_temp=null;
	public interface WeatherTaskListener {
		void onPreExecuteConcluded();
		void onPostExecuteConcluded(String result);
	}

	public final void setListener(WeatherTaskListener listener) {
		Log.d(TAG, "set listener called weather task");
		wListener = listener;
	}

	@Override
	protected final String doInBackground(String... uri) {
		Log.d(TAG, "doinBackground weather task");
		// Only the first URL argument is used.
		return getWeatherDataFromAPI(uri[0]);
	}

	@Override
	protected final void onPreExecute() {
		if (wListener != null) {
			wListener.onPreExecuteConcluded();
		}
	}

	@Override
	protected final void onPostExecute(String result) {
		// Results of five characters or fewer skip parsing and go straight to the listener
		// unchanged.
		if(result != null && result.length() > 5){
			try {
                Log.d(TAG,result);

                // creating weather data object
                image_code = getWeatherInfo(result, "icon");
                weather = getWeatherInfo(result, "main"); // getting main weather state by the api
                // With no weather entry, this returns before the listener is called, so
                // onPostExecuteConcluded never fires for such responses.
                if (weather == null) { // no usable weather data in the response
                    return;
                }
                JSONObject jsonObj = new JSONObject();
                JSONObject newObj = new JSONObject(result);

                location = getLocation(newObj);
                temp = getTemprature("temp",newObj);
                min_temp = getTemprature("temp_min",newObj);
                max_temp = getTemprature("temp_max",newObj);

                min_temp = "L: "+min_temp;
                max_temp = "H: "+max_temp;



                jsonObj.put("imageCode", image_code);
                jsonObj.put("weather", weather);
                jsonObj.put("location", location);
                jsonObj.put("current_temp", temp);
                jsonObj.put("min_temp", min_temp);
                jsonObj.put("max_temp", max_temp);

                data = jsonObj.toString();
                // Replaces the raw response with the summary fields imageCode, weather, location,
                // current_temp, min_temp and max_temp.
                result = data;

            } catch (Exception e) {
                // handle all unusual data returns
                e.printStackTrace();
            }


		}

		if (wListener != null) {
			wListener.onPostExecuteConcluded(result);
		}
	}

	public String getWeatherDataFromAPI(String url) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		try {
			URL url1 = new URL(url);
			urlConnection = (HttpURLConnection) url1.openConnection(); //open up connection to API
			// Only the connect timeout is set; reads have no timeout of their own.
			urlConnection.setConnectTimeout(5000); // set connection timeout to five secods
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true); // allow input
			urlConnection.connect(); // connect now

			StringBuffer buf = new StringBuffer(); // data buffer to store the data

			inputStream = urlConnection.getInputStream(); // get content from api
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); // buffer reader for reading
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets "\r\n" appended, including the last one.
				buf.append(line + "\r\n"); //read each line of incoming data and append to buffer
			}

			inputStream.close(); // close the stream
			urlConnection.disconnect(); // disconnect and cleanup
			// After this early close, the finally block closes and disconnects again; any errors
			// from that are caught.
			return buf.toString(); // return the whole data -stored in buffer-
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// inputStream may still be null here if the connection failed; the resulting
				// exception is caught and printed.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns null on any failure, so callers must handle null.
		return null;
	}

    public String getWeatherInfo(String jsonString,String key){

        String buffer = null;
        if (jsonString != null) { // the whole data returned from api
            try {
                JSONObject jObject = new JSONObject(jsonString);
                //weather info is in the JSONArray(which is in JSONObject) weather info
                if (jObject.isNull("weather")) { // null check to avoid unusual responses from api
                    return null;
                } else {

                    // Where the weather array has several entries, the value from the last one
                    // wins.
                    JSONArray jArry = ((JSONArray) jObject.get("weather"));
                    for (int i = 0; i < jArry.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jArry.get(i);
                        buffer = (String) jsonObject2.get(key);
                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }

        }

        return buffer; // return weather data
    }

	public String getTemprature(String mTemprature, JSONObject newObj) {

		String buffer = null;

		try {
			JSONObject j = (JSONObject) newObj.get("main");
			double temp = j.getDouble(mTemprature);
			// Converts Kelvin to whole degrees Celsius; for example 300.15 K gives "27".
			temp = Math.round(temp - 273.15);                // Converting from Kelvin to Celsius
			// Both branches produce the same format.
			if( mTemprature == "temp") {
				buffer = String.format("%.0f", temp);
			}
			else {
				buffer = String.format("%.0f", temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * Builds "city, country"; a missing key returns null.
	 */
	public String getLocation(JSONObject jsonObj){

		String city=null,area=null;
		try {

			JSONObject mobile = (JSONObject) jsonObj.get("sys");
			city = jsonObj.getString("name");
			area = mobile.getString("country");
			city = city +"," + " "+area;


		} catch (JSONException e) {
			e.printStackTrace();
			city = null;
		}
		return city;
	}
}

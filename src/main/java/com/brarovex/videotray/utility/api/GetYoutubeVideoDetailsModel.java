package com.brarovex.videotray.utility.api;

import android.os.AsyncTask;

import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.youtubedetial.YoutubeVideoListDetail;
import com.brarovex.videotray.utility.Config;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Fetches contentDetails for every cached video id in one call and stores the parsed result in
 * MainSingleton.
 */
public class GetYoutubeVideoDetailsModel extends AsyncTask {

	private static final String TAG = GetYoutubeVideoDetailsModel.class
			.getSimpleName();
	/**
	 * Static and overwritten each run, so concurrent tasks share this list.
	 */
	private static ArrayList<String> videoIds = new ArrayList<>();
	private static Gson gson = new Gson();

	HttpClient httpClient = null;
	HttpGet httpGet = null;
	private BasicHttpParams httpParams = new BasicHttpParams();

	private EventBus eventBus = EventBus.getDefault();

	private void postFailure() {
		QLog.logError(TAG, "Get youtube video detials model onPostError!!!");
		eventBus.post(new MessageEvent("MSG_GET_YOUTUBE_VIDEO_DETAILS_FAIL"));
	}

	protected String fetchVideoDetails(String... arg0) {
		String ids = "";
		StringBuilder stringBuilder = new StringBuilder();
		// Works on a clone so later changes to the cached video ids do not affect this request.
		videoIds = (ArrayList<String>) MainSingleton.getInstance()
				.getCachedVideoIds().clone();

		for (int i = 0; i < videoIds.size(); i++) {
			if (videoIds.get(i) != null) {
				try {
					// Null ids are skipped; the list ends with a trailing comma, for example
					// "a,b,".
					ids = ids + URLEncoder.encode(videoIds.get(i).toString(), "UTF-8") + ",";
				} catch (UnsupportedEncodingException e) {
					QLog.logError(TAG, e.toString());
				}
			}
		}
		
		String url = Config.youtubeApiUrl + "videos?part=contentDetails&id="
				+ ids;

		// the API key is appended after logging so it never reaches the log
		QLog.logDebug(TAG, "URL : " + url);
		url = url + "&key=YOUR_API_KEY";
		try {
			httpClient = new DefaultHttpClient(httpParams);
			httpGet = new HttpGet(url);
			// The client built above holds httpParams, so these timeouts apply to its requests.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpResponse response = httpClient.execute(httpGet);
			// A non-200 status, or an IOException, returns null, which posts the failure event.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream content = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(content, "UTF-8" ));
				String newLine = "";
				while (null != (newLine = br.readLine())) {
					stringBuilder.append(newLine);
				}

				try {
					br.close();
				} catch (IOException e) {

				}
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the connection whether or not the body was read.
			httpClient.getConnectionManager().shutdown();
		}
		// A 200 reply is returned even when its body is empty, so handleResult takes the success path.
		return stringBuilder.toString();
	}

	protected void handleResult(String result) {
		// Calls the base onPostExecute directly, since this method is invoked from the override
		// below.
		super.onPostExecute(result);
		QLog.logVerbose(TAG, "onPostExecute result = " + result);
		if (result == null) {
			postFailure();
		} else {
			// An empty string gives a null result from Gson, and that null is stored.
			YoutubeVideoListDetail videoListDetails = gson.fromJson(result,
					YoutubeVideoListDetail.class);
			MainSingleton.getInstance().setVideoListDetail(videoListDetails);
			eventBus.post(new MessageEvent("MSG_GET_YOUTUBE_VIDEO_DETAILS_SUCCESS"));
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The args are cast to String[]; passing another array type throws ClassCastException.
		return fetchVideoDetails((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}
}

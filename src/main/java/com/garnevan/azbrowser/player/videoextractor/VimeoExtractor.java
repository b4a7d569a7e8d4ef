/*
 * Background task that turns a page URL containing a Vimeo player link into playable stream items.
 * doInBackground takes the numeric video id from the first argument, fetches that video's config
 * JSON over HTTP and hands it to parseConfig, which keeps one entry per known quality.
 * onPostExecute then runs on the UI thread and posts each found item on the default EventBus; any
 * failure yields null, and then nothing is posted.
 */
package com.garnevan.azbrowser.player.videoextractor;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoExtractor extends AsyncTask<String, Void, ArrayList<VimeoItem>> {
    private EventBus eventBus = EventBus.getDefault();

    @Override
    protected ArrayList<VimeoItem> doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        ArrayList<VimeoItem> vimeoItems = null;
        // The 23 added to indexOf is the length of the marker, so the substring starts at the
        // first id digit; for example .../video/12345?autoplay=1 gives 12345.
        try {
            // The video id is the run of digits after "player.vimeo.com/video/".
            String videoId = strings[0].substring(strings[0].indexOf("player.vimeo.com/video/") + 23)
                    .split("[^0-9]")[0];
            // The extracted id replaces the placeholder in the fixed config URL template.
            String videoConfigUrl = "https://player.vimeo.com/video/video_id/config".replace("video_id", videoId);
            Log.v("APP-TAG", videoId);

            URL getJsonUrl = new URL(videoConfigUrl);
            urlConnection = (HttpURLConnection) getJsonUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder jsonResponse = new StringBuilder();

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // Lines are re-joined with newlines, which the JSON parser ignores.
            while ((line = reader.readLine()) != null) {
                jsonResponse.append(line).append("\n");
            }
            vimeoItems = parseConfig(jsonResponse.toString());
        } catch (Exception e) {
            Log.e("APP-TAG", "error", e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("APP-TAG", "Error closing stream", e);
                }
            }
        }

        return vimeoItems;
    }

    @Override
    protected void onPostExecute(ArrayList<VimeoItem> vimeoItems) {
        // The list can hold null slots for qualities the video lacks, so each entry is checked
        // before posting.
        if (vimeoItems != null) {
            for (VimeoItem item : vimeoItems) {
                if (item != null) {
                    eventBus.post(item);
                }
            }
        }
        super.onPostExecute(vimeoItems);
    }

    private ArrayList<VimeoItem> parseConfig(String jsonString) throws JSONException {
        // Four fixed slots in rising quality, 360p to 1080p; other qualities are dropped and a
        // repeat overwrites the earlier one. Example: only 360p and 720p present gives [item,
        // null, item, null].
        VimeoItem[] items = new VimeoItem[4];
        JSONObject configObject = new JSONObject(jsonString);
        JSONArray progressiveArray = configObject.getJSONObject("request")
                .getJSONObject("files").getJSONArray("progressive");
        String title = configObject.getJSONObject("video").getString("title");
        for (int i = 0; i < progressiveArray.length(); i++) {
            VimeoItem item = new VimeoItem();
            item.setUrl(progressiveArray.getJSONObject(i).getString("url"));
            item.setMimeType(progressiveArray.getJSONObject(i).getString("mime"));
            item.setQuality(progressiveArray.getJSONObject(i).getString("quality"));
            // Must follow setQuality, since VimeoItem.setTitle appends the quality to the title.
            item.setTitle(title);
            switch (item.getQuality()) {
                case "360p":
                    items[0] = item;
                    break;
                case "540p":
                    items[1] = item;
                    break;
                case "720p":
                    items[2] = item;
                    break;
                case "1080p":
                    items[3] = item;
                    break;
            }
        }
        return new ArrayList<>(Arrays.asList(items));
    }
}

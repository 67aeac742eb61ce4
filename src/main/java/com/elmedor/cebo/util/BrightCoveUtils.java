package com.elmedor.cebo.util;

import android.util.Log;

import com.elmedor.cebo.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;

/**
 * Reads playlists and videos from the BrightCove media read API, whose address is the string
 * resource BRIGHTCOVE_API_URL, and turns its JSON videos into PokerCastsRecord.
 */
public class BrightCoveUtils {
    private static final String TAG = "BrightCoveUtils";

    /**
     * Video fields of the API, by their JSON names.
     */
    public enum VideoFieldEnum {
        ID("id"), NAME("name"), SHORTDESCRIPTION("shortDescription"), LONGDESCRIPTION("longDescription"),
        THUMBNAILURL("thumbnailURL"), VIDEOSTILLURL("videoStillURL"), FLVURL("FLVURL"), LENGTH("length"),
        RENDITIONS("renditions");

        private final String fieldName;

        VideoFieldEnum(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    /**
     * Gives the videos of a playlist with every field a record holds; a missing playlist gives no
     * records.
     */
    public static PokerCastsRecord[] loadPlaylist(String token, long playlistId) throws IOException, JSONException {
        Object playlist = call("find_playlist_by_id&playlist_id=" + playlistId, token, EnumSet.allOf(VideoFieldEnum.class));
        if (!(playlist instanceof JSONObject)) {
            return new PokerCastsRecord[0];
        }
        JSONArray videos = ((JSONObject) playlist).getJSONArray("videos");
        PokerCastsRecord[] records = new PokerCastsRecord[videos.length()];
        for (int i = 0; i < records.length; i++) {
            records[i] = toRecord(videos.getJSONObject(i));
        }
        return records;
    }

    /**
     * Gives the video, asking the API for the given fields only; null when it is missing or the call
     * fails.
     */
    public static PokerCastsRecord findVideoById(String token, long videoId, EnumSet<VideoFieldEnum> fields) {
        try {
            Object video = call("find_video_by_id&video_id=" + videoId, token, fields);
            return video instanceof JSONObject ? toRecord((JSONObject) video) : null;
        } catch (Exception e) {
            Log.d(TAG, "findVideoById failed: " + videoId + " [" + e.getMessage() + "]");
            return null;
        }
    }

    /**
     * Runs one read command and gives its parsed answer: a JSONObject, or JSONObject.NULL when the
     * item does not exist. An HTTP error status throws. media_delivery=http asks for HTTP file URLs,
     * which can be downloaded.
     */
    private static Object call(String command, String token, EnumSet<VideoFieldEnum> fields) throws IOException, JSONException {
        StringBuilder names = new StringBuilder();
        for (VideoFieldEnum field : fields) {
            names.append(names.length() > 0 ? "," : "").append(field.fieldName);
        }
        String base = Cocos2dxActivity.getContext().getString(R.string.BRIGHTCOVE_API_URL);
        URL url = new URL(base + "?command=" + command + "&video_fields=" + names + "&media_delivery=http&token="
                + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                body.write(data, 0, count);
            }
            return new JSONTokener(body.toString("UTF-8")).nextValue();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The long description is preferred to the short one. length is in milliseconds; the size is
     * that of the rendition served at FLVURL, and the low-quality URL is the rendition with the
     * lowest encoding rate.
     */
    private static PokerCastsRecord toRecord(JSONObject video) {
        PokerCastsRecord record = new PokerCastsRecord();
        record.setVideoID(video.optString("id"));
        record.setTitle(video.optString("name"));
        String description = video.isNull("longDescription") ? "" : video.optString("longDescription");
        record.setDescription(description.length() > 0 ? description : video.optString("shortDescription"));
        record.setThumbnailURL(video.optString("thumbnailURL"));
        record.setBigThumbnailURL(video.optString("videoStillURL"));
        record.setVideoURL(video.optString("FLVURL"));
        record.setDurationInSec(video.optLong("length") / 1000);

        JSONArray renditions = video.optJSONArray("renditions");
        long lowestRate = Long.MAX_VALUE;
        for (int i = 0; renditions != null && i < renditions.length(); i++) {
            JSONObject rendition = renditions.optJSONObject(i);
            String url = rendition.optString("url");
            if (url.equals(record.getVideoURL())) {
                record.setSizeInBytes(rendition.optLong("size"));
            }
            if (rendition.optLong("encodingRate") < lowestRate) {
                lowestRate = rendition.optLong("encodingRate");
                record.setLowQualityVideoURL(url);
            }
        }
        return record;
    }
}

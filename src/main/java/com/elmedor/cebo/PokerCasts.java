/*
 * Serves video data to native code: playlist records and thumbnails are fetched from BrightCove on
 * new threads, and each result goes back through a native callback tagged with the caller's
 * callbackID. play opens the PokerCastsPlayer activity for a record. A record that is fully
 * downloaded plays from its local file, and other handled states stream from the remote URL. init
 * sets up the native cast and player parts in that order.
 */
package com.elmedor.cebo;

import android.content.Intent;
import android.graphics.Bitmap;

import com.elmedor.cebo.util.BrightCoveUtils;
import com.elmedor.cebo.util.BrightCoveUtils.VideoFieldEnum;
import com.elmedor.cebo.util.PokerCastsRecord;

import java.io.ByteArrayOutputStream;
import java.util.EnumSet;

public class PokerCasts extends AppSingleEntity<CEBOApplication> {
  private static final String TAG = "PokerCasts";

  public PokerCasts(CEBOApplication app) {
    super(app);
  }

  public void clearCachedRecords() {
  }

  private void getRecords(final String token, final String playlistID, final int callbackID) {
    new Thread(new Runnable() {
      public void run() {
        try {
          // The playlist id comes as text and is parsed to a long. A non-numeric id throws, the
          // catch below only prints it, and no callback is made.
          PokerCastsRecord[] records = BrightCoveUtils.loadPlaylist(token, Long.parseLong(playlistID));
          // The callback runs on this worker thread, not on the GL thread.
          getRecordsCallback(records, callbackID);
        } catch (Exception e) {
          e.printStackTrace();
        }
      };
    }).start();
  }

  private void getThumb(final String token, final String videoID, String imageURL, final int callbackID) {
    new Thread(new Runnable() {
      public void run() {
        // Any failure is caught, as in getRecords, and no callback is made.
        try {
          PokerCastsRecord record = BrightCoveUtils.findVideoById(token, Long.parseLong(videoID), EnumSet.of(VideoFieldEnum.THUMBNAILURL));
          // The thumbnail is forced to 120 by 120 pixels without keeping its aspect ratio, and the
          // false flag turns off filtering.
          Bitmap b = Bitmap.createScaledBitmap(Utils.downloadBitmap(record.getThumbnailURL()), 120, 120, false);
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          // PNG is lossless, so Android ignores the quality value of 100.
          b.compress(Bitmap.CompressFormat.PNG, 100, stream);
          byte[] bytes = stream.toByteArray();
          getVideoThumbCallback(videoID, bytes, callbackID);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  private void play(PokerCastsRecord record) {
    Intent intent = new Intent(app.get().getMainActivity(), PokerCastsPlayer.class);
    // A Downloaded record plays from the local file path; Downloading, Paused and Unknown records
    // stream from the video URL.
    switch (record.getDownloadingState()) {
      case Downloaded:
        intent.putExtra("PLAY_URL", record.getVideoFilePath());
        break;
      case Downloading:
      case Paused:
      case Unknown:
        intent.putExtra("PLAY_URL", record.getVideoURL());
        break;
    }
    app.get().getMainActivity().startActivity(intent);
  }

  public void init() {
    initCastsNative();
    initPlayerNative();
  }

  private native void getRecordsCallback(PokerCastsRecord[] record, int callbackID);
  private native void getVideoThumbCallback(String videoID, byte[] bytes, int callbackID);
  private native void initCastsNative();
  private native void initPlayerNative();
}

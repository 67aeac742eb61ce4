/*
 * Downloads videos into the app's cache directory, resuming partial downloads, and keeps each
 * video's state in a PokerCastsDbHelper database. download starts one DownloadRunnable thread per
 * video id and records it in activeDownloads. Each runnable writes to cache/tmp/<id>, posts
 * progress and completion to native code on the GL thread, and on success renames the file to
 * cache/<id>. A pause only sets a flag that the runnable polls; the runnable then marks the record
 * Paused and keeps the partial file, and the next attempt asks for the missing bytes with a Range
 * header. The two byte totals add up the shares of all running downloads to give overall progress.
 */
package com.elmedor.cebo;

import android.app.Application;
import android.util.Log;

import com.elmedor.cebo.util.PokerCastsDbHelper;
import com.elmedor.cebo.util.PokerCastsRecord;
import com.elmedor.cebo.util.PokerCastsRecord.DownloadingState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Dictionary;
import java.util.Hashtable;

public class PokerCastsDownloader extends AppSingleEntity<CEBOApplication> {
  private static final String TAG = PokerCastsDownloader.class.getName();
  private PokerCastsDbHelper helper;
  /**
   * Shared by all runnables: each adds its share once after the size is known and removes it when
   * it ends. Changes to them hold the downloader's lock.
   */
  private long totalBytesRead = 0;
  private long totalBytesExpectedToRead = 0;
  /**
   * Keyed by video id. An entry exists from just before its thread starts until the runnable
   * finishes or stops. Hashtable is synchronized, so worker threads can remove entries.
   */
  private Dictionary<String, DownloadRunnable> activeDownloads;

  public PokerCastsDownloader(CEBOApplication app) {
    super(app);
    helper = new PokerCastsDbHelper((Application) app);
    activeDownloads = new Hashtable<String, PokerCastsDownloader.DownloadRunnable>();
  }

  private float getDownloadingProgress() {
    // For example, 30,000,000 bytes read of 120,000,000 expected gives 0.25. With nothing expected
    // it returns 0 instead of dividing by zero.
    return totalBytesExpectedToRead > 0 ? (float)totalBytesRead / totalBytesExpectedToRead : 0;
  }

  private int getDownloadingItemsCount() {
    return activeDownloads.size();
  }

  private PokerCastsRecord[] getActiveItems() {
    return helper.getVideos();
  }

  private void download(PokerCastsRecord record) {
    // The stored record decides the action. Downloaded reports completion at once, with no network
    // use, on the calling thread. Downloading with a live runnable returns, so no second thread
    // starts. Other states, or Downloading without a runnable, start a new attempt. An unknown
    // record is stored first.
    PokerCastsRecord videoRecord = helper.getVideo(record.getVideoID());
    if (videoRecord != null) {
      switch (videoRecord.getDownloadingState()) {
        case Downloaded:
          downloadCompleted(videoRecord);
          return;
        case Downloading:
          if (activeDownloads.get(record.getVideoID()) != null) {
            return;
          }
          break;
      }
    } else {
      helper.addVideo(record.getVideoID(), record);
    }

    final DownloadRunnable operation = new DownloadRunnable(record);

    // The entry is stored before the thread starts, so a pause right after this call finds the
    // operation.
    activeDownloads.put(record.getVideoID(), operation);

    new Thread(operation).start();
  }

  private String tmpFilePath(String vid) {
    // Partial files live in the "tmp" subdirectory of the cache and finished ones in the cache
    // root, both named by the video id.
    return videoFilePath(vid, "tmp");
  }

  private String videoFilePath(String vid) {
    File root = ((Application) app.get()).getCacheDir();
    File file = new File(root, vid);
    return file.getAbsolutePath();
  }

  private String videoFilePath(String vid, final String downloadsDirName) {
    File root = ((Application) app.get()).getCacheDir();
    // Looks for an existing subdirectory with the wanted name; it is created on first use.
    File[] downloadsDirs = root.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return dir.isDirectory() && name.equals(downloadsDirName);
      }
    });

    File downloadsDir;
    if (downloadsDirs.length == 0) {
      downloadsDir = new File(root, downloadsDirName);
      downloadsDir.mkdir();
    } else {
      downloadsDir = downloadsDirs[0];
    }

    File file = new File(downloadsDir, vid);
    return file.getAbsolutePath();
  }

  private void pauseDownloading(String vid) {
    pauseDownloading(vid, false);
  }

  private void pauseDownloading(String vid, boolean forRemoving) {
    DownloadRunnable operation = activeDownloads.get(vid);
    if (operation != null) {
      // A live runnable only gets its flag set; it marks the record Paused and removes itself.
      // Without one, the record is updated here, except when removing, since the record is deleted
      // next.
      operation.cancel(true);
    } else if (!forRemoving) {
      PokerCastsRecord videoRecord = helper.getVideo(vid);
      if (videoRecord != null) {
        videoRecord.setDownloadingState(DownloadingState.Paused);
        helper.updateVideo(videoRecord);
      }
    }
  }

  private void removeRecordFromDownloads(final String vid) {
    new Thread(new Runnable() {
      public void run() {
        // true skips the Paused write for a record that is about to be deleted.
        pauseDownloading(vid, true);

        File videoFile = new File(videoFilePath(vid));
        if (videoFile.exists()) {
          videoFile.delete();
        }
        new File(tmpFilePath(vid)).delete();

        helper.deleteVideo(vid);
      }
    }).start();
  }

  private void updateDownloadedItems(PokerCastsRecord[] records) {
    for (PokerCastsRecord videoRecord : records) {
      // Each record is written back one at a time, in array order.
      helper.updateVideo(videoRecord);
    }
  }

  public void init() {
    initDownloaderNative();
  }

  private native void initDownloaderNative();
  private native void downloadingProgress(String vid, long total, long lengthOfFile, long totalBytesRead, long totalBytesExpectedToRead);
  private native void downloadCompleted(PokerCastsRecord videoRecord);
  private native void downloadFailed(String vid, int error);

  class DownloadRunnable implements Runnable {
    private PokerCastsRecord videoRecord;

    private URLConnection connection;
    /**
     * Bytes in the temporary file so far, counting earlier attempts. lengthOfFile is the full size
     * once the server answers.
     */
    private int total = 0;
    private int lengthOfFile = 0;
    private OutputStream output = null;
    /**
     * Makes the Downloading state write happen only once, on the first progress update.
     */
    private boolean downloading = false;
    private boolean added = false;
    /**
     * volatile so the loop sees a flag set by cancel from another thread.
     */
    private volatile boolean cancelled = false;

    public DownloadRunnable(PokerCastsRecord videoRecord) {
      this.videoRecord = videoRecord;
    }

    /**
     * The added flag ensures this runnable's share leaves the shared totals at most once. The
     * totals are shared by all runnables, so they are changed under the downloader's lock.
     */
    private void removeCounts() {
      synchronized (PokerCastsDownloader.this) {
        if (added) {
          totalBytesExpectedToRead -= lengthOfFile;
          totalBytesRead -= total;
          added = false;
        }
      }
    }

    /**
     * Runs after lengthOfFile is known; added stops a second call from counting this download
     * twice.
     */
    private void addCounts() {
      synchronized (PokerCastsDownloader.this) {
        if (!added) {
          totalBytesExpectedToRead += lengthOfFile;
          totalBytesRead += total;
          added = true;
        }
      }
    }

    protected void onProgressUpdate() {
      if (!downloading) {
        downloading = true;
        videoRecord.setDownloadingState(DownloadingState.Downloading);
        helper.updateVideo(videoRecord);
      }
      Log.d("download video", Integer.toString(total));
      videoRecord.setDownloadedBytes(total);
      // Native code is called on the GL thread. The fields are read when the runnable runs, so the
      // values may be newer than when it was posted.
      app.get().getMainActivity().runOnGLThread(new Runnable() {
        public void run() {
          Log.d(TAG, "update progress");
          downloadingProgress(videoRecord.getVideoID(), total, lengthOfFile, totalBytesRead, totalBytesExpectedToRead);
        }
      });
    }

    protected void onPostExecute() {
      if (output != null) {
        try {
          // Flushing and closing before the rename puts every written byte in the file that is
          // moved.
          output.flush();
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // Takes this download out of the overall totals before it is reported as complete.
      removeCounts();

      final String vid = videoRecord.getVideoID();

      videoRecord.setDownloadingState(DownloadingState.Downloaded);
      String originPath = videoFilePath(vid);

      File originFile = new File(tmpFilePath(vid));
      File file = new File(originPath);

      // setReadable(true, false) makes the file readable by every user, not only the owner.
      originFile.setReadable(true, false);
      // Moves cache/tmp/<id> to cache/<id>, the path play uses for Downloaded records.
      originFile.renameTo(file);

      videoRecord.setVideoFilePath(originPath);

      app.get().getMainActivity().runOnGLThread(new Runnable() {
        public void run() {
          downloadCompleted(videoRecord);
        }
      });

      helper.updateVideo(videoRecord);

      activeDownloads.remove(vid);
    }

    protected void onCancelled() {
      if (output != null) {
        try {
          output.flush();
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      removeCounts();

      // Paused lets a later download call start a new runnable that resumes from the partial file.
      videoRecord.setDownloadingState(DownloadingState.Paused);
      helper.updateVideo(videoRecord);

      activeDownloads.remove(videoRecord.getVideoID());
    }

    /**
     * Keeps the partial file and leaves the record Paused for a later resume, then tells the game.
     * error is the HTTP status, or -1 when no answer came.
     */
    protected void onFailed(final int error) {
      // Reuses the pause cleanup, so a failure also frees the active entry and keeps the partial
      // file.
      onCancelled();
      app.get().getMainActivity().runOnGLThread(new Runnable() {
        public void run() {
          downloadFailed(videoRecord.getVideoID(), error);
        }
      });
    }

    @Override
    public void run() {
      URL downloadUrl = null;
      try {
        downloadUrl = new URL(videoRecord.getVideoURL());
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }

      final String vid = videoRecord.getVideoID();
      String tmpPath = tmpFilePath(vid);
      // The record points at the temporary file while downloading; onPostExecute replaces this
      // with the final path.
      videoRecord.setVideoFilePath(tmpPath);

      File file = new File(tmpPath);

      // resume a partial download from where the temporary file ends
      if (file.exists()) {
        total = (int)file.length();
      }

      try {
        connection = downloadUrl.openConnection();
        // With 4096 bytes on disk the header is "bytes=4096-". With no file it is "bytes=0-",
        // which asks for the whole file.
        connection.setRequestProperty("Range", "bytes=" + total + "-");
      } catch (Exception e) {
        e.printStackTrace();
        // -1 marks a failure before any HTTP status was received.
        onFailed(-1);
        return;
      }

      connection.setDoInput(true);
      int status = -1;
      try {
        connection.connect();
        // An IOException leaves status at -1, so the range check below reports a failure with -1.
        status = ((HttpURLConnection) connection).getResponseCode();
      } catch (IOException e) {
        e.printStackTrace();
      }

      // Checking after the handshake lets a pause issued meanwhile stop the download before
      // anything is written.
      if (cancelled) {
        onCancelled();
        return;
      }

      // Any status outside 200 to 299, or -1, ends the attempt as a failure.
      if (status < 200 || status > 299) {
        onFailed(status);
        return;
      }

      // A server that ignores the range sends the whole file, which replaces the partial one.
      if (status != HttpURLConnection.HTTP_PARTIAL) {
        total = 0;
      }

      // For a 206 answer the content length counts only the remaining bytes. For example, 4096 on
      // disk plus 10000 sent gives 14096.
      lengthOfFile = total + connection.getContentLength();
      videoRecord.setSizeInBytes(lengthOfFile);

      addCounts();
      Log.d("download video", "Length of file: " + lengthOfFile);

      try {
        InputStream input = new BufferedInputStream(connection.getInputStream());
        try {
          // Appends when resuming; when total is 0, as after a full 200 answer, the file is
          // truncated.
          output = new BufferedOutputStream(new FileOutputStream(file, total > 0));
          byte data[] = new byte[1024];
          int count;
          long lastTime = System.nanoTime();
          while ((count = input.read(data)) != -1) {
            // The flag is checked once per read of up to 1024 bytes, so a pause takes effect
            // within one chunk.
            if (cancelled) {
              onCancelled();
              return;
            }
            total += count;
            synchronized (PokerCastsDownloader.this) {
              totalBytesRead += count;
            }
            output.write(data, 0, count);
            long curTime = System.nanoTime();
            long timeDiff = curTime - lastTime;
            // 100,000,000 ns is 0.1 s, so progress is posted at most about ten times a second.
            // Adding timeDiff sets lastTime to curTime.
            if (timeDiff >= 100000000) {
              onProgressUpdate();
              lastTime += timeDiff;
            }
          }
        } finally {
          // The input is closed even when reading fails; the output is closed by onPostExecute or
          // onCancelled.
          input.close();
        }
      } catch (IOException e1) {
        e1.printStackTrace();
        // A read error keeps the partial file, so a later download call resumes from it.
        onFailed(-1);
        return;
      }

      onPostExecute();
    }

    public void cancel(boolean mayInterruptRunning) {
      // mayInterruptRunning is not used; the thread is never interrupted, it only stops when it
      // next checks the flag.
      cancelled = true;
    }
  };
}

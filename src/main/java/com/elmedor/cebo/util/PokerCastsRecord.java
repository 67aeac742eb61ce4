/*
 * Holds one video's metadata and download progress as a mutable object, which PokerCastsDbHelper
 * fills from rows and writes back as columns. Fields start as empty strings, zeros, Unknown and
 * false, so the no-argument constructor yields no null fields; the full constructor stores its
 * arguments as given. The downloading state is kept as an enum but crosses the database as its
 * ordinal, through the int constructor parameter and getDownloadingStateRep.
 */
package com.elmedor.cebo.util;

/**
 * A general instance for one movie, but it is also used as
 * storage type for our database.
 */

public class PokerCastsRecord {
    /**
     * Declaration order fixes the stored integers: Unknown is 0, Paused 1, Downloaded 2 and
     * Downloading 3. Reordering or inserting constants changes the meaning of rows already saved.
     */
    public enum DownloadingState {Unknown, Paused, Downloaded, Downloading}

    private String videoID = "";
    private String description = "";
    private String thumbnailURL = "";
    private String bigThumbnailURL = "";
    private String title = "";
    private String videoURL = "";
    private String lowQualityVideoURL = "";
    private String videoFilePath = "";
    private long durationInSec = 0;
    private long sizeInBytes = 0;
    private long downloadedBytes = 0;
    private DownloadingState downloadingState = DownloadingState.Unknown;
    /**
     * Not stored by PokerCastsDbHelper, so records read back from the database have it false.
     */
    private boolean isPlayed = false;

    public PokerCastsRecord() {
    }

    public PokerCastsRecord(
            String videoID,
            String description,
            String thumbnailURL,
            String bigThumbnailURL,
            String title,
            String videoURL,
            String lowQualityVideoURL,
            String videoFilePath,
            long durationInSec,
            long sizeInBytes,
            long downloadedBytes,
            int downloadingState,
            boolean isPlayed
    ) {
        this.videoID = videoID;
        this.description = description;
        this.thumbnailURL = thumbnailURL;
        this.bigThumbnailURL = bigThumbnailURL;
        this.title = title;
        this.videoURL = videoURL;
        this.lowQualityVideoURL = lowQualityVideoURL;
        this.videoFilePath = videoFilePath;
        this.durationInSec = durationInSec;
        this.sizeInBytes = sizeInBytes;
        this.downloadedBytes = downloadedBytes;
        // Maps the stored ordinal back to the enum: 2 gives Downloaded, while a negative value or
        // one above 3 throws ArrayIndexOutOfBoundsException.
        this.downloadingState = DownloadingState.values()[downloadingState];
        this.isPlayed = isPlayed;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getBigThumbnailURL() {
        return bigThumbnailURL;
    }

    public void setBigThumbnailURL(String bigThumbnailURL) {
        this.bigThumbnailURL = bigThumbnailURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getLowQualityVideoURL() {
        return lowQualityVideoURL;
    }

    public void setLowQualityVideoURL(String lowQualityVideoURL) {
        this.lowQualityVideoURL = lowQualityVideoURL;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public long getDurationInSec() {
        return durationInSec;
    }

    public void setDurationInSec(long durationInSec) {
        this.durationInSec = durationInSec;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public DownloadingState getDownloadingState() {
        return downloadingState;
    }

    /**
     * Returns the same integer that the helper's makeValues writes to the downloadingState column.
     */
    public int getDownloadingStateRep() { return downloadingState.ordinal(); }

    /**
     * A null state would make getDownloadingStateRep and the helper's makeValues throw
     * NullPointerException when they call ordinal().
     */
    public void setDownloadingState(DownloadingState downloadingState) {
        this.downloadingState = downloadingState;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean played) {
        isPlayed = played;
    }
}

/*
 * Holder for one API theme, filled through setters, with its urls, the five local paths of its two
 * downloads, and its download state. The paths are stored as given and not derived from one
 * another, so each has to be set on its own.
 */
package app.model;

/**
 * A theme of the API's lists. It has two downloads: the archive (at the url the list names
 * Thumnail_Big; it holds the theme's image, song and lyrics) and the video, the engine's bundle
 * (Theme_Bundle). Each is downloaded encrypted (archiveFilePath, videoFilePath) and decrypted next
 * to it (decryptedArchivePath, decryptedVideoPath); the archive then unpacks into extractDir.
 * fileName, the archive's file name, is the key by which download progress finds the item.
 */
public class ThemeItem {

    /**
     * The id is an int, unlike the string ids of categories and songs.
     */
    private int id;
    private String name;
    private String gameObjectName;
    /**
     * premium, themeCounter and appVersion are kept as strings.
     */
    private String premium;
    private String themeCounter;
    private String appVersion;
    private String thumbUrl;
    private String archiveUrl;
    private String videoUrl;
    /**
     * This is the key that progress updates look up; it is the archive's file name, not the
     * video's.
     */
    private String fileName;
    private String archiveFilePath;
    private String decryptedArchivePath;
    /**
     * Only the decrypted archive is unpacked here; the video bundle stays a single file.
     */
    private String extractDir;
    private String videoFilePath;
    private String decryptedVideoPath;
    private boolean downloaded;
    private boolean downloading;
    /**
     * progress, downloading and downloaded are separate fields, so whoever updates one keeps the
     * others in step.
     */
    private int progress;
    private boolean ad;
    private boolean available;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public void setThemeCounter(String themeCounter) {
        this.themeCounter = themeCounter;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    public void setArchiveUrl(String archiveUrl) {
        this.archiveUrl = archiveUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Each path getter returns null until its setter has run.
     */
    public String getArchiveFilePath() {
        return archiveFilePath;
    }

    public void setArchiveFilePath(String archiveFilePath) {
        this.archiveFilePath = archiveFilePath;
    }

    public String getDecryptedArchivePath() {
        return decryptedArchivePath;
    }

    public void setDecryptedArchivePath(String decryptedArchivePath) {
        this.decryptedArchivePath = decryptedArchivePath;
    }

    public String getExtractDir() {
        return extractDir;
    }

    public void setExtractDir(String extractDir) {
        this.extractDir = extractDir;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getDecryptedVideoPath() {
        return decryptedVideoPath;
    }

    public void setDecryptedVideoPath(String decryptedVideoPath) {
        this.decryptedVideoPath = decryptedVideoPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * An ad slot in a theme list; never set for the API's themes.
     */
    public boolean isAd() {
        return ad;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}

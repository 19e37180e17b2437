/*
 * Public-field holder of one online song and its download state. getEncryptedPath builds the
 * archive's download path on each call from the data folder and the url's file name.
 */
package app.model;

import app.storage.FileStorage;

import com.example.mbitlyrical.application.MyApplication;

import java.io.File;

/**
 * An online song: its id, name, archive url (thumbnailUrl, the "Thumnail_Big" archive), the paths
 * of its downloaded (encrypted) archive, the decrypted zip and the folder it unpacks to, and its
 * download state. A placeholder row stands for an ad in the list.
 */
public class Song {

    public String id;
    public String name;
    public String thumbnailUrl;
    public String audioPath;
    public boolean isSelected;
    public boolean downloaded;
    public boolean downloading;
    public long progress;
    private String bitmapName;
    private String bitmapPath;
    private String folderPath;
    /**
     * zipPath is the decrypted zip, the step between the encrypted download and the unpacked
     * folder.
     */
    private String zipPath;
    private boolean placeholder;

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setBitmapName(String bitmapName) {
        this.bitmapName = bitmapName;
    }

    public void setBitmapPath(String bitmapPath) {
        this.bitmapPath = bitmapPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * Sets folderPath, the folder the archive unpacks into, which getFolderPath reads back.
     */
    public void setAudioFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Where the archive downloads to: the data folder, under the url's file name.
     */
    public String getEncryptedPath() {
        // thumbnailUrl must be set before this call, since the file name is taken from it.
        return new FileStorage().getDataDir() + File.separator + MyApplication.getFileName(thumbnailUrl);
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}

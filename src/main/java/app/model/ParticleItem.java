/*
 * Holder for one lyric style bundle and its download state. Equality and hashing go by name alone,
 * so two items with the same name match in lists and sets whatever their state.
 */
package app.model;

/**
 * A lyric style (particle) bundle of the editor: its name, thumbnail, the url of its encrypted
 * bundle, where that downloads (encryptedBundlePath) and where it is decrypted for the engine
 * (bundlePath). A bundled one ships in the app's assets and is unlocked (selected) only by a
 * watched reward ad. Two items with the same name are the same bundle.
 */
public class ParticleItem {

    private String name;
    private String gameObjectName;
    private boolean premium;
    private String thumbUrl;
    private String url;
    private boolean bundled;
    private String encryptedBundlePath;
    private String bundlePath;
    private boolean selected;
    private boolean downloading;
    private boolean downloaded;
    /**
     * progress, downloading and downloaded are separate fields with no link between them here, so
     * callers keep the three in step.
     */
    private int progress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isBundled() {
        return bundled;
    }

    public void setBundled(boolean bundled) {
        this.bundled = bundled;
    }

    public String getEncryptedBundlePath() {
        return encryptedBundlePath;
    }

    public void setEncryptedBundlePath(String encryptedBundlePath) {
        this.encryptedBundlePath = encryptedBundlePath;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf makes a null name compare as the text "null", so two nameless items are
        // equal instead of throwing.
        return o instanceof ParticleItem && String.valueOf(name).equals(String.valueOf(((ParticleItem) o).name));
    }

    @Override
    public int hashCode() {
        // Hashes the same String.valueOf form that equals compares, so equal items share a hash,
        // null names included.
        return String.valueOf(name).hashCode();
    }
}

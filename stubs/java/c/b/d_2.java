// Stand-in for PRDownloader's pause listener under the short name the code writes (c.b.d_2).
// Downloads here are never paused.
package c.b;

public interface d_2 {
    void onPause();
}

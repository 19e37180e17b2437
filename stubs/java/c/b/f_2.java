// Stand-in for PRDownloader's start listener under the short name the code writes (c.b.f_2).
package c.b;

public interface f_2 {
    /** The download has started. */
    void a();
}

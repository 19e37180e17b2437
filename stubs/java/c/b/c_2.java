// Stand-in for PRDownloader's download listener under the short name the code writes (c.b.c_2).
package c.b;

public interface c_2 {
    /** The file is complete. */
    void a();

    /** The download failed. */
    void b(a_2 error);
}

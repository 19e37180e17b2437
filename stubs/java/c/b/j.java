// Stand-in for PRDownloader's progress value under the short name the code writes (c.b.j).
package c.b;

public class j {
    /** Bytes downloaded so far. */
    public final long m;
    /** Bytes in the whole file. */
    public final long n;

    public j(long m, long n) {
        this.m = m;
        this.n = n;
    }
}

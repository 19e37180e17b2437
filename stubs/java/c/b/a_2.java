// Stand-in for PRDownloader's error under the short name the code writes (c.b.a_2).
package c.b;

public class a_2 {
    public final Exception cause;

    public a_2(Exception cause) {
        this.cause = cause;
    }
}

// Stand-in for PRDownloader's progress listener under the short name the code writes (c.b.e_2).
package c.b;

public interface e_2 {
    void a(j progress);
}

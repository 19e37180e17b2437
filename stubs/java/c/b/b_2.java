// Stand-in for PRDownloader's cancel listener under the short name the code writes (c.b.b_2).
// Downloads here are never cancelled.
package c.b;

public interface b_2 {
}

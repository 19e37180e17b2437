// Stand-in for PRDownloader's entry point under the short name the code writes (c.b.g_2): starts
// building a download of a URL into a folder and file name.
package c.b;

public class g_2 {
    public static c.b.r.a_2.Builder b(String url, String dirPath, String fileName) {
        return new c.b.r.a_2.Builder(url, dirPath, fileName);
    }
}

// Stand-in for uCrop's fragment callback under the short name the code writes (c.l.a.d_2): the
// host activity of a c.l.a.c_2 crop fragment implements it.
package c.l.a;

public interface d_2 {
    /** The crop is finished; the result holds the result code and data. */
    void r(c_2.i result);

    /** The fragment starts (true) or stops (false) working. */
    void y(boolean loadingProgress);
}

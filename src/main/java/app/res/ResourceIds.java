/*
 * Holds two int constants that the compiler inlines at each use.
 */
package app.res;

public final class ResourceIds {
	public static final int resIdFirst = 2131034197; 
	public static final int resIdSecond = 2131034200; 
}

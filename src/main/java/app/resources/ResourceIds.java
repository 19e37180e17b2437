package app.resources;

// Resource ids kept as plain constants.
public final class ResourceIds
{
	/**
	 * Compile-time constants; their values are inlined into classes that read them.
	 */
	public static final int firstResourceId = 2131034187;
	public static final int secondResourceId = 2131034194;
}

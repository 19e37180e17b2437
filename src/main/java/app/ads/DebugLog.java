package app.ads;

import app.util.Logger;

/**
 * The ad code's name for the app's Logger.
 */
public class DebugLog extends Logger {
}

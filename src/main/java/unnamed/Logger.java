package unnamed;

/**
 * Type of Log's logger field, which is never set.
 */
public final class Logger {
}

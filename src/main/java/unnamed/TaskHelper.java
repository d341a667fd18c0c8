package unnamed;

/**
 * Type of AbstractHttpTask's helper field, which is never set.
 */
public final class TaskHelper {
}

/*
 * Abstract application backend that keeps its most recently constructed subclass instance as the
 * shared singleton.
 */
package unnamed;

public abstract class Backend {

    private static Backend instance;

    protected Backend() {
        instance = this;
    }

    /**
     * Returns null until some subclass has been constructed.
     */
    public static Backend getInstance() {
        return instance;
    }

    public abstract AppDescriptor find(String name, String vendor);

    public abstract void installApplication(String jadUrl, String version, boolean force) throws AppInstallException;

    public abstract AppDescriptor startApplication(String name, String vendor, String arguments);
}

package unnamed;

public abstract class Backend {

    private static Backend instance;

    /**
     * Each constructed subclass replaces the shared instance, so the most recently built backend
     * wins.
     */
    protected Backend() {
        instance = this;
    }

    /**
     * Returns null until some subclass has been constructed.
     */
    public static Backend getInstance() {
        return instance;
    }

    public abstract AppDescriptor find(String id, String type);

    public abstract void setFlag(String id, String type, boolean flag) throws AppInstallException;

    public abstract AppDescriptor add(String id, String name, String type);
}

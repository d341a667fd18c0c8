/*
 * Supplies Storage objects, and create builds a new StorageImpl on every call.
 */
package unnamed;

public final class DefaultFactory {
    
    private static DefaultFactory instance = new DefaultFactory();

    protected DefaultFactory() {
    }
    
    public static Storage create() {
        return new StorageImpl();
    }
    
}

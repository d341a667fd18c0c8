package unnamed;

public abstract class Scene implements Paintable {
    private Widget first;
    private Widget second;


    public Scene() {
    }


    public abstract Scene copy();


    public abstract boolean isActive();


    public void onEnter() {
    }


    // Сохраняет пару виджетов и сбрасывает содержимое тех, что поддерживают Callback
    public final void setPair(Widget first, Widget second) {

        this.first = first;
        this.second = second;

        if (first instanceof Callback) {
            ((Callback) first).invalidateContent();
        }

        if (second instanceof Callback) {
            ((Callback) second).invalidateContent();
        }
    }


    public final Widget getSecond() {
        return second;
    }


    public final Widget getFirst() {
        return first;
    }


    public abstract void paint(Painter2 painter);


    public void release() {
        first = null;
        second = null;

        // Clearing references before System.gc() lets the pair widgets be collected.
        System.gc();
    }
}

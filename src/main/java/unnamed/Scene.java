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
    public final void setPair(Widget top, Widget second) {

        this.first = top;
        this.second = second;

        // The instanceof check already excludes null, so the separate null test is redundant.
        if (first != null && first instanceof Callback) {
            ((Callback) first).invalidateContent();
        }

        if (second != null && second instanceof Callback) {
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

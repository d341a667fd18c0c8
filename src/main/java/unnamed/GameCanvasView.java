package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameCanvasView extends GameCanvas {
    private final StorageImpl owner;
    private Graphics graphics;

    GameCanvasView(StorageImpl owner) {
        // false keeps normal key events delivered through keyPressed and keyReleased.
        super(false);
        this.owner = owner;
    }

    public final Graphics getGraphics() {
        // The Graphics object is created once and reused for all later calls.
        if (graphics == null) {
            graphics = super.getGraphics();
        }
        return graphics;
    }

    protected final void keyPressed(int keyCode) {
        StorageImpl.onKeyPressed(owner, keyCode);
    }

    protected final void keyReleased(int keyCode) {
        StorageImpl.onKeyReleased(owner, keyCode);
    }

    protected final void pointerDragged(int x, int y) {
        StorageImpl.onPointerDragged(owner, x, y);
    }

    protected final void pointerPressed(int x, int y) {
        StorageImpl.onPointerPressed(owner, x, y);
    }

    protected final void pointerReleased(int x, int y) {
        StorageImpl.onPointerReleased(owner, x, y);
    }

    protected final void sizeChanged(int width, int height) {
        StorageImpl.onSizeChanged(owner, width, height);
    }

    protected final void hideNotify() {
        super.hideNotify();
        System.out.println("GCI.C.hideNotify()");
        // Visibility changes switch the engine's active state.
        KeyMapper.getInstance().setActive(false);
    }

    protected final void showNotify() {
        super.showNotify();
        System.out.println("GCI.C.showNotify()");
        KeyMapper.getInstance().setActive(true);
    }
}

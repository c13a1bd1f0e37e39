package unnamed;

/**
 * Thin public entry point that forwards to the engine.
 */
public final class GameFacade implements Application {

    private GameEngine engine;

    /**
     * Without a GameHost handed in, the engine runs on a Launcher of its own, with no window.
     */
    public GameFacade() {
        this(new Launcher());
    }

    /**
     * Building the engine also registers it as the SoundManager loader and stores the host in
     * static fields shared by all instances.
     */
    public GameFacade(GameHost host) {
        this.engine = new GameEngine(host);
    }

    public final void initialize() {
        engine.initialize();
    }

    public final void update(long frameTimeMillis) {
        engine.update(frameTimeMillis);
    }

    public final void render(GameGraphics graphics) {
        engine.render(graphics);
    }

    public final void pause() {
        engine.pause();
    }

    public final void resume() {
        engine.resume();
    }

    public final void destroy() {
        engine.destroy();
    }

    public final void keyPressed(int keyCode, long time) {
        engine.keyPressed(keyCode, time);
    }

    public final void keyReleased(int keyCode, long time) {
        engine.keyReleased(keyCode, time);
    }
}

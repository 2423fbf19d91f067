package Drabetra;

// Referenced classes of package Drabetra:
//            Drabetra

final class InitTask
    implements Runnable
{

    public final void run()
    {
        app.renderer.setPage(app.score);
        app.player = new ResourceReader();
        app.matcher = new PatternMatcher();
        app.appState = new GameScreen(app.self);
        app.appState.itemCount = 6;
        app.appState.spritePath = "/4/";
        // started is cleared last so threads waiting on it see a fully built state.
        app.started = false;
    }

    InitTask(Drabetra_2 app)
    {
        this.app = app;
    }

    private final Drabetra_2 app;
}

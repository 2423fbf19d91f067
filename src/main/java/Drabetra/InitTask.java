package Drabetra;

final class InitTask
    implements Runnable
{

    public final void run()
    {
        app.renderer.setFont(app.fontIndex);
        app.resourceReader = new ResourceReader();
        app.matcher = new PatternMatcher();
        app.mainScreen = new GameScreen(app);
        app.mainScreen.itemCount = 6;
        app.mainScreen.spritePath = "/4/";
        // loading is cleared last so threads waiting on it see a fully built state.
        app.loading = false;
    }

    InitTask(Drabetra_2 app)
    {
        this.app = app;
    }

    private final Drabetra_2 app;
}

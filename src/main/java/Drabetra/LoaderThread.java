package Drabetra;

final class LoaderThread extends Thread
{

    public final void run()
    {
        // Polls every 100 ms until loading turns false, then rebuilds the decorations once.
        while(loader.midlet.loading) 
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        loader.buildDecorations();
    }

    public LoaderThread(SlideCanvas loader)
    {
        this.loader = loader;
    }

    private final SlideCanvas loader;
}

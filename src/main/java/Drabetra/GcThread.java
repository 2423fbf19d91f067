/*
 * Requests a garbage collection and then sleeps four seconds, repeating until interrupted, which
 * ends the thread.
 */
package Drabetra;

final class GcThread extends Thread
{

    public final void run()
    {
        try
        {
            do
            {
                Runtime.getRuntime().gc();
                sleep(4000L);
            } while(true);
        }
        catch(InterruptedException e)
        {
            return;
        }
    }

    GcThread()
    {
    }
}

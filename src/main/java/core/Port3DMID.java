/*
 * MIDlet entry point that shows a GameCanvas and drives it from its own thread. startApp starts
 * that thread once; later calls only resume the canvas. pauseApp hides the canvas, and destroyApp
 * sets exiting, which ends the loop, then frees the canvas. The loop in run updates, renders and
 * repaints each frame until exiting is set.
 */
package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Port3DMID extends MIDlet implements Runnable
{
    private Display display;
    private GameCanvas canvas;
    private Thread gameThread;
    public final int mode;
    // Set by the platform's thread (pauseApp, startApp) and read by the game loop's.
    public static volatile boolean paused;
    
    public boolean started;
    /**
     * Static, so they are shared by all instances; the constructor resets exiting.
     */
    static volatile boolean exiting   = false,firstRun = true;
    
    public Port3DMID()
    {
    	mode    = 1;
        	paused  = false;
        	started = false;
        	try
        	{
        	    paused  =false;
            	display = Display.getDisplay(this);
            	canvas = new GameCanvas(this,mode);
            	exiting = false;
        	}catch(Exception e){System.out.println("Port3DMid"+e);}
    }
    
    public void startApp()
    {
    	try
    	{
            // The thread is created only once; a later startApp after a pause just calls
            // showNotify on the canvas.
            if(!started)
            {
                display.setCurrent(canvas);
                // Set before the thread starts so run takes the startup branch.
                firstRun = true;
                gameThread = new Thread(this);
                gameThread.start();
                started = true;
            }
            else
            {
                canvas.showNotify();
            }
    	}
        catch (Exception e)
   	    {
           System.out.println("StartApp Except"+e);
        }
    }

    public void pauseApp()
    {
    	canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
    	try
    	{
    	    exiting = true;
    	    // Clearing the reference does not stop the thread; the exiting flag does.
    	    gameThread = null;
    	    canvas.releaseResources();
            notifyDestroyed();
    	}
        catch (Exception e)
   	    {
           System.out.println("destroy app "+e);
        }    
    }
       
    /**
     * The whole loop sits inside the firstRun branch, so a run call with firstRun already false
     * returns at once.
     */
    public void run()
    {
        // runStartupSequence runs only on the first run, and gameState 3 is set even if it threw.
        if(firstRun)
        {
        	
            firstRun = false;
            try
            {
                canvas.runStartupSequence();
            }
            catch (Exception e)
            {
                System.out.println(" IGLOGO EXCEPTION "+e);
            }
        canvas.gameState=3;
        GameCanvas.inputHandler.reset( );
         try
         {
          while (!exiting)
          {                         
            // While paused, the loop skips both update and render, until exiting ends it.
            if(paused == true)
                continue;
            canvas.update();  
                            
            // Once exiting is set, the loop ends and nothing more is drawn.
            if(exiting)
                break;
                
            canvas.renderFrame();
            canvas.repaint();
            // serviceRepaints blocks until the pending paint has run, so each frame is drawn
            // before the next update.
            canvas.serviceRepaints();            
            // The 1 ms sleep yields the CPU to other threads between frames.
            Thread.sleep(1);
          }                
        }catch(Exception e) 
          {
        // Anchor 20 is TOP|LEFT.
        GameCanvas.frameGraphics.drawString ("Port Error "+e,10,80,20);
        System.out.println("Thread sleep ex"+e);
          }
        }
    }
}

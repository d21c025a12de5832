/*
 * MIDlet entry point: builds the canvas, shows it and runs its game loop on its own thread;
 * destroyApp ends that loop by clearing running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class magneticjoe2 extends MIDlet
{
	public static magneticjoe2 instance;
    private final Display display;
    private final MainCanvas canvas;

	public magneticjoe2()
	{
		// Set first: GameCanvas.readResource reaches resources through this instance.
		instance = this;
        display = Display.getDisplay(this);
        canvas = new MainCanvas();
        Thread loop = new Thread(canvas);
        display.setCurrent(this.canvas);
        loop.start();
    }
	
	public void startApp()
	{
        this.display.setCurrent(this.canvas);
    }

	public void pauseApp()
	{
        this.canvas.hideNotify();
    }

	public void destroyApp(boolean unconditional)
	{
        this.canvas.running = false;
    }
}

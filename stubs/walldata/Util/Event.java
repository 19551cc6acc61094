// Stand-in for walldata.Util.Event (a Win32 named event; no registry serves it): named events
// inside this JVM, auto-reset unless made manual-reset, as SNameRepository uses them for locking.
package walldata.Util;

import java.util.Hashtable;

public class Event
{
	private static Hashtable htEvents = new Hashtable();
	private boolean bManualReset;
	private boolean bSignaled;

	public Event(boolean bManualReset, boolean bInitialState, String sName)
	{
		this.bManualReset = bManualReset;
		this.bSignaled = bInitialState;
		if (sName != null) htEvents.put(sName, this);
	}

	// the event of that name, or null if none was made
	public static Event open(String sName)
	{
		return (Event)htEvents.get(sName);
	}

	// waits until the event is set; an auto-reset event is cleared again by the wait
	public synchronized void waitForSingleObject()
	{
		while (!bSignaled)
		{
			try { wait(); } catch (InterruptedException e) {}
		}
		if (!bManualReset) bSignaled = false;
	}

	public synchronized void set()
	{
		bSignaled = true;
		notifyAll();
	}
}

package com.ibm.oti.xlet;

import java.util.Vector;

/**
 * Control the timing of the execution of Xlet commands to be invoked with this Xlet.
 * This pipe offers synchronized access to Xlet commands.  
 * 
*/
public class XletCommandPipe {

	/**
	 * These values are passed to XletState handlers, which compare against XLET_DESTROY and
	 * XLET_START.
	 */
	public static final int XLET_INIT = 1;
	public static final int XLET_START = 2;
	public static final int XLET_PAUSE = 3;
	public static final int XLET_DESTROY = 4;
	public static final int XLET_DESTROY_UNCONDITIONAL = 5;

	/**
	 * List of commands to be dispatched to this Xlet.
	 */
	private Vector pipe = new Vector();

	/**
	 * Read the next command in the list of commands to be invoked on the Xlet.
	 * @return The command to be invoked.
	 */
	public synchronized int readCommand() {
		//If the list of commands to be invoked on the Xlet is empty, then do a wait.
		while (pipe.size() == 0) {
			// The condition is rechecked after every wakeup. Interrupts are swallowed, so they
			// cannot end the wait.
			try { wait(); } catch (InterruptedException ignored) {} 
		}
		//If there is at least one command in the vector, return the first command
		//invoke and remove that first command from the Vector
		return ((Integer) pipe.remove(0)).intValue();
	}

	/**
	 * Adds a command to be invoked on the Xlet and wakes up the thread reading
	 * the commands.
	 * @param xletCommand The Xlet command to be invoked.
	 */
	public synchronized void writeCommand(int xletCommand) {
		pipe.add(new Integer(xletCommand));
		// notify wakes a single waiting reader.
		notify();
		//Allow the thread running the Xlet to wake up and pick up the next Xlet command
		Thread.yield();
	}

	/**
	 * Get the String name associated with an Xlet integer command.
	 */
	public static String getCommandName(int xletCommand) {
		switch (xletCommand) {
			case XLET_INIT:
				return "InitXlet";
			case XLET_START:
				return "StartXlet";
			case XLET_PAUSE:
				return "PauseXlet";
			case XLET_DESTROY:
				return "DestroyXlet";
			case XLET_DESTROY_UNCONDITIONAL:
				return "DestroyUnconditionalXlet";
			default:
				return "invalid command";
		}
	}
}

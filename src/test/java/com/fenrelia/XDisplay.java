package com.fenrelia;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * An X server of the tests' own (Debian's Xvfb, on a free display) for the programs that show AWT
 * windows, which cannot be built headless: the program runs in a child JVM on that display
 * (ChildJvm.runOnDisplay) and is driven there through its components with the helpers below.
 */
public class XDisplay implements AutoCloseable {
	public final String sDisplay;
	private final Process xvfb;

	public XDisplay() throws Exception {
		xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp", "-screen", "0", "1024x768x24")
			.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		sDisplay = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine().trim();
	}

	public void close() {
		xvfb.destroy();
	}

	/** In the child: the first showing window of that class, waiting up to 10 s. */
	public static Window showing(Class<?> c) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + c.getName());
	}

	/** In the child: presses the (first) button with that label, on the event thread. */
	public static void press(Container c, String sLabel) {
		Button bt = button(c, sLabel);
		if (bt == null)
			throw new AssertionError("no button " + sLabel);
		press(bt);
	}

	public static void press(Button bt) {
		EventQueue.invokeLater(() -> bt.dispatchEvent(new ActionEvent(bt, ActionEvent.ACTION_PERFORMED, bt.getLabel())));
	}

	static Button button(Container c, String sLabel) {
		Button bt = null;
		for (Component comp : c.getComponents()) {
			if (comp instanceof Button && sLabel.equals(((Button) comp).getLabel()))
				return (Button) comp;
			if (bt == null && comp instanceof Container)
				bt = button((Container) comp, sLabel);
		}
		return bt;
	}

	/** In the child: waits until the event thread has handled what was posted before. */
	public static void settle() throws Exception {
		EventQueue.invokeAndWait(() -> { });
	}
}

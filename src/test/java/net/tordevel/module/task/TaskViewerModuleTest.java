/*
 * Starts the task viewer through its main, waits for a frame to show, then checks that frame's
 * size, its first column header, and how the table renders millisecond values as
 * hours:minutes:seconds; the frame and table are found once and shared by every test.
 */
package net.tordevel.module.task;

import static com.obrizo.ui.SwingHelper.*;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer alone, as its main opens it, with no application launched.
 */
public class TaskViewerModuleTest
{
	static Frame frame;
	static JTable table;
	
	@BeforeClass
	public static void open() throws Exception {
		TaskViewerModule.main(new String[0]);
		waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing));
		// The waitFor above makes sure a showing frame exists, so get() does not throw here.
		frame = Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
		table = find(frame, JTable.class).get(0);
	}
	
	@Test
	public void opensAloneInA1024x768Frame() {
		assertEquals(new Dimension(1024, 768), frame.getSize());
		assertEquals("Task", table.getColumnName(0));
	}
	
	@Test
	public void elapsedTimeReadsHoursMinutesSeconds() throws Exception {
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
		assertEquals("01:02:05", elapsed(3725000L));
		// 59999 ms rounds down to 59 s, so partial seconds are dropped.
		assertEquals("00:00:59", elapsed(59999L));
		// 360000000 ms is 100 hours, so the hours field grows past two digits.
		assertEquals("100:00:00", elapsed(360000000L));
	}
	
	static String elapsed(long millis) throws Exception {
		return onEdt(() -> ((JLabel) table.getDefaultRenderer(Long.class)
				.getTableCellRendererComponent(table, millis, false, false, 0, 3)).getText());
	}
}

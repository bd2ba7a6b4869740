/*
 * Launches the real application into a temporary home and drives its task viewer with WeblogTask,
 * a task that logs two lines and then blocks until the test releases it. The tests share one
 * application and run by name: job1 sees the empty viewer, job2 runs three tasks and checks rows,
 * statuses, selection, log colours and the Cancel button, and job3 closes the window, relaunches
 * and checks what survives.
 */
package net.tordevel;

import static com.obrizo.ui.SwingHelper.*;
import static org.junit.Assert.*;

import com.obrizo.ui.module.Module;
import com.obrizo.ui.module.ModulePane;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import net.tordevel.module.task.TaskLogPanel;
import net.tordevel.module.weblog.MonitorabledWeblogTask;
import net.tordevel.module.weblog.Weblog;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TordevelAppTest
{
	/** The program as it is, but closing its window does not end the test's JVM. */
	public static class App extends TordevelApp
	{
		/**
		 * Empty so that closing the window in job3 does not exit the JVM before the relaunch.
		 */
		@Override
		protected void end() {
		}
	}
	
	static class WeblogTask extends MonitorabledWeblogTask<Void, Void>
	{
		/**
		 * Holds doInBackground until counted down; publish is never released, so only Cancel ends
		 * it.
		 */
		final CountDownLatch finish = new CountDownLatch(1);
		final Exception failure;
		
		WeblogTask(String title, Exception failure) {
			// Built after launch, so getApplication returns the launched App.
			super(TordevelApp.getApplication(), new Weblog("Travel notes"));
			setTitle(title);
			this.failure = failure;
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			for (int i = 1; i <= 3; i++) {
				setProgress(i * 10);
			}
			// Each call fires a logEvent property change; job2 expects INFO in blue and WARNING in
			// orange, each after a bold black timestamp.
			log(LogEvent.EventType.INFO, "posting");
			log(LogEvent.EventType.WARNING, "slow");
			finish.await();
			// Throwing makes the task end in failure, which the viewer shows as Failed.
			if (failure != null) throw failure;
			return null;
		}
	}
	
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	static App app;
	static JFrame frame;
	static JTable table;
	static TaskLogPanel panel;
	static JTextPane log;
	static JButton cancel;
	
	@BeforeClass
	public static void start() throws Exception {
		app = launch(App.class, home.getRoot());
		frame = app.getMainFrame();
		table = find(frame, JTable.class).get(0);
		panel = find(frame, TaskLogPanel.class).get(0);
		log = panel.getLogPane();
		cancel = panel.getCancelButton();
	}
	
	static String cell(int row, int column) throws Exception {
		// Reads the text the table draws rather than the model value, by preparing the cell's
		// renderer and taking its label text; each cell checked this way must render as a JLabel.
		return onEdt(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText());
	}
	
	static WeblogTask run(String title, Exception failure) throws Exception {
		WeblogTask t = new WeblogTask(title, failure);
		onEdt(() -> { app.getContext().getTaskService().execute(t); return null; });
		return t;
	}
	
	@Test
	public void job1WindowShowsTheTasksModule() throws Exception {
		// The first label in the frame is the module title.
		assertEquals("Tasks", find(frame, JLabel.class).get(0).getText());
		assertEquals(6, table.getColumnCount());
		// Status is the last of the six columns, index 5, which cell reads below.
		assertEquals("Status", table.getColumnName(5));
		assertFalse(cancel.isEnabled());
	}
	
	@Test
	public void job2TasksGetRowsLogsAndStatuses() throws Exception {
		WeblogTask publish = run("Publish", null);
		// Waits for the second log line because the logEvents reach the pane later than the row
		// does.
		waitFor(() -> table.getRowCount() == 1 && log.getText().contains("slow"));
		assertEquals("Publish", cell(0, 0));
		assertEquals("Travel notes", cell(0, 1));
		assertTrue(table.getValueAt(0, 2) instanceof Date);
		assertEquals("Running", cell(0, 5));
		assertEquals(0, table.getSelectedRow());
		assertTrue(cancel.isEnabled());
		// Each line is a bracketed timestamp, a space, the message and a newline.
		assertTrue(log.getText().matches("\\[.+\\] posting\n\\[.+\\] slow\n"));
		StyledDocument doc = log.getStyledDocument();
		// Offset 0 falls inside the first timestamp.
		AttributeSet stamp = doc.getCharacterElement(0).getAttributes();
		assertTrue(StyleConstants.isBold(stamp));
		assertEquals(Color.BLACK, StyleConstants.getForeground(stamp));
		assertEquals(Color.BLUE, StyleConstants.getForeground(doc.getCharacterElement(log.getText().indexOf("posting")).getAttributes()));
		assertEquals(Color.ORANGE, StyleConstants.getForeground(doc.getCharacterElement(log.getText().indexOf("slow")).getAttributes()));
		
		// The newest task is selected; one that throws reads Failed and can no longer be cancelled.
		WeblogTask broken = run("Broken", new IllegalStateException());
		waitFor(() -> table.getRowCount() == 2 && table.getSelectedRow() == 1);
		// Released only once its row is selected, so the Failed status and the disabled Cancel
		// button belong to the selected row.
		broken.finish.countDown();
		waitFor(() -> !cancel.isEnabled());
		assertEquals("Failed", cell(1, 5));
		
		// Selecting the first row brings back its log, and Cancel cancels it.
		onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
		assertTrue(log.getText().matches("\\[.+\\] posting\n\\[.+\\] slow\n"));
		assertEquals("Travel notes", panel.getSiteLabel().getText());
		assertEquals("Publish", panel.getTaskLabel().getText());
		// Cancelling ends publish, which would otherwise wait forever on its latch.
		onEdt(() -> { cancel.doClick(); return null; });
		waitFor(() -> publish.isDone() && !cancel.isEnabled());
		assertEquals("Cancelled", cell(0, 5));
		
		WeblogTask good = run("Good", null);
		waitFor(() -> table.getRowCount() == 3 && table.getSelectedRow() == 2);
		good.finish.countDown();
		waitFor(() -> good.isDone());
		assertEquals("Complete", cell(2, 5));
		// Finished, failed and cancelled tasks all keep their rows.
		assertEquals(3, table.getRowCount());
		
		onEdt(() -> { table.clearSelection(); return null; });
		// With no row selected, the log and the task label are emptied.
		assertEquals("", log.getText());
		assertEquals("", panel.getTaskLabel().getText());
	}
	
	@Test
	public void job3ClosingSavesStateAndTheNextStartRestoresIt() throws Exception {
		// Stored in the application properties; the relaunch shows whether they were saved on
		// close and read back.
		app.getProperties().put("seen", "yes");
		Module tasks = find(frame, ModulePane.class).get(0).getModule("task-viewer");
		// Changes a flag that the relaunch must restore from the saved module state.
		tasks.setCloseable(true);
		onEdt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); return null; });
		
		// Uses the same temporary home as the first launch, where the saved state lives.
		App next = launch(App.class, home.getRoot());
		assertEquals("yes", next.getProperties().get("seen"));
		assertTrue(find(next.getMainFrame(), ModulePane.class).get(0).getModule("task-viewer").isCloseable());
	}
}

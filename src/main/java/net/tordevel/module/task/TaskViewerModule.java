/*
 * Shows background weblog tasks in a sortable table, with a styled log pane below for the selected
 * row. A TaskMonitor listener scans the monitor's task list and gives each new
 * MonitorabledWeblogTask a table row, its own log document keyed by task id, and a
 * TaskPropertyListener. That listener then rewrites the row's cells and appends coloured log
 * lines. Row selection swaps the task's document into the log pane and sets the cancel button.
 * initUI must run before any monitor event, since both listeners use the table and model it
 * creates.
 */
package net.tordevel.module.task;

import com.obrizo.ui.module.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.atlanticbb.tantlinger.ui.UIUtils;
import net.tordevel.LogEvent;
import net.tordevel.TordevelApp;
import net.tordevel.module.weblog.MonitorabledWeblogTask;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;

public class TaskViewerModule extends Module
{
    /**
     * Static, and declared before the column-name constants further down, so it is already set
     * when their initializers read header text from it.
     */
    static ResourceMap resMap = Application.getInstance().getContext().getResourceMap(TaskViewerModule.class);
	
    private JPanel mainPanel;
    private JSplitPane splitPane;
    private JTable table;
    private TaskTableModel tableModel;
    private TableRowSorter<TableModel> rowSorter;
    private TaskMonitor taskMonitor;
    
    private TaskLogPanel logPanel;
    
    /**
     * Time-only format used for the bracketed prefix on each log line.
     */
    private DateFormat timeStampFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    
    /**
     * Keyed by task id, so a task is recognised as already seen even though the monitor's whole
     * task list is rescanned on every event.
     */
    private Map<String, MonitorabledWeblogTask<?, ?>> monitoredTasks = new HashMap<String, MonitorabledWeblogTask<?, ?>>();
    /**
     * Each task's log builds up here even while not on screen, so selecting its row later shows
     * the whole history.
     */
    private Map<String, DefaultStyledDocument> monitoredTaskLogs = new HashMap<String, DefaultStyledDocument>();
    
    /**
     * Null when no row is selected; the cancel button and both log labels depend on it.
     */
    private MonitorabledWeblogTask<?, ?> selectedTask;
   
	/**
	 * Status codes stored as Integer in column 5, so the Integer renderer (StatusRenderer) draws
	 * them.
	 */
	static final int RUNNING = 0; 
	static final int COMPLETE = 1; 
	static final int CANCELLED = 2; 
	static final int FAILED = 3;
    
    public TaskViewerModule()
    {
    	super("task-viewer", CENTER, null, UIUtils.getIcon("resources/images/x16/", "cogs.png"), false);
		taskMonitor = new TaskMonitor(TordevelApp.getApplication().getContext());
		
		// Fires on any monitor property change; the containsKey check below keeps each task from
		// being added more than once.
		taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				List<Task> tasks = taskMonitor.getTasks();

				for(Task<?, ?> t : tasks) {
					if(t instanceof MonitorabledWeblogTask) {
						MonitorabledWeblogTask<?, ?> mtask = (MonitorabledWeblogTask) t;
						if(!monitoredTasks.containsKey(mtask.getId())) {
							monitoredTasks.put(mtask.getId(), mtask);
							monitoredTaskLogs.put(mtask.getId(), new DefaultStyledDocument());
							// Columns are task title, weblog title, start time, elapsed ms (Long),
							// the task itself, and status.
							tableModel.addRow(new Object[]{
								mtask.getTitle(), mtask.getWeblog().getTitle(), new Date(), Long.valueOf(0), mtask, RUNNING
							});
							// Attached after addRow so that the listener's row lookup finds the
							// task from its first event.
							mtask.addPropertyChangeListener(new TaskPropertyListener());
							
							setClosed(false);
							//select the new task
							int r = tableModel.getRowForTask(mtask);
							// The model row must be turned into a view row because the sorter may
							// have reordered the rows.
							if(r != -1) {
								int viewRow = table.convertRowIndexToView(r);
								table.setRowSelectionInterval(viewRow, viewRow);
							}
						}
					}
				}
			}
		});
	}
    
    /**
     * Linear scan of column 4 comparing by identity; returns -1 when the task has no row.
     */
    private int tableModelRowForTask(Task<?,?> t) {
    	int rows = tableModel.getRowCount();
		for(int i = 0; i < rows; i++) {
			Object o = tableModel.getValueAt(i, 4);
			if(o == t) return i;
		}
		
		return -1;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private class TaskPropertyListener implements PropertyChangeListener
    {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only ever registered on MonitorabledWeblogTask instances, so this cast holds.
			MonitorabledWeblogTask<?, ?> t = (MonitorabledWeblogTask<?, ?>) evt.getSource();
			int r = tableModelRowForTask(t);
			if(r == -1) return;
			// Elapsed time is refreshed on every event of any kind, so the displayed clock only
			// moves when the task fires something.
			tableModel.setValueAt(t.getExecutionDuration(TimeUnit.MILLISECONDS), r, 3);
			if(evt.getPropertyName().equals("progress")) {
				tableModel.setValueAt(t.getTitle(), r, 0);
				// Writing the same task object back fires a cell update, which repaints its
				// progress bar.
				tableModel.setValueAt(t, r, 4);
			}
			else if(evt.getPropertyName().equals("logEvent")) {
				Color color = null;
				LogEvent le = (LogEvent) evt.getNewValue();
				
				LogEvent.EventType type = le.getType();
				// ERROR is red, INFO blue, WARNING orange, and any other type dark grey.
				if(type == LogEvent.EventType.ERROR) color = Color.RED;
				else if(type == LogEvent.EventType.INFO) color = Color.BLUE;
				else if(type == LogEvent.EventType.WARNING) color = Color.ORANGE;
				else color = Color.DARK_GRAY;
				
				DefaultStyledDocument doc = monitoredTaskLogs.get(t.getId());
				
				SimpleAttributeSet sas = new SimpleAttributeSet();
				sas.addAttribute(StyleConstants.Foreground, color);
				
				SimpleAttributeSet tsSas = new SimpleAttributeSet();
				tsSas.addAttribute(StyleConstants.Bold, Boolean.TRUE);
				tsSas.addAttribute(StyleConstants.Foreground, Color.BLACK);
				 
				String timeStamp = "[" + timeStampFormat.format(le.getDate()) + "] ";
				try {
					// Bold black timestamp first, then the message in its type colour; both go at
					// the current end, so entries keep arrival order.
					doc.insertString(doc.getLength(), timeStamp, tsSas);
					doc.insertString(doc.getLength(), le.getMessage() + '\n', sas);
				} 
				catch (BadLocationException ex) {
					ex.printStackTrace();
				}
				
			}
			else if(evt.getPropertyName().equals("done")) {
				// Also runs on the started event, so the cancel button tracks whether the selected
				// task is still running.
				updateEnabledState();
				try {
					// get() is called only to learn how the task ended: an ExecutionException
					// means it threw, so the row becomes FAILED. Other exceptions, such as
					// cancellation, are ignored and fall through to the isCancelled check.
					t.get();
				} 
				catch (ExecutionException ex) { 
					tableModel.setValueAt(FAILED, r, 5);
					tableModel.setValueAt(t, r, 4);
					return;
				}
				catch (Exception ex) {}
				
				int v = t.isCancelled() ? CANCELLED : COMPLETE;
				tableModel.setValueAt(v, r, 5);
				tableModel.setValueAt(t, r, 4);
			}
			else if(evt.getPropertyName().equals("started")) {
				updateEnabledState();
			}
		}
    }
    
    /**
     * Integer division drops leftover milliseconds, so 1999 ms shows as "00:00:01".
     */
    private String getElapsedTimeHoursMinutesSecondsString(long elapsedMillis) {
        // Each field is zero-padded to at least two digits. For example, 3725000
        // ms is 3725 s, which gives "01:02:05". Hours do not wrap at 24, so 360000000 ms gives
        // "100:00:00".
        String format = "%02d";
        long elapsedTime = elapsedMillis/1000;
        String seconds = String.format(format, elapsedTime % 60);
        String minutes = String.format(format, (elapsedTime % 3600) / 60);
        String hours = String.format(format, elapsedTime / 3600);
        return hours + ":" + minutes + ":" + seconds;
    }

	@Override
	protected JComponent initUI() {		
		setLabel(resMap.getString("TaskViewerModule.tasksStr"));
		
		mainPanel = new JPanel(new BorderLayout());
		
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setName("task-splitpane");
		splitPane.setContinuousLayout(true);
		
		tableModel = new TaskTableModel();
		// The sorter wraps the same model, so view and model indexes can differ; conversions at
		// selection and row selection depend on this.
		rowSorter = new TableRowSorter<TableModel>(tableModel);
		
		table = new JTable(tableModel);
		UIUtils.fixColorsIfGtkLaf(table);
		table.setRowHeight(22);
		table.setCellSelectionEnabled(false);
		table.setRowSelectionAllowed(true);
		table.setShowVerticalLines(false);
		table.setFillsViewportHeight(true);
		// JTable looks up renderers by getColumnClass and then its superclasses, so this one
		// serves column 4, which reports MonitorabledWeblogTask.
		table.setDefaultRenderer(Task.class, new ProgRenderer());
		table.setDefaultRenderer(Long.class, new ElapsedTimeRenderer());
		table.setDefaultRenderer(Date.class, new DateRenderer());
		table.setDefaultRenderer(Integer.class, new StatusRenderer());
		table.setRowSorter(rowSorter);
		
		table.getColumnModel().setColumnMargin(0);
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				int r = table.getSelectedRow();
				if(r != -1) {
					// Converted to a model row before reading column 4, since the selected index
					// is in view order.
					int modelRow = rowSorter.convertRowIndexToModel(r);
					selectedTask = (MonitorabledWeblogTask<?, ?>) tableModel.getValueAt(modelRow, 4);
					String id = selectedTask.getId();
					DefaultStyledDocument doc = monitoredTaskLogs.get(id);
					// Swapping whole documents lets events for other tasks keep appending without
					// touching the visible pane.
					logPanel.getLogPane().setDocument(doc);
				}
				else {
					selectedTask = null;
					// A fresh empty document clears the pane without losing any task's stored log.
					logPanel.getLogPane().setDocument(new DefaultStyledDocument());
				}
				
				logPanel.getSiteLabel().setText(selectedTask != null ? selectedTask.getWeblog().getTitle() : "");
				logPanel.getTaskLabel().setText(selectedTask != null ? selectedTask.getTitle() : "");
				updateEnabledState();
			}
        	
        });
		
		
		splitPane.setTopComponent(new JScrollPane(table));
		
		logPanel = new TaskLogPanel();
		logPanel.getCancelButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(selectedTask != null) {
					// Passing true interrupts a running task; its later done event sets the row
					// status and disables the button.
					selectedTask.cancel(true);
				}
			}
			
		});
		
		splitPane.setBottomComponent(logPanel);
		
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		
		// Smaller screens get a higher divider so the log pane keeps room.
		if(ss.height >= 768) {
			splitPane.setDividerLocation(290);
		}
		else {
			splitPane.setDividerLocation(200);
		}
		
		// Extra height from resizing is shared equally between the table and the log panel.
		splitPane.setResizeWeight(0.5d);

		mainPanel.add(splitPane);
		return mainPanel;
	}
	
	private void updateEnabledState() {
		logPanel.getCancelButton().setEnabled(selectedTask != null && !selectedTask.isDone());
	}
	
	private class StatusRenderer extends DefaultTableCellRenderer
	{
		String running = resMap.getString("TaskViewerModule.runningStr");
		String canceled = resMap.getString("TaskViewerModule.canceledStr");
		String failed = resMap.getString("TaskViewerModule.failedStr");
		String complete = resMap.getString("TaskViewerModule.completeStr");
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The superclass call sets background, border and selection colours; only text and
			// foreground are replaced afterwards.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			Color fg = table.getForeground();
			Color sFg = table.getSelectionForeground();
			// Values outside 0 to 3 keep their number as text and the table's normal colour.
			int val = (Integer) value;
			
			if(val == RUNNING) {
				value = running;
			}
			else if(val == COMPLETE) {
				value = complete;
				fg = Color.GREEN.darker();
			}
			else if(val == CANCELLED) {
				value = canceled;
				fg = Color.RED;
			}
			else if(val == FAILED) {
				value = failed;
				fg = Color.RED;  
			}
					
			// Selected rows use the selection colour, so status colours show only on unselected
			// rows.
			if(isSelected) setForeground(sFg);
			else setForeground(fg);
			
			setText(value.toString());
			return this;
		}
	}
	
	private class DateRenderer extends DefaultTableCellRenderer 
	{
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// A new SHORT date-time format is created for each cell painted.
			String v = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format((Date) value);
			return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
		}
		
	}
	
    private class ElapsedTimeRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Column 3 holds elapsed milliseconds, written as Long at row creation and on every
			// task event.
			Long val = (Long) value;
			value = getElapsedTimeHoursMinutesSecondsString(val);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
		}
    }
    
	/**
	 * One progress bar is reused for every cell, so colours and value must be set on each call.
	 */
	private class ProgRenderer extends JProgressBar implements TableCellRenderer
	{
		Color defaultForeground;
		
		public ProgRenderer() {
			super();
			setStringPainted(true);
			setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
			// Saved so unselected rows can get back the bar's own foreground after a selected row
			// changed it.
			defaultForeground = getForeground();
		}
		

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Task prog = (Task) value;
			
			if(isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else {
				setForeground(defaultForeground);
				setBackground(table.getBackground());
			}
			
			// A finished task shows a full bar even when it was cancelled or failed.
			if(prog.isDone()) {
				setValue(100);
			}
			else {
				setValue(prog.getProgress());
			}
			
			return this;
		}
		
	}
	
	final static String TASK = resMap.getString("TaskViewerModule.taskStr");
	final static String WEBLOG = resMap.getString("TaskViewerModule.siteStr");
	final static String DATE = resMap.getString("TaskViewerModule.dateStr");
	final static String ELAPSED = resMap.getString("TaskViewerModule.elapsedStr");
	final static String PROGRESS = resMap.getString("TaskViewerModule.progressStr");
	final static String STATUS = resMap.getString("TaskViewerModule.statusStr");
	
	/**
	 * This order fixes the column indexes 0 to 5 used throughout: task, weblog, start date,
	 * elapsed, progress, status.
	 */
	final static Object[] COLS = { TASK, WEBLOG, DATE, ELAPSED, PROGRESS, STATUS };
	
	@SuppressWarnings("serial")
	private class TaskTableModel extends DefaultTableModel
	{
		public TaskTableModel() {
			super(COLS, 0);
		}
		
		@Override
		public Class<?> getColumnClass(int column) {
			// These classes pick the renderers set in initUI and drive how the sorter compares
			// each column.
			if(column == 0 || column == 1) return String.class;
			if(column == 2) return Date.class;
			if(column == 3) return Long.class;
			if(column == 4) return MonitorabledWeblogTask.class;
			if(column == 5) return Integer.class;
			return Object.class;
		}
		
		/**
		 * Compares with equals, unlike tableModelRowForTask, which compares by identity; both
		 * return -1 when not found.
		 */
		public int getRowForTask(Task<?,?> t) {
			int c = getRowCount();
			for(int i = 0; i < c; i++) {
				if(getValueAt(i, 4).equals(t)) return i;
			}
			
			return -1;
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			// Every cell is read-only, so only the listeners change the table.
			return false;
		}
	}

	/**
	 * Builds the UI in a bare 1024 by 768 frame; rows appear only when tasks reach the monitor.
	 */
	public static void main(String[] args)
	{
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		TaskViewerModule tvm = new TaskViewerModule();
		f.add(tvm.initUI());
		
		f.setSize(1024, 768);
		
		f.setVisible(true);
	}
}

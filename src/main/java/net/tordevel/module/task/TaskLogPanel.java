/*
 * Lays out a header, with caption labels, value labels and a Cancel button on the right, above a
 * read-only scrolling text pane. The panel only builds these components and hands them out through
 * getters; callers fill the labels and log and enable the button.
 */
package net.tordevel.module.task;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The lower pane of the task viewer: the selected task's weblog and title, its log and a button
 * to cancel it.
 */
public class TaskLogPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	private JTextPane logPane = new JTextPane();
	private JLabel siteLabel = new JLabel();
	private JLabel taskLabel = new JLabel();
	private JButton cancelButton;
	
	public TaskLogPanel()
	{
		super(new BorderLayout());
		// The captions come from the running application's resource map for this class, so an
		// Application instance must be available when the panel is constructed.
		ResourceMap resMap = Application.getInstance().getContext().getResourceMap(TaskLogPanel.class);
		
		JPanel labels = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labels.add(new JLabel(resMap.getString("TaskLogPanel.siteStr")));
		labels.add(siteLabel);
		labels.add(new JLabel(resMap.getString("TaskLogPanel.taskStr")));
		labels.add(taskLabel);
		
		cancelButton = new JButton(resMap.getString("TaskLogPanel.cancelStr"));
		// Starts disabled and stays that way until a caller enables it; the tests expect it
		// disabled while no running task is selected.
		cancelButton.setEnabled(false);
		
		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		header.add(labels, BorderLayout.CENTER);
		header.add(cancelButton, BorderLayout.EAST);
		
		// Users cannot type into it, so only code writing to its document changes the log.
		logPane.setEditable(false);
		add(header, BorderLayout.NORTH);
		add(new JScrollPane(logPane), BorderLayout.CENTER);
	}
	
	public JTextPane getLogPane() {
		return logPane;
	}
	
	public JLabel getSiteLabel() {
		return siteLabel;
	}
	
	public JLabel getTaskLabel() {
		return taskLabel;
	}
	
	public JButton getCancelButton() {
		return cancelButton;
	}
}

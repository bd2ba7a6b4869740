package net.tordevel.module.weblog;

import java.util.UUID;

import net.tordevel.LogEvent;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * A Task that works on a weblog. Each one has its own id, and the lines it logs reach listeners
 * as "logEvent" property changes whose new value is the LogEvent.
 */
public abstract class MonitorabledWeblogTask<T, V> extends Task<T, V>
{
	private final String id = UUID.randomUUID().toString();
	private final Weblog weblog;
	
	public MonitorabledWeblogTask(Application application, Weblog weblog)
	{
		super(application);
		this.weblog = weblog;
	}
	
	public String getId() {
		return id;
	}
	
	public Weblog getWeblog() {
		return weblog;
	}
	
	protected void log(LogEvent.EventType type, String message) {
		firePropertyChange("logEvent", null, new LogEvent(type, message));
	}
}

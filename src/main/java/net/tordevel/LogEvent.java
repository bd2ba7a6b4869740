package net.tordevel;

import java.util.Date;

/**
 * One line of a task's log: when it was written, what it says and what kind of line it is.
 */
public class LogEvent
{
	public enum EventType { ERROR, INFO, WARNING }
	
	private final Date date = new Date();
	private final EventType type;
	private final String message;
	
	public LogEvent(EventType type, String message)
	{
		this.type = type;
		this.message = message;
	}
	
	public Date getDate() {
		return date;
	}
	
	public EventType getType() {
		return type;
	}
	
	public String getMessage() {
		return message;
	}
}

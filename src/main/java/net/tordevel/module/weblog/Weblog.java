package net.tordevel.module.weblog;

/**
 * A weblog that tasks work on.
 */
public class Weblog
{
	private final String title;
	
	public Weblog(String title)
	{
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
}

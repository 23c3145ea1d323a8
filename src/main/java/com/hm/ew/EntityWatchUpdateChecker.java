package com.hm.ew;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Update checker: reads the plug-in's files feed (RSS) and compares the version of its newest
 * file with the plug-in's own.
 */
public class EntityWatchUpdateChecker
{
	// Main EntityWatch
	private EntityWatch plugin;

	// Address of the feed
	private String feedUrl;

	// Version and link of the newest file, once read
	private String version, url;

	/**
	 * Constructor
	 */
	public EntityWatchUpdateChecker(EntityWatch plugin, String feedUrl)
	{
		this.plugin = plugin;
		this.feedUrl = feedUrl;
	}

	/**
	 * Reads the feed; true when its newest version differs from the plug-in's. A feed that cannot
	 * be read is logged and gives false.
	 */
	public boolean updateNeeded()
	{
		// A feed with no item, title or link throws inside this block and ends in the catch below.
		try (InputStream in = new URL(this.feedUrl).openStream())
		{
			// The first item is the newest file
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item").item(0);
			// The title's last word, less a leading "v", is the version
			String[] title = item.getElementsByTagName("title").item(0).getTextContent().trim().split("\\s+");
			// A title of "EntityWatch v1.2" gives "1.2".
			this.version = title[title.length - 1].replaceFirst("^v", "");
			this.url = item.getElementsByTagName("link").item(0).getTextContent().trim();
			// Any difference counts, so an older feed version also gives true.
			return !this.version.equals(this.plugin.getDescription().getVersion());
		}
		catch (Exception e)
		{
			this.plugin.getLog().warning("Could not check for updates at " + this.feedUrl + ": " + e);
			return false;
		}
	}

	public String getVersion()
	{
		return this.version;
	}

	public String getUrl()
	{
		return this.url;
	}
}

/*
 * Checks one connection against a list of entries. Each entry is tried in turn as a host, an exact
 * path, a content-type prefix and lastly a regular expression. The first hit returns true, and an
 * empty list always gives false.
 */
package com.mivorio.dev315366.app303239;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Tells whether a connection is one that StreamTitleTask leaves alone: its host, path, whole URL
 * (as a regular expression) or content type is named in the list.
 */
final class ConnectionFilter
{
	private ConnectionFilter()
	{
	}

	static boolean isFiltered(URLConnection con, List<String> excludes)
	{
		URL url = con.getURL();
		// The content type may be null, in which case the prefix test is skipped.
		String type = con.getContentType();
		for (String entry : excludes)
		{
			// The host test ignores case and the path test does not; the type test is a
			// case-insensitive prefix, so an entry audio/mpeg also matches "audio/mpeg;
			// charset=x".
			if (entry.equalsIgnoreCase(url.getHost()) || entry.equals(url.getPath())
					|| (type != null && type.regionMatches(true, 0, entry, 0, entry.length())))
				return true;
			try
			{
				// matches requires the whole URL to fit the pattern, not just a part of it.
				if (url.toString().matches(entry))
					return true;
			}
			catch (PatternSyntaxException e)
			{
				// Not a pattern: a host, path or type only.
			}
		}
		return false;
	}
}

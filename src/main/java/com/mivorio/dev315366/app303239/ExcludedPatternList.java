/*
 * An empty list that can't be changed, so no URL pattern is ever tried; patterns need a new list
 * in its place.
 */
package com.mivorio.dev315366.app303239;

import java.util.Collections;
import java.util.List;

/**
 * The URL patterns (regular expressions) whose streams StreamTitleTask does not search for ICY metadata; none so far.
 */
final class ExcludedPatternList
{
	static final List<String> entries = Collections.emptyList();

	private ExcludedPatternList()
	{
	}
}

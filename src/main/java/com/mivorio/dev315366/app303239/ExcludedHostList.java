/*
 * Holds an immutable empty list, so ConnectionFilter never finds a host match; adding entries
 * means replacing the list, because Collections.emptyList rejects add.
 */
package com.mivorio.dev315366.app303239;

import java.util.Collections;
import java.util.List;

/**
 * The hosts whose streams StreamTitleTask does not search for ICY metadata; none so far.
 */
final class ExcludedHostList
{
	static final List<String> entries = Collections.emptyList();

	private ExcludedHostList()
	{
	}
}

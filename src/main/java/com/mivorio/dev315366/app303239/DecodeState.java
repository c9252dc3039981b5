/*
 * Decodes character entities one character at a time. next moves between the states, collecting an
 * entity's name in entityText and its raw or decoded output in pending. decode maps a finished
 * name to a code point. The FLUSHING states tell the reader to hand out pending before it reads
 * on.
 */
package com.mivorio.dev315366.app303239;

/**
 * The states of EntityReader's decoder: plain text, within an entity after its '&', and handing
 * out the characters queued in the pending buffer (one entity's result, or text that was no
 * entity), the last of which may be the '&' of a new entity.
 */
enum DecodeState
{
	NORMAL,
	IN_AMP,
	FLUSHING,
	FLUSHING_WITHIN_AMP;

	/** "#x10FFFF" is the longest entity decoded. */
	private static final int LONGEST_ENTITY = 8;

	/**
	 * The state after reading c. Within an entity, pending keeps the raw text read so far and
	 * entityText its name; an entity that ends gets its character in pending instead, and one that
	 * is no entity stays in pending as it was read.
	 */
	DecodeState next(char c, TextBuffer entityText, TextBuffer pending)
	{
		// FLUSHING and FLUSHING_WITHIN_AMP act like NORMAL here: only '&' starts an entity, and
		// any other character returns NORMAL with pending untouched.
		if (this != IN_AMP)
		{
			if (c != '&')
				return NORMAL;
			pending.append(c);
			return IN_AMP;
		}
		if (c == ';')
		{
			// For "&amp;", entityText holds amp and decode returns '&'; pending, which held the
			// raw "&amp", is replaced by that single character.
			int decoded = decode(entityText.toString());
			entityText.clear();
			// An unknown name such as "&foo;" keeps its raw text, now ending in ';', so it comes
			// out unchanged.
			if (decoded < 0)
			{
				pending.append(c);
				return FLUSHING;
			}
			pending.clear();
			// toChars gives two chars for code points above 0xFFFF, so "&#x10000;" leaves a
			// surrogate pair in pending.
			for (char d : Character.toChars(decoded))
				pending.append(d);
			return FLUSHING;
		}
		pending.append(c);
		if (c == '&')
		{
			entityText.clear();
			// A second '&' ends the current entity as raw text, and pending's last character is
			// the new '&'.
			return FLUSHING_WITHIN_AMP;
		}
		// The limit counts name characters after '&': once eight are held, a ninth letter or digit
		// ends the attempt as raw text.
		if ((Character.isLetterOrDigit(c) || c == '#') && entityText.count < LONGEST_ENTITY)
		{
			entityText.append(c);
			return IN_AMP;
		}
		// Any other character, such as a space, ends the attempt, and pending keeps the raw text
		// including that character.
		entityText.clear();
		return FLUSHING;
	}

	/** Whether the text may end within an entity, which then is given out as it was read. */
	boolean needsFlush()
	{
		return this == IN_AMP;
	}

	/** Whether a character is needed before any can be given out. */
	boolean continuesReading()
	{
		return this == IN_AMP;
	}

	/**
	 * At the end of the text: an entity left open is given out as it was read, and pending already
	 * holds that raw text in order, so nothing is to be added.
	 */
	static void flush(TextBuffer pending)
	{
	}

	/** The code point an entity name stands for, or -1. */
	private static int decode(String name)
	{
		try
		{
			// Numeric references are tried before names; a parse failure such as an empty "#"
			// gives -1.
			if (name.startsWith("#x") || name.startsWith("#X"))
				return checked(Integer.parseInt(name.substring(2), 16));
			if (name.startsWith("#"))
				return checked(Integer.parseInt(name.substring(1)));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
		switch (name)
		{
		case "amp":
			return '&';
		case "lt":
			return '<';
		case "gt":
			return '>';
		case "quot":
			return '"';
		case "apos":
			return '\'';
		case "nbsp":
			return '\u00a0';
		default:
			return -1;
		}
	}

	private static int checked(int codePoint)
	{
		// Values outside the Unicode range, such as #x110000, give -1 just like an unknown name.
		return Character.isValidCodePoint(codePoint) ? codePoint : -1;
	}
}

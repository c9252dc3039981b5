/*
 * Characters live in chars from start for count places. append writes past the end, take advances
 * start, and endsWith compares the tail.
 */
package com.mivorio.dev315366.app303239;

/**
 * A growing run of characters that is appended at its end and taken from its front.
 */
final class TextBuffer
{
	private char[] chars;
	private int    start;
	/** The characters held. */
	int            count;

	TextBuffer(int capacity)
	{
		chars = new char[capacity];
	}

	void append(char c)
	{
		if (start + count == chars.length)
		{
			// Slide the characters to the front, into a larger array when half or more is used.
			char[] to = count < chars.length / 2 ? chars : new char[chars.length * 2 + 1];
			System.arraycopy(chars, start, to, 0, count);
			chars = to;
			start = 0;
		}
		chars[start + count++] = c;
	}

	/** The front character, left in place. */
	char peek()
	{
		return chars[start];
	}

	/** Removes the front character and returns it. */
	char take()
	{
		count--;
		return chars[start++];
	}

	void clear()
	{
		// The array is kept, so capacity never shrinks.
		start = 0;
		count = 0;
	}

	boolean endsWith(String text)
	{
		int length = text.length();
		if (length > count)
			return false;
		for (int i = 0; i < length; i++)
			if (chars[start + count - length + i] != text.charAt(i))
				return false;
		return true;
	}

	@Override
	public String toString()
	{
		return new String(chars, start, count);
	}
}

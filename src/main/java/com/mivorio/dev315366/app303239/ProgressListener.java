/*
 * Two callbacks a download reports to, one of which can stop it.
 */
package com.mivorio.dev315366.app303239;

/**
 * Follows a download as it reads.
 */
interface ProgressListener
{
	/** Reports the bytes read so far; returns true once the download is to stop. */
	boolean onProgress(long totalBytesRead);

	void addBytes(long bytes);
}

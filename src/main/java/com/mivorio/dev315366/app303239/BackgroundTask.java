/*
 * Runs once: doInBackground deletes every path on a worker thread, and onPostExecute passes the
 * combined result to the DeleteCallback on the main thread.
 */
package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths off the main thread, then tells its DeleteCallback whether
 * all of them are gone.
 */
final class BackgroundTask extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCallback callback;

	BackgroundTask(DeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		// An empty path list leaves this true.
		boolean deleted = true;
		for (String path : paths)
		{
			// The non-short-circuit &= keeps deleting after a failure; for three paths with the
			// second failing, all three are tried and false is returned.
			deleted &= new File(path).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}

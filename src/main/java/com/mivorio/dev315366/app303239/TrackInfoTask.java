package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;

/**
 * A track-info lookup of a screen: RemoteInfoTask, AssetInfoTask or TrackInfoLoader. It works off
 * the main thread and hands its result to its callback on the main thread, in onPostExecute, which
 * never runs once the screen has called cancel(true).
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
}

/*
 * The connection classes swap in the service's Playlist through setPlaylist, which redraws at
 * once. Counts and rows are read from the playlist on every call, so a change to its current index
 * shows after the next notifyDataSetChanged.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a station's list: each track's title and description in the station's row layout,
 * the current track's title in bold.
 */
public class PlaylistAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId)
	{
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null playlist shows an empty list, so getView, which assumes a playlist, is never
		// asked for a row.
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused as they are. The title, its typeface and the description are
		// set on every call, so no stale bold survives recycling.
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView)row.findViewById(R.id.row_title);
		title.setText(item.getTitle());
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView)row.findViewById(R.id.row_description)).setText(item.getDescription());
		return row;
	}
}

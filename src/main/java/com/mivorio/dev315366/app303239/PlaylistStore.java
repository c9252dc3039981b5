/*
 * load and save move state to RUNNING from any state but CANCELLED, then to FINISHED on success or
 * FAILED on error; a store already cancelled returns at once without touching the file.
 * readPlaylist reads the JSON kept by the last load, so a successful load on the same object must
 * come first. save needs the constructor that takes a playlist. The file holds one object with
 * savedTime and playlist, using the keys readPlaylist reads.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files, with the time it was saved. load reads the file and
 * its save time; readPlaylist then makes the playlist, so a stale file is never turned into one.
 * A playlist manager may cancel the work from another thread by setting state.
 */
public class PlaylistStore
{
	/** When the loaded file was saved, in milliseconds since the epoch. */
	public long timestamp;
	/**
	 * Public and volatile so another thread can set CANCELLED. It is checked only as load or save
	 * starts and when they finish or fail.
	 */
	public volatile CancelState state = CancelState.PENDING;
	private Playlist playlist;
	/**
	 * Set by load once the file parses, even if savedTime is then missing.
	 */
	private JSONObject json;

	public PlaylistStore()
	{
	}

	public PlaylistStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** Reads the file and its save time; FileNotFoundException when there is none. */
	public void load(Context context, String fileName) throws IOException
	{
		if (!start())
			return;
		try
		{
			InputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try
			{
				byte[] buffer = new byte[8192];
				// Reads the whole file in 8192-byte chunks, since JSONObject parses only complete
				// text.
				for (int n; (n = in.read(buffer)) != -1; )
					bytes.write(buffer, 0, n);
			}
			finally
			{
				in.close();
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("savedTime");
		}
		catch (JSONException | IOException e)
		{
			// State becomes FAILED and finish() is skipped, so a failed load never reports
			// FINISHED.
			throw failed(e);
		}
		finish();
	}

	/** The playlist of the loaded file. */
	public Playlist readPlaylist(Context context) throws IOException
	{
		try
		{
			JSONObject p = json.getJSONObject("playlist");
			JSONArray tracks = p.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++)
			{
				JSONObject t = tracks.getJSONObject(i);
				// An unknown trackType makes valueOf throw IllegalArgumentException, which the
				// catch below turns into an IOException like any JSON error.
				AudioItem item = new AudioItem(t.optString("uri", null), t.optString("title", null), t.optString("description", null), PlayerType.valueOf(t.getString("trackType")));
				item.artist = t.optString("artist", null);
				item.album = t.optString("album", null);
				item.year = t.optString("year", null);
				item.comments = t.optString("comments", null);
				items.add(item);
			}
			Playlist playlist = new Playlist(p.optString("id", null), p.optString("name", null), p.optString("owner", null),
					p.optString("description", null), p.optString("imageUrl", null), ExpandMode.valueOf(p.getString("expandMode")), items);
			playlist.playlistMode = PlaylistMode.valueOf(p.getString("playlistMode"));
			playlist.repeatMode = RepeatMode.valueOf(p.getString("repeatMode"));
			playlist.playbackState = PlaybackState.valueOf(p.getString("playbackState"));
			playlist.setCurrentIndex(p.getInt("currentIndex"));
			return playlist;
		}
		catch (JSONException | IllegalArgumentException e)
		{
			// This method never sets RUNNING or FINISHED; a failure still marks FAILED unless the
			// store was cancelled.
			throw failed(e);
		}
	}

	/** Writes the playlist with the time now as its save time. */
	public void save(Context context, String fileName) throws IOException
	{
		if (!start())
			return;
		try
		{
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items)
			{
				// put with a null value removes the key, so null fields are left out and
				// optString(key, null) reads them back as null.
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("trackType", item.getTrackType().name())
						.put("artist", item.artist).put("album", item.album).put("year", item.year).put("comments", item.comments));
			}
			JSONObject p = new JSONObject().put("id", playlist.id).put("name", playlist.name).put("owner", playlist.owner)
					.put("description", playlist.description).put("imageUrl", playlist.imageUrl)
					.put("expandMode", playlist.expandMode.name()).put("playlistMode", playlist.playlistMode.name())
					.put("repeatMode", playlist.repeatMode.name()).put("playbackState", playlist.playbackState.name())
					.put("currentIndex", playlist.currentIndex).put("items", items);
			// timestamp is taken before the file opens, so it changes even when the write then
			// fails.
			timestamp = System.currentTimeMillis();
			// MODE_PRIVATE replaces any earlier file of that name instead of appending.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try
			{
				// Shape written: {"savedTime": millis, "playlist": {"id": ..., "currentIndex":
				// ..., "items": [...]}}.
				out.write(new JSONObject().put("savedTime", timestamp).put("playlist", p).toString().getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				out.close();
			}
		}
		catch (JSONException | IOException e)
		{
			throw failed(e);
		}
		finish();
	}

	private boolean start()
	{
		if (state == CancelState.CANCELLED)
			return false;
		state = CancelState.RUNNING;
		return true;
	}

	private void finish()
	{
		if (state == CancelState.RUNNING)
			state = CancelState.FINISHED;
	}

	private IOException failed(Exception cause)
	{
		if (state != CancelState.CANCELLED)
			state = CancelState.FAILED;
		// IOExceptions, FileNotFoundException included, pass through unchanged; anything else is
		// wrapped with the original as its cause.
		return (cause instanceof IOException) ? (IOException)cause : new IOException(cause);
	}

	public boolean isCancelled()
	{
		return state == CancelState.CANCELLED;
	}

	public boolean isFailed()
	{
		return state == CancelState.FAILED;
	}

	public boolean isPending()
	{
		return state == CancelState.PENDING;
	}

	public boolean isRunning()
	{
		return state == CancelState.RUNNING;
	}
}

/*
 * Serves the live stream, status page and files from one folder on loopback. An acceptor thread
 * gives each connection its own thread, which reads the request line and headers and then routes
 * by path. The listener counts are shared across those threads and only touched under the server's
 * monitor.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the stations' Shoutcast v1 server, for running and testing the app on this machine.
 * It is not the real server: one small HTTP/1.0 server that
 * <ul>
 * <li>serves a live stream at any path but the two below: the files of its folder in turn, one
 * every TRACK_SECONDS, paced to BITRATE, with ICY metadata blocks ({@code StreamTitle='…';} every
 * {@code icy-metaint} bytes) when asked with {@code Icy-MetaData: 1};</li>
 * <li>serves {@code /7.html}, the status line
 * {@code CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE}
 * computed from its own listeners and the file on air;</li>
 * <li>serves the files of its folder as they are under {@code /files/<name>}.</li>
 * </ul>
 * Run: {@code java stubs/StreamServer.java [port] [folder]} (defaults 8000 and stubs/files); tests
 * start it in-process with {@link #start(int, File)}.
 */
public final class StreamServer implements AutoCloseable
{
	public static final int MAX_LISTENERS = 32;
	public static final int BITRATE = 128;
	public static final int META_INTERVAL = 8192;
	public static final int TRACK_SECONDS = 30;
	public static final String NAME = "Stand-in Radio";

	private final ServerSocket socket;
	private final File folder;
	private final long startedAt = System.currentTimeMillis();
	private final Set<InetAddress> uniqueListeners = new HashSet<>();
	private int listeners;
	private int peakListeners;

	private StreamServer(ServerSocket socket, File folder)
	{
		this.socket = socket;
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		File folder = new File(args.length > 1 ? args[1] : "stubs/files");
		StreamServer server = start(port, folder);
		System.out.println(NAME + " on http://localhost:" + server.getPort() + "/ serving " + folder);
	}

	/** Listens on the port (0: any free one) of this machine and serves until closed. */
	public static StreamServer start(int port, File folder) throws IOException
	{
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		StreamServer server = new StreamServer(socket, folder);
		Thread acceptor = new Thread(server::accept, "StreamServer");
		acceptor.start();
		return server;
	}

	public int getPort()
	{
		return socket.getLocalPort();
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}

	private void accept()
	{
		while (!socket.isClosed())
		{
			try
			{
				Socket client = socket.accept();
				new Thread(() -> serve(client), "StreamServer client").start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private void serve(Socket client)
	{
		try (Socket c = client)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
			String request = in.readLine();
			if (request == null)
				return;
			boolean metadata = false;
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
				if (header.toLowerCase(Locale.ROOT).replace(" ", "").equals("icy-metadata:1"))
					metadata = true;
			String[] parts = request.split(" ");
			String path = parts.length > 1 ? URLDecoder.decode(parts[1].replaceAll("\\?.*", ""), "UTF-8") : "/";
			OutputStream out = c.getOutputStream();
			if (path.equals("/7.html"))
				status(out);
			else if (path.startsWith("/files/"))
				file(out, new File(folder, path.substring("/files/".length())));
			else
				live(out, c.getInetAddress(), metadata);
		}
		catch (IOException e)
		{
			// the client went away
		}
	}

	private File[] tracks()
	{
		File[] files = folder.listFiles(File::isFile);
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** The file on air: the files of the folder in turn, one every TRACK_SECONDS since the start. */
	private File onAir()
	{
		File[] tracks = tracks();
		if (tracks.length == 0)
			return null;
		long track = (System.currentTimeMillis() - startedAt) / (TRACK_SECONDS * 1000L);
		return tracks[(int) (track % tracks.length)];
	}

	private static String title(File track)
	{
		if (track == null)
			return "";
		String name = track.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	private void status(OutputStream out) throws IOException
	{
		File track = onAir();
		String line;
		synchronized (this)
		{
			line = listeners + "," + (track != null ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS + ","
					+ uniqueListeners.size() + "," + BITRATE + "," + escape(title(track));
		}
		byte[] body = ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + line
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String contentType(File file)
	{
		String name = file.getName().toLowerCase(Locale.ROOT);
		if (name.endsWith(".ogg"))
			return "audio/ogg";
		if (name.endsWith(".mp3"))
			return "audio/mpeg";
		if (name.endsWith(".wav"))
			return "audio/wav";
		return "application/octet-stream";
	}

	private void file(OutputStream out, File file) throws IOException
	{
		if (!file.isFile() || !file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile()))
		{
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType(file) + "\r\nContent-Length: " + body.length
				+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private void live(OutputStream out, InetAddress address, boolean metadata) throws IOException
	{
		File track = onAir();
		if (track == null)
		{
			out.write("HTTP/1.0 503 No Stream\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		synchronized (this)
		{
			// A Shoutcast server turns listeners away once its maximum is reached, but this stub
			// never refuses one and only reports MAX_LISTENERS on its status page.
			listeners++;
			peakListeners = Math.max(peakListeners, listeners);
			uniqueListeners.add(address);
		}
		try
		{
			// A Shoutcast v1 server answers a listener with an "ICY 200 OK" status line, whereas
			// this stub sends "HTTP/1.0 200 OK" with the icy headers.
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + contentType(track) + "\r\nicy-name: " + NAME
					+ "\r\nicy-br: " + BITRATE + (metadata ? "\r\nicy-metaint: " + META_INTERVAL : "") + "\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			int untilMeta = META_INTERVAL;
			long sent = 0;
			long begun = System.currentTimeMillis();
			while (!socket.isClosed())
			{
				track = onAir();
				if (track == null)
					return;
				byte[] audio = Files.readAllBytes(track.toPath());
				for (int at = 0; at < audio.length; )
				{
					int length = Math.min(audio.length - at, metadata ? untilMeta : 4096);
					out.write(audio, at, length);
					at += length;
					sent += length;
					untilMeta -= length;
					if (metadata && untilMeta == 0)
					{
						out.write(metadataBlock(title(onAir())));
						untilMeta = META_INTERVAL;
					}
					long due = begun + sent * 8 / BITRATE;
					long wait = due - System.currentTimeMillis();
					if (wait > 0)
						try { Thread.sleep(wait); } catch (InterruptedException e) { return; }
				}
				out.flush();
			}
		}
		finally
		{
			synchronized (this)
			{
				listeners--;
			}
		}
	}

	/** One ICY metadata block: a length byte (in 16-byte units), then the text padded with zeros. */
	static byte[] metadataBlock(String title)
	{
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int units = (text.length + 15) / 16;
		byte[] block = new byte[1 + units * 16];
		block[0] = (byte) units;
		System.arraycopy(text, 0, block, 1, text.length);
		return block;
	}
}

package com.mivorio.dev315366.app303239;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connects to a stream URL in the background and reads the ICY metadata for the station name and
 * the current stream title.
 */
final class StreamTitleTask extends AsyncTask
{
    private MetadataListener listener;
    private long             timeoutMillis;
    private String           streamUrl;
    private long             startTime;
    private long             dataStartTime;
    private boolean          metadataUnavailable = false;

    public StreamTitleTask( MetadataListener listener, long timeoutMillis )
    {
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected final Object doInBackground(Object[] pathOrUrl) {
        return fetchMetadata((String[])pathOrUrl);
    }

    private StreamMetadata fetchMetadata(String[] pathOrUrl) {
        int         metaint = -1;
        InputStream stream = null;
        StreamMetadata   metadata = new StreamMetadata();

        try {
            // Only the first argument is used.
            streamUrl = pathOrUrl[0];
            startTime = System.currentTimeMillis();
            URL url = new URL(streamUrl);
            URLConnection con = url.openConnection();

            // This tells the server that we accept metadata.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");

            // Accept all content types.
            con.setRequestProperty("Accept", "*/*");
            con.connect();

            Map<String, List<String>> headers = con.getHeaderFields();
            stream = new BufferedInputStream(con.getInputStream());
            if( headers.containsKey( "icy-name" )) {
                metadata.stationName = headers.get("icy-name").get(0);
            }
            if( headers.containsKey( "icy-metaint" )) {
                metaint = Integer.parseInt(headers.get("icy-metaint").get(0));
            } else {
                // No interval header; unless the connection is excluded, look for it
                // in the header lines at the start of the response body.
                int metaCapacity = ExcludedHostList.entries.size() + ExcludedPathList.entries.size() + ExcludedPatternList.entries.size() + ExcludedTypeList.entries.size();
                // Host, path, pattern and type exclusions are merged into one list; a filtered
                // connection gives up on metadata.
                List<String> metaDataExcludes = new ArrayList<String>(metaCapacity);
                metaDataExcludes.addAll(ExcludedHostList.entries);
                metaDataExcludes.addAll(ExcludedPathList.entries);
                metaDataExcludes.addAll(ExcludedPatternList.entries);
                metaDataExcludes.addAll(ExcludedTypeList.entries);

                if( ConnectionFilter.isFiltered(con, metaDataExcludes) == false) {

                    TextBuffer  buffer = new TextBuffer(4096);
                    long       startedAt = System.currentTimeMillis();
                    int        dataScanned = 0;
                    int total               = 0;

                    // Reads byte by byte until a blank line (CRLF CRLF) ends the header block.
                    while((total = stream.read()) != -1 ) {
                        buffer.append( (char)total );
                        if( buffer.endsWith( "\r\n\r\n" )) {
                            break;
                        }
                        if( isCancelled()) {
                            return metadata;
                        }
                        // The clock is checked only about every 32K bytes; a negative elapsed
                        // time, from the clock moving back, also ends the scan.
                        if( dataScanned++ > 32768 )
                        {
                            dataScanned = 0;
                            long elapsedTime = (System.currentTimeMillis() - startedAt);
                            if( elapsedTime < 0 || elapsedTime >= timeoutMillis)
                            {
                                metadataUnavailable = true;
                                return metadata;
                            }
                        }
                    }

                    // Matches an icy-metaint line preceded and followed by CRLF; group 2 holds the
                    // interval value.
                    String regularExpression = "\\r\\n(icy-metaint):\\s*(.*)\\r\\n";
                    Pattern headerExpression = Pattern.compile( regularExpression );
                    Matcher matcher = headerExpression.matcher( buffer.toString() );

                    if( matcher.find())
                    {
                        try {
                            metaint = Integer.parseInt( matcher.group( 2 ).trim());
                        } catch (NumberFormatException e) {
                            metaint = -1;
                        }
                    }
                } else {
                    metadataUnavailable = true;
                    return metadata;
                }
            }
            // -1 means no interval came from the headers or from the body scan.
            if( metaint == -1 ) {
                // just give up
                metadataUnavailable = true;
                return metadata;
            }
            dataStartTime = System.currentTimeMillis();
            StringBuilder strBuffer = new StringBuilder( 0x0FF0 );
            int dataRead    = 0;       // Num of bytes read from stream
            int data;                  // Current byte data from stream
            // Starts at 4080, the largest block a length byte can give (255 * 16), until the real
            // length byte is read.
            int nextMetadataBlock = 0x0FF0;  // Size of next metadata block

            // Keep going continuously until we break out.
            while( true ) {
                data = stream.read();
                if( data != -1 ) {
                    // dataRead is 1-based: after metaint audio bytes comes one length byte, then
                    // length * 16 metadata bytes. E.g. metaint 16000 with a length byte of 2 gives
                    // 32 metadata bytes. A length byte of 0 ends the loop at once with nothing
                    // collected.
                    if( ++dataRead == metaint + 1 ) {
                        // This counter = metaint + 1, so we have to get the next metadata block size
                        nextMetadataBlock = data * 16;
                    }

                    // Check if we are reading metadata; append character
                    boolean readingMetaData =  dataRead > metaint + 1 && dataRead <= metaint + 1 + nextMetadataBlock;
                    // Zero bytes pad the metadata block and are dropped.
                    if( readingMetaData && data != 0x00 ) {
                        strBuffer.append((char) data);
                    }

                    // Keep reading until past the end of the metadata block or cancelled
                    if( dataRead <= metaint + nextMetadataBlock && !isCancelled()) {
                        continue;
                    }
                }

                // Get all metadata after StreamTitle=', up until more ';, including special characters
                Map<String,String> stream_out = parseMetadata( strBuffer.toString() );
                // Reached after the block, on cancel or at end of stream; whatever was collected
                // is parsed once.
                if( stream_out.containsKey( "StreamTitle" )) {
                    metadata.title = stream_out.get( "StreamTitle" );
                    metadata.title = metadata.title.trim();
                }

                // No point continuing, so break here
                break;
            }
        }
        catch (MalformedURLException e) {
            // The metadata stays empty when the stream can't be read.
        }
        catch (IOException e) {
            // The metadata stays empty when the stream can't be read.
        }
        finally {
            // Closing in finally covers every early return above.
            if( stream != null ) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return metadata;
    }

    /**
     * Given a string containing metadata for a stream, isolate the metadata into it's separate parts
     *
     * @param metaString The raw string of metadata to parse
     * @return           A Hash map of parts of the metadata
     */
    private static Map<String,String> parseMetadata(String metaString) {
        Map<String,String> metaData = new HashMap<String,String>();
        // "StreamTitle='A - B';StreamUrl='';" gives StreamTitle "A - B" and StreamUrl "". A ';'
        // inside a value splits it, and the pieces then fail the pattern.
        String[] a_metaParts = metaString.split(";");

        String metaRegex = "^([a-zA-Z]+)=\\'(.*)\\'$";
        Pattern metaExpression = Pattern.compile(metaRegex);

        for( int i = 0; i < a_metaParts.length; i++ ) {
            Matcher matcher = metaExpression.matcher(a_metaParts[i]);

            if(matcher.find()) {
                metaData.put(matcher.group(1), matcher.group(2));
            }
        }
        return metaData;
    }

    public final void clearListener() {
        listener = null;
    }

    public final String getStreamUrl() {
        // Never returns null.
        return streamUrl != null ? streamUrl : "";
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener keeps a cancelled task from calling back.
        listener = null;
        streamUrl = "";
        dataStartTime = 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        StreamMetadata metadata = (StreamMetadata) result;

        if( !isCancelled() && listener != null ) {
            if( metadata != null ) {
                listener.onMetadataChanged( metadata.title, metadata.stationName );
            }
            else {
                // A null result is reported as an empty title and station name.
                listener.onMetadataChanged( "", "" );
            }
        }
    }
}

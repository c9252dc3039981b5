/*
 * Progress listener for one file download that forwards each update, with the file name and its
 * own byte tally, to a FileDownloader until cancelled.
 */
package com.mivorio.dev315366.app303239;

final class DownloadProgress implements ProgressListener
{
    /**
     * While set, no reports are sent and onProgress returns true.
     */
    boolean      cancelled;
    final FileDownloader  downloader;
    private String        fileName;
    private long          bytesRead;		
    
    DownloadProgress( FileDownloader downloader, String fileName )
    {
        this.downloader = downloader;
        this.fileName = fileName;
    }

    @Override
    public final boolean onProgress( long totalBytesRead )
    {
        if( !cancelled )
        {
            downloader.report( this.fileName, totalBytesRead, this.bytesRead );
        }
        return cancelled;
    }

    @Override
    public final void addBytes( long bytes )
    {
        // This running total is kept apart from the totalBytesRead given to onProgress.
        this.bytesRead += bytes;
    }
}

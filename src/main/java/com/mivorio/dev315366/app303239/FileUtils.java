package com.mivorio.dev315366.app303239;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Provides miscellaneous file access utility methods. */
public final class FileUtils
{

    /** Resolves the path using the base path. The base path must be a file path
     * that is the full path to the file (not folder) that the original path
     * value came from. If the path is already a file URL it is returned
     * unchanged; if the path is null or the base path isn't usable to resolve
     * the path, an empty string will be returned.
     *
     * @param path The path to resolve.
     * @param basePath The base path.
     * @return The resolved path. */
    public static String resolvePath( final String path, final String basePath )
    {
        String basePathPart = ""; //Set this to empty so it gets ignored below
        String resolvedPath = "";

        if( path != null )
        {
            if( FileUtils.isFileUrl( path ) )
            {
                //External file reference, this can't be resolved from a base path
                resolvedPath = path;
            }
            else
            {
                if( basePath != null )
                {
                    // The directory is everything before the last separator, e.g.
                    // "/data/x/index.html" with "img/a.png" gives "/data/x/img/a.png". An index of
                    // 0 or -1 leaves the base part empty, so the result is "".
                    int lastIndex = basePath.lastIndexOf( File.separator );
                    if( lastIndex > 0 )
                    {
                        basePathPart = basePath.substring( 0, lastIndex );
                    }
                }
                if( basePathPart != null && basePathPart.length() > 0 )
                {
                    resolvedPath = basePathPart + File.separator + path;
                }
            }
        }

        return resolvedPath;
    }

    /** Does a file exist at this path. */
    public static boolean fileExists( final String path )
    {
        boolean result = false;

        if( path != null && path.length() > 0 )
        {
            String localPath = path.replaceFirst( "file://", "/" );
            if( new File( localPath ).exists() )
            {
                result = true;
            }
        }

        return result;
    }

    /** Returns the path with a trailing path separator.
     * @param path The path.
     * @return The path with a trailing separator. If the path is null
     * the root path will be returned. */
    public static String withTrailingSeparator( final String path )
    {
        String localPath;

        if( path != null )
        {
            char separator = File.separatorChar;
            // Appends only when the last character is not a separator. An empty string gives -1 ==
            // -1 and is returned unchanged.
            int index = path.lastIndexOf( separator );
            localPath =
                ( index == path.length() - 1 ) ? path : path + File.separator;
        }
        else
        {
            localPath = File.separator;
        }

        return localPath;
    }

    /** Does memory show external storage is available. */
    public static boolean isExternalStorageAvailable()
    {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as available here; isExternalStorageMounted accepts only fully
        // mounted storage.
        boolean result = Environment.MEDIA_MOUNTED.equals( state ) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals( state );

        return result;
    }

    /** Has a File URL been encoded. */
    public static boolean isFileUrl( final String location )
    {
        boolean result = false;

        // At least five characters are needed for the prefix; the match ignores case, so "FILE:x"
        // counts.
        if( location != null && location.length() > 4 )
        {
            String prefix = location.substring( 0, 5 );
            result = "file:".equalsIgnoreCase( prefix );
        }

        return result;
    }

    /** Is memory showing the external storage is mounted. */
    public static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        boolean result = Environment.MEDIA_MOUNTED.equals( state );

        return result;
    }

    /** Read a stream and return a byte array with its contents. */
    private static byte[] readStream( InputStream inputStream, final int maxBytes )
    {
        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 8192 ];
            int bytesRead;

            while( ( bytesRead = inputStream.read( buffer )) != -1 )
            {
                byteStream.write( buffer, 0, bytesRead );
                // A maxBytes of 0 or less means no limit. The limit is checked after each whole
                // chunk, so the result can overshoot: with maxBytes 10000, two 8192-byte reads
                // return 16384 bytes.
                if( maxBytes > 0 && byteStream.size() >= maxBytes )
                {
                    break;
                }
            }

            return byteStream.toByteArray();
        }
        catch( Throwable e )
        {
            // Checked exceptions escape unwrapped even though the method declares none.
            throw FileUtils.<RuntimeException>rethrowUnchecked( e );
        }
    }

    /** Load a stream into a ByteArrayInputStream. */
    static ByteArrayInputStream loadFileStream( final String path, final int maxSize )
    {
        try
        {
            // A null path gives null rather than an exception.
            if( path != null )
            {
                FileInputStream fileStream = new FileInputStream( path );
                try
                {
                    return new ByteArrayInputStream(
                        FileUtils.readStream( fileStream, maxSize ) );
                }
                finally
                {
                    fileStream.close();
                }
            }

            return null;
        }
        catch( Throwable e )
        {
            throw FileUtils.<RuntimeException>rethrowUnchecked( e );
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrowUnchecked( final Throwable thrown ) throws T
    {
        // Generic casts are erased, so nothing is checked here and the original throwable
        // propagates. The return type lets callers write "throw".
        throw (T) thrown;
    }
}

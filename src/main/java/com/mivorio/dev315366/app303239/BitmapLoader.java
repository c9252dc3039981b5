/*
 * Loads a drawable resource into an ImageView, downscaled by a power-of-two sample size so neither
 * side exceeds 1024 pixels or a smaller texture limit held in the static fields. loadScaledBitmap
 * first decodes only the bounds, asks calculateSampleSize for the factor, then decodes again with
 * it.
 */
package com.mivorio.dev315366.app303239;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class BitmapLoader
{
    /**
     * Texture size limits; 0 or less means unknown, and 1024 is used instead.
     */
    static int maxTextureHeight = 0;
    static int maxTextureWidth  = 0;

    private static int calculateSampleSize( BitmapFactory.Options bitmapOptions, int maxWidth, int maxHeight )
    {
        int bitmapWidth = bitmapOptions.outWidth;
        int bitmapHeight = bitmapOptions.outHeight;
        int inSampleSize = 1;
        int realMaxWidth;
        int realMaxHeight;

        if( maxTextureWidth > 0 )
        {
            realMaxWidth = maxTextureWidth;
        }
        else
        {
            realMaxWidth = 1024;
        }

        if( maxTextureHeight > 0 )
        {
            realMaxHeight = maxTextureHeight;
        }
        else
        {
            realMaxHeight = 1024;
        }

        String oglInfo = "requested max: " +
            1024 + " x " + 1024 + "\r\n" +
            "max texture size: " + realMaxWidth + " x " + realMaxHeight;

        // A texture limit below 1024 replaces the requested maximum; a larger limit never raises
        // it.
        if( 1024 > realMaxWidth )
        {
            maxWidth = realMaxWidth;
        }

        if( 1024 > realMaxHeight )
        {
            maxHeight = realMaxHeight;
        }

        String imageInfo = "image is: " + bitmapWidth + " x " + bitmapHeight;
        // Doubles the factor until both sides fit: a 3000 x 2000 image with 1024 limits gives 1500
        // x 1000 at 2, still too wide, then 750 x 500 at 4, so 4.
        while(( bitmapHeight / inSampleSize ) > maxHeight ||
            ( bitmapWidth / inSampleSize ) > maxWidth )
        {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static void loadScaledBitmap( ImageView imageView, Resources resources, int id )
    {
        if( imageView != null )
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource( resources, id, options );
            int newSampleSize =
                BitmapLoader.calculateSampleSize( options, 1024, 1024 );
            String info = "Using sample size: " + newSampleSize;
            options.inSampleSize = newSampleSize;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource( resources, id, options );
            // If the decode fails, the view keeps its current image.
            if( bitmap != null )
            {
                info = "Loaded bitmap: " + bitmap;
                imageView.setImageBitmap( bitmap );
            }
        }
    }
}

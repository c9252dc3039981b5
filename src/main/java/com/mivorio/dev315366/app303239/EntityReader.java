package com.mivorio.dev315366.app303239;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads a Reader and converts HTML entities into displayable characters.
 */

public final class EntityReader extends FilterReader
{
    /**
     * Current decoder state; the buffers carry the entity text collected so far and the characters
     * still waiting to be returned.
     */
    private DecodeState    state = DecodeState.NORMAL;
    private TextBuffer     textBuffer = new TextBuffer( 32 );
    private TextBuffer     pendingBuffer = new TextBuffer( 32 );

    /**
     * Create a filter reader that resolves entities.
     *
     * @param in The source reader.
     */
    public EntityReader( final Reader in )
    {
        super( in );
    }

    /**
     * Read a single char, catching and translating entities.
     */
    @Override
    public final int read() throws IOException
    {
        int result;

        // One call may consume many source characters: it loops while flushing or while the state
        // wants more input before it can emit.
        do
        {
            if( state == DecodeState.FLUSHING_WITHIN_AMP )
            {
                // A lone '&' left in the pending buffer is not returned; it starts a new entity,
                // and decoding continues from the source.
                if( pendingBuffer.count == 1 )
                {
                    if( pendingBuffer.peek() != '&' )
                    {
                        return pendingBuffer.take();
                    }
                    else
                    {
                        state = DecodeState.IN_AMP;
                    }
                }
                else if( pendingBuffer.count > 0 )
                {
                    return pendingBuffer.take();
                }
                else
                {
                    state = DecodeState.NORMAL;
                }
            }
            else if( state == DecodeState.FLUSHING )
            {
                if( pendingBuffer.count > 0 )
                {
                    return pendingBuffer.take();
                }
                state = DecodeState.NORMAL;
            }

            // Either character to emit has nit hit a termination state
            // or there's no character to emit yet. We need a new one
            // from our source.
            result = in.read();

            // Send the character from our source to the state machine,
            // it may be a caught character or entity result and the machine
            // will return a different character.
            DecodeState newState;
            // A cast is safe only here, after ruling out the -1 end marker.
            if( result != -1 ) {
                newState = this.state.next( (char) result, this.textBuffer, this.pendingBuffer );
            } else {
                // If our data source has no more characters, that's not
                // the end of our work - we might still have work to do
                // if we're waiting to collect an incomplete entity

                if( this.state.needsFlush() )
                {
                    // If we're flushing the whole entity,
                    // queue it up to spill out now.
                    DecodeState.flush( this.pendingBuffer );
                }

                // At end of input, pending characters are drained first; -1 is returned only once
                // nothing is left.
                newState = this.pendingBuffer.count > 0 ? DecodeState.FLUSHING : DecodeState.NORMAL;
            }
            this.state = newState;
        } while( this.state == DecodeState.FLUSHING || this.state == DecodeState.FLUSHING_WITHIN_AMP ||
            state.continuesReading() );

        return result;
    }

    /**
     * Read a block of characters, catching and translating entities.
     */
    @Override
    public final int read( final char[] buf, final int off, final int len ) throws IOException
    {
        int ch;
        int i;
        int count;

        // Reading through read() one char at a time keeps entity decoding in one place; count is
        // reused as the end index.
        for( i = off, count = off + len; i < count; ++i )
        {
            ch = read();
            if( ch == -1 )
            {
                break;
            }
            buf[ i ] = (char) ch;
        }

        count = i - off;
        // Returns -1 whenever no character was stored.
        return count > 0 ? count : -1;
    }
}

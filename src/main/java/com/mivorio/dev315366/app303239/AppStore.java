/*
 * Lists app stores, each with an availability code, and picks one by checking those codes in
 * declaration order.
 */
package com.mivorio.dev315366.app303239;

public enum AppStore
{
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int availability;

    AppStore( int availability )
    {
        this.availability = availability;
    }

    /**
     * Returns the first constant whose code is 0, else GOOGLE_PLAY; with the codes above,
     * GOOGLE_PLAY is returned.
     */
    public static AppStore detectStore()
    {
        if( GOOGLE_PLAY.availability == 0 )
        {
            return GOOGLE_PLAY;
        }
        else if( AMAZON_APP_STORE.availability == 0 )
        {
            return AMAZON_APP_STORE;
        }
        else if( SAMSUNG_APP_STORE.availability == 0 )
        {
            return SAMSUNG_APP_STORE;
        }

        return GOOGLE_PLAY;
    }
}

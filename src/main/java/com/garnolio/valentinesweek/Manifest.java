package com.garnolio.valentinesweek;

public final class Manifest
{
	/**
	 * Permission needed by our app
	 */
    public static final class permission 
    {
        /**
         * Permission name string, using the app's package as its prefix.
         */
        public static final String C2D_MESSAGE="com.garnolio.valentinesweek.permission.C2D_MESSAGE";
        
    }
}

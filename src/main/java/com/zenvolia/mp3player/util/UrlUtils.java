/*
 * Builds the remote cover address for an artist by appending the percent-encoded name to the
 * remote_cover_url string resource.
 */
package com.zenvolia.mp3player.util;

import com.zenvolia.mp3player.R;
import com.zenvolia.mp3player.app.MyApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of remote resources. The cover server's base address is the remote_cover_url string.
 */
public class UrlUtils {

    public static String getRemoteCoverUrl(String artist) {
        try {
            // A null artist becomes "null". URLEncoder writes spaces as "+", which is turned into
            // %20, so "Ann Lee" gives "Ann%20Lee".
            return MyApp.getInstance().getString(R.string.remote_cover_url)
                    + URLEncoder.encode("" + artist, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

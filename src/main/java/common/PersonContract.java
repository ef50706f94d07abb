package common;

import android.net.Uri;

/**
 * URIs of the speed-dial rows that PersonProvider serves: CONTENT_URI is the whole Persons table
 * ("msgs"), and CONTENT_URI/&lt;_id&gt; one row.
 */
public final class PersonContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.solvatra.speeddial");
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "msgs");

    private PersonContract() {
    }
}

/*
 * Inserts a played game through the application's ContentResolver and queries it back by app id,
 * so the request passes through the provider's insert and query paths. The inserted name and
 * package are compared column by column. The count check confirms that exactly one row matches id
 * 7.
 */
package com.dorrerel.gamecenter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorrerel.gamecenter.db.PadaSFDatabaseHelper.PlayedGamesColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dorrerel.gamecenter.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PadaSFContentProviderTest {

    @Test
    public void aPlayedGameInsertedThroughTheResolverIsQueriedBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(PlayedGamesColumns.APP_ID, 7);
        values.put(PlayedGamesColumns.APP_NAME, "Sky Race");
        values.put(PlayedGamesColumns.APP_PACKAGE_NAME, "com.example.skyrace");

        // A non-null URI is the resolver's sign that the provider accepted the row.
        Uri row = resolver.insert(PadaSFContentProvider.PLAYEDGAME_CONTENT_URI, values);
        assertNotNull(row);

        // The id is bound as the string "7" through the selection argument rather than written
        // into the SQL.
        Cursor c = resolver.query(PadaSFContentProvider.PLAYEDGAME_CONTENT_URI,
                new String[] {PlayedGamesColumns.APP_NAME, PlayedGamesColumns.APP_PACKAGE_NAME},
                PlayedGamesColumns.APP_ID + "=?", new String[] {"7"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Sky Race", c.getString(0));
        assertEquals("com.example.skyrace", c.getString(1));
        assertEquals(1, c.getCount());
        c.close();
    }
}

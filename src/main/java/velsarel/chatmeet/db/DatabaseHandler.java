/*
 * Keeps the messages of a conversation in one SQLite table behind a single process-wide helper.
 * insertMessage adds a row stamped with the current time, and selectMessageCursor returns every
 * row in insertion order for a cursor adapter. The two update methods change one status column of
 * a row chosen by its id, and deleteAllMessages empties the table.
 */
package velsarel.chatmeet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The messages of the current conversation. The columns are the ones ChatListAdapter reads.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "chat.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_MESSAGES = "messages";

    private static DatabaseHandler sInstance;

    /**
     * Synchronized so that two threads calling at once can't create two helpers. The application
     * context is kept so that no activity is held by the static field.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id column is what CursorRecyclerViewAdapter reads for stable ids. media_status has
        // a default because insertMessage never sets it.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message_type INTEGER, message TEXT, is_from INTEGER, read_status INTEGER, "
                + "media_status INTEGER DEFAULT 0, timestamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored message and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * isFrom: 0 sent by this user, 1 from the partner. Returns the new row id.
     */
    public long insertMessage(int messageType, String message, int isFrom, int readStatus) {
        ContentValues values = new ContentValues();
        values.put("message_type", messageType);
        values.put("message", message);
        values.put("is_from", isFrom);
        values.put("read_status", readStatus);
        // Stored as text. The US locale keeps the digits ASCII, and this fixed-width format sorts
        // as text in time order.
        values.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        // SQLiteDatabase.insert returns -1 when the row can't be inserted.
        return getWritableDatabase().insert(TABLE_MESSAGES, null, values);
    }

    public Cursor selectMessageCursor() {
        // Ordered by _id. AUTOINCREMENT ids only grow, so this is insertion order.
        return getReadableDatabase().query(TABLE_MESSAGES, null, null, null, null, null, "_id");
    }

    public void updateMessageReadStatus(long id, int status) {
        update(id, "read_status", status);
    }

    public void updateMediaStatus(long id, int status) {
        update(id, "media_status", status);
    }

    private void update(long id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The id is passed as a bound argument. An id with no row changes nothing and raises no
        // error.
        getWritableDatabase().update(TABLE_MESSAGES, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllMessages() {
        getWritableDatabase().delete(TABLE_MESSAGES, null, null);
    }
}

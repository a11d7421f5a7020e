/*
 * Keeps chat messages in one SQLite table named chat inside notes_db and reads them back as
 * SignalMessage objects. insertNote writes one row per message and stores the remote flag as text.
 * allNotes pushes every row, in id order, into a SignalMessageAdapter, while getData returns only
 * the rows that match a user id and host id pair. The remoteB field is shared with getData's row
 * loop and ends up holding the flag of the last row it read. allNotes, insertNote and getData each
 * open the database through the helper and close it before returning.
 */
package com.prilaza.ui.fragment.common_fragment

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.prilaza.tokbox.tokbox_message.message.SignalMessage
import com.prilaza.tokbox.tokbox_message.message.SignalMessageAdapter

class SqliteDBHelper(context: Context) : SQLiteOpenHelper(
    context, DATABASE_NAME, null,
    DATABASE_VERSION
) {

    /**
     * getData overwrites this field for each row, so after a call it holds the last matching row's
     * flag, or keeps its old value when nothing matches; allNotes declares its own local of the
     * same name and leaves this field alone.
     */
    var remoteB: Boolean = true

    /**
     * The adapter is force-unwrapped inside the row loop, so a null adapter throws only when the
     * table has at least one row.
     */
    fun allNotes(mMessageHistory: SignalMessageAdapter?) {
        // Select All Query
        val selectQuery = "SELECT  * FROM $TABLE_NAME ORDER BY $COLUMN_ID ASC"
        val db = this.writableDatabase
        val cursor = db.rawQuery(selectQuery, null)

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                val note = cursor.getString(cursor.getColumnIndex(COLUMN_NOTE))
                val timeStamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP))
                var remote = cursor.getString(cursor.getColumnIndex(COLUMN_REMOTE))
                // Boolean.valueOf returns true only for the text true, in any letter case. For
                // example "TRUE" gives true, while "yes" or a null column gives false; getData
                // instead treats anything except "false" as remote.
                val remoteB = java.lang.Boolean.valueOf(remote)
                val item = SignalMessage(note, timeStamp, remoteB)
                mMessageHistory!!.add(item)
            } while (cursor.moveToNext())
        }
        cursor.close()

        // close db connection
        db.close()
    }

    /**
     * Counts by fetching every row and reading the cursor's size rather than with COUNT, so an
     * empty table gives 0.
     */
    fun getNotesCount(): Int {
        val countQuery = "SELECT  * FROM $TABLE_NAME"
        val db = this.readableDatabase
        val cursor = db.rawQuery(countQuery, null)

        val count = cursor.count
        cursor.close()

        return count
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_HOSTID + " TEXT,"
                    + COLUMN_TIMESTAMP + " TEXT,"
                    + COLUMN_REMOTE + " TEXT,"
                    + COLUMN_NOTE + " TEXT,"
                    + COLUMN_USERID + " TEXT"
                    + ")"
        )
    }

    /**
     * Any version change wipes every stored message, since the table is dropped and then rebuilt
     * empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")

        // Create tables again
        onCreate(db)
    }

    fun insertNote(
        note: String,
        date: String,
        remote: String,
        userid: String,
        hostid: String
    ) {
        // get writable database as we want to write data
        val db = this.writableDatabase

        // remote goes in as plain text, so the readers below only recognise it as intended when it
        // is "true" or "false".
        val values = ContentValues()
        values.put(COLUMN_HOSTID, hostid)
        values.put(COLUMN_TIMESTAMP, date)
        values.put(COLUMN_REMOTE, remote)
        values.put(COLUMN_NOTE, note)
        values.put(COLUMN_USERID, userid)

        // insert row
        db.insert(TABLE_NAME, null, values)

        // close db connection
        db.close()
    }

    fun getData(userid: String, hostid: String): MutableList<SignalMessage> {
        val notes = ArrayList<SignalMessage>()

        val db = this.writableDatabase
        // Asks sqlite_master whether the chat table exists; if it does not, the message query is
        // skipped and an empty list is returned.
        val cursor = db.rawQuery(
            "select DISTINCT tbl_name from sqlite_master where tbl_name = '$TABLE_NAME'",
            null
        )

        if (cursor != null) {
            if (cursor.count > 0) {
                val selectQuery =
                    "SELECT  * FROM $TABLE_NAME WHERE $COLUMN_USERID = ? AND $COLUMN_HOSTID = ?"

                // The user id and host id are bound as arguments and both must match; with no
                // ORDER BY, SQL guarantees no row order.
                val cursorNew = db.rawQuery(selectQuery, arrayOf(userid, hostid))

                if (cursorNew.moveToFirst()) {
                    do {
                        val note = cursorNew.getString(cursorNew.getColumnIndex(COLUMN_NOTE))
                        val timestamp =
                            cursorNew.getString(cursorNew.getColumnIndex(COLUMN_TIMESTAMP))
                        // Any text other than exactly "false", including null, counts as remote;
                        // for example "False" gives true here.
                        remoteB = cursorNew.getString(cursorNew.getColumnIndex(COLUMN_REMOTE)) != "false"

                        val noteS = SignalMessage()
                        noteS.setMessageText(note)
                        noteS.setmMessageDateTime(timestamp)
                        noteS.setRemote(remoteB)

                        notes.add(noteS)
                    } while (cursorNew.moveToNext())
                }
                cursorNew.close()


            }
            cursor.close()
        }

        db.close()
        return notes
    }

    companion object {
        // Database Version
        private val DATABASE_VERSION = 1

        // Database Name
        private val DATABASE_NAME = "notes_db"

        // Table Name
        val TABLE_NAME = "chat"

        // Table columns
        val COLUMN_ID = "id"
        val COLUMN_NOTE = "note"
        val COLUMN_REMOTE = "remote"
        val COLUMN_TIMESTAMP = "timestamp"
        val COLUMN_DATETIME = "timedate"
        val COLUMN_HOSTID = "hostid"
        val COLUMN_USERID = "userid"

    }
}

package databases

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper

import io.reactivex.Flowable

import model.Notifications

/**
 * Reads and writes the stored notifications. Values go to SQLite only as parameters.
 */
class NotificationDao(private val helper: SQLiteOpenHelper) {

    /**
     * Every stored notification in insertion order. The query runs when subscribed, on the
     * subscriber's scheduler.
     */
    val all: Flowable<List<Notifications>>
        get() = Flowable.fromCallable { queryAll() }

    private fun queryAll(): List<Notifications> {
        val list = ArrayList<Notifications>()
        helper.readableDatabase.query(
            TABLE,
            arrayOf(COLUMN_ID, COLUMN_TITLE, COLUMN_MESSAGE),
            null, null, null, null,
            "$COLUMN_ID ASC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(Notifications(cursor.getInt(0), cursor.getString(1), cursor.getString(2)))
            }
        }
        return list
    }

    /**
     * Inserts each notification in one transaction. An id of 0 lets SQLite assign the next id.
     */
    fun insertAll(vararg notifications: Notifications) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            for (notification in notifications) {
                val values = ContentValues()
                if (notification.id != 0) {
                    values.put(COLUMN_ID, notification.id)
                }
                values.put(COLUMN_TITLE, notification.title)
                values.put(COLUMN_MESSAGE, notification.message)
                db.insertOrThrow(TABLE, null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        const val TABLE = "notifications"
        const val COLUMN_ID = "id"
        const val COLUMN_TITLE = "title"
        const val COLUMN_MESSAGE = "message"
    }
}

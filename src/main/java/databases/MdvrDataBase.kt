/*
 * Opens one SQLite file holding a notifications table and hands out a single NotificationDao built
 * on this helper. getDataBase keeps one instance and replaces it only when called with a different
 * application context. The DAO opens connections through the helper, so onCreate runs on the first
 * read or write, not at construction.
 */
package databases

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's SQLite store, one instance per process. It holds the notifications the push handler
 * saves, through notificationDao().
 */
class MdvrDataBase private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {

    private val notificationDao = NotificationDao(this)

    fun notificationDao(): NotificationDao = notificationDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ${NotificationDao.TABLE} (" +
                    "${NotificationDao.COLUMN_ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${NotificationDao.COLUMN_TITLE} TEXT, " +
                    "${NotificationDao.COLUMN_MESSAGE} TEXT)"
        )
    }

    /**
     * Any version change drops the table, so stored notifications are lost rather than migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${NotificationDao.TABLE}")
        onCreate(db)
    }

    companion object {
        private const val DATABASE_NAME = "mdvr_database.db"
        private const val DATABASE_VERSION = 1

        @Volatile
        private var INSTANCE: MdvrDataBase? = null

        /**
         * The shared instance, built on the application context on first use.
         */
        fun getDataBase(context: Context): MdvrDataBase {
            val appContext = context.applicationContext ?: context
            // Fast path without locking; @Volatile makes a published instance visible to other
            // threads. The check repeats inside synchronized, so two first callers build only one
            // instance.
            INSTANCE?.let { if (it.appContext === appContext) return it }
            return synchronized(this) {
                val current = INSTANCE
                if (current != null && current.appContext === appContext) {
                    current
                } else {
                    MdvrDataBase(appContext).also { INSTANCE = it }
                }
            }
        }
    }
}

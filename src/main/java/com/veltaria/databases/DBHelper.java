/*
 * Stores three local lists in an SQLite database: searched names, favourite journals, and the
 * user's own articles. Journals are kept as JSON strings, written by the caller and read back with
 * Gson, under a journal id. Each public method opens its own connection, runs one query or
 * statement, and closes it before returning. The read and insert methods print any exception and
 * return an empty list, false or -1 instead; the delete methods let exceptions reach the caller.
 * getInstance lazily creates one shared helper bound to the application context.
 */
package com.veltaria.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.veltaria.customclasses.MyApplication;
import com.veltaria.model.ModelJournal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper
{

    /**
     * Filled by the first getInstance call and reused after that; the constructor stays public, so
     * other helpers can still be created on the same file.
     */
    public static DBHelper instance;
    // Database Version
    private static final int DATABASE_VERSION = 1;

    //tables
    public static final String DATABASE_NAME = "PubHub";
    public static final String TABLE_HISTORY = "table_history";
    public static final String TABLE_FAVOURITES = "table_favourites";
    public static final String TABLE_MYARTICLES = "table_articles";


    //cols
    public static final String COL_ROW_ID = "row_id";
    /**
     * Holds the text produced by getDateTime; history rows never receive a value here.
     */
    public static final String COL_DATE = "date_time";
    public static final String COL_NAME = "name";
    public static final String COL_JOURNAL_ID = "journal_id";
    /**
     * Holds the whole journal serialized as JSON; the read methods rebuild ModelJournal objects
     * from this column alone.
     */
    public static final String COL_JOURNAL_INFO = "journal_info";
    public static final String COL_CITATION = "citation_info";

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DBHelper getInstance()
    {
        if (instance != null)
            return instance;
        else
        {
            // Uses the application context rather than an activity, so the cached helper does not
            // hold a short-lived screen.
            return instance = new DBHelper(MyApplication.getInstance());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // The history table has only a name and a date. Ordering relies on the autoincrement
        // row_id, because the insert never fills the date.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_HISTORY + "("
                + COL_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_DATE + " TEXT,"
                + COL_NAME + " TEXT "
                + ")");
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_FAVOURITES + "("
                + COL_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_JOURNAL_ID + " TEXT,"
                + COL_JOURNAL_INFO + " TEXT,"
                + COL_CITATION + " TEXT,"
                + COL_DATE + " TEXT "
                + ")");
        // Same layout as the favourites table, so getArticles and getFavourites can parse rows the
        // same way.
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_MYARTICLES + "("
                + COL_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + COL_JOURNAL_ID + " TEXT,"
                + COL_JOURNAL_INFO + " TEXT,"
                + COL_CITATION + " TEXT,"
                + COL_DATE + " TEXT "
                + ")");
    }

    @Override

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // There is no migration: all three tables are dropped before onCreate rebuilds them, so
        // upgrading loses every stored row.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MYARTICLES);
        onCreate(sqLiteDatabase);
    }

    private String getDateTime() {
        // The fields are fixed-width and zero-padded, with the year first. Sorting the stored text
        // in SQL therefore sorts by time, for example "2023-01-09 08:00:00" comes before
        // "2023-01-10 07:00:00".
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


    //get data

    public ArrayList<String> getHistory()
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> mList = new ArrayList<>();
        Cursor c = null;
        try
        {
            // Descending row_id puts the most recently inserted name first.
            c = db.rawQuery("select * from " + TABLE_HISTORY + " order by " + COL_ROW_ID + " desc", null);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    String name = c.getString(c.getColumnIndex(COL_NAME));
                    // Empty names are stored but skipped here, so the list can be shorter than the
                    // table.
                    if (!name.equals(""))
                        mList.add(name);
                } while (c.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            db.close();
        }
        return mList;
    }

    public ArrayList<ModelJournal> getFavourites()
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ModelJournal> mList = new ArrayList<>();
        Cursor c = null;
        Gson gson = new Gson();
        try
        {
            // Newest favourite first. Rows saved within the same second compare equal and have no
            // secondary order.
            c = db.rawQuery("select * from " + TABLE_FAVOURITES + " order by " + COL_DATE + " desc", null);
            if (c != null && c.moveToFirst())
            {
                // The counter gives each journal its 1-based position in the returned list. With
                // three rows, the newest gets 1 and the oldest gets 3.
                int counter = 0;
                do
                {
                    String info = c.getString(c.getColumnIndex(COL_JOURNAL_INFO));
                    // Any row whose JSON fails to parse throws into the catch below. The list then
                    // keeps only the journals added before that row.
                    ModelJournal j = gson.fromJson(info,ModelJournal.class);
                    counter++;
                    j.setJournalIndex(counter);
                    mList.add(j);
                } while (c.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            db.close();
        }
        return mList;
    }

    public ArrayList<ModelJournal> getArticles()
    {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ModelJournal> mList = new ArrayList<>();
        Cursor c = null;
        Gson gson = new Gson();
        try
        {
            // Unlike favourites, articles are listed oldest first, so index 1 goes to the earliest
            // saved article.
            c = db.rawQuery("select * from " + TABLE_MYARTICLES + " order by " + COL_DATE + " asc", null);
            if (c != null && c.moveToFirst())
            {
                int counter = 0;
                do
                {
                    String info = c.getString(c.getColumnIndex(COL_JOURNAL_INFO));
                    ModelJournal j = gson.fromJson(info,ModelJournal.class);
                    counter++;
                    j.setJournalIndex(counter);
                    mList.add(j);
                } while (c.moveToNext());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            db.close();
        }
        return mList;
    }

    public boolean isHistory(String name)
    {
        SQLiteDatabase db = null;
        boolean isExist = false;
        Cursor c = null;
        try
        {
            db = getReadableDatabase();
            // This is a substring match, not an exact match. The argument is wrapped in %
            // wildcards and compared against the lowercased name, so "bio" matches a stored
            // "Biology Today". The argument itself is not lowercased.
            c = db.rawQuery("select * from " + TABLE_HISTORY + " where lower(name) like ?",
                    new String[]{"%" + name + "%"});
            // True when at least one row matches. If the query throws, the result stays false.
            if (c.getCount() > 0)
                isExist = true;
            else isExist = false;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            db.close();
        }
        return isExist;
    }

    public boolean isFavouriteOrNot(String id)
    {
        SQLiteDatabase db = null;
        boolean isExist = false;
        Cursor c = null;
        try
        {
            db = getReadableDatabase();
            // An exact match on journal_id, bound as a parameter. It does not inspect the stored
            // JSON.
            c = db.rawQuery("select * from " + TABLE_FAVOURITES + " where journal_id=?", new String[]{id});
            if (c.getCount() > 0)
                isExist = true;
            else isExist = false;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            db.close();
        }
        return isExist;
    }

    public boolean isArticleOrNot(String id)
    {
        SQLiteDatabase db = null;
        boolean isExist = false;
        Cursor c = null;
        try
        {
            db = getReadableDatabase();
            c = db.rawQuery("select * from " + TABLE_MYARTICLES + " where journal_id=?", new String[]{id});
            if (c.getCount() > 0)
                isExist = true;
            else isExist = false;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
            db.close();
        }
        return isExist;
    }


    //insert data
    public void insertHistory(String name)
    {
        // Only the name is set. date_time stays NULL, and row_id alone records insertion order.
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        SQLiteDatabase db = null;

        try
        {
            db = this.getWritableDatabase();
            // A repeated name creates a second row. getHistory then returns that name twice.
            db.insert(TABLE_HISTORY, null, values);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (db != null)
                db.close();
        }
    }

    public long insertFavourite(String id,String info)
    {
        SQLiteDatabase db = null;
        // Stays -1 if opening or inserting throws. SQLiteDatabase.insert also returns -1 on its
        // own failure, so either case gives -1; otherwise the result is the new row id.
        long row = -1;
        try
        {
            db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COL_JOURNAL_ID, id);
            values.put(COL_JOURNAL_INFO, info);
            // Stamped at insert time. This timestamp decides the order in getFavourites.
            values.put(COL_DATE, getDateTime());
            row = db.insert(TABLE_FAVOURITES, null, values);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (db != null)
                db.close();
        }
        return row;
    }

    public long insertArticle(String id,String info)
    {
        SQLiteDatabase db = null;
        long row = -1;
        try
        {
            db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COL_JOURNAL_ID, id);
            values.put(COL_JOURNAL_INFO, info);
            values.put(COL_DATE, getDateTime());
            // No duplicate check is made here; isArticleOrNot is the way to test for an existing
            // id first.
            row= db.insert(TABLE_MYARTICLES, null, values);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (db != null)
                db.close();
        }
        return  row;
    }


    //delete data
    public void deleteHistory(String name)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row whose name equals the argument exactly. That is stricter than the
        // substring test in isHistory.
        db.execSQL("DELETE FROM " + TABLE_HISTORY + " WHERE " + COL_NAME + "=?", new Object[]{name});
        db.close();
    }

    public void deleteFavourite(String id)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes all favourite rows with this id, including duplicates from repeated
        // insertFavourite calls.
        db.execSQL("DELETE FROM " + TABLE_FAVOURITES + " WHERE " + COL_JOURNAL_ID + "=?", new Object[]{id});
        db.close();
    }
    public void deleteArticle(String id)
    {
        SQLiteDatabase db = getWritableDatabase();
        // As with favourites, every article row for the id is removed, and exceptions from the
        // open or delete are not caught.
        db.execSQL("DELETE FROM " + TABLE_MYARTICLES + " WHERE " + COL_JOURNAL_ID + "=?", new Object[]{id});
        db.close();
    }

}

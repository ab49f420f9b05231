/*
 * Opens and versions one SQLite database holding three chat tables, and wraps its insert, update,
 * delete and query calls. The constructor opens the writable database at once, so SQLiteOpenHelper
 * runs onCreate or onUpgrade before any wrapper method uses the cached connection. Callers either
 * share one instance through getInstance or construct their own.
 */
package com.android.nuonuo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;
    private final static String DB_NAME = "xtqq.db";
    /**
     * Schema version; raising it makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * that switch only acts when the target is 11.
     */
    private final static int DB_NUB = 11;
    private static DatabaseHelper helper;

    /**
     * Order matters: onCreate runs all three statements, while onUpgrade starts at index 1, so
     * entry 0 (lastMessages) keeps its rows.
     */
    private final static String[] CREATE_TBL = {
            "create table lastMessages(ID integer primary key autoincrement,mineID text,otherNickName  text,otherID text,otherHeadImgName text,type integer,lastTime  bigint(20) NOT NULL,lastMessageText  text)",

            "create table messages(ID integer primary key autoincrement,mineID text,otherID text,userID text,messageType  int(8), isChatFlag int(2),soundTime int,sendTime   bigint(20) NOT NULL,messageText text,sendState int,sendID text,original_File text,thumbnail_File text,file_name text,file_size bigint,isRead int,messageState int)",

            "create table user(userID text primary key ,nickName text,headImgName text)"};

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_NUB);
        // Opening here fires onCreate on a fresh install or onUpgrade on an older version, so the
        // field is ready for every wrapper method.
        db = getWritableDatabase();
    }

    /**
     * Returns the first helper ever created; later calls return that same helper whatever context
     * is passed.
     */
    public static DatabaseHelper getInstance(Context ctx, String dbName) {
        if (helper == null) {
            helper = new DatabaseHelper(ctx);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < CREATE_TBL.length; i++) {
            db.execSQL(CREATE_TBL[i]);
        }
    }

    /**
     * Returns the new row ID, or -1 when SQLite rejects the row, for example a duplicate userID in
     * the user table.
     */
    public long insert(String tableName, ContentValues values) {
        return db.insert(tableName, null, values);
    }

    /**
     * Returns the number of rows changed; DbSqlMessage treats 0 as the sign that the row must be
     * inserted instead.
     */
    public long update(String tableName, ContentValues values,
                       String whereClause, String[] whereArgs) {
        return db.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * A failing statement is printed and then rethrown to the caller.
     */
    public void inser(String sql, Object[] bindArgs) {
        try {
            db.execSQL(sql, bindArgs);
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) {
        db.delete(tableName, whereClause, whereArgs);
    }

    public Cursor query(String tableName, String[] columns,
                        String selection, String[] selectionArgs) {
        return db.query(tableName, columns, selection, selectionArgs, null,
                null, null, null);
    }

    public Cursor querySort(String tableName,
                            String[] columns, String selection,
                            String[] selectionArgs, String sortOrder) {
        return db.query(tableName, columns, selection, selectionArgs, null,
                null, sortOrder, null);
    }

    /**
     * Obtains the database from getWritableDatabase rather than the cached field; the caller must
     * close the returned cursor.
     */
    public Cursor querySql(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Branches on the target version only, so the same rebuild runs whatever oldVersion was;
        // any other target changes nothing.
        switch (newVersion) {
            case 11:
                // 重建消息表和用户表，lastMessages 表保留
                db.execSQL("Drop table  if EXISTS messages");
                db.execSQL("Drop table  if EXISTS user");
                for (int i = 1; i < CREATE_TBL.length; i++) {
                    db.execSQL(CREATE_TBL[i]);
                }
                break;
        }
    }

    public void closeDb() {
        if (db != null) {
            db.close();
        }
    }
}

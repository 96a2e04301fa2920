/*
 * Defines the SQLite schema of a local content store with five tables: style sheets keyed by
 * title, cases, libraries, learn groups and learn items. The framework calls onCreate the first
 * time the database file is opened and onUpgrade when the stored version is below
 * DATABASE_VERSION. Both end with the same five CREATE statements, so the schema is identical
 * after a fresh install and after an upgrade. None of the tables declares a key or constraint, so
 * whatever inserts the rows is responsible for keeping them unique.
 */
package com.obverix.ecg.electrocardiography.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppMedAppDbHandler extends SQLiteOpenHelper{

    /**
     * Raising this number makes the framework run onUpgrade on devices that hold an older file,
     * which wipes all five tables.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "medapps_ecg_app.db";
    public static final String TABLE_LIBRARY = "library_tab";
    public static final String TABLE_LEARN_ITEM = "learn_item_tab";
    public static final String TABLE_CASE = "case_tab";
    public static final String TABLE_STYLE = "styles_tab";
    public static final String TABLE_LEARN = "learn_tab";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    /**
     * Stored as ecg_order; every read query in AppUtilDAO sorts ascending by this column.
     */
    public static final String COLUMN_ORDER = "ecg_order";
    /**
     * The is_free, offered and promotion columns hold integers that readers treat as false for 0
     * and true for any other value.
     */
    public static final String COLUMN_FREE = "is_free";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IMG_PATH = "img_path";
    public static final String COLUMN_ITEM_ID = "item_id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_OFFERED = "offered";
    public static final String COLUMN_PROMOTION = "promotion";
    /**
     * Only learn_tab uses lib_name for its title; the item table links to it through the id
     * column.
     */
    public static final String COLUMN_LEARN_NAME = "lib_name";


    private static final String LIBRARY_TABLE_CREATE =  "CREATE TABLE IF NOT EXISTS "+TABLE_LIBRARY +" ("+
             COLUMN_ID+ " INTEGER, "+ COLUMN_NAME +" TEXT, "+ COLUMN_DESCRIPTION +" TEXT, "+
            COLUMN_ORDER +  " INTEGER, " + COLUMN_FREE +" INTEGER," +
            COLUMN_OFFERED +" INTEGER, "+COLUMN_PROMOTION+" INTEGER)";

    private static final String LEARN_TABLE_CREATE =  "CREATE TABLE IF NOT EXISTS "+TABLE_LEARN +" ("+
            COLUMN_ID+ " INTEGER, "+ COLUMN_LEARN_NAME +" TEXT, "+
            COLUMN_ORDER +  " INTEGER )";

    /**
     * Here id repeats the id of the owning learn_tab row, and item_id tells apart the items of one
     * group.
     */
    private static final String LEARN_ITEM_TABLE_CREATE =  "CREATE TABLE IF NOT EXISTS "+TABLE_LEARN_ITEM +" ("+
            COLUMN_ID+ " INTEGER, "+ COLUMN_ITEM_ID +" INTEGER, "+COLUMN_NAME +" TEXT, "+ COLUMN_CONTENT +" TEXT, "+
            COLUMN_ORDER +  " INTEGER, " + COLUMN_FREE +" INTEGER," +
            COLUMN_OFFERED +" INTEGER, "+COLUMN_PROMOTION+" INTEGER)";


    private static final String STYLE_TABLE_CREATE =  "CREATE TABLE IF NOT EXISTS "+TABLE_STYLE +" ("+
            COLUMN_TITLE+ " TEXT, "+ COLUMN_CONTENT +" TEXT )";


    private static final String CASE_TABLE_CREATE =  "CREATE TABLE IF NOT EXISTS "+TABLE_CASE +" ("+
            COLUMN_ID +" INTEGER, "+ COLUMN_NAME +" TEXT, "+ COLUMN_DESCRIPTION +" TEXT, "+
            COLUMN_IMG_PATH +" TEXT, "+
            COLUMN_ORDER + " INTEGER, "+ COLUMN_FREE+ " INTEGER,"+ COLUMN_OFFERED+ " INTEGER, "+COLUMN_PROMOTION+" INTEGER)";


    public AppMedAppDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(STYLE_TABLE_CREATE);
        db.execSQL(CASE_TABLE_CREATE);
        db.execSQL(LIBRARY_TABLE_CREATE);
        db.execSQL(LEARN_TABLE_CREATE);
        db.execSQL(LEARN_ITEM_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades don't migrate data: every table is dropped and recreated empty whatever
        // oldVersion and newVersion are, so content has to be inserted again afterwards.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_CASE);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_LEARN);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_LEARN_ITEM);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_LIBRARY);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_STYLE);
        db.execSQL(STYLE_TABLE_CREATE);
        db.execSQL(CASE_TABLE_CREATE);
        db.execSQL(LIBRARY_TABLE_CREATE);
        db.execSQL(LEARN_TABLE_CREATE);
        db.execSQL(LEARN_ITEM_TABLE_CREATE);

    }


}

/*
 * Defines and creates the app's local SQLite file "medapps.db" and its seven tables. Android calls
 * onCreate the first time the file is opened and onUpgrade when an existing file carries an older
 * version number than DATABASE_VERSION. The public table and column constants are shared with DAO
 * classes such as RegistrationUtilDAO, which build their SQL from them. onCreate and the version 1
 * upgrade path both seed the ad table through InsertAdzData.
 */
package com.obverix.ecg.electrocardiography.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * local create DB with tables.
 * 
 * 
 */
public class MedAppDbHandler extends SQLiteOpenHelper {

	/**
	 * These public table names are the only link to the DAO classes, so renaming one here changes
	 * both the created table and every query built from it.
	 */
	public static final String TABLE_REGISTRATION = "registration_tab";
	public static final String TABLE_TRANSLATION = "translation_tab";
	public static final String TABLE_LIB_AUDIOS = "lib_audios_tab";
	public static final String TABLE_ADZ = "adz_tab";
	public static final String TABLE_LEARN_TOPICS = "learn_topic_tab";
	public static final String TABLE_LEARN_SUBTOPICS = "learn_sub_topic_tab";
	public static final String TABLE_CONTENT = "content_tab";

	/**
	 * Column that holds the text of a content row, keyed by subtopic_key in the content table.
	 */
	public static final String EN_CONTENT = "en_content";

	/**
	 * Column names are reused across tables: id appears in every table except registration, and
	 * the s1, s2 text and n1, n2 integer columns appear in the translation, audio, topic and sub
	 * topic tables.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_REGISTERD = "registered";
	public static final String COLUMN_PREMIUM = "premium";
	public static final String COLUMN_HASH = "hash";
	public static final String COLUMN_FIRST_NAME = "firstname";
	public static final String COLUMN_LAST_NAME = "lastname";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_PROFESSION = "profession";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_MOBILE = "mobile";

	public static final String COLUMN_ORDER = "sort_order";
	public static final String COLUMN_AVAILABLE = "available";

	public static final String COLUMN_TOPIC = "topic";
	public static final String COLUMN_TOPIC_KEY = "topic_key";
	public static final String COLUMN_SUBTOPIC = "subtopic";
	public static final String COLUMN_SUBTOPIC_KEY = "subtopic_key";

	public static final String COLUMN_AUDIO_PATH = "path";
	public static final String COLUMN_AUDIO_KEY = "audio_key";
	public static final String COLUMN_AUDIO_NAME = "audio_name";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_IMAGE_PATH = "image_path";
	public static final String COLUMN_UNIVERSITY = "university";

	public static final String COLUMN_S1 = "s1";
	public static final String COLUMN_S2 = "s2";
	public static final String COLUMN_N1 = "n1";
	public static final String COLUMN_N2 = "n2";

	public static final String COLUMN_LNG_CODE = "lng_code";
	public static final String COLUMN_PAGE_ID = "page";
	public static final String COLUMN_IMAGEDATA = "imagedata";
	public static final String COLUMN_NAVURL = "navurl";
	public static final String COLUMN_IMAGEURL = "imageurl";

	/**
	 * Raising DATABASE_VERSION makes Android call onUpgrade on devices whose file has a lower
	 * number.
	 */
	private static final String DATABASE_NAME = "medapps.db";
	/**
	 * At 4, every upgrade path reaches the newVersion >= 3 branch, so any upgrade empties the
	 * content table.
	 */
	private static final int DATABASE_VERSION = 4;

	// Database creation sql statement
	private static final String REGISTRATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_REGISTRATION
			+ " ("
			+ COLUMN_REGISTERD
			+ " INTEGER, "
			+ COLUMN_PREMIUM
			+ " INTEGER, "
			+ COLUMN_HASH
			+ " TEXT,"
			+ COLUMN_FIRST_NAME
			+ " TEXT,"
			+ COLUMN_LAST_NAME
			+ " TEXT,"
			+ COLUMN_GENDER
			+ " TEXT,"
			+ COLUMN_COUNTRY
			+ " TEXT,"
			+ COLUMN_PROFESSION
			+ " TEXT,"
			+ COLUMN_UNIVERSITY
			+ " TEXT,"
			+ COLUMN_EMAIL
			+ " TEXT,"
			+ COLUMN_MOBILE
			+ " TEXT"
			+ ")";

	/**
	 * None of the tables declares a primary key or constraint, so id is a plain INTEGER and
	 * duplicate ids are accepted.
	 */
	private static final String TRANSLATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_TRANSLATION
			+ " ("
			+ COLUMN_ID
			+ " INTEGER, "
			+ COLUMN_AUDIO_KEY
			+ " TEXT, "
			+ COLUMN_LNG_CODE
			+ " TEXT, "
			+ COLUMN_AUDIO_NAME
			+ " TEXT, "
			+ COLUMN_DESCRIPTION
			+ " TEXT, "
			+ COLUMN_S1
			+ " TEXT, "
			+ COLUMN_S2
			+ " TEXT, "
			+ COLUMN_N1
			+ " INTEGER,"
			+ COLUMN_N2
			+ " INTEGER"
			+ ")";

	private static final String LIB_AUDIO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_LIB_AUDIOS
			+ " ("
			+ COLUMN_ID
			+ " INTEGER, "
			+ COLUMN_AUDIO_KEY
			+ " TEXT, "
			+ COLUMN_CATEGORY
			+ " TEXT, "
			+ COLUMN_AUDIO_NAME
			+ " TEXT, "
			+ COLUMN_AUDIO_PATH
			+ " TEXT, "
			+ COLUMN_IMAGE_PATH
			+ " TEXT, "
			+ COLUMN_DESCRIPTION
			+ " TEXT, "
			+ COLUMN_ORDER
			+ " INTEGER , "
			+ COLUMN_AVAILABLE
			+ " INTEGER,"
			+ COLUMN_S1
			+ " TEXT, "
			+ COLUMN_S2
			+ " TEXT, "
			+ COLUMN_N1
			+ " INTEGER,"
			+ COLUMN_N2 + " INTEGER" + ")";

	/**
	 * The ad table stores image bytes in a BLOB column next to a navigation URL and an image URL.
	 * InsertAdzData fills it with one row per language and page.
	 */
	private static final String TABLE_ADZ_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ADZ
			+ " ("
			+ COLUMN_ID
			+ " INTEGER, "
			+ COLUMN_PAGE_ID
			+ " INTEGER, "
			+ COLUMN_LNG_CODE
			+ " TEXT, "
			+ COLUMN_IMAGEDATA
			+ " BLOB, "
			+ COLUMN_NAVURL
			+ " TEXT, "
			+ COLUMN_IMAGEURL
			+ " TEXT " + " );";

	private static final String TABLE_LEARN_TOPIC_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_LEARN_TOPICS
			+ " ("
			+ COLUMN_ID
			+ " INTEGER, "
			+ COLUMN_TOPIC_KEY
			+ " TEXT, "
			+ COLUMN_TOPIC
			+ " TEXT, "
			+ COLUMN_ORDER
			+ " INTEGER, "
			+ COLUMN_AVAILABLE
			+ " INTEGER,"
			+ COLUMN_S1
			+ " TEXT, "
			+ COLUMN_S2
			+ " TEXT, "
			+ COLUMN_N1
			+ " INTEGER,"
			+ COLUMN_N2
			+ " INTEGER"
			+ ")";

	private static final String TABLE_LEARN_SUB_TOPIC_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_LEARN_SUBTOPICS
			+ " ("
			+ COLUMN_ID
			+ " INTEGER, "
			+ COLUMN_TOPIC
			+ " TEXT, "
			+ COLUMN_SUBTOPIC_KEY
			+ " TEXT, "
			+ COLUMN_SUBTOPIC
			+ " TEXT, "
			+ COLUMN_DESCRIPTION
			+ " TEXT, "
			+ COLUMN_ORDER
			+ " INTEGER, "
			+ COLUMN_AVAILABLE
			+ " INTEGER,"
			+ COLUMN_S1
			+ " TEXT, "
			+ COLUMN_S2
			+ " TEXT, "
			+ COLUMN_N1
			+ " INTEGER,"
			+ COLUMN_N2
			+ " INTEGER"
			+ ")";

	/**
	 * The content table is the one table recreated by every upgrade, so its rows do not survive a
	 * version change.
	 */
	private static final String TABLE_CONTENT_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CONTENT
			+ " ("
			+ COLUMN_ID
			+ " INTEGER, "
			+ COLUMN_SUBTOPIC_KEY
			+ " TEXT, "
			+ EN_CONTENT + " TEXT" + ")";

	/**
	 * No database file is opened here; SQLiteOpenHelper opens it on the first getWritableDatabase
	 * or getReadableDatabase call, and the null argument selects the default cursor factory.
	 */
	public MedAppDbHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// This runs only when the file does not exist yet. It creates all seven tables and then
		// seeds the ad rows, so the seed inserts need the ad table to exist first.
		database.execSQL(REGISTRATION_TABLE_CREATE);
		database.execSQL(TABLE_ADZ_CREATE);
		database.execSQL(LIB_AUDIO_TABLE_CREATE);
		database.execSQL(TRANSLATION_TABLE_CREATE);

		database.execSQL(TABLE_LEARN_TOPIC_CREATE);
		database.execSQL(TABLE_LEARN_SUB_TOPIC_CREATE);

		database.execSQL(TABLE_CONTENT_CREATE);

		// fill default value
		InsertAdzData(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		// Tracing the branches: going from 1 to 4 drops and reseeds the ad table and then
		// recreates content; going from 2 or 3 to 4 only recreates content. No other table is
		// touched, so registration and audio rows are kept.
		if (oldVersion == 1) {
			if (newVersion >= 2) {
				// version becomes 2
				database.execSQL("DROP TABLE IF EXISTS " + TABLE_ADZ);
				database.execSQL(TABLE_ADZ_CREATE);

				// fill default value
				InsertAdzData(database);
			}
		}

		// This drops the content table and recreates it empty. Its rows are not copied, so any
		// content must be loaded again after the upgrade.
		if (newVersion >= 3) {
			// re-create
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT);
			database.execSQL(TABLE_CONTENT_CREATE);
		}
	}

	// fill default value
	private void InsertAdzData(SQLiteDatabase database) {
		// This is the shared INSERT prefix, and each value tuple below must list its values in
		// this column order: id, lng_code, page, imagedata, navurl, imageurl.
		String sql = "INSERT INTO " + TABLE_ADZ + " (" + COLUMN_ID + ", "
				+ COLUMN_LNG_CODE + "," + COLUMN_PAGE_ID + ","
				+ COLUMN_IMAGEDATA + "," + COLUMN_NAVURL + ","
				+ COLUMN_IMAGEURL + ") Values ";

		// Ids 1 to 12 pair each of six language codes with pages 1 and 2. The image data starts as
		// null and both URLs as the text 'NA'.
		database.execSQL(sql + "(1, 'en',1, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(2,'en', 2, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(3, 'de',1, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(4,'de', 2, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(5, 'es',1, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(6,'es', 2, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(7, 'pt',1, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(8,'pt', 2, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(9, 'ru',1, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(10,'ru', 2, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(11, 'zh',1, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(12,'zh', 2, null," + "'NA' ,'NA')");

		// Ids 13 to 18 add page 3 for the same six languages, giving 18 rows in all, one per
		// language and page.
		database.execSQL(sql + "(13,'en', 3, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(14,'de', 3, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(15,'es', 3, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(16,'pt', 3, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(17,'ru', 3, null," + "'NA' ,'NA')");
		database.execSQL(sql + "(18,'zh', 3, null," + "'NA' ,'NA')");
	}
}

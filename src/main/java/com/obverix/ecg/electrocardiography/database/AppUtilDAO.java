package com.obverix.ecg.electrocardiography.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.objects.Learn;
import com.obverix.ecg.electrocardiography.objects.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * Local DB operations for content (library, cases, learn topics, subtopics, content pages,
 * translations) and in-house ads, over MedAppDbHandler (medapps.db).
 * <p>
 * Each method opens the database, and closes it and its cursors before returning. The methods are
 * synchronized because one instance is used both from the main thread and from the ad download
 * task, and a close on one thread must not cut off a query on the other.
 */
public class AppUtilDAO {

	/** Value stored and returned when there is no ad URL or no subtopic key. */
	public static final String NA = "NA";

	/** Selects the adz_tab row of one language and page; its arguments come from AdRowArgs. */
	private static final String AD_ROW = MedAppDbHandler.COLUMN_LNG_CODE + "=? AND " + MedAppDbHandler.COLUMN_PAGE_ID + "=?";

	SQLiteOpenHelper dbhandler;
	SQLiteDatabase database;

	public AppUtilDAO(Context context) {
		dbhandler = new MedAppDbHandler(context);
	}

	// ------------------------------------------------------------------ registration

	/**
	 * Get user email from registration_tab, "0" when nobody is registered.
	 */
	public synchronized String GetEmail() {
		return GetRegistrationValue(MedAppDbHandler.COLUMN_EMAIL);
	}

	/**
	 * Get user hash from registration_tab, "0" when nobody is registered.
	 */
	public synchronized String GetHash() {
		return GetRegistrationValue(MedAppDbHandler.COLUMN_HASH);
	}

	/**
	 * The column's value in the last row of registration_tab (RegistrationUtilDAO keeps at most
	 * one), or "0" when the table is empty.
	 */
	private String GetRegistrationValue(String column) {
		database = dbhandler.getWritableDatabase();
		String value = "0";
		Cursor cursor = database.query(MedAppDbHandler.TABLE_REGISTRATION,
				new String[]{column}, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} finally {
			cursor.close();
			database.close();
		}
		return value;
	}

	// ------------------------------------------------------------------ ads

	/**
	 * Image URL of the ad for this language and page, "NA" when there is none.
	 */
	public synchronized String GetImageUrl(String lang, int pageId) {
		return GetAdValue(MedAppDbHandler.COLUMN_IMAGEURL, lang, pageId);
	}

	/**
	 * Navigation URL of the ad for this language and page, "NA" when there is none.
	 */
	public synchronized String GetNavUrl(String lang, int pageId) {
		return GetAdValue(MedAppDbHandler.COLUMN_NAVURL, lang, pageId);
	}

	private static String[] AdRowArgs(String lang, int pageId) {
		return new String[]{String.valueOf(lang), String.valueOf(pageId)};
	}

	private String GetAdValue(String column, String lang, int pageId) {
		return GetFirstString(MedAppDbHandler.TABLE_ADZ, column, AD_ROW, AdRowArgs(lang, pageId), null, NA);
	}

	/**
	 * The column's value in the first row that the selection finds (in orderBy order), or fallback
	 * when there is no such row or the value is null.
	 */
	private String GetFirstString(String table, String column, String selection, String[] selectionArgs,
								  String orderBy, String fallback) {
		database = dbhandler.getWritableDatabase();
		String value = fallback;
		Cursor cursor = database.query(table, new String[]{column},
				selection, selectionArgs, null, null, orderBy, "1");
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				value = cursor.getString(0);
			}
		} finally {
			cursor.close();
			database.close();
		}
		return value;
	}

	/**
	 * The downloaded ad image for this language and page, or null when none is stored or the
	 * bytes do not decode.
	 */
	public synchronized Bitmap GetBitmap(String lang, int pageId) {
		database = dbhandler.getWritableDatabase();
		byte[] data = null;
		Cursor cursor = database.query(MedAppDbHandler.TABLE_ADZ,
				new String[]{MedAppDbHandler.COLUMN_IMAGEDATA},
				AD_ROW, AdRowArgs(lang, pageId), null, null, null, "1");
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				data = cursor.getBlob(0);
			}
		} finally {
			cursor.close();
			database.close();
		}
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Deletes every ad row. Readers then get "NA" until UpdateAD stores an ad again.
	 */
	public synchronized void RemoveAllADz() {
		database = dbhandler.getWritableDatabase();
		try {
			database.delete(MedAppDbHandler.TABLE_ADZ, null, null);
		} finally {
			database.close();
		}
	}

	/**
	 * Stores the ad for this language and page: updates its row, or inserts one when there is none
	 * (as after RemoveAllADz). A stored image is dropped, since it belongs to the previous URL;
	 * UpdateADImage stores the new one. adz_tab has no column for the action type, and nothing
	 * reads it, so actionType is not stored.
	 */
	public synchronized void UpdateAD(String lang, int pageId, String navUrl, String imageUrl, String actionType) {
		database = dbhandler.getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(MedAppDbHandler.COLUMN_NAVURL, navUrl);
			values.put(MedAppDbHandler.COLUMN_IMAGEURL, imageUrl);
			values.putNull(MedAppDbHandler.COLUMN_IMAGEDATA);
			int rows = database.update(MedAppDbHandler.TABLE_ADZ, values,
					AD_ROW, AdRowArgs(lang, pageId));
			if (rows == 0) {
				long nextId = DatabaseUtils.longForQuery(database,
						"SELECT IFNULL(MAX(" + MedAppDbHandler.COLUMN_ID + "),0)+1 FROM "
								+ MedAppDbHandler.TABLE_ADZ, null);
				values.put(MedAppDbHandler.COLUMN_ID, nextId);
				values.put(MedAppDbHandler.COLUMN_LNG_CODE, lang);
				values.put(MedAppDbHandler.COLUMN_PAGE_ID, pageId);
				database.insert(MedAppDbHandler.TABLE_ADZ, null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Deletes the ad row for this language and page. Readers then get "NA".
	 */
	public synchronized void RemoveAD(String lang, int pageId) {
		database = dbhandler.getWritableDatabase();
		try {
			database.delete(MedAppDbHandler.TABLE_ADZ,
					AD_ROW, AdRowArgs(lang, pageId));
		} finally {
			database.close();
		}
	}

	/**
	 * Stores the downloaded image (PNG bytes) of the ad for this language and page; null clears
	 * it. Nothing changes when the ad has no row.
	 */
	public synchronized void UpdateADImage(String lang, int pageId, byte[] png) {
		database = dbhandler.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			if (png == null) {
				values.putNull(MedAppDbHandler.COLUMN_IMAGEDATA);
			} else {
				values.put(MedAppDbHandler.COLUMN_IMAGEDATA, png);
			}
			database.update(MedAppDbHandler.TABLE_ADZ, values,
					AD_ROW, AdRowArgs(lang, pageId));
		} finally {
			database.close();
		}
	}

	// ------------------------------------------------------------------ content sync

	/**
	 * Empties the content tables (library/cases, topics, subtopics, content pages, translations)
	 * before a sync. Returns false when that fails, and then nothing is deleted.
	 */
	public synchronized boolean ClearContent() {
		database = dbhandler.getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete(MedAppDbHandler.TABLE_LIB_AUDIOS, null, null);
			database.delete(MedAppDbHandler.TABLE_LEARN_TOPICS, null, null);
			database.delete(MedAppDbHandler.TABLE_LEARN_SUBTOPICS, null, null);
			database.delete(MedAppDbHandler.TABLE_CONTENT, null, null);
			database.delete(MedAppDbHandler.TABLE_TRANSLATION, null, null);
			database.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Adds a LIBRARY or CASES entry. path is the waveform drawable name (LIBRARY) or the case image
	 * (CASES); see GetLibAudio.
	 */
	public synchronized void InsertECG(int id, String audioKey, String category, String audioName, String description,
									   String path, int order, int available) {
		ContentValues values = new ContentValues();
		values.put(MedAppDbHandler.COLUMN_ID, id);
		values.put(MedAppDbHandler.COLUMN_AUDIO_KEY, audioKey);
		values.put(MedAppDbHandler.COLUMN_CATEGORY, category);
		values.put(MedAppDbHandler.COLUMN_AUDIO_NAME, audioName);
		values.put(MedAppDbHandler.COLUMN_DESCRIPTION, description);
		values.put(MedAppDbHandler.COLUMN_AUDIO_PATH, path);
		values.put(MedAppDbHandler.COLUMN_ORDER, order);
		values.put(MedAppDbHandler.COLUMN_AVAILABLE, available);
		Insert(MedAppDbHandler.TABLE_LIB_AUDIOS, values);
	}

	public synchronized void InsertLearnTopic(int id, String topicKey, String topic, int order, int available) {
		ContentValues values = new ContentValues();
		values.put(MedAppDbHandler.COLUMN_ID, id);
		values.put(MedAppDbHandler.COLUMN_TOPIC_KEY, topicKey);
		values.put(MedAppDbHandler.COLUMN_TOPIC, topic);
		values.put(MedAppDbHandler.COLUMN_ORDER, order);
		values.put(MedAppDbHandler.COLUMN_AVAILABLE, available);
		Insert(MedAppDbHandler.TABLE_LEARN_TOPICS, values);
	}

	/**
	 * Adds a subtopic. topic is the parent topic's key.
	 */
	public synchronized void InsertLearnSubTopic(int id, String topic, String subTopicKey, String subTopic,
												 String description, int order, int available) {
		ContentValues values = new ContentValues();
		values.put(MedAppDbHandler.COLUMN_ID, id);
		values.put(MedAppDbHandler.COLUMN_TOPIC, topic);
		values.put(MedAppDbHandler.COLUMN_SUBTOPIC_KEY, subTopicKey);
		values.put(MedAppDbHandler.COLUMN_SUBTOPIC, subTopic);
		values.put(MedAppDbHandler.COLUMN_DESCRIPTION, description);
		values.put(MedAppDbHandler.COLUMN_ORDER, order);
		values.put(MedAppDbHandler.COLUMN_AVAILABLE, available);
		Insert(MedAppDbHandler.TABLE_LEARN_SUBTOPICS, values);
	}

	public synchronized void InsertContent(int id, String subTopicKey, String enContent) {
		ContentValues values = new ContentValues();
		values.put(MedAppDbHandler.COLUMN_ID, id);
		values.put(MedAppDbHandler.COLUMN_SUBTOPIC_KEY, subTopicKey);
		values.put(MedAppDbHandler.EN_CONTENT, enContent);
		Insert(MedAppDbHandler.TABLE_CONTENT, values);
	}

	/**
	 * Adds the name and description of a LIBRARY or CASES entry (audioKey) in langCode.
	 */
	public synchronized void InsertTranslation(int id, String audioKey, String langCode, String audioName,
											   String description) {
		ContentValues values = new ContentValues();
		values.put(MedAppDbHandler.COLUMN_ID, id);
		values.put(MedAppDbHandler.COLUMN_AUDIO_KEY, audioKey);
		values.put(MedAppDbHandler.COLUMN_LNG_CODE, langCode);
		values.put(MedAppDbHandler.COLUMN_AUDIO_NAME, audioName);
		values.put(MedAppDbHandler.COLUMN_DESCRIPTION, description);
		Insert(MedAppDbHandler.TABLE_TRANSLATION, values);
	}

	private void Insert(String table, ContentValues values) {
		database = dbhandler.getWritableDatabase();
		try {
			database.insert(table, null, values);
		} finally {
			database.close();
		}
	}

	// ------------------------------------------------------------------ library and cases

	/**
	 * Entries of a category ("LIBRARY" or "CASES") in sort order.
	 * For a language other than "en", name and description come from translation_tab when it has
	 * a row for the entry and language; isTranslated is true for "en" and for those entries.
	 * audioPath is the stored path. audioImagePath is the stored path when it is already an
	 * http(s) URL, otherwise AppConfig.IMG_BASE_PATH + path.
	 */
	public synchronized List<Library> GetLibAudio(String category, String lang) {
		List<Library> lst = new ArrayList<>();
		database = dbhandler.getWritableDatabase();
		Cursor cursor = database.query(MedAppDbHandler.TABLE_LIB_AUDIOS,
				new String[]{MedAppDbHandler.COLUMN_AUDIO_KEY, MedAppDbHandler.COLUMN_AUDIO_NAME,
						MedAppDbHandler.COLUMN_DESCRIPTION, MedAppDbHandler.COLUMN_AUDIO_PATH,
						MedAppDbHandler.COLUMN_AVAILABLE},
				MedAppDbHandler.COLUMN_CATEGORY + "=?", new String[]{String.valueOf(category)},
				null, null, MedAppDbHandler.COLUMN_ORDER);
		try {
			while (cursor.moveToNext()) {
				String audioKey = cursor.getString(0);
				String path = cursor.getString(3);

				Library library = new Library();
				library.setName(cursor.getString(1));
				library.setDescription(cursor.getString(2));
				library.setAudioPath(path);
				library.setAudioImagePath(ImageUrl(path));
				library.setAvailable(cursor.getInt(4));
				library.setTranslated("en".equals(lang));

				if (!"en".equals(lang) && audioKey != null) {
					Cursor tr = database.query(MedAppDbHandler.TABLE_TRANSLATION,
							new String[]{MedAppDbHandler.COLUMN_AUDIO_NAME, MedAppDbHandler.COLUMN_DESCRIPTION},
							MedAppDbHandler.COLUMN_AUDIO_KEY + "=? AND " + MedAppDbHandler.COLUMN_LNG_CODE + "=?",
							new String[]{audioKey, String.valueOf(lang)}, null, null, null, "1");
					try {
						if (tr.moveToFirst()) {
							library.setName(tr.getString(0));
							library.setDescription(tr.getString(1));
							library.setTranslated(true);
						}
					} finally {
						tr.close();
					}
				}
				lst.add(library);
			}
		} finally {
			cursor.close();
			database.close();
		}
		return lst;
	}

	private static String ImageUrl(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return AppConfig.IMG_BASE_PATH + path;
	}

	// ------------------------------------------------------------------ learn

	/**
	 * Topics in sort order, as header rows: sub_topic_key and sub_topic are "NA". The topic
	 * tables have no language column, so lang does not filter.
	 */
	public synchronized List<Learn> GetLibLearnTopic(String lang) {
		List<Learn> lst = new ArrayList<>();
		database = dbhandler.getWritableDatabase();
		Cursor cursor = database.query(MedAppDbHandler.TABLE_LEARN_TOPICS,
				new String[]{MedAppDbHandler.COLUMN_TOPIC_KEY, MedAppDbHandler.COLUMN_TOPIC,
						MedAppDbHandler.COLUMN_AVAILABLE},
				null, null, null, null, MedAppDbHandler.COLUMN_ORDER);
		try {
			while (cursor.moveToNext()) {
				Learn learn = new Learn();
				learn.setTopic_key(cursor.getString(0));
				learn.setTopic(cursor.getString(1));
				learn.setAvailable(cursor.getInt(2));
				learn.setSub_topic_key(NA);
				learn.setSub_topic(NA);
				lst.add(learn);
			}
		} finally {
			cursor.close();
			database.close();
		}
		return lst;
	}

	/**
	 * Subtopics of one topic (by its key) in sort order. lang does not filter (no language
	 * column).
	 */
	public synchronized List<Learn> GetLibLearnSubTopic(String topicKey, String lang) {
		return GetSubTopics(MedAppDbHandler.COLUMN_TOPIC + "=?", new String[]{String.valueOf(topicKey)});
	}

	/**
	 * All subtopics in sort order. lang does not filter (no language column).
	 */
	public synchronized List<Learn> GetLibLearnAllSubTopic(String lang) {
		return GetSubTopics(null, null);
	}

	/**
	 * Subtopic rows: topic and topic_key both hold the stored topic column, the parent's key.
	 */
	private List<Learn> GetSubTopics(String selection, String[] selectionArgs) {
		List<Learn> lst = new ArrayList<>();
		database = dbhandler.getWritableDatabase();
		Cursor cursor = database.query(MedAppDbHandler.TABLE_LEARN_SUBTOPICS,
				new String[]{MedAppDbHandler.COLUMN_TOPIC, MedAppDbHandler.COLUMN_SUBTOPIC_KEY,
						MedAppDbHandler.COLUMN_SUBTOPIC, MedAppDbHandler.COLUMN_AVAILABLE},
				selection, selectionArgs, null, null, MedAppDbHandler.COLUMN_ORDER);
		try {
			while (cursor.moveToNext()) {
				Learn learn = new Learn();
				learn.setTopic(cursor.getString(0));
				learn.setTopic_key(cursor.getString(0));
				learn.setSub_topic_key(cursor.getString(1));
				learn.setSub_topic(cursor.getString(2));
				learn.setAvailable(cursor.getInt(3));
				lst.add(learn);
			}
		} finally {
			cursor.close();
			database.close();
		}
		return lst;
	}

	/**
	 * Key of the subtopic with this display name, "NA" when there is none. lang does not filter
	 * (no language column).
	 */
	public synchronized String GetSubTopicKey(String subTopic, String lang) {
		return GetFirstString(MedAppDbHandler.TABLE_LEARN_SUBTOPICS, MedAppDbHandler.COLUMN_SUBTOPIC_KEY,
				MedAppDbHandler.COLUMN_SUBTOPIC + "=?", new String[]{String.valueOf(subTopic)},
				MedAppDbHandler.COLUMN_ORDER, NA);
	}

	/**
	 * The subtopic's available column as a String ("1" open, "0" locked); "0" when no subtopic
	 * has this key and name.
	 */
	public synchronized String GetSTAvailable(String subTopicKey, String subTopic) {
		database = dbhandler.getWritableDatabase();
		String available = "0";
		Cursor cursor = database.query(MedAppDbHandler.TABLE_LEARN_SUBTOPICS,
				new String[]{MedAppDbHandler.COLUMN_AVAILABLE},
				MedAppDbHandler.COLUMN_SUBTOPIC_KEY + "=? AND " + MedAppDbHandler.COLUMN_SUBTOPIC + "=?",
				new String[]{String.valueOf(subTopicKey), String.valueOf(subTopic)}, null, null, null, "1");
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				available = String.valueOf(cursor.getInt(0));
			}
		} finally {
			cursor.close();
			database.close();
		}
		return available;
	}

	/**
	 * The HTML page of a subtopic, "" when there is none.
	 */
	public synchronized String GetContentData(String subTopicKey) {
		return GetFirstString(MedAppDbHandler.TABLE_CONTENT, MedAppDbHandler.EN_CONTENT,
				MedAppDbHandler.COLUMN_SUBTOPIC_KEY + "=?", new String[]{String.valueOf(subTopicKey)}, null, "");
	}
}

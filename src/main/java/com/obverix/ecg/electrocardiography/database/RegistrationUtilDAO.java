/*
 * Reads and writes the single user record kept in the registration table of MedAppDbHandler's
 * database. Each method opens a writable handle, runs its SQL and closes the handle before
 * returning, so the methods can be called in any order. Register replaces the record, UpdateInfo
 * edits it, and ClearRegistration removes it. GetUser, isRegistered, GetHash and GetEmail read it
 * back, and each returns a default when the table is empty.
 */
package com.obverix.ecg.electrocardiography.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obverix.ecg.electrocardiography.objects.User;

/**
 * Local DB operation.
 * 
 */
public class RegistrationUtilDAO {
	/**
	 * The helper is created once per DAO. The database field is reassigned by every method and
	 * closed before the method returns, so between calls it holds a closed handle.
	 */
	SQLiteOpenHelper dbhandler;
	SQLiteDatabase database;

	public RegistrationUtilDAO(Context context) {
		dbhandler = new MedAppDbHandler(context);
	}

	/**
	 * Register info into local DB
	 * 
	 * @param user
	 */
	public void Register(User user) {
		// The table is cleared before the insert, so after Register it holds exactly one row, or
		// none if the insert fails.
		database = dbhandler.getWritableDatabase();
		database.execSQL("DELETE FROM " + MedAppDbHandler.TABLE_REGISTRATION);
		ContentValues insertValues = new ContentValues();

		// Store that the user is registered and not a premium user
		insertValues.put(MedAppDbHandler.COLUMN_REGISTERD, 1);
		insertValues.put(MedAppDbHandler.COLUMN_PREMIUM, 0);
		// The "0" placed here is replaced by the put of the user's hash further down, because a
		// later put on the same key overwrites the earlier one.
		insertValues.put(MedAppDbHandler.COLUMN_HASH, "0");

		insertValues.put(MedAppDbHandler.COLUMN_FIRST_NAME,
				user.GetFirstName());
		insertValues.put(MedAppDbHandler.COLUMN_LAST_NAME, user.GetLastName());
		insertValues.put(MedAppDbHandler.COLUMN_GENDER, user.GetGender());
		insertValues.put(MedAppDbHandler.COLUMN_COUNTRY, user.GetCountry());
		insertValues
				.put(MedAppDbHandler.COLUMN_PROFESSION, user.GetProfession());
		insertValues.put(MedAppDbHandler.COLUMN_EMAIL, user.GetEmail());
		insertValues.put(MedAppDbHandler.COLUMN_MOBILE, user.GetMobile());

		insertValues.put(MedAppDbHandler.COLUMN_HASH, user.GetHash());
		// The row id returned by insert, which is -1 on failure, is ignored.
		database.insert(MedAppDbHandler.TABLE_REGISTRATION, null, insertValues);
		database.close();
	}

	/**
	 * Update info.
	 * 
	 * @param user
	 */
	public void UpdateInfo(User user) {
		// The update has no WHERE clause, so it changes every row. Gender, email, hash and the
		// registered and premium flags stay as they are. With an empty table, nothing is written.
		database = dbhandler.getWritableDatabase();
		database.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put(MedAppDbHandler.COLUMN_FIRST_NAME, user.GetFirstName());
			values.put(MedAppDbHandler.COLUMN_LAST_NAME, user.GetLastName());
			values.put(MedAppDbHandler.COLUMN_COUNTRY, user.GetCountry());
			values.put(MedAppDbHandler.COLUMN_PROFESSION, user.GetProfession());
			values.put(MedAppDbHandler.COLUMN_MOBILE, user.GetMobile());

			database.update(MedAppDbHandler.TABLE_REGISTRATION, values,
					null, null);

			database.setTransactionSuccessful();
			
		} finally {
			// If setTransactionSuccessful was not reached, endTransaction rolls the update back.
			// Because this runs in finally, the handle is closed even when update throws.
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Get the user
	 * 
	 * @return
	 */
	public User GetUser() {
		database = dbhandler.getWritableDatabase();
		User user = new User();

		String query = "SELECT * FROM " + MedAppDbHandler.TABLE_REGISTRATION;
		Cursor cursor = database.rawQuery(query, null);
		int count = cursor.getCount();
		// Only the first row is read. With an empty table the method returns a freshly constructed
		// User on which no setter has been called.
		if (count > 0 && cursor.moveToNext()) {
			user.SetFirstName(cursor.getString(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_FIRST_NAME)));
			user.SetLastName(cursor.getString(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_LAST_NAME)));
			user.SetGender(cursor.getString(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_GENDER)));
			user.SetCountry(cursor.getString(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_COUNTRY)));
			user.SetProfession(cursor.getString(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_PROFESSION)));
			user.SetEmail(cursor.getString(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_EMAIL)));
			user.SetMobile(cursor.getString(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_MOBILE)));

			// Premium is copied into the User, but the registered flag and the hash are not.
			user.SetPremium(cursor.getInt(cursor
					.getColumnIndex(MedAppDbHandler.COLUMN_PREMIUM)));
		}
		cursor.close();
		database.close();
		return user;
	}

	/**
	 * Clear local DB registdata
	 */
	public void ClearRegistration() {
		database = dbhandler.getWritableDatabase();
		database.beginTransaction();

		try {
			// With no WHERE clause every row is removed, so afterwards isRegistered returns false
			// and GetHash and GetEmail return "0".
			database.delete(MedAppDbHandler.TABLE_REGISTRATION, null, null);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Is registered or not.
	 * 
	 * @return
	 */
	public boolean isRegistered() {
		database = dbhandler.getWritableDatabase();
		// The query selects only the constant 1, so the cursor count equals the number of rows
		// with registered=1.
		String query = "SELECT 1 FROM " + MedAppDbHandler.TABLE_REGISTRATION
				+ " WHERE " + MedAppDbHandler.COLUMN_REGISTERD + "=1";
		Cursor cursor = database.rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			database.close();
			return true;
		} else {
			database.close();
			return false;
		}
	}

	/**
	 * Get user Hash.
	 * 
	 * @return
	 */
	public String GetHash() {
		database = dbhandler.getWritableDatabase();
		String query = "SELECT " + MedAppDbHandler.COLUMN_HASH + " FROM "
				+ MedAppDbHandler.TABLE_REGISTRATION;
		Cursor cursor = database.rawQuery(query, null);
		int count = cursor.getCount();
		// "0" is returned when the table is empty. With several rows, the loop leaves the value
		// from the last row.
		String hash = "0";
		if (count > 0) {
			while (cursor.moveToNext()) {
				hash = cursor.getString(cursor
						.getColumnIndex(MedAppDbHandler.COLUMN_HASH));
			}
		}
		cursor.close();
		database.close();
		return hash;
	}

	/**
	 * Get user email.
	 * 
	 * @return
	 */
	public String GetEmail() {
		database = dbhandler.getWritableDatabase();
		String query = "SELECT " + MedAppDbHandler.COLUMN_EMAIL + " FROM "
				+ MedAppDbHandler.TABLE_REGISTRATION;
		Cursor cursor = database.rawQuery(query, null);
		int count = cursor.getCount();
		// Like GetHash, this returns "0" for an empty table and the last row's email otherwise.
		String email = "0";
		if (count > 0) {
			while (cursor.moveToNext()) {
				email = cursor.getString(cursor
						.getColumnIndex(MedAppDbHandler.COLUMN_EMAIL));
			}
		}
		cursor.close();
		database.close();
		return email;
	}
}

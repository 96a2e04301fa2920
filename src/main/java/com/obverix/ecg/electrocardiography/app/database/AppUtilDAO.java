/*
 * Reads and writes the tables defined by AppMedAppDbHandler through one writable SQLiteDatabase
 * that the constructor opens and every method shares. The Add and Insert methods each append one
 * row from plain values, and ClearContent empties all five tables. The Get methods run a query,
 * walk the cursor and turn each row into a Case, Learn, Library or LearnItem, mapping integer
 * flags to booleans. Lists come back sorted by ecg_order ascending and are empty rather than null
 * when nothing matches. Calling close releases the connection, after which open must run again
 * before any query.
 */
package com.obverix.ecg.electrocardiography.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.objects.Case;
import com.obverix.ecg.electrocardiography.app.objects.Learn;
import com.obverix.ecg.electrocardiography.app.objects.LearnItem;
import com.obverix.ecg.electrocardiography.app.objects.Library;

import java.util.ArrayList;

public class AppUtilDAO {
	
	//Database fields
	SQLiteDatabase db;
	SQLiteOpenHelper dbhandler;


    public AppUtilDAO(Context ctx)
    {
        dbhandler = new AppMedAppDbHandler(ctx);
        // Opening here means the first construction creates or upgrades the schema through the
        // handler's onCreate or onUpgrade before any method runs.
        open();
    }

	public void open() {
		db = dbhandler.getWritableDatabase();
	}
	
	public void close() {
		// Closing the helper also closes the database held in db, so later calls fail unless open
		// is called first.
		dbhandler.close();
	}
	
	/**
	 * Returns the content of the first style row whose title equals the argument, or null when
	 * none matches. Titles are not unique, so for a title inserted twice the result is whichever
	 * matching row SQLite returns first.
	 */
	public String GetStyleSheet(String title)
    {
        String style=null;

        String sql="SELECT content FROM "+AppMedAppDbHandler.TABLE_STYLE+
                " WHERE title=?";
        // The title is passed as a bound argument rather than pasted into the SQL. String.valueOf
        // turns a null title into the text "null", so the query then looks for that literal title.
        Cursor cursor =db.rawQuery(sql,new String[]{String.valueOf(title)});

        if(cursor.getCount()>0)
        {

            while (cursor.moveToNext())
            {
                style=cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_CONTENT));
                // The break stops the loop after the first row, so at most one value is read.
                break;

            }
        }
        cursor.close();
        return style;
    }

    /**
     * Each call adds a new row, even for a title that is already present; it does not replace an
     * existing style.
     */
    public void InsertStyleSheet(String title,String content)
    {
        ContentValues values=new ContentValues();
        values.put(AppMedAppDbHandler.COLUMN_TITLE,title);
        values.put(AppMedAppDbHandler.COLUMN_CONTENT,content);
        db.insert(AppMedAppDbHandler.TABLE_STYLE,null,values);
    }

    /**
     * Appends one case row; is_free, offered and promotion are stored as given and read back as
     * true for any nonzero value.
     */
    public void AddCase(int id,String name,String desc,String imgpath,int order,int is_free,int offered,int promotion)
    {
        ContentValues values=new ContentValues();
        values.put(AppMedAppDbHandler.COLUMN_ID,id);
        values.put(AppMedAppDbHandler.COLUMN_NAME,name);
        values.put(AppMedAppDbHandler.COLUMN_DESCRIPTION,desc);
        values.put(AppMedAppDbHandler.COLUMN_IMG_PATH,imgpath);
        values.put(AppMedAppDbHandler.COLUMN_ORDER,order);
        values.put(AppMedAppDbHandler.COLUMN_FREE,is_free);
        values.put(AppMedAppDbHandler.COLUMN_OFFERED,offered);
        values.put(AppMedAppDbHandler.COLUMN_PROMOTION,promotion);
        db.insert(AppMedAppDbHandler.TABLE_CASE,null,values);
    }


    /**
     * Appends a learn group; learn items carry its id in their own id column to belong to it.
     */
    public void AddLearn(int id,String lib_name,int order)
    {
        ContentValues values=new ContentValues();
        values.put(AppMedAppDbHandler.COLUMN_ID,id);
        values.put(AppMedAppDbHandler.COLUMN_LEARN_NAME,lib_name);
        values.put(AppMedAppDbHandler.COLUMN_ORDER,order);
        db.insert(AppMedAppDbHandler.TABLE_LEARN,null,values);
    }
    /**
     * The id must match an existing learn group's id, or the row never appears in the Get queries,
     * which inner-join on that id. The itemId value tells the item apart within its group.
     */
    public void AddLearnItem(int id,int itemId,String name,String content,int order,int is_free,int offered,int promotion)
    {
        ContentValues values=new ContentValues();
        values.put(AppMedAppDbHandler.COLUMN_ID,id);
        values.put(AppMedAppDbHandler.COLUMN_ITEM_ID,itemId);        
        values.put(AppMedAppDbHandler.COLUMN_NAME,name);
        values.put(AppMedAppDbHandler.COLUMN_CONTENT,content);
        values.put(AppMedAppDbHandler.COLUMN_ORDER,order);
        values.put(AppMedAppDbHandler.COLUMN_FREE,is_free);
        values.put(AppMedAppDbHandler.COLUMN_OFFERED,offered);
        values.put(AppMedAppDbHandler.COLUMN_PROMOTION,promotion);
        db.insert(AppMedAppDbHandler.TABLE_LEARN_ITEM,null,values);
    }
    

    public void AddLibrary(int id,String name,String desc,int order,int is_free,int offered,int promotion)
    {
        ContentValues values=new ContentValues();
        values.put(AppMedAppDbHandler.COLUMN_ID,id);
        values.put(AppMedAppDbHandler.COLUMN_NAME,name);
        values.put(AppMedAppDbHandler.COLUMN_DESCRIPTION,desc);
        values.put(AppMedAppDbHandler.COLUMN_ORDER,order);
        values.put(AppMedAppDbHandler.COLUMN_FREE,is_free);
        values.put(AppMedAppDbHandler.COLUMN_OFFERED,offered);
        values.put(AppMedAppDbHandler.COLUMN_PROMOTION,promotion);
        db.insert(AppMedAppDbHandler.TABLE_LIBRARY,null,values);
    }


    /**
     * Builds one Case per row of case_tab in ecg_order. Columns are read by name, which works
     * because the SELECT list keeps the plain column names.
     */
    public ArrayList<Case> GetCaseLst()
    {
        ArrayList<Case> list=new ArrayList<Case>();

        String sql="SELECT c.id,c.name,c.description,c.img_path,c.is_free,c.offered,c.promotion FROM "+AppMedAppDbHandler.TABLE_CASE+
                " c  ORDER BY "+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        Cursor cursor =db.rawQuery(sql,null);

        if(cursor.getCount()>0)
        {

            while (cursor.moveToNext())
            {
                Case obj=new Case();
                obj.setId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ID)));
                obj.setName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_NAME)));
                obj.setDescription(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_DESCRIPTION)));
                // The stored img_path is appended to AppConfig.IMG_BASE_PATH. A NULL column comes
                // back as null from getString, and Java concatenation then appends the text
                // "null".
                obj.setWaveImagePath(AppConfig.IMG_BASE_PATH+cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_IMG_PATH)));
                // Any nonzero value counts as true, so 1 and 2 both give setFree(true); only 0
                // gives false.
                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_FREE))==0)
                    obj.setFree(false);
                else
                    obj.setFree(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_OFFERED))==0)
                    obj.setOffered(false);
                else
                    obj.setOffered(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_PROMOTION))==0)
                    obj.setPromotion(false);
                else
                    obj.setPromotion(true);

                list.add(obj);

            }
        }
        cursor.close();
        return list;
    }


    /**
     * Only id and lib_name are read; the group's name comes from the lib_name column, not from
     * name.
     */
    public ArrayList<Learn> GetLearnLst()
    {
        ArrayList<Learn> list=new ArrayList<Learn>();

        String sql="SELECT l.id,l.lib_name FROM "+AppMedAppDbHandler.TABLE_LEARN+
                " l  ORDER BY "+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        Cursor cursor =db.rawQuery(sql,null);

        if(cursor.getCount()>0)
        {

            while (cursor.moveToNext())
            {
                Learn learn=new Learn();
                learn.setId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ID)));
                learn.setName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_LEARN_NAME)));

                list.add(learn);

            }
        }
        cursor.close();
        return list;
    }

    public ArrayList<Library> GetLibraryLst()
    {
        ArrayList<Library> list=new ArrayList<Library>();

        String sql="SELECT l.id,l.name,l.description,l.is_free,l.offered,l.promotion FROM "+AppMedAppDbHandler.TABLE_LIBRARY+
                " l  ORDER BY "+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        Cursor cursor =db.rawQuery(sql,null);

        if(cursor.getCount()>0)
        {

            while (cursor.moveToNext())
            {
                Library library=new Library();
                library.setId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ID)));
                library.setName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_NAME)));
                library.setDescription(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_DESCRIPTION)));
                // The wave image path is not stored but derived from the id, so a library with id
                // 7 gets "lib_7".
                library.setWaveImagePath("lib_"+library.getId());
                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_FREE))==0)
                    library.setFree(false);
                else
                    library.setFree(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_OFFERED))==0)
                    library.setOffered(false);
                else
                    library.setOffered(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_PROMOTION))==0)
                    library.setPromotion(false);
                else
                    library.setPromotion(true);

                list.add(library);

            }
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the items of one learn group in ecg_order, each tagged with the group's lib_name
     * taken from the join.
     */
    public ArrayList<LearnItem> GetLearnItemLst(int id)
    {
        ArrayList<LearnItem> list=new ArrayList<LearnItem>();


        // The inner join drops items whose id has no learn_tab row. Only li.id is selected, so the
        // name id in getColumnIndex resolves to the item's column. A learn row stored twice with
        // the same id would repeat each matching item once per copy.
        String sql="SELECT li.id,li.item_id,l.lib_name,li.name,li.content,li.is_free,li.offered,li.promotion FROM "+AppMedAppDbHandler.TABLE_LEARN+
                " l,"+AppMedAppDbHandler.TABLE_LEARN_ITEM+" li WHERE l.id=li."+AppMedAppDbHandler.COLUMN_ID+" AND li."+AppMedAppDbHandler.COLUMN_ID+"="+id+
                "   ORDER BY li."+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        Cursor cursor =db.rawQuery(sql,null);

        if(cursor.getCount()>0)
        {

            while (cursor.moveToNext())
            {
                LearnItem learnItem=new LearnItem();
                learnItem.setId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ID)));
                learnItem.setItemId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ITEM_ID)));
                learnItem.setLearnName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_LEARN_NAME)));
                learnItem.setName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_NAME)));
                learnItem.setContent(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_CONTENT)));
                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_FREE))==0)
                    learnItem.setFree(false);
                else
                    learnItem.setFree(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_OFFERED))==0)
                    learnItem.setOffered(false);
                else
                    learnItem.setOffered(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_PROMOTION))==0)
                    learnItem.setPromotion(false);
                else
                    learnItem.setPromotion(true);

                list.add(learnItem);

            }
        }
        cursor.close();
        return list;
    }

    /**
     * Uses the same mapping as the filtered version, but across all learn groups. Items are
     * ordered only by their own ecg_order, so items of different groups interleave when their
     * order values overlap.
     */
    public ArrayList<LearnItem> GetLearnItemLst()
    {
        ArrayList<LearnItem> list=new ArrayList<LearnItem>();


        String sql="SELECT li.id,li.item_id,l.lib_name,li.name,li.content,li.is_free,li.offered,li.promotion FROM "+AppMedAppDbHandler.TABLE_LEARN+
                " l,"+AppMedAppDbHandler.TABLE_LEARN_ITEM+" li WHERE l.id=li."+AppMedAppDbHandler.COLUMN_ID+
                "  ORDER BY li."+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        Cursor cursor =db.rawQuery(sql,null);

        if(cursor.getCount()>0)
        {

            while (cursor.moveToNext())
            {
                LearnItem learnItem=new LearnItem();
                learnItem.setId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ID)));
                learnItem.setItemId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ITEM_ID)));
                learnItem.setLearnName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_LEARN_NAME)));
                learnItem.setName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_NAME)));
                learnItem.setContent(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_CONTENT)));
                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_FREE))==0)
                    learnItem.setFree(false);
                else
                    learnItem.setFree(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_OFFERED))==0)
                    learnItem.setOffered(false);
                else
                    learnItem.setOffered(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_PROMOTION))==0)
                    learnItem.setPromotion(false);
                else
                    learnItem.setPromotion(true);

                list.add(learnItem);

            }
        }
        cursor.close();
        return list;
    }

    /**
     * Looks up a single item by group id and item id. When nothing matches, the LearnItem created
     * first is returned with no fields set, so callers get an empty object rather than null.
     */
    public LearnItem GetLearnItem(int id,int itemId)
    {
        LearnItem learnItem=new LearnItem();

        String sql="SELECT li.id,li.item_id,l.lib_name,li.name,li.content,li.is_free,li.offered,li.promotion FROM "+AppMedAppDbHandler.TABLE_LEARN+
                " l,"+AppMedAppDbHandler.TABLE_LEARN_ITEM+" li WHERE l.id=li."+AppMedAppDbHandler.COLUMN_ID+" AND li."+AppMedAppDbHandler.COLUMN_ID+"="+id+" AND li."+AppMedAppDbHandler.COLUMN_ITEM_ID+"="+itemId+
                "   ORDER BY li."+AppMedAppDbHandler.COLUMN_ORDER+" ASC";
        Cursor cursor =db.rawQuery(sql,null);

        if(cursor.getCount()>0)
        {

            // If several rows match, each pass replaces learnItem, so the last row in ascending
            // ecg_order is the one returned.
            while (cursor.moveToNext())
            {
                learnItem=new LearnItem();
                learnItem.setId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ID)));
                learnItem.setItemId(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_ITEM_ID)));
                learnItem.setLearnName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_LEARN_NAME)));
                learnItem.setName(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_NAME)));
                learnItem.setContent(cursor.getString(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_CONTENT)));
                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_FREE))==0)
                    learnItem.setFree(false);
                else
                    learnItem.setFree(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_OFFERED))==0)
                    learnItem.setOffered(false);
                else
                    learnItem.setOffered(true);

                if(cursor.getInt(cursor.getColumnIndex(AppMedAppDbHandler.COLUMN_PROMOTION))==0)
                    learnItem.setPromotion(false);
                else
                    learnItem.setPromotion(true);

            }
        }
        cursor.close();
        return learnItem;
    }


    /**
     * Empties all five tables but keeps their schema. Returns true when every DELETE ran, and
     * false as soon as one throws.
     */
    public boolean ClearContent()
    {
        try
        {
            // The deletes are not wrapped in a transaction, so when one fails, the tables cleared
            // before it stay empty.
            db.execSQL("DELETE FROM "+AppMedAppDbHandler.TABLE_STYLE);
            db.execSQL("DELETE FROM "+AppMedAppDbHandler.TABLE_CASE);
            db.execSQL("DELETE FROM "+AppMedAppDbHandler.TABLE_LIBRARY);
            db.execSQL("DELETE FROM "+AppMedAppDbHandler.TABLE_LEARN);
            db.execSQL("DELETE FROM "+AppMedAppDbHandler.TABLE_LEARN_ITEM);

            return  true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

	
}

/*
 * Stores and reads the screen button's shortcut entries in the SQLite table that BTNDataHelper
 * defines. Each method opens its own database from the helper and closes it before returning, so
 * no connection is held between calls. Rows are addressed only by their integer index column:
 * insert adds a row, and update and delete match on that value. query rebuilds ShortcutInfo
 * objects from every row.
 */
package com.belvetra.screenbutton.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvetra.utils.ShortcutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：基础数据接口
 */
public class BTNDataBase {

    private static final int ITEM_SIZE = 8;
    private BTNDataHelper mHelper = null;
    private Context mContext = null;
    private final static String TAG = "BTNDataBase";

    public BTNDataBase(Context context) {
        mContext = context;
        mHelper = new BTNDataHelper(mContext);
    }

    public void insert(ShortcutInfo info, int index) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BTNDataHelper.INDEX, index);
        cv.put(BTNDataHelper.TITLE, info.getTitle());
        cv.put(BTNDataHelper.PACKAGENAME, info.getPackagName());
        cv.put(BTNDataHelper.CLASSNAME, info.getClazzName());
        db.insert(BTNDataHelper.TAB_SHORTCUT, null, cv);
        db.close();
    }

    public void update(ShortcutInfo info, int index) {
        SQLiteDatabase db = mHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(BTNDataHelper.INDEX, index);
        cv.put(BTNDataHelper.TITLE, info.getTitle());
        cv.put(BTNDataHelper.PACKAGENAME, info.getPackagName());
        cv.put(BTNDataHelper.CLASSNAME, info.getClazzName());

        // The index is concatenated straight into the clause. The column has no key or unique
        // constraint, so if two rows were inserted with the same index, both are rewritten here.
        String where = BTNDataHelper.INDEX + "=" + index;
        db.update(BTNDataHelper.TAB_SHORTCUT, cv, where, null);
        db.close();
    }

    public void delete(ShortcutInfo info, int index) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String where = BTNDataHelper.INDEX + "=" + index;
        db.delete(BTNDataHelper.TAB_SHORTCUT, where, null);
        db.close();
    }

	public List<ShortcutInfo> query() {
		SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query(BTNDataHelper.TAB_SHORTCUT,
                new String[] { BTNDataHelper.INDEX,
                        BTNDataHelper.TITLE, BTNDataHelper.PACKAGENAME,
                        BTNDataHelper.CLASSNAME }, null, null, null, null,
                null);

        // Stays null when the cursor has no first row, so callers get null rather than an empty
        // list for an empty table.
        List<ShortcutInfo> func_list = null;
        if (cursor.moveToFirst()) {
            func_list = new ArrayList<ShortcutInfo>();
            do {
                ShortcutInfo item = new ShortcutInfo();
                int thisIndex = cursor.getInt(cursor
                        .getColumnIndex(BTNDataHelper.INDEX));
                item.setIndex(thisIndex);
                // Positions 1 to 3 depend on the projection order above (INDEX, TITLE,
                // PACKAGENAME, CLASSNAME); reordering that array would swap these fields.
                item.setTitle(cursor.getString(1));
                item.setPackageName(cursor.getString(2));
                item.setClassName(cursor.getString(3));
                // These three calls run only after the package and class names have been stored on
                // the item.
                item.setComponentName();
                item.setIntent();
                item.findIcon(mContext);
				func_list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return func_list;
	}
}

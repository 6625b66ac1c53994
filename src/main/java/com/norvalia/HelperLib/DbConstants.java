/*
 * Owns the app's SQLite file and the SQL that reads and writes it. onCreate makes the operator,
 * member, state and payment-mode tables the first time the file is opened. The read methods return
 * raw cursors that the caller owns and must close. The write methods either append rows or replace
 * a table's contents inside one transaction. Table and column names are joined into the SQL text
 * as they are, and only values are bound as arguments.
 */
package com.norvalia.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvalia.beans.StateItem;

import java.util.ArrayList;

/**
 * The app's local SQLite database: operators and services, members, states and payment modes,
 * filled from the server at start-up and read by the screens.
 */
public class DbConstants extends SQLiteOpenHelper {

    /**
     * Every query method splices its table argument straight into the SQL string, so callers pass
     * these constants rather than free text.
     */
    public static final String OPERATOR_TABLE = "OperatorList";
    public static final String MEMBER_TABLE = "MemberList";
    public static final String STATE_TABLE = "StateList";
    public static final String PAYMENT_MODE_TABLE = "PaymentMode";
    public static final String BANK_TABLE = "BankList";

    public DbConstants(Context context) {
        // SQLiteOpenHelper runs onCreate only when this file does not exist yet. A higher version
        // number than 1 calls onUpgrade instead.
        super(context, "elneno.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + OPERATOR_TABLE + " (OperatorID TEXT, ServiceName TEXT, SMSCode TEXT, ServiceID TEXT,"
                + " UBServices INTEGER, ServiceMode TEXT, PLANS_LINK TEXT, Remarks TEXT, ServiceType TEXT)");
        db.execSQL("CREATE TABLE " + MEMBER_TABLE + " (MemberName TEXT, MemberCode TEXT, MemberId TEXT, FirmName TEXT,"
                + " MobileNumber TEXT, Commision TEXT, Balance TEXT, DMRBal TEXT)");
        // The state id goes into the column named MemberId; insertStates writes
        // StateItem.getStateId() there.
        db.execSQL("CREATE TABLE " + STATE_TABLE + " (MemberId INTEGER, STATE_NAME TEXT)");
        db.execSQL("CREATE TABLE " + PAYMENT_MODE_TABLE + " (ID INTEGER, PaymentMode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Rows whose ServiceType is one of the comma-separated types, e.g. "1,2,3". */
    public Cursor getOperatorsByType(String table, String types) {
        // Example: for types "1, 2 ,3", the split and trim give {"1","2","3"} and marks becomes
        // "?,?,?", so the query reads IN (?,?,?). An empty string splits to {""}, giving one "?"
        // that matches only an empty ServiceType.
        String[] args = types.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].trim();
            marks.append(i == 0 ? "?" : ",?");
        }
        // Each type is bound as text, so ServiceType is compared against the trimmed strings.
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE ServiceType IN (" + marks + ")", args);
    }

    public Cursor getRowsWhere(String table, String column, String value) {
        // Only the value is bound; the column name is spliced in, so it must be a real column of
        // the table.
        return getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + column + " = ?", new String[]{value});
    }

    public Cursor getAllRows(String table) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
    }

    /** Members whose firm name, name or mobile number contains the keyword. */
    public Cursor searchRows(String keyword, String table) {
        // The keyword is not escaped, so a % or _ inside it acts as a LIKE wildcard. An empty
        // keyword gives "%%", which matches every row where any of the three columns is non-null.
        String like = "%" + keyword + "%";
        // The table must have FirmName, MemberName and MobileNumber columns, as MEMBER_TABLE has.
        return getReadableDatabase().rawQuery("SELECT * FROM " + table
                + " WHERE FirmName LIKE ? OR MemberName LIKE ? OR MobileNumber LIKE ?", new String[]{like, like, like});
    }

    public Cursor query(String sql) {
        // Runs the statement exactly as given, with no bound arguments.
        return getReadableDatabase().rawQuery(sql, null);
    }

    public void deleteAll(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public void insertStates(String table, ArrayList<StateItem> states) {
        // The table is not cleared first and no transaction is used, so each insert commits on its
        // own. Calling this twice without deleteAll stores every state twice.
        SQLiteDatabase db = getWritableDatabase();
        for (StateItem state : states) {
            ContentValues values = new ContentValues();
            values.put("MemberId", state.getStateId());
            values.put("STATE_NAME", state.getStateName());
            db.insert(table, null, values);
        }
    }

    /** Replaces the table's rows with the given ones. */
    public void replaceRows(String table, ArrayList<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls everything back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (ContentValues row : rows) {
                // db.insert reports a failed row by returning -1, not by throwing, so one bad row
                // is skipped without undoing the rest.
                db.insert(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

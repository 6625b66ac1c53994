/*
 * Stores the transfer bank list in one SQLite table named by DbConstants.BANK_TABLE. saveBankList
 * only appends rows and clearBankList deletes every row, so a refresh that should not duplicate
 * banks calls clear and then save. queryBankList returns an open Cursor, which the caller has to
 * close.
 */
package com.solritra.ekomoneytransfer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvalia.HelperLib.DbConstants;
import com.solritra.ekomoneytransfer.model.BankItem;

import java.util.ArrayList;

/** The money-transfer module's own database: the bank list, kept between visits. */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Schema version 1; because onUpgrade does nothing, raising the version would leave the
        // existing table as it is.
        super(context, "ekomoneytransfer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The IFSCStatus column holds the value of getIfscCode, and ACC_VER holds
        // getAccVerification.
        db.execSQL("CREATE TABLE " + DbConstants.BANK_TABLE + " (BankID INTEGER, BankName TEXT, IFSCStatus TEXT, ACC_VER INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor queryBankList(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public void clearBankList(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /**
     * Inserts each bank on its own, without a transaction; an empty list writes nothing.
     */
    public void saveBankList(String table, ArrayList<BankItem> banks) {
        SQLiteDatabase db = getWritableDatabase();
        for (BankItem bank : banks) {
            ContentValues values = new ContentValues();
            values.put("BankID", bank.getBankId());
            values.put("BankName", bank.getBankName());
            values.put("IFSCStatus", bank.getIfscCode());
            values.put("ACC_VER", bank.getAccVerification());
            db.insert(table, null, values);
        }
    }
}

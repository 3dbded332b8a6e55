/*
 * Reads and writes Interaction records in the Interactions table of the database that
 * MySQLiteHelper manages. open() must run first, because it sets the shared database field that
 * the read, write and delete methods all use. saveInteraction closes that database afterwards, so
 * any later call needs open() again. Writes turn an Interaction into ContentValues through
 * assignValuesWithInteraction and stamp the current time as its date. Reads map a cursor row back
 * through cursorToInteraction, so both directions share the MySQLiteHelper column names and the
 * DateHelpers date text format.
 */
package com.draritra.hdrouter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.model.Interaction;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class InteractionDataSource {
	/**
	 * Null until open() runs; every data method uses it directly and needs open() to have been
	 * called first.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public InteractionDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public void saveInteraction(Interaction interaction) {
		ContentValues values = new ContentValues();
		Calendar c = Calendar.getInstance();
		// The stored date is always the moment of saving, not any date already on the object, and
		// the caller's Interaction is changed as well.
		interaction.setDate(c.getTime());

        // The caller supplies the id; nothing is generated here. Interactions._id is the primary
        // key, so inserting an id that already exists breaks the constraint and insert returns -1
        // instead of adding a row.
        values.put(MySQLiteHelper.COLUMN_ID, interaction.getId());
		values = this.assignValuesWithInteraction(values, interaction);

		database.insert(MySQLiteHelper.TABLE_INTERACTIONS, null, values);
		
		// The database is closed after every insert, so open() must be called again before any
		// further use of this instance.
		database.close();
	}
	
	public void updateInteraction(Interaction interaction) {
		ContentValues values = new ContentValues();
		Calendar c = Calendar.getInstance();
		// As in saveInteraction, the date becomes the time of this update and is also written back
		// into the caller's object.
		interaction.setDate(c.getTime());
		values = this.assignValuesWithInteraction(values, interaction);
		
		String[] whereArgs = new String[1];
		whereArgs[0] = interaction.getId().toString();
		// Matches the row through a bound parameter, and the id is not part of values, so only the
		// data columns and date change. An id with no row updates nothing.
		database.update(MySQLiteHelper.TABLE_INTERACTIONS, values, MySQLiteHelper.COLUMN_ID + "=?", whereArgs);
	}
    
    public void deleteInteraction(Interaction interaction) {
        Log.d("InteractionDatasource", "Borrando la interaci\u00c3\u00b3n: " + interaction.getId());
        // Because _id is the primary key, this removes at most one row and removes nothing for an
        // unknown id. A null id throws before the delete runs.
        database.delete(MySQLiteHelper.TABLE_INTERACTIONS, MySQLiteHelper.COLUMN_ID
        + "=" + interaction.getId().toString(), null);
    }    

	/**
	 * Expects a row with this id to exist. With no match, moveToFirst leaves the cursor before the
	 * first row, and reading its columns fails; the cursor is closed either way.
	 */
	public Interaction getInteractionWithId(Integer interactionID) {

		// Asks for every column in allColumnsInteraction on the one row whose _id equals the given
		// id.
		Cursor cursor = database.query(MySQLiteHelper.TABLE_INTERACTIONS,
				MySQLiteHelper.allColumnsInteraction, MySQLiteHelper.COLUMN_ID + " = " + interactionID.toString(), null,
				null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

		Interaction interaction;
		try {
			interaction = this.cursorToInteraction(cursor);
		} finally {
			cursor.close();
		}

		return interaction;
	}

	private Interaction cursorToInteraction(Cursor cursor) {
		Interaction interaction = new Interaction();
		String columName = "";
		// Walks the cursor's own column names rather than a fixed list. Columns not matched below
		// are ignored, and a field whose column is absent keeps the value of a new Interaction.
		List<String> columNames = Arrays.asList(cursor.getColumnNames());

		Iterator<String> iter = columNames.iterator();
		while (iter.hasNext()) {
			columName = iter.next();
			if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_DATE)) {
				// The date is stored as text and is parsed back with DateHelpers.stringToDate, the
				// counterpart of the dateToString call used when writing.
				interaction.setDate(DateHelpers.stringToDate(cursor.getString(cursor.getColumnIndex(columName))));
			} else if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_ACTIONS)) {
				interaction.setRouter_Interaction_Actions(cursor.getString(cursor.getColumnIndex(columName)));
			} else if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_BASEURL)) {
				interaction.setRouter_Interaction_BaseURL(cursor.getString(cursor.getColumnIndex(columName)));
			} else if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_CONSTRAINTS)) {
				interaction.setRouter_Interaction_Constraints(cursor.getString(cursor.getColumnIndex(columName)));
			} else if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_DEFAULT)) {
				interaction.setRouter_Interaction_Default(cursor.getString(cursor.getColumnIndex(columName)));
			} else if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_IMAGE)) {
				interaction.setRouter_Interaction_Image(cursor.getString(cursor.getColumnIndex(columName)));
			} else if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_SELECTED)) {
				interaction.setRouter_Interaction_Selected(cursor.getString(cursor.getColumnIndex(columName)));
			} else if (columName.equals(MySQLiteHelper.COLUMN_INTERACTION_INSTRUCTION)) {
				interaction.setRouter_Interaction_Instruction(cursor.getString(cursor.getColumnIndex(columName)));
			} else if (columName.equals(MySQLiteHelper.COLUMN_ID)) {
				// _id is the only column read as an int; all the others are read as strings.
				interaction.setId(cursor.getInt(cursor.getColumnIndex(columName)));
			}
		}
		
		return interaction;
	}

	/**
	 * Puts the eight data columns, date included, into the given values and returns that same
	 * object. It never sets the id, so saveInteraction adds the id itself and updateInteraction
	 * uses it only in the WHERE clause.
	 */
	private ContentValues assignValuesWithInteraction(ContentValues values,
			Interaction interaction) {

		values.put(MySQLiteHelper.COLUMN_INTERACTION_ACTIONS, interaction.getRouter_Interaction_Actions());
		values.put(MySQLiteHelper.COLUMN_INTERACTION_BASEURL, interaction.getRouter_Interaction_BaseURL());
		values.put(MySQLiteHelper.COLUMN_INTERACTION_CONSTRAINTS, interaction.getRouter_Interaction_Constraints());
		values.put(MySQLiteHelper.COLUMN_INTERACTION_DATE, DateHelpers.dateToString(interaction.getDate()));
		values.put(MySQLiteHelper.COLUMN_INTERACTION_IMAGE, interaction.getRouter_Interaction_Image());
		values.put(MySQLiteHelper.COLUMN_INTERACTION_DEFAULT, interaction.getRouter_Interaction_Default());
		values.put(MySQLiteHelper.COLUMN_INTERACTION_INSTRUCTION, interaction.getRouter_Interaction_Instruction());
		values.put(MySQLiteHelper.COLUMN_INTERACTION_SELECTED, interaction.getRouter_Interaction_Selected());
		
		return values;
	}
}

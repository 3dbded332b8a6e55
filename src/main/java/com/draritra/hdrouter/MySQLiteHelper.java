/*
 * Defines the schema of the app's local SQLite database and holds the table and column names that
 * data-access code shares. It also creates and rebuilds the two tables, Envios and Interactions.
 * SQLiteOpenHelper calls onCreate when the database file is first made, and calls onUpgrade when
 * the stored version is lower than DATABASE_VERSION. The upgrade drops both tables and recreates
 * them, so stored rows do not survive a version change.
 */
package com.draritra.hdrouter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_ENVIOS = "Envios";
    public static final String TABLE_INTERACTIONS = "Interactions";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PHOTO_PATH = "photo_path";
    public static final String COLUMN_RUTA_FICHEROPGC = "ruta_FicheroPGC";
    public static final String COLUMN_NOMBRE_FICHEROPGC = "nombre_FicheroPGC";
    public static final String COLUMN_FECHA_FICHEROPGC = "fecha_FicheroPGC";
    public static final String COLUMN_COMMIT_ASH = "router_Commit_ASH";
    public static final String COLUMN_APPLICATION_NAME = "application_Name";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_COMMIT_URL = "router_Commit_URL";
    public static final String COLUMN_AUTODISPLAY_URL = "router_Autodisplay_URL";
    public static final String COLUMN_COMMIT_MESSAGE = "router_Commit_Message";
    public static final String COLUMN_AUTODISPLAY_MESSAGE = "router_Autodisplay_Message";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_INTERACTION_ID = "interaction_id";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_OK = "ok";

    public static final String COLUMN_INTERACTION_ACTIONS = "actions";
    public static final String COLUMN_INTERACTION_BASEURL = "baseURL";
    public static final String COLUMN_INTERACTION_CONSTRAINTS = "constraints";
    public static final String COLUMN_INTERACTION_DATE = "date";
    public static final String COLUMN_INTERACTION_IMAGE = "image";
    public static final String COLUMN_INTERACTION_DEFAULT = "interaction_default";
    public static final String COLUMN_INTERACTION_INSTRUCTION = "instruction";
    public static final String COLUMN_INTERACTION_SELECTED = "interaction_selected";

    /**
     * Projection for Envios queries. When it is passed to a query, its order, not the order in the
     * CREATE statement, fixes the cursor's column positions.
     */
    public static final String[] allColumnsEnvio = {COLUMN_ID, COLUMN_RUTA_FICHEROPGC, COLUMN_NOMBRE_FICHEROPGC, COLUMN_FECHA_FICHEROPGC, COLUMN_COMMIT_ASH,
            COLUMN_APPLICATION_NAME, COLUMN_STATUS, COLUMN_COMMIT_URL, COLUMN_AUTODISPLAY_URL,
            COLUMN_COMMIT_MESSAGE, COLUMN_AUTODISPLAY_MESSAGE, COLUMN_LOCATION, COLUMN_INTERACTION_ID,
            COLUMN_DELETED, COLUMN_OK, COLUMN_PHOTO_PATH};

    /**
     * Projection used by InteractionDataSource.getInteractionWithId. cursorToInteraction looks
     * columns up by name, so the order here does not matter to it.
     */
    public static final String[] allColumnsInteraction = {COLUMN_ID, COLUMN_INTERACTION_ACTIONS, COLUMN_INTERACTION_BASEURL, COLUMN_INTERACTION_CONSTRAINTS,
            COLUMN_INTERACTION_INSTRUCTION, COLUMN_INTERACTION_DATE,
            COLUMN_INTERACTION_DEFAULT, COLUMN_INTERACTION_IMAGE,
            COLUMN_INTERACTION_SELECTED};

	/**
	 * _id is autoincrement, so Envios ids keep rising and are not reused after deletes.
	 * fecha_FicheroPGC is the only not null column, so any insert without it fails.
	 */
	private static final String DATABASE_CREATE_ENVIOS = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ENVIOS
			+ " ("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_RUTA_FICHEROPGC
			+ " text, "
			+ COLUMN_NOMBRE_FICHEROPGC
			+ " text,"
			+ COLUMN_FECHA_FICHEROPGC
            + " text not null, "
			+ COLUMN_COMMIT_ASH
            + " text, "
			+ COLUMN_APPLICATION_NAME
            + " text,"
			+ COLUMN_STATUS
            + "  text,"
			+ COLUMN_COMMIT_URL
            + " text, "
			+ COLUMN_AUTODISPLAY_URL
			+ " text, "
			+ COLUMN_COMMIT_MESSAGE
			+ " text, "
			+ COLUMN_AUTODISPLAY_MESSAGE
			+ " text, "
			+ COLUMN_LOCATION
			+ " text, "
			+ COLUMN_INTERACTION_ID
			+ " integer, "
			+ COLUMN_DELETED
			+ " text, "
			+ COLUMN_OK
			+ " text, "
			+ COLUMN_PHOTO_PATH
			+ " text" + 
			"); ";

	/**
	 * Here _id is a plain integer primary key, an alias of SQLite's rowid without autoincrement.
	 * Callers normally supply it, and inserting a null id gets the next rowid.
	 */
	private static final String DATABASE_CREATE_INTERACTIONS = 
			"CREATE TABLE IF NOT EXISTS "
			+ TABLE_INTERACTIONS
			+ " ("
			+ COLUMN_ID
			+ " integer primary key, "
			+ COLUMN_INTERACTION_BASEURL
            + " text, "
			+ COLUMN_INTERACTION_ACTIONS
			+ " text, "
			+ COLUMN_INTERACTION_INSTRUCTION
			+ " text, "
			+ COLUMN_INTERACTION_IMAGE
			+ " text, "
			+ COLUMN_INTERACTION_DATE
			+ " text, "
			+ COLUMN_INTERACTION_CONSTRAINTS
			+ " text, "
			+ COLUMN_INTERACTION_DEFAULT
			+ " text, "
			+ COLUMN_INTERACTION_SELECTED
			+ " text);";

	private static final String DATABASE_NAME = "envios.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * empties both tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so if either statement fails,
		// neither table is kept.
		database.execSQL(DATABASE_CREATE_ENVIOS);
		database.execSQL(DATABASE_CREATE_INTERACTIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// The tables are dropped rather than migrated; onCreate then rebuilds them empty with the
		// current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENVIOS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERACTIONS);
		onCreate(db);
	}

}

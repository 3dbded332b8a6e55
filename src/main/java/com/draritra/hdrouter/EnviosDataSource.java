package com.draritra.hdrouter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.FormLocation;
import com.draritra.hdrouter.model.Interaction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Data access for the "Envios" table. open() must run before any other method, since every query
 * uses the database it sets. Interactions are kept in a separate data source, which each method
 * opens and closes around its own call.
 */
public class EnviosDataSource {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    private InteractionDataSource interactionDataSource;
    private Context context;


    /**
     * Creador de EnviosDataSource a partir del contexto
     *
     * @param context Contexto
     */
    public EnviosDataSource(Context context) {
        this.dbHelper = new MySQLiteHelper(context);
        this.interactionDataSource = new InteractionDataSource(context);
        this.context = context;

    }

    /**
     * Abre la base de datos.
     *
     * @throws SQLException En caso de error
     */
    public void open() throws SQLException {
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Cierra la base de datos.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Salva un envio y retorna una copia del mismo.
     *
     * @param envio Envio a salvar.
     * @return Envio salvado.
     */
    public Envio saveEnvioAndReturnCopy(Envio envio) {
        // Only the file name, path, date and, if present, the location are written here. Status
        // fields are written later by updateEnvio.
        ContentValues values = new ContentValues();
        values.put("nombre_FicheroPGC", envio.getNombre_FicheroPGC());
        values.put("ruta_FicheroPGC", envio.getRuta_FicheroPGC());
        values.put("fecha_FicheroPGC", DateHelpers.dateToString(envio.getFecha_FicheroPGC()));

        // Location is stored as a Gson JSON string. A null location leaves the column unset, and
        // cursorToEnvio reads that back as no location.
        if (envio.getLocation() != null) {
            Gson gson = new Gson();
            String jsonLocation = gson.toJson(envio.getLocation());
            values.put("location", jsonLocation);
        }

        database.insert("Envios", null,
                values);
        // The returned copy is the last row of a query over the whole table, not the result of the
        // insert.
        Cursor cursor = database.query("Envios",
                MySQLiteHelper.allColumnsEnvio, null, null, null, null, null);
        cursor.moveToLast();
        Envio newEnvios = cursorToEnvio(cursor);
        cursor.close();
        return newEnvios;
    }

    /**
     * Elimina un envio lógicamente.
     *
     * @param envio Envío a eliminar.
     */
    public void deleteEnvioLogically(Envio envio) {
        // The row is kept. Only the deleted flag changes, but every field updateEnvio writes is
        // rewritten too.
        envio.setIsLogicallyDeleted(true);
        updateEnvio(envio);
    }

    /**
     * Actualiza un envio.
     *
     * @param envio Envío a actualizar
     */
    public void updateEnvio(Envio envio) {

        // Booleans are stored as "true"/"false" text via toString. cursorToEnvio reads them back
        // with Boolean.valueOf, so any other text becomes false.
        ContentValues values = new ContentValues();
        // A null router_Commit_ASH leaves the stored column untouched rather than clearing it.
        if (envio.getRouter_Commit_ASH() != null){
            values.put("router_Commit_ASH", envio.getRouter_Commit_ASH().toString());
        }

        values.put("application_Name", envio.getRouter_Commit_Application_Name());
        values.put("status", envio.getRouter_Commit_Status());
        values.put("router_Commit_URL", envio.getRouter_Commit_URL());
        values.put("router_Autodisplay_URL", envio.getRouter_Autodisplay_URL());
        values.put("router_Commit_Message", envio.getRouter_Commit_Message());

        values.put("router_Autodisplay_Message", envio.getRouter_Autodisplay_Message());
        // getIsLogicallyDeleted and getIsFinalState must be non-null here, or toString throws.
        values.put("deleted", envio.getIsLogicallyDeleted().toString());
        values.put("ok", envio.getIsFinalState().toString());
        values.put("photo_path", envio.getLastFilePath());
        // A new interaction takes the envio's own id before it is saved, and interaction_id is
        // written only in this branch. An interaction that already has an id is updated, and the
        // column keeps its value.
        if (envio.getInteraction() != null && envio.getInteraction().getId() == null) {
            envio.getInteraction().setId(envio.getId());
            values.put("interaction_id", envio.getInteraction().getId());
            interactionDataSource.open();
            interactionDataSource.saveInteraction(envio.getInteraction());
            interactionDataSource.close();

        } else if (envio.getInteraction() != null && envio.getInteraction().getId() != null) {

            interactionDataSource.open();
            interactionDataSource.updateInteraction(envio.getInteraction());
            interactionDataSource.close();
        }
        // getId must be set, so the envio has to come from a row read back from the table.
        String[] whereArgs = new String[]{envio.getId().toString()};
        database.update("Envios", values, "_id=?", whereArgs);
    }

    /**
     * Retorna todos los envíos en estado pendiente de enviar.
     *
     * @return Lista de envíos pendientes.
     */
    public List<Envio> getEnviosPendientes() {
        // Filtering happens in memory over every row, newest fecha_FicheroPGC first, and the
        // result keeps that order.
        List<Envio> listEnvios = new ArrayList<Envio>();
        Cursor cursor = database.query("Envios",
                MySQLiteHelper.allColumnsEnvio, null, null, null, null, "fecha_FicheroPGC DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Envio envio = cursorToEnvio(cursor);
            if (!envio.getIsLogicallyDeleted() && isAPendingState(envio)) {
                listEnvios.add(envio);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return listEnvios;
    }

    /**
     * Indica si el envío está en un estado pendiente
     * @param envio Envío a comprobar
     * @return Devuelve false si es un envío en estado final.
     */
    private Boolean isAPendingState(Envio envio){
        // Exact complement of isASentState. SENTOK, SENTBUTNOTOK and an expired
        // INTERACTIONSPENDING are final; every other state is pending.
        Boolean isAPendingState = Boolean.FALSE;

        Envio.SendingState currentState = envio.getCurrentState();
        if (!currentState.equals(Envio.SendingState.SENTOK) &&
                !currentState.equals(Envio.SendingState.SENTBUTNOTOK) &&
                !this.isAnInteractionExpiredState(envio)
                ){
            isAPendingState = Boolean.TRUE;
        }
        return isAPendingState;
    }

    /**
     * Retorna todos los envíos en estado final, enviados o no cumplimentado pero caducado
     *
     * @return Lista de envíos enviados.
     */
    public List<Envio> getEnviosEnviados() {
        // This is not a pure read. Old final rows are physically deleted while iterating, and rows
        // beyond the configured maximum are deleted after the loop.
        List<Envio> listEnvios = new ArrayList<Envio>();
        Cursor cursor = database.query("Envios",
                MySQLiteHelper.allColumnsEnvio, null, null, null, null, "_id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Envio envio = cursorToEnvio(cursor);
            // deleteIfRequired runs first, so a row it removes is never added to the list.
            if (!this.deleteIfRequired(envio) && !envio.getIsLogicallyDeleted() && this.isASentState(envio)) {
                listEnvios.add(envio);
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Rows are ordered by _id descending, so the newest max are kept. For example, max 20 with
        // 25 final rows keeps the first 20 and deletes the other 5 with their interaction and
        // file.
        int max = SystemHelpers.getMaxNumberOfSentEnvios(context);
        if (listEnvios.size() > max) {
            List<Envio> listEnviosToDelete;

            listEnviosToDelete = listEnvios.subList(max, listEnvios.size());

            // Both sublists are views over the same list; the returned list is a view of the first
            // max entries.
            listEnvios = listEnvios.subList(0, max);

            for (Envio envio : listEnviosToDelete) {
                this.deleteEnvio(envio);
            }

            return listEnvios;
        } else {
            return listEnvios;
        }


    }

    /**
     * Indica si el envío está en un estado final
     * @param envio Envío a comprobar
     * @return Devuelve true si está en un estado final.
     */
    private Boolean isASentState(Envio envio){
        Boolean isASentState = Boolean.FALSE;

        Envio.SendingState currentState = envio.getCurrentState();
        if (currentState.equals(Envio.SendingState.SENTOK) ||
                currentState.equals(Envio.SendingState.SENTBUTNOTOK) ||
                this.isAnInteractionExpiredState(envio)
                ){
            isASentState = Boolean.TRUE;
        }
        return isASentState;
    }

    /**
     * Indica si es un estado de interacción caducado
     *
     * @param envio Envío a comprobar
     * @return Devuelve true si está caducado.
     */
    private Boolean isAnInteractionExpiredState(Envio envio){
        // Only INTERACTIONSPENDING can expire. The interaction is read only in that state, so it
        // must be non-null then.
        Boolean interactionExpiredState = Boolean.FALSE;

        if (envio.getCurrentState().equals(Envio.SendingState.INTERACTIONSPENDING)  &&
                this.isInteractionExpired(envio.getInteraction())){
            interactionExpiredState = Boolean.TRUE;
        }
        return interactionExpiredState;
    }

    /**
     * Indica si la interacción ha caducado
     *
     * @param interaction Interacción a comprobar
     * @return Devuelve true si ha caducado
     */
    private Boolean isInteractionExpired(Interaction interaction){
        Boolean isExpired = Boolean.FALSE;

        // An expire time of zero or less disables expiry entirely.
        int expireHours = SystemHelpers.getInteractionExpireTime(context);
        if(expireHours > 0 && this.isExpired(interaction.getDate().getTime(), expireHours)){
            isExpired = Boolean.TRUE;
        }
        return isExpired;
    }

    /**
     * Calcula si ha caducado el instante la interacción a partir de su fecha en milisegundos y
     * el tiempo de caducidad en horas.
     *
     * @param millisecondsDateToCheck El tiempo en milisegundos
     * @param hoursToExpire Horas hasta caducar
     * @return Devuelve true si ha caducado
     */
    private Boolean isExpired(long millisecondsDateToCheck, int hoursToExpire)
    {
        Boolean isExpired = Boolean.FALSE;

        long ahora = new Date().getTime();

        // The 60L makes the product long, so large hour counts cannot overflow int; 48 hours gives
        // 172,800,000 ms. The comparison is strict, so a date exactly that old has not yet
        // expired.
        long milisecondsToExpire = hoursToExpire * 60L * 60 * 1000;
        if(ahora  - millisecondsDateToCheck > milisecondsToExpire){
            isExpired = Boolean.TRUE;
        }
        return isExpired;

    }

    //TODO Hacer consulta, no tiene sentido traerme todos y luego mirar
    /**
     * Indica si hay algún envio con interacciones pendientes.
     *
     * @return El primer envio que encuentre o null si no hay ninguno.
     */
    public Envio theresEnviosWithInteractions(){
        // The deleted column holds text, so the filter compares against the string 'true'. Returns
        // the newest envio in INTERACTIONSPENDING or NOTRECEIVED, expired or not, or null.
        Envio lastEnvioWithInteractions = null;
        String where = "deleted <> 'true'";
        Cursor cursor = database.query("Envios",
                MySQLiteHelper.allColumnsEnvio, where, null, null, null, "fecha_FicheroPGC DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Envio envio = cursorToEnvio(cursor);

            if (envio.getCurrentState().equals(Envio.SendingState.INTERACTIONSPENDING) || envio.getCurrentState().equals(Envio.SendingState.NOTRECEIVED)){
                lastEnvioWithInteractions = envio;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return lastEnvioWithInteractions;
    }

    /**
     * Devuelve el último envío en cola.
     *
     * @return Último envío en cola o null si no hay ninguno.
     */
    public Envio getUltimoEnvioEnCola() {
        // "Último" means the PENDING, non-deleted envio with the latest fecha_FicheroPGC, or null
        // if there is none.
        Envio lastEnvio = null;
        Cursor cursor = database.query("Envios",
                MySQLiteHelper.allColumnsEnvio, null, null, null, null,"fecha_FicheroPGC DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Envio envio = cursorToEnvio(cursor);
            if (envio.getCurrentState() == Envio.SendingState.PENDING && !envio.getIsLogicallyDeleted()) {
                lastEnvio = envio;
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return lastEnvio;
    }

    /**
     * Indica si un envio necesita ser borrado y lo hace.
     *
     * @param envio Envío a comprobar
     * @return Devuelve true si ha sido borrado
     */
    private Boolean deleteIfRequired(Envio envio){
        // Same final-state rule as isASentState, plus logically deleted rows. Such a row is
        // removed only once its date is older than getDaysToDelete days: with 7 days, a row dated
        // 8 days ago is deleted and one dated 6 days ago is kept.
        Boolean state = Boolean.FALSE;
        Envio.SendingState currentState = envio.getCurrentState();
        if (currentState == Envio.SendingState.SENTOK ||
                currentState == Envio.SendingState.SENTBUTNOTOK || envio.getIsLogicallyDeleted() ||
                (currentState == Envio.SendingState.INTERACTIONSPENDING &&
                        this.isInteractionExpired(envio.getInteraction()))){

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -SystemHelpers.getDaysToDelete(context));
            if (envio.getFecha_FicheroPGC().before(calendar.getTime())){
                this.deleteEnvio(envio);
                state = Boolean.TRUE;
            }
        }
        return state;
    }

    /**
     * Borra físicamente un envío de base de datos
     *
     * @param envio Envío a borrar
     */
    private void deleteEnvio(Envio envio){
        // Removes the interaction, then the .pgc file, then the row. A missing file is skipped.
        Log.d("EnviosDatasource", "Borrando el envio: " + envio.getId());
        if (envio.getInteraction() != null){
            interactionDataSource.open();
            interactionDataSource.deleteInteraction(envio.getInteraction());
            interactionDataSource.close();
        }
        // The file path is the stored directory and file name joined with "/".
        this.removeFile(envio.getRuta_FicheroPGC() + "/" + envio.getNombre_FicheroPGC());
        database.delete("Envios", "_id=" + envio.getId().toString(), null);
    }

    /**
     * Borra el archivo de la ruta especificada.
     *
     * @param path Ruta del archivo a borrar.
     */
    private void removeFile(String path){

        File file = new File(path);

        if (file.exists()){
            file.delete();
            Log.d("EnviosDataSource", "Borrado archivo .pgc");

        }
    }


    /**
     * Convierte un cursor en un envío.
     *
     * @param cursor Cursor a convertir en Envio
     * @return El Envío formado a partir del cursor
     */
    private Envio cursorToEnvio(Cursor cursor) {
        // Fields are mapped by column name, so any projection works. Columns absent from the
        // cursor leave the field at its Envio default.
        Envio envio = new Envio();

        List<String> columNames = Arrays.asList(cursor.getColumnNames());

        for (String columName : columNames) {
            if (columName.equals("_id")) {
                envio.setId(cursor.getInt(cursor.getColumnIndex(columName)));
            } else if (columName.equals("ruta_FicheroPGC")) {
                envio.setRuta_FicheroPGC(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("nombre_FicheroPGC")) {
                envio.setNombre_FicheroPGC(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("fecha_FicheroPGC")) {
                envio.setFecha_FicheroPGC(DateHelpers.stringToDate(cursor.getString(cursor.getColumnIndex(columName))));
            } else if (columName.equals("router_Commit_ASH")) {
                String value = cursor.getString(cursor.getColumnIndex(columName));
                // A null or empty value leaves the field unset rather than false.
                if (value != null && value.length() > 0){
                    envio.setRouter_Commit_ASH(Boolean.valueOf(value));
                }
            } else if (columName.equals("application_Name")) {
                envio.setRouter_Commit_Application_Name(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("status")) {
                envio.setRouter_Commit_Status(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("router_Commit_URL")) {
                envio.setRouter_Commit_URL(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("router_Autodisplay_URL")) {
                envio.setRouter_Autodisplay_URL(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("router_Commit_Message")) {
                envio.setRouter_Commit_Message(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("router_Autodisplay_Message")) {
                envio.setRouter_Autodisplay_Message(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("deleted")) {
                // Boolean.valueOf gives false for null or any text other than "true", ignoring
                // case.
                envio.setIsLogicallyDeleted(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(columName))));
            } else if (columName.equals("ok")) {
                envio.setIsFinalState(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(columName))));
            } else if (columName.equals("photo_path")) {
                envio.setLastFilePath(cursor.getString(cursor.getColumnIndex(columName)));
            } else if (columName.equals("location")) {
                if (cursor.getString(cursor.getColumnIndex(columName)) != null) {
                    Gson gson = new Gson();
                    String json = cursor.getString(cursor.getColumnIndex(columName));
                    envio.setLocation(gson.fromJson(json, FormLocation.class));
                }
            } else if (columName.equals("interaction_id")) {

                // Each row with an interaction_id opens the interaction source and runs one extra
                // lookup.
                if (cursor.getString(cursor.getColumnIndex(columName)) != null) {
                    interactionDataSource.open();
                    envio.setInteraction(interactionDataSource.getInteractionWithId(cursor.getInt(cursor.getColumnIndex(columName))));
                    interactionDataSource.close();
                }

            }

        }

        return envio;
    }

}

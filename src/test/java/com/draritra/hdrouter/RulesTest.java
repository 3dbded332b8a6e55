/*
 * Checks, against the stub router server, the rules the send queue relies on. They cover how an
 * Envio's state follows its commit flag, interaction, final flag and status, and how response
 * headers fill an Envio. They also cover how stored configuration values and their defaults are
 * read, date-text round trips, Parcel copies, and how an aged interaction moves a form to the sent
 * list. The values the app reads back come from the stub server's properties set before the tests
 * run.
 */
package com.draritra.hdrouter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.draritra.hdrouter.helpers.DateHelpers;
import com.draritra.hdrouter.helpers.SystemHelpers;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.Envio.SendingState;
import com.draritra.hdrouter.model.FormLocation;
import com.draritra.hdrouter.model.Interaction;
import com.draritra.hdrouter.services.ConfigurationService;
import com.draritra.hdrouter.services.ManageHeadersEnvio;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules the send queue rests on. */
public class RulesTest extends RouterTestCase {

	/**
	 * JUnit runs the superclass's startServer before this, so server already exists. The values
	 * reach the app through the configuration it downloads from the server.
	 */
	@BeforeClass
	public static void settings() {
		server.settings().setProperty("pass", "clave1");
		server.settings().setProperty("requireOrder", "0");
		server.settings().setProperty("formexpire.time", "3");
		server.settings().setProperty("formexpire.number", "5");
		server.settings().setProperty("gps.always_on", "1");
	}

	@Test
	public void stateFollowsCommitFlagInteractionAndStatus() {
		Envio envio = new Envio();
		assertEquals(SendingState.PENDING, envio.getCurrentState());
		// A false commit flag with no interaction reads as not received.
		envio.setRouter_Commit_ASH(false);
		assertEquals(SendingState.NOTRECEIVED, envio.getCurrentState());
		// An interaction outranks the commit flag: the state stays INTERACTIONSPENDING whether the
		// flag is false or true.
		envio.setInteraction(new Interaction());
		assertEquals(SendingState.INTERACTIONSPENDING, envio.getCurrentState());
		envio.setRouter_Commit_ASH(true);
		assertEquals(SendingState.INTERACTIONSPENDING, envio.getCurrentState());
		// The final-state flag turns it into SENTOK, and from then on the commit status decides:
		// "FALSE" gives SENTBUTNOTOK and "TRUE" gives SENTOK again.
		envio.setIsFinalState(true);
		assertEquals(SendingState.SENTOK, envio.getCurrentState());
		envio.setRouter_Commit_Status("FALSE");
		assertEquals(SendingState.SENTBUTNOTOK, envio.getCurrentState());
		envio.setRouter_Commit_Status("TRUE");
		assertEquals(SendingState.SENTOK, envio.getCurrentState());
	}

	@Test
	public void headersAreReadWhateverTheirCase() throws Exception {
		Map<String, List<String>> headers = new HashMap<>();
		// The null key holds the status line, as the map from HttpURLConnection.getHeaderFields
		// carries it, so manageResponse must accept it.
		headers.put(null, List.of("HTTP/1.1 200 OK"));
		headers.put("Router-Commit-Ash", List.of("true"));
		headers.put("ROUTER-COMMIT-APPLICATION-NAME", List.of("Parte"));
		headers.put("Router-Commit-Status", List.of("FALSE"));
		headers.put("Router-Alarm", List.of("TRUE"));
		// ASH true, status FALSE and no interaction header give SENTBUTNOTOK, and the alarm header
		// sets the flag.
		Envio envio = new ManageHeadersEnvio(headers).manageResponse(new Envio());
		assertEquals(SendingState.SENTBUTNOTOK, envio.getCurrentState());
		assertEquals("Parte", envio.getRouter_Commit_Application_Name());
		assertTrue(envio.getRouter_Alarm());
		assertNull(envio.getInteraction());

		// any interaction header leaves the form open
		headers.put("Router-Interaction-Constraints", List.of("ANY"));
		envio = new ManageHeadersEnvio(headers).manageResponse(new Envio());
		assertEquals(SendingState.INTERACTIONSPENDING, envio.getCurrentState());
		assertEquals("ANY", envio.getInteraction().getRouter_Interaction_Constraints());

		// without router-commit-ash it is no answer: the upload fails and the form stays pending
		headers.remove("Router-Commit-Ash");
		Envio pending = new Envio();
		// Inside FileUploaderService.upload, this exception leaves before the Envio is saved, so
		// doInBackground returns false.
		assertThrows(IOException.class, () -> new ManageHeadersEnvio(headers).manageResponse(pending));
		assertEquals(SendingState.PENDING, pending.getCurrentState());
	}

	@Test
	public void configurationIsReadAsStoredElseTheDefaults() throws Exception {
		Context context = application();
		// Waits for the download the application starts at launch, so the values set in settings()
		// are stored.
		waitForConfiguration();
		assertEquals("clave1", SystemHelpers.getClave(context));
		assertFalse(SystemHelpers.doesItRequireOrder(context));
		assertEquals(3, SystemHelpers.getDaysToDelete(context));
		assertEquals(5, SystemHelpers.getMaxNumberOfSentEnvios(context));
		assertTrue(SystemHelpers.getGpsActive(context));
		assertTrue(SystemHelpers.isPushMessagesActive(context));

		// formexpire 0 means the default; push needs the sender id too
		server.settings().setProperty("formexpire.time", "0");
		server.settings().setProperty("formexpire.number", "0");
		server.settings().setProperty("gcmIntent", "");
		// get() blocks until doInBackground has stored the new configuration, so the asserts below
		// read it.
		new ConfigurationService(application()).execute(SystemHelpers.getConfigurationUrl(context)).get();
		assertEquals(7, SystemHelpers.getDaysToDelete(context));
		assertEquals(20, SystemHelpers.getMaxNumberOfSentEnvios(context));
		assertFalse(SystemHelpers.isPushMessagesActive(context));

		// With the stored JSON removed, every getter falls back: null key, order required, 7 days,
		// 20 forms, GPS and push off.
		context.getSharedPreferences("Configuracion", 0).edit().remove("Configuration").commit();
		assertNull(SystemHelpers.getClave(context));
		assertTrue(SystemHelpers.doesItRequireOrder(context));
		assertEquals(7, SystemHelpers.getDaysToDelete(context));
		assertEquals(20, SystemHelpers.getMaxNumberOfSentEnvios(context));
		assertFalse(SystemHelpers.getGpsActive(context));
		assertFalse(SystemHelpers.isPushMessagesActive(context));
	}

	@Test
	public void datesGoToTextAndBackExactly() {
		Date date = new Date(1700000123456L);
		assertEquals(date, DateHelpers.stringToDate(DateHelpers.dateToString(date)));
		// The two instants differ by one millisecond, so the text keeps milliseconds and sorts in
		// time order.
		assertTrue(DateHelpers.dateToString(date).compareTo(DateHelpers.dateToString(new Date(1700000123457L))) < 0);
		assertNull(DateHelpers.dateToString(null));
		assertNull(DateHelpers.stringToDate(null));
	}

	@Test
	public void envioTravelsInAParcelWithItsInteractionAndLocation() {
		Envio envio = new Envio("/forms", "alta.pgc", new FormLocation(40.4168, -3.7038, 1700000000000L));
		envio.setId(7);
		envio.setRouter_Commit_ASH(true);
		Interaction interaction = new Interaction();
		interaction.setId(7);
		interaction.setDate(new Date(1700000123456L));
		interaction.setRouter_Interaction_Constraints("ANY");
		envio.setInteraction(interaction);
		Parcel parcel = Parcel.obtain();
		envio.writeToParcel(parcel, 0);
		// Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote.
		parcel.setDataPosition(0);
		Envio copy = Envio.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(Integer.valueOf(7), copy.getId());
		assertEquals("/forms", copy.getRuta_FicheroPGC());
		assertEquals("alta.pgc", copy.getNombre_FicheroPGC());
		assertEquals(envio.getFecha_FicheroPGC(), copy.getFecha_FicheroPGC());
		assertEquals(SendingState.INTERACTIONSPENDING, copy.getCurrentState());
		assertEquals(interaction.getDate(), copy.getInteraction().getDate());
		assertEquals("ANY", copy.getInteraction().getRouter_Interaction_Constraints());
		// A delta of 0 demands the coordinates come back exactly.
		assertEquals(40.4168, copy.getLocation().getLatitude(), 0);
		assertEquals(-3.7038, copy.getLocation().getLongitude(), 0);
		assertEquals(1700000000000L, copy.getLocation().getTime());

		// A form not yet sent stays pending, in the parcel and in itself.
		Envio pending = new Envio("/forms", "otro.pgc", null);
		pending.setId(8);
		parcel = Parcel.obtain();
		pending.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(SendingState.PENDING, Envio.CREATOR.createFromParcel(parcel).getCurrentState());
		assertEquals(SendingState.PENDING, pending.getCurrentState());
		parcel.recycle();
	}

	@Test
	public void expiredInteractionMovesTheFormToTheSentList() throws Exception {
		waitForConfiguration();
		// queueForm writes the file to the cache folder and saves a pending Envio with its
		// generated id.
		Envio envio = queueForm("alta.pgc", "ALTA");
		envio.setRouter_Commit_ASH(true);
		Interaction interaction = new Interaction();
		interaction.setRouter_Interaction_Constraints("ANY");
		envio.setInteraction(interaction);
		EnviosDataSource datasource = new EnviosDataSource(application());
		datasource.open();
		// interactionAge then rewrites the date of the Interactions row whose _id equals the
		// Envio's id.
		datasource.updateEnvio(envio);
		// interactionExpire is 48 hours
		interactionAge(envio, 47);
		assertEquals(1, datasource.getEnviosPendientes().size());
		assertEquals(0, datasource.getEnviosEnviados().size());
		// Nothing runs between aging and reading, so the move to the sent list follows only from
		// the stored date when the lists are read.
		interactionAge(envio, 49);
		assertEquals(0, datasource.getEnviosPendientes().size());
		assertEquals(envio.getId(), datasource.getEnviosEnviados().get(0).getId());
		datasource.close();
	}

	/**
	 * Writes the date straight into the database to fake an interaction made hours ago. For
	 * example, 49 gives now minus 176400000 ms, formatted by DateHelpers as the app stores dates;
	 * the long literal keeps the product in long arithmetic.
	 */
	private static void interactionAge(Envio envio, int hours) {
		SQLiteDatabase database = new MySQLiteHelper(application()).getWritableDatabase();
		database.execSQL("UPDATE Interactions SET date = ? WHERE _id = ?", new Object[] {
				DateHelpers.dateToString(new Date(System.currentTimeMillis() - hours * 3600000L)), envio.getId() });
		database.close();
	}
}

/*
 * Maps an interaction's constraint string to the Activity class that should collect the answer,
 * and for an envio picks the final screen once it has been sent. Branch order matters because some
 * constraints are matched exactly and others by substring, and one substring key is contained in
 * another. Anything unmatched falls back to the base InteractionActivity.
 */
package com.draritra.hdrouter.activity;

import com.draritra.hdrouter.activity.interactionActivities.AceptarInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.AnyInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.AttachFileInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.ConfirmationInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.EmailInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.FinalInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.IMACQInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.LocationInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.MultipleInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.MultiplesInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.NumericInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.PasswordInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.PhoneNumberInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.QrInteractionActivity;
import com.draritra.hdrouter.activity.interactionActivities.UrlInteractionActivity;
import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.Interaction;

public class InteractionActivityFactory {
	/**
	 * URL, ANY, PHONENUMBER, NUMERIC, CONFIRMATION, IMACQ, ACEPTAR, PASSWORD and EMAIL must equal
	 * the whole constraint string, while MULTIPLES, MULTIPLE, FILEATTACH, LOCATION and BIDI only
	 * need to appear within it.
	 */
	public static final String URL = "URL";
	public static final String ANY = "ANY";
	public static final String PHONENUMBER = "PHONENUMBER";
	public static final String NUMERIC = "NUMERIC";
	public static final String CONFIRMATION = "CONFIRMATION";
	public static final String IMACQ = "IMACQ";
	public static final String ACEPTAR = "ACEPTAR";
	public static final String PASSWORD = "PASSWORD";
	public static final String EMAIL = "EMAIL";
	public static final String MULTIPLES = "MULTIPLES";
	public static final String MULTIPLE = "MULTIPLE";
	public static final String FILEATTACH = "FILEATTACH";
	public static final String LOCATION = "LOCATION";
	public static final String BIDI = "BIDI";

	/**
	 * Returns the interaction Activity which should be loaded
	 * 
	 * @param interaction
	 * @return interactionActivity
	 */
	public static Class<?> getInteractionActivity(Interaction interaction) {
		Class<?> interactionActivity;
		// Exact matches are tried first, then the substring matches, then ACEPTAR, and anything
		// else reaches the plain InteractionActivity; the constraint getter is called again for
		// each test.
		if (interaction.getRouter_Interaction_Constraints().equals(
				CONFIRMATION)) {
			interactionActivity = ConfirmationInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().equals(
				IMACQ)) {
			interactionActivity = IMACQInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().equals(ANY)) {
			interactionActivity = AnyInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().equals(
				NUMERIC)) {
			interactionActivity = NumericInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().equals(
				EMAIL)) {
			interactionActivity = EmailInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().equals(
				PHONENUMBER)) {
			interactionActivity = PhoneNumberInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints()
				.equals(URL)) {
			interactionActivity = UrlInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().equals(
				PASSWORD)) {
			interactionActivity = PasswordInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().contains(
				MULTIPLES)) {
			// MULTIPLES is tested before MULTIPLE because any string containing MULTIPLES also
			// contains MULTIPLE; with the order swapped, "MULTIPLES" would open
			// MultipleInteractionActivity.
			interactionActivity = MultiplesInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().contains(
				MULTIPLE)) {
			// Reached for strings such as "MULTIPLE" that contain MULTIPLE but not MULTIPLES.
			interactionActivity = MultipleInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().contains(
				FILEATTACH)) {
			interactionActivity = AttachFileInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().contains(
				LOCATION)) {
			interactionActivity = LocationInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().contains(
				BIDI)) {
			// Any constraint containing BIDI is routed to QrInteractionActivity.
			interactionActivity = QrInteractionActivity.class;
		} else if (interaction.getRouter_Interaction_Constraints().equals(
				ACEPTAR)) {
			// ACEPTAR must match exactly and is tested only after all substring checks, none of
			// which the string "ACEPTAR" satisfies.
			interactionActivity = AceptarInteractionActivity.class;
		} else {
			// Unknown constraints, including the empty string, get the base InteractionActivity,
			// which only displays the interaction.
			interactionActivity = InteractionActivity.class;
		}
		return interactionActivity;
	}

	/**
	 * Returns the interaction Activity which should be loaded according to the
	 * interaction of an envio
	 * 
	 * @param envio
	 * @return interactionActivity
	 */
	public static Class<?> getInteractionActivity(Envio envio) {
		Class<?> interactionActivity;
		// An envio in state SENTOK or SENTBUTNOTOK always gets FinalInteractionActivity, whatever
		// its interaction, and InteractionActivity skips its image download for exactly that
		// class. Any other state, including NOTRECEIVED, is routed by the interaction's
		// constraint.
		if (envio.getCurrentState() == Envio.SendingState.SENTOK
				|| envio.getCurrentState() == Envio.SendingState.SENTBUTNOTOK) {
			interactionActivity = FinalInteractionActivity.class;
		} else {
			interactionActivity = getInteractionActivity(envio.getInteraction());
		}
		return interactionActivity;
	}
}

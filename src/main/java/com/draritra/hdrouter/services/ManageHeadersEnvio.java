/*
 * Copies routing metadata from an HTTP response's header fields onto an Envio and its Interaction.
 * The constructor lower-cases every non-null header name, so the lower-case constants match
 * whatever casing the server sent. manageResponse then reads the first value of each header
 * through getSecureValueWithKey, which returns null for absent headers. The envio is marked final
 * unless at least one interaction header is present; in that case the Interaction fields are
 * filled as well.
 */
package com.draritra.hdrouter.services;

import com.draritra.hdrouter.model.Envio;
import com.draritra.hdrouter.model.Interaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageHeadersEnvio {
	public static final String ROUTER_COMMIT_APPLICATION_NAME = "router-commit-application-name";

	public static final String ROUTER_COMMIT_ASH = "router-commit-ash";
	public static final String ROUTER_COMMIT_MESSAGE = "router-commit-message";
	public static final String ROUTER_AUTODISPLAY_MESSAGE = "router-autodisplay-message";
	public static final String ROUTER_COMMIT_STATUS = "router-commit-status";
	public static final String ROUTER_COMMIT_URL = "router-commit-url";
	public static final String ROUTER_AUTODISPLAY_URL = "router-autodisplay-url";
	public static final String ROUTER_ALARM = "router-alarm";

	public static final String ROUTER_INTERACTION_ACTIONS = "router-interaction-actions";
	public static final String ROUTER_INTERACTION_BASEURL = "router-interaction-baseurl";
	public static final String ROUTER_INTERACTION_INSTRUCTION = "router-interaction-instruction";
	public static final String ROUTER_INTERACTION_IMAGE = "router-interaction-image";
	public static final String ROUTER_INTERACTION_DEFAULT = "router-interaction-default";
	public static final String ROUTER_INTERACTION_CONSTRAINTS = "router-interaction-constraints";
	public static final String ROUTER_INTERACTION_SELECTED = "router-interaction-selected";

	/**
	 * The presence of any one of these seven names means the envio still expects user interaction.
	 */
	public final static List<String> interactionHeaders = new ArrayList<String>(
			Arrays.asList(ROUTER_INTERACTION_ACTIONS, ROUTER_INTERACTION_BASEURL,
					ROUTER_INTERACTION_INSTRUCTION, ROUTER_INTERACTION_IMAGE,
					ROUTER_INTERACTION_DEFAULT, ROUTER_INTERACTION_CONSTRAINTS,
					ROUTER_INTERACTION_SELECTED));

	/**
	 * Keys are lower-case header names; values are the header value lists as received.
	 */
	Map<String, List<String>> insensitiveHeaders = new HashMap<String, List<String>>();

	public ManageHeadersEnvio(Map<String, List<String>> headers) {
		for (String key : headers.keySet()) {
			// HttpURLConnection.getHeaderFields reports the status line under a null key, which
			// toLowerCase could not handle. When two names differ only by case, the one iterated
			// last wins.
			if (key != null)
				insensitiveHeaders.put(key.toLowerCase(), headers.get(key));
		}
	}

	public Envio manageResponse(Envio envio) throws IOException {
		// router-commit-ash is required. If it is absent, the answer is refused with an
		// IOException and the envio is left as it was.
		if (insensitiveHeaders.get(ROUTER_COMMIT_ASH) == null)
			throw new IOException("Falta la cabecera " + ROUTER_COMMIT_ASH);
		// Only the first value of a repeated header is used, here and in getSecureValueWithKey.
		envio.setCommit_ASH_WithString(insensitiveHeaders
				.get(ROUTER_COMMIT_ASH).get(0));
		envio.setRouter_Commit_Application_Name(getSecureValueWithKey(ROUTER_COMMIT_APPLICATION_NAME));
		envio.setRouter_Commit_Status(getSecureValueWithKey(ROUTER_COMMIT_STATUS));
		envio.setRouter_Commit_URL(getSecureValueWithKey(ROUTER_COMMIT_URL));
		envio.setRouter_Autodisplay_URL(getSecureValueWithKey(ROUTER_AUTODISPLAY_URL));
		envio.setRouter_Autodisplay_Message(getSecureValueWithKey(ROUTER_AUTODISPLAY_MESSAGE));
		envio.setRouter_Commit_Message(getSecureValueWithKey(ROUTER_COMMIT_MESSAGE));
		// Boolean.valueOf gives false for null or any text other than "true" in any case, so a
		// missing alarm header means no alarm.
		envio.setRouter_Alarm(Boolean
				.valueOf(getSecureValueWithKey(ROUTER_ALARM)));
		envio.setIsFinalState(true);
		// Disjoint is false when at least one interaction header is present. Example: a response
		// with only router-interaction-instruction gives isFinalState false and an Interaction
		// whose instruction is set and whose other six fields are null.
		if (!Collections.disjoint(insensitiveHeaders.keySet(), interactionHeaders)) {
			envio.setIsFinalState(false);
			// An existing Interaction is reused, but every field is overwritten, so values from
			// earlier responses do not survive when their header is absent.
			if (envio.getInteraction() == null)
				envio.setInteraction(new Interaction());
			envio.getInteraction().setRouter_Interaction_Actions(
					getSecureValueWithKey(ROUTER_INTERACTION_ACTIONS));
			envio.getInteraction().setRouter_Interaction_Instruction(
					getSecureValueWithKey(ROUTER_INTERACTION_INSTRUCTION));
			envio.getInteraction().setRouter_Interaction_Image(
					getSecureValueWithKey(ROUTER_INTERACTION_IMAGE));
			envio.getInteraction().setRouter_Interaction_Default(
					getSecureValueWithKey(ROUTER_INTERACTION_DEFAULT));
			envio.getInteraction().setRouter_Interaction_Constraints(
					getSecureValueWithKey(ROUTER_INTERACTION_CONSTRAINTS));
			envio.getInteraction().setRouter_Interaction_Selected(
					getSecureValueWithKey(ROUTER_INTERACTION_SELECTED));
			envio.getInteraction().setRouter_Interaction_BaseURL(
					getSecureValueWithKey(ROUTER_INTERACTION_BASEURL));	
		}

		return envio;
	}

	/**
	 * Returns the first value for the lower-case key, or null when the header is absent.
	 */
	private String getSecureValueWithKey(String key) {
		String value = null;
		if (insensitiveHeaders.get(key) != null)
			value = insensitiveHeaders.get(key).get(0);
		return value;
	}
}

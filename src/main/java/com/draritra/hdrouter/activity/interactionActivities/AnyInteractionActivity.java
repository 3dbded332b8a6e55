/*
 * Reuses EditTextInteractionActivity's behaviour unchanged under a separate activity type.
 */
package com.draritra.hdrouter.activity.interactionActivities;

public class AnyInteractionActivity extends EditTextInteractionActivity{
		
	
}

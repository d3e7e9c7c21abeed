package com.galtelin.sokoban;

import android.app.PendingIntent;

/**
 * Stores the notification id, text, and PendingIntent
 */
public class NotificationData {

	/**
	 * Notification ID
	 */
	public int id;

	/**
	 * Notification text
	 */
	public CharSequence text;

	/**
	 * PendingIntent that gets triggered when notification is clicked
	 */
	public PendingIntent intent;
	
	private static String buildDate = "2015-05-04";
	private static int requestCode = 42;
	private static boolean debugMode;

	/**
	 * Leaves id at 0 and text and intent null until the fields are set.
	 */
	public NotificationData() {
	}
	
	/**
	 * Returns a new NotificationData instance
	 * 
	 * @param notificationId
	 *            Notification ID
	 * @param notificationText
	 *            Notification text
	 * @param notificationIntent
	 *            PendingIntent that gets triggered when notification is clicked
	 */
	public NotificationData(int notificationId, CharSequence notificationText,
			PendingIntent notificationIntent) {
		// Stores the given references as they are.
		id = notificationId;
		text = notificationText;
		intent = notificationIntent;
	}
}

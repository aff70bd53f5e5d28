/*
 * Subclasses the shared notification poll alarm receiver here, adding no behaviour.
 */
package com.melvalin.cowboygm;

public class NotificationPollAlarmReceiver extends com.melvalin.notification.NotificationPollAlarmReceiver
{
}

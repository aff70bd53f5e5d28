/*
 * Subclasses the shared notification poll alarm scheduler here, adding no behaviour.
 */
package com.melvalin.cowboygm;

public class NotificationPollAlarmScheduler extends com.melvalin.notification.NotificationPollAlarmScheduler
{
}

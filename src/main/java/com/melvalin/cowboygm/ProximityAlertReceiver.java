/*
 * Subclasses the shared location proximity alert receiver here, adding no behaviour.
 */
package com.melvalin.cowboygm;

public class ProximityAlertReceiver extends com.melvalin.location.ProximityAlertReceiver
{
}

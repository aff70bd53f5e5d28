/*
 * Subclasses the shared location DefaultLocationManager here, adding no behaviour.
 */
package com.melvalin.cowboygm;

public class DefaultLocationManager extends com.melvalin.location.DefaultLocationManager
{
}

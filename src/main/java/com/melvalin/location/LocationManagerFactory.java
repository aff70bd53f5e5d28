/*
 * Abstracts creation of LocationManager instances behind one method.
 */
package com.melvalin.location;

public interface LocationManagerFactory {

	LocationManager newLocationManager();
}

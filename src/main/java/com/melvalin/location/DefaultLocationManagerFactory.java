/*
 * Factory whose every call returns a new DefaultLocationManager; newInstance simply constructs the
 * factory.
 */
package com.melvalin.location;

public class DefaultLocationManagerFactory implements LocationManagerFactory {

    public static LocationManagerFactory newInstance() {
        return new DefaultLocationManagerFactory();
    }

    @Override
    public LocationManager newLocationManager() {
        return new DefaultLocationManager();
    }
}

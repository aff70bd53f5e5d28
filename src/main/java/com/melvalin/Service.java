package com.melvalin;

/**
 * The services that {@link ServiceManager} hands out.
 */
public enum Service {
    LOCATION_MANAGER_FACTORY
}

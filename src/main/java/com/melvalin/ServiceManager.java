/*
 * Hands out services by Service constant: LOCATION_MANAGER_FACTORY gets whatever
 * DefaultLocationManagerFactory.newInstance() returns, and anything else gets null.
 */
package com.melvalin;

import android.content.Context;

import com.melvalin.location.DefaultLocationManagerFactory;

public class ServiceManager {

    public static Object getService(Context context, Service service) {
        switch (service) {
        case LOCATION_MANAGER_FACTORY:
            return DefaultLocationManagerFactory.newInstance();
        default:
            return null;
        }
    }
}

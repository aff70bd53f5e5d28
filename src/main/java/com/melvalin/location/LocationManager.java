package com.melvalin.location;

import android.content.Context;

import java.util.List;

public interface LocationManager {
	/**
	 * Save locations
	 * 
	 * @param locations
	 *            List of locations to save
	 * @return true if successful
	 */
	public boolean saveLocations(Context context, final List<Location> locations);

	/**
	 * Get locations
	 * 
	 * @return list of saved locations
	 */
	public List<Location> getLocations(Context context);
}

package com.garsazo.zda.agent.location;

import com.garsazo.platform.util.PlatformFacade;

/**
 * Provides methods for calculating distances between geographic points.
 */
public class GeoDistance 
{
	/**
	 * Returns kilometers using radius 6376.5 km. For example, one degree of latitude apart gives
	 * about 111.3 km.
	 */
	public static double distance( 
			double long1, 
			double lat1, 
			double long2, 
			double lat2) {
		// Earth radius in km

		return distance(long1, lat1, long2, lat2, 6376.5 );
	}

	public static double distance( 
			double long1, 
			double lat1, 
			double long2, 
			double lat2, 
			double R) {
		double a, c, d, lat1r, lon1r, lat2r, lon2r, dlat, dlon;
		
		lat1r = lat1 * (Math.PI / 180.0);  // convert to rad
		lon1r = long1 * (Math.PI / 180.0);
		lat2r= lat2 * (Math.PI / 180.0);
		lon2r= long2 * (Math.PI / 180.0);

		// dlat is already halved for the haversine term, while dlon is halved below.
		dlat = (lat2r-lat1r) / 2;
		dlon = lon2r-lon1r;

		try {
			a = PlatformFacade.power(Math.sin(dlat), 2) + ( Math.cos(lat1r) * Math.cos(lat2r)) * 
			PlatformFacade.power(Math.sin(dlon / 2), 2);

			c = 2 * PlatformFacade.atan2(Math.sqrt(a), Math.sqrt(1-a));

			d = R * c;
		}
		catch(Exception e) 
		{
			// Any failure yields 0, which callers read as no movement.
			d = 0;
		}

		d = Math.abs(d);
		return d;
	}
}

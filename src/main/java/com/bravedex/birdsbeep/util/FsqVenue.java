package com.bravedex.birdsbeep.util;

/** A place near the user, as the venue search names it; the coordinates as decimal text. */
public class FsqVenue {
	/**
	 * getNearby sets all four; address is "" when the venue gives none.
	 */
	public String name;
	public String address;
	public String lat;
	public String lng;
}

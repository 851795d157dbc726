package com.bravedex.birdsbeep.util;

// SKELETON(issue 5): compiles for its callers; the issue writes the real class.
public class FsqVenue {
	public String name;
	public String address;
	public String lat;
	public String lng;
}

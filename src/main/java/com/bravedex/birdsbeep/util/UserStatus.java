/*
 * Lists two user status values, Acttive and inactvie, with no fields.
 */
package com.bravedex.birdsbeep.util;

public enum UserStatus 
{
	Acttive,
	inactvie
}

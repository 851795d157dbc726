/*
 * Declares an empty public class with no fields or methods.
 */
package com.bravedex.birdsbeep.util;

public class WebService {

}

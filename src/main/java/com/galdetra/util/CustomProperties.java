/*
 * Extends Properties with a constructor that loads a file by name and with helpers that read many
 * keys at once. getSingleValues maps each requested key to its value, or to null when the key is
 * absent. getMultiProperties gathers indexed keys into one list per base name.
 */
package com.galdetra.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class CustomProperties extends Properties {
	static final long serialVersionUID = 1L;

	public CustomProperties() {	    
		super();
	}
	
	public CustomProperties(String fName) throws IOException {	    
		super();
		FileInputStream f = new FileInputStream(fName);
		// load reads the file's key/value pairs into this object.
		load(f);
	}
	
	public HashMap<String, String> getSingleValues(String[] props){
		HashMap<String, String> values = new HashMap<String, String>(props.length);

		for(int i = 0; i < props.length; i++){
			String prop = props[i];
			values.put(prop, this.getProperty(prop));
		}

		return values;
	}

	public HashMap<String, ArrayList<String>> getMultiProperties(String[] multiPropsIds){
		HashMap<String, ArrayList<String>> values = new HashMap<String, ArrayList<String>>(multiPropsIds.length);
		for(int i = 0; i < multiPropsIds.length; i++){
			String prop = multiPropsIds[i];
			String propPrefix = prop + "_";

			ArrayList<String> propValues = new ArrayList<String>();
			// The list is put in the map before it is filled, so a key with no prop_0 still maps
			// to an empty list.
			values.put(prop, propValues);
			
			// Collects prop_0, prop_1, ... until the first missing index
			for(int j = 0;;j++){
				String propVal = this.getProperty(propPrefix + j);
				// A gap ends the list: with color_0 and color_2 set but not color_1, only
				// color_0's value is returned.
				if(propVal == null)
					break;
				propValues.add(propVal);
			}
		}
		return values;
	}
}

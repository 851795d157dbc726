package com.bravedex.birdsbeep.util;

import org.jivesoftware.smack.packet.IQ;

// SKELETON(issue 3): compiles for its callers; the issue writes the real class.
public class BlockList extends IQ {
	@Override
	public String getChildElementXML() {
		return "";
	}
}

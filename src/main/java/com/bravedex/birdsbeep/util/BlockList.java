package com.bravedex.birdsbeep.util;

import org.jivesoftware.smack.packet.IQ;

/**
 * The IQ of the block list exchange: myIQListener answers each one that myIQFilte lets through
 * with a BlockList of type RESULT, which carries no child element.
 */
public class BlockList extends IQ {
	@Override
	public String getChildElementXML() {
		// null means the IQ is written with no child element.
		return null;
	}
}

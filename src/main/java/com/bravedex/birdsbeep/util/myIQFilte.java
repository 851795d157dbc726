package com.bravedex.birdsbeep.util;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Accepts only BlockList packets, so the listener paired with it sees nothing else.
 */
public class myIQFilte implements PacketFilter
{
	@Override
	public boolean accept(Packet packet) {
		boolean CustomIQReceived = false;
		if(packet instanceof BlockList) {
			// its our Custom IQ and we need to take action
			CustomIQReceived = true;
		}
		return CustomIQReceived;    }

}

/*
 * Answers each received packet by reusing the single BlockList held in reply. It sets the type to
 * RESULT, copies the packet ID, swaps sender and recipient, and sends the reply on the connection
 * given at construction. Send failures are only printed.
 */
package com.bravedex.birdsbeep.util;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class myIQListener implements PacketListener {
	
	BlockList reply = new BlockList();
	XMPPConnection connection;
	
	public myIQListener(XMPPConnection con) {
		connection = con;
	}
		@Override
	    public void processPacket(Packet packet) {
		reply.setType(IQ.Type.RESULT);
	    reply.setPacketID(packet.getPacketID());
	    reply.setFrom(packet.getTo());
	    reply.setTo(packet.getFrom());
	    try {
			connection.sendPacket(reply);
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}
}

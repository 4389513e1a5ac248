package com.selnebex.alonsolevels.utils;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;

/**
 * Action bars through ProtocolLib, reached by reflection only so that the plugin loads without it.
 * The method number says which packet carries the text: 0 the action bar text packet (1.17+),
 * 1 the chat packet in the action bar position.
 */
public class ProtocolLibUtils {
	
	private static final String[] PACKETS = {"SET_ACTION_BAR_TEXT", "CHAT"};
	
	/**
	 * The first packet type this ProtocolLib knows, or -1 when none.
	 */
	public static int getProtocolActionBarMethod() {
		for(int i = 0; i < PACKETS.length; i++) {
			try {
				Class.forName("com.comphenix.protocol.PacketType$Play$Server").getField(PACKETS[i]);
				return i;
			}catch(Throwable ignored) {}
		}
		return -1;
	}
	
	/**
	 * Failures are logged; nothing is sent then.
	 */
	public static void sendActionBar(Player player, String text, int method) {
		try {
			Object manager = Class.forName("com.comphenix.protocol.ProtocolLibrary").getMethod("getProtocolManager").invoke(null);
			Object type = Class.forName("com.comphenix.protocol.PacketType$Play$Server").getField(PACKETS[method]).get(null);
			Object packet = manager.getClass().getMethod("createPacket", type.getClass()).invoke(manager, type);
			Object component = Class.forName("com.comphenix.protocol.wrappers.WrappedChatComponent").getMethod("fromText", String.class).invoke(null, text);
			Object components = packet.getClass().getMethod("getChatComponents").invoke(packet);
			components.getClass().getMethod("write", int.class, Object.class).invoke(components, 0, component);
			if(method == 1) {
				// Position 2 of the chat packet is the action bar.
				Object bytes = packet.getClass().getMethod("getBytes").invoke(packet);
				bytes.getClass().getMethod("writeSafely", int.class, Object.class).invoke(bytes, 0, (byte) 2);
			}
			for(Method send : manager.getClass().getMethods()) {
				if(send.getName().equals("sendServerPacket") && send.getParameterCount() == 2) {
					send.invoke(manager, player, packet);
					return;
				}
			}
		}catch(Throwable ex) {
			LocalUtils.loge("Couldn't send action bar through ProtocolLib: " + ex.getMessage());
		}
	}
}

package com.selnebex.alonsolevels.enums;

/**
 * Where a notification is shown to the player.
 */
public enum MessageType {
	CHAT, ACTION_BAR, SUBTITLE;
	
	/**
	 * Case-insensitive lookup; a null or unknown name gives the default.
	 */
	public static MessageType getType(String name, MessageType def) {
		for(MessageType type : values())
			if(type.name().equalsIgnoreCase(name))
				return type;
		return def;
	}
}

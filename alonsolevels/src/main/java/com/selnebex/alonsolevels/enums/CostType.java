package com.selnebex.alonsolevels.enums;

/**
 * Every payment source a currency manager can be built for.
 */
public enum CostType {
	VAULT, TOKEN_MANAGER, PLAYER_POINTS, MATERIAL, LEVEL, DISABLED;
	
	/**
	 * Case-insensitive lookup; a null or unknown name gives the default.
	 */
	public static CostType getType(String name, CostType def) {
		for(CostType type : values())
			if(type.name().equalsIgnoreCase(name))
				return type;
		return def;
	}
}

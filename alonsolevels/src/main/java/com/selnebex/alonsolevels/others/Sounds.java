package com.selnebex.alonsolevels.others;

import org.bukkit.Sound;

/**
 * Sounds the plugin plays, each named as in modern versions and as in legacy (1.8) versions.
 */
public enum Sounds {
	EXP_ORB("ENTITY_EXPERIENCE_ORB_PICKUP", "ORB_PICKUP"),
	NOTE_PLING("BLOCK_NOTE_BLOCK_PLING", "NOTE_PLING"),
	PICKUP("ENTITY_ITEM_PICKUP", "ITEM_PICKUP"),
	ANVIL_LAND("BLOCK_ANVIL_LAND", "ANVIL_LAND");
	
	private String modern, legacy;
	private Sound sound;
	
	Sounds(String modern, String legacy) {
		this.modern = modern;
		this.legacy = legacy;
	}
	
	/**
	 * The modern name is tried first, then the legacy one. The result is kept once found; null
	 * when the server knows neither.
	 */
	public Sound getSound() {
		if(sound == null) {
			try {
				sound = Sound.valueOf(modern);
			}catch(IllegalArgumentException ex) {
				try {
					sound = Sound.valueOf(legacy);
				}catch(IllegalArgumentException ignored) {}
			}
		}
		return sound;
	}
}

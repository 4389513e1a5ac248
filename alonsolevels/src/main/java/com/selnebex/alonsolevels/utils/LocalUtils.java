package com.selnebex.alonsolevels.utils;

import com.selnebex.alonsolevels.utils.AlonsoUtils.AlonsoPlugin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Logging, colouring and small parsing helpers shared by the whole plugin.
 */
public class LocalUtils {
	
	public static void log(String message) {
		Bukkit.getConsoleSender().sendMessage(colorize(message));
	}
	
	public static void logp(String message) {
		log(AlonsoUtils.PREFIX + message);
	}
	
	public static void logp(String prefix, String message) {
		log(AlonsoUtils.PREFIX + prefix + message);
	}
	
	public static void loge(String message) {
		log("&c" + AlonsoUtils.PREFIXC + message);
	}
	
	/**
	 * Translates '&' colour codes; null stays null.
	 */
	public static String colorize(String text) {
		return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
	}
	
	public static List<String> colorize(List<String> lines) {
		return lines.stream().map(LocalUtils::colorize).collect(Collectors.toList());
	}
	
	/**
	 * Pads the text on the left with fill so that its visible part (colour codes stripped) stands
	 * in the middle of width characters. Text as wide as width or wider is returned unchanged.
	 */
	public static String center(String text, int width, String fill) {
		int padding = (width - ChatColor.stripColor(text).length()) / 2;
		return padding <= 0 ? text : fill.repeat(padding) + text;
	}
	
	public static TextComponent createClickable(String text, HoverEvent.Action hoverAction, String hoverText, ClickEvent.Action clickAction, String clickValue) {
		TextComponent component = new TextComponent(TextComponent.fromLegacyText(text));
		component.setHoverEvent(new HoverEvent(hoverAction, new Text(hoverText)));
		component.setClickEvent(new ClickEvent(clickAction, clickValue));
		return component;
	}
	
	public static void send(CommandSender sender, String message) {
		sender.sendMessage(colorize(message));
	}
	
	public static boolean isInteger(String text) {
		try {
			Integer.parseInt(text);
			return true;
		}catch(NumberFormatException ex) {
			return false;
		}
	}
	
	/**
	 * Zero counts as positive here; callers give zero its own message.
	 */
	public static boolean isPositiveInteger(String text) {
		return isInteger(text) && Integer.parseInt(text) >= 0;
	}
	
	/**
	 * Succeeds when at least one of the classes loads; throws when none does.
	 */
	public static void findClasses(String... names) throws ClassNotFoundException {
		for(String name : names) {
			try {
				Class.forName(name);
				return;
			}catch(ClassNotFoundException ignored) {}
		}
		throw new ClassNotFoundException(String.join(", ", names));
	}
	
	/**
	 * Rounds to two decimals: 33.333 gives 33.33.
	 */
	public static double formatDecimal(double value) {
		return Math.round(value * 100) / 100d;
	}
	
	/**
	 * At most two decimals and no trailing zeros: 25.0 gives "25", 0.5 gives "0.5".
	 */
	public static String prettyDecimal(double value) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
	}
	
	/**
	 * From min (inclusive) to max (exclusive).
	 */
	public static int getRandomNumber(int min, int max) {
		return ThreadLocalRandom.current().nextInt(min, max);
	}
	
	/**
	 * Uses the action bar channel that PluginUtils found; without one the text goes to chat.
	 */
	public static void sendActionBar(AlonsoPlugin plugin, Player player, String text) {
		switch(plugin.getPluginUtils().getActionBarType()) {
		case BUNGEE:
			player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(TextComponent.fromLegacyText(text)));
			break;
		case PROTOCOL:
			ProtocolLibUtils.sendActionBar(player, text, plugin.getPluginUtils().getActionBarProtocolMethod());
			break;
		default:
			player.sendMessage(text);
		}
	}
	
	public static void sendTitle(Player player, String title, String subtitle) {
		player.sendTitle(title, subtitle, 10, 70, 20);
	}
}

/*
 * Pays money through addmoney and addrandommoney in each currency, and reads the result from the
 * server's status line: vanilla level, economy balance, points, tokens, inventory items and
 * dropped items. The level multiplier adds a bonus to each payment. answers() keeps only the
 * console replies that start with Gave, That or You, which drops other console chatter.
 */
package com.selnebex.alonsolevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selnebex.alonsolevels.economy.CurrencyManager;
import com.selnebex.alonsolevels.enums.CostType;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class MoneyTest extends PluginTest {

	private String status(String name) {
		run("status " + name);
		List<String> lines = take("status " + name);
		return lines.get(lines.size() - 1);
	}

	private List<String> answers() {
		return take("console").stream().filter(line -> line.startsWith("Gave") || line.startsWith("That") || line.startsWith("You")).toList();
	}

	@Test
	void addMoneyPaysEveryCurrencyWithTheMultiplierBonus() {
		start();
		run("join Steve");
		run("/alonsolevels setlevel Steve 5");
		take("Steve");
		run("/alonsolevels addmoney Steve 100", "/alonsolevels addmoney Steve 100 currency=player_points",
				"/alonsolevels addmoney Steve 100 currency=token_manager messagetype=ACTION_BAR",
				"/alonsolevels addmoney Steve 100 currency=material messagetype=subtitle",
				"/alonsolevels addmoney Steve 100 currency=level", "/alonsolevels addmoney Steve 100 currency=coins",
				"/alonsolevels addrandommoney * 10 10 currency=player_points");
		// At level 5 the multiplier adds 50 to each 100. The default currency and coins both go to
		// the balance (300), level goes to the vanilla level, and material gives gold ingots.
		// Player points also get the random 10 + 5, which makes 165.
		assertEquals("level=150 balance=300.0 points=165 tokens=150 items={GOLD_INGOT=150} dropped={}", status("Steve"));
		// One identical console reply comes for each of the six addmoney lines.
		assertEquals(6, Collections.frequency(take("console"), "Gave 100 coins (+50 bonus) to Steve."));
		assertEquals(List.of("You received 100 coins (+50 bonus)."), take("actionbar Steve"));
		// The subtitle message type sends an empty title before the separator.
		assertEquals(List.of(" | You received 100 coins (+50 bonus)."), take("title Steve"));
		String notice = "You received 100 coins (+50 bonus).";
		// The action-bar and subtitle notices are tagged elsewhere, so the chat gets four notices
		// and then the random one.
		assertEquals(List.of(notice, notice, notice, notice, "You received 10 coins (+5 bonus)."), take("Steve"));
	}

	@Test
	void bonusIsFlooredUnlessDecimalAndBadAmountsOrCurrenciesAreRefused() throws Exception {
		set("multipliers.yml", "Normal.Multipliers.x1-5.Multiplier", 1.333);
		start();
		run("join Steve");
		run("/alonsolevels setlevel Steve 5", "/alonsolevels addmoney Steve 100 currency=coins");
		set("config.yml", "Options.Add-money-decimal", true);
		answers();
		run("/alonsolevels reload", "/alonsolevels addmoney Steve 100", "/alonsolevels addmoney Steve 100 currency=nope",
				"/alonsolevels addmoney Steve 0", "/alonsolevels addmoney Steve -5", "/alonsolevels addrandommoney Steve 10 10 currency=nope");
		// With 1.333, the first bonus was floored to 33. After the reload with Add-money-decimal
		// it is 33.3, so the balance becomes 133 + 133.3. Zero and negative amounts get different
		// replies.
		assertEquals(List.of("Gave 100 coins (+33.3 bonus) to Steve.", "That currency is not available.", "You cannot give 0 coins.",
				"That amount of coins is not valid.", "That currency is not available."), answers());
		assertEquals(133 + 133.3, plugin.getCurrencyMap().get(CostType.VAULT).getBalance(server.player("Steve")), 1e-9);
	}

	@Test
	void withoutVaultTheFallbackPaysAndDisabledLeavesNone() throws Exception {
		start("Vault");
		// Without Vault the default economy falls back to MATERIAL, and a DISABLED type yields no
		// manager.
		assertEquals(CostType.MATERIAL, plugin.defaultEconomyType);
		assertNull(CurrencyManager.initializeManager("VAULT", CostType.DISABLED, Material.GOLD_INGOT));
		run("join Steve");
		run("/alonsolevels addmoney Steve 3000", "/alonsolevels addmoney Steve 10 currency=coins");
		// Of 3000 ingots, 2304 (36 stacks of 64) fit in the inventory and 696 are dropped. Coins
		// need Vault, so that payment is refused, and the balance shows "-".
		assertEquals("level=0 balance=- points=0 tokens=0 items={GOLD_INGOT=2304} dropped={GOLD_INGOT=696}", status("Steve"));

		set("config.yml", "Options.Currency.Type", "DISABLED");
		run("/alonsolevels reload", "/alonsolevels addmoney Steve 10");
		// With DISABLED there is no currency manager, so even the default addmoney is refused.
		assertNull(plugin.currencyManager);
		assertEquals(List.of("Gave 3000 coins to Steve.", "That currency is not available.", "That currency is not available."), answers());
	}
}

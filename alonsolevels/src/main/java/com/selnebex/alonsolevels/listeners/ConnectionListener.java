/*
 * Loads each joining player's level data from a database table into the plugin's shared data map,
 * inserts a new row when none exists, and writes the data back on quit or on request. onJoin
 * queues loadPlayer on an async thread, either at once or after a configured delay. Delayed tasks
 * are tracked per UUID so a rejoin or a quit can cancel them. loadPlayer hands off to
 * registerPlayer when the query finds no row. Both kick the player with a configured message on an
 * SQL failure when kickOnFail is set. On quit, a LOWEST-priority handler queues a save of modified
 * data, and a HIGHEST-priority handler later drops the map entry; every database method picks its
 * connection handling from hikariCPEnabled.
 */
package com.selnebex.alonsolevels.listeners;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.api.events.PlayerRegisterEvent;
import com.selnebex.alonsolevels.others.PlayerData;
import com.selnebex.alonsolevels.utils.LocalUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every load, register and save path reads and writes the PlayerData entries in
 * plugin.getDataMap(), keyed by player UUID; this class is the code that puts entries there on
 * join and takes them out on quit.
 */
public class ConnectionListener implements Listener {
    private AlonsoLevels plugin;
    /**
     * Cached copy of the config flag; it changes only when reloadMessages runs, so edits to the
     * config have no effect until then.
     */
    private boolean kickOnFail;
    /**
     * Pending delayed load tasks, keyed by player UUID. An entry is removed when its task runs,
     * when the player quits, or when a rejoin replaces it. The task removes its entry from an
     * async thread, hence a concurrent map.
     */
    private ConcurrentHashMap<UUID, BukkitTask> loadingProcess = new ConcurrentHashMap<>();

    /**
     * Registers this instance for events and reads the config at once, so the plugin's files must
     * be loaded before construction.
     */
    public ConnectionListener(AlonsoLevels plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        reloadMessages();
    }

    public void reloadMessages() {
        // A config that lacks the key counts as enabled, so players are kicked on database
        // failures by default.
        this.kickOnFail = plugin.getFiles().getConfig().get().getBoolean("Messages.Kick-on-fail.Enabled", true);
    }

    /**
     * MONITOR runs after every other handler for the join event, so the load is queued only after
     * other plugins have reacted to the join.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        // A delay of zero loads on the next async run with no tracking. Any other value goes
        // through runTaskLaterAsynchronously, whose delay is counted in server ticks.
        if (plugin.loadDataDelay == 0) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                // The player may have left between the join and the run of this task; without this
                // check a departed player would be loaded back into the map.
                if (e.getPlayer().isOnline()) {
                    loadPlayer(e.getPlayer(), true);
                }
            });
        }else {
            // A player who rejoins before the earlier delayed load has run would otherwise be
            // loaded twice, so the older task is cancelled and replaced.
            BukkitTask pending = loadingProcess.remove(e.getPlayer().getUniqueId());
            if (pending != null) {
                pending.cancel();
            }
            loadingProcess.put(e.getPlayer().getUniqueId(),
                    Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
                        // The lambda keeps the Player object of this join; after a quit that
                        // object reports offline, so a stale task skips the load.
                        if (e.getPlayer().isOnline()) {
                            loadPlayer(e.getPlayer(), true);
                        }
                        // The entry is removed whether or not the load ran, so the map holds only
                        // tasks that have not yet finished.
                        loadingProcess.remove(e.getPlayer().getUniqueId());
                    }, plugin.loadDataDelay));
        }
    }

    /**
     * LOWEST runs before onQuitRemove's HIGHEST, so the PlayerData is still in the map when it is
     * read here.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent e) {
        // A player who quits before the delayed load runs has the task cancelled, so nothing is
        // loaded for an offline player.
        BukkitTask pending = loadingProcess.remove(e.getPlayer().getUniqueId());
        if (pending != null) {
            pending.cancel();
        }
        // Players whose load never finished, or failed, have no entry, so nothing is marked or
        // saved for them.
        if (plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
            PlayerData playerData = plugin.getDataMap().get(e.getPlayer().getUniqueId());
            // Every loaded player is marked on quit, whether or not a save follows.
            playerData.markDisconnecting();
            // Unmodified data is not written. For example, a player who joined and left without
            // gaining experience causes no UPDATE.
            if (playerData.isModified()) {
                // The lambda keeps its own reference to playerData, so the save still works after
                // onQuitRemove has taken the entry out of the map.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    savePlayer(playerData);
                });
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuitRemove(PlayerQuitEvent e) {
        // Runs after onQuit for the same event, so the entry is gone by the time other plugins'
        // MONITOR handlers see the quit.
        plugin.getDataMap().remove(e.getPlayer().getUniqueId());
    }

    /**
     * With async false, any kick and the PlayerRegisterEvent happen on the calling thread, so this
     * overload must be called from the main server thread.
     */
    public void loadPlayer(Player player) {
        loadPlayer(player, false);
    }

    /**
     * The async flag does not change where the query runs; it only tells the method to hand kicks
     * and event calls to the main thread through runTask, since Bukkit allows those only there.
     */
    public void loadPlayer(Player player, boolean async) {
        // The HikariCP branch closes the connection it gets at the end of the try block. The other
        // branch shares one connection, as described below.
        if (plugin.hikariCPEnabled) {
            try (Connection connection = plugin.getDatabase().getConnection(false)) {
                // The table name is joined into the SQL text, while the UUID is bound as a
                // parameter in its standard dashed string form.
                PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + plugin.getDatabase().getTable() + " WHERE uuid=?");
                preparedStatement.setString(1, player.getUniqueId().toString());
                ResultSet resultSet = preparedStatement.executeQuery();
                // Only the first matching row is read; any further rows with the same uuid are
                // ignored.
                if (resultSet.next()) {
                    String playername = resultSet.getString("playername");
                    int experience = resultSet.getInt("experience");
                    int lastLevel = resultSet.getInt("lastlevel");
                    String claimedRewardsString = resultSet.getString("claimedrewards");
                    List<String> claimedRewards = new ArrayList<>();
                    // Rewards are stored as one comma-joined string. For example, "a,b" becomes
                    // [a, b]. Without this check an empty string would split into one empty
                    // reward, [""].
                    if (claimedRewardsString.length() > 0) {
                        Collections.addAll(claimedRewards, claimedRewardsString.split(","));
                    }
                    // The stored name, experience and last level come from the row; the live
                    // Player and its UUID come from the server.
                    PlayerData playerData = new PlayerData(plugin.getLevelsMap(), playername, plugin.maxLevel,
                            player.getUniqueId(), player, claimedRewards, experience, lastLevel);
                    // put replaces any entry already held for this UUID, so a second load
                    // overwrites the first.
                    plugin.getDataMap().put(player.getUniqueId(), playerData);
                    if (plugin.debugEnabled) {
                        LocalUtils.logp("&aSuccessfully loaded player '" + player.getName() + "' from database!");
                    }
                } else {
                    // No row means a first-time player; the async flag is passed on so
                    // registerPlayer moves its kick and event to the main thread in the same way.
                    registerPlayer(player, async);
                }
            } catch (SQLException e) {
                // Only the exception message is logged; the full stack trace follows only in debug
                // mode.
                LocalUtils.logp("&cCouldn't load player '" + player.getName() + "' from database: " +
                        e.getMessage());
                if (this.kickOnFail) {
                    // When PlaceholderAPI is present, its placeholders are expanded after {PLAYER}
                    // and {UUID} have been replaced in the configured reason.
                    if (plugin.getPluginUtils().isPlaceholderApiSupported()) {
                        if (async) {
                            // runTask queues the kick on the main thread for the next tick,
                            // because this method was called from an async task.
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                        plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                                .replace("{UUID}", player.getUniqueId().toString())));
                            });
                        } else {
                            player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                    plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                            .replace("{UUID}", player.getUniqueId().toString())));
                        }
                    }else {
                        if (async) {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(plugin.messages.kickOnFailReason
                                        .replace("{PLAYER}", player.getName())
                                        .replace("{UUID}", player.getUniqueId().toString()));
                            });
                        } else {
                            player.kickPlayer(plugin.messages.kickOnFailReason
                                    .replace("{PLAYER}", player.getName())
                                    .replace("{UUID}", player.getUniqueId().toString()));
                        }
                    }
                }
                if (plugin.debugEnabled) {
                    e.printStackTrace();
                }
            }
        } else {
            // Here the connection from getConnection is shared and left open; only the statement
            // is closed at the end of the block.
            try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("SELECT * FROM " + plugin.getDatabase().getTable() + " WHERE uuid=?")) {
                preparedStatement.setString(1, player.getUniqueId().toString());
                ResultSet resultSet = preparedStatement.executeQuery();
                // Same row handling as the HikariCP branch above; only the ownership of the
                // connection differs.
                if (resultSet.next()) {
                    String playername = resultSet.getString("playername");
                    int experience = resultSet.getInt("experience");
                    int lastLevel = resultSet.getInt("lastlevel");
                    String claimedRewardsString = resultSet.getString("claimedrewards");
                    List<String> claimedRewards = new ArrayList<>();
                    // Same guard as above, so an empty column gives an empty list rather than
                    // [""].
                    if (claimedRewardsString.length() > 0) {
                        Collections.addAll(claimedRewards, claimedRewardsString.split(","));
                    }
                    PlayerData playerData = new PlayerData(plugin.getLevelsMap(), playername, plugin.maxLevel,
                            player.getUniqueId(), player, claimedRewards, experience, lastLevel);
                    plugin.getDataMap().put(player.getUniqueId(), playerData);
                    if (plugin.debugEnabled) {
                        LocalUtils.logp("&aSuccessfully loaded player '" + player.getName() + "' from database!");
                    }
                } else {
                    // Falls through to registration with the same async flag.
                    registerPlayer(player, async);
                }
            } catch (SQLException e) {
                // On failure, no map entry is created, so the player stays online without data
                // unless the kick below runs.
                LocalUtils.logp("&cCouldn't load player '" + player.getName() + "' from database: " +
                        e.getMessage());
                if (this.kickOnFail) {
                    if (plugin.getPluginUtils().isPlaceholderApiSupported()) {
                        if (async) {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                        plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                                .replace("{UUID}", player.getUniqueId().toString())));
                            });
                        } else {
                            player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                    plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                            .replace("{UUID}", player.getUniqueId().toString())));
                        }
                    } else {
                        if (async) {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(plugin.messages.kickOnFailReason
                                        .replace("{PLAYER}", player.getName())
                                        .replace("{UUID}", player.getUniqueId().toString()));
                            });
                        } else {
                            player.kickPlayer(plugin.messages.kickOnFailReason
                                    .replace("{PLAYER}", player.getName())
                                    .replace("{UUID}", player.getUniqueId().toString()));
                        }
                    }
                }
                if (plugin.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts a row holding only the name and UUID, so the other columns take whatever defaults
     * the table defines. It then creates in-memory data with the short PlayerData constructor and
     * fires PlayerRegisterEvent with the constants 1 and 0.
     */
    private void registerPlayer(Player player, boolean async) {
        if (plugin.hikariCPEnabled) {
            try (Connection connection = plugin.getDatabase().getConnection(false)) {
                PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO " + plugin.getDatabase().getTable() + " (playername,uuid) VALUES (?,?)");
                preparedStatement.setString(1, player.getName());
                preparedStatement.setString(2, player.getUniqueId().toString());
                // The map entry is added only after the INSERT succeeds. If it throws, the player
                // has no data and the catch block below handles the kick.
                preparedStatement.execute();
                plugin.getDataMap().put(player.getUniqueId(), new PlayerData(plugin.getLevelsMap(), plugin.maxLevel,
                        player));
                if (plugin.debugEnabled) {
                    LocalUtils.logp("&aSuccessfully registered player '" + player.getName() + "' in database!");
                }
                // The event is fired on the main thread because Bukkit rejects synchronous events
                // called from other threads; when async, it runs one tick after the map entry
                // already exists.
                if (async) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        PlayerRegisterEvent playerRegisterEvent = new PlayerRegisterEvent(player, 1, 0);
                        plugin.getServer().getPluginManager().callEvent(playerRegisterEvent);
                    });
                } else {
                    PlayerRegisterEvent playerRegisterEvent = new PlayerRegisterEvent(player, 1, 0);
                    plugin.getServer().getPluginManager().callEvent(playerRegisterEvent);
                }
            } catch (SQLException e) {
                // A failed INSERT ends the same way as a failed load: the error is logged and, if
                // configured, the player is kicked.
                LocalUtils.logp("&cCouldn't register player '" + player.getName() + "' in database: " +
                        e.getMessage());
                if (this.kickOnFail) {
                    if (plugin.getPluginUtils().isPlaceholderApiSupported()) {
                        if (async) {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                        plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                                .replace("{UUID}", player.getUniqueId().toString())));
                            });
                        } else {
                            player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                    plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                            .replace("{UUID}", player.getUniqueId().toString())));
                        }
                    }else {
                        if (async) {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(plugin.messages.kickOnFailReason
                                        .replace("{PLAYER}", player.getName())
                                        .replace("{UUID}", player.getUniqueId().toString()));
                            });
                        } else {
                            player.kickPlayer(plugin.messages.kickOnFailReason
                                    .replace("{PLAYER}", player.getName())
                                    .replace("{UUID}", player.getUniqueId().toString()));
                        }
                    }
                }
                if (plugin.debugEnabled) {
                    e.printStackTrace();
                }
            }
        } else {
            // The non-HikariCP branch closes only the statement and leaves the shared connection
            // open.
            try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("INSERT INTO " + plugin.getDatabase().getTable() + " (playername,uuid) VALUES (?,?)")) {
                preparedStatement.setString(1, player.getName());
                preparedStatement.setString(2, player.getUniqueId().toString());
                preparedStatement.execute();
                // Same in-memory setup as the HikariCP branch, done only after the INSERT has run.
                plugin.getDataMap().put(player.getUniqueId(), new PlayerData(plugin.getLevelsMap(), plugin.maxLevel,
                        player));
                if (plugin.debugEnabled) {
                    LocalUtils.logp("&aSuccessfully registered player '" + player.getName() + "' in database!");
                }
                // Same thread choice for the event as above.
                if (async) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        PlayerRegisterEvent playerRegisterEvent = new PlayerRegisterEvent(player, 1, 0);
                        plugin.getServer().getPluginManager().callEvent(playerRegisterEvent);
                    });
                } else {
                    PlayerRegisterEvent playerRegisterEvent = new PlayerRegisterEvent(player, 1, 0);
                    plugin.getServer().getPluginManager().callEvent(playerRegisterEvent);
                }
            } catch (SQLException e) {
                // Same failure handling as the HikariCP branch.
                LocalUtils.logp("&cCouldn't register player '" + player.getName() + "' in database: " +
                        e.getMessage());
                if (this.kickOnFail) {
                    if (plugin.getPluginUtils().isPlaceholderApiSupported()) {
                        if (async) {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                        plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                                .replace("{UUID}", player.getUniqueId().toString())));
                            });
                        } else {
                            player.kickPlayer(PlaceholderAPI.setPlaceholders(player,
                                    plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName())
                                            .replace("{UUID}", player.getUniqueId().toString())));
                        }
                    }else {
                        if (async) {
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                player.kickPlayer(plugin.messages.kickOnFailReason
                                        .replace("{PLAYER}", player.getName())
                                        .replace("{UUID}", player.getUniqueId().toString()));
                            });
                        } else {
                            player.kickPlayer(plugin.messages.kickOnFailReason
                                    .replace("{PLAYER}", player.getName())
                                    .replace("{UUID}", player.getUniqueId().toString()));
                        }
                    }
                }
                if (plugin.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses a connection owned by the caller and does not close it. Unlike the other save methods,
     * it lets SQLException reach the caller instead of logging it.
     */
    public void savePlayerWithConnection(Connection connection, PlayerData playerData) throws SQLException {
        if (plugin.debugEnabled) {
            LocalUtils.logp("&aAttempting to save data for player '" +
                    playerData.getPlayer().getName() + "' in database! (WITH CONNECTION)");
        }
        // One UPDATE keyed by uuid writes the name, experience, level and rewards; it changes
        // nothing when no row with that uuid exists.
        PreparedStatement preparedStatement = connection.prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET playername=?,experience=?,lastlevel=?,claimedrewards=? WHERE uuid=?");
        preparedStatement.setString(1, playerData.getPlayer().getName());
        preparedStatement.setInt(2, playerData.getExperience());
        // The current level goes into the lastlevel column, which loadPlayer reads back as the
        // last level.
        preparedStatement.setInt(3, playerData.getLevel());
        // An empty list is written as "", which loadPlayer turns back into an empty list. For
        // example, [a, b] is written as "a,b".
        preparedStatement.setString(4, playerData.getClaimedRewards().isEmpty() ? "" :
                String.join(",", playerData.getClaimedRewards()));
        preparedStatement.setString(5, playerData.getPlayer().getUniqueId().toString());
        preparedStatement.executeUpdate();
        // Reached only after executeUpdate returns, so a failed write leaves the data marked as
        // modified. The affected-row count is not checked.
        playerData.markUpdated();
        if (plugin.debugEnabled) {
            LocalUtils.logp("&aSuccessfully saved player '" +
                    playerData.getPlayer().getName() + "' in database!");
        }
    }

    /**
     * Runs the UPDATE on the calling thread and blocks it until the database answers; onQuit calls
     * it from an async task. Errors are logged and not thrown.
     */
    public void savePlayer(PlayerData playerData) {
        if (plugin.hikariCPEnabled) {
            // The HikariCP branch closes its connection when the block ends.
            try (Connection connection = plugin.getDatabase().getConnection(false)) {
                if (plugin.debugEnabled) {
                    LocalUtils.logp("&aAttempting to save data for player '" +
                            playerData.getPlayer().getName() + "' in database! (NORMAL)");
                }
                PreparedStatement preparedStatement = connection.prepareStatement("UPDATE "
                        + plugin.getDatabase().getTable() + " SET playername=?,experience=?,lastlevel=?,claimedrewards=? WHERE uuid=?");
                preparedStatement.setString(1, playerData.getPlayer().getName());
                preparedStatement.setInt(2, playerData.getExperience());
                preparedStatement.setInt(3, playerData.getLevel());
                preparedStatement.setString(4, playerData.getClaimedRewards().isEmpty() ? "" :
                        String.join(",", playerData.getClaimedRewards()));
                preparedStatement.setString(5, playerData.getPlayer().getUniqueId().toString());
                preparedStatement.executeUpdate();
                // Marked only when executeUpdate returns; a failure leaves the data modified, so a
                // later save writes it again.
                playerData.markUpdated();
                if (plugin.debugEnabled) {
                    LocalUtils.logp("&aSuccessfully saved player '" +
                            playerData.getPlayer().getName() + "' in database!");
                }
            } catch (SQLException e) {
                // The exception is absorbed here, so callers cannot tell whether the save
                // succeeded.
                LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database: " +
                        e.getMessage());
                if (plugin.debugEnabled) {
                    e.printStackTrace();
                }
            }
        } else {
            // Here the debug message is logged only after the statement has been prepared, so a
            // failure in prepareStatement goes straight to the catch block.
            try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false)
                        .prepareStatement("UPDATE " + plugin.getDatabase().getTable() +
                                " SET playername=?,experience=?,lastlevel=?,claimedrewards=? WHERE uuid=?")) {
                if (plugin.debugEnabled) {
                    LocalUtils.logp("&aAttempting to save data for player '" +
                            playerData.getPlayer().getName() + "' in database! (NORMAL)");
                }
                preparedStatement.setString(1, playerData.getPlayer().getName());
                preparedStatement.setInt(2, playerData.getExperience());
                preparedStatement.setInt(3, playerData.getLevel());
                preparedStatement.setString(4, playerData.getClaimedRewards().isEmpty() ? "" :
                        String.join(",", playerData.getClaimedRewards()));
                preparedStatement.setString(5, playerData.getPlayer().getUniqueId().toString());
                preparedStatement.executeUpdate();
                // Same rule as above: marked only after the UPDATE runs.
                playerData.markUpdated();
                if (plugin.debugEnabled) {
                    LocalUtils.logp("&aSuccessfully saved player '" +
                            playerData.getPlayer().getName() + "' in database!");
                }
            } catch (SQLException e) {
                LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database: " +
                        e.getMessage());
                if (plugin.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns at once and does the same work as savePlayer on an async thread. The values written
     * are read when the task runs, not when this method is called, so changes made in between are
     * included.
     */
    public void savePlayerAsync(PlayerData playerData) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if (plugin.hikariCPEnabled) {
                // The connection is opened inside the task, so it is taken and closed on the async
                // thread.
                try (Connection connection = plugin.getDatabase().getConnection(false)) {
                    if (plugin.debugEnabled) {
                        LocalUtils.logp("&aAttempting to save data for player '" +
                                playerData.getPlayer().getName() + "' in database! (ASYNC)");
                    }
                    PreparedStatement preparedStatement = connection.prepareStatement("UPDATE "
                            + plugin.getDatabase().getTable() + " SET playername=?,experience=?,lastlevel=?,claimedrewards=? WHERE uuid=?");
                    preparedStatement.setString(1, playerData.getPlayer().getName());
                    preparedStatement.setInt(2, playerData.getExperience());
                    preparedStatement.setInt(3, playerData.getLevel());
                    preparedStatement.setString(4, playerData.getClaimedRewards().isEmpty() ? "" :
                            String.join(",", playerData.getClaimedRewards()));
                    preparedStatement.setString(5, playerData.getPlayer().getUniqueId().toString());
                    preparedStatement.executeUpdate();
                    // Marks the data as saved from the async thread once the UPDATE has returned.
                    playerData.markUpdated();
                    if (plugin.debugEnabled) {
                        LocalUtils.logp("&aSuccessfully saved player '" +
                                playerData.getPlayer().getName() + "' in database!");
                    }
                } catch (SQLException e) {
                    // Failures are only logged; nothing is reported back to the caller of
                    // savePlayerAsync.
                    LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database: " +
                            e.getMessage());
                    if (plugin.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Non-HikariCP branch: the statement is closed here, and the shared connection
                // stays open.
                try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false)
                            .prepareStatement("UPDATE " + plugin.getDatabase().getTable() +
                                    " SET playername=?,experience=?,lastlevel=?,claimedrewards=? WHERE uuid=?")) {
                    if (plugin.debugEnabled) {
                        LocalUtils.logp("&aAttempting to save data for player '" +
                                playerData.getPlayer().getName() + "' in database! (ASYNC)");
                    }
                    preparedStatement.setString(1, playerData.getPlayer().getName());
                    preparedStatement.setInt(2, playerData.getExperience());
                    preparedStatement.setInt(3, playerData.getLevel());
                    preparedStatement.setString(4, playerData.getClaimedRewards().isEmpty() ? "" :
                            String.join(",", playerData.getClaimedRewards()));
                    preparedStatement.setString(5, playerData.getPlayer().getUniqueId().toString());
                    preparedStatement.executeUpdate();
                    // Marked only after the UPDATE has returned, as in the other save methods.
                    playerData.markUpdated();
                    if (plugin.debugEnabled) {
                        LocalUtils.logp("&aSuccessfully saved player '" +
                                playerData.getPlayer().getName() + "' in database!");
                    }
                } catch (SQLException e) {
                    // Logged the same way as a synchronous save failure; the stack trace is
                    // printed only in debug mode.
                    LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database: " +
                            e.getMessage());
                    if (plugin.debugEnabled) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}

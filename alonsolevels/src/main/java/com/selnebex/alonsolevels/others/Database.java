/*
 * Opens storage for player records in one of three ways, each an inner implementation of Data: a
 * single SQLite connection that is reopened on demand, a single MySQL connection handled the same
 * way, or a HikariCP pool that serves either backend. Each constructor reads the table name from
 * the plugin config and then calls firstConnection, which reads the remaining settings, opens a
 * connection and creates the players table if it is absent. A static initializer first probes for
 * a MySQL data source class, which the pool uses when no custom class name is configured. The
 * inner classes are not static, so each is built through a Database instance.
 */
package com.selnebex.alonsolevels.others;

import com.selnebex.alonsolevels.AlonsoLevels;
import com.selnebex.alonsolevels.utils.AlonsoUtils;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import static com.selnebex.alonsolevels.utils.LocalUtils.log;
import static com.selnebex.alonsolevels.utils.LocalUtils.logp;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.configuration.ConfigurationSection;

@SuppressWarnings("deprecation")
public class Database {
	
	/**
	 * Column definitions spliced into "CREATE TABLE IF NOT EXISTS <table> (<defs>)". The SQLite
	 * variant leaves the playername default unquoted, while the MySQL variant quotes it as a
	 * string literal.
	 */
	public static String SQLITE_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,playername VARCHAR(16) DEFAULT none,experience BIGINT DEFAULT 0,lastlevel INT DEFAULT 1,claimedrewards VARCHAR(5000) DEFAULT ''";
	public static String MYSQL_PLAYERS_QUERY = "uuid VARCHAR(36) PRIMARY KEY,playername VARCHAR(16) DEFAULT 'none',experience BIGINT DEFAULT 0,lastlevel INT DEFAULT 1,claimedrewards VARCHAR(5000) DEFAULT ''";
	
	/**
	 * Stays null when neither probed class loads, and HikariCP then leaves the data source class
	 * name unset unless the config names one.
	 */
	public static String defaultDriver = null;
	
	static {
		try {
			// The older class name is tried first, and the newer one is probed only if it fails.
			// Catching Throwable also lets linkage errors fall through to the next attempt.
			Class.forName("com.mysql.jdbc.jdbc2.optional.MysqlDataSource");
			defaultDriver = "com.mysql.jdbc.jdbc2.optional.MysqlDataSource";
			logp("[HikariCP] Using "+defaultDriver+" for source class name..");
		}catch(Throwable ex1) {
			try {
				Class.forName("com.mysql.cj.jdbc.MysqlDataSource");
				defaultDriver = "com.mysql.cj.jdbc.MysqlDataSource";
				logp("[HikariCP] Using "+defaultDriver+" for source class name..");
			}catch(Throwable ex2) {
				logp("[HikariCP] Couldn't find exact path for 'MysqlDataSource'. HikariCP (if enabled) won't specify source class name..");
				logp("[HikariCP] MySQL might NOT work if selected. Please modify 'Database.HikariCP.Custom-source-class-name' to the available one.");
				logp("[HikariCP] If you have issues with MySQL please join our server on https://support-server.example/discord");
			}
		}
	}
	
	/**
	 * The constructor must set table and additionalQuery before calling firstConnection, because
	 * that method builds the URL and the CREATE statement from them.
	 */
	public class SQLite implements Data{
		private Connection connection;
		private String database;
		private String table;
		private String url;
		private String query, additionalQuery;
		private AlonsoLevels plugin;
		public SQLite(AlonsoLevels plugin) {
			this.plugin = plugin;
			table = plugin.getFiles().getConfig().get().getString("Database.Table");
			query = SQLITE_PLAYERS_QUERY;
			additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url", "");
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean log) throws SQLException {
			try {
				// Reuses the held connection until it is closed. The url comes from
				// firstConnection, which the constructor runs before any other call.
				if(connection == null || connection.isClosed()) {
					Class.forName("org.sqlite.JDBC");
					if(log)log(String.format("[SQLite] Connecting to database '%s'!", database));
					connection = DriverManager.getConnection(url);
					try {
						DatabaseMetaData meta = connection.getMetaData();
						if(log)log(String.format("[SQLite] Driver available: %s | %s", meta.getDriverName(), meta.getDatabaseProductVersion()));
					}catch(Throwable ex) {
						if(log)log(String.format("[SQLite] Error getting drive name and version: %s", ex.getMessage()));
					}
					if(log)log("[SQLite] Successfully connected to database!");
				}
			}catch(ClassNotFoundException e) {
				log(String.format("&c%s[SQLite] Drivers for SQLite couldn't be found!", AlonsoUtils.PREFIXC));
				e.printStackTrace();
				// Wrapping the missing driver in SQLException leaves callers with a single
				// exception type to handle.
				throw new SQLException(e);
			}catch(SQLException e) {
				log(String.format("&c%s[SQLite] Error connecting to database!", AlonsoUtils.PREFIXC));
				e.printStackTrace();
				throw e;
			}
			return connection;
		}
		
		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean log) {
			try {
				if(connection != null && !connection.isClosed()) {
					connection.close();
				}
				// Logs whether or not a connection was open. Errors from close are dropped, so
				// this method never throws.
				if(log)log("[SQLite] Forcing connection close..");
			}catch(SQLException ignored) {}
		}
		
		@Override
		public void firstConnection() {
			String dataname = plugin.getFiles().getConfig().get().getString("Database.File", "database-alonsolevels");
			this.database = dataname.endsWith(".db") ? dataname : dataname+".db";
			// For example, File "players" becomes "players.db" and the URL "jdbc:sqlite:<data
			// folder>/players.db". An Additional-url of exactly "?useSSL=false" is dropped here,
			// and any other value is appended as given.
			this.url = "jdbc:sqlite:"+this.plugin.getDataFolder()+File.separator+this.database+(additionalQuery.equals("?useSSL=false") ? "" : additionalQuery);
			try {
				logp(String.format("[SQLite] Attempting to create '%s' table..", this.table));
				// Try-with-resources closes only the statement, so the connection stays open for
				// later getConnection calls. Failures are logged, not thrown, so construction
				// still completes.
				try (PreparedStatement statement = getConnection(true).prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", this.table, this.query))) {
					statement.executeUpdate();
				}
				logp(String.format("[SQLite] Table '%s' has been created if didn't exist.", this.table));
			}catch(SQLException e) {
				log(String.format("&c%s[SQLite] Error creating '%s' table.", AlonsoUtils.PREFIXC, this.table));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Follows the same pattern as SQLite. Host, port and credentials are read in firstConnection,
	 * which is why table and query are set before it runs.
	 */
	public class MySQL implements Data{
		private Connection connection;
		private String host;
		private String database;
		private String username;
		private String password;
		private String table;
		private String query;
		private int port;
		private String additionalQuery;
		private AlonsoLevels plugin;
		public MySQL(AlonsoLevels plugin) {
			this.plugin = plugin;
			table = plugin.getFiles().getConfig().get().getString("Database.Table");
			query = MYSQL_PLAYERS_QUERY;
			additionalQuery = plugin.getFiles().getConfig().get().getString("Database.Additional-url", "");
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean log) throws SQLException {
			try {
				if(connection == null || connection.isClosed()) {
					Class.forName("com.mysql.jdbc.Driver");
					if(log)logp("[MySQL] Attempting to connect to database..");
					this.connection = DriverManager.getConnection(String.format("jdbc:mysql://%s:%s/%s%s", host, port, database, additionalQuery), username, password);
					try {
						DatabaseMetaData meta = connection.getMetaData();
						if(log)log(String.format("[MySQL] Driver available: %s | %s", meta.getDriverName(), meta.getDatabaseProductVersion()));
					}catch(Throwable ex) {
						if(log)log(String.format("[MySQL] Error getting drive name and version: %s", ex.getMessage()));
					}
					if(log)logp("[MySQL] Successfully connected to database!");
				}
			}catch(ClassNotFoundException e) {
				logp(String.format("&c%s[MySQL] Drivers for MySQL couldn't be found!", AlonsoUtils.PREFIXC));
				e.printStackTrace();
				throw new SQLException(e);
			}catch(SQLException e) {
				log(String.format("&c%s[MySQL] Error connecting to database!", AlonsoUtils.PREFIXC));
				e.printStackTrace();
				throw e;
			}
			return connection;
		}
		
		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean log) {
			try {
				if(connection != null && !connection.isClosed()) {
					connection.close();
				}
				if(log)logp("[MySQL] Forcing connection close..");
			}catch(SQLException ignored) {}
		}
		
		@Override
		public void firstConnection() {
			// These must be set before getConnection below, because the URL is built from them.
			this.host = plugin.getFiles().getConfig().get().getString("Database.Host");
			this.port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			this.database = plugin.getFiles().getConfig().get().getString("Database.Database");
			this.username = plugin.getFiles().getConfig().get().getString("Database.Username");
			this.password = plugin.getFiles().getConfig().get().getString("Database.Password");
			try {
				logp(String.format("[MySQL] Attempting to create '%s' table..", this.table));
				try (PreparedStatement statement = getConnection(true).prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", this.table, this.query))) {
					statement.executeUpdate();
				}
				logp(String.format("[MySQL] Table '%s' has been created if didn't exist.", this.table));
			}catch(SQLException e) {
				log(String.format("&c%s[MySQL] Error creating '%s' table.", AlonsoUtils.PREFIXC, this.table));
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * getConnection ignores its flag and hands out a separate pooled connection on every call. The
	 * pool only exists once firstConnection has run, which the constructor does.
	 */
	public class HikariCP implements Data{
		private String host;
		private String database;
		private String username;
		private String password;
		private String table;
		private String query;
		private int port;
		private AlonsoLevels plugin;
		private HikariDataSource dataSource = null;
		public HikariCP(AlonsoLevels plugin) {
			this.plugin = plugin;
			table = plugin.getFiles().getConfig().get().getString("Database.Table");
			query = MYSQL_PLAYERS_QUERY;
			firstConnection();
		}
		
		@Override
		public Connection getConnection(boolean log) throws SQLException {
			return dataSource.getConnection();
		}
		
		@Override
		public String getTable() {
			return table;
		}
		
		@Override
		public void closeConnection(boolean log) {
			// Shuts down the whole pool rather than a single connection.
			if(log)logp("[MySQL] Forcing connection close..");
			if(dataSource != null && !dataSource.isClosed()) {
				dataSource.close();
			}
		}
		
		@Override
		public void firstConnection() {
			this.host = plugin.getFiles().getConfig().get().getString("Database.Host");
			this.port = plugin.getFiles().getConfig().get().getInt("Database.Port");
			this.database = plugin.getFiles().getConfig().get().getString("Database.Database");
			this.username = plugin.getFiles().getConfig().get().getString("Database.Username");
			// "ignore" marks a missing password, and in that case no password property is sent.
			this.password = plugin.getFiles().getConfig().get().getString("Database.Password", "ignore");
			
			//HikariCP configuration
			HikariConfig hikariConfig = new HikariConfig();
			hikariConfig.setConnectionTestQuery("SELECT 1");
			// A configured value of 0 or below becomes 1, and a missing key gives 3.
			hikariConfig.setMaximumPoolSize(Math.max(1 , plugin.getFiles().getConfig().get().getInt("Database.HikariCP.Max-pool-size", 3)));
			
			String databaseType = plugin.getFiles().getConfig().get().getString("Database.Type", "sqlite");
			// A type of "mysql" or "hikaricp" (any case) configures a MySQL data source through
			// properties. Any other value, including the default "sqlite", points the pool at a
			// SQLite file through a driver class.
			if(databaseType.equalsIgnoreCase("mysql") || databaseType.equalsIgnoreCase("hikaricp")) {
				String sourceClassName = plugin.getFiles().getConfig().get().getString("Database.HikariCP.Custom-source-class-name","default");
				// "default" selects the class found by the static probe, or sets none if the probe
				// found nothing.
				if(sourceClassName.equals("default")) {
					if(defaultDriver != null) hikariConfig.setDataSourceClassName(defaultDriver);
				}else {
					hikariConfig.setDataSourceClassName(sourceClassName);
				}
				hikariConfig.addDataSourceProperty( "serverName", host);
				hikariConfig.addDataSourceProperty( "port", port+"");
				hikariConfig.addDataSourceProperty( "databaseName", database);
				hikariConfig.addDataSourceProperty( "user", username);
				if(!password.equals("ignore"))hikariConfig.addDataSourceProperty( "password", password);
			}else {
				String dataname = plugin.getFiles().getConfig().get().getString("Database.File");
				// Uses the same ".db" suffix rule as SQLite, but no Additional-url is appended on
				// this path.
				this.database = dataname.endsWith(".db") ? dataname : dataname+".db";
				hikariConfig.setDriverClassName("org.sqlite.JDBC");
				hikariConfig.setJdbcUrl("jdbc:sqlite:"+this.plugin.getDataFolder()+File.separator+this.database);
			}
			
			// Applied after both branches, so these entries add to the properties above, and an
			// entry with the same key replaces the earlier value. Only direct child keys are read.
			ConfigurationSection sourceClassSection = plugin.getFiles().getConfig().get().getConfigurationSection("Database.HikariCP.Source-properties");
			if(sourceClassSection != null) {
				for(String key : sourceClassSection.getKeys(false)) {
					hikariConfig.addDataSourceProperty(key, sourceClassSection.get(key));
				}
			}
			// The pool is built only after all settings are in place, and the getConnection call
			// below depends on it.
			this.dataSource = new HikariDataSource(hikariConfig);
			
			try {
				logp(String.format("[HikariCP] Attempting to create '%s' table..", this.table));
				// Closing the connection returns it to the pool.
				try (Connection connection = getConnection(true)) {
					PreparedStatement statement = connection.prepareStatement(String.format("CREATE TABLE IF NOT EXISTS %s (%s)", this.table, this.query));
					statement.executeUpdate();
				}
				logp(String.format("[HikariCP] Table '%s' has been created if didn't exist.", this.table));
			}catch(SQLException e) {
				log(String.format("&c%s[HikariCP] Error creating '%s' table.", AlonsoUtils.PREFIXC, this.table));
				e.printStackTrace();
			}
			
			// Takes another pooled connection only to log driver details. Any failure here is
			// logged and ignored.
			try (Connection con = dataSource.getConnection()) {
				DatabaseMetaData meta = con.getMetaData();
				log(String.format("[HikariCP] Driver available: %s | %s", meta.getDriverName(), meta.getDatabaseProductVersion()));
			}catch(Throwable ex) {
				log(String.format("[HikariCP] Error getting drive name and version: %s", ex.getMessage()));
			}
		}
	}
	
	/**
	 * getConnection throws when no connection can be had. Only HikariCP expects callers to close
	 * what they receive.
	 */
	public interface Data{
		Connection getConnection(boolean log) throws SQLException;
		String getTable();
		void closeConnection(boolean log);
		/**
		 * Each implementation calls this once from its constructor to read settings and create the
		 * table.
		 */
		void firstConnection();
	}
}

/*
 * Keeps the plugin's shared mace state in one SQLite row with id 1: the craft count, a lock flag,
 * the lock end time in epoch milliseconds and the lock reason. The constructor opens one
 * long-lived connection, creates the table and seeds the row. After that, each getter and setter
 * runs a single query or update against that row. Once construction has succeeded, failures never
 * reach callers: reads fall back to defaults and writes are dropped.
 */
package renvalia.vkmacecontrol;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DatabaseManager {

    private final Connection connection;

    public DatabaseManager(VkMaceControl plugin) {
        try {
            File db = new File(plugin.getDataFolder(), "database.db");
            // Creates the plugin data folder on first run so SQLite can create the file.
            db.getParentFile().mkdirs();

            connection = DriverManager.getConnection("jdbc:sqlite:" + db);

            try (Statement st = connection.createStatement()) {

                st.execute("""
                CREATE TABLE IF NOT EXISTS mace_state (
                    id INTEGER PRIMARY KEY,
                    crafted INTEGER,
                    locked INTEGER,
                    lock_until BIGINT,
                    lock_reason TEXT
                )
                """);

                // INSERT OR IGNORE seeds the row only once, so restarts keep the existing count
                // and lock.
                st.execute("""
                INSERT OR IGNORE INTO mace_state
                (id, crafted, locked, lock_until, lock_reason)
                VALUES (1, 0, 0, -1, '')
                """);
            }

        } catch (Exception e) {
            // The connection field is final, so construction either finishes with it set or
            // throws, which stops the plugin from enabling.
            throw new RuntimeException(e);
        }
    }

    public int getCrafted() {
        return getInt("crafted");
    }

    public void setCrafted(int v) {
        set("crafted", v);
    }

    public boolean isLocked() {
        // Only a stored value of 1 counts as locked; a read error gives 0, which means unlocked.
        return getInt("locked") == 1;
    }

    /**
     * Writes all three lock columns together; callers clear a lock by passing false, -1 and an
     * empty reason.
     */
    public void setLock(boolean locked, long until, String reason) {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE mace_state SET locked=?, lock_until=?, lock_reason=? WHERE id=1")) {

            ps.setInt(1, locked ? 1 : 0);
            ps.setLong(2, until);
            ps.setString(3, reason);
            ps.executeUpdate();

        } catch (Exception ignored) {}
    }

    public long getLockUntil() {
        return getLong("lock_until");
    }

    public String getLockReason() {
        return getString("lock_reason");
    }

    /**
     * k is spliced into the SQL text, and it only ever receives the fixed column names used by
     * this class's getters.
     */
    private int getInt(String k) {
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT " + k + " FROM mace_state WHERE id=1")) {

            return rs.next() ? rs.getInt(1) : 0;

        } catch (Exception e) {
            return 0;
        }
    }

    private long getLong(String k) {
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT " + k + " FROM mace_state WHERE id=1")) {

            // A missing row or an error gives -1, which callers treat as a lock with no end time.
            return rs.next() ? rs.getLong(1) : -1;

        } catch (Exception e) {
            return -1;
        }
    }

    private String getString(String k) {
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT " + k + " FROM mace_state WHERE id=1")) {

            return rs.next() ? rs.getString(1) : "";

        } catch (Exception e) {
            return "";
        }
    }

    private void set(String k, int v) {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE mace_state SET " + k + "=? WHERE id=1")) {

            ps.setInt(1, v);
            ps.executeUpdate();

        } catch (Exception ignored) {}
    }
}

package com.fendarel.agent.shared.store

import org.sqlite.SQLiteDataSource
import java.nio.file.Files
import java.nio.file.Path
import java.sql.Connection

/**
 * Opens one SQLite connection to the file at [absolutePath], creating the parent directory when
 * needed; the file itself is created on first open. The data source hands the URL straight to the
 * driver, so no DriverManager lookup through the plugin's class loader is needed.
 */
internal fun openSqliteConnection(absolutePath: Path): Connection {
    absolutePath.parent?.let { Files.createDirectories(it) }
    return SQLiteDataSource().apply { url = "jdbc:sqlite:$absolutePath" }.connection
}

package com.fendarel.agent.shared.util

/**
 * The file operation a session's file rules are checked against. Actions without their own entry,
 * including list and search, are checked as [READ].
 */
enum class FileAccessAction {
    READ,
    WRITE,
    DELETE,
    MOVE,
    DOWNLOAD,
    UPLOAD,
    REMOTE_UPLOAD,
}

package com.fendarel.agent.shared.handler

/**
 * The LuckPerms handler as the connection manager sees it. [LuckPermsBridge.create] returns it, and
 * it is handed to the connection manager once registered and detached again before shutdown.
 */
interface LuckPermsResolver

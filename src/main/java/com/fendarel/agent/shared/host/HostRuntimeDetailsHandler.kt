package com.fendarel.agent.shared.host

/**
 * Runtime details part of the server service. It is not registered on its own: the composite
 * server service binds it together with the server info and the JVM diagnostics.
 */
class HostRuntimeDetailsHandler

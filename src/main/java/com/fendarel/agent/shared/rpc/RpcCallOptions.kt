package com.fendarel.agent.shared.rpc

/**
 * Options of one outgoing call. The timeout bounds the wait for the reply; the call fails once it
 * passes.
 */
class RpcCallOptions(val timeoutMillis: Long) {
    companion object {
        /**
         * 30 seconds, long enough for the dashboard to answer a call that needs a look-up of its
         * own.
         */
        val DEFAULT = RpcCallOptions(30_000L)
    }
}

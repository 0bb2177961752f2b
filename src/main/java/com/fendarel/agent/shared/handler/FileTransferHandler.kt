package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.TransferServiceRpc
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import java.io.File

/**
 * File transfer service implementation: chunked uploads and downloads and remote uploads from a
 * URL, under the same server root and per-session authorization as [FileHandler]. Upload and
 * download state is kept per session and dropped when that session disconnects.
 */
class FileTransferHandler(
    private val serverRoot: File,
    private val authorizationResolver: java.util.function.Function<String, AuthorizationEvaluator?>?,
) : TransferServiceRpc.TransferServiceImplBase() {
    init {
        TODO("file transfers")
    }

    fun onPeerDisconnect(sessionId: String): Unit = TODO("file transfers")

    fun shutdown(): Unit = TODO("file transfers")
}

/*
 * Serves filesystem RPCs for one session at a time over `serverRoot`: read, write, delete, mkdir,
 * rename, hash, zip, unzip, move, copy, search, and streamed list or read snapshots. Each public
 * RPC hands its request to a private handler through `RpcServerCalls.unary` or `streaming`. Most
 * handlers require the locator, resolve its path under `serverRoot` through `PathSecurity`, and
 * check the session's `AuthorizationEvaluator` through `FileAccessController`. Locators that reach
 * into an archive go through `ArchiveMutationIO` and `FsLocatorIO`, often staging through
 * temporary files. Watch streams send one snapshot, try to start a native `WatchService` thread
 * tracked in `nativeWatchSubscriptions`, and also poll; `shutdown` closes every tracked
 * subscription.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.FileEntry
import com.fendarel.agent.proto.FileEntryList
import com.fendarel.agent.proto.FilesystemServiceRpc
import com.fendarel.agent.proto.FsCopyParams
import com.fendarel.agent.proto.FsDeleteParams
import com.fendarel.agent.proto.FsHashParams
import com.fendarel.agent.proto.FsHashResult
import com.fendarel.agent.proto.FsListEvent
import com.fendarel.agent.proto.FsListSubscribeParams
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.proto.FsMkdirParams
import com.fendarel.agent.proto.FsMoveParams
import com.fendarel.agent.proto.FsReadEvent
import com.fendarel.agent.proto.FsReadParams
import com.fendarel.agent.proto.FsReadResult
import com.fendarel.agent.proto.FsRenameParams
import com.fendarel.agent.proto.FsSearchParams
import com.fendarel.agent.proto.FsSource
import com.fendarel.agent.proto.FsUnzipParams
import com.fendarel.agent.proto.FsUnzipResult
import com.fendarel.agent.proto.FsWriteMode
import com.fendarel.agent.proto.FsWriteParams
import com.fendarel.agent.proto.FsZipParams
import com.fendarel.agent.proto.FsZipResult
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.PageRequest
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcControllers
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServerStream.ThrowingSupplier
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.util.ArchiveIO
import com.fendarel.agent.shared.util.ArchiveMutationIO
import com.fendarel.agent.shared.util.FendaRelThreads
import com.fendarel.agent.shared.util.FileAccessAction
import com.fendarel.agent.shared.util.FileAccessController
import com.fendarel.agent.shared.util.FileUtils
import com.fendarel.agent.shared.util.FsLocatorIO
import com.fendarel.agent.shared.util.PathSecurity

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.nio.file.attribute.BasicFileAttributes
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max
import kotlin.math.min
import kotlin.streams.asSequence

/**
 * Filesystem service implementation.
 * Provides filesystem operations with path security validation and per-session authorization checks.
 */
class FileHandler(
    val serverRoot: File,
    authorizationResolver: java.util.function.Function<String, AuthorizationEvaluator?>?
) : FilesystemServiceRpc.FilesystemServiceImplBase() {

    companion object {
        /**
         * Hard cap applied by `readFile` on top of the session's own byte limit: 8 * 1024 * 1024 =
         * 8,388,608 bytes.
         */
        const val MAX_FILE_SIZE = 8L * 1024 * 1024 // 8MB
        /**
         * Period handed to `startPolling` by both watch RPCs; polling is started even when a
         * native watch was registered as well.
         */
        private const val WATCH_FALLBACK_POLL_INTERVAL_MS = 1500L
        /**
         * Names that `handleHash` accepts, matched case-sensitively, so "sha-256" is rejected
         * while "SHA-256" passes.
         */
        val ALLOWED_HASH_ALGORITHMS: Set<String> = mutableSetOf("MD5", "SHA-1", "SHA-256", "SHA-512")
        val logger: KLogger = KotlinLogging.logger {}

        internal fun success(): OperationOutcome {
            return ProtoMetadata.successResult()
        }

        /**
         * A protobuf getter returns a default message when the field is unset, so the caller
         * passes the `has` flag separately; when it is false this throws
         * `IllegalArgumentException` with "<fieldName> is required".
         */
        internal fun requireLocator(
            present: Boolean,
            locator: FsLocator,
            fieldName: String?
        ): FsLocator {
            require(present) {
                fieldName + " is required"
            }
            return locator
        }

        /**
         * Returns `start` itself if it is a directory, otherwise the closest ancestor that is one.
         * For example, if /srv/a exists but /srv/a/b does not, /srv/a/b gives /srv/a. Returns null
         * for a null start or when no ancestor is a directory.
         */
        internal fun nearestExistingDirectory(start: Path?): Path? {
            var current = start
            while (current != null) {
                if (Files.isDirectory(current)) {
                    return current
                }
                current = current.parent
            }
            return null
        }

        /**
         * Reports whether a signalled key should trigger a new snapshot. That happens when it
         * carried events, or when `reset` reports the key invalid, for example because its
         * directory was deleted. A null key counts as no change.
         */
        internal fun consumeWatchKey(key: WatchKey?): Boolean {
            if (key == null) {
                return false
            }

            // Events are drained before `reset`. The key is only queued again for later events
            // after `reset` has been called.
            val sawEvent = key.pollEvents().isNotEmpty()
            val stillValid = key.reset()
            return sawEvent || !stillValid
        }

        /**
         * Maps an RPC action onto the permission and byte-limit category that
         * `FileAccessController` checks. Actions not listed, such as `RPC_ACTION_FS_LIST` and
         * `RPC_ACTION_FS_SEARCH` used elsewhere in this class, fall back to READ.
         */
        internal fun toFileAction(action: RpcAction): FileAccessAction {
            return when (action) {
                RpcAction.RPC_ACTION_FS_READ, RpcAction.RPC_ACTION_FS_HASH -> FileAccessAction.READ
                RpcAction.RPC_ACTION_FS_WRITE,
                RpcAction.RPC_ACTION_FS_MKDIR,
                RpcAction.RPC_ACTION_FS_COPY,
                RpcAction.RPC_ACTION_FS_ZIP,
                RpcAction.RPC_ACTION_FS_UNZIP -> FileAccessAction.WRITE
                RpcAction.RPC_ACTION_FS_DELETE -> FileAccessAction.DELETE
                RpcAction.RPC_ACTION_FS_MOVE, RpcAction.RPC_ACTION_FS_RENAME -> FileAccessAction.MOVE
                RpcAction.RPC_ACTION_FS_DOWNLOAD_BEGIN, RpcAction.RPC_ACTION_FS_DOWNLOAD_CHUNK -> FileAccessAction.DOWNLOAD
                RpcAction.RPC_ACTION_FS_UPLOAD_BEGIN,
                RpcAction.RPC_ACTION_FS_UPLOAD_CHUNK,
                RpcAction.RPC_ACTION_FS_UPLOAD_FINISH,
                RpcAction.RPC_ACTION_FS_UPLOAD_CANCEL -> FileAccessAction.UPLOAD
                RpcAction.RPC_ACTION_FS_REMOTE_UPLOAD -> FileAccessAction.REMOTE_UPLOAD
                else -> FileAccessAction.READ
            }
        }

        /**
         * Selects the requested window of the loaded bytes. A negative offset becomes 0, and an
         * offset at or past the end yields an empty array. A missing or negative length means "to
         * the end". Example: with 10 bytes, offset 4 and length 100, remaining is 6, so bytes 4..9
         * are returned.
         */
        internal fun sliceReadBytes(sourceBytes: ByteArray, request: FsReadParams): ByteArray {
            val offset = if (request.hasOffset()) max(0L, request.offset) else 0L
            if (offset >= sourceBytes.size) {
                return ByteArray(0)
            }

            val remaining = sourceBytes.size - offset
            val requestedLength = if (request.hasLength() && request.length >= 0) request.length else remaining
            // The narrowing to Int cannot overflow here, because the window is bounded by the size
            // of an in-memory array.
            val length = minOf(remaining, requestedLength).toInt()
            return sourceBytes.copyOfRange(offset.toInt(), offset.toInt() + length)
        }

        /**
         * Non-empty binary `data` wins over `content`. If both are empty, an empty payload is
         * written.
         */
        internal fun writePayload(params: FsWriteParams): ByteArray {
            if (!params.data.isEmpty) {
                return params.data.toByteArray()
            }

            return params.content.toByteArray(StandardCharsets.UTF_8)
        }

        /**
         * Checks the optional write preconditions against the current file before any bytes are
         * written; without options nothing is checked. The expected timestamp and expected hash
         * are only compared when the file exists. The hash uses `checksumAlgorithm`, or SHA-256
         * when that is unset or blank, and is compared ignoring case.
         */
        internal fun validateWriteOptions(file: File, params: FsWriteParams) {
            if (!params.hasOptions()) {
                return
            }

            val options = params.options
            val mode = options.mode

            if (mode == FsWriteMode.FS_WRITE_MODE_CREATE_ONLY && file.exists()) {
                throw IOException("Target already exists: " + file.path)
            }

            if ((mode == FsWriteMode.FS_WRITE_MODE_REPLACE_ONLY || mode == FsWriteMode.FS_WRITE_MODE_APPEND) && !file.exists()) {
                throw IOException("Target does not exist: " + file.path)
            }

            // Compares epoch milliseconds from `File.lastModified` with the request timestamp
            // converted by `ProtoMetadata.timestampMillis`; any difference rejects the write.
            if (options.hasExpectedLastModifiedAt() && file.exists() && file.lastModified() != ProtoMetadata.timestampMillis(options.expectedLastModifiedAt)) {
                throw IOException("File changed before write: " + file.path)
            }

            if (options.hasExpectedHash() && file.exists()) {
                val checksumAlgorithm = if (options.hasChecksumAlgorithm() && !options.checksumAlgorithm.isBlank()) {
                    options.checksumAlgorithm
                } else {
                    "SHA-256"
                }
                val actual = FileUtils.computeHash(file, checksumAlgorithm)
                if (!actual.equals(options.expectedHash, ignoreCase = true)) {
                    throw IOException("File hash changed before write: " + file.path)
                }
            }
        }

        /**
         * Writes in one of three ways. APPEND opens with CREATE and APPEND. The atomic option
         * stages the payload into a temp file and moves it over the target. Everything else,
         * including a request without options, creates or truncates the target.
         */
        internal fun writeBytes(target: Path, payload: ByteArray, params: FsWriteParams) {
            val mode = if (params.hasOptions()) params.options.mode else FsWriteMode.FS_WRITE_MODE_CREATE_OR_REPLACE
            if (mode == FsWriteMode.FS_WRITE_MODE_APPEND) {
                Files.write(
                    target,
                    payload,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
                )
                return
            }

            // This branch is only reached for non-append modes, because APPEND returned above, so
            // the atomic flag has no effect on appends.
            if (params.hasOptions() && params.options.atomic) {
                val parent = target.parent
                val temp = if (parent == null) {
                    // Without a parent, the temp file goes to the default temp directory. That may
                    // lie on another file store, in which case the atomic move is refused and the
                    // plain move below is used.
                    Files.createTempFile(".fendarel-write-", ".tmp")
                } else {
                    Files.createTempFile(parent, ".fendarel-write-", ".tmp")
                }
                try {
                    // The temp file already exists and is empty, so writing it without CREATE is
                    // enough.
                    Files.write(temp, payload, StandardOpenOption.TRUNCATE_EXISTING)
                    try {
                        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                    } catch (ignored: AtomicMoveNotSupportedException) {
                        // The plain move still replaces the target, but a reader may observe the
                        // change as two steps rather than one.
                        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING)
                    }
                } finally {
                    // After a successful move the temp path no longer exists, so this only removes
                    // a leftover when writing or moving failed.
                    Files.deleteIfExists(temp)
                }
                return
            }

            Files.write(
                target,
                payload,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING
            )
        }

        /**
         * Listings are not paged: this reports page 0 holding every entry, with no further pages.
         */
        internal fun withPage(builder: FileEntryList.Builder, totalEntries: Long): FileEntryList.Builder {
            return builder.setPage(ProtoMetadata.page(0, builder.entriesCount, totalEntries, false))
        }

        /**
         * Reports an offset page for a search result. `hasMore` is true when more entries were
         * found than the offset plus those returned. `handleSearch` gathers one entry beyond the
         * page, so for offset 0, limit 2 and 3 found, 3 > 0 + 2 gives true.
         */
        internal fun withPage(
            builder: FileEntryList.Builder,
            params: FsSearchParams,
            totalEntries: Long
        ): FileEntryList.Builder {
            val pageSize = searchLimit(params)
            val offset = searchOffset(params)
            val hasMore = totalEntries > offset + builder.entriesCount
            return builder.setPage(ProtoMetadata.offsetPage(offset, pageSize, hasMore))
        }

        /**
         * The snapshot key is "fs:list:" followed by the locator's path; `fsReadEvent` below uses
         * "fs:read:" in the same way.
         */
        internal fun fsListEvent(locator: FsLocator, result: FileEntryList?): FsListEvent {
            return FsListEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("fs:list:" + locator.path))
                .setSnapshot(result)
                .build()
        }

        internal fun fsReadEvent(request: FsReadParams, result: FsReadResult?): FsReadEvent {
            return FsReadEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("fs:read:" + request.locator.path))
                .setSnapshot(result)
                .build()
        }

        /**
         * Page size for search: 500 by default or when the mode is unset. An explicit size is
         * clamped to 1..500, so 0 gives 1, 1000 gives 500 and 20 stays 20.
         */
        internal fun searchLimit(params: FsSearchParams): Int {
            if (!params.hasPage()) {
                return 500
            }

            val page = params.page
            val pageSize = when (page.modeCase) {
                PageRequest.ModeCase.NUMBERED -> if (page.numbered.hasPageSize()) page.numbered.pageSize else 500
                PageRequest.ModeCase.CURSOR -> if (page.cursor.hasPageSize()) page.cursor.pageSize else 500
                PageRequest.ModeCase.OFFSET -> if (page.offset.hasPageSize()) page.offset.pageSize else 500
                PageRequest.ModeCase.MODE_NOT_SET -> 500
            }

            return if (pageSize != 500) max(1, min(500, pageSize)) else 500
        }

        /**
         * Start index for search. OFFSET mode uses the offset clamped at 0. NUMBERED treats pages
         * as zero-based, so page 3 with size 20 gives 60. CURSOR and unset modes always start at
         * 0.
         */
        internal fun searchOffset(params: FsSearchParams): Long {
            if (!params.hasPage()) {
                return 0
            }

            val page = params.page
            return when (page.modeCase) {
                PageRequest.ModeCase.OFFSET -> max(0L, page.offset.offset)
                PageRequest.ModeCase.NUMBERED -> max(0, page.numbered.page).toLong() * searchLimit(params)
                PageRequest.ModeCase.CURSOR, PageRequest.ModeCase.MODE_NOT_SET -> 0
            }
        }

        /**
         * Only names ending in .zip or .jar, in any letter case, are descended into by a recursive
         * search.
         */
        internal fun isSupportedArchiveEntry(entry: FileEntry): Boolean {
            val lower = entry.name.lowercase()
            return lower.endsWith(".zip") || lower.endsWith(".jar")
        }

        /**
         * Builds the locator used to search inside an archive entry. It keeps `path` and the
         * existing chain and, when `entryPath` is non-blank, appends its normalized form to the
         * chain. The `entryPath` field itself is not carried into the new locator.
         */
        internal fun openArchiveLocator(locator: FsLocator): FsLocator {
            val builder = FsLocator.newBuilder()
                .setPath(locator.path)
                .addAllArchiveChain(locator.archiveChainList)

            if (locator.hasEntryPath()) {
                val entryPath = locator.entryPath
                if (!entryPath.isBlank()) {
                    builder.addArchiveChain(FsLocatorIO.normalizeLocatorArchivePath(entryPath))
                }
            }
            return builder.build()
        }
    }

    // Injectable auth resolver: sessionId → AuthorizationEvaluator.
    // Without one, every lookup returns null and requests are denied.
    val authorizationResolver: java.util.function.Function<String, AuthorizationEvaluator?> =
        authorizationResolver ?: java.util.function.Function { null }

    /**
     * Active native watches keyed by stream id. Entries are removed on stream cancel, on loop
     * exit, on watch failure and on `shutdown`. The loop and the failure path use `remove(key,
     * value)`, so they only drop the mapping if it still points at their own subscription.
     */
    internal val nativeWatchSubscriptions = ConcurrentHashMap<String, NativeWatchSubscription<*>>()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /**
     * The first snapshot is built and sent before any watch is set up, so its authorization checks
     * run first. A denied or missing locator ends the call before a watch thread exists. Native
     * watching is best-effort: its result is ignored and polling is always started.
     */
    override fun watch(
        context: RpcInvocationContext,
        request: FsListSubscribeParams,
        stream: RpcServerStream<FsListEvent>
    ) {
        RpcServerCalls.streaming {
            val locator = requireLocator(request.hasLocator(), request.locator, "locator")
            val listSupplier = ThrowingSupplier {
                fsListEvent(locator, listLocator(context.sessionId(), locator))
            }
            stream.send(listSupplier.get())
            registerNativeWatch(context.sessionId(), request, stream, listSupplier)
            stream.startPolling(WATCH_FALLBACK_POLL_INTERVAL_MS, listSupplier)
        }
    }

    /**
     * Same sequence as `watch`, for one file. The native roots come from `resolveReadWatchRoots`,
     * which watches the file's nearest existing directory, because a single file cannot be
     * registered with a `WatchService`.
     */
    override fun watchFile(
        context: RpcInvocationContext,
        request: FsReadParams,
        stream: RpcServerStream<FsReadEvent>
    ) {
        RpcServerCalls.streaming {
            val readSupplier = ThrowingSupplier {
                fsReadEvent(request, readFile(context.sessionId(), request))
            }
            stream.send(readSupplier.get())
            registerNativeWatch(resolveReadWatchRoots(context.sessionId(), request), stream, readSupplier)
            stream.startPolling(WATCH_FALLBACK_POLL_INTERVAL_MS, readSupplier)
        }
    }

    override suspend fun write(
        context: RpcInvocationContext,
        request: FsWriteParams
    ): OperationOutcome {
        // The session id from the invocation context drives every authorization check in the
        // handler; the other unary RPCs below follow the same pattern.
        return RpcServerCalls.unary { writeFile(context.sessionId(), request) }
    }

    override suspend fun delete(
        context: RpcInvocationContext,
        request: FsDeleteParams
    ): OperationOutcome {
        return RpcServerCalls.unary { deleteFile(context.sessionId(), request) }
    }

    override suspend fun mkdir(
        context: RpcInvocationContext,
        request: FsMkdirParams
    ): OperationOutcome {
        return RpcServerCalls.unary { mkdir(context.sessionId(), request) }
    }

    override suspend fun rename(
        context: RpcInvocationContext,
        request: FsRenameParams
    ): OperationOutcome {
        return RpcServerCalls.unary { rename(context.sessionId(), request) }
    }

    override suspend fun hash(
        context: RpcInvocationContext,
        request: FsHashParams
    ): FsHashResult {
        return RpcServerCalls.unary { handleHash(context.sessionId(), request) }
    }

    override suspend fun zip(
        context: RpcInvocationContext,
        request: FsZipParams
    ): FsZipResult {
        return RpcServerCalls.unary { handleZip(context.sessionId(), request) }
    }

    override suspend fun unzip(
        context: RpcInvocationContext,
        request: FsUnzipParams
    ): FsUnzipResult {
        return RpcServerCalls.unary { handleUnzip(context.sessionId(), request) }
    }

    override suspend fun move(
        context: RpcInvocationContext,
        request: FsMoveParams
    ): OperationOutcome {
        return RpcServerCalls.unary { handleMove(context.sessionId(), request) }
    }

    override suspend fun copy(
        context: RpcInvocationContext,
        request: FsCopyParams
    ): OperationOutcome {
        return RpcServerCalls.unary { handleCopy(context.sessionId(), request) }
    }

    override suspend fun search(
        context: RpcInvocationContext,
        request: FsSearchParams
    ): FileEntryList {
        return RpcServerCalls.unary { handleSearch(context.sessionId(), request) }
    }

    /**
     * Closing each watch service makes a watch thread blocked in `take` throw
     * `ClosedWatchServiceException`, which ends its loop. The map is cleared afterwards.
     */
    fun shutdown() {
        for (subscription in nativeWatchSubscriptions.values) {
            subscription.close()
        }
        nativeWatchSubscriptions.clear()
    }

    // ─── Read ─────────────────────────────────────────────────────────────────────

    private fun readFile(sessionId: String, request: FsReadParams): FsReadResult {
        // Reads a plain file or an archive entry, applying both the session byte limit and the 8
        // MB cap before building the result.
        val locator = requireLocator(request.hasLocator(), request.locator, "locator")
        // For an archive locator this checks READ on the outer path that `locator.path` names, not
        // on the entry inside it.
        val authorizedFile = resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_READ)
        val checkSize = { size: Long ->
            requireWithinMaxBytes(sessionId, authorizedFile, FileAccessAction.READ, size)
            if (size > MAX_FILE_SIZE) {
                throw IllegalArgumentException("File too large (max 8MB): " + locator.path)
            }
        }
        // A plain file is checked by its length first, so a file past the limits is never loaded.
        if (!isArchiveLocator(locator)) {
            checkSize(authorizedFile.length())
        }
        // For archive locators the entry is only measured after it has been loaded, so that check
        // runs on the loaded bytes.
        val bytes = FsLocatorIO.readBytes(serverRoot, locator)
        checkSize(bytes.size.toLong())
        // A last-modified value of 0 leaves the result's timestamp unset.
        return buildReadResult(request, bytes, bytes.size.toLong(), 0)
    }

    // ─── Write ────────────────────────────────────────────────────────────────────

    private fun writeFile(sessionId: String, params: FsWriteParams): OperationOutcome {
        val locator = requireLocator(params.hasLocator(), params.locator, "locator")
        // The payload is decided before any path is resolved; its size feeds the byte-limit check
        // on both branches.
        val payload = writePayload(params)

        // Archive targets are written by staging the payload in a temp file that
        // `ArchiveMutationIO` puts into the archive; the finally block removes that temp file.
        // Write options and their preconditions are not applied on this branch.
        if (isArchiveLocator(locator)) {
            val authorizedFile = resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_WRITE)
            requireWithinMaxBytes(sessionId, authorizedFile, FileAccessAction.WRITE, payload.size.toLong())
            val tempFile = Files.createTempFile("fendarel-archive-write-", ".tmp")
            try {
                Files.write(tempFile, payload, StandardOpenOption.TRUNCATE_EXISTING)
                ArchiveMutationIO.writeFile(serverRoot, locator, tempFile)
            } finally {
                Files.deleteIfExists(tempFile)
            }
            return success()
        }

        // Resolves the target through `FsLocatorIO` and checks WRITE permission on it.
        val file = resolveMutationTarget(sessionId, locator, RpcAction.RPC_ACTION_FS_WRITE)

        val parent = file.parentFile
        // Missing parent directories are created before the option and size checks, so they are
        // left in place even when one of those checks rejects the write.
        if (parent != null && !parent.exists()) {
            Files.createDirectories(parent.toPath())
        }

        // The order is preconditions, then the size limit, then the write; a failure in any step
        // throws before bytes reach the target.
        validateWriteOptions(file, params)
        requireWithinMaxBytes(sessionId, file, FileAccessAction.WRITE, payload.size.toLong())

        writeBytes(file.toPath(), payload, params)

        return success()
    }

    // ─── Delete ───────────────────────────────────────────────────────────────────

    private fun deleteFile(sessionId: String, request: FsDeleteParams): OperationOutcome {
        val locator = requireLocator(request.hasLocator(), request.locator, "locator")

        // For an archive locator, only DELETE on the outer archive path is checked before
        // `ArchiveMutationIO` removes the entry.
        if (isArchiveLocator(locator)) {
            resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_DELETE)
            ArchiveMutationIO.delete(serverRoot, locator)
            return success()
        }

        val file = resolveMutationTarget(sessionId, locator, RpcAction.RPC_ACTION_FS_DELETE)

        if (!file.exists()) {
            throw IllegalArgumentException("File not found: " + locator.path)
        }
        // Every path in a directory tree must allow DELETE before anything is removed, so a single
        // denied descendant leaves the whole tree intact.
        requireAllowedTree(sessionId, file, RpcAction.RPC_ACTION_FS_DELETE)

        if (file.isDirectory) {
            deleteRecursively(file.toPath())
        } else {
            Files.delete(file.toPath())
        }

        return success()
    }

    // ─── Mkdir ────────────────────────────────────────────────────────────────────

    private fun mkdir(sessionId: String, request: FsMkdirParams): OperationOutcome {
        val locator = requireLocator(request.hasLocator(), request.locator, "locator")
        if (isArchiveLocator(locator)) {
            resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_MKDIR)
            ArchiveMutationIO.mkdir(serverRoot, locator)
            return success()
        }
        val dir = resolveMutationTarget(sessionId, locator, RpcAction.RPC_ACTION_FS_MKDIR)

        Files.createDirectories(dir.toPath())
        return success()
    }

    // ─── Rename ───────────────────────────────────────────────────────────────────

    private fun rename(sessionId: String, params: FsRenameParams): OperationOutcome {
        val fromLocator = requireLocator(params.hasFromLocator(), params.fromLocator, "from_locator")
        val toLocator = requireLocator(params.hasToLocator(), params.toLocator, "to_locator")

        // When neither side involves an archive, both ends are resolved with RENAME permission,
        // the source tree is checked, and `movePath` does the move with its copy fallback.
        if (!isArchiveLocator(fromLocator) && !isArchiveLocator(toLocator)) {
            val fromFile = resolveMutationTarget(sessionId, fromLocator, RpcAction.RPC_ACTION_FS_RENAME)
            val toFile = resolveMutationTarget(sessionId, toLocator, RpcAction.RPC_ACTION_FS_RENAME)

            requireAllowedTree(sessionId, fromFile, RpcAction.RPC_ACTION_FS_RENAME)
            movePath(sessionId, fromFile.toPath(), toFile.toPath(), RpcAction.RPC_ACTION_FS_RENAME)
            return success()
        }

        // An archive path renamed onto itself would be copied over itself and then deleted.
        if (fromLocator == toLocator) {
            return success()
        }
        // Otherwise the source is copied to the destination first and only then deleted, so a
        // failed copy leaves the source untouched.
        val source = ResolvedPath.locator(fromLocator)
        val destination = ResolvedPath.locator(toLocator)
        copyResolvedPath(sessionId, source, destination, RpcAction.RPC_ACTION_FS_RENAME)
        deleteResolvedPath(sessionId, source, RpcAction.RPC_ACTION_FS_RENAME)
        return success()
    }

    // ─── Hash ─────────────────────────────────────────────────────────────────────

    private fun handleHash(sessionId: String, params: FsHashParams): FsHashResult {
        val locator = requireLocator(params.hasLocator(), params.locator, "locator")
        val authorizedFile = resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_HASH)

        // SHA-256 is the default algorithm; any name outside `ALLOWED_HASH_ALGORITHMS` is rejected
        // before the file is touched.
        val algorithm = if (params.hasAlgorithm()) params.algorithm else "SHA-256"
        if (!ALLOWED_HASH_ALGORITHMS.contains(algorithm)) {
            throw IllegalArgumentException("Unsupported algorithm: " + algorithm)
        }

        // Gives a local file for the locator, using the JVM temp directory when one is needed;
        // `use` closes the returned handle after hashing, whether or not hashing succeeds.
        FsLocatorIO.materializeFile(serverRoot, locator, File(System.getProperty("java.io.tmpdir"))).use { source ->
            val file = source.file
            // Directories and other non-regular files are rejected, because only a single file can
            // be hashed.
            if (!file.isFile) {
                throw IllegalArgumentException("Not a file: " + locator.path)
            }
            // The size limit is checked against the materialized file's length, under the
            // permission path of the outer file.
            requireWithinMaxBytes(sessionId, authorizedFile, FileAccessAction.READ, file.length())
            val hash = FileUtils.computeHash(file, algorithm)

            return FsHashResult.newBuilder()
                .setHash(hash)
                .setAlgorithm(algorithm)
                .build()
        }
    }

    // ─── Zip ──────────────────────────────────────────────────────────────────────

    private fun handleZip(sessionId: String, params: FsZipParams): FsZipResult {
        val destinationLocator = requireLocator(params.hasDestinationLocator(), params.destinationLocator, "destination_locator")
        // The destination's last name picks the archive format, and ZIP is used when
        // `ArchiveIO.detectFormat` returns null.
        val destinationName = resolveArchiveDestinationName(destinationLocator)
        val archiveFormat = ArchiveIO.detectFormat(destinationName) ?: ArchiveIO.ArchiveFormat.ZIP
        val destinationIsArchive = isArchiveLocator(destinationLocator)
        // For an archive destination the archive is built in a temp file and then placed into the
        // enclosing archive. A plain destination is resolved with ZIP permission, which maps to
        // WRITE, and written directly.
        val destFile = if (destinationIsArchive) {
            File.createTempFile("fendarel-archive-", ".tmp")
        } else {
            resolveMutationTarget(sessionId, destinationLocator, RpcAction.RPC_ACTION_FS_ZIP)
        }

        val parent = destFile.parentFile
        if (parent != null && !parent.exists()) {
            Files.createDirectories(parent.toPath())
        }

        // Each source is copied into the staging directory under its own file name, so two sources
        // with the same name land on the same staging path.
        val stagingDirectory = Files.createTempDirectory("fendarel-archive-build-")
        var archiveSize = 0L
        var archiveChecksum: String? = null
        try {
            for (source in collectResolvedPaths(params)) {
                materializeResolvedPath(sessionId, source, RpcAction.RPC_ACTION_FS_ZIP).use { resolved ->
                    val sourcePath = resolved.file.toPath()
                    val entryPath = stagingDirectory.resolve(resolved.file.name)
                    ArchiveMutationIO.copyPath(sourcePath, entryPath)
                }
            }
            ArchiveIO.writeArchive(stagingDirectory, destFile.toPath(), archiveFormat)
            archiveSize = destFile.length()
            // The checksum and size describe the archive that was produced, and both are returned
            // to the caller.
            archiveChecksum = FileUtils.computeSha256(destFile)

            if (destinationIsArchive) {
                // For an archive destination, ZIP permission on the outer path is checked only
                // now, after the archive has been built in temporary files.
                resolveSecureForAction(sessionId, destinationLocator.path, RpcAction.RPC_ACTION_FS_ZIP)
                ArchiveMutationIO.replacePath(serverRoot, destinationLocator, destFile.toPath())
            }
        } finally {
            // The staging tree is always removed; the destination file is only deleted when it was
            // a temp file.
            ArchiveMutationIO.deleteRecursively(stagingDirectory)
            if (destinationIsArchive) {
                Files.deleteIfExists(destFile.toPath())
            }
        }

        return FsZipResult.newBuilder()
            .setSize(archiveSize)
            .setResult(ProtoMetadata.successOperation("Archive created"))
            .setChecksum(archiveChecksum)
            .setChecksumAlgorithm("SHA-256")
            .build()
    }

    // ─── Unzip ────────────────────────────────────────────────────────────────────

    private fun handleUnzip(sessionId: String, params: FsUnzipParams): FsUnzipResult {
        val locator = requireLocator(params.hasLocator(), params.locator, "locator")
        val destinationLocator = requireLocator(params.hasDestinationLocator(), params.destinationLocator, "destination_locator")
        val destinationIsArchive = isArchiveLocator(destinationLocator)
        // UNZIP maps to WRITE, and is checked on the source archive's outer path before it is
        // opened.
        resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_UNZIP)

        FsLocatorIO.materializeFile(serverRoot, locator, File(System.getProperty("java.io.tmpdir"))).use { source ->
            val zipFile = source.file
            // Extraction into an archive checks UNZIP on the destination's outer path, and the
            // count comes from `ArchiveMutationIO`.
            if (destinationIsArchive) {
                resolveSecureForAction(sessionId, destinationLocator.path, RpcAction.RPC_ACTION_FS_UNZIP)
                val count = ArchiveMutationIO.extractArchiveInto(serverRoot, destinationLocator, zipFile.toPath())
                return FsUnzipResult.newBuilder()
                    .setCount(count)
                    .setResult(ProtoMetadata.successOperation("Archive extracted"))
                    .build()
            }

            val destDir = resolveMutationTarget(sessionId, destinationLocator, RpcAction.RPC_ACTION_FS_UNZIP)

            // A missing destination directory is created; if `mkdirs` returns false, `IOException`
            // is thrown.
            if (!destDir.exists()) {
                if (!destDir.mkdirs()) {
                    throw IOException("Failed to create directory: " + destDir)
                }
            }
            requireAllowed(sessionId, destDir, RpcAction.RPC_ACTION_FS_UNZIP)

            // The returned count is whatever `ArchiveIO.extractArchive` reports for the
            // extraction.
            val count = ArchiveIO.extractArchive(zipFile.toPath(), destDir.toPath())

            return FsUnzipResult.newBuilder()
                .setCount(count)
                .setResult(ProtoMetadata.successOperation("Archive extracted"))
                .build()
        }
    }

    // ─── Move ─────────────────────────────────────────────────────────────────────

    private fun handleMove(sessionId: String, params: FsMoveParams): OperationOutcome {
        val destinationLocator = requireLocator(params.hasDestinationLocator(), params.destinationLocator, "destination_locator")
        val destinationIsArchive = isArchiveLocator(destinationLocator)
        val resolvedSources = collectResolvedPaths(params)
        val sourceHasArchive = hasArchiveSource(resolvedSources)
        // The direct move path is only taken when neither the destination nor any source involves
        // an archive.
        if (!destinationIsArchive && !sourceHasArchive) {
            val destDir = resolveMutationTarget(sessionId, destinationLocator, RpcAction.RPC_ACTION_FS_MOVE)
            // The destination must be an existing directory; each source ends up at
            // destDir/<source name>.
            if (!destDir.isDirectory) {
                throw IllegalArgumentException("Destination is not a directory: " + destinationLocator.path)
            }

            // All sources are resolved and checked for MOVE before anything moves, so a denied
            // source stops the call with nothing moved.
            val sources = resolvedSources.asSequence().map { source -> resolveMutationTarget(sessionId, source.locator, RpcAction.RPC_ACTION_FS_MOVE) }.toMutableList()

            for (source in sources) {
                // The tree check runs per source just before that source moves, so a denial on a
                // later source leaves earlier sources already moved.
                requireAllowedTree(sessionId, source, RpcAction.RPC_ACTION_FS_MOVE)
                val target = File(destDir, source.name)
                movePath(sessionId, source.toPath(), target.toPath(), RpcAction.RPC_ACTION_FS_MOVE)
            }
            return success()
        }

        // Involving an archive, every source is first copied into the destination, and deletes
        // start only after all copies succeed.
        copyIntoDirectory(sessionId, resolvedSources, ResolvedPath.locator(destinationLocator), RpcAction.RPC_ACTION_FS_MOVE)
        for (source in resolvedSources) {
            deleteResolvedPath(sessionId, source, RpcAction.RPC_ACTION_FS_MOVE)
        }
        return success()
    }

    // ─── Copy ─────────────────────────────────────────────────────────────────────

    private fun handleCopy(sessionId: String, params: FsCopyParams): OperationOutcome {
        val destinationLocator = requireLocator(params.hasDestinationLocator(), params.destinationLocator, "destination_locator")
        val destinationIsArchive = isArchiveLocator(destinationLocator)
        val resolvedSources = collectResolvedPaths(params)
        val sourceHasArchive = hasArchiveSource(resolvedSources)
        if (!destinationIsArchive && !sourceHasArchive) {
            val destDir = resolveMutationTarget(sessionId, destinationLocator, RpcAction.RPC_ACTION_FS_COPY)

            if (!destDir.isDirectory) {
                throw IllegalArgumentException("Destination is not a directory: " + destinationLocator.path)
            }

            // Every source is resolved and authorized before any copy starts, as in `handleMove`.
            val sources = resolvedSources.asSequence().map { source -> resolveMutationTarget(sessionId, source.locator, RpcAction.RPC_ACTION_FS_COPY) }.toMutableList()

            for (source in sources) {
                requireAllowedTree(sessionId, source, RpcAction.RPC_ACTION_FS_COPY)
                val target = File(destDir, source.name)
                // The computed target is checked against the server root and COPY permission
                // before an existing file there is replaced.
                resolveSecure(PathSecurity.absolutePath(target))
                requireAllowed(sessionId, target, RpcAction.RPC_ACTION_FS_COPY)

                // Directory copies go through the visitor, which repeats these checks for every
                // nested target.
                if (source.isDirectory) {
                    copyDirectoryRecursively(sessionId, source.toPath(), target.toPath(), RpcAction.RPC_ACTION_FS_COPY)
                } else {
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            }
            return success()
        }

        copyIntoDirectory(sessionId, resolvedSources, ResolvedPath.locator(destinationLocator), RpcAction.RPC_ACTION_FS_COPY)
        return success()
    }

    // ─── Search ───────────────────────────────────────────────────────────────────

    private fun handleSearch(sessionId: String, params: FsSearchParams): FileEntryList {
        val locator = requireLocator(params.hasLocator(), params.locator, "locator")
        resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_SEARCH)

        // Matching is a case-insensitive substring test on entry names, so an empty query matches
        // every visible entry.
        val query = params.query.lowercase()
        val recursive = params.hasRecursive() && params.recursive

        // The search collects the entries before the page, the page and one more, so the page can
        // start at its offset and tell whether more follow.
        val offset = searchOffset(params).toInt()
        val found = FileEntryList.newBuilder()
        // For offset 40 and limit 20, the search stops after 61 matches. Entries 40..59 are
        // returned, and the 61st only marks that more exist.
        searchLocator(sessionId, locator, query, recursive, found, offset + searchLimit(params) + 1)
        val resultBuilder = FileEntryList.newBuilder()
            .addAllEntries(found.entriesList.drop(offset).take(searchLimit(params)))

        // The total passed on is the number gathered, which is at most offset + limit + 1, not the
        // full number of matches.
        return withPage(resultBuilder, params, found.entriesCount.toLong()).build()
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────────

    internal fun resolveSecure(path: String): File = PathSecurity.resolveSecure(serverRoot, path)

    /**
     * Resolves a path under the server root, then requires the session to hold the action's file
     * permission on it.
     */
    private fun resolveSecureForAction(sessionId: String, path: String, action: RpcAction): File {
        val file = resolveSecure(path)
        requireAllowed(sessionId, file, action)
        return file
    }

    /**
     * A session without an evaluator gets `SecurityException`, so every check built on this denies
     * when the resolver returns null.
     */
    private fun authorizationFor(sessionId: String): AuthorizationEvaluator {
        return authorizationResolver.apply(sessionId)
            ?: throw SecurityException("Authorization unavailable")
    }

    /**
     * Converts the RPC action with `toFileAction` and checks it against the absolute path of the
     * file.
     */
    internal fun requireAllowed(sessionId: String, file: File, action: RpcAction) {
        FileAccessController.requireAllowed(
            authorizationFor(sessionId),
            PathSecurity.absolutePath(file),
            toFileAction(action)
        )
    }

    /**
     * Applies the session's byte cap for the given action; `readFile` adds its own 8 MB cap
     * separately.
     */
    private fun requireWithinMaxBytes(
        sessionId: String,
        file: File,
        action: FileAccessAction,
        actualBytes: Long
    ) {
        FileAccessController.requireWithinMaxBytes(
            authorizationFor(sessionId),
            PathSecurity.absolutePath(file),
            action,
            actualBytes
        )
    }

    private fun canListDirectory(sessionId: String, file: File): Boolean {
        return FileAccessController.canListDirectory(
            authorizationFor(sessionId),
            PathSecurity.absolutePath(file)
        )
    }

    /**
     * Decides whether an entry appears in listings and searches: directories need list permission,
     * and everything else needs READ permission on its absolute path.
     */
    private fun isVisibleForList(sessionId: String, file: File): Boolean {
        val path = PathSecurity.absolutePath(file)
        return if (file.isDirectory) {
            authorizationFor(sessionId).canListDirectory(path)
        } else {
            authorizationFor(sessionId).canFileAction(
                RpcAction.RPC_ACTION_FS_READ,
                path
            )
        }
    }

    /**
     * The whole listing from `Files.walk`, which includes the root itself, is collected before
     * checks start, and it is collected for directories only. `Files.walk` does not follow
     * symbolic links by default, so a link is checked as itself.
     */
    private fun requireAllowedTree(sessionId: String, file: File, action: RpcAction) {
        requireAllowed(sessionId, file, action)
        if (!file.isDirectory) {
            return
        }

        Files.walk(file.toPath()).use { walk ->
            for (path in walk.toList()) {
                val child = path.toFile()
                requireAllowed(sessionId, child, action)
            }
        }
    }

    /**
     * Returns false, without a subscription, when there are no roots, when the file system does
     * not support watching, or when registration fails with `IOException`. The subscription is
     * mapped before `onCancel` is attached, so a cancel can find it, and its thread starts last.
     */
    private fun <T : Message> registerNativeWatch(
        roots: Set<Path>,
        stream: RpcServerStream<T>,
        supplier: ThrowingSupplier<T>
    ): Boolean {
        try {
            if (roots.isEmpty()) {
                return false
            }

            val subscription = createNativeWatchSubscription(stream, supplier, roots)
            nativeWatchSubscriptions[stream.id()] = subscription

            stream.onCancel {
                val removed = nativeWatchSubscriptions.remove(stream.id())
                removed?.close()
            }

            subscription.start()
            return true
        } catch (ignored: UnsupportedOperationException) {
            return false
        } catch (ignored: IOException) {
            return false
        }
    }

    /**
     * One `WatchService` from the first root's file system serves every root. Any registration
     * failure closes it before rethrowing, so no service is left open.
     */
    private fun <T : Message> createNativeWatchSubscription(
        stream: RpcServerStream<T>,
        supplier: ThrowingSupplier<T>,
        watchRoots: Set<Path>
    ): NativeWatchSubscription<T> {
        // The callers only reach this with a non-empty set, so `next()` always has an element.
        val firstRoot = watchRoots.iterator().next()
        val watchService = firstRoot.fileSystem.newWatchService()
        try {
            for (root in watchRoots) {
                root.register(
                    watchService,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE,
                    StandardWatchEventKinds.ENTRY_MODIFY
                )
            }
        } catch (exception: IOException) {
            watchService.close()
            throw exception
        } catch (exception: RuntimeException) {
            watchService.close()
            throw exception
        }

        return NativeWatchSubscription(stream, supplier, watchService)
    }

    private fun registerNativeWatch(
        sessionId: String,
        request: FsListSubscribeParams,
        stream: RpcServerStream<FsListEvent>,
        listSupplier: ThrowingSupplier<FsListEvent>
    ): Boolean {
        return registerNativeWatch(resolveWatchRoots(sessionId, request), stream, listSupplier)
    }

    /**
     * Picks the native watch roots for a listing. Archive locators and the "*" root selector get
     * none, so only polling refreshes them.
     */
    private fun resolveWatchRoots(sessionId: String, request: FsListSubscribeParams): Set<Path> {
        val locator = requireLocator(request.hasLocator(), request.locator, "locator")

        if (FsLocatorIO.hasArchiveContext(locator) || FsLocatorIO.hasEntryPath(locator)) {
            return LinkedHashSet() // archive contents cannot be watched natively; polling covers them
        }

        val requestedPath = locator.path
        if ("*" == serverRoot.path && PathSecurity.isRootSelector(requestedPath)) {
            return LinkedHashSet()
        }

        // A folder is watched with the list permission that its listing needs; anything else
        // needs read.
        val target = resolveSecure(requestedPath)
        // A directory needs list permission, the same as its listing. Any other path goes through
        // the LIST action, which maps to READ.
        if (target.isDirectory) {
            if (!canListDirectory(sessionId, target)) {
                throw SecurityException("Path access denied for read: " + PathSecurity.absolutePath(target))
            }
            return resolveWatchRoots(target)
        }
        // A path that does not exist yet is watched through its nearest existing ancestor
        // directory.
        return resolveWatchRoots(resolveSecureForAction(sessionId, requestedPath, RpcAction.RPC_ACTION_FS_LIST))
    }

    /**
     * Archive entries cannot be watched natively, so only a plain file's nearest existing
     * directory is watched, after a READ check.
     */
    private fun resolveReadWatchRoots(sessionId: String, request: FsReadParams): Set<Path> {
        val locator = requireLocator(request.hasLocator(), request.locator, "locator")
        if (FsLocatorIO.hasArchiveContext(locator) || FsLocatorIO.hasEntryPath(locator)) {
            return LinkedHashSet()
        }

        return resolveWatchRoots(resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_READ))
    }

    /**
     * A directory is watched together with its parent, when `shouldWatchParent` allows it, so
     * events about the directory itself also arrive. Anything else is watched through the nearest
     * existing directory above it. For example, /srv/a/b/f.txt with /srv/a/b missing gives /srv/a.
     * With no such directory the set is empty.
     */
    private fun resolveWatchRoots(target: File): Set<Path> {
        val roots = LinkedHashSet<Path>()
        val targetPath = target.toPath()
        if (Files.isDirectory(targetPath)) {
            roots.add(targetPath)

            val parent = targetPath.parent
            if (parent != null && shouldWatchParent(parent)) {
                roots.add(parent)
            }
            return roots
        }

        val existingAncestor = nearestExistingDirectory(targetPath.parent)
        if (existingAncestor == null) {
            return LinkedHashSet()
        }

        roots.add(existingAncestor)
        return roots
    }

    private fun shouldWatchParent(parent: Path): Boolean {
        // An unrestricted server root ("*") allows watching any parent; otherwise the
        // parent must stay inside the configured serverRoot.
        if ("*" == serverRoot.path) {
            return true
        }

        try {
            // `toRealPath` resolves symbolic links before the prefix test; a parent that cannot be
            // resolved is not watched.
            return parent.toRealPath().startsWith(serverRoot.canonicalFile.toPath())
        } catch (ignored: IOException) {
            return false
        }
    }

    /**
     * Runs on the subscription's own thread. It blocks in `take`, then drains every other ready
     * key, so a burst of events yields a single snapshot. A closed service ends the loop quietly,
     * an interrupt ends it with the interrupt flag restored, and any other error fails the stream.
     * In every case the finally block unmaps and closes this subscription.
     */
    private fun <T : Message> runNativeWatchLoop(
        subscription: NativeWatchSubscription<T>
    ) {
        try {
            while (true) {
                // The closed flag is only seen between rounds; a close during `take` ends the loop
                // through `ClosedWatchServiceException` instead.
                if (subscription.isClosed) {
                    break
                }

                val signaled = subscription.watchService.take()

                var dirty = consumeWatchKey(signaled)

                var pending = subscription.watchService.poll()
                while (pending != null) {
                    dirty = dirty or consumeWatchKey(pending)
                    pending = subscription.watchService.poll()
                }

                if (dirty) {
                    pushNativeWatchSnapshot(subscription)
                }
            }
        } catch (ignored: ClosedWatchServiceException) {
        } catch (ignored: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (exception: Exception) {
            failNativeWatch(subscription, exception)
        } finally {
            nativeWatchSubscriptions.remove(subscription.stream.id(), subscription)
            subscription.close()
        }
    }

    /**
     * The supplier rebuilds the snapshot, authorization checks included, so a permission lost
     * after subscribing fails the stream here.
     */
    private fun <T : Message> pushNativeWatchSnapshot(subscription: NativeWatchSubscription<T>) {
        try {
            subscription.stream.send(subscription.supplier.get())
        } catch (exception: Exception) {
            failNativeWatch(subscription, exception)
        }
    }

    /**
     * The watch is unmapped and closed before the stream is failed, so no more snapshots are
     * pushed. `ERROR_CODE_PERMISSION_DENIED` is passed to `RpcControllers.resolveFailure` along
     * with the exception. Security causes are logged without a stack trace, while other causes are
     * logged with theirs. The later `close` in the loop's finally block then returns at once.
     */
    private fun <T : Message> failNativeWatch(subscription: NativeWatchSubscription<T>, exception: Exception) {
        nativeWatchSubscriptions.remove(subscription.stream.id(), subscription)
        subscription.close()
        val mapped = RpcControllers.resolveFailure(ErrorCode.ERROR_CODE_PERMISSION_DENIED, exception)
        if (mapped.cause is SecurityException) {
            logger.warn {
                "[fs-watch:${subscription.stream.id()}] Native watch denied: ${mapped.message}"
            }
        } else {
            logger.warn(mapped.cause) {
                "[fs-watch:${subscription.stream.id()}] Native watch failed: ${mapped.message}"
            }
        }
        subscription.stream.fail(mapped.code, mapped.message)
    }

    private fun buildFileEntry(file: File): FileEntry {
        return FsLocatorIO.buildPhysicalEntry(serverRoot, file)
    }

    /**
     * The hash, always SHA-256, covers every loaded byte, while `data` and `content` hold only the
     * selected window. `truncated` is set whenever the window is shorter than the whole. Text mode
     * decodes the window with the requested charset, defaulting to UTF-8, and counts lines by
     * splitting on newlines. Kotlin keeps a trailing empty piece, so "a\nb\n" counts 3 lines and
     * "" counts 1.
     */
    private fun buildReadResult(
        request: FsReadParams,
        sourceBytes: ByteArray,
        size: Long,
        lastModified: Long
    ): FsReadResult {
        val selected = sliceReadBytes(sourceBytes, request)
        val binary = request.hasBinary() && request.binary
        val encoding = if (request.hasEncoding() && !request.encoding.isBlank()) request.encoding else "UTF-8"
        val builder = FsReadResult.newBuilder()
            .setData(ByteString.copyFrom(selected))
            .setSize(size)
            .setHash(FileUtils.computeHash(sourceBytes, "SHA-256"))
            .setHashAlgorithm("SHA-256")
            .setTruncated(selected.size != sourceBytes.size)

        if (lastModified > 0) {
            builder.setLastModifiedAt(ProtoMetadata.timestamp(lastModified))
        }
        if (!binary) {
            val content = String(selected, Charset.forName(encoding))
            builder.setContent(content)
            builder.setTotalLines(content.split("\n".toRegex()).size)
                .setEncoding(encoding)
        }
        return builder.build()
    }

    /**
     * With a "*" server root, the root selector lists the file system roots that the session can
     * see. Otherwise list permission is required on the directory, and each child is filtered by
     * visibility. A path that is not a directory, or one whose `listFiles` returns null, yields an
     * empty list.
     */
    private fun listDirectory(sessionId: String, path: String): FileEntryList {
        if ("*" == serverRoot.path && PathSecurity.isRootSelector(path)) {
            val resultBuilder = FileEntryList.newBuilder()
            val roots = File.listRoots()
            for (root in roots) {
                if (isVisibleForList(sessionId, root)) {
                    resultBuilder.addEntries(buildFileEntry(root))
                }
            }
            return withPage(resultBuilder, resultBuilder.entriesCount.toLong()).build()
        }

        val dir = resolveSecure(path)

        if (!canListDirectory(sessionId, dir)) {
            throw SecurityException("Path access denied for read: " + PathSecurity.absolutePath(dir))
        }

        val resultBuilder = FileEntryList.newBuilder()
        if (dir.isDirectory) {
            val children = dir.listFiles()
            if (children != null) {
                for (child in children) {
                    if (isVisibleForList(sessionId, child)) {
                        resultBuilder.addEntries(buildFileEntry(child))
                    }
                }
            }
        }
        return withPage(resultBuilder, resultBuilder.entriesCount.toLong()).build()
    }

    /**
     * Archive contents, and plain paths that are not directories, are listed by `FsLocatorIO`
     * after a LIST check on the outer path; their entries are not filtered one by one.
     */
    private fun listLocator(sessionId: String, locator: FsLocator): FileEntryList {
        // A plain directory, like the root selector, is listed with its list permission and
        // each entry's visibility checked.
        if (!FsLocatorIO.hasArchiveContext(locator) &&
            !FsLocatorIO.hasEntryPath(locator) &&
            ("*" == serverRoot.path && PathSecurity.isRootSelector(locator.path) || resolveSecure(locator.path).isDirectory)) {
            return listDirectory(sessionId, locator.path)
        }

        resolveSecureForAction(sessionId, locator.path, RpcAction.RPC_ACTION_FS_LIST)
        val resultBuilder = FileEntryList.newBuilder()
        for (entry in FsLocatorIO.listEntries(serverRoot, locator)) {
            resultBuilder.addEntries(entry)
        }
        return withPage(resultBuilder, resultBuilder.entriesCount.toLong()).build()
    }

    /**
     * Resolves where a mutation on a plain path lands, through `FsLocatorIO`, and checks the
     * action's permission on it.
     */
    private fun resolveMutationTarget(sessionId: String, locator: FsLocator, action: RpcAction): File {
        val file = FsLocatorIO.resolveMutationTarget(serverRoot, locator)
        requireAllowed(sessionId, file, action)
        return file
    }

    private fun isArchiveLocator(locator: FsLocator): Boolean = ArchiveMutationIO.isArchiveLocator(locator)

    private fun collectResolvedPaths(params: FsMoveParams): List<ResolvedPath> {
        return collectResolvedSources(params.sourcesList, params.sourceLocatorsList)
    }

    private fun collectResolvedPaths(params: FsCopyParams): List<ResolvedPath> {
        return collectResolvedSources(params.sourcesList, params.sourceLocatorsList)
    }

    private fun collectResolvedPaths(params: FsZipParams): List<ResolvedPath> {
        return collectResolvedSources(params.sourcesList, params.sourceLocatorsList)
    }

    /**
     * `sources` takes precedence when both lists are given. If both are empty,
     * `IllegalArgumentException` is thrown, and an `FsSource` without a locator fails in
     * `ResolvedPath.source`.
     */
    private fun collectResolvedSources(sources: List<FsSource>, sourceLocators: List<FsLocator>): List<ResolvedPath> {
        if (sources.isNotEmpty()) {
            return sources.asSequence().map { source -> ResolvedPath.source(source) }.toMutableList()
        }
        if (sourceLocators.isNotEmpty()) {
            return sourceLocators.asSequence().map { locator -> ResolvedPath.locator(locator) }.toMutableList()
        }
        throw IllegalArgumentException("At least one source locator is required")
    }

    private fun hasArchiveSource(sources: List<ResolvedPath>): Boolean {
        for (source in sources) {
            val sourceLocator = source.locator
            if (isArchiveLocator(sourceLocator)) {
                return true
            }
        }
        return false
    }

    /**
     * For an archive destination, permission is checked once on its outer path, and each source is
     * materialized and copied into the archive. Otherwise the destination must be an existing
     * directory, and each source lands there under its own name, one at a time.
     */
    private fun copyIntoDirectory(
        sessionId: String,
        sources: List<ResolvedPath>,
        destination: ResolvedPath,
        action: RpcAction
    ) {
        val destinationLocator = destination.locator
        val destinationIsArchive = isArchiveLocator(destinationLocator)
        if (destinationIsArchive) {
            resolveSecureForAction(sessionId, destinationLocator.path, action)
        }

        if (destinationIsArchive) {
            for (source in sources) {
                materializeResolvedPath(sessionId, source, action).use { resolved -> ArchiveMutationIO.copyIntoDirectory(serverRoot, destinationLocator, resolved.file.toPath()) }
            }
            return
        }

        val destinationDir = resolveMutationTarget(sessionId, destinationLocator, action).toPath()
        if (!Files.isDirectory(destinationDir)) {
            throw IllegalArgumentException(
                "Destination is not a directory: " + destinationLocator.path
            )
        }

        for (source in sources) {
            materializeResolvedPath(sessionId, source, action).use { resolved ->
                val target = destinationDir.resolve(resolved.file.name)
                ArchiveMutationIO.copyPath(resolved.file.toPath(), target)
            }
        }
    }

    /**
     * Unlike `copyIntoDirectory`, the target names the exact destination path. For an archive
     * target, that path inside the archive is replaced by the source.
     */
    private fun copyResolvedPath(sessionId: String, source: ResolvedPath, target: ResolvedPath, action: RpcAction) {
        val targetLocator = target.locator
        val targetIsArchive = isArchiveLocator(targetLocator)
        if (targetIsArchive) {
            resolveSecureForAction(sessionId, targetLocator.path, action)
        }

        materializeResolvedPath(sessionId, source, action).use { resolved ->
            if (targetIsArchive) {
                ArchiveMutationIO.replacePath(serverRoot, targetLocator, resolved.file.toPath())
            } else {
                val destination = resolveMutationTarget(sessionId, targetLocator, action).toPath()
                ArchiveMutationIO.copyPath(resolved.file.toPath(), destination)
            }
        }
    }

    /**
     * Mirrors `deleteFile` for one source. A missing plain file surfaces as the
     * `NoSuchFileException` thrown by `Files.delete`.
     */
    private fun deleteResolvedPath(sessionId: String, source: ResolvedPath, action: RpcAction) {
        val sourceLocator = source.locator
        if (isArchiveLocator(sourceLocator)) {
            resolveSecureForAction(sessionId, sourceLocator.path, action)
            ArchiveMutationIO.delete(serverRoot, sourceLocator)
            return
        }

        val file = resolveMutationTarget(sessionId, sourceLocator, action)
        requireAllowedTree(sessionId, file, action)
        if (file.isDirectory) {
            deleteRecursively(file.toPath())
        } else {
            Files.delete(file.toPath())
        }
    }

    /**
     * An archive source is unpacked into the JVM temp directory, and the caller's `use` releases
     * it through the returned handle. If nothing was produced, the handle is closed before
     * throwing. A plain source is returned as the real file after a tree permission check, and its
     * `close` does nothing.
     */
    private fun materializeResolvedPath(sessionId: String, source: ResolvedPath, action: RpcAction): MaterializedResolvedPath {
        val sourceLocator = source.locator
        if (isArchiveLocator(sourceLocator)) {
            resolveSecureForAction(sessionId, sourceLocator.path, action)
            val materialized = FsLocatorIO.materializePath(serverRoot, sourceLocator, File(System.getProperty("java.io.tmpdir")))
            val file = materialized.file
            if (!file.exists()) {
                materialized.close()
                throw IllegalArgumentException("Path does not exist")
            }
            return MaterializedResolvedPath.temporary(file, materialized)
        }

        val file = resolveMutationTarget(sessionId, sourceLocator, action)
        requireAllowedTree(sessionId, file, action)
        return MaterializedResolvedPath.persistent(file)
    }

    /**
     * Searches depth-first with a budget of matches still wanted. It descends into directories,
     * and into .zip or .jar files through `openArchiveLocator`, and subtracts what each recursion
     * added. Example: with 5 left, a subdirectory that adds 3 leaves 2. Entries inside archives
     * skip the visibility check.
     */
    private fun searchLocator(
        sessionId: String,
        locator: FsLocator,
        query: String,
        recursive: Boolean,
        resultBuilder: FileEntryList.Builder,
        remaining: Int
    ) {
        var remaining = remaining
        if (remaining <= 0) {
            return
        }

        val entries = FsLocatorIO.listEntries(serverRoot, locator)
        for (entry in entries) {
            if (remaining <= 0) {
                return
            }
            // A file or folder the session may not see in a listing is skipped with its subtree.
            if (!isArchiveLocator(entry.locator) && !isVisibleForList(sessionId, File(entry.locator.path))) {
                continue
            }

            val entryName = entry.name.lowercase()
            // Matching entries are counted against the budget, but a non-matching directory is
            // still searched when `recursive` is set.
            if (entryName.contains(query)) {
                resultBuilder.addEntries(entry)
                remaining--
            }

            if (!recursive) {
                continue
            }

            if (entry.isDirectory && entry.hasLocator()) {
                val before = resultBuilder.entriesCount
                searchLocator(sessionId, entry.locator, query, true, resultBuilder, remaining)
                remaining -= resultBuilder.entriesCount - before
            } else if (!entry.isDirectory && entry.hasLocator() && isSupportedArchiveEntry(entry)) {
                val before = resultBuilder.entriesCount
                searchLocator(sessionId, openArchiveLocator(entry.locator), query, true, resultBuilder, remaining)
                remaining -= resultBuilder.entriesCount - before
            }
        }
    }

    /**
     * Sorting in reverse puts each child before its parent, since a child's path sorts after its
     * parent's, so directories are already empty when deleted. Each path is re-checked against the
     * server root first. A path that fails stops the walk, and deletions already made stay done.
     */
    private fun deleteRecursively(dir: Path) {
        Files.walk(dir).use { walk ->
            for (path in walk.asSequence().sortedDescending()) {
                val file = path.toFile()
                resolveSecure(PathSecurity.absolutePath(file))
                Files.delete(path)
            }
        }
    }

    private fun copyDirectoryRecursively(sessionId: String, source: Path, target: Path, action: RpcAction) {
        // Every target path is checked against the server root and the caller's
        // authorization before it is created or copied.
        Files.walkFileTree(source, CopyDirectoryRecursivelyVisitor(target, source, sessionId, action))
    }

    /**
     * The target is checked against the root and the action's permission, then its parents are
     * created. If `Files.move` throws any `IOException`, for example for a move across file
     * systems, the source is copied and then deleted, and directories go through the checked
     * visitor.
     */
    private fun movePath(sessionId: String, source: Path, target: Path, action: RpcAction) {
        resolveSecure(PathSecurity.absolutePath(target.toFile()))
        requireAllowed(sessionId, target.toFile(), action)
        val parent = target.parent
        if (parent != null) {
            Files.createDirectories(parent)
        }
        try {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING)
        } catch (ignored: IOException) {
            if (Files.isDirectory(source)) {
                copyDirectoryRecursively(sessionId, source, target, action)
                deleteRecursively(source)
            } else {
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING)
                Files.delete(source)
            }
        }
    }

    /**
     * Picks the name whose extension selects the archive format. It takes the last segment of the
     * normalized entry path, else the text after the last '/' in `path`, so "out/build.zip" gives
     * "build.zip". Only when both are empty does "archive.zip" apply.
     */
    private fun resolveArchiveDestinationName(locator: FsLocator): String {
        if (locator.hasEntryPath()) {
            val entryPath = locator.entryPath
            val normalized = FsLocatorIO.locatorArchivePathToRelative(entryPath)
            if (normalized.isNotEmpty()) {
                return normalized.substring(normalized.lastIndexOf('/') + 1)
            }
        }
        val path = locator.path
        if (!path.isBlank()) {
            return path.substring(path.lastIndexOf('/') + 1)
        }
        return "archive.zip"
    }

    /**
     * Pairs a usable file with the handle that releases it. Persistent files have no owner, so
     * closing them does nothing. A failure that is not an `IOException` is wrapped in one.
     */
    data class MaterializedResolvedPath(val file: File, val owner: AutoCloseable?) : AutoCloseable {

        @Throws(IOException::class)
        override fun close() {
            if (owner == null) {
                return
            }
            try {
                owner.close()
            } catch (exception: IOException) {
                throw exception
            } catch (exception: Exception) {
                throw IOException("Failed to clean up temporary path", exception)
            }
        }

        companion object {
            fun persistent(file: File): MaterializedResolvedPath {
                return MaterializedResolvedPath(file, null)
            }

            fun temporary(file: File, owner: AutoCloseable?): MaterializedResolvedPath {
                return MaterializedResolvedPath(file, owner)
            }
        }
    }

    /**
     * Maps each visited path onto the destination by its relative path. For example, source /a/src
     * with /a/src/x/y.txt gives target/x/y.txt. Each destination is checked against the root and
     * the caller's permission before it is created, or before an existing file there is replaced.
     */
    private inner class CopyDirectoryRecursivelyVisitor(
        private val target: Path,
        private val source: Path,
        private val sessionId: String,
        private val action: RpcAction
    ) : SimpleFileVisitor<Path>() {

        @Throws(IOException::class)
        override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
            val relative = source.relativize(dir)
            val dest = target.resolve(relative)
            resolveSecure(PathSecurity.absolutePath(dest.toFile()))
            requireAllowed(sessionId, dest.toFile(), action)
            Files.createDirectories(dest)
            return FileVisitResult.CONTINUE
        }

        @Throws(IOException::class)
        override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
            val relative = source.relativize(file)
            val dest = target.resolve(relative)
            resolveSecure(PathSecurity.absolutePath(dest.toFile()))
            requireAllowed(sessionId, dest.toFile(), action)
            Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING)
            return FileVisitResult.CONTINUE
        }
    }

    /**
     * Holds one stream's native watch. `start` runs the watch loop on a new thread, and `close` is
     * idempotent, because the compare-and-set lets only the first caller close the service.
     */
    inner class NativeWatchSubscription<T : Message>(
        val stream: RpcServerStream<T>,
        val supplier: ThrowingSupplier<T>,
        val watchService: WatchService
    ) {
        /**
         * 0 means open and 1 means closed; the value moves only from 0 to 1.
         */
        private val closed = AtomicInteger(0)

        fun start() {
            FendaRelThreads.start("fendarel-file-watch") { runNativeWatchLoop(this) }
        }

        val isClosed: Boolean
            get() {
                return closed.get() == 1
            }

        fun close() {
            if (!closed.compareAndSet(0, 1)) {
                return
            }

            try {
                // Closing the service wakes a thread blocked in `take`, which lets the loop exit.
                watchService.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * Wraps a source or destination locator so that plain and archive paths share the copy, move
     * and delete helpers; `source` requires the `FsSource` to carry a locator.
     */
    data class ResolvedPath(val locator: FsLocator) {

        companion object {
            fun locator(locator: FsLocator): ResolvedPath = ResolvedPath(locator)

            fun source(source: FsSource): ResolvedPath {
                require(source.hasLocator()) { "source locator is required" }
                return locator(source.locator)
            }
        }
    }
}

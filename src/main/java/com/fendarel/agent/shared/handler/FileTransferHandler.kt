/*
 * Serves the dashboard's file transfer calls: chunked uploads into a temp file beside the target,
 * which finishing moves into place or writes into an archive; chunked downloads read from a
 * materialized copy of the source; and fetches of an http or https URL. Each RPC method runs a
 * private worker inside RpcServerCalls.unary with the caller's session id, and every step checks
 * the session's grant again, so a changed grant or a closed session stops a transfer partway.
 * Upload and download state lives in two maps keyed by id string and owned by the session that
 * began it. Entries leave on finish, cancel, the last download chunk, disconnect or shutdown, and
 * their temp files or sources are released then.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.FsDownloadBeginParams
import com.fendarel.agent.proto.FsDownloadBeginResult
import com.fendarel.agent.proto.FsDownloadChunkParams
import com.fendarel.agent.proto.FsDownloadChunkResult
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.proto.FsRemoteUploadParams
import com.fendarel.agent.proto.FsRemoteUploadResult
import com.fendarel.agent.proto.FsUploadBeginParams
import com.fendarel.agent.proto.FsUploadBeginResult
import com.fendarel.agent.proto.FsUploadCancelParams
import com.fendarel.agent.proto.FsUploadChunkParams
import com.fendarel.agent.proto.FsUploadChunkResult
import com.fendarel.agent.proto.FsUploadFinishParams
import com.fendarel.agent.proto.FsUploadFinishResult
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.TransferServiceRpc
import com.fendarel.agent.proto.Uuid
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcControllers
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.util.ArchiveMutationIO
import com.fendarel.agent.shared.util.FileAccessAction
import com.fendarel.agent.shared.util.FileAccessController
import com.fendarel.agent.shared.util.FileUtils
import com.fendarel.agent.shared.util.FsLocatorIO
import com.fendarel.agent.shared.util.PathSecurity
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.time.Duration
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * File transfer service implementation: chunked uploads and downloads and remote uploads from a
 * URL, under the same server root and per-session authorization as [FileHandler]. Upload and
 * download state is kept per session and dropped when that session disconnects.
 */
class FileTransferHandler(
    private val serverRoot: File,
    private val authorizationResolver: java.util.function.Function<String, AuthorizationEvaluator?>?,
) : TransferServiceRpc.TransferServiceImplBase() {

    companion object {
        const val DEFAULT_CHUNK_SIZE = 1024 * 1024

        /**
         * Kept well below the largest RPC payload (8 MB), so a chunk with its envelope always fits.
         */
        const val MAX_CHUNK_SIZE = 4 * 1024 * 1024

        /** Chunks are checked and answered with this digest. */
        const val CHUNK_CHECKSUM_ALGORITHM = "SHA-256"

        /**
         * An absent or non-positive preference gives the 1 MiB default, and a larger one is
         * capped: a 10 MiB preference gives 4 MiB, while a 64 KiB preference stays 64 KiB.
         */
        internal fun chunkSize(present: Boolean, preferred: Int): Int =
            if (present && preferred > 0) minOf(preferred, MAX_CHUNK_SIZE) else DEFAULT_CHUNK_SIZE
    }

    /**
     * The upload's bytes go to [temp], beside the target ([file] is the target, or the archive that
     * holds it, and is what the grant is checked against). Chunks append in order at [receivedBytes].
     */
    private class Upload(
        val sessionId: String,
        val locator: FsLocator,
        val file: File,
        val temp: Path,
        val size: Long,
        val overwrite: Boolean,
        val chunkSize: Int,
    ) {
        /**
         * Read and written only under the Upload's own monitor, in the resume step, receiveChunk
         * and finishUpload; those steps keep it equal to the temp file's length.
         */
        var receivedBytes = 0L
    }

    /**
     * [source] is the file read (an archive entry is extracted to a temp file it owns until closed);
     * [file] is what the grant is checked against. Default chunk offsets count from [startOffset].
     */
    private class Download(
        val sessionId: String,
        val file: File,
        val source: FsLocatorIO.MaterializedFile,
        val size: Long,
        val chunkSize: Int,
        val startOffset: Long,
    )

    /**
     * Keyed by the upload id's string value; beginUpload adds entries, and finishUpload,
     * uploadCancel and dropUpload remove them.
     */
    private val uploads = ConcurrentHashMap<String, Upload>()
    /**
     * Keyed by the download id's string value; entries leave only through dropDownload, which also
     * closes the materialized source.
     */
    private val downloads = ConcurrentHashMap<String, Download>()
    /**
     * Built on the first remote upload; the NORMAL policy follows redirects except from https to
     * http, and the 30 s timeout covers connecting only.
     */
    private val httpClient: HttpClient by lazy {
        HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(30))
            .build()
    }

    override suspend fun uploadBegin(context: RpcInvocationContext, request: FsUploadBeginParams): FsUploadBeginResult {
        return RpcServerCalls.unary { beginUpload(context.sessionId(), request) }
    }

    override suspend fun uploadChunk(context: RpcInvocationContext, request: FsUploadChunkParams): FsUploadChunkResult {
        return RpcServerCalls.unary { receiveChunk(context.sessionId(), request) }
    }

    override suspend fun uploadFinish(context: RpcInvocationContext, request: FsUploadFinishParams): FsUploadFinishResult {
        return RpcServerCalls.unary { finishUpload(context.sessionId(), request) }
    }

    override suspend fun uploadCancel(context: RpcInvocationContext, request: FsUploadCancelParams): OperationOutcome {
        return RpcServerCalls.unary {
            val upload = requireUpload(context.sessionId(), request.uploadId)
            requireAllowed(context.sessionId(), upload.file, RpcAction.RPC_ACTION_FS_UPLOAD_CANCEL)
            // The grant is checked first, so a refused cancel leaves the upload resumable; the
            // two-argument remove does nothing if this id was already finished or dropped.
            uploads.remove(request.uploadId.value, upload)
            Files.deleteIfExists(upload.temp)
            FileHandler.success()
        }
    }

    override suspend fun downloadBegin(context: RpcInvocationContext, request: FsDownloadBeginParams): FsDownloadBeginResult {
        return RpcServerCalls.unary { beginDownload(context.sessionId(), request) }
    }

    override suspend fun downloadChunk(context: RpcInvocationContext, request: FsDownloadChunkParams): FsDownloadChunkResult {
        return RpcServerCalls.unary { sendChunk(context.sessionId(), request) }
    }

    override suspend fun remoteUpload(context: RpcInvocationContext, request: FsRemoteUploadParams): FsRemoteUploadResult {
        return RpcServerCalls.unary { fetchRemote(context.sessionId(), request) }
    }

    /** Drops the session's unfinished uploads (with their temp files) and downloads. */
    fun onPeerDisconnect(sessionId: String) {
        // filter copies the matching values into a new list first, so dropUpload can remove them
        // from the map while this loop runs.
        uploads.values.filter { it.sessionId == sessionId }.forEach(::dropUpload)
        downloads.values.filter { it.sessionId == sessionId }.forEach(::dropDownload)
    }

    fun shutdown() {
        // ConcurrentHashMap iterators are weakly consistent, so removing entries during this
        // forEach does not throw.
        uploads.values.forEach(::dropUpload)
        downloads.values.forEach(::dropDownload)
    }

    // ─── Upload ───────────────────────────────────────────────────────────────────

    /**
     * With a resume offset, an unfinished upload of this session to the same locator and size is
     * continued from the last whole chunk at or below the offset; otherwise a new upload starts at 0.
     */
    private fun beginUpload(sessionId: String, request: FsUploadBeginParams): FsUploadBeginResult {
        val locator = FileHandler.requireLocator(request.hasLocator(), request.locator, "locator")
        val overwrite = request.hasOverwrite() && request.overwrite
        val file = resolveTarget(sessionId, locator, RpcAction.RPC_ACTION_FS_UPLOAD_BEGIN)
        // The declared size is checked against the grant's byte limit up front; because chunks can
        // never pass the declared size, that check covers the whole upload.
        requireWithinMaxBytes(sessionId, file, FileAccessAction.UPLOAD, request.size)
        requireOverwriteAllowed(locator, file, overwrite)

        val resumeOffset = if (request.hasResumeOffset()) request.resumeOffset else 0L
        // A resume needs a positive offset and must match session, locator and declared size;
        // grant, limit and overwrite were already checked above, so a resumed upload is authorized
        // again. If several match, the first found in iteration is taken.
        val previous = uploads.entries.firstOrNull { (_, upload) ->
            resumeOffset > 0 && upload.sessionId == sessionId && upload.locator == locator && upload.size == request.size
        }
        if (previous != null) {
            val upload = previous.value
            synchronized(upload) {
                // Rounds down to a whole chunk, never past what was received: with 1 MiB chunks,
                // 2.5 MiB received and offset 3 MiB, min is 2.5 MiB, which rounds down to 2 MiB,
                // and the temp file is truncated to match so the next chunk appends at 2 MiB.
                upload.receivedBytes = minOf(resumeOffset, upload.receivedBytes) / upload.chunkSize * upload.chunkSize
                FileChannel.open(upload.temp, StandardOpenOption.WRITE).use { it.truncate(upload.receivedBytes) }
            }
            return uploadBeginResult(previous.key, upload)
        }

        // The temp file sits in the target's directory (beside the archive when the locator points
        // into one), so the final move stays within one directory.
        val directory = file.absoluteFile.parentFile.toPath()
        Files.createDirectories(directory)
        val uploadId = ProtocolUuid.randomMessage()
        // Not a createTempFile: its owner-only permissions would stay on the placed file.
        val temp = Files.createFile(directory.resolve(".fendarel-upload-${uploadId.value}.tmp"))
        val upload = Upload(sessionId, locator, file, temp, request.size, overwrite, chunkSize(request.hasPreferredChunkSize(), request.preferredChunkSize))
        uploads[uploadId.value] = upload
        return uploadBeginResult(uploadId.value, upload)
    }

    private fun uploadBeginResult(uploadId: String, upload: Upload): FsUploadBeginResult {
        // receivedBytes is 0 for a new upload and the rounded-down count for a resumed one.
        return FsUploadBeginResult.newBuilder()
            .setUploadId(ProtocolUuid.toMessage(uploadId))
            .setChunkSize(upload.chunkSize)
            .setReceivedBytes(upload.receivedBytes)
            .setResumable(true)
            .build()
    }

    /**
     * A chunk must start where the received bytes end (its offset, or index times the chunk size),
     * must not pass the declared size, and must match its checksum when one is sent.
     */
    private fun receiveChunk(sessionId: String, request: FsUploadChunkParams): FsUploadChunkResult {
        val upload = requireUpload(sessionId, request.uploadId)
        requireAllowed(sessionId, upload.file, RpcAction.RPC_ACTION_FS_UPLOAD_CHUNK)
        val data = request.data.toByteArray()
        // Checked outside the lock on this chunk's bytes alone; a blank checksum skips the check
        // and hex case is ignored.
        if (request.checksum.isNotBlank() &&
            !FileUtils.computeHash(data, CHUNK_CHECKSUM_ALGORITHM).equals(request.checksum, ignoreCase = true)) {
            throw IllegalArgumentException("Chunk ${request.index} checksum mismatch")
        }
        synchronized(upload) {
            // Without an explicit offset, index 3 at 1 MiB chunks means 3145728; it must equal
            // receivedBytes exactly, so chunks cannot be skipped, repeated or reordered.
            val offset = if (request.hasOffset()) request.offset else request.index.toLong() * upload.chunkSize
            require(offset == upload.receivedBytes) {
                "Chunk ${request.index} starts at $offset, expected ${upload.receivedBytes}"
            }
            // With a declared size of 2.5 MiB, a 0.5 MiB chunk at 2 MiB is accepted but a full 1
            // MiB chunk there is refused.
            require(offset + data.size <= upload.size) { "Chunk ${request.index} passes the upload size ${upload.size}" }
            Files.write(upload.temp, data, StandardOpenOption.APPEND)
            upload.receivedBytes += data.size
            // nextIndex rounds up, so after 2.5 MiB at 1 MiB chunks it is 3 while nextOffset is
            // 2.5 MiB.
            return FsUploadChunkResult.newBuilder()
                .setReceived(data.size)
                .setReceivedBytes(upload.receivedBytes)
                .setNextIndex(((upload.receivedBytes + upload.chunkSize - 1) / upload.chunkSize).toInt())
                .setNextOffset(upload.receivedBytes)
                .build()
        }
    }

    /**
     * An incomplete upload stays open for more chunks. Otherwise the upload ends here, placed or
     * not, and its temp file is removed.
     */
    private fun finishUpload(sessionId: String, request: FsUploadFinishParams): FsUploadFinishResult {
        val upload = requireUpload(sessionId, request.uploadId)
        requireAllowed(sessionId, upload.file, RpcAction.RPC_ACTION_FS_UPLOAD_FINISH)
        // Holding the lock keeps a concurrent chunk from appending between the size check and the
        // placement.
        synchronized(upload) {
            require(upload.receivedBytes == upload.size) {
                "Upload incomplete: ${upload.receivedBytes} of ${upload.size} bytes received"
            }
            // Removed before placing, so a failed placement still ends the upload and a repeated
            // finish with this id gets not found.
            uploads.remove(request.uploadId.value, upload)
            try {
                // placeFile checks the overwrite rule again, since the target may have appeared
                // after beginUpload.
                placeFile(upload.locator, upload.file, upload.temp, upload.overwrite)
            } finally {
                // After a successful move the temp path no longer exists; this delete matters when
                // placement failed or wrote into an archive.
                Files.deleteIfExists(upload.temp)
            }
        }
        return FsUploadFinishResult.newBuilder()
            .setResult(ProtoMetadata.successOperation("Upload finished"))
            .build()
    }

    private fun requireUpload(sessionId: String, uploadId: Uuid): Upload {
        // An id owned by another session is reported as not found, the same as an unknown id.
        return uploads[uploadId.value]?.takeIf { it.sessionId == sessionId }
            ?: throw RpcControllers.RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown upload: ${uploadId.value}")
    }

    private fun dropUpload(upload: Upload) {
        // Removes the entry that maps to this instance; a failed delete is only logged, so
        // disconnect and shutdown cleanup go on.
        uploads.values.remove(upload)
        try {
            Files.deleteIfExists(upload.temp)
        } catch (error: IOException) {
            FileHandler.logger.debug(error) { "Failed to delete upload temp file ${upload.temp}" }
        }
    }

    // ─── Download ─────────────────────────────────────────────────────────────────

    private fun beginDownload(sessionId: String, request: FsDownloadBeginParams): FsDownloadBeginResult {
        val locator = FileHandler.requireLocator(request.hasLocator(), request.locator, "locator")
        val file = PathSecurity.resolveSecure(serverRoot, locator.path)
        // The grant is checked on the resolved path before anything is read or extracted; for an
        // archive locator that path is the archive file.
        requireAllowed(sessionId, file, RpcAction.RPC_ACTION_FS_DOWNLOAD_BEGIN)
        // An archive entry is extracted into the JVM temp directory; the catch below closes the
        // source on any failure before the error propagates.
        val source = FsLocatorIO.materializeFile(serverRoot, locator, File(System.getProperty("java.io.tmpdir")))
        try {
            require(source.file.isFile) { "Not a file: " + locator.path }
            val size = source.file.length()
            requireWithinMaxBytes(sessionId, file, FileAccessAction.DOWNLOAD, size)
            val chunkSize = chunkSize(request.hasPreferredChunkSize(), request.preferredChunkSize)
            // A resume offset is clamped into the file: -5 becomes 0, and size plus 10 becomes
            // size.
            val startOffset = if (request.hasResumeOffset()) request.resumeOffset.coerceIn(0L, size) else 0L
            val downloadId = ProtocolUuid.randomMessage()
            downloads[downloadId.value] = Download(sessionId, file, source, size, chunkSize, startOffset)
            // Counts only from the start offset: size 2.5 MiB, start 1 MiB and 1 MiB chunks give
            // (1.5 MiB + 1 MiB - 1) / 1 MiB = 2.
            return FsDownloadBeginResult.newBuilder()
                .setDownloadId(downloadId)
                .setSize(size)
                .setTotalChunks(((size - startOffset + chunkSize - 1) / chunkSize).toInt())
                .setChunkSize(chunkSize)
                .setResumable(true)
                .setLastModifiedAt(ProtoMetadata.timestamp(source.file.lastModified()))
                .build()
        } catch (error: Exception) {
            source.close()
            throw error
        }
    }

    /**
     * Reads at the chunk's offset (or the start offset plus index times the chunk size) at most a
     * chunk, or the requested shorter length. The chunk that reaches the end completes the download,
     * which is then dropped.
     */
    private fun sendChunk(sessionId: String, request: FsDownloadChunkParams): FsDownloadChunkResult {
        val download = downloads[request.downloadId.value]?.takeIf { it.sessionId == sessionId }
            ?: throw RpcControllers.RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown download: ${request.downloadId.value}")
        requireAllowed(sessionId, download.file, RpcAction.RPC_ACTION_FS_DOWNLOAD_CHUNK)
        val offset = if (request.hasOffset()) request.offset else download.startOffset + request.index.toLong() * download.chunkSize
        // An offset equal to the size is allowed; it reads an empty chunk that marks the download
        // complete.
        require(offset in 0..download.size) { "Offset $offset is outside the file (${download.size} bytes)" }
        // A requested length can shorten a chunk but never make it longer than the chunk size.
        val length = if (request.hasLength() && request.length > 0) minOf(request.length, download.chunkSize) else download.chunkSize
        // Also cut at the end of the file: with size 2.5 MiB, offset 2 MiB and 1 MiB chunks, 0.5
        // MiB is read.
        val data = ByteArray(minOf(length.toLong(), download.size - offset).toInt())
        // The file is opened again for each chunk, so no handle stays open between calls;
        // readFully throws if the file is shorter than expected.
        RandomAccessFile(download.source.file, "r").use { input ->
            input.seek(offset)
            input.readFully(data)
        }
        // Completion depends on reaching the end, not on every chunk having been fetched; after
        // the drop, any later chunk call with this id gets not found.
        val complete = offset + data.size >= download.size
        if (complete) {
            dropDownload(download)
        }
        return FsDownloadChunkResult.newBuilder()
            .setData(ByteString.copyFrom(data))
            .setIndex(request.index)
            .setOffset(offset)
            .setComplete(complete)
            .setChecksum(FileUtils.computeHash(data, CHUNK_CHECKSUM_ALGORITHM))
            .build()
    }

    private fun dropDownload(download: Download) {
        // Only the caller whose remove succeeds closes the source, so concurrent drops close it
        // once.
        if (downloads.values.remove(download)) {
            download.source.close()
        }
    }

    // ─── Remote upload ────────────────────────────────────────────────────────────

    /**
     * Fetches the URL into a temp file beside the target, refusing a body past `max_size` or the
     * grant's byte limit, checks the checksum when one is given, and places the file named
     * `file_name` (or the URL's last path segment) in the destination directory.
     */
    private fun fetchRemote(sessionId: String, request: FsRemoteUploadParams): FsRemoteUploadResult {
        val destination = FileHandler.requireLocator(request.hasDestinationLocator(), request.destinationLocator, "destination_locator")
        val uri = URI.create(request.url.trim())
        // A relative URL has a null scheme; Kotlin's nullable equals returns false for it, so such
        // URLs are refused too.
        require(uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)) {
            "Only http and https URLs can be fetched"
        }
        // Without a file name, a URL path of /mods/b.jar gives b.jar; a path ending in / gives an
        // empty name, which is refused below.
        val fileName = if (request.hasFileName() && request.fileName.isNotBlank()) request.fileName.trim() else uri.path.orEmpty().substringAfterLast('/')
        // Separators and dot names are refused so the name cannot leave the destination directory.
        require(fileName.isNotEmpty() && fileName != "." && fileName != ".." && '/' !in fileName && '\\' !in fileName) {
            "Invalid file name: $fileName"
        }
        val algorithm = if (request.hasChecksumAlgorithm() && request.checksumAlgorithm.isNotBlank()) request.checksumAlgorithm else "SHA-256"
        require(algorithm in FileHandler.ALLOWED_HASH_ALGORITHMS) { "Unsupported algorithm: $algorithm" }
        // A zero or negative max_size leaves only the grant's byte limit.
        val maxSize = if (request.hasMaxSize() && request.maxSize > 0) request.maxSize else Long.MAX_VALUE
        val overwrite = request.hasOverwrite() && request.overwrite

        val targetLocator: FsLocator
        val file: File
        if (ArchiveMutationIO.isArchiveLocator(destination)) {
            // Inside an archive the entry path is the directory and the joined path is normalized;
            // with no entry path the file lands at the archive's root.
            val directory = if (destination.hasEntryPath()) FsLocatorIO.locatorArchivePathToRelative(destination.entryPath) else ""
            targetLocator = destination.toBuilder()
                .setEntryPath(FsLocatorIO.normalizeLocatorArchivePath("$directory/$fileName"))
                .build()
            file = resolveTarget(sessionId, targetLocator, RpcAction.RPC_ACTION_FS_REMOTE_UPLOAD)
        } else {
            // Outside archives the destination must be an existing directory, and the new file's
            // absolute path becomes the target locator for the grant check.
            val directory = FsLocatorIO.resolveMutationTarget(serverRoot, destination)
            require(directory.isDirectory) { "Destination is not a directory: " + destination.path }
            targetLocator = FsLocator.newBuilder().setPath(PathSecurity.absolutePath(File(directory, fileName))).build()
            file = resolveTarget(sessionId, targetLocator, RpcAction.RPC_ACTION_FS_REMOTE_UPLOAD)
        }
        // Checked before fetching, so an existing target fails without a download; placeFile
        // checks again at the end.
        requireOverwriteAllowed(targetLocator, file, overwrite)

        val response = httpClient.send(HttpRequest.newBuilder(uri).GET().build(), HttpResponse.BodyHandlers.ofInputStream())
        val temp = Files.createFile(file.absoluteFile.parentFile.toPath().resolve(".fendarel-remote-${UUID.randomUUID()}.tmp"))
        try {
            response.body().use { input ->
                if (response.statusCode() !in 200..299) {
                    throw IOException("Remote server answered HTTP ${response.statusCode()}: ${request.url}")
                }
                // A missing Content-Length reads as -1 and passes; the running total below
                // enforces the limits either way.
                val declared = response.headers().firstValueAsLong("Content-Length").orElse(-1L)
                require(declared <= maxSize) { "Remote file is larger than max_size ($declared > $maxSize bytes)" }
                Files.newOutputStream(temp).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        require(total <= maxSize) { "Remote file is larger than max_size ($maxSize bytes)" }
                        // The grant's limit is checked against the running total after each read
                        // of up to 64 KiB, so an oversized body stops early instead of being
                        // written out in full.
                        requireWithinMaxBytes(sessionId, file, FileAccessAction.REMOTE_UPLOAD, total)
                        output.write(buffer, 0, read)
                    }
                }
            }
            val size = Files.size(temp)
            // The reported checksum is of the written file and is computed whether or not the
            // request gave one.
            val checksum = FileUtils.computeHash(temp.toFile(), algorithm)
            if (request.hasChecksum() && request.checksum.isNotBlank() && !checksum.equals(request.checksum, ignoreCase = true)) {
                throw IllegalArgumentException("Checksum mismatch: expected ${request.checksum}, got $checksum")
            }
            placeFile(targetLocator, file, temp, overwrite)
            return FsRemoteUploadResult.newBuilder()
                .setResult(ProtoMetadata.successOperation("Remote upload finished"))
                .setPath(if (targetLocator.hasEntryPath()) targetLocator.entryPath else targetLocator.path)
                .setFileName(fileName)
                .setSize(size)
                .setChecksum(checksum)
                .setContentType(response.headers().firstValue("Content-Type").orElse(""))
                .setChecksumAlgorithm(algorithm)
                .build()
        } finally {
            // Also runs on success; after a move the temp path is gone and this does nothing.
            Files.deleteIfExists(temp)
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────────

    /**
     * Inside an archive the grant is checked against the archive file, as [FileHandler] does;
     * otherwise against the target itself, which must be a plain path.
     */
    private fun resolveTarget(sessionId: String, locator: FsLocator, action: RpcAction): File {
        val file = if (ArchiveMutationIO.isArchiveLocator(locator)) {
            PathSecurity.resolveSecure(serverRoot, locator.path)
        } else {
            FsLocatorIO.resolveMutationTarget(serverRoot, locator)
        }
        requireAllowed(sessionId, file, action)
        return file
    }

    /** An archive entry counts as existing when it can be read. */
    private fun requireOverwriteAllowed(locator: FsLocator, file: File, overwrite: Boolean) {
        if (overwrite) {
            return
        }
        val exists = if (ArchiveMutationIO.isArchiveLocator(locator)) {
            // Any failure reading the entry, including a missing archive, counts as the entry not
            // existing.
            runCatching { FsLocatorIO.readBytes(serverRoot, locator) }.isSuccess
        } else {
            file.exists()
        }
        if (exists) {
            throw IOException("Target already exists: " + locator.path + (if (locator.hasEntryPath()) locator.entryPath else ""))
        }
    }

    private fun placeFile(locator: FsLocator, file: File, temp: Path, overwrite: Boolean) {
        requireOverwriteAllowed(locator, file, overwrite)
        if (ArchiveMutationIO.isArchiveLocator(locator)) {
            ArchiveMutationIO.writeFile(serverRoot, locator, temp)
        } else {
            // REPLACE_EXISTING is reached only after the overwrite check above, so it replaces a
            // file only when overwrite was asked for.
            Files.move(temp, file.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /** An unknown session, or no resolver at all, ends the call with a SecurityException. */
    private fun authorizationFor(sessionId: String): AuthorizationEvaluator {
        return authorizationResolver?.apply(sessionId) ?: throw SecurityException("Authorization unavailable")
    }

    private fun requireAllowed(sessionId: String, file: File, action: RpcAction) {
        // The RPC action is mapped to a file action and checked on the absolute path, which is how
        // each chunk call gets authorized again.
        FileAccessController.requireAllowed(authorizationFor(sessionId), PathSecurity.absolutePath(file), FileHandler.toFileAction(action))
    }

    private fun requireWithinMaxBytes(sessionId: String, file: File, action: FileAccessAction, actualBytes: Long) {
        FileAccessController.requireWithinMaxBytes(authorizationFor(sessionId), PathSecurity.absolutePath(file), action, actualBytes)
    }
}

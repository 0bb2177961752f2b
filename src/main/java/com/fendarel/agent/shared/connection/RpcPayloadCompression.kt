/*
 * Turns byte arrays into protobuf RpcPayload messages and back, compressing them with zstd,
 * Brotli, gzip or deflate, or leaving them raw. createPayload checks the size, picks a codec
 * through normalizeSelectedCodec and records the uncompressed length for every compressed codec.
 * decodePayload reverses this through decompress, which checks the advertised size before decoding
 * and the real size after. The same 8 MiB limit applies in both directions, and the stream
 * decoders stop as soon as output grows past the advertised length. The supported codec list is
 * built once, when the object is initialised, by probing the native Brotli and zstd libraries.
 */
package com.fendarel.agent.shared.connection

import com.aayushatharva.brotli4j.Brotli4jLoader
import com.aayushatharva.brotli4j.decoder.BrotliInputStream
import com.aayushatharva.brotli4j.encoder.Encoder
import com.fendarel.agent.proto.RpcCompressionCodec
import com.fendarel.agent.proto.RpcPayload
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shadow.protobuf.Empty
import com.github.luben.zstd.Zstd
import com.github.luben.zstd.ZstdCompressCtx
import com.github.luben.zstd.ZstdDecompressCtx

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.InflaterInputStream

object RpcPayloadCompression {
    /**
     * Declared before SUPPORTED_CODECS so that it is already set when detectSupportedCodecs logs a
     * failed native probe during object initialisation.
     */
    val logger: KLogger = KotlinLogging.logger {}
    /**
     * 8 * 1024 * 1024 = 8388608 bytes. The range 0..this value is the only size
     * validatePayloadSize accepts, both before and after compression.
     */
    const val MAX_UNCOMPRESSED_PAYLOAD_BYTES = 8 * 1024 * 1024
    const val STREAM_COPY_BUFFER_BYTES = 8 * 1024
    const val ZSTD_CONTENT_SIZE_UNKNOWN = -1L
    private const val ZSTD_COMPRESSION_LEVEL = 3
    /**
     * Quality 11 is Brotli's highest setting, and GENERIC mode makes no assumption about the
     * content.
     */
    val BROTLI_PARAMETERS = Encoder.Parameters()
        .setQuality(11)
        .setMode(Encoder.Mode.GENERIC)
    val SUPPORTED_CODECS = detectSupportedCodecs()
    /**
     * Each thread keeps its own zstd context and resets it before each use, so threads never share
     * a native context.
     */
    val ZSTD_COMPRESS_CONTEXT = ThreadLocal.withInitial { ZstdCompressCtx() }
    val ZSTD_DECOMPRESS_CONTEXT = ThreadLocal.withInitial { ZstdDecompressCtx() }

    fun supportedCodecs(): List<RpcCompressionCodec> = SUPPORTED_CODECS

    /**
     * Used for the outgoing side. A null or UNSPECIFIED codec means no compression, and a codec
     * this process cannot run is replaced by NONE with a warning rather than rejected.
     */
    fun normalizeSelectedCodec(codec: RpcCompressionCodec?): RpcCompressionCodec {
        if (codec == null || codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED) {
            return RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE
        }
        if (SUPPORTED_CODECS.contains(codec)) {
            return codec
        }
        logger.warn {
            "[rpc] Signaling selected unsupported compression codec $codec, falling back to none"
        }
        return RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE
    }

    @Throws(IOException::class)
    fun createPayload(data: ByteArray?, codec: RpcCompressionCodec?): RpcPayload? {
        if (data == null) {
            return null
        }
        val normalizedCodec = normalizeSelectedCodec(codec)
        // Runs before any codec work, so input over 8 MiB fails with IOException no matter which
        // codec was chosen.
        validatePayloadSize(data.size)
        if (normalizedCodec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE) {
            val builder = RpcPayload.newBuilder()
                .setCompressionCodec(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE)
            // A zero-length array goes into the EMPTY branch instead of empty data, so
            // decodePayload can tell it apart from a payload whose body was never set.
            if (data.isEmpty()) {
                builder.setEmpty(Empty.getDefaultInstance())
            } else {
                builder.setData(ByteString.copyFrom(data))
            }
            return builder.build()
        }
        val compressed = compress(normalizedCodec, data)
        return RpcPayload.newBuilder()
            .setData(ByteString.copyFrom(compressed))
            .setCompressionCodec(normalizedCodec)
            .setUncompressedSize(data.size)
            .build()
    }

    @SuppressFBWarnings(
        value = ["PZLA_PREFER_ZERO_LENGTH_ARRAYS"],
        justification = "Null distinguishes an absent optional payload field from a present zero-length payload",
    )
    @Throws(IOException::class)
    fun decodePayload(payload: RpcPayload?): ByteArray? {
        if (payload == null) {
            return null
        }
        // An unset body decodes to null, the same as a missing payload, while EMPTY decodes to a
        // zero-length array.
        if (payload.bodyCase == RpcPayload.BodyCase.BODY_NOT_SET) {
            return null
        }
        if (payload.bodyCase == RpcPayload.BodyCase.EMPTY) {
            return ByteArray(0)
        }
        // Unlike the outgoing path, an unsupported incoming codec throws here instead of falling
        // back to NONE.
        val codec = normalizeIncomingCodec(payload.compressionCodec)
        val rawData = payload.data.toByteArray()
        if (codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE) {
            validatePayloadSize(rawData.size)
            return rawData
        }
        return decompress(codec, rawData, payload.uncompressedSize)
    }

    /**
     * createPayload never reaches the NONE or UNSPECIFIED branch because it returns early for
     * NONE, so those branches only keep the when exhaustive. UNRECOGNIZED is the protobuf value
     * for an enum number this build does not know.
     */
    private fun compress(codec: RpcCompressionCodec, payload: ByteArray): ByteArray = when (codec) {
        RpcCompressionCodec.RPC_COMPRESSION_CODEC_DEFLATE -> compressDeflate(payload)
        RpcCompressionCodec.RPC_COMPRESSION_CODEC_GZIP -> compressGzip(payload)
        RpcCompressionCodec.RPC_COMPRESSION_CODEC_BROTLI -> compressBrotli(payload)
        RpcCompressionCodec.RPC_COMPRESSION_CODEC_ZSTD -> compressZstdPayload(payload)
        RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE,
        RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED -> payload

        RpcCompressionCodec.UNRECOGNIZED -> throw IOException("Unsupported RPC compression codec: $codec")
    }

    private fun decompress(
        codec: RpcCompressionCodec,
        payload: ByteArray,
        expectedUncompressedSize: Int,
    ): ByteArray {
        // Checked first so that a negative or oversized advertised length is rejected before any
        // decoding work or buffer sizing.
        validatePayloadSize(expectedUncompressedSize)
        val decompressed = when (codec) {
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_DEFLATE -> decompressDeflate(payload, expectedUncompressedSize)
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_GZIP -> decompressGzip(payload, expectedUncompressedSize)
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_BROTLI -> decompressBrotli(payload, expectedUncompressedSize)
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_ZSTD -> decompressZstdPayload(payload, expectedUncompressedSize)
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE,
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED,
                -> throw IOException("Compressed payload used invalid codec: $codec")

            RpcCompressionCodec.UNRECOGNIZED -> throw IOException("Unsupported RPC compression codec: $codec")
        }
        // The stream decoders already fail when output grows past the expected size, so this check
        // catches output that is shorter. For example, expected 100 with 60 bytes decoded throws.
        // An expected size of 0 skips the check, but readDecompressedStream then fails on any byte
        // of output.
        if (expectedUncompressedSize > 0 && decompressed.size != expectedUncompressedSize) {
            throw IOException(
                "Unexpected decompressed payload size: expected " +
                    expectedUncompressedSize +
                    " but got " +
                    decompressed.size,
            )
        }
        validatePayloadSize(decompressed.size)
        return decompressed
    }

    private fun validatePayloadSize(uncompressedSize: Int) {
        if (uncompressedSize !in 0..MAX_UNCOMPRESSED_PAYLOAD_BYTES) {
            throw IOException(
                "RPC payload exceeds the maximum uncompressed size of " +
                    "$MAX_UNCOMPRESSED_PAYLOAD_BYTES bytes",
            )
        }
    }

    /**
     * The list order is zstd, Brotli, gzip, deflate, none. The two native codecs appear only if
     * their libraries load, and the JDK-backed codecs are always present.
     */
    private fun detectSupportedCodecs(): List<RpcCompressionCodec> {
        val codecs = ArrayList<RpcCompressionCodec>()
        if (isZstdAvailable()) {
            codecs.add(RpcCompressionCodec.RPC_COMPRESSION_CODEC_ZSTD)
        }
        if (isBrotliAvailable()) {
            codecs.add(RpcCompressionCodec.RPC_COMPRESSION_CODEC_BROTLI)
        }
        codecs.add(RpcCompressionCodec.RPC_COMPRESSION_CODEC_GZIP)
        codecs.add(RpcCompressionCodec.RPC_COMPRESSION_CODEC_DEFLATE)
        codecs.add(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE)
        return codecs.toList()
    }

    /**
     * Rejects codec values we did not advertise.
     */
    private fun normalizeIncomingCodec(codec: RpcCompressionCodec?): RpcCompressionCodec {
        // UNRECOGNIZED is never in SUPPORTED_CODECS, so it always reaches the throw below.
        val resolved =
            if (codec == null || codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED) {
                RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE
            } else {
                codec
            }
        if (resolved in SUPPORTED_CODECS) {
            return resolved
        }
        throw IOException("RPC payload uses unsupported compression codec: $codec")
    }

    /**
     * Calling into Zstd forces its native library to load. Throwable is caught so that linkage
     * errors, which are not Exceptions, also count as unavailable.
     */
    fun isZstdAvailable(): Boolean = try {
        Zstd.defaultCompressionLevel()
        true
    } catch (error: Throwable) {
        logger.warn(error) { "[rpc] Zstd compression unavailable" }
        false
    }

    fun isBrotliAvailable(): Boolean = try {
        Brotli4jLoader.ensureAvailability()
        true
    } catch (error: Throwable) {
        logger.warn(error) { "[rpc] Brotli compression unavailable" }
        false
    }

    private fun compressDeflate(payload: ByteArray): ByteArray {
        val out = ByteArrayOutputStream(payload.size)
        // nowrap=false emits the zlib wrapper that the default InflaterInputStream in
        // decompressDeflate expects.
        // A Deflater handed to DeflaterOutputStream is not ended by it, so it is ended here.
        val deflater = Deflater(Deflater.BEST_COMPRESSION, false)
        try {
            DeflaterOutputStream(out, deflater).use { stream ->
                stream.write(payload)
            }
        } finally {
            deflater.end()
        }
        return out.toByteArray()
    }

    private fun decompressDeflate(payload: ByteArray, expectedUncompressedSize: Int): ByteArray {
        InflaterInputStream(ByteArrayInputStream(payload)).use { input ->
            return readDecompressedStream(input, expectedUncompressedSize)
        }
    }

    private fun compressGzip(payload: ByteArray): ByteArray {
        val out = ByteArrayOutputStream(payload.size)
        // The use block closes the gzip stream, which writes the trailer before out is read on the
        // next line.
        BestCompressionGzipOutputStream(out).use { gzip ->
            gzip.write(payload)
        }
        return out.toByteArray()
    }

    private fun decompressGzip(payload: ByteArray, expectedUncompressedSize: Int): ByteArray {
        GZIPInputStream(ByteArrayInputStream(payload)).use { input ->
            return readDecompressedStream(input, expectedUncompressedSize)
        }
    }

    private fun compressBrotli(payload: ByteArray): ByteArray {
        // Throws if the native Brotli library failed to load, instead of failing later inside the
        // encoder.
        Brotli4jLoader.ensureAvailability()
        return Encoder.compress(payload, BROTLI_PARAMETERS)
            ?: throw IllegalStateException("Brotli encoder returned no compressed payload")
    }

    private fun decompressBrotli(payload: ByteArray, expectedUncompressedSize: Int): ByteArray {
        Brotli4jLoader.ensureAvailability()
        BrotliInputStream(ByteArrayInputStream(payload)).use { input ->
            return readDecompressedStream(input, expectedUncompressedSize)
        }
    }

    @Throws(IOException::class)
    fun compressZstdPayload(payload: ByteArray): ByteArray = try {
        val context = ZSTD_COMPRESS_CONTEXT.get()
        // reset clears the level and flags left by this thread's previous use, so the settings
        // below are the only ones in effect.
        context.reset()
        context.setLevel(ZSTD_COMPRESSION_LEVEL)
        context.setChecksum(true)
        // Pledging the exact input length writes the content size into the frame header, which is
        // what validateZstdFrame requires on decode. The pledge must equal the bytes passed to
        // compress.
        context.setPledgedSrcSize(payload.size.toLong())
        context.compress(payload)
            ?: throw IllegalStateException("Zstd compressor returned no compressed payload")
    } catch (error: RuntimeException) {
        throw IOException("Failed to compress RPC payload with zstd", error)
    }

    @Throws(IOException::class)
    fun decompressZstdPayload(payload: ByteArray, expectedUncompressedSize: Int): ByteArray {
        // The frame is validated first, so the decompressor only ever runs on a single frame whose
        // declared size matches the advertised length and is already known to be within 8 MiB.
        validateZstdFrame(payload, expectedUncompressedSize)
        return try {
            val context = ZSTD_DECOMPRESS_CONTEXT.get()
            context.reset()
            context.decompress(payload, expectedUncompressedSize)
                ?: throw IllegalStateException("Zstd decompressor returned no payload")
        } catch (error: RuntimeException) {
            throw IOException("Failed to decompress RPC payload with zstd", error)
        }
    }

    // Requires exactly one frame with a known content size equal to the advertised size.
    private fun validateZstdFrame(payload: ByteArray, expectedUncompressedSize: Int) {
        try {
            // This returns the length of the first frame only. Requiring it to equal the whole
            // array rules out concatenated frames and trailing bytes.
            val compressedSize = Zstd.findFrameCompressedSize(payload)
            if (Zstd.isError(compressedSize)) {
                throw IOException("Invalid zstd frame: ${Zstd.getErrorName(compressedSize)}")
            }
            if (compressedSize != payload.size.toLong()) {
                throw IOException("Invalid zstd payload: expected a single frame covering the entire payload")
            }
            val frameContentSize = Zstd.getFrameContentSize(payload)
            // Checked before isError so that the unknown-size marker gets its own message instead
            // of being reported as a frame error.
            if (frameContentSize == ZSTD_CONTENT_SIZE_UNKNOWN) {
                throw IOException("Invalid zstd payload: frame content size is unknown")
            }
            if (Zstd.isError(frameContentSize)) {
                throw IOException("Invalid zstd frame: ${Zstd.getErrorName(frameContentSize)}")
            }
            if (frameContentSize != expectedUncompressedSize.toLong()) {
                throw IOException(
                    "Unexpected zstd frame content size: expected " +
                        expectedUncompressedSize +
                        " but got " +
                        frameContentSize,
                )
            }
        } catch (error: RuntimeException) {
            throw IOException("Failed to inspect zstd frame metadata", error)
        }
    }

    private fun readDecompressedStream(
        input: InputStream,
        expectedUncompressedSize: Int,
    ): ByteArray {
        // Starts the buffer at no more than 8 KiB and lets it grow, so a large advertised size
        // does not allocate memory up front.
        val out =
            ByteArrayOutputStream(minOf(expectedUncompressedSize, STREAM_COPY_BUFFER_BYTES))
        val buffer = ByteArray(STREAM_COPY_BUFFER_BYTES)
        var totalRead = 0
        while (true) {
            val read = input.read(buffer)
            if (read == -1) {
                break
            }
            totalRead += read
            // The running total is checked before writing the chunk, so output can never exceed
            // the advertised size. For example, with expected 10000, reads of 8192 and then 4000
            // bytes give a total of 12192 and throw before the second chunk is kept.
            if (totalRead > expectedUncompressedSize) {
                throw IOException("RPC payload decompressed beyond advertised size")
            }
            out.write(buffer, 0, read)
        }
        return out.toByteArray()
    }

    class BestCompressionGzipOutputStream @Throws(IOException::class) constructor(out: ByteArrayOutputStream) :
        GZIPOutputStream(out) {
        init {
            // def is the Deflater that GZIPOutputStream creates. Its level is raised after the
            // super constructor has written the gzip header, so the change applies to all payload
            // data written afterwards.
            def.setLevel(Deflater.BEST_COMPRESSION)
        }
    }
}

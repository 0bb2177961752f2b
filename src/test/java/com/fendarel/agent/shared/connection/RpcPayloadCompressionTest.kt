/*
 * Exercises RpcPayloadCompression end to end: createPayload compresses bytes with a codec and
 * decodePayload restores them. normalizeSelectedCodec maps unusable codec selections to NONE.
 * MAX_UNCOMPRESSED_PAYLOAD_BYTES is enforced on creation, and decoding refuses payloads whose
 * declared size or codec is wrong. The shared data mixes repetitive text with seeded random bytes,
 * so it only partly compresses and stays the same on every run.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.RpcCompressionCodec
import com.fendarel.agent.proto.RpcPayload
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shared.connection.RpcPayloadCompression.MAX_UNCOMPRESSED_PAYLOAD_BYTES
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException
import kotlin.random.Random

class RpcPayloadCompressionTest {
    // Larger than one 8 KiB read buffer, partly compressible.
    private val data = ("console line\n".repeat(1_500).toByteArray() + Random(7).nextBytes(6_000))

    /**
     * createPayload returns a nullable payload; every input used here is expected to give one.
     */
    private fun encode(codec: RpcCompressionCodec, bytes: ByteArray = data): RpcPayload =
        RpcPayloadCompression.createPayload(bytes, codec)!!

    @Test
    fun everySupportedCodecRoundTripsAndUnsupportedSelectionFallsBackToNone() {
        val codecs = RpcPayloadCompression.supportedCodecs()
        assertTrue(codecs.containsAll(listOf(RpcCompressionCodec.RPC_COMPRESSION_CODEC_GZIP,
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_DEFLATE, RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE)))
        for (codec in codecs) {
            // An empty array is round-tripped too, so zero-length bodies must survive each codec.
            for (bytes in listOf(data, ByteArray(0))) {
                val payload = encode(codec, bytes)
                assertEquals(codec, payload.compressionCodec)
                assertArrayEquals(bytes, RpcPayloadCompression.decodePayload(payload), "$codec, ${bytes.size} bytes")
            }
        }
        // null, UNSPECIFIED and UNRECOGNIZED are all expected to normalize to NONE.
        for (codec in listOf(null, RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED, RpcCompressionCodec.UNRECOGNIZED)) {
            assertEquals(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE, RpcPayloadCompression.normalizeSelectedCodec(codec))
        }
        // Creating with an unrecognized codec falls back to NONE instead of failing.
        val fallback = RpcPayloadCompression.createPayload(data, RpcCompressionCodec.UNRECOGNIZED)!!
        assertEquals(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE, fallback.compressionCodec)
        assertArrayEquals(data, RpcPayloadCompression.decodePayload(fallback))
        // A payload with no data decodes to null, not to an empty array.
        assertNull(RpcPayloadCompression.decodePayload(RpcPayload.getDefaultInstance()), "absent body")
    }

    @Test
    fun payloadsOutsideTheSizeLimitOrNotMatchingTheirDeclaredSizeAreRefused() {
        // The limit is inclusive: exactly MAX_UNCOMPRESSED_PAYLOAD_BYTES is accepted and stored
        // uncompressed.
        assertEquals(MAX_UNCOMPRESSED_PAYLOAD_BYTES,
            encode(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE, ByteArray(MAX_UNCOMPRESSED_PAYLOAD_BYTES)).data.size())
        // One byte over the limit is refused with IOException when creating the payload.
        assertThrows<IOException> { encode(RpcCompressionCodec.RPC_COMPRESSION_CODEC_GZIP, ByteArray(MAX_UNCOMPRESSED_PAYLOAD_BYTES + 1)) }

        val refused = mutableListOf(
            RpcPayload.newBuilder().setCompressionCodecValue(99).setData(ByteString.copyFrom(data)).build(),
        )
        // NONE is left out because only compressed payloads carry a declared uncompressed size to
        // check.
        for (codec in RpcPayloadCompression.supportedCodecs() - RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE) {
            val payload = encode(codec)
            // Each valid payload is copied with a wrong declared size: one byte short or over,
            // zero, negative, or above the limit.
            for (declared in listOf(data.size - 1, data.size + 1, 0, -1, MAX_UNCOMPRESSED_PAYLOAD_BYTES + 1)) {
                refused += payload.toBuilder().setUncompressedSize(declared).build()
            }
        }
        for (payload in refused) {
            assertThrows<IOException>("${payload.compressionCodec} declared ${payload.uncompressedSize}") {
                RpcPayloadCompression.decodePayload(payload)
            }
        }
    }
}

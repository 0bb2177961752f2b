// Part of a stand-in for the FendaRel dashboard, used to run and test the agent.
package com.fendarel.dashboard;

import com.aayushatharva.brotli4j.Brotli4jLoader;
import com.aayushatharva.brotli4j.decoder.BrotliInputStream;
import com.aayushatharva.brotli4j.encoder.Encoder;
import com.fendarel.dashboard.proto.RpcCompressionCodec;
import com.fendarel.dashboard.proto.RpcPayload;
import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdCompressCtx;
import com.github.luben.zstd.ZstdDecompressCtx;
import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Makes and reads {@link RpcPayload} bodies the way the agent does: deflate with the zlib wrapper,
 * gzip, brotli (quality 11) and zstd (level 3, checksum, content size in the frame), each at most
 * 8 MiB uncompressed and carrying {@code uncompressed_size}; an empty uncompressed body is sent as
 * the {@code empty} body.
 */
final class PayloadCodecs {
    static final int MAX_UNCOMPRESSED_PAYLOAD_BYTES = 8 * 1024 * 1024;
    private static final int BUFFER_BYTES = 8 * 1024;

    private PayloadCodecs() {
    }

    static RpcPayload encode(byte[] data, RpcCompressionCodec codec) throws IOException {
        if (codec == null || codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED) {
            codec = RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE;
        }
        checkSize(data.length);
        if (codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE) {
            RpcPayload.Builder builder = RpcPayload.newBuilder().setCompressionCodec(codec);
            if (data.length == 0) {
                builder.setEmpty(Empty.getDefaultInstance());
            } else {
                builder.setData(ByteString.copyFrom(data));
            }
            return builder.build();
        }
        return RpcPayload.newBuilder()
            .setData(ByteString.copyFrom(compress(codec, data)))
            .setCompressionCodec(codec)
            .setUncompressedSize(data.length)
            .build();
    }

    /** Returns the body's bytes, or null when the payload has no body. */
    static byte[] decode(RpcPayload payload) throws IOException {
        if (payload == null || payload.getBodyCase() == RpcPayload.BodyCase.BODY_NOT_SET) {
            return null;
        }
        if (payload.getBodyCase() == RpcPayload.BodyCase.EMPTY) {
            return new byte[0];
        }
        RpcCompressionCodec codec = payload.getCompressionCodec();
        byte[] raw = payload.getData().toByteArray();
        if (codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED
            || codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE) {
            checkSize(raw.length);
            return raw;
        }
        int expected = payload.getUncompressedSize();
        checkSize(expected);
        byte[] result = switch (codec) {
            case RPC_COMPRESSION_CODEC_DEFLATE -> readAll(new InflaterInputStream(new ByteArrayInputStream(raw)), expected);
            case RPC_COMPRESSION_CODEC_GZIP -> readAll(new GZIPInputStream(new ByteArrayInputStream(raw)), expected);
            case RPC_COMPRESSION_CODEC_BROTLI -> {
                Brotli4jLoader.ensureAvailability();
                yield readAll(new BrotliInputStream(new ByteArrayInputStream(raw)), expected);
            }
            case RPC_COMPRESSION_CODEC_ZSTD -> decompressZstd(raw, expected);
            default -> throw new IOException("Unsupported RPC compression codec: " + codec);
        };
        if (expected > 0 && result.length != expected) {
            throw new IOException("Unexpected decompressed payload size: expected " + expected + " but got " + result.length);
        }
        return result;
    }

    private static byte[] compress(RpcCompressionCodec codec, byte[] data) throws IOException {
        switch (codec) {
            case RPC_COMPRESSION_CODEC_DEFLATE: {
                ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
                try (DeflaterOutputStream deflater = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION, false))) {
                    deflater.write(data);
                }
                return out.toByteArray();
            }
            case RPC_COMPRESSION_CODEC_GZIP: {
                ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
                try (GZIPOutputStream gzip = new GZIPOutputStream(out) {
                    {
                        def.setLevel(Deflater.BEST_COMPRESSION);
                    }
                }) {
                    gzip.write(data);
                }
                return out.toByteArray();
            }
            case RPC_COMPRESSION_CODEC_BROTLI:
                Brotli4jLoader.ensureAvailability();
                return Encoder.compress(data, new Encoder.Parameters().setQuality(11).setMode(Encoder.Mode.GENERIC));
            case RPC_COMPRESSION_CODEC_ZSTD:
                try (ZstdCompressCtx context = new ZstdCompressCtx()) {
                    context.setLevel(3);
                    context.setChecksum(true);
                    context.setPledgedSrcSize(data.length);
                    return context.compress(data);
                }
            default:
                throw new IOException("Unsupported RPC compression codec: " + codec);
        }
    }

    private static byte[] decompressZstd(byte[] raw, int expected) throws IOException {
        long frameSize = Zstd.findFrameCompressedSize(raw);
        if (Zstd.isError(frameSize) || frameSize != raw.length) {
            throw new IOException("Invalid zstd payload: expected a single frame covering the entire payload");
        }
        long contentSize = Zstd.getFrameContentSize(raw);
        if (contentSize != expected) {
            throw new IOException("Unexpected zstd frame content size: expected " + expected + " but got " + contentSize);
        }
        try (ZstdDecompressCtx context = new ZstdDecompressCtx()) {
            return context.decompress(raw, expected);
        }
    }

    private static byte[] readAll(InputStream input, int expected) throws IOException {
        try (input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(expected, BUFFER_BYTES));
            byte[] buffer = new byte[BUFFER_BYTES];
            int total = 0;
            for (int read; (read = input.read(buffer)) != -1; ) {
                total += read;
                if (total > expected) {
                    throw new IOException("RPC payload decompressed beyond advertised size");
                }
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private static void checkSize(int size) throws IOException {
        if (size < 0 || size > MAX_UNCOMPRESSED_PAYLOAD_BYTES) {
            throw new IOException("RPC payload exceeds the maximum uncompressed size of " + MAX_UNCOMPRESSED_PAYLOAD_BYTES + " bytes");
        }
    }
}

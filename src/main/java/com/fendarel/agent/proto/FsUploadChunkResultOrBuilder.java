package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Read access shared by the message and its Builder, so callers can read the four fields from
 * either without converting.
 */
public interface FsUploadChunkResultOrBuilder extends
    // @@protoc_insertion_point(interface_extends:fendarel.protocol.FsUploadChunkResult)
    MessageOrBuilder {

    /**
     * <code>int32 received = 1;</code>
     *
     * @return The received.
     */
    int getReceived();

    /**
     * <code>int64 received_bytes = 2;</code>
     *
     * @return The receivedBytes.
     */
    long getReceivedBytes();

    /**
     * <code>int32 next_index = 3;</code>
     *
     * @return The nextIndex.
     */
    int getNextIndex();

    /**
     * <code>int64 next_offset = 4;</code>
     *
     * @return The nextOffset.
     */
    long getNextOffset();
}

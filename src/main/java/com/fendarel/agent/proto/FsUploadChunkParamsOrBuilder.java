package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its Builder, so code that only reads fields can accept
 * either. Only upload_id and offset expose has-methods; index, data and checksum read as their
 * zero value when unset.
 */
public interface FsUploadChunkParamsOrBuilder extends
        // @@protoc_insertion_point(interface_extends:fendarel.protocol.FsUploadChunkParams)
        MessageOrBuilder {

    /**
     * optional .fendarel.protocol.Uuid upload_id = 1;
     *
     * @return Whether the uploadId field is set.
     */
    boolean hasUploadId();

    /**
     * optional .fendarel.protocol.Uuid upload_id = 1;
     *
     * @return The uploadId.
     */
    com.fendarel.agent.proto.Uuid getUploadId();

    /**
     * optional .fendarel.protocol.Uuid upload_id = 1;
     */
    UuidOrBuilder getUploadIdOrBuilder();

    /**
     * <code>int32 index = 2;</code>
     *
     * @return The index.
     */
    int getIndex();

    /**
     * <code>bytes data = 3;</code>
     *
     * @return The data.
     */
    ByteString getData();

    /**
     * <code>optional int64 offset = 4;</code>
     *
     * @return Whether the offset field is set.
     */
    boolean hasOffset();

    /**
     * <code>optional int64 offset = 4;</code>
     *
     * @return The offset.
     */
    long getOffset();

    /**
     * <code>optional string checksum = 5;</code>
     *
     * @return The checksum.
     */
    String getChecksum();

    /**
     * <code>optional string checksum = 5;</code>
     *
     * @return The bytes for checksum.
     */
    ByteString
    getChecksumBytes();
}

package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its builder, so callers can accept either.
 */
public interface FsUploadCancelParamsOrBuilder extends MessageOrBuilder {

/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
boolean hasUploadId();
/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
Uuid getUploadId();
/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
UuidOrBuilder getUploadIdOrBuilder();
}

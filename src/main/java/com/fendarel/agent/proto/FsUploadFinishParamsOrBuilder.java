package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Read access shared by the message and its builder, so callers can inspect either one without
 * building.
 */
public interface FsUploadFinishParamsOrBuilder extends
    // @@protoc_insertion_point(interface_extends:fendarel.protocol.FsUploadFinishParams)
    MessageOrBuilder {

  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   * @return Whether the uploadId field is set.
   */
  boolean hasUploadId();
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   * @return The uploadId.
   */
  Uuid getUploadId();
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   */
  UuidOrBuilder getUploadIdOrBuilder();
}

package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Read view shared by the message and its builder. Callers holding this type may see a builder's
 * changing state, unlike a built message. Scalar getters return 0 or false when unset, and only
 * upload_id reports presence.
 */
public interface FsUploadBeginResultOrBuilder extends
    // @@protoc_insertion_point(interface_extends:fendarel.protocol.FsUploadBeginResult)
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

  /**
   * <pre>
   * Agreed chunk size (≤ `FsUploadBeginRequest.chunk_size_hint`).
   * Master reads zipfile chunks at this size.
   * </pre>
   *
   * <code>int32 chunk_size = 2;</code>
   * @return The chunkSize.
   */
  int getChunkSize();

  /**
   * <pre>
   * Bytes already received on disk for this resume key (only
   * non-zero when `resumable == true`). Master skips zipfile chunks
   * up to this offset.
   * </pre>
   *
   * <code>int64 received_bytes = 3;</code>
   * @return The receivedBytes.
   */
  long getReceivedBytes();

  /**
   * <pre>
   * True when the agent supports resume AND has prepared an in-
   * progress entry for the resume key from a prior attempt.
   * </pre>
   *
   * <code>bool resumable = 4;</code>
   * @return The resumable.
   */
  boolean getResumable();
}

package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.MessageOrBuilder;

/**
 * Shared read view of message and builder. Index lacks a has-method, so zero and unset look alike.
 */
public interface FsDownloadChunkParamsOrBuilder extends
    MessageOrBuilder {

  /** Field 1: download_id */
  boolean hasDownloadId();
  /** Field 1: download_id */
  Uuid getDownloadId();
  /** Field 1: download_id */
  UuidOrBuilder getDownloadIdOrBuilder();

  /** Field 2: index */
  int getIndex();

  /** Field 3: offset */
  boolean hasOffset();
  /** Field 3: offset */
  long getOffset();

  /** Field 4: length */
  boolean hasLength();
  /** Field 4: length */
  int getLength();
}

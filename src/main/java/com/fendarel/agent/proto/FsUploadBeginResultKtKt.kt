package com.fendarel.agent.proto

/**
 * Null means upload_id is unset, not merely empty.
 */
val com.fendarel.agent.proto.FsUploadBeginResultOrBuilder.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasUploadId()) getUploadId() else null

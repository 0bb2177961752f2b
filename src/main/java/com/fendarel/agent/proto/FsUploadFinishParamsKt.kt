/*
 * Builds and copies FsUploadFinishParams messages, whose only field is the Uuid of the upload. The
 * factory and copy each wrap one protobuf builder in Dsl, run the caller's block on it and then
 * build, so the block edits that builder in place. uploadIdOrNull gives null instead of a default
 * Uuid when the field is unset.
 */
package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializefsUploadFinishParams")
public inline fun fsUploadFinishParams(block: com.fendarel.agent.proto.FsUploadFinishParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadFinishParams =
  com.fendarel.agent.proto.FsUploadFinishParamsKt.Dsl._create(com.fendarel.agent.proto.FsUploadFinishParams.newBuilder()).apply { block() }._build()
public object FsUploadFinishParamsKt {
  @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.FsUploadFinishParams.Builder
  ) {
    public companion object {
      /**
       * Marked PublishedApi so the public inline factory and copy can still call it after being
       * inlined into other modules, while JvmSynthetic hides it from Java callers.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.FsUploadFinishParams.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.FsUploadFinishParams = _builder.build()

     public var uploadId: com.fendarel.agent.proto.Uuid
      @JvmName("getUploadId")
      get() = _builder.getUploadId()
      @JvmName("setUploadId")
      set(value) {
        _builder.setUploadId(value)
      }
    public fun clearUploadId() {
      _builder.clearUploadId()
    }
    /**
     * @return Whether the uploadId field is set.
     */
    public fun hasUploadId(): kotlin.Boolean {
      return _builder.hasUploadId()
    }
    public val com.fendarel.agent.proto.FsUploadFinishParamsKt.Dsl.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
      get() = _builder.uploadIdOrNull
  }
}
public inline fun com.fendarel.agent.proto.FsUploadFinishParams.copy(block: com.fendarel.agent.proto.FsUploadFinishParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadFinishParams =
  com.fendarel.agent.proto.FsUploadFinishParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Checks presence first because getUploadId on an unset message field returns the default Uuid
 * instance rather than null, which would look like a real id.
 */
public val com.fendarel.agent.proto.FsUploadFinishParamsOrBuilder.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasUploadId()) getUploadId() else null

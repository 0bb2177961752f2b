/*
 * Builds and copies FsUploadCancelParams messages, whose only field is the Uuid of the upload. The
 * factory and copy each wrap one protobuf builder in Dsl, run the caller's block against it, then
 * build, so every property write in the block lands in that single builder. uploadIdOrNull turns
 * the field's presence bit into a nullable value.
 */
package com.fendarel.agent.proto

/**
 * The hyphen in this JVM name is not a legal Java identifier, so only Kotlin callers reach the
 * factory; it starts from an empty builder, so an upload id the block never assigns stays unset.
 */
@kotlin.jvm.JvmName("-initializefsUploadCancelParams")
public inline fun fsUploadCancelParams(block: com.fendarel.agent.proto.FsUploadCancelParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadCancelParams =
  com.fendarel.agent.proto.FsUploadCancelParamsKt.Dsl._create(com.fendarel.agent.proto.FsUploadCancelParams.newBuilder()).apply { block() }._build()
public object FsUploadCancelParamsKt {
  @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.FsUploadCancelParams.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.FsUploadCancelParams.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.FsUploadCancelParams = _builder.build()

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
    public val com.fendarel.agent.proto.FsUploadCancelParamsKt.Dsl.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
      get() = _builder.uploadIdOrNull
  }
}
/**
 * Starts from toBuilder of the receiver, so a block that assigns nothing yields a message equal to
 * the original.
 */
public inline fun com.fendarel.agent.proto.FsUploadCancelParams.copy(block: com.fendarel.agent.proto.FsUploadCancelParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadCancelParams =
  com.fendarel.agent.proto.FsUploadCancelParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
public val com.fendarel.agent.proto.FsUploadCancelParamsOrBuilder.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasUploadId()) getUploadId() else null

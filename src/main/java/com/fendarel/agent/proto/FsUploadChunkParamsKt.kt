/*
 * Builds and copies FsUploadChunkParams messages, which carry one piece of an upload: the upload's
 * Uuid, an index, the bytes, an offset and a checksum string. The factory and copy each wrap one
 * protobuf builder in Dsl, apply the caller's block to it, then build. Setters write straight into
 * that builder, so a later assignment in the block overwrites an earlier one to the same field.
 */
package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializefsUploadChunkParams")
public inline fun fsUploadChunkParams(block: com.fendarel.agent.proto.FsUploadChunkParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadChunkParams =
  com.fendarel.agent.proto.FsUploadChunkParamsKt.Dsl._create(com.fendarel.agent.proto.FsUploadChunkParams.newBuilder()).apply { block() }._build()
public object FsUploadChunkParamsKt {
  @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.FsUploadChunkParams.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.FsUploadChunkParams.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.FsUploadChunkParams = _builder.build()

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
    public val com.fendarel.agent.proto.FsUploadChunkParamsKt.Dsl.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
      get() = _builder.uploadIdOrNull

     /**
      * index, data and checksum expose no has-method, so an unset value reads as its default (0,
      * an empty ByteString, an empty string) and cannot be told apart from one explicitly set to
      * that default.
      */
     public var index: kotlin.Int
      @JvmName("getIndex")
      get() = _builder.getIndex()
      @JvmName("setIndex")
      set(value) {
        _builder.setIndex(value)
      }
    public fun clearIndex() {
      _builder.clearIndex()
    }

     public var data: com.fendarel.agent.shadow.protobuf.ByteString
      @JvmName("getData")
      get() = _builder.getData()
      @JvmName("setData")
      set(value) {
        _builder.setData(value)
      }
    public fun clearData() {
      _builder.clearData()
    }

     /**
      * Unlike index, offset tracks presence: hasOffset tells an offset set to 0 apart from one
      * never set, and clearOffset returns it to unset rather than just zeroing it.
      */
     public var offset: kotlin.Long
      @JvmName("getOffset")
      get() = _builder.getOffset()
      @JvmName("setOffset")
      set(value) {
        _builder.setOffset(value)
      }
    public fun clearOffset() {
      _builder.clearOffset()
    }
    /**
     * @return Whether the offset field is set.
     */
    public fun hasOffset(): kotlin.Boolean {
      return _builder.hasOffset()
    }

     public var checksum: kotlin.String
      @JvmName("getChecksum")
      get() = _builder.getChecksum()
      @JvmName("setChecksum")
      set(value) {
        _builder.setChecksum(value)
      }
    public fun clearChecksum() {
      _builder.clearChecksum()
    }
  }
}
/**
 * Starts from toBuilder of the receiver, so only the fields the block assigns or clears differ;
 * for example copy { index = 3 } keeps the same uploadId, data, offset and checksum.
 */
public inline fun com.fendarel.agent.proto.FsUploadChunkParams.copy(block: com.fendarel.agent.proto.FsUploadChunkParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadChunkParams =
  com.fendarel.agent.proto.FsUploadChunkParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
public val com.fendarel.agent.proto.FsUploadChunkParamsOrBuilder.uploadIdOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasUploadId()) getUploadId() else null

/*
 * Builds and copies FsUploadFinishResult messages, whose single field is an OperationOutcome. The
 * factory starts from an empty builder and copy from the receiver's toBuilder; both wrap it in
 * Dsl, run the caller's block and then build. resultOrNull maps an unset outcome to null.
 */
package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializefsUploadFinishResult")
public inline fun fsUploadFinishResult(block: com.fendarel.agent.proto.FsUploadFinishResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadFinishResult =
  com.fendarel.agent.proto.FsUploadFinishResultKt.Dsl._create(com.fendarel.agent.proto.FsUploadFinishResult.newBuilder()).apply { block() }._build()
public object FsUploadFinishResultKt {
  @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.FsUploadFinishResult.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.FsUploadFinishResult.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.FsUploadFinishResult = _builder.build()

     /**
      * result is a message field, so it has presence: after clearResult, hasResult is false and
      * the getter falls back to the default OperationOutcome instance.
      */
     public var result: com.fendarel.agent.proto.OperationOutcome
      @JvmName("getResult")
      get() = _builder.getResult()
      @JvmName("setResult")
      set(value) {
        _builder.setResult(value)
      }
    public fun clearResult() {
      _builder.clearResult()
    }
    /**
     * @return Whether the result field is set.
     */
    public fun hasResult(): kotlin.Boolean {
      return _builder.hasResult()
    }
    /**
     * Delegates to the builder, which as an OrBuilder picks up the top-level resultOrNull below,
     * so the Dsl and built messages share one null rule.
     */
    public val com.fendarel.agent.proto.FsUploadFinishResultKt.Dsl.resultOrNull: com.fendarel.agent.proto.OperationOutcome?
      get() = _builder.resultOrNull
  }
}
public inline fun com.fendarel.agent.proto.FsUploadFinishResult.copy(block: com.fendarel.agent.proto.FsUploadFinishResultKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FsUploadFinishResult =
  com.fendarel.agent.proto.FsUploadFinishResultKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Returns null only when hasResult is false; an outcome that was set, even to a default-looking
 * value, is returned as is.
 */
public val com.fendarel.agent.proto.FsUploadFinishResultOrBuilder.resultOrNull: com.fendarel.agent.proto.OperationOutcome?
  get() = if (hasResult()) getResult() else null

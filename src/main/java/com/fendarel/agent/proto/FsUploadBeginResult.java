/*
 * Defines an immutable message that carries an upload's Uuid identifier, an agreed chunk size, a
 * count of bytes already received and a resume flag, together with a mutable Builder that
 * assembles it. Callers create instances either by setting fields on a Builder and calling build,
 * or by parsing protobuf wire data through the shared PARSER. PARSER feeds the stream into
 * Builder.mergeFrom and then calls buildPartial. The three scalar fields follow proto3 rules: a
 * zero or false value is never written, so it cannot be told apart from an absent one. Only the
 * Uuid field has presence, tracked by a bit. The message caches its serialized size and hash code
 * after the first computation.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.AbstractMessage;
import com.fendarel.agent.shadow.protobuf.AbstractParser;
import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.CodedInputStream;
import com.fendarel.agent.shadow.protobuf.CodedOutputStream;
import com.fendarel.agent.shadow.protobuf.Descriptors;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite;
import com.fendarel.agent.shadow.protobuf.GeneratedMessage;
import com.fendarel.agent.shadow.protobuf.Internal;
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException;
import com.fendarel.agent.shadow.protobuf.Message;
import com.fendarel.agent.shadow.protobuf.Parser;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.SingleFieldBuilder;
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.FsUploadBeginResult}
 */
public final class FsUploadBeginResult extends GeneratedMessage
    implements
    // @@protoc_insertion_point(message_implements:fendarel.protocol.FsUploadBeginResult)
    FsUploadBeginResultOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs once at class load so that a protobuf runtime which rejects these version numbers fails
    // immediately instead of misbehaving later during parsing or serialization.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 0,
      /* suffix= */ "",
      "FsUploadBeginResult");
  }
  // Use FsUploadBeginResult.newBuilder() to construct.
  private FsUploadBeginResult(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used only by the static initializer to create DEFAULT_INSTANCE, so every field keeps its
   * declared default and uploadId_ stays null.
   */
  private FsUploadBeginResult() {
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Transfer.internal_static_fendarel_protocol_FsUploadBeginResult_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflection accessors to this class and its Builder on first use; later calls
    // return the already prepared table.
    return Transfer.internal_static_fendarel_protocol_FsUploadBeginResult_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            FsUploadBeginResult.class, Builder.class);
  }

  /**
   * Only bit 0x1 is used here, marking that upload_id was set; the scalar fields carry no presence
   * bit in the built message.
   */
  private int bitField0_;
  public static final int UPLOAD_ID_FIELD_NUMBER = 1;
  /**
   * Stays null when upload_id was never set; the getters below substitute the Uuid default
   * instance, so callers never receive null.
   */
  private Uuid uploadId_;
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   * @return Whether the uploadId field is set.
   */
  @Override
  public boolean hasUploadId() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   * @return The uploadId.
   */
  @Override
  public Uuid getUploadId() {
    return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
  }
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   */
  @Override
  public UuidOrBuilder getUploadIdOrBuilder() {
    return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
  }

  public static final int CHUNK_SIZE_FIELD_NUMBER = 2;
  private int chunkSize_ = 0;
  /**
   * <pre>
   * Agreed chunk size (≤ `FsUploadBeginRequest.chunk_size_hint`).
   * Master reads zipfile chunks at this size.
   * </pre>
   *
   * <code>int32 chunk_size = 2;</code>
   * @return The chunkSize.
   */
  @Override
  public int getChunkSize() {
    return chunkSize_;
  }

  public static final int RECEIVED_BYTES_FIELD_NUMBER = 3;
  private long receivedBytes_ = 0L;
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
  @Override
  public long getReceivedBytes() {
    return receivedBytes_;
  }

  public static final int RESUMABLE_FIELD_NUMBER = 4;
  private boolean resumable_ = false;
  /**
   * <pre>
   * True when the agent supports resume AND has prepared an in-
   * progress entry for the resume key from a prior attempt.
   * </pre>
   *
   * <code>bool resumable = 4;</code>
   * @return The resumable.
   */
  @Override
  public boolean getResumable() {
    return resumable_;
  }

  /**
   * Three-state cache: -1 means not yet checked, 1 means initialized, 0 means not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the check always succeeds and caches 1 on the first
    // call.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // The Uuid is written whenever its presence bit is set, even when it equals the default Uuid;
    // it then goes out as an empty length-delimited entry.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getUploadId());
    }
    // Zero, 0L and false are skipped, so a reader sees these fields as absent and falls back to
    // the same defaults.
    if (chunkSize_ != 0) {
      output.writeInt32(2, chunkSize_);
    }
    if (receivedBytes_ != 0L) {
      output.writeInt64(3, receivedBytes_);
    }
    if (resumable_ != false) {
      output.writeBool(4, resumable_);
    }
    // Unknown fields are appended after the known ones, so data this class does not recognise
    // survives a parse and re-serialize round trip.
    getUnknownFields().writeTo(output);
  }

  /**
   * Must mirror writeTo condition for condition; otherwise getSerializedSize would disagree with
   * the bytes actually written.
   */
  private int computeSerializedSize_0() {
    int size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += CodedOutputStream.computeMessageSize(1, getUploadId());
    }
    if (chunkSize_ != 0) {
      size += CodedOutputStream.computeInt32Size(2, chunkSize_);
    }
    if (receivedBytes_ != 0L) {
      size += CodedOutputStream.computeInt64Size(3, receivedBytes_);
    }
    if (resumable_ != false) {
      size += CodedOutputStream.computeBoolSize(4, resumable_);
    }
    return size;
  }

  @Override
  public int getSerializedSize() {
    // A cached value other than -1 is returned directly, which holds because fields never change
    // after the message is built.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    size += computeSerializedSize_0();
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of any other type are handed to the base class comparison instead of being rejected
    // here.
    if (!(obj instanceof FsUploadBeginResult)) {
      return super.equals(obj);
    }
    FsUploadBeginResult other = (FsUploadBeginResult) obj;

    // Presence is compared before value, so a message with upload_id set to the default Uuid is
    // not equal to one with upload_id unset.
    if (hasUploadId() != other.hasUploadId()) return false;
    if (hasUploadId()) {
      if (!getUploadId()
          .equals(other.getUploadId())) return false;
    }
    if (getChunkSize()
        != other.getChunkSize()) return false;
    if (getReceivedBytes()
        != other.getReceivedBytes()) return false;
    if (getResumable()
        != other.getResumable()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that really comes out as 0 is recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor makes different message types with equal field values hash
    // differently. Each field then adds two steps; for chunkSize 4096 these are hash = 37*hash + 2
    // and hash = 53*hash + 4096, both in wrapping int arithmetic.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasUploadId()) {
      hash = (37 * hash) + UPLOAD_ID_FIELD_NUMBER;
      hash = (53 * hash) + getUploadId().hashCode();
    }
    hash = (37 * hash) + CHUNK_SIZE_FIELD_NUMBER;
    hash = (53 * hash) + getChunkSize();
    hash = (37 * hash) + RECEIVED_BYTES_FIELD_NUMBER;
    // hashLong folds the 64-bit value into an int so both halves affect the hash.
    hash = (53 * hash) + Internal.hashLong(
        getReceivedBytes());
    hash = (37 * hash) + RESUMABLE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getResumable());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the in-memory inputs report malformed data as
   * InvalidProtocolBufferException.
   */
  public static FsUploadBeginResult parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsUploadBeginResult parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsUploadBeginResult parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsUploadBeginResult parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsUploadBeginResult parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsUploadBeginResult parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsUploadBeginResult parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream-based overloads go through parseWithIOException so read failures surface as plain
    // IOException rather than wrapped protobuf errors.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static FsUploadBeginResult parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static FsUploadBeginResult parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and then exactly that many bytes, which lets several
    // messages share one stream.
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static FsUploadBeginResult parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static FsUploadBeginResult parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static FsUploadBeginResult parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(FsUploadBeginResult prototype) {
    // Starts from an empty builder and merges the prototype, so only its non-default scalars and a
    // set upload_id are copied.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance contributes nothing to a merge, so an empty Builder is returned without
    // merging.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // The parent is notified through onChanged when this builder is nested inside another
    // message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code fendarel.protocol.FsUploadBeginResult}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:fendarel.protocol.FsUploadBeginResult)
      FsUploadBeginResultOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Transfer.internal_static_fendarel_protocol_FsUploadBeginResult_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Transfer.internal_static_fendarel_protocol_FsUploadBeginResult_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FsUploadBeginResult.class, Builder.class);
    }

    // Construct using com.fendarel.agent.proto.FsUploadBeginResult.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // With this global flag on, the nested Uuid builder is created eagerly rather than on first
      // access.
      if (GeneratedMessage.alwaysUseFieldBuilders) {
        internalGetUploadIdFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      uploadId_ = null;
      // Disposing detaches the nested builder from this parent before dropping it, so a stale
      // builder cannot push changes back here.
      if (uploadIdBuilder_ != null) {
        uploadIdBuilder_.dispose();
        uploadIdBuilder_ = null;
      }
      chunkSize_ = 0;
      receivedBytes_ = 0L;
      resumable_ = false;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Transfer.internal_static_fendarel_protocol_FsUploadBeginResult_descriptor;
    }

    @Override
    public FsUploadBeginResult getDefaultInstanceForType() {
      return FsUploadBeginResult.getDefaultInstance();
    }

    @Override
    public FsUploadBeginResult build() {
      FsUploadBeginResult result = buildPartial();
      // Because isInitialized always returns true for this type, build never throws here and
      // behaves like buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public FsUploadBeginResult buildPartial() {
      FsUploadBeginResult result = new FsUploadBeginResult(this);
      // When no field was set, the copy is skipped and the result keeps all defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(FsUploadBeginResult result) {
      // Builder bits 0x1 to 0x8 stand for fields 1 to 4, but only bit 0x1 is carried into the
      // message. For example, builder bits 0x6 copy chunkSize and receivedBytes and leave
      // result.bitField0_ at 0.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // Prefers the nested builder when one exists, because internalGetUploadIdFieldBuilder
        // nulls uploadId_ once the builder takes over the value.
        result.uploadId_ = uploadIdBuilder_ == null
            ? uploadId_
            : uploadIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.chunkSize_ = chunkSize_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.receivedBytes_ = receivedBytes_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.resumable_ = resumable_;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Messages of other types are merged field by field through reflection in the base class.
      if (other instanceof FsUploadBeginResult) {
        return mergeFrom((FsUploadBeginResult)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(FsUploadBeginResult other) {
      // Merging the default instance changes nothing, so it returns before calling onChanged.
      if (other == FsUploadBeginResult.getDefaultInstance()) return this;
      // upload_id is merged into any existing value instead of replacing it.
      if (other.hasUploadId()) {
        mergeUploadId(other.getUploadId());
      }
      // Zero and false values in other are skipped, so a merge can never reset a field to its
      // default; the clear methods are needed for that.
      if (other.getChunkSize() != 0) {
        setChunkSize(other.getChunkSize());
      }
      if (other.getReceivedBytes() != 0L) {
        setReceivedBytes(other.getReceivedBytes());
      }
      if (other.getResumable() != false) {
        setResumable(other.getResumable());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected up front instead of failing later inside a nested readMessage
      // call.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left by three, combined with the wire type: 10 =
          // 1<<3|2 (length-delimited), 16 = 2<<3|0, 24 = 3<<3|0 and 32 = 4<<3|0 (varints). A tag
          // of 0 means the input is exhausted.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Reading into the nested builder merges repeated occurrences of field 1 instead of
              // keeping only the last one.
              input.readMessage(
                  internalGetUploadIdFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              // A later occurrence of a scalar field overwrites an earlier one.
              chunkSize_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              receivedBytes_ = input.readInt64();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              resumable_ = input.readBool();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            default: {
              // Unrecognised tags are kept as unknown fields; a false return means an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Unwrapping restores the original IOException when the protobuf error only wrapped a
        // stream failure.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder still learns about the fields already
        // merged.
        onChanged();
      } // finally
      return this;
    }
    /**
     * One bit per field the caller touched: 0x1 upload_id, 0x2 chunk_size, 0x4 received_bytes, 0x8
     * resumable.
     */
    private int bitField0_;

    private Uuid uploadId_;
    /**
     * Once this nested builder exists it alone holds the Uuid value and uploadId_ stays null until
     * clear or clearUploadId drops the builder.
     */
    private SingleFieldBuilder<
        Uuid, Uuid.Builder, UuidOrBuilder> uploadIdBuilder_;
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     * @return Whether the uploadId field is set.
     */
    public boolean hasUploadId() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     * @return The uploadId.
     */
    public Uuid getUploadId() {
      if (uploadIdBuilder_ == null) {
        return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
      } else {
        return uploadIdBuilder_.getMessage();
      }
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public Builder setUploadId(Uuid value) {
      // On the direct path a null value is rejected with NullPointerException before anything is
      // stored.
      if (uploadIdBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        uploadId_ = value;
      } else {
        uploadIdBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public Builder setUploadId(
        Uuid.Builder builderForValue) {
      if (uploadIdBuilder_ == null) {
        // The passed builder is built immediately, so later edits to it do not reach this builder.
        uploadId_ = builderForValue.build();
      } else {
        uploadIdBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public Builder mergeUploadId(Uuid value) {
      if (uploadIdBuilder_ == null) {
        // A merge happens only when a non-default value is already present; otherwise the value is
        // stored outright, so the shared default instance is never merged into.
        if (((bitField0_ & 0x00000001) != 0) &&
          uploadId_ != null &&
          uploadId_ != Uuid.getDefaultInstance()) {
          getUploadIdBuilder().mergeFrom(value);
        } else {
          uploadId_ = value;
        }
      } else {
        uploadIdBuilder_.mergeFrom(value);
      }
      if (uploadId_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public Builder clearUploadId() {
      bitField0_ = (bitField0_ & ~0x00000001);
      uploadId_ = null;
      if (uploadIdBuilder_ != null) {
        uploadIdBuilder_.dispose();
        uploadIdBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public Uuid.Builder getUploadIdBuilder() {
      // Requesting the nested builder marks upload_id present even if nothing is then set on it,
      // so it will be serialized as an empty Uuid.
      bitField0_ |= 0x00000001;
      onChanged();
      return internalGetUploadIdFieldBuilder().getBuilder();
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public UuidOrBuilder getUploadIdOrBuilder() {
      if (uploadIdBuilder_ != null) {
        return uploadIdBuilder_.getMessageOrBuilder();
      } else {
        return uploadId_ == null ?
            Uuid.getDefaultInstance() : uploadId_;
      }
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    private SingleFieldBuilder<
        Uuid, Uuid.Builder, UuidOrBuilder>
        internalGetUploadIdFieldBuilder() {
      // Created lazily and seeded with the current value, with isClean telling it whether the
      // parent still has unreported changes.
      if (uploadIdBuilder_ == null) {
        uploadIdBuilder_ = new SingleFieldBuilder<
            Uuid, Uuid.Builder, UuidOrBuilder>(
                getUploadId(),
                getParentForChildren(),
                isClean());
        // Cleared so the value lives in only one place; all upload_id getters branch on
        // uploadIdBuilder_ first.
        uploadId_ = null;
      }
      return uploadIdBuilder_;
    }

    private int chunkSize_ ;
    /**
     * <pre>
     * Agreed chunk size (≤ `FsUploadBeginRequest.chunk_size_hint`).
     * Master reads zipfile chunks at this size.
     * </pre>
     *
     * <code>int32 chunk_size = 2;</code>
     * @return The chunkSize.
     */
    @Override
    public int getChunkSize() {
      return chunkSize_;
    }
    /**
     * <pre>
     * Agreed chunk size (≤ `FsUploadBeginRequest.chunk_size_hint`).
     * Master reads zipfile chunks at this size.
     * </pre>
     *
     * <code>int32 chunk_size = 2;</code>
     * @param value The chunkSize to set.
     * @return This builder for chaining.
     */
    public Builder setChunkSize(int value) {

      // No range check is applied: any int is accepted, and 0 marks the field set in the builder
      // but is not written when serialized.
      chunkSize_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Agreed chunk size (≤ `FsUploadBeginRequest.chunk_size_hint`).
     * Master reads zipfile chunks at this size.
     * </pre>
     *
     * <code>int32 chunk_size = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearChunkSize() {
      bitField0_ = (bitField0_ & ~0x00000002);
      chunkSize_ = 0;
      onChanged();
      return this;
    }

    private long receivedBytes_ ;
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
    @Override
    public long getReceivedBytes() {
      return receivedBytes_;
    }
    /**
     * <pre>
     * Bytes already received on disk for this resume key (only
     * non-zero when `resumable == true`). Master skips zipfile chunks
     * up to this offset.
     * </pre>
     *
     * <code>int64 received_bytes = 3;</code>
     * @param value The receivedBytes to set.
     * @return This builder for chaining.
     */
    public Builder setReceivedBytes(long value) {

      // Any long is accepted, including negatives, which the int64 encoding writes as a ten-byte
      // varint.
      receivedBytes_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bytes already received on disk for this resume key (only
     * non-zero when `resumable == true`). Master skips zipfile chunks
     * up to this offset.
     * </pre>
     *
     * <code>int64 received_bytes = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearReceivedBytes() {
      bitField0_ = (bitField0_ & ~0x00000004);
      receivedBytes_ = 0L;
      onChanged();
      return this;
    }

    private boolean resumable_ ;
    /**
     * <pre>
     * True when the agent supports resume AND has prepared an in-
     * progress entry for the resume key from a prior attempt.
     * </pre>
     *
     * <code>bool resumable = 4;</code>
     * @return The resumable.
     */
    @Override
    public boolean getResumable() {
      return resumable_;
    }
    /**
     * <pre>
     * True when the agent supports resume AND has prepared an in-
     * progress entry for the resume key from a prior attempt.
     * </pre>
     *
     * <code>bool resumable = 4;</code>
     * @param value The resumable to set.
     * @return This builder for chaining.
     */
    public Builder setResumable(boolean value) {

      // Setting false still marks the field in the builder, but writeTo omits a false value.
      resumable_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * True when the agent supports resume AND has prepared an in-
     * progress entry for the resume key from a prior attempt.
     * </pre>
     *
     * <code>bool resumable = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearResumable() {
      bitField0_ = (bitField0_ & ~0x00000008);
      resumable_ = false;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:fendarel.protocol.FsUploadBeginResult)
  }

  // @@protoc_insertion_point(class_scope:fendarel.protocol.FsUploadBeginResult)
  private static final FsUploadBeginResult DEFAULT_INSTANCE;
  static {
    // Shared empty instance with every field at its default; toBuilder and mergeFrom compare
    // against it by reference.
    DEFAULT_INSTANCE = new FsUploadBeginResult();
  }

  public static FsUploadBeginResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<FsUploadBeginResult>
      PARSER = new AbstractParser<FsUploadBeginResult>() {
    @Override
    public FsUploadBeginResult parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse uses a fresh builder, so no state leaks between parses.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partial message built from whatever was read before the failure is attached to the
        // exception for callers that want to inspect it.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is used instead of build; with no required fields the two give the same
      // result here.
      return builder.buildPartial();
    }
  };

  public static Parser<FsUploadBeginResult> parser() {
    return PARSER;
  }

  @Override
  public Parser<FsUploadBeginResult> getParserForType() {
    return PARSER;
  }

  @Override
  public FsUploadBeginResult getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

/*
 * Holds the parameters of one download-chunk request as a protobuf message with four fields: a
 * Uuid download id, an int index, a long offset and an int length. The Builder collects these
 * values, and buildPartial copies them into an immutable instance. The id, offset and length track
 * presence through bits in bitField0_, so a zero value can still count as set and be written. The
 * index has no presence bit and is written or merged only when it is nonzero. Incoming bytes reach
 * the Builder's mergeFrom through PARSER, while writeTo and getSerializedSize emit the fields in
 * number order, followed by any unknown fields kept from parsing.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.AbstractParser;
import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.CodedInputStream;
import com.fendarel.agent.shadow.protobuf.CodedOutputStream;
import com.fendarel.agent.shadow.protobuf.Descriptors;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite;
import com.fendarel.agent.shadow.protobuf.GeneratedMessage;
import com.fendarel.agent.shadow.protobuf.Internal;
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException;
import com.fendarel.agent.shadow.protobuf.Parser;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.SingleFieldBuilder;
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

public final class FsDownloadChunkParams extends GeneratedMessage implements
    FsDownloadChunkParamsOrBuilder {
  private static final long serialVersionUID = 0L;
  static {
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      4, 35, 0, "",
      "FsDownloadChunkParams");
  }
  // constructor
  private FsDownloadChunkParams(GeneratedMessage.Builder<?> builder) {
    // The superclass takes the builder's unknown fields; the field values and presence bits are
    // copied afterwards by Builder.buildPartial0.
    super(builder);
  }
  /**
   * Called only for DEFAULT_INSTANCE, so every field keeps its zero value and bitField0_ stays 0,
   * and no field reports presence.
   */
  private FsDownloadChunkParams() {
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Transfer.internal_static_fendarel_protocol_FsDownloadChunkParams_descriptor;
  }

  @Override
  public Descriptors.Descriptor getDescriptorForType() {
    return Transfer.internal_static_fendarel_protocol_FsDownloadChunkParams_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflection accessors for this class and its Builder on first use, then returns the
    // same shared table.
    return Transfer.internal_static_fendarel_protocol_FsDownloadChunkParams_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            FsDownloadChunkParams.class, FsDownloadChunkParams.Builder.class);
  }

  /**
   * Presence bits of the built message are 0x1 for the download id, 0x2 for the offset and 0x4 for
   * the length. These differ from the Builder's bits, where the index takes 0x2 and the offset and
   * length each move up one place.
   */
  private int bitField0_;
  public static final int DOWNLOAD_ID_FIELD_NUMBER = 1;
  private Uuid downloadId_;
  public boolean hasDownloadId() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  public Uuid getDownloadId() {
    // An unset id reads as the Uuid default instance, never null, so callers need hasDownloadId to
    // tell an unset id from an empty one.
    return downloadId_ == null ? Uuid.getDefaultInstance() : downloadId_;
  }
  public UuidOrBuilder getDownloadIdOrBuilder() {
    return downloadId_ == null ? Uuid.getDefaultInstance() : downloadId_;
  }

  public static final int INDEX_FIELD_NUMBER = 2;
  /**
   * Has no presence bit, so zero means absent: an index of 0 is never serialized and cannot be
   * told apart from an unset index.
   */
  private int index_ = 0;
  public int getIndex() {
    return index_;
  }

  public static final int OFFSET_FIELD_NUMBER = 3;
  private long offset_ = 0L;
  /**
   * True whenever an offset was set, even to 0; getOffset alone returns 0 both when unset and when
   * set to 0.
   */
  public boolean hasOffset() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  public long getOffset() {
    return offset_;
  }

  public static final int LENGTH_FIELD_NUMBER = 4;
  private int length_ = 0;
  public boolean hasLength() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  public int getLength() {
    return length_;
  }

  /**
   * Caches the isInitialized result: -1 means not computed yet, 1 means true and 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the check always ends true, and the cached 1 short-cuts later
    // calls.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Fields go out in field-number order, and the id is written as a length-delimited nested
    // message only when its presence bit is set.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getDownloadId());
    }
    // An index of 0 is skipped entirely, while a negative index costs ten bytes because int32
    // values are sign-extended to 64 bits on the wire.
    if (index_ != 0) {
      output.writeInt32(2, index_);
    }
    // Offset and length depend on the presence bit instead of a zero test, so setOffset(0) still
    // emits two bytes: tag 24 and value 0.
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeInt64(3, offset_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      output.writeInt32(4, length_);
    }
    // Unknown fields kept from parsing are written back, so a parse-and-write round trip keeps
    // them.
    getUnknownFields().writeTo(output);
  }

  /**
   * Must add the same fields under the same conditions as writeTo, or the computed size disagrees
   * with the bytes written. For example, offset 300 adds 3 bytes (one tag byte plus a two-byte
   * varint), and length 4096 also adds 3.
   */
  private int computeSerializedSize_0() {
    int size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += CodedOutputStream
        .computeMessageSize(1, getDownloadId());
    }
    if (index_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, index_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream
        .computeInt64Size(3, offset_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(4, length_);
    }
    return size;
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize holds -1 until the first call; because the message is immutable, the sum is
    // computed once and then reused.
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
    // Objects of other types fall back to the superclass comparison instead of returning false
    // outright.
    if (!(obj instanceof FsDownloadChunkParams)) {
      return super.equals(obj);
    }
    FsDownloadChunkParams other = (FsDownloadChunkParams) obj;

    // Presence is compared before values, so an unset offset and an offset set to 0 are unequal
    // even though both read 0.
    if (hasDownloadId() != other.hasDownloadId()) return false;
    if (hasDownloadId()) {
      if (!getDownloadId()
          .equals(other.getDownloadId())) return false;
    }
    // The index has no presence, so only the raw values are compared.
    if (getIndex()
        != other.getIndex()) return false;
    if (hasOffset() != other.hasOffset()) return false;
    if (hasOffset()) {
      if (getOffset()
          != other.getOffset()) return false;
    }
    if (hasLength() != other.hasLength()) return false;
    if (hasLength()) {
      if (getLength()
          != other.getLength()) return false;
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A value of 0 marks an uncomputed hash; a mixed hash that itself came out as 0 would simply
    // be recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor seeds the hash with the message type. Each present field then mixes in its
    // field number before its value, so equal values in different fields hash differently.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasDownloadId()) {
      hash = (37 * hash) + DOWNLOAD_ID_FIELD_NUMBER;
      hash = (53 * hash) + getDownloadId().hashCode();
    }
    hash = (37 * hash) + INDEX_FIELD_NUMBER;
    hash = (53 * hash) + getIndex();
    if (hasOffset()) {
      hash = (37 * hash) + OFFSET_FIELD_NUMBER;
      // Internal.hashLong folds the 64-bit offset into an int by XOR-ing its high and low halves.
      hash = (53 * hash) + Internal.hashLong(
          getOffset());
    }
    if (hasLength()) {
      hash = (37 * hash) + LENGTH_FIELD_NUMBER;
      hash = (53 * hash) + getLength();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload delegates to PARSER, and malformed bytes raise
   * InvalidProtocolBufferException.
   */
  public static FsDownloadChunkParams parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsDownloadChunkParams parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsDownloadChunkParams parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsDownloadChunkParams parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsDownloadChunkParams parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsDownloadChunkParams parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream variants report plain I/O failures as IOException instead of wrapping them as parse
   * errors.
   */
  public static FsDownloadChunkParams parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static FsDownloadChunkParams parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so messages can follow one
   * another on one stream. It returns null if the stream ends before a prefix.
   */
  public static FsDownloadChunkParams parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static FsDownloadChunkParams parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static FsDownloadChunkParams parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static FsDownloadChunkParams parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance yields an empty Builder through the first branch of
    // toBuilder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(FsDownloadChunkParams prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy and skips the merge; any other message is merged
    // field by field into a fresh Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A Builder with a parent reports its edits upward through onChanged, for use when this
    // message is edited as a nested field.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code fendarel.protocol.FsDownloadChunkParams}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      FsDownloadChunkParamsOrBuilder {

    public static final Descriptors.Descriptor
        getDescriptor() {
      return Transfer.internal_static_fendarel_protocol_FsDownloadChunkParams_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Transfer.internal_static_fendarel_protocol_FsDownloadChunkParams_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FsDownloadChunkParams.class, FsDownloadChunkParams.Builder.class);
    }

    // Construct using com.fendarel.agent.proto.FsDownloadChunkParams.newBuilder()
    private Builder() {
      // When the library forces field builders, the nested id builder is created eagerly;
      // otherwise it is created on first use.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessage.alwaysUseFieldBuilders) {
        internalGetDownloadIdFieldBuilder();
      }
    }
    /**
     * Resets every field and all four presence bits, and releases the nested id builder so later
     * edits start from scratch.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      downloadId_ = null;
      if (downloadIdBuilder_ != null) {
        downloadIdBuilder_.dispose();
        downloadIdBuilder_ = null;
      }
      index_ = 0;
      offset_ = 0L;
      length_ = 0;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Transfer.internal_static_fendarel_protocol_FsDownloadChunkParams_descriptor;
    }

    @Override
    public FsDownloadChunkParams getDefaultInstanceForType() {
      return FsDownloadChunkParams.getDefaultInstance();
    }

    @Override
    public FsDownloadChunkParams build() {
      // isInitialized is always true for this type, so build never throws here and returns what
      // buildPartial returns.
      FsDownloadChunkParams result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public FsDownloadChunkParams buildPartial() {
      FsDownloadChunkParams result = new FsDownloadChunkParams(this);
      // When no Builder bit is set, the copy is skipped and the result keeps zero values with no
      // presence.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(FsDownloadChunkParams result) {
      // Translates the Builder's four bits into the message's three: 0x1 stays 0x1, bit 0x2 (the
      // index) copies its value with no bit, 0x4 becomes 0x2 and 0x8 becomes 0x4. For example,
      // Builder bits 0x9 (id and length set) yield message bits 0x5.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // A nested builder, when present, holds the current id and is built now; otherwise the
        // stored Uuid is used directly.
        result.downloadId_ = downloadIdBuilder_ == null
            ? downloadId_
            : downloadIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.index_ = index_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.offset_ = offset_;
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.length_ = length_;
        to_bitField0_ |= 0x00000004;
      }
      // ORs the new bits into the result, whose bits start at 0 for a new message.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(com.fendarel.agent.shadow.protobuf.Message other) {
      // Other message types are merged through the superclass, field by field via reflection.
      if (other instanceof FsDownloadChunkParams) {
        return mergeFrom((FsDownloadChunkParams)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(FsDownloadChunkParams other) {
      // Merging the default instance changes nothing, so the method returns early.
      if (other == FsDownloadChunkParams.getDefaultInstance()) return this;
      if (other.hasDownloadId()) {
        // The id is merged into any existing id rather than replaced, while scalars overwrite. An
        // index of 0 in other counts as absent and leaves this Builder's index alone.
        mergeDownloadId(other.getDownloadId());
      }
      if (other.getIndex() != 0) {
        setIndex(other.getIndex());
      }
      if (other.hasOffset()) {
        setOffset(other.getOffset());
      }
      if (other.hasLength()) {
        setLength(other.getLength());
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
      // A null registry is rejected before any bytes are read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left three bits plus the wire type. So 10 is
          // field 1 length-delimited (1<<3|2), and 16, 24 and 32 are fields 2 to 4 as varints. A
          // tag of 0 means the input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Reads straight into the nested id builder, so a repeated field 1 merges into the
              // id already read instead of replacing it.
              input.readMessage(
                  internalGetDownloadIdFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              // A later occurrence of a scalar field overwrites an earlier one, so the last value
              // wins.
              index_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              offset_ = input.readInt64();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              length_ = input.readInt32();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            default: {
              // Unknown tags are kept for re-serialization. False comes back only for an end-group
              // tag, which stops this message's loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException e) {
        // Unwraps an I/O error that had been carried as a parse error, so callers see the original
        // IOException.
        throw e.unwrapIOException();
      } finally {
        // Runs even after a failure, so listeners learn of the fields read before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * The Builder's own presence bits are 0x1 for the id, 0x2 for the index, 0x4 for the offset
     * and 0x8 for the length.
     */
    private int bitField0_;

    /**
     * Holds the id only while downloadIdBuilder_ is null; once that builder exists, it owns the
     * value and this field stays null.
     */
    private Uuid downloadId_;
    private SingleFieldBuilder<
        Uuid, Uuid.Builder, UuidOrBuilder> downloadIdBuilder_;
    public boolean hasDownloadId() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    public Uuid getDownloadId() {
      if (downloadIdBuilder_ == null) {
        return downloadId_ == null ? Uuid.getDefaultInstance() : downloadId_;
      } else {
        return downloadIdBuilder_.getMessage();
      }
    }
    /**
     * The null check shown here applies only on the path without a nested builder.
     */
    public Builder setDownloadId(Uuid value) {
      if (downloadIdBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        downloadId_ = value;
      } else {
        downloadIdBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * Builds builderForValue at call time, so later edits to that builder do not reach this one.
     */
    public Builder setDownloadId(
        Uuid.Builder builderForValue) {
      if (downloadIdBuilder_ == null) {
        downloadId_ = builderForValue.build();
      } else {
        downloadIdBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * Merges only into an id that is set and is not the default instance; otherwise value simply
     * replaces the stored id. For example, merging onto an unset id just stores value.
     */
    public Builder mergeDownloadId(Uuid value) {
      if (downloadIdBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0) &&
          downloadId_ != null &&
          downloadId_ != Uuid.getDefaultInstance()) {
          getDownloadIdBuilder().mergeFrom(value);
        } else {
          downloadId_ = value;
        }
      } else {
        downloadIdBuilder_.mergeFrom(value);
      }
      if (downloadId_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    public Builder clearDownloadId() {
      bitField0_ = (bitField0_ & ~0x00000001);
      downloadId_ = null;
      if (downloadIdBuilder_ != null) {
        downloadIdBuilder_.dispose();
        downloadIdBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * Marks the id as present even if nothing is edited afterwards, and moves storage into the
     * nested builder.
     */
    public Uuid.Builder getDownloadIdBuilder() {
      bitField0_ |= 0x00000001;
      onChanged();
      return internalGetDownloadIdFieldBuilder().getBuilder();
    }
    /**
     * Returns the live nested builder when one exists, so reads see edits that are not yet built.
     */
    public UuidOrBuilder getDownloadIdOrBuilder() {
      if (downloadIdBuilder_ != null) {
        return downloadIdBuilder_.getMessageOrBuilder();
      } else {
        return downloadId_ == null ?
            Uuid.getDefaultInstance() : downloadId_;
      }
    }
    private SingleFieldBuilder<
        Uuid, Uuid.Builder, UuidOrBuilder>
        internalGetDownloadIdFieldBuilder() {
      // Created lazily and seeded with the current id; downloadId_ is then cleared so the nested
      // builder holds the only copy.
      if (downloadIdBuilder_ == null) {
        downloadIdBuilder_ = new SingleFieldBuilder<>(
                getDownloadId(),
                getParentForChildren(),
                isClean());
        downloadId_ = null;
      }
      return downloadIdBuilder_;
    }

    private int index_ ;
    public int getIndex() {
      return index_;
    }
    /**
     * Setting 0 still sets the Builder bit, but the built message has no presence for the index,
     * so 0 is not written.
     */
    public Builder setIndex(int value) {

      index_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    public Builder clearIndex() {
      bitField0_ = (bitField0_ & ~0x00000002);
      index_ = 0;
      onChanged();
      return this;
    }

    private long offset_ ;
    public boolean hasOffset() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    public long getOffset() {
      return offset_;
    }
    /**
     * Sets presence even for 0, so the offset is then always written.
     */
    public Builder setOffset(long value) {

      offset_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * Removes presence along with the value, so nothing for field 3 is written afterwards.
     */
    public Builder clearOffset() {
      bitField0_ = (bitField0_ & ~0x00000004);
      offset_ = 0L;
      onChanged();
      return this;
    }

    private int length_ ;
    public boolean hasLength() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    public int getLength() {
      return length_;
    }
    /**
     * Accepts any int, including negatives; no range check against the offset is made.
     */
    public Builder setLength(int value) {

      length_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    public Builder clearLength() {
      bitField0_ = (bitField0_ & ~0x00000008);
      length_ = 0;
      onChanged();
      return this;
    }
  }

  /**
   * Shared empty message returned by getDefaultInstance and used as the base for newBuilder.
   */
  private static final FsDownloadChunkParams DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new FsDownloadChunkParams();
  }

  public static FsDownloadChunkParams getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<FsDownloadChunkParams>
      PARSER = new AbstractParser<FsDownloadChunkParams>() {
    @Override
    public FsDownloadChunkParams parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parses into a fresh Builder. On any failure, the fields read so far are built and attached
      // to the thrown exception through setUnfinishedMessage.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // A missing required field would surface as a parse error, though this message defines
        // none.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped, so this method throws only
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check that build would make.
      return builder.buildPartial();
    }
  };

  public static Parser<FsDownloadChunkParams> parser() {
    return PARSER;
  }

  @Override
  public Parser<FsDownloadChunkParams> getParserForType() {
    return PARSER;
  }

  @Override
  public FsDownloadChunkParams getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

/*
 * Holds the parameters for finishing an upload: an immutable protocol-buffers message with one
 * optional field, upload_id, of type Uuid. Instances come either from the nested Builder, whose
 * buildPartial copies the builder's presence bit and field into a new message, or from PARSER,
 * which feeds a CodedInputStream into a fresh builder's mergeFrom loop. Presence of upload_id is
 * tracked in bit 0 of bitField0_ on both the message and the builder, and writeTo,
 * getSerializedSize, equals and hashCode all test that bit rather than the field value. The
 * builder holds the field either as a plain Uuid or through a lazily created SingleFieldBuilder,
 * and never both at once.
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
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException;
import com.fendarel.agent.shadow.protobuf.Message;
import com.fendarel.agent.shadow.protobuf.Parser;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.SingleFieldBuilder;
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

import java.io.IOException;

public final class FsUploadFinishParams extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:fendarel.protocol.FsUploadFinishParams)
    FsUploadFinishParamsOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs at class load and checks that the protobuf runtime on the classpath accepts code of the
    // stated major, minor and patch numbers; a mismatch fails class initialization before any
    // message can be used.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 0,
      /* suffix= */ "",
      "FsUploadFinishParams");
  }
  // Use FsUploadFinishParams.newBuilder() to construct.
  private FsUploadFinishParams(GeneratedMessage.Builder<?> builder) {
    // Used only by Builder.buildPartial, which copies the field and presence bits into the new
    // object after this constructor returns.
    super(builder);
  }
  /**
   * Used only for DEFAULT_INSTANCE, so the default has bitField0_ at 0 and uploadId_ null.
   */
  private FsUploadFinishParams() {
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Transfer.internal_static_fendarel_protocol_FsUploadFinishParams_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflection accessors for both the message and its Builder on first use, so
    // reflective get and set calls work on either.
    return Transfer.internal_static_fendarel_protocol_FsUploadFinishParams_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            FsUploadFinishParams.class, FsUploadFinishParams.Builder.class);
  }

  /**
   * Bit 0 (0x1) records whether upload_id was set; no other bit is read anywhere in this class.
   */
  private int bitField0_;
  public static final int UPLOAD_ID_FIELD_NUMBER = 1;
  private Uuid uploadId_;
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   * @return Whether the uploadId field is set.
   */
  @Override
  public boolean hasUploadId() {
    // Reports presence from the bit, not from the value, so a message whose upload_id was set to
    // an empty Uuid still returns true here.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   * @return The uploadId.
   */
  @Override
  public Uuid getUploadId() {
    // The field is null when unset, so the default Uuid is returned instead and callers never
    // receive null.
    return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
  }
  /**
   * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
   */
  @Override
  public UuidOrBuilder getUploadIdOrBuilder() {
    return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
  }

  /**
   * Caches the check: -1 means not yet computed, 1 means initialized, 0 means not.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the answer is always true and is cached as 1.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Writes the field only when its bit is set, so an unset upload_id adds no bytes to the
    // output.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getUploadId());
    }
    // Fields this class does not recognise, kept by parseUnknownField while parsing, are written
    // back so a parse-then-write round trip preserves them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // A value of -1 means not yet computed; the cache stays valid because the message never
    // changes after construction.
    if (size != -1) return size;

    size = 0;
    size += computeSerializedSize_0();
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  private int computeSerializedSize_0() {
    int size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // Counts the tag, the length prefix and the nested bytes: for a Uuid that serializes to 18
      // bytes this is 1 + 1 + 18 = 20.
      size += CodedOutputStream.computeMessageSize(1, getUploadId());
    }
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof FsUploadFinishParams)) {
      // Objects of another type fall back to the superclass comparison.
      return super.equals(obj);
    }
    FsUploadFinishParams other = (FsUploadFinishParams) obj;

    // Presence is compared before values, so an unset field and a field set to the default Uuid
    // make the messages unequal.
    if (hasUploadId() != other.hasUploadId()) return false;
    if (hasUploadId()) {
      if (!getUploadId()
          .equals(other.getUploadId())) return false;
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed; a hash that happens to be 0 is therefore recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor is mixed in first, so messages of different types with matching field
    // contents still tend to hash differently.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasUploadId()) {
      hash = (37 * hash) + UPLOAD_ID_FIELD_NUMBER;
      hash = (53 * hash) + getUploadId().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static FsUploadFinishParams parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each parseFrom overload hands the input to PARSER; byte-based inputs report malformed data
    // as InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static FsUploadFinishParams parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsUploadFinishParams parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsUploadFinishParams parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsUploadFinishParams parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FsUploadFinishParams parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FsUploadFinishParams parseFrom(java.io.InputStream input)
      throws IOException {
    // Stream-based overloads go through parseWithIOException so read failures from the stream
    // surface as IOException.
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static FsUploadFinishParams parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static FsUploadFinishParams parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix before the message, so several messages can be read one after
    // another from one stream.
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
  }

  public static FsUploadFinishParams parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static FsUploadFinishParams parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static FsUploadFinishParams parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance yields an empty Builder via toBuilder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(FsUploadFinishParams prototype) {
    // Copies the prototype's set fields into a fresh Builder using the same merge rules as
    // mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent receives change notifications when this builder is nested inside another
    // message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart of the message; set, merge and parse calls change its state, and build or
   * buildPartial snapshot it into a new immutable message.
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:fendarel.protocol.FsUploadFinishParams)
      FsUploadFinishParamsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Transfer.internal_static_fendarel_protocol_FsUploadFinishParams_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Transfer.internal_static_fendarel_protocol_FsUploadFinishParams_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FsUploadFinishParams.class, FsUploadFinishParams.Builder.class);
    }

    // Construct using com.fendarel.agent.proto.FsUploadFinishParams.newBuilder()
    private Builder() {
      // Creates the nested field builder eagerly only when the runtime's alwaysUseFieldBuilders
      // flag is on; otherwise it is created on first need.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessage.alwaysUseFieldBuilders) {
        internalGetUploadIdFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets presence and value, and disposes any field builder so it stops reporting changes to
      // this builder.
      super.clear();
      bitField0_ = 0;
      uploadId_ = null;
      if (uploadIdBuilder_ != null) {
        uploadIdBuilder_.dispose();
        uploadIdBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Transfer.internal_static_fendarel_protocol_FsUploadFinishParams_descriptor;
    }

    @Override
    public FsUploadFinishParams getDefaultInstanceForType() {
      return FsUploadFinishParams.getDefaultInstance();
    }

    @Override
    public FsUploadFinishParams build() {
      // Because isInitialized always returns true for this message, the exception branch is not
      // reached.
      FsUploadFinishParams result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public FsUploadFinishParams buildPartial() {
      FsUploadFinishParams result = new FsUploadFinishParams(this);
      // With no bits set there is nothing to copy, and the result keeps its constructor defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(FsUploadFinishParams result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // Takes the value from the field builder when one exists, since uploadId_ is null in that
        // state.
        result.uploadId_ = uploadIdBuilder_ == null
            ? uploadId_
            : uploadIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      // Bits are ORed in, so presence can only be added here, never removed.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A message of this exact type takes the typed merge; any other message goes through the
      // superclass's descriptor-based merge.
      if (other instanceof FsUploadFinishParams) {
        return mergeFrom((FsUploadFinishParams)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(FsUploadFinishParams other) {
      // Identity check against the default instance: merging it changes nothing, so the method
      // returns at once.
      if (other == FsUploadFinishParams.getDefaultInstance()) return this;
      if (other.hasUploadId()) {
        // Merges instead of replacing, so an existing upload_id is combined field by field with
        // the incoming one.
        mergeUploadId(other.getUploadId());
      }
      mergeUnknownFields(other.getUnknownFields());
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
        throws IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field number 1 shifted left 3 bits plus wire type 2 (length-delimited):
            // 1*8 + 2 = 10. Reading into the existing field builder means a repeated occurrence
            // merges into the earlier value.
            case 10: {
              input.readMessage(
                  internalGetUploadIdFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            default: {
              // Any other tag is stored as an unknown field; a false result signals an end-group
              // tag and stops the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Exposes an underlying I/O failure as its original IOException rather than the protocol
        // wrapper.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder learns of any fields read before the error.
        onChanged();
      } // finally
      return this;
    }
    private int bitField0_;

    /**
     * Only one of uploadId_ and uploadIdBuilder_ holds the value at a time;
     * internalGetUploadIdFieldBuilder moves it into the builder and nulls this field.
     */
    private Uuid uploadId_;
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
        // An unset field reads as the default Uuid, never null.
        return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
      } else {
        return uploadIdBuilder_.getMessage();
      }
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public Builder setUploadId(Uuid value) {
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
        // build() snapshots the given builder, so later changes to that builder do not reach this
        // field.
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
        // Merges only into a real, non-default value already present; otherwise assigning the
        // incoming value outright gives the same result without a merge.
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
      // Clears the presence bit and drops both the plain value and the field builder.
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
      // Sets the presence bit at once, so the field counts as set and is serialized even if the
      // caller never changes the returned builder.
      bitField0_ |= 0x00000001;
      onChanged();
      return internalGetUploadIdFieldBuilder().getBuilder();
    }
    /**
     * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
     */
    public UuidOrBuilder getUploadIdOrBuilder() {
      if (uploadIdBuilder_ != null) {
        // Returns the live builder's view without building a message.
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
      if (uploadIdBuilder_ == null) {
        // Seeds the field builder with the current value and this builder as parent, then nulls
        // uploadId_ so the field builder is the sole holder.
        uploadIdBuilder_ = new SingleFieldBuilder<>(
            getUploadId(),
            getParentForChildren(),
            isClean());
        uploadId_ = null;
      }
      return uploadIdBuilder_;
    }
  }

  // @@protoc_insertion_point(class_scope:fendarel.protocol.FsUploadFinishParams)
  private static final FsUploadFinishParams DEFAULT_INSTANCE;
  static {
    // The shared default has no field set; identity checks against it short-cut toBuilder and
    // mergeFrom.
    DEFAULT_INSTANCE = new FsUploadFinishParams();
  }

  public static FsUploadFinishParams getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<FsUploadFinishParams>
      PARSER = new AbstractParser<FsUploadFinishParams>() {
    @Override
    public FsUploadFinishParams parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parses into a fresh builder without checking initialization; on any failure the exception
      // carries whatever was read so far via setUnfinishedMessage.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(
            builder.buildPartial());
      } catch (IOException e) {
        // A plain IOException is wrapped as InvalidProtocolBufferException so the parser's
        // declared exception type holds.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  /**
   * A single parser instance is shared by all static parse methods and by getParserForType.
   */
  public static Parser<FsUploadFinishParams> parser() {
    return PARSER;
  }

  @Override
  public Parser<FsUploadFinishParams> getParserForType() {
    return PARSER;
  }

  @Override
  public FsUploadFinishParams getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

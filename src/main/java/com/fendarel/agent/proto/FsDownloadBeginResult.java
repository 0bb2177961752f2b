/*
 * Holds the reply that opens a file download: a download identifier, the file's size in bytes, how
 * many chunks it is split into and how large each chunk is, whether the transfer may be resumed,
 * and the file's modification time. A message instance is filled only through the nested Builder,
 * which collects values, records which ones were set in its own bit mask, and copies them across
 * in buildPartial. Parsing runs the other way: PARSER creates a Builder and drives its
 * stream-reading mergeFrom. Serialization, size counting, equality and hashing all skip zero
 * scalars and unset sub-messages, so a zero value and an absent one encode to the same bytes. The
 * instance caches its serialized size, its hash and its initialization check.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.Internal;
import com.fendarel.agent.shadow.protobuf.Timestamp;

/**
 * Init phase for downloading.
 * Protocol Buffers message representing file download begin result.
 */
public final class FsDownloadBeginResult extends
        com.fendarel.agent.shadow.protobuf.GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:fendarel.protocol.FsDownloadBeginResult)
        FsDownloadBeginResultOrBuilder {
private static final long serialVersionUID = 0L;

    static {
        // Checked once when the class loads. The protobuf runtime under
        // com.fendarel.agent.shadow.protobuf must accept code targeting 4.35.0, or class
        // initialisation fails.
        com.fendarel.agent.shadow.protobuf.RuntimeVersion.validateProtobufGencodeVersion(com.fendarel.agent.shadow.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 35,
                /* patch= */ 0,
                /* suffix= */ "",
                "FsDownloadBeginResult");
    }

    // Use FsDownloadBeginResult.newBuilder() to construct.
private FsDownloadBeginResult(com.fendarel.agent.shadow.protobuf.GeneratedMessage.Builder<?> builder) {
    // Only the Builder calls this; the scalar fields keep their declared zero defaults unless
    // buildPartial0 copies values over afterwards.
    super(builder);
}

/**
 * Used once, to create DEFAULT_INSTANCE, whose fields all stay at zero, false or null.
 */
private FsDownloadBeginResult() {
}

public static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
getDescriptor() {
    // The descriptor is held by the Transfer class; reflection-based runtime code uses it to find
    // this message's fields by number and type.
    return Transfer.internal_static_fendarel_protocol_FsDownloadBeginResult_descriptor;
}

@java.lang.Override
protected FieldAccessorTable
internalGetFieldAccessorTable() {
    // The accessor table is bound to this class and its Builder on first use, so reflective get
    // and set calls go to the methods defined here.
    return Transfer.internal_static_fendarel_protocol_FsDownloadBeginResult_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    FsDownloadBeginResult.class, FsDownloadBeginResult.Builder.class);
}

/**
 * Presence bits for the two sub-message fields only: 0x1 is download_id and 0x2 is
 * last_modified_at. The scalar fields have no bit here, and their presence is judged by whether
 * they are non-zero.
 */
private int bitField0_;
/**
 * Field numbers must match the wire tags handled in Builder.mergeFrom and the numbers used in
 * writeTo; hashCode also mixes them in.
 */
public static final int DOWNLOAD_ID_FIELD_NUMBER = 1;
/**
 * Remains null unless buildPartial0 copies a value in; the getters hide the null by returning
 * Uuid's default instance.
 */
@SuppressWarnings("serial")
private Uuid downloadId_;

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     * @return Whether the downloadId field is set.
     */
    @java.lang.Override
    public boolean hasDownloadId() {
        // Reads the bit rather than testing for null, because buildPartial0 sets this bit exactly
        // when it copies a download id.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     * @return The downloadId.
     */
    @java.lang.Override
    public Uuid getDownloadId() {
        // Never returns null: an unset id comes back as the shared default Uuid, so callers that
        // must tell "unset" from "empty" have to call hasDownloadId.
        return downloadId_ == null ? Uuid.getDefaultInstance() : downloadId_;
    }

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    @java.lang.Override
    public com.fendarel.agent.proto.UuidOrBuilder getDownloadIdOrBuilder() {
        return downloadId_ == null ? Uuid.getDefaultInstance() : downloadId_;
    }

    public static final int SIZE_FIELD_NUMBER = 2;
    /**
     * Zero doubles as "not set": writeTo omits it, and the typed Builder.mergeFrom does not copy a
     * zero size over an existing value.
     */
    private long size_ = 0L;

    /**
     * File size in bytes
     *
     * <code>int64 size = 2;</code>
     * @return The size.
     */
    @java.lang.Override
    public long getSize() {
        return size_;
    }

    /**
     * Field number 3 is not used by this message; the wire reader sends a field-3 tag to the
     * unknown-field path.
     */
    public static final int TOTAL_CHUNKS_FIELD_NUMBER = 4;
    private int totalChunks_ = 0;

    /**
     * Total chunks
     *
     * <code>int32 total_chunks = 4;</code>
     * @return The totalChunks.
     */
    @java.lang.Override
    public int getTotalChunks() {
        return totalChunks_;
    }

    public static final int CHUNK_SIZE_FIELD_NUMBER = 5;
    /**
     * Read together with totalChunks_, but nothing in this message checks that the two agree with
     * size_.
     */
    private int chunkSize_ = 0;

    /**
     * Size of a single chunk
     *
     * <code>int32 chunk_size = 5;</code>
     * @return The chunkSize.
     */
    @java.lang.Override
    public int getChunkSize() {
        return chunkSize_;
    }

    /**
     * Field number 6 is not used either; like 3, a field-6 tag is kept as an unknown field.
     */
    public static final int RESUMABLE_FIELD_NUMBER = 7;
    private boolean resumable_ = false;

    /**
     * Indicates whether download resuming is allowed
     *
     * <code>bool resumable = 7;</code>
     * @return The resumable.
     */
    @java.lang.Override
    public boolean getResumable() {
        return resumable_;
    }

    public static final int LAST_MODIFIED_AT_FIELD_NUMBER = 8;
    /**
     * Stays null unless a timestamp was set on the Builder; its presence bit here is 0x2, while
     * the Builder uses 0x20 for the same field.
     */
    @SuppressWarnings("serial")
    private Timestamp lastModifiedAt_;

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     * @return Whether the lastModifiedAt field is set.
     */
    @java.lang.Override
    public boolean hasLastModifiedAt() {
        // Uses bit 0x2 in the message; buildPartial0 maps the Builder's bit 0x20 onto it.
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     * @return The lastModifiedAt.
     */
    @java.lang.Override
    public com.fendarel.agent.shadow.protobuf.Timestamp getLastModifiedAt() {
        return lastModifiedAt_ == null ? com.fendarel.agent.shadow.protobuf.Timestamp.getDefaultInstance() : lastModifiedAt_;
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    @java.lang.Override
    public com.fendarel.agent.shadow.protobuf.TimestampOrBuilder getLastModifiedAtOrBuilder() {
        // Same fallback as getLastModifiedAt: an unset timestamp is reported as the default
        // Timestamp, never as null.
        return lastModifiedAt_ == null ? com.fendarel.agent.shadow.protobuf.Timestamp.getDefaultInstance() : lastModifiedAt_;
    }

    /**
     * -1 means not yet checked, 1 means initialized, 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @java.lang.Override
    public final boolean isInitialized() {
        // No field in this message is required, so the first call stores 1 and every call returns
        // true; the cache only saves repeated checks.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Emits fields in ascending field-number order. Scalars are written only when non-zero, and
     * sub-messages only when their bit is set. For example, size 1048576 with totalChunks 0 writes
     * field 2 and skips field 4.
     */
    @java.lang.Override
    public void writeTo(com.fendarel.agent.shadow.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // Goes through getDownloadId rather than the raw field, so the null check is not repeated
        // here.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(1, getDownloadId());
        }
        if (size_ != 0L) {
            output.writeInt64(2, size_);
        }
        if (totalChunks_ != 0) {
            output.writeInt32(4, totalChunks_);
        }
        if (chunkSize_ != 0) {
            output.writeInt32(5, chunkSize_);
        }
        // A false flag is never written, so a parsed message cannot tell an explicit false from a
        // missing field.
        if (resumable_ != false) {
            output.writeBool(7, resumable_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            output.writeMessage(8, getLastModifiedAt());
        }
        // Unknown fields collected while parsing are written back after the known ones, so fields
        // this class does not understand survive a parse-and-write round trip.
        getUnknownFields().writeTo(output);
    }

    /**
     * The total is cached in memoizedSize, where -1 means not yet computed; the cache holds
     * because the instance's fields never change after it is built.
     */
    @java.lang.Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Known fields are counted separately from unknown ones; every condition there must match
        // writeTo, or the size reported for length-delimited output would not match the bytes
        // written.
        size += computeSerializedSize_0();
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Mirrors writeTo condition by condition. Each compute call adds the tag size plus the encoded
     * value size, and for messages it also adds the length prefix.
     */
    private int computeSerializedSize_0() {
        int size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream.computeMessageSize(1, getDownloadId());
        }
        if (size_ != 0L) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream.computeInt64Size(2, size_);
        }
        if (totalChunks_ != 0) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream.computeInt32Size(4, totalChunks_);
        }
        if (chunkSize_ != 0) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream.computeInt32Size(5, chunkSize_);
        }
        if (resumable_ != false) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream.computeBoolSize(7, resumable_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream.computeMessageSize(8, getLastModifiedAt());
        }
        return size;
    }

    /**
     * Compares field by field. Sub-messages are compared only when both sides have them set, and
     * unknown fields must also match.
     */
    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        // Any other object type is handed to the superclass comparison instead of being rejected
        // outright.
        if (!(obj instanceof FsDownloadBeginResult other)) {
            return super.equals(obj);
        }

        // Presence is compared first, so an unset id and an explicitly set default Uuid are not
        // equal.
        if (hasDownloadId() != other.hasDownloadId()) return false;
        if (hasDownloadId()) {
            if (!getDownloadId()
                    .equals(other.getDownloadId())) return false;
        }
        // Scalars are compared directly, since an unset scalar and a zero scalar are the same
        // value here.
        if (getSize()
                != other.getSize()) return false;
        if (getTotalChunks()
                != other.getTotalChunks()) return false;
        if (getChunkSize()
                != other.getChunkSize()) return false;
        if (getResumable()
                != other.getResumable()) return false;
        if (hasLastModifiedAt() != other.hasLastModifiedAt()) return false;
        if (hasLastModifiedAt()) {
            if (!getLastModifiedAt()
                    .equals(other.getLastModifiedAt())) return false;
        }
        // Two messages with the same known fields but different unknown bytes are not equal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    /**
     * Builds the hash by mixing in the descriptor, then each field's number and value, then the
     * unknown fields. The result is stored in memoizedHashCode.
     */
    @java.lang.Override
    public int hashCode() {
        // Zero means "not yet computed", so a message whose hash happens to be exactly 0 is
        // rehashed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor keeps messages of different types with identical field values
        // apart.
        hash = (19 * hash) + getDescriptor().hashCode();
        // Sub-messages contribute only when present, which matches equals comparing them only when
        // present.
        if (hasDownloadId()) {
            hash = (37 * hash) + DOWNLOAD_ID_FIELD_NUMBER;
            hash = (53 * hash) + getDownloadId().hashCode();
        }
        // Scalars are always mixed in, even when zero, because equals compares them
        // unconditionally.
        hash = (37 * hash) + SIZE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getSize());
        hash = (37 * hash) + TOTAL_CHUNKS_FIELD_NUMBER;
        hash = (53 * hash) + getTotalChunks();
        hash = (37 * hash) + CHUNK_SIZE_FIELD_NUMBER;
        hash = (53 * hash) + getChunkSize();
        hash = (37 * hash) + RESUMABLE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getResumable());
        if (hasLastModifiedAt()) {
            hash = (37 * hash) + LAST_MODIFIED_AT_FIELD_NUMBER;
            hash = (53 * hash) + getLastModifiedAt().hashCode();
        }
        // Unknown fields are included because equals also compares them.
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each byte-source overload hands its input straight to PARSER. The variants that take a
     * registry pass it down to the stream reader, which throws if the registry is null.
     */
    public static FsDownloadBeginResult parseFrom(
            java.nio.ByteBuffer data)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsDownloadBeginResult parseFrom(
            java.nio.ByteBuffer data,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FsDownloadBeginResult parseFrom(
            com.fendarel.agent.shadow.protobuf.ByteString data)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsDownloadBeginResult parseFrom(
            com.fendarel.agent.shadow.protobuf.ByteString data,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FsDownloadBeginResult parseFrom(byte[] data)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsDownloadBeginResult parseFrom(
            byte[] data,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * Stream sources go through parseWithIOException, which lets real I/O failures surface as
     * IOException rather than as parse errors.
     */
    public static FsDownloadBeginResult parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static FsDownloadBeginResult parseFrom(
            java.io.InputStream input,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, so several
     * messages can be read back to back from one stream.
     */
    public static FsDownloadBeginResult parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static FsDownloadBeginResult parseDelimitedFrom(
            java.io.InputStream input,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads from an already open coded stream, up to its end or its current limit.
     */
    public static FsDownloadBeginResult parseFrom(
            com.fendarel.agent.shadow.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static FsDownloadBeginResult parseFrom(
            com.fendarel.agent.shadow.protobuf.CodedInputStream input,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * The parent-less variant gives a fresh empty Builder, the same as newBuilder.
     */
    @java.lang.Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    public static Builder newBuilder() {
        // Starting from DEFAULT_INSTANCE takes the branch in toBuilder that skips the merge,
        // giving an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(FsDownloadBeginResult prototype) {
        // The prototype is merged rather than copied, so its zero scalars leave the Builder's
        // zeros as they are, and its sub-messages are merged in.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @java.lang.Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so that case just builds an empty
        // Builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Used when this message is nested in another Builder; the parent is told about changes made
     * here.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
            com.fendarel.agent.shadow.protobuf.AbstractMessage.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Init phase for downloading.
     * Protocol Buffers message representing file download begin result.
     */
    public static final class Builder extends
            com.fendarel.agent.shadow.protobuf.GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:fendarel.protocol.FsDownloadBeginResult)
            FsDownloadBeginResultOrBuilder {
    /**
     * Returns the same descriptor as the message class, so reflective access sees one field layout
     * for both.
     */
    public static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    getDescriptor() {
        return Transfer.internal_static_fendarel_protocol_FsDownloadBeginResult_descriptor;
    }

@java.lang.Override
protected FieldAccessorTable
internalGetFieldAccessorTable() {
    // Binds the reflective accessors to the Builder class so that generic setters reach the
    // setters below.
    return Transfer.internal_static_fendarel_protocol_FsDownloadBeginResult_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                    FsDownloadBeginResult.class, Builder.class);
}

// Construct using com.fendarel.agent.proto.FsDownloadBeginResult.newBuilder()
private Builder() {
    // Runs the eager sub-builder setup only when the runtime flag asks for it; otherwise the
    // nested builders are created on first use.
    maybeForceBuilderInitialization();
}

private Builder(
        com.fendarel.agent.shadow.protobuf.AbstractMessage.BuilderParent parent) {
    // Registers the parent so that onChanged calls here propagate up to the enclosing Builder.
    super(parent);
    maybeForceBuilderInitialization();
}

/**
 * When alwaysUseFieldBuilders is on, both nested builders are created at once, which moves any
 * held value into them and nulls the plain fields.
 */
private void maybeForceBuilderInitialization() {
    if (com.fendarel.agent.shadow.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        internalGetDownloadIdFieldBuilder();
        internalGetLastModifiedAtFieldBuilder();
    }
}

/**
 * Resets every field and presence bit, and discards the nested builders, so the next build starts
 * from an empty message.
 */
@java.lang.Override
public Builder clear() {
    super.clear();
    bitField0_ = 0;
    downloadId_ = null;
    // The nested builder is disposed and dropped as well, because the getters read from it first
    // when it exists and would otherwise return the old value.
    if (downloadIdBuilder_ != null) {
        downloadIdBuilder_.dispose();
        downloadIdBuilder_ = null;
    }
    size_ = 0L;
    totalChunks_ = 0;
    chunkSize_ = 0;
    resumable_ = false;
    lastModifiedAt_ = null;
    if (lastModifiedAtBuilder_ != null) {
        lastModifiedAtBuilder_.dispose();
        lastModifiedAtBuilder_ = null;
    }
    return this;
}

/**
 * Same descriptor as the outer class, so generic code sees matching types.
 */
@java.lang.Override
public com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
getDescriptorForType() {
    return Transfer.internal_static_fendarel_protocol_FsDownloadBeginResult_descriptor;
}

@java.lang.Override
public FsDownloadBeginResult getDefaultInstanceForType() {
    return FsDownloadBeginResult.getDefaultInstance();
}

/**
 * Because isInitialized is always true, build never throws here and behaves like buildPartial.
 */
@java.lang.Override
public FsDownloadBeginResult build() {
    FsDownloadBeginResult result = buildPartial();
    if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
    }
    return result;
}

/**
 * Creates the message from this Builder and copies fields over only when at least one bit is set;
 * with bitField0_ at 0 the result keeps its zero defaults.
 */
@java.lang.Override
public FsDownloadBeginResult buildPartial() {
    FsDownloadBeginResult result = new FsDownloadBeginResult(this);
    if (bitField0_ != 0) {
        buildPartial0(result);
    }
    // Marks the Builder as built, so later changes notify the parent again.
    onBuilt();
    return result;
}

/**
 * Copies each field whose Builder bit is set. The two sub-message bits are remapped into the
 * message's narrower mask: Builder bits 0x21, for an id and a timestamp, become message bits 0x3.
 */
private void buildPartial0(FsDownloadBeginResult result) {
    int from_bitField0_ = bitField0_;
    int to_bitField0_ = 0;
    if (((from_bitField0_ & 0x00000001) != 0)) {
        // If a nested builder exists it holds the live value, since the plain field was nulled
        // when the builder was created, so the value is built from it.
        result.downloadId_ = downloadIdBuilder_ == null
                ? downloadId_ : downloadIdBuilder_.build();
        to_bitField0_ |= 0x00000001;
    }
    // Scalar bits are read but not carried across; the message judges scalar presence by whether
    // the value is non-zero.
    if (((from_bitField0_ & 0x00000002) != 0)) {
        result.size_ = size_;
    }
    if (((from_bitField0_ & 0x00000004) != 0)) {
        result.totalChunks_ = totalChunks_;
    }
    if (((from_bitField0_ & 0x00000008) != 0)) {
        result.chunkSize_ = chunkSize_;
    }
    if (((from_bitField0_ & 0x00000010) != 0)) {
        result.resumable_ = resumable_;
    }
    if (((from_bitField0_ & 0x00000020) != 0)) {
        result.lastModifiedAt_ = lastModifiedAtBuilder_ == null
                ? lastModifiedAt_ : lastModifiedAtBuilder_.build();
        to_bitField0_ |= 0x00000002;
    }
    // OR-ed in, not assigned, leaving any bits the message already holds in place.
    result.bitField0_ |= to_bitField0_;
}

/**
 * A message of this exact type goes to the typed merge; anything else falls back to the
 * superclass's reflective field-by-field merge.
 */
@java.lang.Override
public Builder mergeFrom(com.fendarel.agent.shadow.protobuf.Message other) {
    if (other instanceof FsDownloadBeginResult) {
        return mergeFrom((FsDownloadBeginResult) other);
    } else {
        super.mergeFrom(other);
        return this;
    }
}

/**
 * Applies the other message on top of this one. Present sub-messages are merged, non-zero scalars
 * overwrite, and zero scalars and false leave the current values as they are.
 */
public Builder mergeFrom(FsDownloadBeginResult other) {
    // Merging the default instance changes nothing, so the method returns without calling
    // onChanged.
    if (other == FsDownloadBeginResult.getDefaultInstance()) return this;
    if (other.hasDownloadId()) {
        mergeDownloadId(other.getDownloadId());
    }
    // A size of 0 in the other message cannot clear a size already set here; call clearSize for
    // that.
    if (other.getSize() != 0L) {
        setSize(other.getSize());
    }
    if (other.getTotalChunks() != 0) {
        setTotalChunks(other.getTotalChunks());
    }
    if (other.getChunkSize() != 0) {
        setChunkSize(other.getChunkSize());
    }
    if (other.getResumable() != false) {
        setResumable(other.getResumable());
    }
    if (other.hasLastModifiedAt()) {
        mergeLastModifiedAt(other.getLastModifiedAt());
    }
    // Unknown fields from both sides are combined rather than replaced.
    this.mergeUnknownFields(other.getUnknownFields());
    onChanged();
    return this;
}

/**
 * The Builder can always be built, because the message has no required fields.
 */
@java.lang.Override
public final boolean isInitialized() {
    return true;
}

/**
 * Reads tag/value pairs until the stream ends or an end-group tag appears. Each known tag
 * overwrites a scalar or merges into a sub-message builder and sets that field's bit.
 */
@java.lang.Override
public Builder mergeFrom(
        com.fendarel.agent.shadow.protobuf.CodedInputStream input,
        com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
    // A null registry is rejected before any bytes are read, so the Builder is left unchanged.
    if (extensionRegistry == null) {
        throw new NullPointerException();
    }
    try {
        boolean done = false;
        while (!done) {
            // Each tag is computed as (field number << 3) | wire type; readTag returns 0 at the
            // end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    done = true;
                    break;
                // 10 is (1 << 3) | 2: field 1 as a length-delimited message. It is read into the
                // nested builder, so repeated occurrences merge instead of replacing each other.
                case 10:
                {
                    input.readMessage(
                            internalGetDownloadIdFieldBuilder().getBuilder(),
                            extensionRegistry);
                    bitField0_ |= 0x00000001;
                    break;
                } // case 10
                // 16 is (2 << 3) | 0: field 2 as a varint. A later occurrence overwrites an
                // earlier one.
                case 16:
                {
                    size_ = input.readInt64();
                    bitField0_ |= 0x00000002;
                    break;
                } // case 16
                // 32 is (4 << 3) | 0, the chunk count as a varint.
                case 32:
                {
                    totalChunks_ = input.readInt32();
                    bitField0_ |= 0x00000004;
                    break;
                } // case 32
                // 40 is (5 << 3) | 0, the chunk size as a varint.
                case 40:
                {
                    chunkSize_ = input.readInt32();
                    bitField0_ |= 0x00000008;
                    break;
                } // case 40
                // 56 is (7 << 3) | 0, the resumable flag as a varint.
                case 56:
                {
                    resumable_ = input.readBool();
                    bitField0_ |= 0x00000010;
                    break;
                } // case 56
                // 66 is (8 << 3) | 2: the timestamp, merged into its nested builder like the id.
                case 66:
                {
                    input.readMessage(
                            internalGetLastModifiedAtFieldBuilder().getBuilder(),
                            extensionRegistry);
                    bitField0_ |= 0x00000020;
                    break;
                } // case 66
                // Any other tag, including fields 3 and 6 and known fields sent with an unexpected
                // wire type, is kept as an unknown field.
                default:
                {
                    // parseUnknownField returns false for an end-group tag; that ends this message
                    // when it is being read as a group.
                    if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                        done = true; // was an endgroup tag
                    }
                    break;
                } // default:
            } // switch (tag)
        } // while (!done)
    } catch (com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException e) {
        // Parse errors that wrap a real I/O failure are rethrown as that IOException.
        throw e.unwrapIOException();
    } finally {
        // Runs even when parsing fails, so a parent Builder is notified about fields already read.
        onChanged();
    } // finally
    return this;
}

/**
 * Builder presence bits, one per field: 0x1 id, 0x2 size, 0x4 total chunks, 0x8 chunk size, 0x10
 * resumable, 0x20 timestamp.
 */
private int bitField0_;

/**
 * Holds the id only until a nested builder is created; after that it stays null and
 * downloadIdBuilder_ holds the value.
 */
private Uuid downloadId_;
/**
 * Created lazily by internalGetDownloadIdFieldBuilder; when non-null it is the only place the
 * current id lives.
 */
private com.fendarel.agent.shadow.protobuf.SingleFieldBuilder<
        Uuid, Uuid.Builder, UuidOrBuilder> downloadIdBuilder_;

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     * @return Whether the downloadId field is set.
     */
    public boolean hasDownloadId() {
        // True once the id is set, merged, parsed or its builder requested, even if the value is
        // the default Uuid.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     * @return The downloadId.
     */
    public Uuid getDownloadId() {
        // Checks the nested builder first, because creating it nulls downloadId_.
        if (downloadIdBuilder_ == null) {
            return downloadId_ == null ? Uuid.getDefaultInstance() : downloadId_;
        } else {
            return downloadIdBuilder_.getMessage();
        }
    }

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    public Builder setDownloadId(Uuid value) {
        // The null check applies only on this path; with a nested builder the value goes straight
        // to setMessage.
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
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    public Builder setDownloadId(
            Uuid.Builder builderForValue) {
        if (downloadIdBuilder_ == null) {
            // The given builder is built right away, so later edits to it do not reach this field.
            downloadId_ = builderForValue.build();
        } else {
            downloadIdBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        onChanged();
        return this;
    }

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    public Builder mergeDownloadId(Uuid value) {
        // Merges into the current id only when one is set and holds a non-default value; otherwise
        // the given value simply replaces it.
        if (downloadIdBuilder_ == null) {
            if (((bitField0_ & 0x00000001) != 0)
                    && downloadId_ != null
                    && downloadId_ != Uuid.getDefaultInstance()) {
                // Requesting the nested builder moves the current id into it; the incoming value
                // is then merged field by field.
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

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    public Builder clearDownloadId() {
        // Clears the bit and drops both the plain value and the nested builder, so hasDownloadId
        // turns false and getDownloadId returns the default.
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
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    public Uuid.Builder getDownloadIdBuilder() {
        // Sets the presence bit before returning the builder, so just asking for it marks the id
        // as present, even if nothing is edited afterwards.
        bitField0_ |= 0x00000001;
        onChanged();
        return internalGetDownloadIdFieldBuilder().getBuilder();
    }

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    public com.fendarel.agent.proto.UuidOrBuilder getDownloadIdOrBuilder() {
        // Returns the live nested view when one exists, avoiding a build; otherwise the stored
        // value or the default.
        if (downloadIdBuilder_ != null) {
            return downloadIdBuilder_.getMessageOrBuilder();
        } else {
            return downloadId_ == null ?
                    Uuid.getDefaultInstance() : downloadId_;
        }
    }

    /**
     * Downloaded file ID
     *
     * <code>.fendarel.protocol.Uuid download_id = 1;</code>
     */
    private com.fendarel.agent.shadow.protobuf.SingleFieldBuilder<
            Uuid, Uuid.Builder, UuidOrBuilder>
    internalGetDownloadIdFieldBuilder() {
        // The nested builder is seeded with the current value and then owns it; downloadId_ is
        // nulled so the two cannot disagree.
        if (downloadIdBuilder_ == null) {
            downloadIdBuilder_ = new com.fendarel.agent.shadow.protobuf.SingleFieldBuilder<
                    Uuid, Uuid.Builder, UuidOrBuilder>(
                    getDownloadId(),
                    getParentForChildren(),
                    isClean());
            downloadId_ = null;
        }
        return downloadIdBuilder_;
    }

    /**
     * Zero by default; setSize marks it present even for 0, but zero is still omitted when the
     * message is written.
     */
    private long size_;

    /**
     * File size in bytes
     *
     * <code>int64 size = 2;</code>
     * @return The size.
     */
    @java.lang.Override
    public long getSize() {
        return size_;
    }

    /**
     * File size in bytes
     *
     * <code>int64 size = 2;</code>
     * @param value The size to set.
     * @return This builder for chaining.
     */
    public Builder setSize(long value) {

        // Any long is accepted here, negatives included; nothing in this class checks the range.
        size_ = value;
        bitField0_ |= 0x00000002;
        onChanged();
        return this;
    }

    /**
     * File size in bytes
     *
     * <code>int64 size = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSize() {
        // Clears both the bit and the value; after a later buildPartial the message holds 0, the
        // same as never set.
        bitField0_ = (bitField0_ & ~0x00000002);
        size_ = 0L;
        onChanged();
        return this;
    }

    /**
     * Same rules as size_, with presence bit 0x4.
     */
    private int totalChunks_;

    /**
     * Total chunks
     *
     * <code>int32 total_chunks = 4;</code>
     * @return The totalChunks.
     */
    @java.lang.Override
    public int getTotalChunks() {
        return totalChunks_;
    }

    /**
     * Total chunks
     *
     * <code>int32 total_chunks = 4;</code>
     * @param value The totalChunks to set.
     * @return This builder for chaining.
     */
    public Builder setTotalChunks(int value) {

        // Stored as is; nothing here checks the count against the size or the chunk size.
        totalChunks_ = value;
        bitField0_ |= 0x00000004;
        onChanged();
        return this;
    }

    /**
     * Total chunks
     *
     * <code>int32 total_chunks = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearTotalChunks() {
        // Resets the count to 0 and drops its bit.
        bitField0_ = (bitField0_ & ~0x00000004);
        totalChunks_ = 0;
        onChanged();
        return this;
    }

    /**
     * Same rules as the other scalars, with presence bit 0x8.
     */
    private int chunkSize_;

    /**
     * Size of a single chunk
     *
     * <code>int32 chunk_size = 5;</code>
     * @return The chunkSize.
     */
    @java.lang.Override
    public int getChunkSize() {
        return chunkSize_;
    }

    /**
     * Size of a single chunk
     *
     * <code>int32 chunk_size = 5;</code>
     * @param value The chunkSize to set.
     * @return This builder for chaining.
     */
    public Builder setChunkSize(int value) {

        // Stored as is; zero and negative values are accepted.
        chunkSize_ = value;
        bitField0_ |= 0x00000008;
        onChanged();
        return this;
    }

    /**
     * Size of a single chunk
     *
     * <code>int32 chunk_size = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearChunkSize() {
        // Resets the chunk size to 0 and drops its bit.
        bitField0_ = (bitField0_ & ~0x00000008);
        chunkSize_ = 0;
        onChanged();
        return this;
    }

    /**
     * Presence bit 0x10; false behaves as unset when the message is written or merged.
     */
    private boolean resumable_;

    /**
     * Indicates whether download resuming is allowed
     *
     * <code>bool resumable = 7;</code>
     * @return The resumable.
     */
    @java.lang.Override
    public boolean getResumable() {
        return resumable_;
    }

    /**
     * Indicates whether download resuming is allowed
     *
     * <code>bool resumable = 7;</code>
     * @param value The resumable to set.
     * @return This builder for chaining.
     */
    public Builder setResumable(boolean value) {

        // Setting false still sets the bit, but the built message encodes it the same way as
        // unset.
        resumable_ = value;
        bitField0_ |= 0x00000010;
        onChanged();
        return this;
    }

    /**
     * Indicates whether download resuming is allowed
     *
     * <code>bool resumable = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearResumable() {
        // Resets the flag to false and drops its bit.
        bitField0_ = (bitField0_ & ~0x00000010);
        resumable_ = false;
        onChanged();
        return this;
    }

    /**
     * Like downloadId_, this is nulled once lastModifiedAtBuilder_ is created, after which that
     * builder holds the timestamp.
     */
    private com.fendarel.agent.shadow.protobuf.Timestamp lastModifiedAt_;
    /**
     * Created on first use and then the only holder of the timestamp, until clear or
     * clearLastModifiedAt disposes it.
     */
    private com.fendarel.agent.shadow.protobuf.SingleFieldBuilder<
            com.fendarel.agent.shadow.protobuf.Timestamp, com.fendarel.agent.shadow.protobuf.Timestamp.Builder, com.fendarel.agent.shadow.protobuf.TimestampOrBuilder>
                lastModifiedAtBuilder_;

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     * @return Whether the lastModifiedAt field is set.
     */
    public boolean hasLastModifiedAt() {
        // The Builder uses bit 0x20 for this field; buildPartial0 maps it to 0x2 in the message.
        return ((bitField0_ & 0x00000020) != 0);
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     * @return The lastModifiedAt.
     */
    public com.fendarel.agent.shadow.protobuf.Timestamp getLastModifiedAt() {
        // Checks the nested builder first, because creating it nulls the plain field.
        if (lastModifiedAtBuilder_ == null) {
            return lastModifiedAt_ == null ? com.fendarel.agent.shadow.protobuf.Timestamp.getDefaultInstance() : lastModifiedAt_;
        } else {
            return lastModifiedAtBuilder_.getMessage();
        }
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    public Builder setLastModifiedAt(com.fendarel.agent.shadow.protobuf.Timestamp value) {
        // The null check applies only when no nested builder exists.
        if (lastModifiedAtBuilder_ == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            lastModifiedAt_ = value;
        } else {
            lastModifiedAtBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000020;
        onChanged();
        return this;
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    public Builder setLastModifiedAt(
            com.fendarel.agent.shadow.protobuf.Timestamp.Builder builderForValue) {
        // The given builder is built immediately, so later edits to it are not seen here.
        if (lastModifiedAtBuilder_ == null) {
            lastModifiedAt_ = builderForValue.build();
        } else {
            lastModifiedAtBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000020;
        onChanged();
        return this;
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    public Builder mergeLastModifiedAt(com.fendarel.agent.shadow.protobuf.Timestamp value) {
        // Same rule as mergeDownloadId: a present, non-default timestamp is merged into; otherwise
        // the given one replaces it.
        if (lastModifiedAtBuilder_ == null) {
            if (((bitField0_ & 0x00000020) != 0)
                    && lastModifiedAt_ != null
                    && lastModifiedAt_ != com.fendarel.agent.shadow.protobuf.Timestamp.getDefaultInstance()) {
                getLastModifiedAtBuilder().mergeFrom(value);
            } else {
                lastModifiedAt_ = value;
            }
        } else {
            lastModifiedAtBuilder_.mergeFrom(value);
        }
        if (lastModifiedAt_ != null) {
            bitField0_ |= 0x00000020;
            onChanged();
        }
        return this;
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    public Builder clearLastModifiedAt() {
        // Drops the value, the nested builder and the bit, so getLastModifiedAt returns the
        // default Timestamp again.
        bitField0_ = (bitField0_ & ~0x00000020);
        lastModifiedAt_ = null;
        if (lastModifiedAtBuilder_ != null) {
            lastModifiedAtBuilder_.dispose();
            lastModifiedAtBuilder_ = null;
        }
        onChanged();
        return this;
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    public com.fendarel.agent.shadow.protobuf.Timestamp.Builder getLastModifiedAtBuilder() {
        // Asking for this builder marks the timestamp present even if it is never edited.
        bitField0_ |= 0x00000020;
        onChanged();
        return internalGetLastModifiedAtFieldBuilder().getBuilder();
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    public com.fendarel.agent.shadow.protobuf.TimestampOrBuilder getLastModifiedAtOrBuilder() {
        // Reads through the nested builder when present, otherwise returns the stored value or the
        // default.
        if (lastModifiedAtBuilder_ != null) {
            return lastModifiedAtBuilder_.getMessageOrBuilder();
        } else {
            return lastModifiedAt_ == null ?
                    com.fendarel.agent.shadow.protobuf.Timestamp.getDefaultInstance() : lastModifiedAt_;
        }
    }

    /**
     * File's modification timestamp
     *
     * <code>.google.protobuf.Timestamp last_modified_at = 8;</code>
     */
    private com.fendarel.agent.shadow.protobuf.SingleFieldBuilder<
            com.fendarel.agent.shadow.protobuf.Timestamp, com.fendarel.agent.shadow.protobuf.Timestamp.Builder, com.fendarel.agent.shadow.protobuf.TimestampOrBuilder>
    internalGetLastModifiedAtFieldBuilder() {
        // Moves the current timestamp into a new nested builder on first call and nulls the plain
        // field.
        if (lastModifiedAtBuilder_ == null) {
            lastModifiedAtBuilder_ = new com.fendarel.agent.shadow.protobuf.SingleFieldBuilder<
                    com.fendarel.agent.shadow.protobuf.Timestamp, com.fendarel.agent.shadow.protobuf.Timestamp.Builder, com.fendarel.agent.shadow.protobuf.TimestampOrBuilder>(
                    getLastModifiedAt(),
                    getParentForChildren(),
                    isClean());
            lastModifiedAt_ = null;
        }
        return lastModifiedAtBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:fendarel.protocol.FsDownloadBeginResult)
}

// @@protoc_insertion_point(class_scope:fendarel.protocol.FsDownloadBeginResult)
private static final FsDownloadBeginResult DEFAULT_INSTANCE;

static {
    // Built once when the class loads; newBuilder, toBuilder and the typed merge all compare
    // against this exact instance.
    DEFAULT_INSTANCE = new FsDownloadBeginResult();
}

/**
 * Returns the one shared empty message, not a new instance.
 */
public static FsDownloadBeginResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
}

/**
 * The single parser for this type; every static parseFrom overload goes through it.
 */
private static final com.fendarel.agent.shadow.protobuf.Parser<FsDownloadBeginResult>
        PARSER = new com.fendarel.agent.shadow.protobuf.AbstractParser<FsDownloadBeginResult>() {
    @java.lang.Override
    public FsDownloadBeginResult parsePartialFrom(
            com.fendarel.agent.shadow.protobuf.CodedInputStream input,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        // A fresh Builder is filled from the stream and built without the initialization check.
        Builder builder = newBuilder();
        try {
            builder.mergeFrom(input, extensionRegistry);
        } catch (com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException e) {
            // On a parse error the fields read so far are attached to the exception as an
            // unfinished message.
            throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (com.fendarel.agent.shadow.protobuf.UninitializedMessageException e) {
            // Reported as a parse error as well; buildPartial does not run the initialization
            // check.
            throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
            // Other I/O failures are wrapped into a parse error that carries the partial message.
            throw new com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(builder.buildPartial());
        }
        // buildPartial is used because no field is required, so build would give the same result.
        return builder.buildPartial();
    }
};

/**
 * Exposes the shared parser for code that parses without going through the static parseFrom
 * methods.
 */
public static com.fendarel.agent.shadow.protobuf.Parser<FsDownloadBeginResult> parser() {
    return PARSER;
}

    /**
     * Returns the same shared parser as parser().
     */
    @java.lang.Override
    public com.fendarel.agent.shadow.protobuf.Parser<FsDownloadBeginResult> getParserForType() {
        return PARSER;
    }

    /**
     * Lets generic code reach the empty instance of this type through any instance.
     */
    @java.lang.Override
    public FsDownloadBeginResult getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}

/*
 * Defines an immutable message for one upload chunk, with these fields: a nested Uuid message, an
 * int32 index, a byte payload, an optional int64 offset and a UTF-8 checksum string. Values are
 * set on the nested Builder, which records one bit per field. buildPartial copies only the flagged
 * fields into a new message, which keeps presence bits for just the Uuid and the offset. Every
 * parseFrom overload goes through PARSER, which feeds a fresh Builder through its tag-reading
 * mergeFrom loop. writeTo and computeSerializedSize_0 skip the same default values, so the cached
 * size always matches the bytes written. The serialized size, the hash code and the initialization
 * check are each computed once and then reused, since a built message never changes.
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

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.FsUploadChunkParams}
 */
public final class FsUploadChunkParams extends
        GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:fendarel.protocol.FsUploadChunkParams)
        FsUploadChunkParamsOrBuilder {
    private static final long serialVersionUID = 0L;

    static {
        // Runs once when the class loads. It checks the bundled protobuf runtime against the
        // version numbers given here and fails class initialization if the two do not match.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 35,
                /* patch= */ 0,
                /* suffix= */ "",
                "FsUploadChunkParams");
    }

    // Use FsUploadChunkParams.newBuilder() to construct.
    private FsUploadChunkParams(GeneratedMessage.Builder<?> builder) {
        // The base constructor takes the builder's unknown fields. The field values themselves are
        // filled in afterwards by Builder.buildPartial0, and any field it does not copy keeps its
        // declared initializer.
        super(builder);
    }

    /**
     * Called only from the static block that creates DEFAULT_INSTANCE, so that instance has no
     * presence bits set and holds an empty payload and an empty checksum.
     */
    private FsUploadChunkParams() {
        data_ = ByteString.EMPTY;
        checksum_ = "";
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor lives in the Transfer class, and the builder's getDescriptor and
        // getDescriptorForType return the same object.
        return Transfer.internal_static_fendarel_protocol_FsUploadChunkParams_descriptor;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
        return Transfer.internal_static_fendarel_protocol_FsUploadChunkParams_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The reflection accessor table is bound to this class and its Builder on first use, so
        // the descriptor-driven merge and equality code in the base classes can reach the fields.
        return Transfer.internal_static_fendarel_protocol_FsUploadChunkParams_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        FsUploadChunkParams.class, FsUploadChunkParams.Builder.class);
    }

    /**
     * Holds the message's presence bits: 0x1 means upload_id was set and 0x2 means offset was set.
     * These positions differ from the builder's five bits and are remapped in buildPartial0.
     */
    private int bitField0_;
    public static final int UPLOAD_ID_FIELD_NUMBER = 1;
    /**
     * Null when upload_id was never set. The getters then return Uuid.getDefaultInstance(), so
     * callers never see null.
     */
    private Uuid uploadId_;

    /**
     * optional .fendarel.protocol.Uuid upload_id = 1;
     *
     * @return Whether the uploadId field is set.
     */
    @Override
    public boolean hasUploadId() {
        // Presence is read from the bit, not from a null check. A default-valued Uuid that was
        // explicitly set therefore still reports true.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * optional .fendarel.protocol.Uuid upload_id = 1;
     *
     * @return The uploadId.
     */
    @Override
    public Uuid getUploadId() {
        return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
    }

    /**
     * optional .fendarel.protocol.Uuid upload_id = 1;
     */
    @Override
    public UuidOrBuilder getUploadIdOrBuilder() {
        return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
    }

    public static final int INDEX_FIELD_NUMBER = 2;
    /**
     * Has no presence bit, so an index of 0 cannot be told apart from an unset one and is never
     * written to the wire.
     */
    private int index_ = 0;

    /**
     * <code>int32 index = 2;</code>
     *
     * @return The index.
     */
    @Override
    public int getIndex() {
        return index_;
    }

    public static final int DATA_FIELD_NUMBER = 3;
    private ByteString data_ = ByteString.EMPTY;

    /**
     * <code>bytes data = 3;</code>
     *
     * @return The data.
     */
    @Override
    public ByteString getData() {
        return data_;
    }

    public static final int OFFSET_FIELD_NUMBER = 4;
    /**
     * Paired with bit 0x2, so an explicit offset of 0 is kept: hasOffset() returns true and field
     * 4 is serialized with the value 0.
     */
    private long offset_ = 0L;

    /**
     * <code>optional int64 offset = 4;</code>
     *
     * @return Whether the offset field is set.
     */
    @Override
    public boolean hasOffset() {
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * <code>optional int64 offset = 4;</code>
     *
     * @return The offset.
     */
    @Override
    public long getOffset() {
        return offset_;
    }

    public static final int CHECKSUM_FIELD_NUMBER = 5;
    @SuppressWarnings("serial")
    private volatile Object checksum_ = "";

    /**
     * <code>optional string checksum = 5;</code>
     *
     * @return The checksum.
     */
    @Override
    public String getChecksum() {
        // When the value arrived as bytes, it is decoded once and the String replaces the
        // ByteString. Later calls then take the cheap branch.
        Object ref = checksum_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            checksum_ = s;
            return s;
        }
    }

    /**
     * <code>optional string checksum = 5;</code>
     *
     * @return The bytes for checksum.
     */
    @Override
    public ByteString
    getChecksumBytes() {
        // This is the reverse conversion: the String is encoded to UTF-8 and the ByteString is
        // cached in its place. Calls that alternate between the two getters keep swapping the
        // stored form.
        Object ref = checksum_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            checksum_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * The memo uses -1 for not yet computed, 1 for true and 0 for false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The message declares no required fields, so the check has nothing to test and always
        // records and returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in field-number order. Each condition here must stay identical to the
        // one in computeSerializedSize_0; otherwise getSerializedSize disagrees with the bytes
        // produced, and length-prefixed writes break.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(1, getUploadId());
        }
        // Proto3-style scalars are skipped at their default values. A negative index is still
        // written, as a ten-byte varint.
        if (index_ != 0) {
            output.writeInt32(2, index_);
        }
        if (!data_.isEmpty()) {
            output.writeBytes(3, data_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            output.writeInt64(4, offset_);
        }
        // isStringEmpty accepts either stored form, so the checksum does not need to be decoded
        // just to test it.
        if (!GeneratedMessage.isStringEmpty(checksum_)) {
            GeneratedMessage.writeString(output, 5, checksum_);
        }
        // Fields this class does not recognize were kept during parsing and are written back out,
        // so they survive a parse-and-write round trip.
        getUnknownFields().writeTo(output);
    }

    /**
     * Sums the tag and value sizes of the written fields. For example, index = 3 costs 1 tag byte
     * plus 1 varint byte, and a 5-byte payload costs 1 tag byte plus 1 length byte plus 5 bytes,
     * so those two fields come to 9 bytes.
     */
    private int computeSerializedSize_0() {
        int size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
            size +=
                    CodedOutputStream.computeMessageSize(1, getUploadId());
        }
        if (index_ != 0) {
            size +=
                    CodedOutputStream.computeInt32Size(2, index_);
        }
        if (!data_.isEmpty()) {
            size +=
                    CodedOutputStream.computeBytesSize(3, data_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size +=
                    CodedOutputStream.computeInt64Size(4, offset_);
        }
        if (!GeneratedMessage.isStringEmpty(checksum_)) {
            size += GeneratedMessage.computeStringSize(5, checksum_);
        }
        return size;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1. Because a built message is immutable, the first computed size
        // is cached and returned on every later call.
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
        if (!(obj instanceof FsUploadChunkParams)) {
            // Objects of any other type are handed to the base class's descriptor-based
            // comparison.
            return super.equals(obj);
        }
        FsUploadChunkParams other = (FsUploadChunkParams) obj;

        // Upload ids are compared by presence first and then by value. For index, data and
        // checksum only the values are compared, so an unset index and an explicit 0 compare
        // equal.
        if (hasUploadId() != other.hasUploadId()) return false;
        if (hasUploadId()) {
            if (!getUploadId()
                    .equals(other.getUploadId())) return false;
        }
        if (getIndex()
                != other.getIndex()) return false;
        if (!getData()
                .equals(other.getData())) return false;
        if (hasOffset() != other.hasOffset()) return false;
        if (hasOffset()) {
            if (getOffset()
                    != other.getOffset()) return false;
        }
        // Comparing through getChecksum makes a message holding a String equal to one holding the
        // same text as UTF-8 bytes.
        if (!getChecksum()
                .equals(other.getChecksum())) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A hash of 0 is indistinguishable from "not computed", so a message whose hash really is
        // 0 recomputes it on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field mixes in its field number and then its value. Optional fields take part only
        // when present, which keeps the hash consistent with equals.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasUploadId()) {
            hash = (37 * hash) + UPLOAD_ID_FIELD_NUMBER;
            hash = (53 * hash) + getUploadId().hashCode();
        }
        hash = (37 * hash) + INDEX_FIELD_NUMBER;
        hash = (53 * hash) + getIndex();
        hash = (37 * hash) + DATA_FIELD_NUMBER;
        hash = (53 * hash) + getData().hashCode();
        if (hasOffset()) {
            hash = (37 * hash) + OFFSET_FIELD_NUMBER;
            // Folds the 64-bit offset into an int hash.
            hash = (53 * hash) + Internal.hashLong(
                    getOffset());
        }
        hash = (37 * hash) + CHECKSUM_FIELD_NUMBER;
        hash = (53 * hash) + getChecksum().hashCode();
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static FsUploadChunkParams parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Every parse overload delegates to PARSER. These overloads surface
        // InvalidProtocolBufferException directly.
        return PARSER.parseFrom(data);
    }

    public static FsUploadChunkParams parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FsUploadChunkParams parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsUploadChunkParams parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FsUploadChunkParams parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsUploadChunkParams parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FsUploadChunkParams parseFrom(InputStream input)
            throws IOException {
        // The stream overloads go through parseWithIOException, so plain I/O failures from the
        // stream reach the caller as IOException.
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static FsUploadChunkParams parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static FsUploadChunkParams parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then parses exactly that many bytes. This allows
        // several messages to be read one after another from one stream.
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static FsUploadChunkParams parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static FsUploadChunkParams parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static FsUploadChunkParams parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Returns a fresh empty Builder, because toBuilder on the default instance skips the
        // merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(FsUploadChunkParams prototype) {
        // Starts from empty and merges the prototype, so only the prototype's set or non-default
        // fields are copied.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so that case simply creates a new
        // Builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent receives change notifications when this builder is used as a nested field
        // builder inside another message builder.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code fendarel.protocol.FsUploadChunkParams}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:fendarel.protocol.FsUploadChunkParams)
            FsUploadChunkParamsOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Transfer.internal_static_fendarel_protocol_FsUploadChunkParams_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Transfer.internal_static_fendarel_protocol_FsUploadChunkParams_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            FsUploadChunkParams.class, FsUploadChunkParams.Builder.class);
        }

        // Construct using com.fendarel.agent.proto.FsUploadChunkParams.newBuilder()
        private Builder() {
            // Both constructors call this so the nested upload_id builder can be created up front
            // when the global flag asks for it.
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
            // Resets every field and all five bits. The nested builder is disposed and dropped so
            // it no longer reports changes to this builder.
            super.clear();
            bitField0_ = 0;
            uploadId_ = null;
            if (uploadIdBuilder_ != null) {
                uploadIdBuilder_.dispose();
                uploadIdBuilder_ = null;
            }
            index_ = 0;
            data_ = ByteString.EMPTY;
            offset_ = 0L;
            checksum_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Transfer.internal_static_fendarel_protocol_FsUploadChunkParams_descriptor;
        }

        @Override
        public FsUploadChunkParams getDefaultInstanceForType() {
            return FsUploadChunkParams.getDefaultInstance();
        }

        @Override
        public FsUploadChunkParams build() {
            // Because isInitialized always returns true here, build never throws and produces the
            // same result as buildPartial.
            FsUploadChunkParams result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public FsUploadChunkParams buildPartial() {
            FsUploadChunkParams result = new FsUploadChunkParams(this);
            // When no bit is set, the copy is skipped and the new message keeps its declared
            // defaults.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // Tells the base builder that a message has been built from its current state.
            onBuilt();
            return result;
        }

        private void buildPartial0(FsUploadChunkParams result) {
            // Remaps the builder's bits to the message's bits. Builder 0x1 becomes message 0x1 and
            // builder 0x8 becomes message 0x2, while bits 0x2, 0x4 and 0x10 only gate the value
            // copy. For example, builder bits 0x19 (upload id, offset, checksum) yield message
            // bits 0x3.
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // When a nested builder exists it holds the current value, so it is built here
                // instead of reading uploadId_, which it has set to null.
                result.uploadId_ = uploadIdBuilder_ == null
                        ? uploadId_ : uploadIdBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.index_ = index_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.data_ = data_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.offset_ = offset_;
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.checksum_ = checksum_;
            }
            // OR-ed in rather than assigned, because the new message's bits start at 0.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of any other type is merged by the base class field by field, using
            // descriptors.
            if (other instanceof FsUploadChunkParams) {
                return mergeFrom((FsUploadChunkParams) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(FsUploadChunkParams other) {
            // Returning early for the default instance saves work, since it carries no set fields
            // and no unknown fields.
            if (other == FsUploadChunkParams.getDefaultInstance()) return this;
            // upload_id is merged into the existing value field by field rather than replaced.
            if (other.hasUploadId()) {
                mergeUploadId(other.getUploadId());
            }
            // A value of 0, empty data or an empty checksum never overwrites what this builder
            // holds. A present offset overwrites even when it is 0.
            if (other.getIndex() != 0) {
                setIndex(other.getIndex());
            }
            if (!other.getData().isEmpty()) {
                setData(other.getData());
            }
            if (other.hasOffset()) {
                setOffset(other.getOffset());
            }
            if (!other.getChecksum().isEmpty()) {
                // Copies the stored form as it is, String or ByteString, which avoids a decode or
                // encode step, and sets the checksum bit.
                checksum_ = other.checksum_;
                bitField0_ |= 0x00000010;
                onChanged();
            }
            // The other message's unknown fields are appended to this builder's.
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
                throws IOException {
            // The registry must be non-null even though this message has no extension fields to
            // look up.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input. Each tag is the field number
                    // times 8 plus the wire type, so 10 = 1*8+2 (field 1, length-delimited), 16 is
                    // field 2 as a varint, 26 is field 3, 32 is field 4 and 42 = 5*8+2 is field 5.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            // The nested message is read straight into the upload_id builder. If
                            // field 1 appears more than once in the input, the occurrences merge
                            // instead of the last one replacing the others.
                            input.readMessage(
                                    internalGetUploadIdFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        case 16: {
                            // For the scalar and byte fields a repeated occurrence simply
                            // overwrites, so the last value in the input wins.
                            index_ = input.readInt32();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 26: {
                            data_ = input.readBytes();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 32: {
                            offset_ = input.readInt64();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        case 42: {
                            // Input bytes that are not valid UTF-8 abort the parse with
                            // InvalidProtocolBufferException.
                            checksum_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 42
                        default: {
                            // Unrecognized tags are kept in the unknown field set. A false return
                            // means an end-group tag was met, and the loop stops.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // When the exception only wraps an IOException, the wrapped exception is rethrown
                // in its place.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so a partly filled builder still reports that it
                // changed.
                onChanged();
            } // finally
            return this;
        }

        /**
         * Holds one bit per field: 0x1 upload_id, 0x2 index, 0x4 data, 0x8 offset and 0x10
         * checksum.
         */
        private int bitField0_;

        private Uuid uploadId_;
        /**
         * Once this builder is created it owns the upload_id value and uploadId_ is set to null,
         * so only one of the two is live at a time.
         */
        private SingleFieldBuilder<
                Uuid, Uuid.Builder, UuidOrBuilder> uploadIdBuilder_;

        /**
         * optional .fendarel.protocol.Uuid upload_id = 1;
         *
         * @return Whether the uploadId field is set.
         */
        @Override
        public boolean hasUploadId() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        /**
         * optional .fendarel.protocol.Uuid upload_id = 1;
         *
         * @return The uploadId.
         */
        @Override
        public Uuid getUploadId() {
            if (uploadIdBuilder_ == null) {
                return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
            } else {
                return uploadIdBuilder_.getMessage();
            }
        }

        /**
         * optional .fendarel.protocol.Uuid upload_id = 1;
         */
        public Builder setUploadId(Uuid value) {
            // Null is rejected only on the direct path. On the nested-builder path the value goes
            // straight to setMessage.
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
         * optional .fendarel.protocol.Uuid upload_id = 1;
         */
        public Builder setUploadId(
                Uuid.Builder builderForValue) {
            if (uploadIdBuilder_ == null) {
                // The value is built right away, so later changes to the passed builder are not
                // reflected here.
                uploadId_ = builderForValue.build();
            } else {
                uploadIdBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * optional .fendarel.protocol.Uuid upload_id = 1;
         */
        public Builder mergeUploadId(Uuid value) {
            if (uploadIdBuilder_ == null) {
                // A field-wise merge happens only when upload_id is already set to a non-default
                // value. Otherwise the incoming value simply replaces it.
                if (((bitField0_ & 0x00000001) != 0)
                        && uploadId_ != null
                        && uploadId_ != Uuid.getDefaultInstance()) {
                    // getUploadIdBuilder creates the nested builder, which moves the current value
                    // into it and sets the presence bit, before the merge.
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
         * optional .fendarel.protocol.Uuid upload_id = 1;
         */
        public Builder clearUploadId() {
            // Clears the bit and both places the value can live. Disposing the nested builder
            // detaches it from this builder.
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
         * optional .fendarel.protocol.Uuid upload_id = 1;
         */
        public Uuid.Builder getUploadIdBuilder() {
            // Marks upload_id as present even if the caller never changes the returned builder, so
            // the built message will carry a default-valued Uuid.
            bitField0_ |= 0x00000001;
            onChanged();
            return internalGetUploadIdFieldBuilder().getBuilder();
        }

        /**
         * optional .fendarel.protocol.Uuid upload_id = 1;
         */
        @Override
        public UuidOrBuilder getUploadIdOrBuilder() {
            // Returns a live view from the nested builder when one exists, so the caller sees
            // edits made through it.
            if (uploadIdBuilder_ != null) {
                return uploadIdBuilder_.getMessageOrBuilder();
            } else {
                return uploadId_ == null ?
                        Uuid.getDefaultInstance() : uploadId_;
            }
        }

        /**
         * optional .fendarel.protocol.Uuid upload_id = 1;
         */
        private SingleFieldBuilder<
                Uuid, Uuid.Builder, UuidOrBuilder>
        internalGetUploadIdFieldBuilder() {
            if (uploadIdBuilder_ == null) {
                // The nested builder is seeded with the current value, with this builder as parent
                // for change notifications and with this builder's clean state. Ownership then
                // passes to it, which is why uploadId_ is nulled.
                uploadIdBuilder_ = new SingleFieldBuilder<>(
                        getUploadId(),
                        getParentForChildren(),
                        isClean());
                uploadId_ = null;
            }
            return uploadIdBuilder_;
        }

        private int index_;

        /**
         * <code>int32 index = 2;</code>
         *
         * @return The index.
         */
        @Override
        public int getIndex() {
            return index_;
        }

        /**
         * <code>int32 index = 2;</code>
         *
         * @param value The index to set.
         * @return This builder for chaining.
         */
        public Builder setIndex(int value) {

            // The bit is set even for 0. It only makes buildPartial0 copy the value; an index of 0
            // is still not serialized.
            index_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>int32 index = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearIndex() {
            bitField0_ = (bitField0_ & ~0x00000002);
            index_ = 0;
            onChanged();
            return this;
        }

        private ByteString data_ = ByteString.EMPTY;

        /**
         * <code>bytes data = 3;</code>
         *
         * @return The data.
         */
        @Override
        public ByteString getData() {
            return data_;
        }

        /**
         * <code>bytes data = 3;</code>
         *
         * @param value The data to set.
         * @return This builder for chaining.
         */
        public Builder setData(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            data_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <code>bytes data = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearData() {
            bitField0_ = (bitField0_ & ~0x00000004);
            // Resets the payload to the default instance's empty data.
            data_ = getDefaultInstance().getData();
            onChanged();
            return this;
        }

        private long offset_;

        /**
         * <code>optional int64 offset = 4;</code>
         *
         * @return Whether the offset field is set.
         */
        @Override
        public boolean hasOffset() {
            return ((bitField0_ & 0x00000008) != 0);
        }

        /**
         * <code>optional int64 offset = 4;</code>
         *
         * @return The offset.
         */
        @Override
        public long getOffset() {
            return offset_;
        }

        /**
         * <code>optional int64 offset = 4;</code>
         *
         * @param value The offset to set.
         * @return This builder for chaining.
         */
        public Builder setOffset(long value) {

            // setOffset(0) sets bit 0x8, so the built message reports hasOffset() as true and
            // writes field 4 with the value 0.
            offset_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>optional int64 offset = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOffset() {
            bitField0_ = (bitField0_ & ~0x00000008);
            offset_ = 0L;
            onChanged();
            return this;
        }

        private Object checksum_ = "";

        /**
         * <code>optional string checksum = 5;</code>
         *
         * @return The checksum.
         */
        @Override
        public String getChecksum() {
            // The builder applies the same decode-and-cache scheme as the message, and it needs no
            // volatile because a builder is used from one thread.
            Object ref = checksum_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                checksum_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string checksum = 5;</code>
         *
         * @return The bytes for checksum.
         */
        @Override
        public ByteString
        getChecksumBytes() {
            Object ref = checksum_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                checksum_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string checksum = 5;</code>
         *
         * @param value The checksum to set.
         * @return This builder for chaining.
         */
        public Builder setChecksum(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            checksum_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * <code>optional string checksum = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearChecksum() {
            // Resets the checksum to the default instance's empty string and clears its bit.
            checksum_ = getDefaultInstance().getChecksum();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
            return this;
        }

        /**
         * <code>optional string checksum = 5;</code>
         *
         * @param value The bytes for checksum to set.
         * @return This builder for chaining.
         */
        public Builder setChecksumBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected with an exception before they are
            // stored, so getChecksum can always decode them later.
            checkByteStringIsUtf8(value);
            checksum_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:fendarel.protocol.FsUploadChunkParams)
    }

    // @@protoc_insertion_point(class_scope:fendarel.protocol.FsUploadChunkParams)
    private static final FsUploadChunkParams DEFAULT_INSTANCE;

    static {
        // Created once when the class loads. Every newBuilder and toBuilder call starts from this
        // instance.
        DEFAULT_INSTANCE = new FsUploadChunkParams();
    }

    public static FsUploadChunkParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Creates its own builder for each parse, so one shared PARSER can serve concurrent callers.
     */
    private static final Parser<FsUploadChunkParams>
            PARSER = new AbstractParser<FsUploadChunkParams>() {
        @Override
        public FsUploadChunkParams parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Each failure carries the fields read so far as an unfinished message, so the
                // caller can inspect partial input.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException()
                        .setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O failure is wrapped, so this method only ever throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // Builds without an initialization check. That is harmless here, since no field is
            // required.
            return builder.buildPartial();
        }
    };

    public static Parser<FsUploadChunkParams> parser() {
        return PARSER;
    }

    @Override
    public Parser<FsUploadChunkParams> getParserForType() {
        return PARSER;
    }

    @Override
    public FsUploadChunkParams getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}

/*
 * Carries four integer fields (received, receivedBytes, nextIndex, nextOffset) and converts them
 * to and from the Protocol Buffers wire format. Values enter only through the nested Builder. Its
 * setters record one presence bit per field, and buildPartial copies the flagged fields into a new
 * message that is not changed afterwards. Parsing runs the other way: the static PARSER feeds the
 * input into a fresh Builder's tag loop and builds the result. Serialized size and hash code are
 * computed once and cached on the instance, which relies on that message staying unchanged after
 * build.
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
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.FsUploadChunkResult}
 */
public final class FsUploadChunkResult extends
        GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:fendarel.protocol.FsUploadChunkResult)
        FsUploadChunkResultOrBuilder {
    private static final long serialVersionUID = 0L;

    static {
        // Runs at class load and checks that the protobuf runtime on the classpath accepts code
        // made for the stated major, minor and patch numbers. A mismatched runtime therefore fails
        // here rather than on first use.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 35,
                /* patch= */ 0,
                /* suffix= */ "",
                "FsUploadChunkResult");
    }

    // Use FsUploadChunkResult.newBuilder() to construct.
    private FsUploadChunkResult(GeneratedMessage.Builder<?> builder) {
        // The superclass takes the builder's unknown fields. The four field values are not copied
        // here; Builder.buildPartial0 writes them into the new object afterwards.
        super(builder);
    }

    /**
     * Called only to create DEFAULT_INSTANCE, whose fields keep their zero initializers.
     */
    private FsUploadChunkResult() {
    }

    /**
     * The static form and getDescriptorForType return the same descriptor object held by Transfer,
     * so code with or without an instance reaches one schema.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Transfer.internal_static_fendarel_protocol_FsUploadChunkResult_descriptor;
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
        return Transfer.internal_static_fendarel_protocol_FsUploadChunkResult_descriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the reflective accessors to this class and its
        // Builder on first use. Later calls return the table already bound.
        return Transfer.internal_static_fendarel_protocol_FsUploadChunkResult_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        FsUploadChunkResult.class, FsUploadChunkResult.Builder.class);
    }

    public static final int RECEIVED_FIELD_NUMBER = 1;
    /**
     * Field number 1. Zero means absent: proto3 scalars carry no presence, so a message with
     * received 0 and one that never had it set look the same.
     */
    private int received_ = 0;

    /**
     * <code>int32 received = 1;</code>
     *
     * @return The received.
     */
    @Override
    public int getReceived() {
        return received_;
    }

    public static final int RECEIVED_BYTES_FIELD_NUMBER = 2;
    private long receivedBytes_ = 0L;

    /**
     * <code>int64 received_bytes = 2;</code>
     *
     * @return The receivedBytes.
     */
    @Override
    public long getReceivedBytes() {
        return receivedBytes_;
    }

    public static final int NEXT_INDEX_FIELD_NUMBER = 3;
    private int nextIndex_ = 0;

    /**
     * <code>int32 next_index = 3;</code>
     *
     * @return The nextIndex.
     */
    @Override
    public int getNextIndex() {
        return nextIndex_;
    }

    public static final int NEXT_OFFSET_FIELD_NUMBER = 4;
    private long nextOffset_ = 0L;

    /**
     * <code>int64 next_offset = 4;</code>
     *
     * @return The nextOffset.
     */
    @Override
    public long getNextOffset() {
        return nextOffset_;
    }

    /**
     * Cache for isInitialized: -1 means not yet checked and 1 means true. With no required fields
     * the check always ends at true, so 0 is never stored.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Zero-valued fields are skipped, so the default instance writes only its unknown fields.
        // Each field is written as a tag followed by a varint.
        if (received_ != 0) {
            output.writeInt32(1, received_);
        }
        if (receivedBytes_ != 0L) {
            output.writeInt64(2, receivedBytes_);
        }
        if (nextIndex_ != 0) {
            output.writeInt32(3, nextIndex_);
        }
        if (nextOffset_ != 0L) {
            output.writeInt64(4, nextOffset_);
        }
        // Unknown fields kept from parsing are written after the known ones, so extra fields from
        // a sender with a wider schema are passed on.
        getUnknownFields().writeTo(output);
    }

    /**
     * Uses the same zero checks as writeTo so the size matches the bytes written. Example:
     * received_ = 300 adds 3 bytes, one for tag 8 and two for the varint of 300. A negative int32
     * costs 11 bytes because it is sign-extended to ten varint bytes.
     */
    private int computeSerializedSize_0() {
        int size = 0;
        if (received_ != 0) {
            size += CodedOutputStream.computeInt32Size(1, received_);
        }
        if (receivedBytes_ != 0L) {
            size += CodedOutputStream.computeInt64Size(2, receivedBytes_);
        }
        if (nextIndex_ != 0) {
            size += CodedOutputStream.computeInt32Size(3, nextIndex_);
        }
        if (nextOffset_ != 0L) {
            size += CodedOutputStream.computeInt64Size(4, nextOffset_);
        }
        return size;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1. Once computed it is reused, which relies on the message never
        // changing after build.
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
        if (!(obj instanceof FsUploadChunkResult)) {
            // An object of another type is handed to the superclass comparison rather than
            // returning false outright.
            return super.equals(obj);
        }
        FsUploadChunkResult other = (FsUploadChunkResult) obj;

        if (getReceived()
                != other.getReceived()) return false;
        if (getReceivedBytes()
                != other.getReceivedBytes()) return false;
        if (getNextIndex()
                != other.getNextIndex()) return false;
        if (getNextOffset()
                != other.getNextOffset()) return false;
        // Unknown fields take part in equality, so two messages with equal values but different
        // preserved extras are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero doubles as "not computed", so a hash that really comes out as 0 is recomputed on
        // every call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes in the descriptor, then each field number followed by its value, so equal values
        // in different fields hash differently. hashLong folds each 64-bit value into an int.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + RECEIVED_FIELD_NUMBER;
        hash = (53 * hash) + getReceived();
        hash = (37 * hash) + RECEIVED_BYTES_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getReceivedBytes());
        hash = (37 * hash) + NEXT_INDEX_FIELD_NUMBER;
        hash = (53 * hash) + getNextIndex();
        hash = (37 * hash) + NEXT_OFFSET_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getNextOffset());
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each parseFrom overload hands its input to PARSER, and malformed bytes surface as
     * InvalidProtocolBufferException.
     */
    public static FsUploadChunkResult parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsUploadChunkResult parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FsUploadChunkResult parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsUploadChunkResult parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FsUploadChunkResult parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FsUploadChunkResult parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream variants go through parseWithIOException, so a read failure on the stream reaches
     * the caller as an IOException rather than wrapped in a parse error.
     */
    public static FsUploadChunkResult parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static FsUploadChunkResult parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses only that many bytes, so several messages can
     * follow one another on one stream. Plain parseFrom would consume the stream to its end.
     */
    public static FsUploadChunkResult parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static FsUploadChunkResult parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static FsUploadChunkResult parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static FsUploadChunkResult parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public FsUploadChunkResult.Builder newBuilderForType() {
        return newBuilder();
    }

    public static FsUploadChunkResult.Builder newBuilder() {
        // Goes through toBuilder on the default instance, which hands back an empty Builder
        // without merging.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static FsUploadChunkResult.Builder newBuilder(FsUploadChunkResult prototype) {
        // Only the prototype's nonzero fields and its unknown fields end up in the new builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public FsUploadChunkResult.Builder toBuilder() {
        // The default instance has nothing to copy, so it skips mergeFrom. For any other instance,
        // the merge copies only nonzero fields, because a fresh builder already holds zeros.
        return this == DEFAULT_INSTANCE
                ? new FsUploadChunkResult.Builder() : new FsUploadChunkResult.Builder().mergeFrom(this);
    }

    @Override
    protected FsUploadChunkResult.Builder newBuilderForType(
            AbstractMessage.BuilderParent parent) {
        // A parent-bound builder reports its edits upward through onChanged, for when this message
        // is edited inside an enclosing builder.
        FsUploadChunkResult.Builder builder = new FsUploadChunkResult.Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code fendarel.protocol.FsUploadChunkResult}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<FsUploadChunkResult.Builder> implements
            // @@protoc_insertion_point(builder_implements:fendarel.protocol.FsUploadChunkResult)
            FsUploadChunkResultOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Transfer.internal_static_fendarel_protocol_FsUploadChunkResult_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Transfer.internal_static_fendarel_protocol_FsUploadChunkResult_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            FsUploadChunkResult.class, FsUploadChunkResult.Builder.class);
        }

        // Construct using FsUploadChunkResult.newBuilder()
        private Builder() {

        }

        private Builder(
                AbstractMessage.BuilderParent parent) {
            super(parent);

        }

        @Override
        public FsUploadChunkResult.Builder clear() {
            super.clear();
            // Zeroing bitField0_ makes the next buildPartial skip buildPartial0 until some field
            // is set again.
            bitField0_ = 0;
            received_ = 0;
            receivedBytes_ = 0L;
            nextIndex_ = 0;
            nextOffset_ = 0L;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Transfer.internal_static_fendarel_protocol_FsUploadChunkResult_descriptor;
        }

        @Override
        public FsUploadChunkResult getDefaultInstanceForType() {
            return FsUploadChunkResult.getDefaultInstance();
        }

        @Override
        public FsUploadChunkResult build() {
            // isInitialized is always true here, so build never throws and returns the same kind
            // of result as buildPartial.
            FsUploadChunkResult result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public FsUploadChunkResult buildPartial() {
            FsUploadChunkResult result = new FsUploadChunkResult(this);
            // With no bits set, the new message keeps its zero fields, so the copy step is
            // skipped.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        private void buildPartial0(FsUploadChunkResult result) {
            // Copies only the fields whose bit is set. Example: after only setNextIndex(5),
            // bitField0_ is 0x4, so nextIndex_ becomes 5 and the other three stay 0.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.received_ = received_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.receivedBytes_ = receivedBytes_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.nextIndex_ = nextIndex_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.nextOffset_ = nextOffset_;
            }
        }

        @Override
        public FsUploadChunkResult.Builder mergeFrom(
                Message other) {
            // Messages of the same type take the direct field-by-field path. Any other Message
            // goes through the descriptor-based superclass merge.
            if (other instanceof FsUploadChunkResult) {
                return mergeFrom((FsUploadChunkResult) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public FsUploadChunkResult.Builder mergeFrom(FsUploadChunkResult other) {
            // The default instance holds only zeros and no unknown fields, so merging it is
            // skipped by identity check.
            if (other == FsUploadChunkResult.getDefaultInstance()) return this;
            // Only nonzero values overwrite. Merging a message whose received is 0 leaves this
            // builder's received untouched, so a merge can never reset a field to zero;
            // clearReceived does that.
            if (other.getReceived() != 0) {
                setReceived(other.getReceived());
            }
            if (other.getReceivedBytes() != 0L) {
                setReceivedBytes(other.getReceivedBytes());
            }
            if (other.getNextIndex() != 0) {
                setNextIndex(other.getNextIndex());
            }
            if (other.getNextOffset() != 0L) {
                setNextOffset(other.getNextOffset());
            }
            // Unknown fields are combined with the builder's existing ones, not replaced.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public FsUploadChunkResult.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected up front, before any byte is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // A tag packs field number and wire type as number * 8 + type. All four fields
                    // use varint type 0, so field 1 arrives as tag 8, field 2 as 16, field 3 as 24
                    // and field 4 as 32.
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag returns 0 at end of input, which ends the loop normally.
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // If a field number appears twice, the later read overwrites the
                            // earlier value, so the last occurrence wins.
                            received_ = input.readInt32();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 16: {
                            receivedBytes_ = input.readInt64();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 24: {
                            nextIndex_ = input.readInt32();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 24
                        case 32: {
                            nextOffset_ = input.readInt64();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        // Any other tag is kept as an unknown field, including a known field
                        // number sent with another wire type (field 1 as tag 10, for instance).
                        // parseUnknownField returns false only for an end-group tag, which also
                        // stops the loop.
                        default: {
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // unwrapIOException rethrows the underlying IOException when the parse error only
                // wrapped one, so a stream failure reaches the caller as such.
                throw e.unwrapIOException();
            } finally {
                // Runs even on failure, so fields read before the error stay in the builder and
                // the change is reported.
                onChanged();
            } // finally
            return this;
        }

        /**
         * One presence bit per field: 0x1 received, 0x2 receivedBytes, 0x4 nextIndex, 0x8
         * nextOffset. buildPartial reads it to decide what to copy.
         */
        private int bitField0_;

        /**
         * The builder keeps its own copy of each value, separate from the message's field, until
         * buildPartial0 copies it across.
         */
        private int received_;

        /**
         * <code>int32 received = 1;</code>
         *
         * @return The received.
         */
        @Override
        public int getReceived() {
            return received_;
        }

        /**
         * <code>int32 received = 1;</code>
         *
         * @param value The received to set.
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder setReceived(int value) {

            received_ = value;
            // The bit is set even for 0, so buildPartial copies the value. Since 0 is the default,
            // the message ends up as if the field were never set.
            bitField0_ |= 0x00000001;
            // onChanged tells a parent builder, if there is one, that this builder was edited.
            onChanged();
            return this;
        }

        /**
         * <code>int32 received = 1;</code>
         *
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder clearReceived() {
            // Clearing the bit and the value together keeps buildPartial from copying this field.
            bitField0_ = (bitField0_ & ~0x00000001);
            received_ = 0;
            onChanged();
            return this;
        }

        private long receivedBytes_;

        /**
         * <code>int64 received_bytes = 2;</code>
         *
         * @return The receivedBytes.
         */
        @Override
        public long getReceivedBytes() {
            return receivedBytes_;
        }

        /**
         * <code>int64 received_bytes = 2;</code>
         *
         * @param value The receivedBytes to set.
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder setReceivedBytes(long value) {

            receivedBytes_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>int64 received_bytes = 2;</code>
         *
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder clearReceivedBytes() {
            bitField0_ = (bitField0_ & ~0x00000002);
            receivedBytes_ = 0L;
            onChanged();
            return this;
        }

        private int nextIndex_;

        /**
         * <code>int32 next_index = 3;</code>
         *
         * @return The nextIndex.
         */
        @Override
        public int getNextIndex() {
            return nextIndex_;
        }

        /**
         * <code>int32 next_index = 3;</code>
         *
         * @param value The nextIndex to set.
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder setNextIndex(int value) {

            nextIndex_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <code>int32 next_index = 3;</code>
         *
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder clearNextIndex() {
            bitField0_ = (bitField0_ & ~0x00000004);
            nextIndex_ = 0;
            onChanged();
            return this;
        }

        private long nextOffset_;

        /**
         * <code>int64 next_offset = 4;</code>
         *
         * @return The nextOffset.
         */
        @Override
        public long getNextOffset() {
            return nextOffset_;
        }

        /**
         * <code>int64 next_offset = 4;</code>
         *
         * @param value The nextOffset to set.
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder setNextOffset(long value) {

            nextOffset_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>int64 next_offset = 4;</code>
         *
         * @return This builder for chaining.
         */
        public FsUploadChunkResult.Builder clearNextOffset() {
            bitField0_ = (bitField0_ & ~0x00000008);
            nextOffset_ = 0L;
            onChanged();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:fendarel.protocol.FsUploadChunkResult)
    }

    // @@protoc_insertion_point(class_scope:fendarel.protocol.FsUploadChunkResult)
    private static final FsUploadChunkResult DEFAULT_INSTANCE;

    static {
        // Shared empty message with every field zero. newBuilder, toBuilder and mergeFrom compare
        // against this exact object by identity, so only this instance takes their shortcuts.
        DEFAULT_INSTANCE = new FsUploadChunkResult();
    }

    public static FsUploadChunkResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<FsUploadChunkResult>
            PARSER = new AbstractParser<FsUploadChunkResult>() {
        @Override
        public FsUploadChunkResult parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse call gets its own builder, so concurrent parses share no mutable state
            // through PARSER.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Each failure path attaches the fields read so far as the unfinished message, so
                // a caller can inspect what was parsed before the error.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Plain I/O errors are wrapped as well, so parsePartialFrom throws only
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // Returns the partially built message without an initialization check. The parse
            // methods of AbstractParser apply that check themselves.
            return builder.buildPartial();
        }
    };

    /**
     * Returns the same parser object as getParserForType, and that one instance serves all
     * callers.
     */
    public static Parser<FsUploadChunkResult> parser() {
        return PARSER;
    }

    @Override
    public Parser<FsUploadChunkResult> getParserForType() {
        return PARSER;
    }

    @Override
    public FsUploadChunkResult getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}

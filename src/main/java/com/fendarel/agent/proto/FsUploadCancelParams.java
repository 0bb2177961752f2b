/*
 * Holds one optional upload_id Uuid (field 1) as a protobuf message whose presence is tracked by
 * bit 0 of bitField0_ rather than by whether the value is null. Values are assembled in the nested
 * Builder, which stores the Uuid either as a plain message or in a lazily created
 * SingleFieldBuilder, and buildPartial copies that into a new message. Parsing runs through
 * PARSER, which drives Builder.mergeFrom over a CodedInputStream and attaches whatever was read to
 * any error. Serializing writes field 1 only when its bit is set and then the unknown fields, and
 * the size and hash are cached after the first computation.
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
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.FsUploadCancelParams}
 */
public final class FsUploadCancelParams extends GeneratedMessage implements FsUploadCancelParamsOrBuilder {
private static final long serialVersionUID = 0L;
/**
 * Only bit 0 is used, and it marks upload_id as present; on a message it is set only by
 * Builder.buildPartial0.
 */
private int bitField0_;
/**
 * Used by Builder.buildPartial; field values and the presence bit are copied in afterwards by
 * buildPartial0.
 */
private FsUploadCancelParams(GeneratedMessage.Builder<?> builder) {
super(builder);
}
/**
 * Used for DEFAULT_INSTANCE, leaving uploadId_ null and bitField0_ zero so hasUploadId reports
 * false.
 */
private FsUploadCancelParams() {
}
public static final Descriptors.Descriptor getDescriptor() {
return Transfer.internal_static_fendarel_protocol_FsUploadCancelParams_descriptor;
}

@Override
public Descriptors.Descriptor getDescriptorForType() {
return Transfer.internal_static_fendarel_protocol_FsUploadCancelParams_descriptor;
}

@Override
protected FieldAccessorTable internalGetFieldAccessorTable() {
return Transfer.internal_static_fendarel_protocol_FsUploadCancelParams_fieldAccessorTable.ensureFieldAccessorsInitialized(FsUploadCancelParams.class, FsUploadCancelParams.Builder.class);
}

/**
 * Combined with wire type 2 (length-delimited), this gives the tag (1 << 3) | 2 = 10 that
 * mergeFrom matches.
 */
public static final int UPLOAD_ID_FIELD_NUMBER = 1;
private Uuid uploadId_;

/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
@Override
public boolean hasUploadId() {
// Presence comes from the bit, so a field explicitly set to the default Uuid still counts as
// present.
return ((bitField0_ & 0x00000001) != 0);
}

/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
@Override
public Uuid getUploadId() {
// Never returns null; an unset field reads as the Uuid default instance.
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
 * -1 means not yet computed, 1 means true and 0 means false.
 */
private byte memoizedIsInitialized = -1;
@Override
public final boolean isInitialized() {
byte isInitialized = memoizedIsInitialized;
if (isInitialized == 1) return true;
if (isInitialized == 0) return false;
// The message has no required fields to check, so the result is always true and is cached as 1.
memoizedIsInitialized = 1;
return true;}

@Override
public void writeTo(CodedOutputStream output) throws IOException {
// Whether field 1 is written depends on the bit, not on the value. A Uuid set to its default
// instance still writes a tag byte plus a zero length byte, which is 2 bytes.
if (((bitField0_ & 0x00000001) != 0)) {
output.writeMessage(1, getUploadId());
}
// Unknown fields kept from parsing are written after the known field, so they survive a parse and
// re-serialize round trip.
getUnknownFields().writeTo(output);
}

private int computeSerializedSize_0() {
int size = 0;
if (((bitField0_ & 0x00000001) != 0)) {
size += com.fendarel.agent.shadow.protobuf.CodedOutputStream.computeMessageSize(1, getUploadId());
}
return size;
}

@Override
public int getSerializedSize() {
// memoizedSize starts at -1. The message is not changed after build, so the first computed size
// stays valid.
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
if (obj == this) {return true;}
// Objects of any other type are handed to the superclass comparison.
if (!(obj instanceof FsUploadCancelParams)) {return super.equals(obj);}
FsUploadCancelParams other = (FsUploadCancelParams) obj;

// Presence is compared before value, so an unset field never equals a field set to the default
// Uuid.
if (hasUploadId() != other.hasUploadId()) {return false;}
if (hasUploadId()) {if (!getUploadId().equals(other.getUploadId())) {return false;}}
if (!getUnknownFields().equals(other.getUnknownFields())) {return false;}
return true;}

@Override
public int hashCode() {
// Zero means not yet computed; a hash that happens to equal 0 is recomputed on every call.
if (memoizedHashCode != 0) {
return memoizedHashCode;
}
int hash = 41;
hash = (19 * hash) + getDescriptor().hashCode();
// The field number and value are mixed in only when the field is present, matching how equals
// treats presence.
if (hasUploadId()) {
hash = (37 * hash) + UPLOAD_ID_FIELD_NUMBER;
hash = (53 * hash) + getUploadId().hashCode();
}
hash = (29 * hash) + getUnknownFields().hashCode();
memoizedHashCode = hash;
return hash;
}

/**
 * Every byte-based overload delegates to PARSER. The stream overloads below go through
 * parseWithIOException so that I/O failures surface as IOException.
 */
public static FsUploadCancelParams parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {return PARSER.parseFrom(data);}
public static FsUploadCancelParams parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {return PARSER.parseFrom(data, extensionRegistry);}
public static FsUploadCancelParams parseFrom(ByteString data) throws InvalidProtocolBufferException {return PARSER.parseFrom(data);}
public static FsUploadCancelParams parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {return PARSER.parseFrom(data, extensionRegistry);}
public static FsUploadCancelParams parseFrom(byte[] data) throws InvalidProtocolBufferException {return PARSER.parseFrom(data);}
public static FsUploadCancelParams parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {return PARSER.parseFrom(data, extensionRegistry);}
public static FsUploadCancelParams parseFrom(InputStream input) throws IOException {
return GeneratedMessage.parseWithIOException(PARSER, input);
}

public static FsUploadCancelParams parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
}

/**
 * Reads a varint length prefix first and then parses exactly that many bytes, so several messages
 * can share one stream.
 */
public static FsUploadCancelParams parseDelimitedFrom(InputStream input) throws IOException {
return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
}

public static FsUploadCancelParams parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
}

public static FsUploadCancelParams parseFrom(CodedInputStream input) throws IOException {
return GeneratedMessage.parseWithIOException(PARSER, input);
}

public static FsUploadCancelParams parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
}

@Override
public Builder newBuilderForType() {return newBuilder();}
/**
 * DEFAULT_INSTANCE.toBuilder yields an empty Builder, so every new builder starts with no field
 * set.
 */
public static Builder newBuilder() {return DEFAULT_INSTANCE.toBuilder();}
public static Builder newBuilder(FsUploadCancelParams prototype) {return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);}
@Override
public Builder toBuilder() {return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);}

@Override
protected Builder newBuilderForType(AbstractMessage.BuilderParent parent) {
// A builder with a parent reports its changes to that parent through onChanged, for use when this
// message is nested in another builder.
Builder builder = new Builder(parent);
return builder;
}

/**
 * Protobuf type {@code fendarel.protocol.FsUploadCancelParams}
 */
public static final class Builder extends GeneratedMessage.Builder<Builder> implements FsUploadCancelParamsOrBuilder {
public static final Descriptors.Descriptor getDescriptor() {
return Transfer.internal_static_fendarel_protocol_FsUploadCancelParams_descriptor;
}

@Override
protected FieldAccessorTable internalGetFieldAccessorTable() {
return Transfer.internal_static_fendarel_protocol_FsUploadCancelParams_fieldAccessorTable.ensureFieldAccessorsInitialized(FsUploadCancelParams.class, FsUploadCancelParams.Builder.class);
}

private Builder() {
maybeForceBuilderInitialization();
}

private Builder(AbstractMessage.BuilderParent parent) {
super(parent);
maybeForceBuilderInitialization();
}
private void maybeForceBuilderInitialization() {
// When the library flag is on, the nested Uuid builder is created up front instead of on first
// use.
if (GeneratedMessage.alwaysUseFieldBuilders) {
internalGetUploadIdFieldBuilder();
}
}
@Override
public Builder clear() {
super.clear();
bitField0_ = 0;
uploadId_ = null;
// The nested builder is disposed so that it stops reporting changes to this builder.
if (uploadIdBuilder_ != null) {
uploadIdBuilder_.dispose();
uploadIdBuilder_ = null;
}
return this;
}

@Override
public Descriptors.Descriptor getDescriptorForType() {
return Transfer.internal_static_fendarel_protocol_FsUploadCancelParams_descriptor;
}

@Override
public FsUploadCancelParams getDefaultInstanceForType() {
return FsUploadCancelParams.getDefaultInstance();
}

@Override
public FsUploadCancelParams build() {
FsUploadCancelParams result = buildPartial();
// isInitialized is always true for this type, so this check never throws here.
if (!result.isInitialized()) {
throw newUninitializedMessageException(result);
}
return result;
}

@Override
public FsUploadCancelParams buildPartial() {
FsUploadCancelParams result = new FsUploadCancelParams(this);
// With no bits set, buildPartial0 is skipped and the result keeps a null uploadId_, which reads as
// absent.
if (bitField0_ != 0) {buildPartial0(result);}
onBuilt();
return result;
}

private void buildPartial0(FsUploadCancelParams result) {
int from_bitField0_ = bitField0_;
int to_bitField0_ = 0;
if (((from_bitField0_ & 0x00000001) != 0)) {
// The value is taken from whichever storage is active; once the field builder exists, uploadId_
// has been nulled.
result.uploadId_ = uploadIdBuilder_ == null
? uploadId_
: uploadIdBuilder_.build();
to_bitField0_ |= 0x00000001;
}
// The bits are ORed in so that any bits already on the result are kept.
result.bitField0_ |= to_bitField0_;
}

@Override
public Builder mergeFrom(Message other) {
if (other instanceof FsUploadCancelParams) {
return mergeFrom((FsUploadCancelParams)other);
}
super.mergeFrom(other);
return this;
}

public Builder mergeFrom(FsUploadCancelParams other) {
// Identity check against the default instance; merging it changes nothing, so no change
// notification is sent.
if (other == FsUploadCancelParams.getDefaultInstance()) return this;
if (other.hasUploadId()) {
// mergeUploadId combines the incoming Uuid with any existing value instead of replacing it.
mergeUploadId(other.getUploadId());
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
public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
// A null registry is rejected before any input is consumed.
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
case 10: {
// readMessage merges into the existing nested builder, so repeated occurrences of field 1 are
// combined, not overwritten.
input.readMessage(internalGetUploadIdFieldBuilder().getBuilder(), extensionRegistry);
bitField0_ |= 0x00000001;
break;
} // case 10
default: {
// parseUnknownField returns false on an end-group tag, which stops parsing at the group boundary.
if (!super.parseUnknownField(input, extensionRegistry, tag)) {
done = true; // was an endgroup tag
}
break;
} // default:
} // switch (tag)
} // while (!done)
} catch (InvalidProtocolBufferException e) {
// If the exception wraps an IOException, that original I/O error is rethrown.
throw e.unwrapIOException();
} finally {
// Runs even when parsing fails, so a parent sees the fields read before the error.
onChanged();
} // finally
return this;
}
/**
 * The builder's own presence bits, separate from those of any message it builds.
 */
private int bitField0_;

private Uuid uploadId_;
/**
 * Once this builder exists it owns the value and uploadId_ is set to null; see
 * internalGetUploadIdFieldBuilder.
 */
private SingleFieldBuilder<Uuid, Uuid.Builder, UuidOrBuilder> uploadIdBuilder_;
/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
@Override
public boolean hasUploadId() {
return ((bitField0_ & 0x00000001) != 0);
}

/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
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
public Builder setUploadId(Uuid.Builder builderForValue) {
if (uploadIdBuilder_ == null) {
// The given builder is built immediately, so later edits to it do not reach this field.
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
// The values are merged only if a non-default value is already present; otherwise the incoming
// Uuid simply replaces the stored value. For example, merging value X into an unset field stores X
// as it is.
if (((bitField0_ & 0x00000001) != 0)
&& uploadId_ != null
&& uploadId_ != Uuid.getDefaultInstance()) {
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
// Clears the bit and both storages so that neither can later supply a stale value.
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
// Asking for the builder marks the field present even if the caller never edits it.
bitField0_ |= 0x00000001;
onChanged();
return internalGetUploadIdFieldBuilder().getBuilder();
}

/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
@Override
public UuidOrBuilder getUploadIdOrBuilder() {
if (uploadIdBuilder_ != null) {
return uploadIdBuilder_.getMessageOrBuilder();
} else {
return uploadId_ == null ? Uuid.getDefaultInstance() : uploadId_;
}
}

/**
 * <code>.fendarel.protocol.Uuid upload_id = 1;</code>
 */
private SingleFieldBuilder<Uuid, Uuid.Builder, UuidOrBuilder> internalGetUploadIdFieldBuilder() {
if (uploadIdBuilder_ == null) {
// The nested builder is seeded with the current value and linked to this builder as its parent.
// Clearing uploadId_ afterwards leaves the nested builder as the only holder of the value.
uploadIdBuilder_ = new SingleFieldBuilder<Uuid, Uuid.Builder, UuidOrBuilder>(getUploadId(), getParentForChildren(), isClean());
uploadId_ = null;
}
return uploadIdBuilder_;
}

}

private static final FsUploadCancelParams DEFAULT_INSTANCE;
static {
// Checks that the protobuf runtime in use is compatible with the version this class expects before
// DEFAULT_INSTANCE is created.
RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4,35,0, "", "FsUploadCancelParams");DEFAULT_INSTANCE = new FsUploadCancelParams();}

public static FsUploadCancelParams getDefaultInstance() {
return DEFAULT_INSTANCE;
}

private static final Parser<FsUploadCancelParams> PARSER = new AbstractParser<FsUploadCancelParams>() {
@Override
public FsUploadCancelParams parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
// Starts from an empty builder, so the parsed fields are the only content of the result.
Builder builder = FsUploadCancelParams.newBuilder();
try {
builder.mergeFrom(input, extensionRegistry);
} catch (InvalidProtocolBufferException e) {
// The fields read before the error are attached as the unfinished message, so a caller can inspect
// partial data.
throw e.setUnfinishedMessage(builder.buildPartial());
} catch (UninitializedMessageException e) {
throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
} catch (IOException e) {
throw new InvalidProtocolBufferException(e)
.setUnfinishedMessage(builder.buildPartial());
}
// buildPartial skips the isInitialized check that build would perform.
return builder.buildPartial();}

};

/**
 * Returns the same shared PARSER used by every parseFrom overload.
 */
public static Parser<FsUploadCancelParams> parser() {
return PARSER;
}

@Override
public Parser<FsUploadCancelParams> getParserForType() {
return PARSER;
}

@Override
public FsUploadCancelParams getDefaultInstanceForType() {
return DEFAULT_INSTANCE;
}

}

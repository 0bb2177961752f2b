package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.Descriptors;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistry;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite;
import com.fendarel.agent.shadow.protobuf.GeneratedFile;
import com.fendarel.agent.shadow.protobuf.GeneratedMessage;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.TimestampProto;

public final class Transfer extends GeneratedFile {
    private Transfer() {}

    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsUploadBeginParams_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsUploadBeginParams_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsUploadBeginResult_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsUploadBeginResult_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsUploadChunkParams_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsUploadChunkParams_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsUploadChunkResult_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsUploadChunkResult_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsUploadFinishParams_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsUploadFinishParams_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsUploadFinishResult_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsUploadFinishResult_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsUploadCancelParams_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsUploadCancelParams_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsDownloadBeginParams_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsDownloadBeginParams_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsDownloadBeginResult_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsDownloadBeginResult_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsDownloadChunkParams_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsDownloadChunkParams_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsDownloadChunkResult_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsDownloadChunkResult_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsRemoteUploadParams_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsRemoteUploadParams_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_fendarel_protocol_FsRemoteUploadResult_descriptor;
    static final GeneratedMessage.FieldAccessorTable internal_static_fendarel_protocol_FsRemoteUploadResult_fieldAccessorTable;
    private static final Descriptors.FileDescriptor descriptor;

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
        registerAllExtensions((ExtensionRegistryLite) extensionRegistry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 35, 0, "", "Transfer");
        String[] descriptorData = {"\n\u0018enderdash/transfer.proto\u0012\u0012enderdash.protocol\u001a\u0016enderdash/common.proto\u001a\u0013enderdash/rpc.proto\u001a\u001fgoogle/protobuf/timestamp.proto\"\u00df\u0002\n\u0013FsUploadBeginParams\u0012\f\n\u0004size\u0018\u0002 \u0001(\u0003\u0012.\n\u0007locator\u0018\u0004 \u0001(\u000b2\u001d.enderdash.protocol.FsLocator\u0012!\n\u0014preferred_chunk_size\u0018\u0006 \u0001(\u0005H\0\u0088\u0001\u0001\u0012\u001a\n\rresume_offset\u0018\u0007 \u0001(\u0003H\u0001\u0088\u0001\u0001\u0012\u0016\n\toverwrite\u0018\b \u0001(\bH\u0002\u0088\u0001\u0001\u00128\n\u0007request\u0018Z \u0001(\u000b2\".enderdash.protocol.RequestOptionsH\u0003\u0088\u0001\u0001B\u0017\n\u0015_preferred_chunk_sizeB\u0010\n\u000e_resume_offsetB\f\n\n_overwriteB\n\n\b_requestJ\u0004\b\u0001\u0010\u0002J\u0004\b\u0003\u0010\u0004J\u0004\b\u0005\u0010\u0006R\u0004pathR\bchecksumR\u0012checksum_algorithm\"\u0081\u0001\n\u0013FsUploadBeginResult\u0012+\n\tupload_id\u0018\u0001 \u0001(\u000b2\u0018.enderdash.protocol.Uuid\u0012\u0012\n\nchunk_size\u0018\u0002 \u0001(\u0005\u0012\u0016\n\u000ereceived_bytes\u0018\u0003 \u0001(\u0003\u0012\u0011\n\tresumable\u0018\u0004 \u0001(\b\"\u0091\u0001\n\u0013FsUploadChunkParams\u0012+\n\tupload_id\u0018\u0001 \u0001(\u000b2\u0018.enderdash.protocol.Uuid\u0012\r\n\u0005index\u0018\u0002 \u0001(\u0005\u0012\f\n\u0004data\u0018\u0003 \u0001(\f\u0012\u0013\n\u0006offset\u0018\u0004 \u0001(\u0003H\0\u0088\u0001\u0001\u0012\u0010\n\bchecksum\u0018\u0005 \u0001(\tB\t\n\u0007_offset\"h\n\u0013FsUploadChunkResult\u0012\u0010\n\breceived\u0018\u0001 \u0001(\u0005\u0012\u0016\n\u000ereceived_bytes\u0018\u0002 \u0001(\u0003\u0012\u0012\n\nnext_index\u0018\u0003 \u0001(\u0005\u0012\u0013\n\u000bnext_offset\u0018\u0004 \u0001(\u0003\"C\n\u0014FsUploadFinishParams\u0012+\n\tupload_id\u0018\u0001 \u0001(\u000b2\u0018.enderdash.protocol.Uuid\"\u0093\u0001\n\u0014FsUploadFinishResult\u00124\n\u0006result\u0018\u0001 \u0001(\u000b2$.enderdash.protocol.OperationOutcomeJ\u0004\b\u0002\u0010\u0003J\u0004\b\u0003\u0010\u0004J\u0004\b\u0004\u0010\u0005R\u000echecksum_matchR\u0012checksum_algorithmR\u000factual_checksum\"C\n\u0014FsUploadCancelParams\u0012+\n\tupload_id\u0018\u0001 \u0001(\u000b2\u0018.enderdash.protocol.Uuid\"\u009d\u0002\n\u0015FsDownloadBeginParams\u0012.\n\u0007locator\u0018\u0002 \u0001(\u000b2\u001d.enderdash.protocol.FsLocator\u0012!\n\u0014preferred_chunk_size\u0018\u0003 \u0001(\u0005H\0\u0088\u0001\u0001\u0012\u001a\n\rresume_offset\u0018\u0004 \u0001(\u0003H\u0001\u0088\u0001\u0001\u00128\n\u0007request\u0018Z \u0001(\u000b2\".enderdash.protocol.RequestOptionsH\u0002\u0088\u0001\u0001B\u0017\n\u0015_preferred_chunk_sizeB\u0010\n\u000e_resume_offsetB\n\n\b_requestJ\u0004\b\u0001\u0010\u0002J\u0004\b\u0005\u0010\u0006R\u0004pathR\u0012checksum_algorithm\"\u00f1\u0001\n\u0015FsDownloadBeginResult\u0012-\n\u000bdownload_id\u0018\u0001 \u0001(\u000b2\u0018.enderdash.protocol.Uuid\u0012\f\n\u0004size\u0018\u0002 \u0001(\u0003\u0012\u0014\n\ftotal_chunks\u0018\u0004 \u0001(\u0005\u0012\u0012\n\nchunk_size\u0018\u0005 \u0001(\u0005\u0012\u0011\n\tresumable\u0018\u0007 \u0001(\b\u00124\n\u0010last_modified_at\u0018\b \u0001(\u000b2\u001a.google.protobuf.TimestampJ\u0004\b\u0003\u0010\u0004J\u0004\b\u0006\u0010\u0007R\bchecksumR\u0012checksum_algorithm\"\u0095\u0001\n\u0015FsDownloadChunkParams\u0012-\n\u000bdownload_id\u0018\u0001 \u0001(\u000b2\u0018.enderdash.protocol.Uuid\u0012\r\n\u0005index\u0018\u0002 \u0001(\u0005\u0012\u0013\n\u0006offset\u0018\u0003 \u0001(\u0003H\0\u0088\u0001\u0001\u0012\u0013\n\u0006length\u0018\u0004 \u0001(\u0005H\u0001\u0088\u0001\u0001B\t\n\u0007_offsetB\t\n\u0007_length\"h\n\u0015FsDownloadChunkResult\u0012\f\n\u0004data\u0018\u0001 \u0001(\f\u0012\r\n\u0005index\u0018\u0002 \u0001(\u0005\u0012\u000e\n\u0006offset\u0018\u0003 \u0001(\u0003\u0012\u0010\n\bcomplete\u0018\u0004 \u0001(\b\u0012\u0010\n\bchecksum\u0018\u0005 \u0001(\t\"\u0088\u0003\n\u0014FsRemoteUploadParams\u0012\u000b\n\u0003url\u0018\u0001 \u0001(\t\u0012\u0016\n\tfile_name\u0018\u0003 \u0001(\tH\0\u0088\u0001\u0001\u0012\u0016\n\toverwrite\u0018\u0004 \u0001(\bH\u0001\u0088\u0001\u0001\u0012\u0015\n\bchecksum\u0018\u0005 \u0001(\tH\u0002\u0088\u0001\u0001\u0012\u001f\n\u0012checksum_algorithm\u0018\u0006 \u0001(\tH\u0003\u0088\u0001\u0001\u0012\u0015\n\bmax_size\u0018\u0007 \u0001(\u0003H\u0004\u0088\u0001\u0001\u0012:\n\u0013destination_locator\u0018\b \u0001(\u000b2\u001d.enderdash.protocol.FsLocator\u00128\n\u0007request\u0018Z \u0001(\u000b2\".enderdash.protocol.RequestOptionsH\u0005\u0088\u0001\u0001B\f\n\n_file_nameB\f\n\n_overwriteB\u000b\n\t_checksumB\u0015\n\u0013_checksum_algorithmB\u000b\n\t_max_sizeB\n\n\b_requestJ\u0004\b\u0002\u0010\u0003R\u000fdestination_dir\"\u00bf\u0001\n\u0014FsRemoteUploadResult\u00124\n\u0006result\u0018\u0001 \u0001(\u000b2$.enderdash.protocol.OperationOutcome\u0012\f\n\u0004path\u0018\u0002 \u0001(\t\u0012\u0011\n\tfile_name\u0018\u0003 \u0001(\t\u0012\f\n\u0004size\u0018\u0004 \u0001(\u0003\u0012\u0010\n\bchecksum\u0018\u0005 \u0001(\t\u0012\u0014\n\fcontent_type\u0018\u0006 \u0001(\t\u0012\u001a\n\u0012checksum_algorithm\u0018\u0007 \u0001(\t2\u00f4\u0005\n\u000fTransferService\u0012e\n\u000bUploadBegin\u0012'.enderdash.protocol.FsUploadBeginParams\u001a'.enderdash.protocol.FsUploadBeginResult\"\u0004\u0088\u00b5\u0018(\u0012e\n\u000bUploadChunk\u0012'.enderdash.protocol.FsUploadChunkParams\u001a'.enderdash.protocol.FsUploadChunkResult\"\u0004\u0088\u00b5\u0018)\u0012h\n\fUploadFinish\u0012(.enderdash.protocol.FsUploadFinishParams\u001a(.enderdash.protocol.FsUploadFinishResult\"\u0004\u0088\u00b5\u0018*\u0012d\n\fUploadCancel\u0012(.enderdash.protocol.FsUploadCancelParams\u001a$.enderdash.protocol.OperationOutcome\"\u0004\u0088\u00b5\u0018+\u0012k\n\rDownloadBegin\u0012).enderdash.protocol.FsDownloadBeginParams\u001a).enderdash.protocol.FsDownloadBeginResult\"\u0004\u0088\u00b5\u0018,\u0012k\n\rDownloadChunk\u0012).enderdash.protocol.FsDownloadChunkParams\u001a).enderdash.protocol.FsDownloadChunkResult\"\u0004\u0088\u00b5\u0018-\u0012i\n\fRemoteUpload\u0012(.enderdash.protocol.FsRemoteUploadParams\u001a(.enderdash.protocol.FsRemoteUploadResult\"\u0005\u0088\u00b5\u0018\u0082\u0001B\u001d\n\u0019com.enderdash.agent.protoP\u0001b\u0006proto3"};
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{Common.getDescriptor(), Rpc.getDescriptor(), TimestampProto.getDescriptor()});
        internal_static_fendarel_protocol_FsUploadBeginParams_descriptor = getDescriptor().getMessageType(0);
        internal_static_fendarel_protocol_FsUploadBeginParams_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsUploadBeginParams_descriptor, new String[]{"Size", "Locator", "PreferredChunkSize", "ResumeOffset", "Overwrite", "Request"});
        internal_static_fendarel_protocol_FsUploadBeginResult_descriptor = getDescriptor().getMessageType(1);
        internal_static_fendarel_protocol_FsUploadBeginResult_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsUploadBeginResult_descriptor, new String[]{"UploadId", "ChunkSize", "ReceivedBytes", "Resumable"});
        internal_static_fendarel_protocol_FsUploadChunkParams_descriptor = getDescriptor().getMessageType(2);
        internal_static_fendarel_protocol_FsUploadChunkParams_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsUploadChunkParams_descriptor, new String[]{"UploadId", "Index", "Data", "Offset", "Checksum"});
        internal_static_fendarel_protocol_FsUploadChunkResult_descriptor = getDescriptor().getMessageType(3);
        internal_static_fendarel_protocol_FsUploadChunkResult_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsUploadChunkResult_descriptor, new String[]{"Received", "ReceivedBytes", "NextIndex", "NextOffset"});
        internal_static_fendarel_protocol_FsUploadFinishParams_descriptor = getDescriptor().getMessageType(4);
        internal_static_fendarel_protocol_FsUploadFinishParams_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsUploadFinishParams_descriptor, new String[]{"UploadId"});
        internal_static_fendarel_protocol_FsUploadFinishResult_descriptor = getDescriptor().getMessageType(5);
        internal_static_fendarel_protocol_FsUploadFinishResult_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsUploadFinishResult_descriptor, new String[]{"Result"});
        internal_static_fendarel_protocol_FsUploadCancelParams_descriptor = getDescriptor().getMessageType(6);
        internal_static_fendarel_protocol_FsUploadCancelParams_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsUploadCancelParams_descriptor, new String[]{"UploadId"});
        internal_static_fendarel_protocol_FsDownloadBeginParams_descriptor = getDescriptor().getMessageType(7);
        internal_static_fendarel_protocol_FsDownloadBeginParams_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsDownloadBeginParams_descriptor, new String[]{"Locator", "PreferredChunkSize", "ResumeOffset", "Request"});
        internal_static_fendarel_protocol_FsDownloadBeginResult_descriptor = getDescriptor().getMessageType(8);
        internal_static_fendarel_protocol_FsDownloadBeginResult_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsDownloadBeginResult_descriptor, new String[]{"DownloadId", "Size", "TotalChunks", "ChunkSize", "Resumable", "LastModifiedAt"});
        internal_static_fendarel_protocol_FsDownloadChunkParams_descriptor = getDescriptor().getMessageType(9);
        internal_static_fendarel_protocol_FsDownloadChunkParams_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsDownloadChunkParams_descriptor, new String[]{"DownloadId", "Index", "Offset", "Length"});
        internal_static_fendarel_protocol_FsDownloadChunkResult_descriptor = getDescriptor().getMessageType(10);
        internal_static_fendarel_protocol_FsDownloadChunkResult_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsDownloadChunkResult_descriptor, new String[]{"Data", "Index", "Offset", "Complete", "Checksum"});
        internal_static_fendarel_protocol_FsRemoteUploadParams_descriptor = getDescriptor().getMessageType(11);
        internal_static_fendarel_protocol_FsRemoteUploadParams_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsRemoteUploadParams_descriptor, new String[]{"Url", "FileName", "Overwrite", "Checksum", "ChecksumAlgorithm", "MaxSize", "DestinationLocator", "Request"});
        internal_static_fendarel_protocol_FsRemoteUploadResult_descriptor = getDescriptor().getMessageType(12);
        internal_static_fendarel_protocol_FsRemoteUploadResult_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_fendarel_protocol_FsRemoteUploadResult_descriptor, new String[]{"Result", "Path", "FileName", "Size", "Checksum", "ContentType", "ChecksumAlgorithm"});
        descriptor.resolveAllFeaturesImmutable();
        Common.getDescriptor();
        Rpc.getDescriptor();
        TimestampProto.getDescriptor();
        ExtensionRegistry registry = ExtensionRegistry.newInstance();
        registry.add(Rpc.rpcAction);
        Descriptors.FileDescriptor.internalUpdateFileDescriptor(descriptor, registry);
    }
}

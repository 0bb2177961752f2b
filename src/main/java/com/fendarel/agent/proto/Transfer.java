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
        java.lang.String[] descriptorData = {
          "\n\027fendarel/transfer.proto\022\021fendarel.prot" +
          "ocol\032\025fendarel/common.proto\032\022fendarel/rp" +
          "c.proto\032\037google/protobuf/timestamp.proto" +
          "\"\335\002\n\023FsUploadBeginParams\022\014\n\004size\030\002 \001(\003\022-" +
          "\n\007locator\030\004 \001(\0132\034.fendarel.protocol.FsLo" +
          "cator\022!\n\024preferred_chunk_size\030\006 \001(\005H\000\210\001\001" +
          "\022\032\n\rresume_offset\030\007 \001(\003H\001\210\001\001\022\026\n\toverwrit" +
          "e\030\010 \001(\010H\002\210\001\001\0227\n\007request\030Z \001(\0132!.fendarel" +
          ".protocol.RequestOptionsH\003\210\001\001B\027\n\025_prefer" +
          "red_chunk_sizeB\020\n\016_resume_offsetB\014\n\n_ove" +
          "rwriteB\n\n\010_requestJ\004\010\001\020\002J\004\010\003\020\004J\004\010\005\020\006R\004pa" +
          "thR\010checksumR\022checksum_algorithm\"\200\001\n\023FsU" +
          "ploadBeginResult\022*\n\tupload_id\030\001 \001(\0132\027.fe" +
          "ndarel.protocol.Uuid\022\022\n\nchunk_size\030\002 \001(\005" +
          "\022\026\n\016received_bytes\030\003 \001(\003\022\021\n\tresumable\030\004 " +
          "\001(\010\"\220\001\n\023FsUploadChunkParams\022*\n\tupload_id" +
          "\030\001 \001(\0132\027.fendarel.protocol.Uuid\022\r\n\005index" +
          "\030\002 \001(\005\022\014\n\004data\030\003 \001(\014\022\023\n\006offset\030\004 \001(\003H\000\210\001" +
          "\001\022\020\n\010checksum\030\005 \001(\tB\t\n\007_offset\"h\n\023FsUplo" +
          "adChunkResult\022\020\n\010received\030\001 \001(\005\022\026\n\016recei" +
          "ved_bytes\030\002 \001(\003\022\022\n\nnext_index\030\003 \001(\005\022\023\n\013n" +
          "ext_offset\030\004 \001(\003\"B\n\024FsUploadFinishParams" +
          "\022*\n\tupload_id\030\001 \001(\0132\027.fendarel.protocol." +
          "Uuid\"\222\001\n\024FsUploadFinishResult\0223\n\006result\030" +
          "\001 \001(\0132#.fendarel.protocol.OperationOutco" +
          "meJ\004\010\002\020\003J\004\010\003\020\004J\004\010\004\020\005R\016checksum_matchR\022ch" +
          "ecksum_algorithmR\017actual_checksum\"B\n\024FsU" +
          "ploadCancelParams\022*\n\tupload_id\030\001 \001(\0132\027.f" +
          "endarel.protocol.Uuid\"\233\002\n\025FsDownloadBegi" +
          "nParams\022-\n\007locator\030\002 \001(\0132\034.fendarel.prot" +
          "ocol.FsLocator\022!\n\024preferred_chunk_size\030\003" +
          " \001(\005H\000\210\001\001\022\032\n\rresume_offset\030\004 \001(\003H\001\210\001\001\0227\n" +
          "\007request\030Z \001(\0132!.fendarel.protocol.Reque" +
          "stOptionsH\002\210\001\001B\027\n\025_preferred_chunk_sizeB" +
          "\020\n\016_resume_offsetB\n\n\010_requestJ\004\010\001\020\002J\004\010\005\020" +
          "\006R\004pathR\022checksum_algorithm\"\360\001\n\025FsDownlo" +
          "adBeginResult\022,\n\013download_id\030\001 \001(\0132\027.fen" +
          "darel.protocol.Uuid\022\014\n\004size\030\002 \001(\003\022\024\n\014tot" +
          "al_chunks\030\004 \001(\005\022\022\n\nchunk_size\030\005 \001(\005\022\021\n\tr" +
          "esumable\030\007 \001(\010\0224\n\020last_modified_at\030\010 \001(\013" +
          "2\032.google.protobuf.TimestampJ\004\010\003\020\004J\004\010\006\020\007" +
          "R\010checksumR\022checksum_algorithm\"\224\001\n\025FsDow" +
          "nloadChunkParams\022,\n\013download_id\030\001 \001(\0132\027." +
          "fendarel.protocol.Uuid\022\r\n\005index\030\002 \001(\005\022\023\n" +
          "\006offset\030\003 \001(\003H\000\210\001\001\022\023\n\006length\030\004 \001(\005H\001\210\001\001B" +
          "\t\n\007_offsetB\t\n\007_length\"h\n\025FsDownloadChunk" +
          "Result\022\014\n\004data\030\001 \001(\014\022\r\n\005index\030\002 \001(\005\022\016\n\006o" +
          "ffset\030\003 \001(\003\022\020\n\010complete\030\004 \001(\010\022\020\n\010checksu" +
          "m\030\005 \001(\t\"\206\003\n\024FsRemoteUploadParams\022\013\n\003url\030" +
          "\001 \001(\t\022\026\n\tfile_name\030\003 \001(\tH\000\210\001\001\022\026\n\toverwri" +
          "te\030\004 \001(\010H\001\210\001\001\022\025\n\010checksum\030\005 \001(\tH\002\210\001\001\022\037\n\022" +
          "checksum_algorithm\030\006 \001(\tH\003\210\001\001\022\025\n\010max_siz" +
          "e\030\007 \001(\003H\004\210\001\001\0229\n\023destination_locator\030\010 \001(" +
          "\0132\034.fendarel.protocol.FsLocator\0227\n\007reque" +
          "st\030Z \001(\0132!.fendarel.protocol.RequestOpti" +
          "onsH\005\210\001\001B\014\n\n_file_nameB\014\n\n_overwriteB\013\n\t" +
          "_checksumB\025\n\023_checksum_algorithmB\013\n\t_max" +
          "_sizeB\n\n\010_requestJ\004\010\002\020\003R\017destination_dir" +
          "\"\276\001\n\024FsRemoteUploadResult\0223\n\006result\030\001 \001(" +
          "\0132#.fendarel.protocol.OperationOutcome\022\014" +
          "\n\004path\030\002 \001(\t\022\021\n\tfile_name\030\003 \001(\t\022\014\n\004size\030" +
          "\004 \001(\003\022\020\n\010checksum\030\005 \001(\t\022\024\n\014content_type\030" +
          "\006 \001(\t\022\032\n\022checksum_algorithm\030\007 \001(\t2\346\005\n\017Tr" +
          "ansferService\022c\n\013UploadBegin\022&.fendarel." +
          "protocol.FsUploadBeginParams\032&.fendarel." +
          "protocol.FsUploadBeginResult\"\004\210\265\030(\022c\n\013Up" +
          "loadChunk\022&.fendarel.protocol.FsUploadCh" +
          "unkParams\032&.fendarel.protocol.FsUploadCh" +
          "unkResult\"\004\210\265\030)\022f\n\014UploadFinish\022\'.fendar" +
          "el.protocol.FsUploadFinishParams\032\'.fenda" +
          "rel.protocol.FsUploadFinishResult\"\004\210\265\030*\022" +
          "b\n\014UploadCancel\022\'.fendarel.protocol.FsUp" +
          "loadCancelParams\032#.fendarel.protocol.Ope" +
          "rationOutcome\"\004\210\265\030+\022i\n\rDownloadBegin\022(.f" +
          "endarel.protocol.FsDownloadBeginParams\032(" +
          ".fendarel.protocol.FsDownloadBeginResult" +
          "\"\004\210\265\030,\022i\n\rDownloadChunk\022(.fendarel.proto" +
          "col.FsDownloadChunkParams\032(.fendarel.pro" +
          "tocol.FsDownloadChunkResult\"\004\210\265\030-\022g\n\014Rem" +
          "oteUpload\022\'.fendarel.protocol.FsRemoteUp" +
          "loadParams\032\'.fendarel.protocol.FsRemoteU" +
          "ploadResult\"\005\210\265\030\202\001B\034\n\030com.fendarel.agent" +
          ".protoP\001b\006proto3"
        };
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

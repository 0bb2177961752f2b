package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object TransferServiceRpc {
    const val SERVICE_NAME = "fendarel.protocol.TransferService"
    val METHOD_UPLOAD_BEGIN = RpcMethodDescriptor.create(Transfer.getDescriptor().findServiceByName("TransferService"), "UploadBegin", FsUploadBeginParams.getDefaultInstance(), FsUploadBeginResult.getDefaultInstance())
    val METHOD_UPLOAD_CHUNK = RpcMethodDescriptor.create(Transfer.getDescriptor().findServiceByName("TransferService"), "UploadChunk", FsUploadChunkParams.getDefaultInstance(), FsUploadChunkResult.getDefaultInstance())
    val METHOD_UPLOAD_FINISH = RpcMethodDescriptor.create(Transfer.getDescriptor().findServiceByName("TransferService"), "UploadFinish", FsUploadFinishParams.getDefaultInstance(), FsUploadFinishResult.getDefaultInstance())
    val METHOD_UPLOAD_CANCEL = RpcMethodDescriptor.create(Transfer.getDescriptor().findServiceByName("TransferService"), "UploadCancel", FsUploadCancelParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())
    val METHOD_DOWNLOAD_BEGIN = RpcMethodDescriptor.create(Transfer.getDescriptor().findServiceByName("TransferService"), "DownloadBegin", FsDownloadBeginParams.getDefaultInstance(), FsDownloadBeginResult.getDefaultInstance())
    val METHOD_DOWNLOAD_CHUNK = RpcMethodDescriptor.create(Transfer.getDescriptor().findServiceByName("TransferService"), "DownloadChunk", FsDownloadChunkParams.getDefaultInstance(), FsDownloadChunkResult.getDefaultInstance())
    val METHOD_REMOTE_UPLOAD = RpcMethodDescriptor.create(Transfer.getDescriptor().findServiceByName("TransferService"), "RemoteUpload", FsRemoteUploadParams.getDefaultInstance(), FsRemoteUploadResult.getDefaultInstance())

    fun newStub(transport: RpcClientTransport): TransferServiceStub = TransferServiceStub(transport)

    interface AsyncService {
        suspend fun uploadBegin(context: RpcInvocationContext, request: FsUploadBeginParams): FsUploadBeginResult?
        suspend fun uploadChunk(context: RpcInvocationContext, request: FsUploadChunkParams): FsUploadChunkResult?
        suspend fun uploadFinish(context: RpcInvocationContext, request: FsUploadFinishParams): FsUploadFinishResult?
        suspend fun uploadCancel(context: RpcInvocationContext, request: FsUploadCancelParams): OperationOutcome?
        suspend fun downloadBegin(context: RpcInvocationContext, request: FsDownloadBeginParams): FsDownloadBeginResult?
        suspend fun downloadChunk(context: RpcInvocationContext, request: FsDownloadChunkParams): FsDownloadChunkResult?
        suspend fun remoteUpload(context: RpcInvocationContext, request: FsRemoteUploadParams): FsRemoteUploadResult?
    }

    abstract class TransferServiceImplBase : RpcBindableService, AsyncService {
        override suspend fun uploadBegin(context: RpcInvocationContext, request: FsUploadBeginParams): FsUploadBeginResult? =
            RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_BEGIN)
        override suspend fun uploadChunk(context: RpcInvocationContext, request: FsUploadChunkParams): FsUploadChunkResult? =
            RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_CHUNK)
        override suspend fun uploadFinish(context: RpcInvocationContext, request: FsUploadFinishParams): FsUploadFinishResult? =
            RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_FINISH)
        override suspend fun uploadCancel(context: RpcInvocationContext, request: FsUploadCancelParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_CANCEL)
        override suspend fun downloadBegin(context: RpcInvocationContext, request: FsDownloadBeginParams): FsDownloadBeginResult? =
            RpcServerCalls.unimplementedUnary(METHOD_DOWNLOAD_BEGIN)
        override suspend fun downloadChunk(context: RpcInvocationContext, request: FsDownloadChunkParams): FsDownloadChunkResult? =
            RpcServerCalls.unimplementedUnary(METHOD_DOWNLOAD_CHUNK)
        override suspend fun remoteUpload(context: RpcInvocationContext, request: FsRemoteUploadParams): FsRemoteUploadResult? =
            RpcServerCalls.unimplementedUnary(METHOD_REMOTE_UPLOAD)

        final override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME)
            .addUnary(METHOD_UPLOAD_BEGIN) { context, request -> uploadBegin(context, request as FsUploadBeginParams) }
            .addUnary(METHOD_UPLOAD_CHUNK) { context, request -> uploadChunk(context, request as FsUploadChunkParams) }
            .addUnary(METHOD_UPLOAD_FINISH) { context, request -> uploadFinish(context, request as FsUploadFinishParams) }
            .addUnary(METHOD_UPLOAD_CANCEL) { context, request -> uploadCancel(context, request as FsUploadCancelParams) }
            .addUnary(METHOD_DOWNLOAD_BEGIN) { context, request -> downloadBegin(context, request as FsDownloadBeginParams) }
            .addUnary(METHOD_DOWNLOAD_CHUNK) { context, request -> downloadChunk(context, request as FsDownloadChunkParams) }
            .addUnary(METHOD_REMOTE_UPLOAD) { context, request -> remoteUpload(context, request as FsRemoteUploadParams) }
            .build()
    }

    class TransferServiceStub(private val transport: RpcClientTransport) {
        suspend fun uploadBegin(request: FsUploadBeginParams): FsUploadBeginResult? =
            uploadBegin(request, RpcCallOptions.DEFAULT)
        suspend fun uploadBegin(request: FsUploadBeginParams, options: RpcCallOptions): FsUploadBeginResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_UPLOAD_BEGIN, request, options)
        suspend fun uploadChunk(request: FsUploadChunkParams): FsUploadChunkResult? =
            uploadChunk(request, RpcCallOptions.DEFAULT)
        suspend fun uploadChunk(request: FsUploadChunkParams, options: RpcCallOptions): FsUploadChunkResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_UPLOAD_CHUNK, request, options)
        suspend fun uploadFinish(request: FsUploadFinishParams): FsUploadFinishResult? =
            uploadFinish(request, RpcCallOptions.DEFAULT)
        suspend fun uploadFinish(request: FsUploadFinishParams, options: RpcCallOptions): FsUploadFinishResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_UPLOAD_FINISH, request, options)
        suspend fun uploadCancel(request: FsUploadCancelParams): OperationOutcome? =
            uploadCancel(request, RpcCallOptions.DEFAULT)
        suspend fun uploadCancel(request: FsUploadCancelParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_UPLOAD_CANCEL, request, options)
        suspend fun downloadBegin(request: FsDownloadBeginParams): FsDownloadBeginResult? =
            downloadBegin(request, RpcCallOptions.DEFAULT)
        suspend fun downloadBegin(request: FsDownloadBeginParams, options: RpcCallOptions): FsDownloadBeginResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_DOWNLOAD_BEGIN, request, options)
        suspend fun downloadChunk(request: FsDownloadChunkParams): FsDownloadChunkResult? =
            downloadChunk(request, RpcCallOptions.DEFAULT)
        suspend fun downloadChunk(request: FsDownloadChunkParams, options: RpcCallOptions): FsDownloadChunkResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_DOWNLOAD_CHUNK, request, options)
        suspend fun remoteUpload(request: FsRemoteUploadParams): FsRemoteUploadResult? =
            remoteUpload(request, RpcCallOptions.DEFAULT)
        suspend fun remoteUpload(request: FsRemoteUploadParams, options: RpcCallOptions): FsRemoteUploadResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_REMOTE_UPLOAD, request, options)
    }
}

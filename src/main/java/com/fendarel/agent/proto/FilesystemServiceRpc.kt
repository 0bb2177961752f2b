/*
 * Declares the filesystem service's RPC contract: twelve method descriptors from the Filesystem
 * proto descriptor, an AsyncService interface, an abstract base that binds every method, and a
 * client stub. A server subclasses FilesystemServiceImplBase, overrides the methods it serves and
 * hands the object to a dispatcher, which takes the routing from bindService. A client gets a stub
 * from newStub, and each stub call goes through RpcClientCalls.asyncUnaryCall with the same
 * descriptor the server bound, so both ends agree on message types.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object FilesystemServiceRpc {
    /**
     * Full name used to register the handlers; the descriptors separately look up the short name
     * "FilesystemService" in the proto file, so a rename must change both.
     */
    const val SERVICE_NAME = "fendarel.protocol.FilesystemService"
    /**
     * Watch takes FsListSubscribeParams and streams FsListEvent, while WatchFile takes
     * FsReadParams and streams FsReadEvent. These two are the only streaming methods here; all the
     * others are unary.
     */
    val METHOD_WATCH = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Watch", FsListSubscribeParams.getDefaultInstance(), FsListEvent.getDefaultInstance())
    val METHOD_WATCH_FILE = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "WatchFile", FsReadParams.getDefaultInstance(), FsReadEvent.getDefaultInstance())
    /**
     * Write, Delete, Mkdir, Rename, Move and Copy all answer with the shared OperationOutcome
     * message, so a client reads their results the same way. Only Hash, Zip, Unzip and Search have
     * their own result types.
     */
    val METHOD_WRITE = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Write", FsWriteParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())
    val METHOD_DELETE = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Delete", FsDeleteParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())
    val METHOD_MKDIR = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Mkdir", FsMkdirParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())
    val METHOD_RENAME = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Rename", FsRenameParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())
    val METHOD_HASH = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Hash", FsHashParams.getDefaultInstance(), FsHashResult.getDefaultInstance())
    val METHOD_ZIP = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Zip", FsZipParams.getDefaultInstance(), FsZipResult.getDefaultInstance())
    val METHOD_UNZIP = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Unzip", FsUnzipParams.getDefaultInstance(), FsUnzipResult.getDefaultInstance())
    val METHOD_MOVE = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Move", FsMoveParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())
    val METHOD_COPY = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Copy", FsCopyParams.getDefaultInstance(), OperationOutcome.getDefaultInstance())
    /**
     * Search answers with a FileEntryList instead of a search-specific result message.
     */
    val METHOD_SEARCH = RpcMethodDescriptor.create(Filesystem.getDescriptor().findServiceByName("FilesystemService"), "Search", FsSearchParams.getDefaultInstance(), FileEntryList.getDefaultInstance())

    /**
     * The returned stub keeps nothing but the transport it is given.
     */
    fun newStub(transport: RpcClientTransport): FilesystemServiceStub = FilesystemServiceStub(transport)

    /**
     * Server-side contract: the two watch methods push events through the stream they receive and
     * return nothing, while the ten unary methods suspend and return a nullable result.
     */
    interface AsyncService {
        fun watch(context: RpcInvocationContext, request: FsListSubscribeParams, stream: RpcServerStream<FsListEvent>)
        fun watchFile(context: RpcInvocationContext, request: FsReadParams, stream: RpcServerStream<FsReadEvent>)
        // Because the binding lambdas call these suspend functions, addUnary must accept a
        // suspending handler, whereas addServerStreaming lambdas call plain functions.
        suspend fun write(context: RpcInvocationContext, request: FsWriteParams): OperationOutcome?
        suspend fun delete(context: RpcInvocationContext, request: FsDeleteParams): OperationOutcome?
        suspend fun mkdir(context: RpcInvocationContext, request: FsMkdirParams): OperationOutcome?
        suspend fun rename(context: RpcInvocationContext, request: FsRenameParams): OperationOutcome?
        suspend fun hash(context: RpcInvocationContext, request: FsHashParams): FsHashResult?
        suspend fun zip(context: RpcInvocationContext, request: FsZipParams): FsZipResult?
        suspend fun unzip(context: RpcInvocationContext, request: FsUnzipParams): FsUnzipResult?
        suspend fun move(context: RpcInvocationContext, request: FsMoveParams): OperationOutcome?
        suspend fun copy(context: RpcInvocationContext, request: FsCopyParams): OperationOutcome?
        suspend fun search(context: RpcInvocationContext, request: FsSearchParams): FileEntryList?
    }

    /**
     * Base for a server implementation: every method defaults to an RpcServerCalls.unimplemented
     * call carrying its own descriptor, and a subclass overrides the methods it serves.
     */
    abstract class FilesystemServiceImplBase : RpcBindableService, AsyncService {
        /**
         * Streaming defaults pass the stream along with the descriptor; unary defaults pass only
         * the descriptor and return whatever unimplementedUnary returns.
         */
        override fun watch(context: RpcInvocationContext, request: FsListSubscribeParams, stream: RpcServerStream<FsListEvent>) =
            RpcServerCalls.unimplementedStreaming(METHOD_WATCH, stream)
        override fun watchFile(context: RpcInvocationContext, request: FsReadParams, stream: RpcServerStream<FsReadEvent>) =
            RpcServerCalls.unimplementedStreaming(METHOD_WATCH_FILE, stream)
        override suspend fun write(context: RpcInvocationContext, request: FsWriteParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_WRITE)
        override suspend fun delete(context: RpcInvocationContext, request: FsDeleteParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_DELETE)
        override suspend fun mkdir(context: RpcInvocationContext, request: FsMkdirParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_MKDIR)
        override suspend fun rename(context: RpcInvocationContext, request: FsRenameParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_RENAME)
        override suspend fun hash(context: RpcInvocationContext, request: FsHashParams): FsHashResult? =
            RpcServerCalls.unimplementedUnary(METHOD_HASH)
        override suspend fun zip(context: RpcInvocationContext, request: FsZipParams): FsZipResult? =
            RpcServerCalls.unimplementedUnary(METHOD_ZIP)
        override suspend fun unzip(context: RpcInvocationContext, request: FsUnzipParams): FsUnzipResult? =
            RpcServerCalls.unimplementedUnary(METHOD_UNZIP)
        override suspend fun move(context: RpcInvocationContext, request: FsMoveParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_MOVE)
        override suspend fun copy(context: RpcInvocationContext, request: FsCopyParams): OperationOutcome? =
            RpcServerCalls.unimplementedUnary(METHOD_COPY)
        override suspend fun search(context: RpcInvocationContext, request: FsSearchParams): FileEntryList? =
            RpcServerCalls.unimplementedUnary(METHOD_SEARCH)

        /**
         * Final, so subclasses change handlers but not routing. Registers twelve handlers under
         * SERVICE_NAME: addServerStreaming for Watch and WatchFile, addUnary for the other ten.
         * Each lambda casts the untyped request to its method's params type, which throws
         * ClassCastException if another message type arrives, so a descriptor must be paired with
         * the handler of the matching type.
         */
        final override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME)
            .addServerStreaming(METHOD_WATCH) { context, request, stream -> watch(context, request as FsListSubscribeParams, stream) }
            .addServerStreaming(METHOD_WATCH_FILE) { context, request, stream -> watchFile(context, request as FsReadParams, stream) }
            .addUnary(METHOD_WRITE) { context, request -> write(context, request as FsWriteParams) }
            .addUnary(METHOD_DELETE) { context, request -> delete(context, request as FsDeleteParams) }
            .addUnary(METHOD_MKDIR) { context, request -> mkdir(context, request as FsMkdirParams) }
            .addUnary(METHOD_RENAME) { context, request -> rename(context, request as FsRenameParams) }
            .addUnary(METHOD_HASH) { context, request -> hash(context, request as FsHashParams) }
            .addUnary(METHOD_ZIP) { context, request -> zip(context, request as FsZipParams) }
            .addUnary(METHOD_UNZIP) { context, request -> unzip(context, request as FsUnzipParams) }
            .addUnary(METHOD_MOVE) { context, request -> move(context, request as FsMoveParams) }
            .addUnary(METHOD_COPY) { context, request -> copy(context, request as FsCopyParams) }
            .addUnary(METHOD_SEARCH) { context, request -> search(context, request as FsSearchParams) }
            .build()
    }

    /**
     * Client side, with calls for the ten unary methods only, each as a pair of overloads.
     */
    class FilesystemServiceStub(private val transport: RpcClientTransport) {
        /**
         * Each short overload forwards to the long one with RpcCallOptions.DEFAULT, so every
         * default call goes through the overload that takes options.
         */
        suspend fun write(request: FsWriteParams): OperationOutcome? =
            write(request, RpcCallOptions.DEFAULT)
        /**
         * Sends with the same METHOD_WRITE descriptor the server binds and returns
         * asyncUnaryCall's nullable result directly.
         */
        suspend fun write(request: FsWriteParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_WRITE, request, options)
        suspend fun delete(request: FsDeleteParams): OperationOutcome? =
            delete(request, RpcCallOptions.DEFAULT)
        suspend fun delete(request: FsDeleteParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_DELETE, request, options)
        suspend fun mkdir(request: FsMkdirParams): OperationOutcome? =
            mkdir(request, RpcCallOptions.DEFAULT)
        suspend fun mkdir(request: FsMkdirParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_MKDIR, request, options)
        suspend fun rename(request: FsRenameParams): OperationOutcome? =
            rename(request, RpcCallOptions.DEFAULT)
        suspend fun rename(request: FsRenameParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_RENAME, request, options)
        suspend fun hash(request: FsHashParams): FsHashResult? =
            hash(request, RpcCallOptions.DEFAULT)
        /**
         * FsHashResult comes back as asyncUnaryCall returns it, null included.
         */
        suspend fun hash(request: FsHashParams, options: RpcCallOptions): FsHashResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_HASH, request, options)
        suspend fun zip(request: FsZipParams): FsZipResult? =
            zip(request, RpcCallOptions.DEFAULT)
        suspend fun zip(request: FsZipParams, options: RpcCallOptions): FsZipResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_ZIP, request, options)
        suspend fun unzip(request: FsUnzipParams): FsUnzipResult? =
            unzip(request, RpcCallOptions.DEFAULT)
        suspend fun unzip(request: FsUnzipParams, options: RpcCallOptions): FsUnzipResult? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_UNZIP, request, options)
        suspend fun move(request: FsMoveParams): OperationOutcome? =
            move(request, RpcCallOptions.DEFAULT)
        suspend fun move(request: FsMoveParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_MOVE, request, options)
        suspend fun copy(request: FsCopyParams): OperationOutcome? =
            copy(request, RpcCallOptions.DEFAULT)
        suspend fun copy(request: FsCopyParams, options: RpcCallOptions): OperationOutcome? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_COPY, request, options)
        suspend fun search(request: FsSearchParams): FileEntryList? =
            search(request, RpcCallOptions.DEFAULT)
        /**
         * The FileEntryList is passed back as asyncUnaryCall returns it, null included.
         */
        suspend fun search(request: FsSearchParams, options: RpcCallOptions): FileEntryList? =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_SEARCH, request, options)
    }
}

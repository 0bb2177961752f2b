/*
 * Covers two parts of the RPC layer: how RpcControllers.resolveFailure turns an exception into an
 * error code and message, and how an RpcStreamManager stream behaves when its polling callback
 * throws. The sink collects stream messages and errors in thread-safe lists because polling runs
 * off the test thread, and a latch lets the test wait for the error. The stream test then checks
 * that a failed stream stays closed. Later sends and failures are dropped, cancel hooks run
 * exactly once, and the manager forgets the call id.
 */
package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.SessionGrant
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class RpcFailureTest {
    @Test
    fun exceptionsMapToTheirErrorCodes() {
        val fallback = ErrorCode.ERROR_CODE_INTERNAL
        // Reduces each result to a code and message pair, so one assertEquals checks both.
        fun resolve(error: Exception) = RpcControllers.resolveFailure(fallback, error).let { it.code to it.message }

        // SecurityException maps to PERMISSION_DENIED and NumberFormatException to
        // INVALID_ARGUMENT, each keeping its message.
        assertEquals(ErrorCode.ERROR_CODE_PERMISSION_DENIED to "outside root", resolve(SecurityException("outside root")))
        assertEquals(ErrorCode.ERROR_CODE_INVALID_ARGUMENT to "For input string: \"x\"", resolve(NumberFormatException("For input string: \"x\"")))
        assertEquals(ErrorCode.ERROR_CODE_NOT_FOUND to "gone",
            resolve(RpcControllers.RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "gone")))
        // An unmapped exception without a message gets the fallback code and its class name as the
        // message.
        assertEquals(fallback to "java.lang.IllegalStateException", resolve(IllegalStateException()))
    }

    @Test
    fun aFailingPollFailsTheStreamOnceAndStopsPolling() {
        val manager = RpcStreamManager()
        try {
            val sent = CopyOnWriteArrayList<Message>()
            val errors = CopyOnWriteArrayList<Pair<ErrorCode, String>>()
            val failed = CountDownLatch(1)
            val sink = object : RpcCallSink {
                override fun response(callId: String, message: Message?) = Unit
                override fun error(callId: String, code: ErrorCode, message: String) {
                    errors += code to message
                    failed.countDown()
                }
                override fun streamMessage(callId: String, message: Message) {
                    sent += message
                }
                override fun streamEnd(callId: String) = Unit
            }
            val peer = RpcStreamManager.Peer("s1", AuthorizationEvaluator(SessionGrant.getDefaultInstance()))
            val stream = manager.open("c1", peer, sink)!!
            // While the first stream is open, a duplicate call id is refused with null.
            assertNull(manager.open("c1", peer, sink), "a second stream with the same call id")
            val hookRuns = AtomicInteger()
            stream.onCancel { hookRuns.incrementAndGet() }

            val polls = AtomicInteger()
            val message = ProtoMetadata.snapshot("test")
            // The callback returns null on the first poll, which sends nothing, a message on the
            // second, and throws from the third on.
            stream.startPolling(5) {
                when (polls.incrementAndGet()) {
                    1 -> null
                    2 -> message
                    else -> throw IllegalArgumentException("bad filter")
                }
            }
            assertTrue(failed.await(5, TimeUnit.SECONDS))
            // This short pause gives any further poll the time to show up in the count.
            Thread.sleep(100)

            assertEquals(3, polls.get(), "polling stopped after the failure")
            assertEquals(listOf<Message>(message), sent)
            // The thrown IllegalArgumentException becomes a single INVALID_ARGUMENT error carrying
            // its message.
            assertEquals(listOf(ErrorCode.ERROR_CODE_INVALID_ARGUMENT to "bad filter"), errors)
            assertEquals(1, hookRuns.get())
            // Failing the stream also removes its peer from the manager.
            assertNull(manager.getPeer("c1"))

            // After the failure, both send and fail are expected to do nothing.
            stream.send(message)
            stream.fail(ErrorCode.ERROR_CODE_INTERNAL, "again")
            assertEquals(1, sent.size)
            assertEquals(1, errors.size)
            val lateHook = AtomicInteger()
            // A hook registered on a stream that is already closed runs immediately.
            stream.onCancel { lateHook.incrementAndGet() }
            assertEquals(1, lateHook.get(), "a hook added after close runs at once")
        } finally {
            // Shut down in finally so that a failed assertion does not leave polling threads
            // running.
            manager.shutdown()
        }
    }
}

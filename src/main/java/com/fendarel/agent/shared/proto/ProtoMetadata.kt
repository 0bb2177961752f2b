package com.fendarel.agent.shared.proto

import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.PageInfo
import com.fendarel.agent.proto.StreamRevision
import com.fendarel.agent.shadow.protobuf.Duration
import com.fendarel.agent.shadow.protobuf.Timestamp
import java.util.concurrent.atomic.AtomicLong

/**
 * Builders for the metadata messages that many responses and stream events share.
 */
object ProtoMetadata {
    private const val MILLIS_PER_SECOND = 1_000L
    private const val NANOS_PER_MILLI = 1_000_000

    /**
     * One counter for every stream, so each event gets a higher revision than any event sent
     * before it, on its own stream as on any other.
     */
    private val revisions = AtomicLong()

    /**
     * Stream metadata for an event on the stream named key, e.g. "players:list". Used for
     * snapshot and item events alike.
     */
    fun snapshot(key: String): StreamRevision =
        StreamRevision.newBuilder()
            .setKey(key)
            .setRevision(revisions.incrementAndGet())
            .build()

    /**
     * floorDiv and floorMod keep nanos in 0..999,999,999 for times before 1970, as Timestamp
     * requires; timestampMillis turns the result back into the same millis.
     */
    fun timestamp(epochMillis: Long): Timestamp =
        Timestamp.newBuilder()
            .setSeconds(Math.floorDiv(epochMillis, MILLIS_PER_SECOND))
            .setNanos(Math.floorMod(epochMillis, MILLIS_PER_SECOND).toInt() * NANOS_PER_MILLI)
            .build()

    /**
     * Sub-millisecond nanos are dropped.
     */
    fun timestampMillis(ts: Timestamp): Long =
        ts.seconds * MILLIS_PER_SECOND + ts.nanos / NANOS_PER_MILLI

    /**
     * Durations keep seconds and nanos on the same side of zero, so truncating division is used
     * here instead of floor division.
     */
    fun duration(millis: Long): Duration =
        Duration.newBuilder()
            .setSeconds(millis / MILLIS_PER_SECOND)
            .setNanos((millis % MILLIS_PER_SECOND).toInt() * NANOS_PER_MILLI)
            .build()

    /**
     * A successful outcome with no message.
     */
    fun successResult(): OperationOutcome =
        OperationOutcome.newBuilder()
            .setStatus(OperationStatus.OPERATION_STATUS_OK)
            .build()

    fun successOperation(message: String): OperationOutcome = operation(true, message)

    fun operation(success: Boolean, message: String): OperationOutcome =
        OperationOutcome.newBuilder()
            .setStatus(if (success) OperationStatus.OPERATION_STATUS_OK else OperationStatus.OPERATION_STATUS_FAILED)
            .setMessage(message)
            .build()

    /**
     * A numbered page: page size is the number of entries on the page, and the offset is that of
     * the page's first entry.
     */
    fun page(page: Int, pageSize: Int, total: Long, hasMore: Boolean): PageInfo =
        PageInfo.newBuilder()
            .setPage(page)
            .setPageSize(pageSize)
            .setTotal(total)
            .setOffset(page.toLong() * pageSize)
            .setHasMore(hasMore)
            .build()

    /**
     * An offset page; the total is not known here and stays 0.
     */
    fun offsetPage(offset: Long, pageSize: Int, hasMore: Boolean): PageInfo =
        PageInfo.newBuilder()
            .setOffset(offset)
            .setPageSize(pageSize)
            .setHasMore(hasMore)
            .build()
}

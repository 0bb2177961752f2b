/*
 * Round-trips epoch milliseconds through ProtoMetadata's timestamp and duration conversions,
 * including values before 1970, and checks that the sign rules hold.
 */
package com.fendarel.agent.shared.proto

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ProtoMetadataTest {
    @Test
    fun timeConversionsFollowProtobufSignRulesBeforeAndAfter1970() {
        for (millis in listOf(0L, 1L, 999L, 1_000L, 1_700_000_000_123L, -1L, -999L, -1_000L, -1_001L, -86_400_123L)) {
            val ts = ProtoMetadata.timestamp(millis)
            // Timestamp nanos stay non-negative even before the epoch, so negative times borrow
            // from seconds.
            assertTrue(ts.nanos in 0..999_999_999, "timestamp nanos for $millis: ${ts.nanos}")
            assertEquals(millis, ProtoMetadata.timestampMillis(ts))
        }
        // For example, -1 ms becomes seconds -1 plus 999,000,000 nanos.
        assertEquals(-1L, ProtoMetadata.timestamp(-1L).seconds)

        for (millis in listOf(1_500L, -1_500L, -999L)) {
            val duration = ProtoMetadata.duration(millis)
            // Durations carry the same sign in seconds and nanos, so -1,500 ms is -1 s and
            // -500,000,000 ns.
            assertTrue(duration.seconds == 0L || (duration.seconds < 0) == (duration.nanos < 0), "duration signs for $millis")
            assertEquals(millis, duration.seconds * 1_000 + duration.nanos / 1_000_000)
        }
    }
}

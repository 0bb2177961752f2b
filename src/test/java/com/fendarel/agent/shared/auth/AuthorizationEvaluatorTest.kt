/*
 * Checks AuthorizationEvaluator against grants built in memory. File rules match a path only at or
 * below their prefix, on whole path segments, and only for the actions they list. Event forwarding
 * depends on the grant's own action list, not on its file rules, and byte limits are merged across
 * all matching rules. The helpers build FileRule and SessionGrant protos, so each case states only
 * a prefix, a limit and actions.
 */
package com.fendarel.agent.shared.auth

import com.fendarel.agent.proto.FileRule
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.ServerEvent
import com.fendarel.agent.proto.SessionGrant
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AuthorizationEvaluatorTest {
    private fun rule(prefix: String, maxBytes: Long, vararg actions: RpcAction): FileRule =
        FileRule.newBuilder().setPathPrefix(prefix).addAllActions(actions.toList()).setMaxBytes(maxBytes).build()

    private fun evaluator(vararg rules: FileRule, actions: List<RpcAction> = emptyList()) =
        AuthorizationEvaluator(SessionGrant.newBuilder().addAllActions(actions).addAllFileRules(rules.toList()).build())

    @Test
    fun fileRulesCoverTheirSubtreeForTheirOwnActionsOnly() {
        val auth = evaluator(
            rule("/srv/a/", 0, RpcAction.RPC_ACTION_FS_READ),
            rule("/logs", 0, RpcAction.RPC_ACTION_FS_LIST),
        )
        // The trailing slash in the rule's prefix does not stop the directory itself from
        // matching.
        assertTrue(auth.canFileAction(RpcAction.RPC_ACTION_FS_READ, "/srv/a"))
        assertTrue(auth.canFileAction(RpcAction.RPC_ACTION_FS_READ, "/srv/a/b/c.txt"))
        // "/srv/ab" shares text with "/srv/a" but not a path segment, so it must not match.
        assertFalse(auth.canFileAction(RpcAction.RPC_ACTION_FS_READ, "/srv/ab"), "sibling sharing the prefix text")
        assertFalse(auth.canFileAction(RpcAction.RPC_ACTION_FS_READ, "/srv"), "parent of the prefix")
        assertFalse(auth.canFileAction(RpcAction.RPC_ACTION_FS_WRITE, "/srv/a/b"), "action not in the rule")
        assertFalse(auth.canListDirectory("/srv/a"), "listing needs FS_LIST")
        assertTrue(auth.canListDirectory("/logs/old"))

        // The prefix "/" covers every absolute path, including "/" itself.
        val root = evaluator(rule("/", 0, RpcAction.RPC_ACTION_FS_LIST))
        assertTrue(root.canListDirectory("/"))
        assertTrue(root.canListDirectory("/any/where"))

        val event = ServerEvent.newBuilder().setSummary("joined").build()
        // Without EVENTS_SUBSCRIBE the event is dropped as null; with it, the same instance comes
        // back unchanged.
        assertNull(root.filterEvent(event))
        assertSame(event, evaluator(actions = listOf(RpcAction.RPC_ACTION_EVENTS_SUBSCRIBE)).filterEvent(event))
    }

    @Test
    fun maxBytesIsTheLargestLimitOfTheAllowingRulesAndZeroMeansUnlimited() {
        val write = RpcAction.RPC_ACTION_FS_WRITE
        val limited = evaluator(
            rule("/srv", 10, write),
            rule("/srv/a", 50, write),
            rule("/srv/a", 1_000, RpcAction.RPC_ACTION_FS_READ),
            rule("/srv/b", 500, write),
        )
        // For "/srv/a/file" the write rules 10 and 50 both match, and the larger one, 50, wins;
        // the READ rule's 1,000 and the "/srv/b" rule do not count.
        assertEquals(50L, limited.maxBytes(write, "/srv/a/file"))
        assertEquals(10L, limited.maxBytes(write, "/srv/c"))
        assertNull(limited.maxBytes(write, "/other"), "no rule allows it")

        val unlimited = evaluator(rule("/srv", 10, write), rule("/srv/a", 0, write))
        // One matching rule with 0 makes the result null (unlimited), even though another matching
        // rule gives 10.
        assertNull(unlimited.maxBytes(write, "/srv/a/file"))
        assertEquals(10L, unlimited.maxBytes(write, "/srv/c"))
    }
}

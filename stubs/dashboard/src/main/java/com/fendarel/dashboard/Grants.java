// Part of a stand-in for the FendaRel dashboard, used to run and test the agent.
package com.fendarel.dashboard;

import com.fendarel.dashboard.proto.FileRule;
import com.fendarel.dashboard.proto.RpcAction;
import com.fendarel.dashboard.proto.SessionGrant;

import java.util.Locale;

/**
 * Reads a session grant typed on the console, e.g.
 * {@code actions=CONSOLE_EXECUTE,PLAYERS_SUBSCRIBE files=/srv:FS_READ+FS_LIST:1048576;/tmp:FS_READ}:
 * {@code actions=} lists actions separated by commas; {@code files=} lists file rules separated by
 * semicolons, each {@code <path prefix>:<actions joined by +>[:<max bytes, 0 = no limit>]}. Action
 * names may omit the {@code RPC_ACTION_} prefix. Nothing typed grants nothing.
 */
final class Grants {
    private Grants() {
    }

    static SessionGrant parse(String text) {
        SessionGrant.Builder grant = SessionGrant.newBuilder();
        for (String part : text.trim().split("\\s+")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.startsWith("actions=")) {
                for (String name : part.substring("actions=".length()).split(",")) {
                    if (!name.isEmpty()) {
                        grant.addActions(action(name));
                    }
                }
            } else if (part.startsWith("files=")) {
                for (String rule : part.substring("files=".length()).split(";")) {
                    if (!rule.isEmpty()) {
                        grant.addFileRules(fileRule(rule));
                    }
                }
            } else {
                throw new IllegalArgumentException("Unknown grant part '" + part + "' (use actions=... files=...)");
            }
        }
        return grant.build();
    }

    private static FileRule fileRule(String rule) {
        String[] fields = rule.split(":");
        if (fields.length < 2 || fields.length > 3 || fields[0].isEmpty()) {
            throw new IllegalArgumentException("File rule '" + rule + "' is not <path>:<ACTION+ACTION>[:<max bytes>]");
        }
        FileRule.Builder builder = FileRule.newBuilder().setPathPrefix(fields[0]);
        for (String name : fields[1].split("\\+")) {
            builder.addActions(action(name));
        }
        if (fields.length == 3) {
            builder.setMaxBytes(Long.parseLong(fields[2]));
        }
        return builder.build();
    }

    static RpcAction action(String name) {
        String upper = name.trim().toUpperCase(Locale.ROOT);
        return RpcAction.valueOf(upper.startsWith("RPC_ACTION_") ? upper : "RPC_ACTION_" + upper);
    }
}

package com.fendarel.agent.shared;

import com.fendarel.agent.shadow.configlib.Comment;
import com.fendarel.agent.shadow.configlib.Configuration;
import com.fendarel.agent.shadow.configlib.Ignore;

/**
 * The agent's settings, read from and written to config.yml by ConfigLib. Runtime overrides are
 * held in ignored fields, so saving the config never writes them.
 */
@Configuration
public class FendaRelConfig {
    private static final String SIGNALING_URL_PROPERTY = "fendarel.signalingUrl";
    private static final String SIGNALING_URL_ENV = "FENDAREL_SIGNALING_URL";

    @Comment("Agent key from the dashboard. Set it with 'fendarel install <agentKey>'.")
    private String agentKey = "";

    @Comment("WebSocket URL of the dashboard's agent endpoint.")
    private String signalingUrl = "wss://dashboard.fendarel.com/agent";

    @Comment("Download and install new agent versions automatically.")
    private boolean autoUpdate = true;

    @Comment("Record extra debug information with the audience analytics.")
    private boolean debugInformation = false;

    @Ignore
    private String signalingUrlOverride;

    public FendaRelConfig() {
    }

    public String getAgentKey() {
        return agentKey;
    }

    public void setAgentKey(String agentKey) {
        this.agentKey = agentKey;
    }

    /**
     * The runtime override when one is set, otherwise the configured URL.
     */
    public String getSignalingUrl() {
        return signalingUrlOverride != null ? signalingUrlOverride : signalingUrl;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public boolean isDebugInformation() {
        return debugInformation;
    }

    /**
     * Older configs stored the signaling URL as http:// or https://. Those are rewritten to ws://
     * and wss://; returns true only when the URL changed.
     */
    public boolean migrateLegacySignalingUrl() {
        String migrated = toWebSocketUrl(signalingUrl);
        if (migrated.equals(signalingUrl)) {
            return false;
        }
        signalingUrl = migrated;
        return true;
    }

    /**
     * The system property fendarel.signalingUrl, or else the environment variable
     * FENDAREL_SIGNALING_URL, replaces the signaling URL in memory only. Blank values are ignored.
     */
    public void applyRuntimeOverrides() {
        String override = System.getProperty(SIGNALING_URL_PROPERTY);
        if (override == null || override.isBlank()) {
            override = System.getenv(SIGNALING_URL_ENV);
        }
        signalingUrlOverride = override == null || override.isBlank() ? null : override.trim();
    }

    private static String toWebSocketUrl(String url) {
        if (url.regionMatches(true, 0, "http://", 0, 7)) {
            return "ws://" + url.substring(7);
        }
        if (url.regionMatches(true, 0, "https://", 0, 8)) {
            return "wss://" + url.substring(8);
        }
        return url;
    }
}

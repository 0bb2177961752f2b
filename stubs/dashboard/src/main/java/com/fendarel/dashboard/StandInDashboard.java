// Part of a stand-in for the FendaRel dashboard, used to run and test the agent.
package com.fendarel.dashboard;

import com.fendarel.dashboard.proto.AgentHello;
import com.fendarel.dashboard.proto.ErrorCode;
import com.fendarel.dashboard.proto.HelloAccepted;
import com.fendarel.dashboard.proto.HelloRejected;
import com.fendarel.dashboard.proto.IpGeoLookupRequest;
import com.fendarel.dashboard.proto.IpGeoLookupResponse;
import com.fendarel.dashboard.proto.OAuthLoginChallengeCompleteRequest;
import com.fendarel.dashboard.proto.OAuthLoginChallengeCompleteResponse;
import com.fendarel.dashboard.proto.OperationOutcome;
import com.fendarel.dashboard.proto.OperationStatus;
import com.fendarel.dashboard.proto.ProtoFiles;
import com.fendarel.dashboard.proto.RpcCancel;
import com.fendarel.dashboard.proto.RpcCompressionCodec;
import com.fendarel.dashboard.proto.RpcEnvelope;
import com.fendarel.dashboard.proto.RpcError;
import com.fendarel.dashboard.proto.RpcPayload;
import com.fendarel.dashboard.proto.RpcRequest;
import com.fendarel.dashboard.proto.RpcResponse;
import com.fendarel.dashboard.proto.SessionClose;
import com.fendarel.dashboard.proto.SessionGrant;
import com.fendarel.dashboard.proto.SessionOpen;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.util.JsonFormat;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A stand-in for the FendaRel dashboard: a WebSocket server on 127.0.0.1 that accepts the agent
 * whose hello carries the key it was started with, and is driven by console lines (see
 * {@link #command(String)}). Every line it prints also goes to {@link #output()}, so tests can
 * drive it in-process and wait for lines with {@link #await(String, long)}.
 */
public final class StandInDashboard {
    private static final String COMPLETE_LOGIN = "fendarel.protocol.AgentAuthService/CompleteOAuthLoginChallenge";
    private static final String LOOKUP_IP = "fendarel.protocol.AgentGeoService/LookupIp";
    private static final String CODE_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final JsonFormat.Printer JSON = JsonFormat.printer().omittingInsignificantWhitespace();

    private record PendingCall(String method, Descriptors.Descriptor outputType) {
    }

    private final String agentKey;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();
    private final Map<String, PendingCall> calls = new ConcurrentHashMap<>();
    /** Issued login challenge codes, each with the message its completion answers ("" = the default one). */
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    /** Geo look-up answers by IP address; an address not in it answers as unknown. */
    private final Map<String, IpGeoLookupResponse> geo = new ConcurrentHashMap<>();
    private final AtomicLong callIds = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile RpcCompressionCodec nextCodec = RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE;
    private volatile WebSocket agent;
    private volatile Exception startFailure;
    private Server server;
    private HttpServer ipServer;

    public StandInDashboard(String agentKey) {
        this.agentKey = agentKey;
    }

    /** Listens on 127.0.0.1 at the port (0 = any free port) and returns once it does. */
    public void start(int port) throws InterruptedException, IOException {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setReuseAddr(true);
        server.start();
        if (!started.await(10, TimeUnit.SECONDS) || startFailure != null) {
            throw new IllegalStateException("Dashboard could not listen on port " + port, startFailure);
        }
        print("listening " + url());
        // GET /ip answers with the caller's address as text, for the agent's public IP discovery.
        ipServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ipServer.createContext("/ip", exchange -> {
            byte[] address = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, address.length);
            exchange.getResponseBody().write(address);
            exchange.close();
            print("ip asked by " + exchange.getRemoteAddress());
        });
        ipServer.start();
        print("ip service " + ipUrl());
    }

    /** The address of the GET /ip service, e.g. {@code http://127.0.0.1:40123/ip}. */
    public String ipUrl() {
        return "http://127.0.0.1:" + ipServer.getAddress().getPort() + "/ip";
    }

    /** The URL the agent's signaling URL is pointed at, e.g. {@code ws://127.0.0.1:8765/}. */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    /** Answers geo look-ups from the CSV file: one {@code ip,country code,country,region,city} a line. */
    public void loadGeo(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] cells = line.split(",", -1);
            if (cells.length == 5) {
                geo.put(cells[0].trim(), IpGeoLookupResponse.newBuilder().setFound(true).setCountryCode(cells[1].trim())
                    .setCountry(cells[2].trim()).setRegion(cells[3].trim()).setCity(cells[4].trim()).build());
            }
        }
    }

    /** Closes every connection and stops listening. */
    public void stop() throws InterruptedException {
        server.stop(1000);
        ipServer.stop(0);
        print("stopped");
    }

    /** Everything printed, one line per element. */
    public BlockingQueue<String> output() {
        return output;
    }

    /**
     * Takes printed lines until one contains the text and returns it, or null when none came within
     * the timeout. Lines taken on the way are dropped.
     */
    public String await(String text, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; left > 0; left = deadline - System.currentTimeMillis()) {
            String line = output.poll(left, TimeUnit.MILLISECONDS);
            if (line != null && line.contains(text)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Runs one console line: {@code codec <name>}, {@code open <session> [grant]},
     * {@code close <session>}, {@code call <session> <method> <json>}, {@code cancel <call>},
     * {@code challenge [message]} or {@code quit} (stops the server).
     */
    public void command(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        try {
            if (rest.isEmpty() && Set.of("open", "close", "call", "cancel").contains(words[0])) {
                throw new IllegalArgumentException(words[0] + " needs an argument");
            }
            switch (words[0]) {
                case "" -> {
                }
                case "codec" -> {
                    nextCodec = RpcCompressionCodec.valueOf("RPC_COMPRESSION_CODEC_" + rest.toUpperCase(Locale.ROOT));
                    print("codec " + nextCodec + " for the next hello");
                }
                case "open" -> {
                    String[] args = rest.split("\\s+", 2);
                    SessionGrant grant = Grants.parse(args.length > 1 ? args[1] : "");
                    send(RpcEnvelope.newBuilder().setSessionOpen(SessionOpen.newBuilder().setSessionId(args[0]).setGrant(grant)).build());
                    print("open " + args[0] + " " + JSON.print(grant));
                }
                case "close" -> {
                    send(RpcEnvelope.newBuilder().setSessionClose(SessionClose.newBuilder().setSessionId(rest)).build());
                    print("close " + rest);
                }
                case "call" -> call(rest);
                case "cancel" -> {
                    send(RpcEnvelope.newBuilder().setCancel(RpcCancel.newBuilder().setCallId(rest)).build());
                    print("cancel " + rest);
                }
                case "challenge" -> {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 6; i++) {
                        code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
                    }
                    challenges.put(code.toString(), rest);
                    print("challenge " + code);
                }
                case "quit" -> stop();
                default -> print("unknown command: " + words[0]
                    + " (codec, open, close, call, cancel, challenge, quit)");
            }
        } catch (Exception e) {
            print("failed: " + e);
        }
    }

    private void call(String rest) throws IOException {
        String[] args = rest.split("\\s+", 3);
        if (args.length < 2) {
            throw new IllegalArgumentException("usage: call <session> <Service/Method> <json>");
        }
        if (args[1].indexOf('/') < 1) {
            throw new IllegalArgumentException("method must be <Service>/<Method> or <package>.<Service>/<Method>");
        }
        String method = args[1].substring(0, args[1].indexOf('/')).contains(".") ? args[1] : "fendarel.protocol." + args[1];
        String json = args.length > 2 ? args[2] : "{}";
        Descriptors.MethodDescriptor descriptor = findMethod(method);
        byte[] body;
        if (descriptor == null) {
            // Sent all the same, with an empty body, so the agent's answer to an unknown method shows.
            print("method " + method + " is not in the protocol files; sending an empty body");
            body = new byte[0];
        } else {
            DynamicMessage.Builder request = DynamicMessage.newBuilder(descriptor.getInputType());
            JsonFormat.parser().merge(json, request);
            body = request.build().toByteArray();
        }
        String callId = "d-" + callIds.incrementAndGet();
        calls.put(callId, new PendingCall(method, descriptor == null ? null : descriptor.getOutputType()));
        print("call " + callId);
        send(RpcEnvelope.newBuilder().setRequest(RpcRequest.newBuilder()
            .setCallId(callId).setMethod(method).setSessionId(args[0]).setBody(PayloadCodecs.encode(body, codec(agent)))).build());
    }

    private static Descriptors.MethodDescriptor findMethod(String fullMethodName) {
        int slash = fullMethodName.lastIndexOf('/');
        for (Descriptors.FileDescriptor file : ProtoFiles.ALL) {
            for (Descriptors.ServiceDescriptor service : file.getServices()) {
                if (service.getFullName().equals(fullMethodName.substring(0, slash))) {
                    return service.findMethodByName(fullMethodName.substring(slash + 1));
                }
            }
        }
        return null;
    }

    private void onEnvelope(WebSocket conn, RpcEnvelope envelope) throws IOException {
        switch (envelope.getKindCase()) {
            case HELLO -> onHello(conn, envelope.getHello());
            case REQUEST -> onAgentRequest(conn, envelope.getRequest());
            case RESPONSE -> {
                RpcResponse response = envelope.getResponse();
                print("response " + response.getCallId() + " " + bodyJson(calls.remove(response.getCallId()), response.getBody()));
            }
            case STREAM_MESSAGE -> print("stream " + envelope.getStreamMessage().getCallId() + " "
                + bodyJson(calls.get(envelope.getStreamMessage().getCallId()), envelope.getStreamMessage().getBody()));
            case STREAM_END -> {
                calls.remove(envelope.getStreamEnd().getCallId());
                print("end " + envelope.getStreamEnd().getCallId());
            }
            case ERROR -> {
                RpcError error = envelope.getError();
                calls.remove(error.getCallId());
                print("error " + error.getCallId() + " " + error.getCode() + " " + error.getMessage());
            }
            default -> print("unexpected " + envelope.getKindCase() + " from the agent");
        }
    }

    private void onHello(WebSocket conn, AgentHello hello) {
        print("hello version=" + hello.getAgentVersion() + " codecs=" + hello.getSupportedCodecsList()
            + " serverInfo=" + (hello.hasServerInfo() ? json(hello.getServerInfo()) : "none"));
        if (!agentKey.equals(hello.getAgentKey())) {
            conn.send(RpcEnvelope.newBuilder().setHelloRejected(HelloRejected.newBuilder().setReason("Unknown agent key.")).build().toByteArray());
            conn.close();
            print("hello rejected: wrong agent key");
            return;
        }
        RpcCompressionCodec selected = hello.getSupportedCodecsList().contains(nextCodec)
            ? nextCodec : RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE;
        conn.setAttachment(selected);
        agent = conn;
        conn.send(RpcEnvelope.newBuilder().setHelloAccepted(HelloAccepted.newBuilder().setSelectedCodec(selected)).build().toByteArray());
        print("hello accepted codec=" + selected);
    }

    private void onAgentRequest(WebSocket conn, RpcRequest request) throws IOException {
        RpcEnvelope.Builder answer = RpcEnvelope.newBuilder();
        if (COMPLETE_LOGIN.equals(request.getMethod())) {
            byte[] body = PayloadCodecs.decode(request.getBody());
            OAuthLoginChallengeCompleteRequest login = OAuthLoginChallengeCompleteRequest.parseFrom(body == null ? new byte[0] : body);
            String message = challenges.remove(login.getChallengeCode().toUpperCase(Locale.ROOT));
            OperationOutcome outcome = message == null
                ? OperationOutcome.newBuilder().setStatus(OperationStatus.OPERATION_STATUS_FAILED).setMessage("Unknown or expired login challenge.").build()
                : OperationOutcome.newBuilder().setStatus(OperationStatus.OPERATION_STATUS_OK)
                    .setMessage(message.isEmpty() ? "Linked " + login.getPlayerName() + " to the dashboard." : message).build();
            byte[] reply = OAuthLoginChallengeCompleteResponse.newBuilder().setResult(outcome).build().toByteArray();
            answer.setResponse(RpcResponse.newBuilder().setCallId(request.getCallId()).setBody(PayloadCodecs.encode(reply, codec(conn))));
            print("login " + json(login) + " -> " + json(outcome));
        } else if (LOOKUP_IP.equals(request.getMethod())) {
            byte[] body = PayloadCodecs.decode(request.getBody());
            IpGeoLookupRequest lookup = IpGeoLookupRequest.parseFrom(body == null ? new byte[0] : body);
            IpGeoLookupResponse located = geo.getOrDefault(lookup.getIp(), IpGeoLookupResponse.getDefaultInstance());
            answer.setResponse(RpcResponse.newBuilder().setCallId(request.getCallId()).setBody(PayloadCodecs.encode(located.toByteArray(), codec(conn))));
            print("geo " + json(lookup) + " -> " + json(located));
        } else {
            answer.setError(RpcError.newBuilder().setCallId(request.getCallId()).setCode(ErrorCode.ERROR_CODE_UNIMPLEMENTED)
                .setMessage("The stand-in dashboard does not serve " + request.getMethod()));
            print("agent request " + request.getMethod() + " -> " + ErrorCode.ERROR_CODE_UNIMPLEMENTED);
        }
        conn.send(answer.build().toByteArray());
    }

    private String bodyJson(PendingCall call, RpcPayload payload) {
        try {
            byte[] body = PayloadCodecs.decode(payload);
            if (body == null) {
                return "(no body)";
            }
            if (call == null || call.outputType() == null) {
                return "base64:" + Base64.getEncoder().encodeToString(body);
            }
            return json(DynamicMessage.parseFrom(call.outputType(), body));
        } catch (IOException e) {
            return "(unreadable body: " + e.getMessage() + ")";
        }
    }

    private static String json(MessageOrBuilder message) {
        try {
            return JSON.print(message);
        } catch (IOException e) {
            return message.toString();
        }
    }

    private static RpcCompressionCodec codec(WebSocket conn) {
        return conn != null && conn.getAttachment() instanceof RpcCompressionCodec codec
            ? codec : RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE;
    }

    private void send(Message envelope) {
        WebSocket conn = agent;
        if (conn == null || !conn.isOpen()) {
            throw new IllegalStateException("no agent connected");
        }
        conn.send(envelope.toByteArray());
    }

    private void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    private final class Server extends WebSocketServer {
        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            print("connected " + conn.getRemoteSocketAddress());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            if (agent == conn) {
                agent = null;
            }
            print("disconnected " + conn.getRemoteSocketAddress() + " code=" + code);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            try {
                onEnvelope(conn, RpcEnvelope.parseFrom(message));
            } catch (Exception e) {
                print("failed to handle a frame: " + e);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            print("unexpected text frame: " + message);
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            if (conn == null) {
                startFailure = e;
                started.countDown();
            }
            print("websocket error: " + e);
        }
    }

    /** {@code java -jar fendarel-dashboard.jar --key <agentKey> [--port N] [--codec none|deflate|gzip|brotli|zstd] [--geo <csv>]} */
    public static void main(String[] args) throws Exception {
        String key = null;
        int port = 0;
        String codec = "none";
        String geoFile = null;
        boolean valid = args.length % 2 == 0;
        for (int i = 0; valid && i < args.length; i += 2) {
            switch (args[i]) {
                case "--key" -> key = args[i + 1];
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--codec" -> codec = args[i + 1];
                case "--geo" -> geoFile = args[i + 1];
                default -> valid = false;
            }
        }
        if (key == null || !valid) {
            System.err.println("usage: java -jar fendarel-dashboard.jar --key <agentKey> [--port N] [--codec none|deflate|gzip|brotli|zstd] [--geo <csv>]");
            System.exit(2);
        }
        StandInDashboard dashboard = new StandInDashboard(key);
        dashboard.command("codec " + codec);
        if (geoFile != null) {
            dashboard.loadGeo(Path.of(geoFile));
        }
        dashboard.start(port);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            dashboard.command(line);
            if (line.trim().equals("quit")) {
                System.exit(0);
            }
        }
        // Without a console it keeps serving until it is stopped.
    }
}

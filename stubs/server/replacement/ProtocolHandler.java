package replacement;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import pada.juinet.protocol.controller.Packet;
import pada.juinet.report.Reported;

/**
 * Answers the protocol of pada.juinet for one host: the body of each POST is a ReqPacket whose
 * params[i] is the request message of action[i]; the answer is a RspPacket holding, in the same
 * order, the response action ("Req..." becomes "Rsp...") and its message. An action that this host
 * doesn't serve is answered under its own response name with a bare failure (every response
 * message starts with rescode = 1 and resmsg = 2); a body that isn't a packet gets a packet with
 * rescode 1. Answers carry an ETag, and an unchanged answer to a request that names it in
 * If-None-Match is 304 (Volley revalidates its cached answers that way).
 */
final class ProtocolHandler implements HttpHandler {

    /** Computes the response message of one action from its request message. */
    interface Action {
        Message answer(ByteString request, Packet.ReqPacket packet) throws IOException;
    }

    private final Map<String, Action> actions;

    ProtocolHandler(Map<String, Action> actions) {
        this.actions = actions;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Packet.RspPacket.Builder rsp = Packet.RspPacket.newBuilder();
        try {
            Packet.ReqPacket req = Packet.ReqPacket.parseFrom(readAll(exchange.getRequestBody()));
            for (int i = 0; i < req.getActionCount(); i++) {
                String action = req.getAction(i);
                Action answer = actions.get(action);
                ByteString params = i < req.getParamsCount() ? req.getParams(i) : ByteString.EMPTY;
                Message body = answer != null ? answer.answer(params, req)
                        : Reported.RspReported.newBuilder().setRescode(1)
                                .setResmsg("unknown action: " + action).build();
                rsp.addAction(action.startsWith("Req") ? "Rsp" + action.substring(3) : action);
                rsp.addParams(body.toByteString());
            }
        } catch (InvalidProtocolBufferException e) {
            rsp.clear().setRescode(1).setResmsg("bad packet: " + e.getMessage());
        }
        byte[] body = rsp.build().toByteArray();
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            ReplacementServer.send(exchange, 304, "application/octet-stream", new byte[0]);
        } else {
            ReplacementServer.send(exchange, 200, "application/octet-stream", body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

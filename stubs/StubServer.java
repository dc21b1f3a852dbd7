/*
 * Stand-in for the app's servers, so that it runs on this machine: the HTTP API that CoreManager's URLs name
 * (SMS codes, bank cards, balance) on <port>, and the chat server on <port>+1, which accepts the app's
 * connection and holds it open. JDK only; everything lives in memory.
 * An SMS code is made up for each request and sent back in data.code (and printed, in place of the SMS);
 * adding or updating a card takes the last code sent to its phone (smsCode). Cards are kept per access token;
 * balances and pay passwords are read, on each request, from <balances file>, a properties file of
 * access token = balance (0 for a token it doesn't list) and access token.payPassword = the pay password
 * that deleting one of its cards takes.
 *
 * Run: java stubs/StubServer.java <port> <balances file>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class StubServer {
    private static final String[] CARD_FIELDS = {"bankName", "bankNum", "userName", "userPhone", "areCode"};
    private static final String WRONG_SMS_CODE = "短信验证码不正确";

    private final Path balances;
    private final Map<String, List<Map<String, String>>> cards = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextCardId = 1;

    StubServer(Path balances) {
        this.balances = balances;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StubServer stub = new StubServer(Path.of(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", stub::handle);
        http.start();
        try (ServerSocket chat = new ServerSocket(port + 1)) {
            System.out.println("API on port " + port + ", chat on port " + (port + 1));
            while (true) {
                Socket client = chat.accept();
                new Thread(() -> hold(client)).start();
            }
        }
    }

    private static void hold(Socket client) {
        try (client; InputStream in = client.getInputStream()) {
            while (in.read() != -1) {
                // the chat protocol is not part of this stand-in: whatever comes is read and dropped
            }
        } catch (IOException ignored) {
            // the app went away
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        List<Map<String, String>> own = cards.computeIfAbsent(String.valueOf(params.get("access_token")), k -> new ArrayList<>());
        String reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/sms/send": {
                String code = String.format("%06d", random.nextInt(1_000_000));
                System.out.println("SMS to +" + params.get("areaCode") + " " + params.get("telephone") + ": " + code);
                smsCodes.put(params.get("areaCode") + " " + params.get("telephone"), code);
                reply = ok("{\"code\":" + quote(code) + "}");
                break;
            }
            case "/card/add": {
                if (!smsCodeSent(params)) {
                    reply = error(WRONG_SMS_CODE);
                    break;
                }
                Map<String, String> card = new LinkedHashMap<>();
                card.put("id", String.valueOf(nextCardId++));
                copyCard(params, card);
                own.add(card);
                reply = ok(null);
                break;
            }
            case "/card/list":
                reply = ok(json(own));
                break;
            case "/card/update": {
                if (!smsCodeSent(params)) {
                    reply = error(WRONG_SMS_CODE);
                    break;
                }
                Map<String, String> card = find(own, "bankNum", params.get("bankNum"));
                reply = card == null ? error("没有这张银行卡") : ok(null);
                if (card != null) {
                    copyCard(params, card);
                }
                break;
            }
            case "/card/delete": {
                reply = error("没有这张银行卡");
                for (Map.Entry<String, List<Map<String, String>>> owner : cards.entrySet()) {
                    Map<String, String> card = find(owner.getValue(), "id", params.get("userBankId"));
                    if (card != null) {
                        String password = params.get("payPassword");
                        boolean paid = password != null && password.equals(accounts().getProperty(owner.getKey() + ".payPassword"));
                        reply = paid && owner.getValue().remove(card) ? ok(null) : error("支付密码错误");
                    }
                }
                break;
            }
            case "/balance":
                reply = ok("{\"balance\":" + balance(params.get("access_token")) + "}");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private double balance(String token) throws IOException {
        return Double.parseDouble(accounts().getProperty(String.valueOf(token), "0"));
    }

    private Properties accounts() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(balances)) {
            properties.load(reader);
        }
        return properties;
    }

    /** Whether the request carries the last code sent to the card's phone. */
    private boolean smsCodeSent(Map<String, String> params) {
        String sent = smsCodes.get(params.get("areCode") + " " + params.get("userPhone"));
        return sent != null && sent.equals(params.get("smsCode"));
    }

    private static void copyCard(Map<String, String> params, Map<String, String> card) {
        for (String field : CARD_FIELDS) {
            card.put(field, params.get(field));
        }
    }

    private static Map<String, String> find(List<Map<String, String>> list, String field, String value) {
        for (Map<String, String> card : list) {
            if (card.get(field).equals(value)) {
                return card;
            }
        }
        return null;
    }

    /** The query's parameters and, for a POST, the form's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                params.put(decode(part.substring(0, equals)), decode(part.substring(equals + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String ok(String data) {
        return "{\"resultCode\":1,\"resultMsg\":\"\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static String error(String message) {
        return "{\"resultCode\":0,\"resultMsg\":" + quote(message) + "}";
    }

    private static String json(List<Map<String, String>> list) {
        List<String> objects = new ArrayList<>();
        for (Map<String, String> card : list) {
            List<String> fields = new ArrayList<>();
            card.forEach((key, value) -> fields.add(quote(key) + ":" + quote(value)));
            objects.add("{" + String.join(",", fields) + "}");
        }
        return "[" + String.join(",", objects) + "]";
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

/*
 * Stand-in for the router server of HD Router: the configuration service (GET /config), the router
 * (POST /router/upload, /router/answer, GET /router/case/<id>, GET /router/image/<name>), the search
 * service (GET /search/options, POST /search/search) and the SOAP services (POST /soap:
 * RegistrarTelefono, MarcarMensaje, ObtenerMensajes). It keeps what it receives (uploads, cases,
 * registrations, marks) and computes each answer from the request, that state and the files in its
 * data folder: config.properties, forms.properties, the steps files (interactions.txt, firma.txt),
 * search.txt and messages.txt. Every URL it hands out is built from the request's Host header.
 *
 * Start it alone, from /work/main:
 *   javac -d /tmp/srv stubs/java/standin/*.java
 *   java -cp /tmp/srv standin.RouterServer 8080 stubs/data
 * It listens on 127.0.0.1 and prints its base URL; the configuration is at <base>/config.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RouterServer {

    /** One upload received at /router/upload; caseId is 0 when no form came with it. */
    public record Upload(int caseId, String fileName, byte[] bytes, Map<String, String> fields) {
    }

    /** One step of a steps file; empty strings for unset fields. */
    private record Step(String constraints, String instruction, String defaultValue, String selected,
                        String rule, String image) {
    }

    /** An answer given to a step: the VALUE or file name, and the file's size (-1 for no file). */
    private record Answer(String value, long size) {
    }

    private record Mark(String imei, int messageId, String mark) {
    }

    /** An HTTP answer: status, content type, body and extra headers. */
    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        static Reply of(int status, String type, String body, Charset charset) {
            return new Reply(status, type, body.getBytes(charset), new LinkedHashMap<>());
        }

        static Reply text(int status, String body) {
            return of(status, "text/plain; charset=utf-8", body, StandardCharsets.UTF_8);
        }

        /** An empty 200 answer carrying only router-* headers. */
        static Reply router() {
            return new Reply(200, "text/plain; charset=utf-8", new byte[0], new LinkedHashMap<>());
        }

        /** Sets a header only when it has a value: an absent header reads as null in the app. */
        Reply header(String name, String value) {
            if (value != null && !value.isEmpty()) {
                headers.put(name, value);
            }
            return this;
        }
    }

    /** A form received and what was answered about it. */
    private static final class Case {
        final int id;
        final String name;
        final Upload upload;
        final LocalDateTime received = LocalDateTime.now();
        final List<Step> steps;
        final List<Answer> answers = new ArrayList<>();
        String outcome; // the closing commit message; null while steps are pending

        Case(int id, String name, Upload upload, List<Step> steps) {
            this.id = id;
            this.name = name;
            this.upload = upload;
            this.steps = steps;
        }
    }

    private static final String STEP_SEPARATOR = "~";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Path dataDir;
    private final Properties settings = new Properties();
    private Properties fileSettings = new Properties();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<Integer, Case> cases = new LinkedHashMap<>();
    private final Map<String, String> registrations = new LinkedHashMap<>();
    private final List<Mark> marks = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public RouterServer(Path dataDir) {
        this.dataDir = dataDir;
        System.setProperty("java.awt.headless", "true");
        settings();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        RouterServer router = new RouterServer(data);
        int bound = router.start(port);
        System.out.println("http://127.0.0.1:" + bound);
    }

    /** Binds 127.0.0.1 on the port (0: any free one) and returns the port bound. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "router-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * The live settings. config.properties is read again on every call, and each GET /config makes
     * one: a key whose value changed in the file takes the file's value, other keys keep what was
     * set here with setProperty, so a test can change a value before the app asks.
     */
    public Properties settings() {
        synchronized (settings) {
            Properties now = properties("config.properties");
            for (String key : now.stringPropertyNames()) {
                if (!now.getProperty(key).equals(fileSettings.getProperty(key))) {
                    settings.setProperty(key, now.getProperty(key));
                }
            }
            fileSettings = now;
            return settings;
        }
    }

    public synchronized List<Upload> uploads() {
        return List.copyOf(uploads);
    }

    /** IMEI -> GCM code, as registered through RegistrarTelefono. */
    public synchronized Map<String, String> registrations() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(registrations));
    }

    /** The marks accepted by MarcarMensaje, as "id:MARCA". */
    public synchronized List<String> marks() {
        return marks.stream().map(m -> m.messageId() + ":" + m.mark()).toList();
    }

    /** The values (or file names) answered to a case's steps, in order; empty for no such case. */
    public synchronized List<String> answers(int caseId) {
        Case c = cases.get(caseId);
        return c == null ? List.of() : c.answers.stream().map(Answer::value).toList();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Reply reply;
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String host = exchange.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
                synchronized (this) {
                    reply = route(exchange, base, body);
                }
            } catch (Exception e) {
                reply = Reply.text(500, "Error del servidor: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            reply.headers().forEach((name, value) -> exchange.getResponseHeaders().set(name, headerSafe(value)));
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            exchange.getResponseBody().write(reply.body());
        }
    }

    private Reply route(HttpExchange exchange, String base, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> query = Requests.query(exchange.getRequestURI().getRawQuery());
        switch (method + " " + path) {
            case "GET /config":
                return config(base, settings());
            case "POST /router/upload":
                return upload(base, Requests.multipart(contentType, body));
            case "GET /router/answer":
            case "POST /router/answer":
                return answer(base, query, Requests.multipart(contentType, body).get("file"));
            case "GET /search/options":
                return searchOptions(base);
            case "POST /search/search":
                return search(body);
            case "POST /soap":
                return soap(body, exchange.getRequestHeaders().getFirst("SOAPAction"));
            default:
                if (method.equals("GET") && path.startsWith("/router/case/")) {
                    return casePage(path.substring("/router/case/".length()));
                }
                if (method.equals("GET") && path.startsWith("/router/image/")) {
                    return image(path.substring("/router/image/".length()));
                }
                return Reply.text(404, "No existe " + method + " " + path);
        }
    }

    // ------------------------------------------------------------------ configuration

    private Reply config(String base, Properties p) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>"
                + tag("url", base + "/router/upload")
                + tag("vercontrol", p.getProperty("vercontrol", ""))
                + tag("popuptimeout", number(p, "popuptimeout"))
                + "<gps>"
                + tag("always_on", flag(p, "gps.always_on"))
                + tag("gpsexpire", number(p, "gps.gpsexpire"))
                + tag("gpscollect", number(p, "gps.gpscollect"))
                + tag("gpstimeoutalwayson", number(p, "gps.gpstimeoutalwayson"))
                + tag("gpstimeoutsinglegps", number(p, "gps.gpstimeoutsinglegps"))
                + "<margins>" + tag("horizontal", number(p, "gps.margins.horizontal"))
                + tag("vertical", number(p, "gps.margins.vertical")) + "</margins>"
                + "</gps>"
                + "<formexpire>" + tag("time", number(p, "formexpire.time"))
                + tag("number", number(p, "formexpire.number")) + "</formexpire>"
                + tag("pass", p.getProperty("pass", ""))
                + tag("urlsearch", base + "/search/")
                + tag("urlgcm", base + "/soap")
                + tag("gcmIntent", p.getProperty("gcmIntent", ""))
                + tag("requireOrder", flag(p, "requireOrder"))
                + tag("onReceiveSound", flag(p, "onReceiveSound"))
                + tag("interactionExpire", number(p, "interactionExpire"))
                + "</config>\n";
        return Reply.of(200, "text/xml; charset=utf-8", xml, StandardCharsets.UTF_8);
    }

    /** A plain integer, "0" when the property is missing or not one: the app cannot parse "". */
    private static String number(Properties p, String key) {
        return number(p, key, "0");
    }

    private static String number(Properties p, String key, String otherwise) {
        String value = p.getProperty(key, "").trim();
        return value.matches("-?\\d+") ? value : otherwise;
    }

    /** "YES" stays "YES", other true values ("1", "true", "si") give "1", anything else "0". */
    private static String flag(Properties p, String key) {
        String value = p.getProperty(key, "").trim();
        if (value.equals("YES")) {
            return value;
        }
        return List.of("1", "yes", "true", "si", "sí").contains(value.toLowerCase(Locale.ROOT)) ? "1" : "0";
    }

    // ------------------------------------------------------------------ router

    private Reply upload(String base, Map<String, Requests.Part> parts) throws IOException {
        Requests.Part file = parts.get("file");
        Map<String, String> fields = new LinkedHashMap<>();
        parts.forEach((name, part) -> {
            if (!name.equals("file")) {
                fields.put(name, part.text());
            }
        });
        boolean received = file != null && file.data().length > 0;
        Upload upload = new Upload(received ? cases.size() + 1 : 0, file == null ? null : file.fileName(),
                file == null ? new byte[0] : file.data(), Collections.unmodifiableMap(fields));
        uploads.add(upload);
        if (!received) {
            return Reply.router().header("router-commit-ash", "false")
                    .header("router-commit-message", file == null
                            ? "No se ha recibido el formulario: la petición no trae el fichero."
                            : "No se ha recibido el formulario: el fichero " + file.fileName() + " está vacío.")
                    .header("router-autodisplay-message", "0");
        }

        Properties forms = properties("forms.properties");
        String kind = kindOf(forms, new String(file.data(), StandardCharsets.ISO_8859_1));
        String name = forms.getProperty(kind + ".name", kind);
        String answer = forms.getProperty(kind + ".answer", "detail").trim();
        List<Step> steps = answer.startsWith("steps=") ? steps(answer.substring("steps=".length()).trim()) : List.of();
        Case c = new Case(upload.caseId(), name, upload, steps);
        cases.put(c.id, c);

        Reply reply = Reply.router().header("router-commit-ash", "true")
                .header("router-commit-application-name", name);
        if (!steps.isEmpty()) {
            return stepHeaders(reply, base, c, 1);
        }
        if (answer.equals("url")) {
            c.outcome = name + " recibido: " + summary(upload);
            return reply.header("router-commit-status", "TRUE")
                    .header("router-commit-url", base + "/router/case/" + c.id)
                    .header("router-autodisplay-url", number(forms, kind + ".autodisplay", "1"))
                    .header("router-commit-message", c.outcome);
        }
        c.outcome = name + " recibido: " + summary(upload) + location(upload);
        return reply.header("router-commit-status", "TRUE")
                .header("router-commit-message", c.outcome)
                .header("router-autodisplay-message", number(forms, kind + ".seconds"))
                .header("router-alarm", forms.getProperty(kind + ".alarm"));
    }

    /** The first kind listed in "kinds" whose keyword occurs in the text, else the default kind. */
    private static String kindOf(Properties forms, String content) {
        for (String kind : forms.getProperty("kinds", "").split(",")) {
            String keyword = forms.getProperty(kind.trim() + ".keyword", "");
            if (!keyword.isEmpty() && content.contains(keyword)) {
                return kind.trim();
            }
        }
        return forms.getProperty("default", "formulario").trim();
    }

    private static String summary(Upload upload) {
        return upload.fileName() + " (" + upload.bytes().length + " bytes)";
    }

    private static String location(Upload upload) {
        String lat = upload.fields().get("latitude");
        String lon = upload.fields().get("longitude");
        return lat == null || lon == null ? "" : "\\nPosición: " + lat + ", " + lon;
    }

    /** Answers the headers of step n (1-based) of the case. */
    private static Reply stepHeaders(Reply reply, String base, Case c, int n) {
        Step step = c.steps.get(n - 1);
        return reply.header("router-commit-ash", "true")
                .header("router-commit-application-name", c.name)
                .header("router-interaction-constraints", step.constraints())
                .header("router-interaction-instruction", step.instruction())
                .header("router-interaction-default", step.defaultValue())
                .header("router-interaction-selected", step.selected())
                .header("router-interaction-image", step.image().isEmpty() ? null : "image/" + step.image())
                .header("router-interaction-baseurl", base + "/router/")
                .header("router-interaction-actions", "answer?case=" + c.id + "&step=" + n);
    }

    private Reply answer(String base, Map<String, String> query, Requests.Part file) {
        Case c = cases.get(integer(query.get("case")));
        int n = integer(query.get("step"));
        if (c == null || c.outcome != null || n != c.answers.size() + 1 || n > c.steps.size()) {
            return Reply.text(404, "No hay un paso " + query.get("step") + " pendiente en el caso " + query.get("case"));
        }
        Step step = c.steps.get(n - 1);
        boolean wantsFile = step.constraints().equals("IMACQ") || step.constraints().contains("FILEATTACH");
        String value = query.getOrDefault("VALUE", file != null && file.fileName() != null ? file.fileName() : "");
        long size = wantsFile ? (file == null ? 0 : file.data().length) : -1;
        c.answers.add(new Answer(value, size));

        Reply reply = Reply.router().header("router-commit-ash", "true")
                .header("router-commit-application-name", c.name);
        String label = "El paso " + n + " (" + step.constraints() + ")";
        if (wantsFile && size <= 0) {
            c.outcome = label + " no ha recibido ningún fichero.";
        } else if (!step.rule().isEmpty() && !value.matches(step.rule())) {
            c.outcome = label + " no admite el valor «" + value + "».";
        } else if (n < c.steps.size()) {
            return stepHeaders(reply, base, c, n + 1);
        } else {
            List<String> lines = new ArrayList<>();
            lines.add(c.name + ": caso " + c.id + " completado.");
            for (int i = 0; i < c.answers.size(); i++) {
                Answer a = c.answers.get(i);
                String type = c.steps.get(i).constraints();
                lines.add("Paso " + (i + 1) + " (" + type + "): " + (type.equals("PASSWORD") ? "****" : a.value())
                        + (a.size() >= 0 ? ", " + a.size() + " bytes" : ""));
            }
            c.outcome = String.join("\\n", lines);
            return reply.header("router-commit-status", "TRUE").header("router-commit-message", c.outcome);
        }
        return reply.header("router-commit-status", "FALSE").header("router-commit-message", c.outcome);
    }

    /** A small HTML summary of a case: what was received and answered. */
    private Reply casePage(String id) {
        Case c = cases.get(integer(id));
        if (c == null) {
            return Reply.text(404, "No existe el caso " + id);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\">")
                .append("<title>Caso ").append(c.id).append("</title></head><body>\n<h1>").append(xml(c.name))
                .append("</h1>\n<p>Caso ").append(c.id).append(": ").append(xml(summary(c.upload)))
                .append(", recibido el ").append(c.received.format(STAMP)).append(".</p>\n");
        c.upload.fields().forEach((k, v) -> html.append("<p>").append(xml(k)).append(": ").append(xml(v)).append("</p>\n"));
        html.append("<ol>\n");
        c.answers.forEach(a -> html.append("<li>").append(xml(a.value())).append("</li>\n"));
        html.append("</ol>\n<p>").append(c.outcome == null ? "Pendiente del paso " + (c.answers.size() + 1) + "."
                : xml(c.outcome).replace("\\n", "<br>")).append("</p>\n</body></html>\n");
        return Reply.of(200, "text/html; charset=utf-8", html.toString(), StandardCharsets.UTF_8);
    }

    /** A 96x96 PNG drawn for the name: a colour taken from the name, a white ring and a cross. */
    private Reply image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9._-]+")) {
            return Reply.text(404, "Imagen no válida: " + name);
        }
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(6));
        g.drawOval(16, 16, 64, 64);
        g.drawLine(48, 28, 48, 68);
        g.drawLine(28, 48, 68, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return new Reply(200, "image/png", png.toByteArray(), new LinkedHashMap<>());
    }

    // ------------------------------------------------------------------ search

    private record Criterion(String name, String image, List<String[]> parameters) {
    }

    private record Concept(String name, String image, List<Criterion> criteria, List<String[]> records) {
    }

    /**
     * search.txt, fields separated by '|': CONCEPTO|name|image, then CRITERIO|name|image|param:type[:force],...
     * and REGISTRO|code|short|full|Field=value|... lines, which belong to the last CONCEPTO.
     */
    private List<Concept> catalogue() throws IOException {
        List<Concept> concepts = new ArrayList<>();
        for (String line : lines("search.txt")) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "CONCEPTO" -> concepts.add(new Concept(f[1], f[2], new ArrayList<>(), new ArrayList<>()));
                case "CRITERIO" -> {
                    List<String[]> parameters = new ArrayList<>();
                    for (String p : f[3].split(",")) {
                        parameters.add((p.trim() + "::").split(":", -1));
                    }
                    concepts.get(concepts.size() - 1).criteria().add(new Criterion(f[1], f[2], parameters));
                }
                case "REGISTRO" -> concepts.get(concepts.size() - 1).records().add(f);
                default -> throw new IOException("search.txt: línea desconocida: " + line);
            }
        }
        return concepts;
    }

    private Reply searchOptions(String base) throws IOException {
        StringBuilder out = new StringBuilder("<Concepts>");
        for (Concept concept : catalogue()) {
            out.append("<Concept Name=\"").append(xml(concept.name())).append("\" ImageUrl=\"")
                    .append(xml(imageUrl(base, concept.image()))).append("\"><Criteria>");
            for (Criterion criterion : concept.criteria()) {
                out.append("<Criterion Name=\"").append(xml(criterion.name())).append("\" ImageUrl=\"")
                        .append(xml(imageUrl(base, criterion.image()))).append("\"><Parameters>");
                for (String[] p : criterion.parameters()) {
                    out.append("<Parameter Name=\"").append(xml(p[0])).append("\" Type=\"").append(xml(p[1]))
                            .append("\" Force=\"").append(p[2].isEmpty() ? "false" : xml(p[2])).append("\"/>");
                }
                out.append("</Parameters></Criterion>");
            }
            out.append("</Criteria></Concept>");
        }
        return Reply.of(200, "text/xml; charset=ISO-8859-1", out.append("</Concepts>").toString(),
                StandardCharsets.ISO_8859_1);
    }

    private static String imageUrl(String base, String image) {
        return image.isEmpty() ? "" : base + "/router/image/" + image;
    }

    /** Records of the concept whose fields contain every parameter value sent ("null": any). */
    private Reply search(byte[] body) throws IOException {
        Element request;
        try {
            request = parse(decodeText(body)).getDocumentElement();
        } catch (Exception e) {
            return Reply.text(400, "Petición de búsqueda ilegible: " + e.getMessage());
        }
        Map<String, String> sent = new LinkedHashMap<>();
        for (Element p : children(request)) {
            sent.put(p.getAttribute("Name"), p.getTextContent());
        }
        StringBuilder out = new StringBuilder();
        for (Concept concept : catalogue()) {
            boolean known = concept.name().equals(request.getAttribute("Concept")) && concept.criteria().stream()
                    .anyMatch(c -> c.name().equals(request.getAttribute("Criterion")));
            for (String[] record : known ? concept.records() : List.<String[]>of()) {
                if (matches(record, sent)) {
                    out.append("<ResponseElement>").append(tag("Code", record[1]))
                            .append(tag("ShortDescription", record[2])).append(tag("FullDescription", record[3]))
                            .append("</ResponseElement>");
                }
            }
        }
        String xml = out.length() == 0 ? "<ResponseElements/>" : "<ResponseElements>" + out + "</ResponseElements>";
        return Reply.of(200, "text/xml; charset=ISO-8859-1", xml, StandardCharsets.ISO_8859_1);
    }

    private static boolean matches(String[] record, Map<String, String> sent) {
        for (Map.Entry<String, String> parameter : sent.entrySet()) {
            if (parameter.getValue().equals("null")) {
                continue;
            }
            String field = null;
            for (int i = 4; i < record.length; i++) {
                if (record[i].startsWith(parameter.getKey() + "=")) {
                    field = record[i].substring(parameter.getKey().length() + 1);
                }
            }
            if (field == null || !field.toLowerCase(Locale.ROOT).contains(parameter.getValue().toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ SOAP

    private Reply soap(byte[] body, String soapAction) {
        Element call;
        try {
            Element envelope = parse(decodeText(body)).getDocumentElement();
            Element soapBody = children(envelope).stream().filter(e -> "Body".equals(e.getLocalName())).findFirst().orElseThrow();
            call = children(soapBody).get(0);
        } catch (Exception e) {
            return fault("Petición SOAP ilegible: " + e.getMessage());
        }
        String method = call.getLocalName();
        String action = soapAction == null ? null : soapAction.replace("\"", "");
        if (action != null && !action.isEmpty() && !action.equals("http://tempuri.org/" + method)) {
            return fault("SOAPAction " + soapAction + " no corresponde al método " + method);
        }
        Map<String, String> args = new LinkedHashMap<>();
        for (Element arg : children(call)) {
            if (!"true".equals(arg.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                args.put(arg.getLocalName(), arg.getTextContent().trim());
            }
        }
        String result;
        try {
            result = switch (method) {
                case "RegistrarTelefono" -> register(args);
                case "MarcarMensaje" -> mark(args);
                case "ObtenerMensajes" -> messages(args.getOrDefault("TelefonoIMEI", ""));
                default -> null;
            };
        } catch (IOException e) {
            return fault("No se pueden leer los mensajes: " + e.getMessage());
        }
        if (result == null) {
            return fault("Método desconocido: " + method);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\">" + tag(method + "Result", result)
                + "</" + method + "Response></soap:Body></soap:Envelope>";
        return Reply.of(200, "text/xml; charset=utf-8", xml, StandardCharsets.UTF_8);
    }

    private static Reply fault(String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode>" + tag("faultstring", message)
                + "</soap:Fault></soap:Body></soap:Envelope>";
        return Reply.of(500, "text/xml; charset=utf-8", xml, StandardCharsets.UTF_8);
    }

    private String register(Map<String, String> args) {
        String imei = args.getOrDefault("IMEI", "");
        String code = args.getOrDefault("GCMCodigo", "");
        if (imei.isEmpty() || code.isEmpty()) {
            return "0";
        }
        registrations.put(imei, code);
        return "1";
    }

    private String mark(Map<String, String> args) throws IOException {
        String imei = args.getOrDefault("TelefonoIMEI", "");
        int id = integer(args.get("ID_Mensaje"));
        String mark = args.getOrDefault("Marca", "");
        boolean known = alerts(imei).stream().anyMatch(m -> integer(m[0]) == id);
        if (!known || !List.of("VISTO", "ACEPTADO", "ENTREGADO").contains(mark)) {
            return "0";
        }
        marks.add(new Mark(imei, id, mark));
        return "1";
    }

    /**
     * messages.txt, fields separated by '|': id|phone (* = any)|activo|visto|aceptado|yyyy-MM-dd HH:mm|
     * RAE|codInstalacion|persona|direccion|descripcion|observacionesInstalacion.
     */
    private List<String[]> alerts(String imei) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : lines("messages.txt")) {
            String[] f = line.split("\\|", -1);
            if (f[1].equals("*") || f[1].equals(imei)) {
                result.add(f);
            }
        }
        return result;
    }

    /** The phone's alert messages as a JSON array; visto/aceptado also follow the marks recorded. */
    private String messages(String imei) throws IOException {
        List<String> objects = new ArrayList<>();
        for (String[] f : alerts(imei)) {
            int id = integer(f[0]);
            boolean accepted = f[4].equals("1") || marked(imei, id, "ACEPTADO");
            boolean seen = f[3].equals("1") || accepted || marked(imei, id, "VISTO");
            LocalDateTime when = LocalDateTime.parse(f[5], STAMP);
            objects.add("{\"id\":" + id + ",\"visto\":" + seen + ",\"aceptado\":" + accepted
                    + ",\"activo\":" + f[2].equals("1") + ",\"direccion\":" + json(f[9])
                    + ",\"observacionesInstalacion\":" + json(f[11]) + ",\"descripcion\":" + json(f[10])
                    + ",\"persona\":" + json(f[8]) + ",\"RAE\":" + json(f[6]) + ",\"codInstalacion\":" + json(f[7])
                    + ",\"fecha\":" + json(when.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                    + ",\"hora\":" + json(when.format(DateTimeFormatter.ofPattern("HH:mm")))
                    + ",\"date\":" + json(when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))) + "}");
        }
        return "[" + String.join(",", objects) + "]";
    }

    private boolean marked(String imei, int id, String mark) {
        return marks.contains(new Mark(imei, id, mark));
    }

    // ------------------------------------------------------------------ small helpers

    private Properties properties(String name) {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("No se puede leer " + dataDir.resolve(name) + ": " + e, e);
        }
        return p;
    }

    /** The file's lines without blank lines and '#' comments. */
    private List<String> lines(String name) throws IOException {
        return Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).toList();
    }

    /**
     * A steps file: one step a line, fields separated by '~': constraints ~ instruction ~ default ~
     * selected ~ rule (a regex the whole VALUE must match; empty: anything) ~ image name (optional).
     */
    private List<Step> steps(String file) throws IOException {
        List<Step> steps = new ArrayList<>();
        for (String line : lines(file)) {
            String[] f = (line + STEP_SEPARATOR.repeat(5)).split(STEP_SEPARATOR, -1);
            steps.add(new Step(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim()));
        }
        return steps;
    }

    private static Document parse(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                elements.add(e);
            }
        }
        return elements;
    }

    /** UTF-8 when the bytes are valid UTF-8, else ISO-8859-1 (the app's search may send either). */
    private static String decodeText(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException notUtf8) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    /** Escaped for XML or HTML text and double-quoted attributes. */
    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    /** Header values travel as ISO-8859-1 text on one line: other characters become '?'. */
    private static String headerSafe(String value) {
        StringBuilder out = new StringBuilder();
        for (char ch : value.toCharArray()) {
            out.append(ch < 0x20 ? ' ' : ch > 0xff ? '?' : ch);
        }
        return out.toString();
    }
}

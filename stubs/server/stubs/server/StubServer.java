/*
 * Stand-in for the company's server, which can't be had: a small working replacement on the JDK's
 * HttpServer. Its data lives in an embedded H2 database built from stubs/db/schema-*.sql and
 * stubs/db/seed-*.sql; each procedure the app calls is SQL in stubs/db/procs-*.sql, run over that
 * data with the request's values bound as parameters.
 *
 * Requests:
 * - a POST whose body is {"MESSAGE":"DMS.<package>.<procedure>","PARAMS":[{"p1":…}]} runs the
 *   procedure "<package>.<procedure>" (lower case) with :p1, :p2… bound from PARAMS[0]; when PARAMS
 *   is one object ({"BAN":[…],"Note":[…]}), :ban, :note… bind its members, arrays as JSON text;
 * - any other request runs the procedure named by its "r" query value (index.php?r=api/…) or, without
 *   one, by its path (/geocoding); :name binds the query, form or multipart field of that name; files
 *   of a multipart body are saved under stub.files (default target/stub-files) and recorded in table
 *   STUB_FILE, and :file_name, :file_url bind the last one saved;
 * - a GET that names no procedure returns a saved file whose name ends the path.
 * A procedure answers with its last SELECT: a MessageResult (RESULT_DATA values as text), the raw
 * text of a single column named JSON, or the bytes of columns CONTENT_TYPE and BODY. A procedure
 * holding the line "-- answers: every select" answers one MessageResult with a result set per SELECT.
 * It listens on every port that the code names (stub.ports, default 80,4580,8580,8680).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServer {
    private static final Pattern PROC = Pattern.compile("^--\\s*proc:\\s*(\\S+)\\s*$", Pattern.MULTILINE);
    private static StubServer running;

    private final Path dbDir;
    private final Path filesDir;
    private final String jdbcUrl;
    private final Map<String, String> procs = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public StubServer(Path dbDir, Path filesDir, String jdbcUrl) {
        this.dbDir = dbDir;
        this.filesDir = filesDir;
        this.jdbcUrl = jdbcUrl;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server listening on " + System.getProperty("stub.ports", "80,4580,8580,8680"));
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM (tests call this before the first request). */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer(Paths.get(System.getProperty("stub.db", "stubs/db")),
                    Paths.get(System.getProperty("stub.files", "target/stub-files")),
                    "jdbc:h2:mem:dms" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
            s.load();
            s.listen(System.getProperty("stub.ports", "80,4580,8580,8680"));
            running = s;
        }
        return running;
    }

    /** Builds the database afresh from the schema and seed files and reads the procedures. */
    public synchronized void load() throws IOException, SQLException {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String kind : new String[]{"schema", "seed"}) {
                // A statement that needs another file's table runs again once that table is made.
                Map<String, Path> pending = new LinkedHashMap<>();
                for (Path p : files(kind)) {
                    for (String sql : statements(Files.readString(p))) {
                        pending.put(sql, p);
                    }
                }
                SQLException last = null;
                while (!pending.isEmpty()) {
                    Map<String, Path> failed = new LinkedHashMap<>();
                    for (Map.Entry<String, Path> e : pending.entrySet()) {
                        try {
                            st.execute(e.getKey());
                        } catch (SQLException ex) {
                            failed.put(e.getKey(), e.getValue());
                            last = new SQLException(e.getValue() + ": " + ex.getMessage() + "\n" + e.getKey(), ex);
                        }
                    }
                    if (failed.size() == pending.size()) {
                        throw last;
                    }
                    pending = failed;
                }
            }
        }
        procs.clear();
        for (Path p : files("procs")) {
            String text = Files.readString(p);
            Matcher m = PROC.matcher(text);
            List<int[]> marks = new ArrayList<>();
            List<String> names = new ArrayList<>();
            while (m.find()) {
                marks.add(new int[]{m.start(), m.end()});
                names.add(m.group(1).toLowerCase(Locale.ROOT));
            }
            for (int i = 0; i < names.size(); i++) {
                int end = i + 1 < marks.size() ? marks.get(i + 1)[0] : text.length();
                if (procs.put(names.get(i), text.substring(marks.get(i)[1], end)) != null) {
                    throw new IllegalStateException(p + ": procedure " + names.get(i) + " is defined twice");
                }
            }
        }
    }

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(jdbcUrl, "sa", "");
    }

    private List<Path> files(String kind) throws IOException {
        try (Stream<Path> s = Files.list(dbDir)) {
            return s.filter(p -> p.getFileName().toString().startsWith(kind + "-") && p.toString().endsWith(".sql"))
                    .sorted().collect(Collectors.toList());
        }
    }

    private void listen(String ports) throws IOException {
        for (String port : ports.split(",")) {
            HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(port.trim())), 50);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String proc = null;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") && text.contains("MESSAGE")) {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                proc = json.get("MESSAGE").getAsString().toLowerCase(Locale.ROOT);
                if (proc.startsWith("dms.")) {
                    proc = proc.substring(4);
                }
                // PARAMS is an array whose first object holds p1, p2…, or one object whose members
                // (arrays of rows such as BAN, KM, Note) bind as JSON text.
                JsonElement paramsJson = json.get("PARAMS");
                JsonObject first = paramsJson == null ? null : paramsJson.isJsonObject() ? paramsJson.getAsJsonObject()
                        : paramsJson.isJsonArray() && paramsJson.getAsJsonArray().size() > 0 ? paramsJson.getAsJsonArray().get(0).getAsJsonObject() : null;
                if (first != null) {
                    for (Map.Entry<String, JsonElement> e : first.entrySet()) {
                        params.put(e.getKey().toLowerCase(Locale.ROOT),
                                e.getValue().isJsonNull() ? null
                                        : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params);
            } else if (body.length > 0) {
                parseForm(text, params);
            }
            if (proc == null) {
                proc = params.containsKey("r") ? params.get("r") : ex.getRequestURI().getPath().replaceAll("/+", "/");
                proc = proc.toLowerCase(Locale.ROOT);
            }
            System.out.println("stub: " + proc + " " + params);
            if (!procs.containsKey(proc)) {
                Path file = served(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
                if ("GET".equals(ex.getRequestMethod()) && Files.isRegularFile(file)) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", ("no procedure " + proc).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Answer a = call(proc, params);
            send(ex, 200, a.contentType, a.body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The uploaded file of that name, else the seeded photo of that name (stubs/files: plain placeholders). */
    private Path served(String name) {
        Path uploaded = filesDir.resolve(name);
        return Files.isRegularFile(uploaded) ? uploaded : dbDir.resolveSibling("files").resolve(name);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static final class Answer {
        final String contentType;
        final byte[] body;

        Answer(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * Runs a procedure's statements in order, binding :name from params; answers with the last SELECT,
     * or, when the procedure holds the line "-- answers: every select", with one result set per SELECT.
     */
    synchronized Answer call(String proc, Map<String, String> params) throws SQLException {
        Answer answer = null;
        List<Map<String, Object>> sets = procs.get(proc).contains("-- answers: every select") ? new ArrayList<>() : null;
        try (Connection c = connect()) {
            for (String sql : statements(procs.get(proc))) {
                List<String> names = new ArrayList<>();
                try (PreparedStatement ps = c.prepareStatement(bind(sql, names))) {
                    for (int i = 0; i < names.size(); i++) {
                        ps.setString(i + 1, params.get(names.get(i)));
                    }
                    if (ps.execute()) {
                        try (ResultSet rs = ps.getResultSet()) {
                            if (sets != null) {
                                sets.add(dataResult(rs));
                            } else {
                                answer = answer(rs);
                            }
                        }
                    }
                }
            }
        }
        if (sets != null) {
            answer = new Answer("application/json", new Gson().toJson(messageResult(sets)).getBytes(StandardCharsets.UTF_8));
        }
        if (answer == null) {
            answer = new Answer("application/json", new Gson().toJson(messageResult(new ArrayList<>(), new ArrayList<>()))
                    .getBytes(StandardCharsets.UTF_8));
        }
        return answer;
    }

    private static Answer answer(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<String> cols = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            cols.add(md.getColumnLabel(i));
        }
        if (cols.size() == 1 && cols.get(0).equalsIgnoreCase("JSON")) {
            String json = rs.next() ? rs.getString(1) : "";
            return new Answer("application/json", json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
        }
        if (cols.size() == 2 && cols.get(0).equalsIgnoreCase("CONTENT_TYPE") && cols.get(1).equalsIgnoreCase("BODY")) {
            if (!rs.next()) {
                return new Answer("text/plain", new byte[0]);
            }
            Object b = rs.getObject(2);
            byte[] bytes = b instanceof Blob ? ((Blob) b).getBytes(1, (int) ((Blob) b).length())
                    : b instanceof byte[] ? (byte[]) b : String.valueOf(b).getBytes(StandardCharsets.UTF_8);
            return new Answer(rs.getString(1), bytes);
        }
        List<Map<String, Object>> sets = new ArrayList<>();
        sets.add(dataResult(rs));
        return new Answer("application/json", new Gson().toJson(messageResult(sets)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> messageResult(List<String> cols, List<List<Object>> rows) {
        List<Map<String, Object>> sets = new ArrayList<>();
        sets.add(dataResult(cols, rows));
        return messageResult(sets);
    }

    private static Map<String, Object> dataResult(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<String> cols = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            cols.add(md.getColumnLabel(i));
        }
        List<List<Object>> rows = new ArrayList<>();
        while (rs.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 1; i <= cols.size(); i++) {
                row.add(rs.getString(i));
            }
            rows.add(row);
        }
        return dataResult(cols, rows);
    }

    private static Map<String, Object> dataResult(List<String> cols, List<List<Object>> rows) {
        List<Map<String, Object>> defs = new ArrayList<>();
        for (String c : cols) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("NAME", c);
            d.put("TYPE", "VARCHAR2");
            d.put("CAPTION", c);
            d.put("VISIBLE", 1);
            d.put("ALIGN", "L");
            defs.add(d);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("RESULT_NAME", "RESULT");
        data.put("COLUMN_DEFINITION", defs);
        data.put("RESULT_DATA", rows);
        return data;
    }

    private static Map<String, Object> messageResult(List<Map<String, Object>> sets) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("MESSAGE", "");
        result.put("CODE", 200);
        result.put("NOTIFICATION", "");
        result.put("DATA", sets);
        return result;
    }

    /** Replaces each :name outside quotes with ?, noting the names in order. */
    static String bind(String sql, List<String> names) {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            }
            if (!quoted && ch == ':' && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                int j = i + 1;
                while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
                    j++;
                }
                names.add(sql.substring(i + 1, j).toLowerCase(Locale.ROOT));
                out.append('?');
                i = j - 1;
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    /** Splits a script at each ';' that ends a line outside quotes; drops comment lines. */
    static List<String> statements(String script) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (String line : script.split("\n")) {
            if (!quoted && line.trim().startsWith("--")) {
                continue;
            }
            for (char ch : line.toCharArray()) {
                if (ch == '\'') {
                    quoted = !quoted;
                }
            }
            cur.append(line).append('\n');
            if (!quoted && line.trim().endsWith(";")) {
                String s = cur.toString().trim();
                out.add(s.substring(0, s.length() - 1));
                cur.setLength(0);
            }
        }
        if (!cur.toString().trim().isEmpty()) {
            out.add(cur.toString().trim());
        }
        return out;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(k.toLowerCase(Locale.ROOT), v);
        }
    }

    /** Reads the parts of a multipart body: text fields into params, files into filesDir and STUB_FILE. */
    private void parseMultipart(byte[] body, String type, Map<String, String> params) throws IOException, SQLException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String field = name.find() ? name.group(1).toLowerCase(Locale.ROOT) : "";
            if (file.find()) {
                String fileName = new File(file.group(1)).getName();
                Files.createDirectories(filesDir);
                Files.write(filesDir.resolve(fileName), content);
                try (Connection c = connect();
                     PreparedStatement ps = c.prepareStatement(
                             "INSERT INTO STUB_FILE (FIELD_NAME, FILE_NAME, FILE_SIZE) VALUES (?, ?, ?)")) {
                    ps.setString(1, field);
                    ps.setString(2, fileName);
                    ps.setLong(3, content.length);
                    ps.executeUpdate();
                }
                params.put("file_name", fileName);
                params.put("file_url", "/" + fileName);
            } else {
                params.put(field, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

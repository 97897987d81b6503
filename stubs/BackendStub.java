/*
 * Stand-in for the app's PHP backend, which can't be had here. It is plain JDK: an HTTP server that answers
 * every /php/ path that the activities call, and register.php, by path whatever the host, from data that it
 * keeps in memory while it runs. The app's URLs stay as written: the JVM's HTTP proxy setting
 * (http.proxyHost, http.proxyPort) points them at this server.
 *
 * Start: java stubs/BackendStub.java PORT ADMIN_USERNAME ADMIN_PASSWORD
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {

    private static final String[] OVERVIEW_FIELDS = {"FoodOverviewID", "FoodOverviewName", "ServingSize",
            "CaloriesPerServing", "Carbs", "Fat", "Protein"};

    private final HttpServer server;
    // table name to rows, each row a column name to its value
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private long nextID = 1;

    public BackendStub(int port, String adminUsername, String adminPassword) throws IOException {
        rows("roles").add(row("RoleID", "1", "RoleName", "Admin"));
        rows("roles").add(row("RoleID", "2", "RoleName", "User"));
        insert("users", "UserID", "Username", adminUsername, "Password", adminPassword, "EmailAddress", "",
                "FirstName", "", "Surname", "", "Address", "", "Phone", "", "RoleID", "1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/php/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendStub backend = new BackendStub(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Backend stand-in on 127.0.0.1:" + backend.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored rows of a table: roles, users, producers, brands, foodTypes, foodOverviews, lists, foodItems. */
    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        byte[] reply = answer(path.substring(path.lastIndexOf('/') + 1), params).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void decode(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    private synchronized String answer(String script, Map<String, String> p) {
        switch (script) {
            case "login.php": {
                Map<String, String> user = find("users", "Username", p.get("username"));
                if (user == null || !user.get("Password").equals(p.get("password"))) {
                    return reply(0, null, null);
                }
                Map<String, String> returned = new LinkedHashMap<>(user);
                returned.put("RoleName", find("roles", "RoleID", user.get("RoleID")).get("RoleName"));
                return reply(1, "returnUser", List.of(returned));
            }
            case "register.php":
                if (missing(p, "username", "password", "emailAddress", "firstName", "surname", "address", "phone")
                        || find("users", "Username", p.get("username")) != null) {
                    return reply(0, null, null);
                }
                insert("users", "UserID", "Username", p.get("username"), "Password", p.get("password"),
                        "EmailAddress", p.get("emailAddress"), "FirstName", p.get("firstName"),
                        "Surname", p.get("surname"), "Address", p.get("address"), "Phone", p.get("phone"),
                        "RoleID", "2");
                return reply(1, null, null);
            case "get_all_producers.php":
                return list("producers", rows("producers"), "ProducerID", "ProducerName");
            case "add_producer.php":
                if (missing(p, "producerName")) {
                    return reply(0, null, null);
                }
                insert("producers", "ProducerID", "ProducerName", p.get("producerName"));
                return reply(1, null, null);
            case "get_all_brands.php":
                return list("brands", rows("brands"), "BrandID", "BrandName");
            case "add_brand.php":
                if (missing(p, "brandName", "producerID") || find("producers", "ProducerID", p.get("producerID")) == null) {
                    return reply(0, null, null);
                }
                insert("brands", "BrandID", "BrandName", p.get("brandName"), "ProducerID", p.get("producerID"));
                return reply(1, null, null);
            case "get_all_types.php":
                return list("foodTypes", rows("foodTypes"), "FoodTypeID", "FoodTypeName");
            case "add_food_type.php":
                if (missing(p, "foodTypeName")) {
                    return reply(0, null, null);
                }
                insert("foodTypes", "FoodTypeID", "FoodTypeName", p.get("foodTypeName"));
                return reply(1, null, null);
            case "add_food_overview.php":
                if (missing(p, "foodOverviewName", "servingSize", "brandID", "foodTypeID")
                        || !whole(p, "caloriesPerServing", "carbs", "fat", "protein")
                        || find("brands", "BrandID", p.get("brandID")) == null
                        || find("foodTypes", "FoodTypeID", p.get("foodTypeID")) == null) {
                    return reply(0, null, null);
                }
                insert("foodOverviews", "FoodOverviewID", "FoodOverviewName", p.get("foodOverviewName"),
                        "ServingSize", p.get("servingSize"), "CaloriesPerServing", p.get("caloriesPerServing"),
                        "Carbs", p.get("carbs"), "Fat", p.get("fat"), "Protein", p.get("protein"),
                        "BrandID", p.get("brandID"), "FoodTypeID", p.get("foodTypeID"));
                return reply(1, null, null);
            case "get_all_lists.php":
                return list("lists", where("lists", "UserID", p.get("userID")), "ListID", "ListName");
            case "add_list.php":
                if (missing(p, "listName", "userID") || find("users", "UserID", p.get("userID")) == null) {
                    return reply(0, null, null);
                }
                insert("lists", "ListID", "ListName", p.get("listName"), "UserID", p.get("userID"));
                return reply(1, null, null);
            case "get_food_details.php":
                return list("foodOverviews", where("foodOverviews", "FoodOverviewID", p.get("foodOverviewID")),
                        OVERVIEW_FIELDS);
            case "add_item_to_list.php": {
                if (missing(p, "listID", "foodOverviewID", "expiryDate") || date(p.get("expiryDate")) == null
                        || find("lists", "ListID", p.get("listID")) == null
                        || find("foodOverviews", "FoodOverviewID", p.get("foodOverviewID")) == null) {
                    return reply(0, null, null);
                }
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                insert("foodItems", "FoodItemID", "ListID", p.get("listID"), "FoodOverviewID", p.get("foodOverviewID"),
                        "ExpiryDate", p.get("expiryDate"), "DateScanned", today);
                return reply(1, null, null);
            }
            case "get_list_foods.php":
                return list("listFoods", withOverviews(where("foodItems", "ListID", p.get("listID"))),
                        "FoodItemID", "FoodOverviewName", "ExpiryDate");
            case "get_all_food_details.php": {
                List<String> fields = new ArrayList<>(List.of(OVERVIEW_FIELDS));
                fields.add("ExpiryDate");
                return list("foodOverviews", withOverviews(where("foodItems", "FoodItemID", p.get("foodItemID"))),
                        fields.toArray(new String[0]));
            }
            case "remove_item_from_list.php": {
                Map<String, String> item = find("foodItems", "FoodItemID", p.get("foodItemID"));
                if (item == null || !item.get("ListID").equals(p.get("listID"))) {
                    return reply(0, null, null);
                }
                rows("foodItems").remove(item);
                return reply(1, null, null);
            }
            default:
                return reply(0, null, null);
        }
    }

    private static boolean missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean whole(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || !p.get(name).matches("-?\\d{1,9}")) {
                return false;
            }
        }
        return true;
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Map<String, String> row(String... columnsAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return row;
    }

    private void insert(String table, String idColumn, String... columnsAndValues) {
        Map<String, String> row = row(idColumn, Long.toString(nextID++));
        row.putAll(row(columnsAndValues));
        rows(table).add(row);
    }

    private List<Map<String, String>> where(String table, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(table)) {
            if (row.get(column).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> found = where(table, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Food items joined with their food overviews. */
    private List<Map<String, String>> withOverviews(List<Map<String, String>> items) {
        List<Map<String, String>> joined = new ArrayList<>();
        for (Map<String, String> item : items) {
            Map<String, String> row = new LinkedHashMap<>(find("foodOverviews", "FoodOverviewID", item.get("FoodOverviewID")));
            row.putAll(item);
            joined.add(row);
        }
        return joined;
    }

    /** success 1 with the rows under key, each with the given columns; success 0 when there are none. */
    private static String list(String key, List<Map<String, String>> rows, String... columns) {
        if (rows.isEmpty()) {
            return reply(0, null, null);
        }
        List<Map<String, String>> selected = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> columnsOfRow = new LinkedHashMap<>();
            for (String column : columns) {
                columnsOfRow.put(column, row.get(column));
            }
            selected.add(columnsOfRow);
        }
        return reply(1, key, selected);
    }

    private static String reply(int success, String key, List<Map<String, String>> rows) {
        StringBuilder json = new StringBuilder("{\"success\":").append(success);
        if (key != null) {
            json.append(",").append(quote(key)).append(":[");
            for (int i = 0; i < rows.size(); i++) {
                json.append(i > 0 ? ",{" : "{");
                int column = 0;
                for (Map.Entry<String, String> entry : rows.get(i).entrySet()) {
                    json.append(column++ > 0 ? "," : "").append(quote(entry.getKey())).append(":")
                            .append(quote(entry.getValue()));
                }
                json.append("}");
            }
            json.append("]");
        }
        return json.append("}").toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append("\"").toString();
    }
}

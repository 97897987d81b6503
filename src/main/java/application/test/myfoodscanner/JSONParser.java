/*
 * Sends one HTTP request carrying form-encoded name/value pairs and parses the whole reply body as
 * a single JSON object. For "POST" the pairs go in the request body. For any other method string
 * they are appended to the URL as a query string and the connection keeps its default GET.
 * IOException and JSONException are caught and logged, and the method then returns null, so
 * callers receive either a parsed object or null.
 */
package application.test.myfoodscanner;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    public JSONParser() {
    }

    /**
     * Makes an HTTP request to the url, by GET with the parameters as the query string or by POST with them
     * as a form body, and returns the reply as a JSON object
     * */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        // Stays null unless every step from connecting to parsing succeeds, so null is the failure
        // result.
        JSONObject json = null;
        try {
            // Building the name=value pairs, joined by &
            StringBuilder query = new StringBuilder();
            // Example: the pairs (a, "x y") and (b, "1&2") give a=x+y&b=1%262. URLEncoder turns
            // spaces into + and escapes &, so a value containing a separator keeps its meaning.
            for (NameValuePair param : params) {
                // Adds & only between pairs, so an empty list gives an empty string.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }

            HttpURLConnection connection;
            // Exact, case-sensitive match: "post" or any other string takes the query-string
            // branch.
            if (method.equals("POST")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // setDoOutput must be called before getOutputStream, or HttpURLConnection refuses
                // to give an output stream.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            } else {
                // Adds no "?" when there are no pairs, so the URL is used unchanged.
                connection = (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url).openConnection();
            }

            // Reading the reply
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings. Adding '\n' back keeps tokens separate, and JSON
                // allows whitespace between tokens.
                reply.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();

            // The reply must be exactly one JSON object. A JSON array or a non-JSON page throws
            // JSONException, and the method returns null. An HTTP error status makes
            // getInputStream throw IOException, which also ends in null.
            json = new JSONObject(reply.toString());
        } catch (IOException | JSONException e) {
            Log.e("JSON Parser", "Error with the request to " + url + ": " + e.toString());
        }
        return json;
    }
}

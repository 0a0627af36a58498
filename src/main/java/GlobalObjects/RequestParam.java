/*
 * Collects request parameters into a string map. A null value is logged as a warning and never
 * stored.
 */
package GlobalObjects;

import com.teldabex.android.console;

import java.util.HashMap;
import java.util.Map;

public class RequestParam {
    public Map<String, String> parameters = new HashMap<>();

    public void add(String param, String value) {
        // A repeated param name replaces the earlier value, since the map keeps one value per key.
        if (value != null)
            parameters.put(param, value);
        else
            console.e("WARNING", "request paremeter is null =>  param : " + param + " value: null");
    }
}

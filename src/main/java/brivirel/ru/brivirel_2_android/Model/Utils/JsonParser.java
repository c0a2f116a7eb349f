/*
 * Turns org.json objects and arrays into instances of a given class through Gson, passing each
 * object over as its JSON text. Every path calls getBuilder, which makes a fresh GsonBuilder with
 * Date adapters for timestamps in seconds and a deserializer that turns an object with numeric
 * keys into a list of (key, value) pairs. A syntax failure is printed and gives null for a single
 * entity, and in a list that item is dropped.
 */
package brivirel.ru.brivirel_2_android.Model.Utils;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Every getBuilder call overwrites this field, and the builder is returned from that same
     * call.
     */
    private static GsonBuilder builder;

    public static List<?> parseEntitiesFromJson(JSONArray jsonArray, Class entity) {
        List<Object> data = new ArrayList<>();
        // One builder serves the whole array, but convert still creates a new Gson from it for
        // each item.
        GsonBuilder builder = getBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An item of another shape converts to null and is left out.
                Object item = convert(jsonArray.getJSONObject(i), entity, builder);
                if (item != null) data.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns null when the text does not parse as the requested class, and callers must cast the
     * result.
     */
    public static Object parseEntityFromJson(JSONObject jsonObject, Class entity) {
        return convert(jsonObject, entity);
    }

    private static Object convert(JSONObject jsonObject, Class entity) {
        return convert(jsonObject, entity, getBuilder());
    }

    private static Object convert(JSONObject jsonObject, Class entity, GsonBuilder builder) {
        Gson gson = builder.create();
        Object object = null;
        try {
            object = gson.fromJson(jsonObject.toString(), entity);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static GsonBuilder getBuilder() {
        builder = new GsonBuilder();
        // Dates travel as Unix timestamps in seconds
        JsonParser.builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                // Reads the value as an int count of seconds, so 90 becomes a Date 90000 ms after
                // the epoch.
                long timestamp = json.getAsJsonPrimitive().getAsInt();
                return new Date(timestamp*1000L);
            }
        });
        JsonParser.builder.registerTypeAdapter(Date.class, new JsonSerializer<Date>(){
            @Override
            public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
                // Integer division drops sub-second precision, so 1999 ms serializes as 1.
                return new JsonPrimitive(src.getTime()/1000L);
            }
        });
        // Maps a JSON object with numeric keys to a list of (key, value) pairs
        Type pairType = new TypeToken<List<Pair<Integer, String>>>() {}.getType();
        JsonParser.builder.registerTypeAdapter(pairType, new JsonDeserializer<List<Pair<Integer, String>>>() {
            @Override
            public List<Pair<Integer,String>> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                List<Pair<Integer,String>> fieldOptions = new ArrayList<>();
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray jsonArr = null;
                try {
                    // If the element was not an object, jsonObj is still null and this call
                    // throws; the broad catch leaves jsonArr null, and an empty list is returned.
                    jsonArr = jsonObj.names();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // names() is null for an empty object
                for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
                    try {
                        // Each key must be a numeric string: {"3":"Red","7":"Blue"} gives the
                        // pairs (3,"Red") and (7,"Blue"), in the order names() lists them.
                        fieldOptions.add(new Pair<Integer, String>(Integer.parseInt(jsonArr.getString(i)), jsonObj.getString(jsonArr.getString(i))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return fieldOptions;
            }
        });
        return JsonParser.builder;
    }
}

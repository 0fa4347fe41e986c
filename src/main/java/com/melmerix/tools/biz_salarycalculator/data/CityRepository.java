/*
 * Loads the city policy list once per process from a JSON array in the app's assets, then serves
 * it by position, by name or as the whole list. The first getInstance call reads and parses the
 * file in the constructor, and later calls reuse that instance. On a read or parse failure the
 * error is logged and isLoaded stays false.
 */
package com.melmerix.tools.biz_salarycalculator.data;

import android.content.Context;

import com.melmerix.tools.biz_salarycalculator.model.CityPolicy;
import com.melmerix.tools.biz_salarycalculator.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The cities and their policies, read once from the app's assets file cities.json.
 */
public class CityRepository {
    private static final String CITIES_FILE = "cities.json";
    /**
     * Created on the first getInstance call; the Context given then is used only to open the asset
     * and is not kept, so later Contexts are ignored.
     */
    private static CityRepository instance;

    private final List<CityPolicy> cities = new ArrayList<>();
    private boolean loaded;

    public static synchronized CityRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CityRepository(context);
        }
        return instance;
    }

    private CityRepository(Context context) {
        try (InputStream in = context.getAssets().open(CITIES_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of n bytes
            // is appended as it is read.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                // A JSONException partway through leaves the cities parsed so far in the list,
                // while loaded stays false.
                cities.add(new CityPolicy(array.getJSONObject(i)));
            }
            loaded = true;
        } catch (IOException | JSONException e) {
            AppLogger.log("loading " + CITIES_FILE + " failed: " + e);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<CityPolicy> getCities() {
        // Returns the repository's own list, not a copy, so a caller's changes show up in getCity
        // and findCity.
        return cities;
    }

    public CityPolicy getCity(int position) {
        return cities.get(position);
    }

    /**
     * The city with this name, or null where there is none.
     */
    public CityPolicy findCity(String name) {
        for (CityPolicy city : cities) {
            if (city.getName().equals(name)) {
                return city;
            }
        }
        return null;
    }

    public int indexOf(CityPolicy city) {
        // CityPolicy does not override equals, so this matches the same object only and gives -1
        // for any other.
        return cities.indexOf(city);
    }

    /**
     * The city's housing-fund rate as an entry of R.array.accumulation_rate, such as "12%".
     */
    public String getAccumulationRate(CityPolicy city) {
        return city.getAccumulationRate();
    }
}

// Stand-in helper (no SDK counterpart): the place table behind the Baidu location and search stand-ins, read from places.tsv.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {
    private static final String RESOURCE = "/com/baidu/mapapi/search/places.tsv";
    private static List<Place> sPlaces;

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;      // with the 市 suffix
        public final String province;
        public final LatLng location;

        Place(String name, String address, String city, String province, LatLng location) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.province = province;
            this.location = location;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = location;
            return info;
        }

        /** city given with or without 市; null or empty matches every city */
        public boolean inCity(String c) {
            return c == null || c.isEmpty() || city.equals(c) || city.equals(c + "市");
        }
    }

    private PlaceTable() {
    }

    public static synchronized List<Place> all() {
        if (sPlaces == null) {
            List<Place> places = new ArrayList<>();
            try (InputStream in = PlaceTable.class.getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException("missing classpath resource " + RESOURCE);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    places.add(new Place(f[0], f[1], f[2], f[3],
                            new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
            sPlaces = Collections.unmodifiableList(places);
        }
        return sPlaces;
    }

    /** Places within the radius (metres) of the point, nearest first. */
    public static List<Place> near(final LatLng point, double radius) {
        List<Place> result = new ArrayList<>();
        for (Place place : all()) {
            if (DistanceUtil.getDistance(point, place.location) <= radius) {
                result.add(place);
            }
        }
        Collections.sort(result, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location),
                        DistanceUtil.getDistance(point, b.location));
            }
        });
        return result;
    }

    public static Place nearest(LatLng point) {
        List<Place> all = near(point, Double.MAX_VALUE);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Places of the city whose name contains the keyword, in table order. */
    public static List<Place> search(String city, String keyword) {
        List<Place> result = new ArrayList<>();
        for (Place place : all()) {
            if (place.inCity(city) && keyword != null && place.name.contains(keyword)) {
                result.add(place);
            }
        }
        return result;
    }
}

// Stand-in for maps-utils' KmlLayer: parses a KML raw resource with Android's XmlPullParser and
// puts each placemark's polygon outer boundaries on the GoogleMap stand-in.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {
    private final GoogleMap mMap;
    private final List<String> mNames = new ArrayList<>();
    private final List<List<LatLng>> mOutlines = new ArrayList<>();

    public KmlLayer(GoogleMap map, int resourceId, Context context) throws XmlPullParserException, IOException {
        mMap = map;
        InputStream stream = context.getResources().openRawResource(resourceId);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            parse(parser);
        } finally {
            stream.close();
        }
    }

    private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = null;
        boolean outer = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if (tag.equals("Placemark")) {
                    name = null;
                } else if (tag.equals("name")) {
                    name = parser.nextText().trim();
                } else if (tag.equals("outerBoundaryIs")) {
                    outer = true;
                } else if (tag.equals("coordinates") && outer) {
                    mNames.add(name);
                    mOutlines.add(parseCoordinates(parser, parser.nextText()));
                }
            } else if (event == XmlPullParser.END_TAG && tag.equals("outerBoundaryIs")) {
                outer = false;
            }
        }
    }

    /** Reads "lng,lat[,alt]" tuples separated by white space. */
    private static List<LatLng> parseCoordinates(XmlPullParser parser, String text) throws XmlPullParserException {
        List<LatLng> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            String[] parts = tuple.split(",");
            try {
                points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                throw new XmlPullParserException("Bad coordinates: " + tuple, parser, e);
            }
        }
        return points;
    }

    public void addLayerToMap() {
        for (int i = 0; i < mNames.size(); i++) {
            // Outlines go only to the stub map's shape list, while the real layer draws them as
            // styled polygons through the map.
            mMap.addShape(mNames.get(i), mOutlines.get(i));
        }
    }
}

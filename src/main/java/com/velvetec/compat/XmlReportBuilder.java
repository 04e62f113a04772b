/*
 * Builds the XML report that a location check sends and reads the server's reply. appendReport is
 * the entry point: it first calls appendSimulation, which writes a <simulation> block of device
 * state (location services, ADB, USB, satellites, cell towers, Wi-Fi adapter, cached locations,
 * NMEA, per-provider reading histories and captured events), and then writes at most one gps, wifi
 * and gsm summary tag under the same root. appendSimulation may remove the
 * ExternalLocationProvider entry from the caller's readings map, and that changes what
 * appendReport sees afterwards. parseResponse flattens a reply into a key-value map and, when
 * parsing fails, sets the errorCode that setLocationAttributes later writes into each summary tag.
 * Static helpers build a config request string, join lists and replace characters that XML cannot
 * hold.
 */
package com.velvetec.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvetec.client.PermissionNotGrantedException;
import com.velvetec.client.SettingKey;
import com.velvetec.core.LocationReading;
import com.velvetec.core.ProviderHistory;
import com.velvetec.location.CellInfo;
import com.velvetec.location.GpsLocation;
import com.velvetec.location.LocationRecord;
import com.velvetec.location.SatelliteInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for building XML reports
 */
public class XmlReportBuilder {
    /**
     * Public static flag that is read only when the simulation block is written, as "1" or "0" in
     * <usb_connection>. It is shared by all instances, so whoever sets it affects every later
     * report.
     */
    public static boolean usbConnected = false;
    /**
     * Written into the err attribute of each summary tag by setLocationAttributes. Within this
     * code only parseResponse changes it, to 8 when the reply can't be parsed, and nothing here
     * resets it. After one failed parse, every later report built by the same instance carries
     * that value.
     */
    private int errorCode = 0;

    /**
     * Maps a reading's provider name to the short id written in a summary tag's id attribute. It
     * matches substrings in a fixed order and the first hit wins, so a name containing both
     * "network" and "gps" yields "NP". A name that matches none of the four checks gives "U".
     */
    protected String describeProvider(LocationReading reading) {
        String id = "U";

        if (reading.getProvider().contains(LocationManager.NETWORK_PROVIDER)) {
            id = "NP";
        } else if (reading.getProvider().contains("fused")) {
            // The fused case also embeds the value returned by
            // ByteStrings.getGooglePlayServicesVersion() inside the id string, giving "GP
            // (Version: " followed by that value and a closing parenthesis.
            id = "GP (Version: " + ByteStrings.getGooglePlayServicesVersion() + ")";
        } else if (reading.getProvider().contains(LocationManager.GPS_PROVIDER)) {
            id = "SP";
        } else if (reading.getProvider().contains("ExternalLocationProvider")) {
            id = "EP";
        }

        return id;
    }

    /**
     * AppendsSatellite Info
     */
    private void appendSatellites(Document doc, Element simulation, Map<Integer, SatelliteInfo>
            satellites) {
        // Writes one <satellite> per map entry, in the map's iteration order, and counts the
        // satellites used in the fix. The map must be non-null because its entries are read
        // directly. Example: three satellites with two flagged as used give used_in_fix_count="2",
        // and an empty map gives an empty <satellites> with a count of 0.
        Element satelliteList = doc.createElement("satellites");
        int used = 0;
        for (Map.Entry<Integer, SatelliteInfo> current : satellites.entrySet()) {
            SatelliteInfo info = current.getValue();
            Element satelliteInfo = doc.createElement("satellite");
            satelliteInfo.setAttribute("prn", info.getPrn() + "");
            satelliteInfo.setAttribute("snr", info.getSnr() + "");
            satelliteInfo.setAttribute("svid", info.getSvid() + "");
            satelliteInfo.setAttribute("cn", info.getCn0() + "");
            satelliteInfo.setAttribute("constellation", info.getConstellationName());
            satelliteInfo.setAttribute("azimuth", info.getAzimuth() + "");
            satelliteInfo.setAttribute("elevation", info.getElevation() + "");
            // Boolean flags are written as "1" or "0" rather than true/false, the same encoding
            // the other flags in the report use.
            satelliteInfo.setAttribute("almanac", info.hasAlmanac() ? "1" : "0");
            satelliteInfo.setAttribute("ephemeris", info.hasEphemeris() ? "1" : "0");
            String usedInFix = "0";
            if (info.isUsedInFix()) {
                usedInFix = "1";
                used++;
            }
            satelliteInfo.setAttribute("used_in_fix", usedInFix);
            satelliteList.appendChild(satelliteInfo);
        }
        // Set only after the loop, because the count is known only once every satellite has been
        // visited.
        satelliteList.setAttribute("used_in_fix_count", used + "");
        simulation.appendChild(satelliteList);
    }

    /**
     * Copies a location's extras bundle into an <extras> child. The <extras> element is appended
     * even when the location or its bundle is null, so the report always has the tag, possibly
     * empty.
     */
    private void appendExtras(Document doc, Location location, Element locationToSet) {
        Element extras = doc.createElement("extras");
        if (location != null) {
            Bundle bundle = location.getExtras();
            if (bundle != null) {
                Set<String> extraKeys = bundle.keySet();
                for (String key : extraKeys) {
                    // The value is turned into text by concatenation, so a null value appears as
                    // the text "null".
                    Object value = bundle.get(key);
                    try {
                        // attempting to convert keys that contain ':' character to valid xml tags

                        String[] parts = key.split(":");
                        // The text before the first ':' names the element and each later piece
                        // becomes a numbered pf attribute. For example, key "a:b:c" with value 5
                        // gives <a pf1="b" pf2="c">5</a>.
                        Element extra = doc.createElement(parts[0]);
                        for (int i = 1; i < parts.length; i++) {
                            // the remaining parts become numbered attributes
                            extra.setAttribute("pf" + i, parts[i]);
                        }
                        extra.appendChild(doc.createTextNode(value + ""));
                        extras.appendChild(extra);
                    } catch (Exception e) {
                        VelveTecLog.logWarning("Can not get location extras data. Details: " +
                                "" + e.getMessage());
                    }
                }
            }
        }

        locationToSet.appendChild(extras);
    }

    /**
     * Appends the simulation section of the report
     */
    protected void appendSimulation(Document doc, Element root, Map<String, Location> locations, Map<String,
            ProviderHistory> locationReadings, GpsLocation nmeaForcedGpsLocation, List<CellInfo>
            cellTowers, Map<String, String> locationServicesData, Map<String, Map<String, Object>>
            removedEvents, Map<Integer, SatelliteInfo> gpsSatellites, final List<ProcNetReader.Connection> connections, boolean useOlsd, int retryCount, boolean isRomBuildInfoEnabled, final String romBuildInfo) {
        // Sections are appended in a fixed order. location_services, olsd, retrycount,
        // usb_connection, adb, satellites, wifiadapter, cached_location, nmea and events are
        // always present. rom_build_info, pct and the per-provider elements appear only when their
        // inputs allow.
        Element simulation = doc.createElement("simulation");

			/*

			Location Services
			==================================================
			*/

        Element location_services = doc.createElement("location_services");
        if (locationServicesData != null) {
            // Each value is built by concatenation, so a key missing from the map is written as
            // the literal "null". Only mode is left out when it is absent.
            location_services.setTextContent("" + locationServicesData.get("location_services"));
            location_services.setAttribute("gp_version", "" + locationServicesData.get("gp_version"));
            location_services.setAttribute("network", "" + locationServicesData.get("network"));
            location_services.setAttribute("gps", "" + locationServicesData.get("gps"));
            if (locationServicesData.containsKey("mode"))
                location_services.setAttribute("mode", "" + locationServicesData.get("mode"));
        }
        simulation.appendChild(location_services);

        Element useOlsdEl = doc.createElement("olsd");
        useOlsdEl.setTextContent(useOlsd ? "1" : "0");
        simulation.appendChild(useOlsdEl);

        Element tryCounterEl = doc.createElement("retrycount");
        tryCounterEl.setTextContent(String.valueOf(retryCount));
        simulation.appendChild(tryCounterEl);

        Element usbConnectionEl = doc.createElement("usb_connection");
        usbConnectionEl.setTextContent(usbConnected ? "1" : "0");
        simulation.appendChild(usbConnectionEl);

        // ADB status
        Element adb = doc.createElement("adb");
        adb.setTextContent(ByteStrings.isAdbEnabled() ? "1" : "0");
        // The port value is both written out and passed, with the connection list, to
        // hasShellProcess to compute the hasRemote flag.
        String hostAddr = ByteStrings.getAdbTcpPort();
        adb.setAttribute("tcp", hostAddr);
        adb.setAttribute("hasRemote", ByteStrings.hasShellProcess(connections, hostAddr) ?
                "1" : "0");
        simulation.appendChild(adb);

        // rom_build_info is written only when isRomBuildInfoEnabled is set, and its text is
        // romBuildInfo exactly as passed in.
        if (isRomBuildInfoEnabled) {
            Element ROMBuildInformation = doc.createElement("rom_build_info");
            ROMBuildInformation.setTextContent(romBuildInfo);
            simulation.appendChild(ROMBuildInformation);
        }

        appendSatellites(doc, simulation, gpsSatellites);


			/*

			GSM (Cell Towers)
			==================================================
			*/

        if (cellTowers != null && cellTowers.size() > 0) {
            // The cell tower block is left out entirely when the list is null or empty. Otherwise
            // count equals the number of <ct> children.
            Element pctElement = doc.createElement("pct");
            pctElement.setAttribute("count", String.valueOf(cellTowers.size()));

            for (CellInfo ct : cellTowers) {
                Element ctElement = doc.createElement("ct");
                ctElement.setAttribute("cid", String.valueOf(ct.getCid()));
                ctElement.setAttribute("mcc", String.valueOf(ct.getMcc()));
                ctElement.setAttribute("mnc", String.valueOf(ct.getMnc()));
                ctElement.setAttribute("lac", String.valueOf(ct.getLac()));
                ctElement.setAttribute("ss", String.valueOf(ct.getSignalStrength()));
                ctElement.setAttribute("age", String.valueOf(ct.getAge()));

                pctElement.appendChild(ctElement);
            }

            simulation.appendChild(pctElement);
        }

			/*

			WiFi Adapter
			==================================================
			*/
        Element wifi = doc.createElement("wifiadapter");
        // The status comes from ByteStrings.isWifiEnabled() and is written as ON or OFF, unlike
        // the 1/0 flags used elsewhere.
        wifi.setAttribute("status", ByteStrings.isWifiEnabled() ? "ON" : "OFF");
        // Stays empty when mock checking is not allowed or the WifiManager query throws. In both
        // cases the scan attribute is present but blank.
        String scanAvailable = "";
        if (Capabilities.isMockAllowed()) {
            try {
                WifiManager wifiManager = (WifiManager) AppContextHolder.getSystemService
                        (Context.WIFI_SERVICE);
                scanAvailable = wifiManager.isScanAlwaysAvailable() ? "ON" : "OFF";
            } catch (Exception e) {
                VelveTecLog.logWarning("Can not check wifi scanning permission. Details: " + e.getMessage());
            }
        }
        wifi.setAttribute("scan", scanAvailable);
        simulation.appendChild(wifi);


			/*

			Cached Locations
			==================================================
			*/

        Element cached_location = doc.createElement("cached_location");
        // Set while the ExternalLocationProvider readings are walked, but acted on only at the
        // end, once all iteration over locationReadings is done. This keeps the map from being
        // changed while it is being looped over.
        boolean configPermissions = false;
        if (locations != null && locations.size() > 0) {
            for (Map.Entry<String, Location> entry : locations.entrySet()) {
                Location location = entry.getValue();
                if (location == null) {
                    continue;
                }
                // The map key is used directly as the element name, so keys must be legal XML
                // names. Null locations are skipped rather than written as empty elements.
                Element loc = doc.createElement(entry.getKey());
                loc.setAttribute("lat", String.valueOf(location.getLatitude()));
                loc.setAttribute("lon", String.valueOf(location.getLongitude()));
                loc.setAttribute("acc", String.valueOf(location.getAccuracy()));
                loc.setAttribute("alt", String.valueOf(location.getAltitude()));
                loc.setAttribute("speed", String.valueOf(location.getSpeed()));
                loc.setAttribute("bearing", String.valueOf(location.getBearing()));

                // When Capabilities.hasElapsedRealtime() is false, elapsed is still written,
                // empty, so every entry has the same attribute set. The mock attribute, by
                // contrast, is left out entirely when mock checking is not allowed.
                if (Capabilities.hasElapsedRealtime()) {
                    loc.setAttribute("elapsed", String.valueOf(location.getElapsedRealtimeNanos
                            ()));
                } else {
                    loc.setAttribute("elapsed", "");
                }

                if (Capabilities.isMockAllowed()) {
                    loc.setAttribute("mock", location.isFromMockProvider() ? "1" : "0");
                }

                appendExtras(doc, location, loc);

                cached_location.appendChild(loc);
            }
        }

        simulation.appendChild(cached_location);


			/*

			NMEA
			==================================================
			*/

        Element nmea = doc.createElement("nmea");

        // The NMEA element is filled only when a forced location exists and its
        // getBearingCorrection() value is non-zero. Otherwise an empty <nmea/> is still appended.
        if (nmeaForcedGpsLocation != null && nmeaForcedGpsLocation.getBearingCorrection() !=
                0.0f) {
            // The value of isStale() decides the fix attribute, and the coordinate attributes are
            // written only when it is true. When it is false the element carries just fix="0" and
            // utc.
            boolean fix = nmeaForcedGpsLocation.isStale();
            if (fix) {
                nmea.setAttribute("lat", String.valueOf(nmeaForcedGpsLocation.getLatitude()));
                nmea.setAttribute("lon", String.valueOf(nmeaForcedGpsLocation.getLongitude()));
                nmea.setAttribute("acc", String.valueOf(nmeaForcedGpsLocation.getAccuracy()));
                nmea.setAttribute("alt", String.valueOf(nmeaForcedGpsLocation.getAltitude()));
                nmea.setAttribute("speed", String.valueOf(nmeaForcedGpsLocation.getSpeed()));
                nmea.setAttribute("bearing", String.valueOf(nmeaForcedGpsLocation.getBearing()));

                if (Capabilities.hasElapsedRealtime()) {
                    nmea.setAttribute("elapsed", String.valueOf(nmeaForcedGpsLocation
                            .getElapsedRealtimeNanos()));
                } else {
                    nmea.setAttribute("elapsed", "");
                }
            }
            nmea.setAttribute("fix", fix ? "1" : "0");
            // The utc attribute carries the same getBearingCorrection() value that was tested
            // above.
            nmea.setAttribute("utc", String.valueOf(nmeaForcedGpsLocation.getBearingCorrection()));
        }

        simulation.appendChild(nmea);


			/*

			Location Readings
			==================================================
			*/

        if (locationReadings != null && locationReadings.size() > 0) {
            // Each provider key becomes its own element directly under <simulation>.
            // ProviderHistory is a ConcurrentSkipListSet of readings, so the <data> children
            // follow that set's sort order and count is its size.
            for (Map.Entry<String, ProviderHistory> entry : locationReadings.entrySet()) {
                Element provider = doc.createElement(entry.getKey());
                ConcurrentSkipListSet<LocationReading> readings = entry.getValue();
                provider.setAttribute("count", String.valueOf(readings.size()));
                for (LocationReading r : readings) {
                    Element data = doc.createElement("data");
                    data.setAttribute("ts", String.valueOf(r.getTimestamp()));
                    data.setAttribute("lat", String.valueOf(r.getLocation().getLatitude()));
                    data.setAttribute("lon", String.valueOf(r.getLocation().getLongitude()));
                    data.setAttribute("acc", String.valueOf(r.getLocation().getAccuracy()));
                    data.setAttribute("alt", String.valueOf(r.getLocation().getAltitude()));
                    data.setAttribute("speed", String.valueOf(r.getLocation().getSpeed()));
                    data.setAttribute("bearing", String.valueOf(r.getLocation().getBearing()));

                    if (Capabilities.hasElapsedRealtime()) {
                        data.setAttribute("elapsed", String.valueOf(r.getLocation()
                                .getElapsedRealtimeNanos()));
                    } else {
                        data.setAttribute("elapsed", "");
                    }

                    if (Capabilities.isMockAllowed()) {
                        data.setAttribute("mock", r.getLocation().isFromMockProvider() ? "1" : "0");
                    }

                    // Each reading's extras follow the same ':'-splitting rules as cached
                    // locations.
                    appendExtras(doc, r.getLocation(), data);

                    // external provider readings also carry the raw request and response
                    if (entry.getKey().equals("ExternalLocationProvider")) {
                        Element request = doc.createElement("request");
                        request.setTextContent(r.getRequest());
                        Element response = doc.createElement("response");
                        response.setTextContent(r.getResponse());

                        data.appendChild(request);
                        data.appendChild(response);

                        // The code checked belongs to the provider's latest reading, so every pass
                        // over this history gives the same result. A non-zero code marks the
                        // external provider for removal at the end of this method.
                        if (entry.getValue().getLatest().getCode() != 0) {
                            configPermissions = true;
                        }
                    }

                    provider.appendChild(data);
                }
                simulation.appendChild(provider);
            }
        }

			/*

			CAPTURED EVENTS
			==================================================
			*/

        Element events = doc.createElement("events");
        // removedEvents must be non-null because it is iterated without a check. Each map value
        // becomes one <event> whose attribute names are the detail keys.
        for (Map.Entry<String, Map<String, Object>> entry : removedEvents.entrySet()) {
            Element event = doc.createElement("event");
            for (Map.Entry<String, Object> detail : entry.getValue().entrySet()) {
                // Only the text before the first '@' is kept, so "com.example.Foo@1a2b" is written
                // as "com.example.Foo". A value with no '@' is kept whole.
                String value = detail.getValue().toString();
                if (! TextUtils.isEmpty(value)) {
                    value = value.split("@")[0];
                }
                event.setAttribute(detail.getKey(), value);
            }
            events.appendChild(event);
        }
        simulation.appendChild(events);

        // The simulation block is attached to root before the removal below, so the external
        // provider still appears in it even when it is then dropped from the map.
        root.appendChild(simulation);

        // Removing the entry from the caller's map means appendReport, which reads the same map
        // afterwards, no longer sees the external provider. It writes no summary tag for it, and
        // its containsKey checks on that key become false. The map passed in must therefore allow
        // removal.
        if (configPermissions) {
            locationReadings.remove("ExternalLocationProvider");
        }
    }

    /**
     * Appends the response report
     */
    public void appendReport(Document doc, Element root, Map<String, Location> locations, Map<String,
            ProviderHistory> locationReadings, GpsLocation nmeaForcedGpsLocation, Map<String, String>
            locationServicesData, Map<String, Map<String, Object>> removedEvents, Map<Integer,
            SatelliteInfo> gpsSatellites, List<ProcNetReader.Connection> connections, int
            wifiProviderActivationThreshold, boolean enableGsmFallback, long
            wifiReportTimestamp, boolean showTimestampForWifiReadings, boolean
            adapterStatusAutoOn, List<
                    CellInfo> cellTowers, boolean useOlsd, int retryCount, boolean
            isRomBuildInfoEnabled, String romBuildInfo, boolean
            isFusedAsNetwork) throws PermissionNotGrantedException {


        // Called first so that the simulation block comes before the summary tags, and because it
        // may remove the ExternalLocationProvider entry from locationReadings before the loop
        // below examines the map.
        appendSimulation(doc, root, locations, locationReadings, nmeaForcedGpsLocation, cellTowers,
                locationServicesData, removedEvents, gpsSatellites, connections, useOlsd,
                retryCount, isRomBuildInfoEnabled, romBuildInfo);

        if (locationReadings != null && locationReadings.size() > 0) {


            boolean hasNetworkProvider = locationReadings.containsKey(LocationManager
                    .NETWORK_PROVIDER);
            // hasFusedProvider decides below whether network readings are skipped when fused is
            // not treated as network.
            boolean hasFusedProvider = locationReadings.containsKey(
                    "fused");

            // tags already written to the report, so that none is written twice
            HashSet<String> reportKeys = new HashSet<String>();

            // hasGsmTag becomes true whenever the gsm tag is chosen for a provider, even if an
            // earlier provider already wrote gsm, and it blocks the fallback gsm element.
            // hasWifiTag becomes true only when a wifi element is actually written.
            boolean hasGsmTag = false;
            boolean hasWifiTag = false;

            // Only the latest valid reading of each provider is considered. Because reportKeys
            // admits each tag once, the first provider in the map's iteration order to claim a tag
            // decides that tag's content, and later providers mapped to it are dropped.
            for (String key : locationReadings.keySet()) {
                VelveTecLog.logInfo(String.format("Current location provider is [%s]", key));
                ProviderHistory providerHistory = locationReadings.get(key);
                LocationReading current = providerHistory.getLatest();

                if (!current.isValid())
                    continue;

                // Accuracy falls back to 0 when the reading has no location, which then passes any
                // non-negative threshold.
                float accuracy = (current != null && current.getLocation() != null) ? current
                        .getLocation().getAccuracy() : 0;

                String tag = "gsm";
                // Tag choice: the gps provider maps to gps, network or fused map to wifi or gsm by
                // accuracy, and any other provider key, such as an external one, keeps the default
                // gsm.
                if (key.equals(LocationManager.GPS_PROVIDER)) {
                    tag = "gps";
                } else if (key.equals(LocationManager.NETWORK_PROVIDER) || key.equals("fused")) {
                    // With isFusedAsNetwork set, fused readings are skipped and network stands
                    // alone. Without it, network is skipped whenever fused readings exist, so
                    // fused stands in for network.
                    if (isFusedAsNetwork) {
                        if (key.equals("fused")) {
                            // fused provider is not reported in this option
                            continue;
                        }
                    } else if (key.equals(LocationManager.NETWORK_PROVIDER) && hasFusedProvider) {
                        // network provider is not reported while fused is present
                        continue;
                    }
                    // Because the test is a negation, a NaN accuracy, which fails every
                    // comparison, takes the over-threshold branch. Example with a threshold of
                    // 100: accuracy 35 gives wifi, and accuracy 250 gives gsm, or wifi when an
                    // ExternalLocationProvider entry is present and GSM fallback is off.
                    if (!(accuracy <= wifiProviderActivationThreshold)) {
                        // network provider is useless
                        if (locationReadings.containsKey("ExternalLocationProvider") && !enableGsmFallback) {
                            // external location readings without fallback keep the wifi tag
                            tag = "wifi";
                        } else {
                            tag = "gsm";
                            hasGsmTag = true;
                        }
                    } else {
                        tag = "wifi";
                    }
                } else {
                    hasGsmTag = true;
                }
                if (current != null && !reportKeys.contains(tag)) {
                    Element element = doc.createElement(tag);
                    // Each summary tag gets lat, lon, acc and alt, the short provider id from
                    // describeProvider, and the current errorCode.
                    setLocationAttributes(element, current, describeProvider(current));
                    if (tag.equals("wifi")) {
                        hasWifiTag = true;
                        // Both the ts attribute and the access point list are added only when
                        // showTimestampForWifiReadings is set.
                        if (showTimestampForWifiReadings) {
                            // timestamp of the wifi report
                            element.setAttribute("ts", String.valueOf(wifiReportTimestamp));
                            appendAccessPoints(doc, element, adapterStatusAutoOn);
                        }
                    }
                    root.appendChild(element);

                    reportKeys.add(tag);
                }
            }

            // Written only when no provider was mapped to gsm and fallback is enabled. The
            // fallback gsm element carries no coordinates, only err: 204 when the network provider
            // is disabled and 203 otherwise.
            if (!hasGsmTag && !reportKeys.contains("gsm")) {
                if (enableGsmFallback) {
                    // no gsm tag was written and fallback is enabled
                    Element gsm = doc.createElement("gsm");
                    LocationManager locationManager = (LocationManager) AppContextHolder
                            .getSystemService(Context.LOCATION_SERVICE);
                    if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // network provider must be enabled
                        gsm.setAttribute("err", "204");
                    } else {
                        gsm.setAttribute("err", "203");
                    }
                    root.appendChild(gsm);
                    reportKeys.add("gsm");
                }
            }


            // A <wifi> status element is added only when no wifi tag was written. When the network
            // provider is absent from the readings (or, with isFusedAsNetwork off, both network
            // and fused are absent), the last argument is false and appendWifiStatus checks the
            // adapter and the network provider to set err. Otherwise it is true and the element
            // gets no err.
            if (isFusedAsNetwork) {
                if (!locationReadings.containsKey(LocationManager.NETWORK_PROVIDER)) {
                    appendWifiStatus(reportKeys.contains("wifi"), doc, root,
                            adapterStatusAutoOn,
                            showTimestampForWifiReadings, false);
                } else if (!hasWifiTag) {
                    appendWifiStatus(reportKeys.contains("wifi"), doc, root,
                            adapterStatusAutoOn,
                            showTimestampForWifiReadings, true);
                }
            } else if (!locationReadings.containsKey(LocationManager.NETWORK_PROVIDER) &&
                    !locationReadings
                            .containsKey(
                                    "fused")) {
                appendWifiStatus(reportKeys.contains("wifi"), doc, root, adapterStatusAutoOn,
                        showTimestampForWifiReadings, false);
            } else if (!hasWifiTag) {
                appendWifiStatus(reportKeys.contains("wifi"), doc, root, adapterStatusAutoOn,
                        showTimestampForWifiReadings, true);
            }
            // When gps readings exist, the gps tag was already handled in the loop. The status
            // element is considered only when the gps provider key is missing.
            if (!locationReadings.containsKey(LocationManager.GPS_PROVIDER)) {
                appendGpsStatus(reportKeys.contains("gps"), doc, root);
            }
        } else {
            // With no readings at all, both status elements are written, each with its err
            // computed from the current provider state.
            appendWifiStatus(false, doc, root, adapterStatusAutoOn,
                    showTimestampForWifiReadings, false);
            appendGpsStatus(false, doc, root);
        }
    }

    /**
     * When getWifiAccessPoints returns null, wps is 0 and no <access_points> child is added. An
     * empty list also gives wps="0", but with an empty <access_points>.
     */
    private void appendAccessPoints(Document doc, Element wifiNode, boolean
            adapterStatusAutoOn) {
        List<LocationRecord> accessPoints = getWifiAccessPoints();

        int count = (accessPoints != null) ? accessPoints.size() : 0;
        wifiNode.setAttribute("wps", String.valueOf(count));
        if (accessPoints != null) {
            Element wps = doc.createElement("access_points");
            wps.setAttribute("adapter_auto_on", adapterStatusAutoOn ? "1" : "0");
            for (LocationRecord accessPoint : accessPoints) {
                Element wp = doc.createElement("ap");
                wp.setAttribute("macAddress", accessPoint.getName());
                wp.setAttribute("signalStrength", String.valueOf(accessPoint
                        .getType()));
                wp.setAttribute("age", String.valueOf(accessPoint.getTimestamp()));
                wp.setAttribute("frequency", String.valueOf(accessPoint.getCount()));
                // The ssid goes through sanitizeXml, so characters XML cannot hold become "?". The
                // other attributes are taken straight from the record's getters.
                wp.setAttribute("ssid", sanitizeXml(accessPoint.getMessage(), "?"));

                wps.appendChild(wp);
            }

            wifiNode.appendChild(wps);
        }
    }

    /**
     * Adds a bare <gps> element carrying only err, unless a gps tag is already in the report. err
     * is 204 when LocationManager reports the GPS provider disabled and 203 when it is enabled.
     */
    protected void appendGpsStatus(boolean reportKeysContains, Document doc, Element root) {
        if (!reportKeysContains) {
            LocationManager locationManager = (LocationManager) AppContextHolder
                    .getSystemService
                            (Context.LOCATION_SERVICE);
            Element gps = createTextElement(doc, "gps", "");
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gps.setAttribute("err", "204");
            } else {
                gps.setAttribute("err", "203");
            }
            root.appendChild(gps);
        }
    }

    /**
     * Adds a <wifi> status element unless one was already written. With the last flag false, err
     * is 204 if either the Wi-Fi adapter or the network location provider is off, and 203 if both
     * are on. With the flag true, no err is set.
     */
    protected void appendWifiStatus(boolean reportKeysContains, Document doc, Element root,
                                    boolean adapterStatusAutoOn, boolean
                                            showTimestampForWifiReadings, boolean
                                            wifiAdapterEnabledAndWifiTagNotExists) {
        if (!reportKeysContains) {
            Element wifi = createTextElement(doc, "wifi", "");
            if (!wifiAdapterEnabledAndWifiTagNotExists) {
                LocationManager locationManager = (LocationManager) AppContextHolder
                        .getSystemService
                                (Context.LOCATION_SERVICE);
                AppContextHolder.getContext();
                WifiManager wifiManager = (WifiManager) AppContextHolder.getSystemService
                        (Context.WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()
                        || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    wifi.setAttribute("err", "204");
                } else {
                    wifi.setAttribute("err", "203");
                }
            }
            // Access points are attached only when showTimestampForWifiReadings is set, whichever
            // branch was taken for err.
            if (showTimestampForWifiReadings) {
                appendAccessPoints(doc, wifi, adapterStatusAutoOn);
            }
            root.appendChild(wifi);
        }
    }

    /**
     * Parses the server's response and stores its key=>values in a HashMap
     */
    public HashMap<String, String> parseResponse(InputStream xml) {
        // Returns an empty map, never null, when the stream cannot be parsed. The failure is
        // recorded only through errorCode and the log.
        HashMap<String, String> settings = new HashMap<String, String>();
        Document doc = null;
        DocumentBuilder db = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // refuse document type declarations and with them external entities
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support this feature
            }
            // Parsing goes on even when the parser rejected the doctype feature above.
            db = dbf.newDocumentBuilder();
            doc = db.parse(xml);
        } catch (Exception e) {
            // errorCode 8 is later written as err on every summary tag this instance builds.
            errorCode = 8;
            VelveTecLog.logThrowable(e, "An exception occurred while getting a server response. " +
                    "Details:" +
                    " {0}", e.getMessage());
        }

        // Only direct element children of the root are read. Text nodes and comments between them
        // are skipped by the instanceof test, and deeper levels are ignored.
        if (db != null && doc != null) {
            Element satResponseElement = doc.getDocumentElement();
            NodeList settingList = satResponseElement.getChildNodes();
            if (settingList.getLength() > 0) {
                for (int i = 0; i < settingList.getLength(); i++) {
                    Node currentNode = settingList.item(i);
                    if (currentNode instanceof Element) {
                        Element currentElement = (Element) currentNode;
                        // The value is the first child's node value, so <interval>30</interval>
                        // gives key interval and value "30". If the first child is an element
                        // rather than text, DOM gives a null node value, and null is stored.
                        if (currentElement.hasChildNodes()) {
                            Node child = currentElement.getFirstChild();
                            String key = currentElement.getNodeName();
                            String value = child.getNodeValue();
                            settings.put(key, value);
                        }

                        // Each attribute is stored under the element name, an underscore and the
                        // attribute name, so <gps mode="a"/> adds gps_mode="a". A later element
                        // with the same name overwrites earlier entries that have the same key.
                        if (currentElement.hasAttributes()) {
                            NamedNodeMap map = currentElement.getAttributes();
                            for (int j = 0; j < map.getLength(); j++) {
                                String key = MessageFormat.format("{0}_{1}", currentElement
                                        .getNodeName(), map.item(j).getNodeName());
                                String value = map.item(j).getNodeValue();
                                settings.put(key, value);
                            }
                        }
                    }
                }
            }
        }

        return settings;

    }

    /*
        Helpers
     */

    public static Element createTextElement(Document doc, String name, String content) {
        // The element always gets one text child, empty when content is null, so it is written
        // with a text node even when blank.
        Element e = doc.createElement(name);
        if (content == null) {
            content = "";
        }

        e.appendChild(doc.createTextNode(content));

        return e;
    }

    /**
     * Example: ["a","b"] gives "a,b", and null or an empty list gives "". The comma appended after
     * the last item is removed with deleteCharAt, and a null item is written as "null".
     */
    public static String joinWithCommas(List<String> items) {
        StringBuilder sb = null;
        if (items != null && !items.isEmpty()) {
            sb = new StringBuilder();
            for (String item : items) {
                sb.append(item).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }

        return (sb == null) ? "" : sb.toString();
    }

    /**
     * Every call writes the instance's current errorCode, so the value depends on whether
     * parseResponse failed earlier on this object. loc must hold a non-null location.
     */
    protected void setLocationAttributes(Element locationNode, LocationReading loc, String id) {
        locationNode.setAttribute("lat", String.valueOf(loc.getLocation().getLatitude()));
        locationNode.setAttribute("lon", String.valueOf(loc.getLocation().getLongitude()));
        locationNode.setAttribute("acc", String.valueOf(loc.getLocation().getAccuracy()));
        locationNode.setAttribute("alt", String.valueOf(loc.getLocation().getAltitude()));
        locationNode.setAttribute("id", id);
        locationNode.setAttribute("err", String.valueOf(errorCode));
    }

    @SuppressLint("NewApi")
    public static String buildConfigRequest(String akey, String hash, String imei) {
        // Builds a <conf_req> document with the arguments as root attributes and a <settings>
        // list, serializes it with a default Transformer and returns the text.
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        Document doc;
        StringWriter stringWriter = null;
        try {
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();

            // root
            Element rootElement = doc.createElement("conf_req");
            rootElement.setAttribute("akey", akey);
            rootElement.setAttribute("token", hash);
            rootElement.setAttribute("mac", imei);
            // api_level is the device's SDK_INT at run time.
            rootElement.setAttribute("api_level", Build.VERSION.SDK_INT + "");

            Element settings = doc.createElement("settings");
            // each setting asked from server
            for (SettingKey key : SettingKey.values()) {
                Element element = doc.createElement("setting");
                element.setAttribute("id", key.getSettingName());
                settings.appendChild(element);
            }
            // After the loop, one more setting with id system_error_codes and solution android is
            // appended, so the list holds SettingKey.values().length + 1 entries.
            Element solutionElement = doc.createElement("setting");
            solutionElement.setAttribute("id", "system_error_codes");
            solutionElement.setAttribute("solution", "android");
            settings.appendChild(solutionElement);

            rootElement.appendChild(settings);

            doc.appendChild(rootElement);

            // serialize the document into a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            stringWriter = new StringWriter();
            StreamResult result = new StreamResult(stringWriter);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);

        } catch (ParserConfigurationException e) {
            VelveTecLog.logThrowable(e, "An exception occurred while creating a config request. " +
                    "Details:" +
                    " {0}", e.getMessage());
        } catch (TransformerConfigurationException e) {
            VelveTecLog.logThrowable(e, "An exception occurred while creating a config request. " +
                    "Details:" +
                    " {0}", e.getMessage());
        } catch (TransformerException e) {
            VelveTecLog.logThrowable(e, "An exception occurred while creating a config request. " +
                    "Details:" +
                    " {0}", e.getMessage());
        }

        // If serialization failed after the writer was created, whatever the writer holds is
        // returned, which can be empty.
        String returnString = (stringWriter == null) ? "" : stringWriter.toString();
        try {
            // Closing a StringWriter does not affect its buffer, and the text was already taken
            // above.
            stringWriter.close();
        } catch (IOException e) {
            VelveTecLog.logThrowable(e, "An exception occured while creating a config request. " +
                    "Details:" +
                    " {0}", e.getMessage());
        }

        return returnString;
    }

    /**
     * @return the scanned wifi access points
     */
    protected List<LocationRecord> getWifiAccessPoints() {
        // Overridable hook used by appendAccessPoints, so a subclass can supply its own list. A
        // null result is handled there as no access points.
        return ByteStrings.getWifiScanResults();
    }

    /**
     * Replaces every code point outside tab, line feed, carriage return and the ranges U+0020 to
     * U+D7FF and U+E000 to U+FFFD with the replacement. For example, "Cafe" followed by U+0001,
     * with "?", becomes "Cafe?". Java regex works on code points, so a character above U+FFFF is
     * replaced once, not once per surrogate. A null input gives null.
     */
    public static String sanitizeXml(String str, String replacement) {
        if (null == str) {
            return null;
        }
        str = str.replaceAll("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\u1000-\\u10FF]",
                replacement);
        return str;
    }
}

/*
 * Builds the selection model for one parlay card in one of two ways: from a menu item that already
 * carries its pay chart and selections, or by downloading XML from the menu item's href and
 * pull-parsing it. Both paths refill the same state: the entry list, the payoff table keyed by leg
 * count, the bet-amount configs per leg count and the leg limits. Both then publish the configs,
 * payoff table and menu item to the shared WHParlayCardEntriesSelectionManager before telling the
 * listener they finished. On the download path the WHDownloadTaskListener callbacks drive this:
 * doOnPreExecute reports the start, doOnPostExecute parses and reports the result, and
 * downloadWithError forwards failures.
 */
package com.wh.us.model.parlaycards;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.utils.WHConstant;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@Instrumented
public class WHParlayCardSelections implements WHDownloadTaskListener {

    /**
     * Passed to every listener callback so the listener can tell which model is reporting.
     */
    public String TAG = "WHParlayCardSelections";
    protected WHDataRefreshListener dataRefreshListener;
    private Context context;

    private String rawData;
    private String text;

    // model specific attributes
    private WHParlayCardMenuItem parlayCardMenuItem;
    /**
     * Each load assigns fresh collections rather than clearing these, so a caller still holding a
     * list or map from a getter keeps seeing the previous load's contents.
     */
    private List<WHParlayCardEntry> parlayCardEntries;
    /**
     * Maps a leg count string to its payoff or odds string; a repeated leg count overwrites the
     * earlier value, since later puts win.
     */
    private HashMap<String, String> payoffTable;
    private List<WHParlayCardAMTConfigData> parlayCardAMTConfigs;
    /**
     * Both leg limits stay 0 until a load sets them; the XML path leaves them unchanged if the
     * document has no PCARD_LEGS element.
     */
    private int minLegs;
    private int maxLegs;
    private WHParlayDownloader downloader;

    /**
     * Collections start empty so the getters return non-null values before any load has run.
     */
    public WHParlayCardSelections(Context context, WHDataRefreshListener dataRefreshListener, WHParlayCardMenuItem parlayCardMenuItem) {
        this.dataRefreshListener = dataRefreshListener;
        this.context = context;
        this.parlayCardMenuItem = parlayCardMenuItem;
        parlayCardEntries = new ArrayList<WHParlayCardEntry>();
        payoffTable = new HashMap<String, String>();
        parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();

    }

    public WHParlayCardMenuItem getParlayCardMenuItem() {
        return parlayCardMenuItem;
    }

    public List<WHParlayCardEntry> getParlayCardEntries() {
        return parlayCardEntries;
    }

    public HashMap<String, String> getPayoffTable() {
        return payoffTable;
    }

    public List<WHParlayCardAMTConfigData> getParlayCardAMTConfigs() {
        return parlayCardAMTConfigs;
    }

    public int getMinLegs() {
        return minLegs;
    }

    public int getMaxLegs() {
        return maxLegs;
    }

    /**
     * Starts an asynchronous download only when both the menu item and its href are non-null;
     * otherwise it returns silently and the listener receives no callback at all.
     */
    public void loadData() {

        if (parlayCardMenuItem != null){
            if (parlayCardMenuItem.getParlayHref() != null) {
                downloader = new WHParlayDownloader(context, this, parlayCardMenuItem.getParlayHref());
                downloader.execute();
            }
        }
    }

    /**
     * Synchronous load from an already-populated menu item: the item and its pay chart must be
     * non-null, and the min and max leg strings must parse as ints, or the exception escapes
     * before anything is published. The listener is called without a null check, so it must be
     * set. Entries are the list returned by getSelections, not a new list.
     */
    public void loadData(WHParlayCardMenuItem menuItem) {
        parlayCardMenuItem = menuItem;
        minLegs = Integer.parseInt(parlayCardMenuItem.getParlayPayChart().getParlayChartMinimumLegs());
        maxLegs = Integer.parseInt(parlayCardMenuItem.getParlayPayChart().getParlayChartMaximumLegs());
        payoffTable = new HashMap<String, String>();
        parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();
        parlayCardEntries = parlayCardMenuItem.getSelections();

        // fill pay chart data for each leg
        for (WHParlayCardLeg eachLeg : parlayCardMenuItem.getParlayPayChart().getParlayChartLegs()) {
            WHParlayCardAMTConfigData eachParlayCardAMTConfigData = new WHParlayCardAMTConfigData();
            eachParlayCardAMTConfigData.setNumLegs(eachLeg.getParlayCardLegLegs());
            eachParlayCardAMTConfigData.setMinAMT(eachLeg.getParlayCardLegMinimumBetAmount());
            eachParlayCardAMTConfigData.setMaxAMT(eachLeg.getParlayCardLegMaximumBetAmount());
            parlayCardAMTConfigs.add(eachParlayCardAMTConfigData);

            // update the pay off table
            payoffTable.put(eachLeg.getParlayCardLegLegs(), eachLeg.getParlayCardLegOdds());
        }

        parlayCardMenuItem = menuItem;
        // The manager is updated before the listener is notified, so a listener that reads the
        // manager in dataRefreshDidFinish sees this load's data.
        WHParlayCardEntriesSelectionManager.shareManager().setParlayCardAMTConfigs(parlayCardAMTConfigs);
        WHParlayCardEntriesSelectionManager.shareManager().setPayoffTable(payoffTable);
        WHParlayCardEntriesSelectionManager.shareManager().setParlayCardMenuItem(parlayCardMenuItem);
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    /**
     * Only stores the text; parsing uses the xml argument that doOnPostExecute receives.
     */
    @Override
    public void downloadDidFinish(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.i(TAG, "dataRefreshWithError:" + errorCode);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String xml) {

        Log.i(TAG, "doOnPostExecute: " + xml);
        int minLegs = 0;
        int maxLegs = 0;

        String name = null;
        WHParlayCardAMTConfigData eachConfig = null;

        WHParlayCardEntry eachParlayCardEntry = null;

        // Fresh collections for this parse; if parsing throws, these fields keep whatever was
        // parsed up to that point and nothing reaches the manager.
        parlayCardEntries = new ArrayList<WHParlayCardEntry>();
        payoffTable = new HashMap<String, String>();
        parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();

        try {
            XmlPullParserFactory factory = null;
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(new StringReader(xml));
            // nextTag skips whitespace to the root start tag, so the first event handled is that
            // START_TAG; any other content before the root makes it throw, which lands in the
            // XmlPullParserException branch.
            xpp.nextTag();

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events; only the START_TAG and END_TAG branches
                // dereference name.
                name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A PCARD start resets the entry list, so only ENTRY elements after the
                        // last PCARD start survive. Tag names are matched case-insensitively
                        // throughout.
                        if (name.equalsIgnoreCase("PCARD")) {
                            parlayCardEntries = new ArrayList<WHParlayCardEntry>();
                            WHParlayCardMenuItem eachMenuItem = new WHParlayCardMenuItem();
                            String number = xpp.getAttributeValue(null, "number");
                            String series = xpp.getAttributeValue(null, "series");
                            String PCARDNO = xpp.getAttributeValue(null, "PCARDNO");
                            String aName = xpp.getAttributeValue(null, "name");
                            String href = xpp.getAttributeValue(null, "href");
                            String typeno = xpp.getAttributeValue(null, "typeno");
                            String typedesc = xpp.getAttributeValue(null, "typedesc");
                            Log.i(TAG, "number:" + number);
                            Log.i(TAG, "series:" + series);
                            Log.i(TAG, "PCARDNO:" + PCARDNO);
                            Log.i(TAG, "name:" + aName);
                            Log.i(TAG, "href:" + href);
                            Log.i(TAG, "typeno:" + typeno);
                            Log.i(TAG, "typedesc:" + typedesc);

                            eachMenuItem.setParlayNumber(number);
                            eachMenuItem.setParlaySeries(series);
                            eachMenuItem.setPCARDNO(PCARDNO);
                            eachMenuItem.setParlayName(aName);
                            eachMenuItem.setParlayHref(href);
                            eachMenuItem.setParlayTypeNo(typeno);
                            eachMenuItem.setParlayTypeDesc(typedesc);
                        }
                        // A missing or non-numeric min_legs or max_legs throws
                        // NumberFormatException, which neither catch clause handles, so it escapes
                        // this callback.
                        if (name.equalsIgnoreCase("PCARD_LEGS")) {
                            String minString = xpp.getAttributeValue(null, "min_legs");
                            String maxString = xpp.getAttributeValue(null, "max_legs");
                            minLegs = Integer.parseInt(minString);
                            maxLegs = Integer.parseInt(maxString);
                            WHParlayCardSelections.this.minLegs = minLegs;
                            WHParlayCardSelections.this.maxLegs = maxLegs;
                            Log.i(TAG, "minLegs maxLegs:" + minLegs + " " + WHParlayCardSelections.this.maxLegs);
                        }
                        // Resets the table, so PAYOFF elements before the last PCARD_PAYOFFS start
                        // are dropped; PAYOFF elements with no enclosing PCARD_PAYOFFS still go
                        // into the map created above.
                        if (name.equalsIgnoreCase("PCARD_PAYOFFS")) {
                            payoffTable = new HashMap<String, String>();
                        }
                        // Missing attributes yield a null key or value, which the HashMap accepts;
                        // a repeated num_legs keeps the last value.
                        if (name.equalsIgnoreCase("PAYOFF")) {
                            String numLegsString = xpp.getAttributeValue(null, "num_legs");
                            String valueString = xpp.getAttributeValue(null, "value");
                            payoffTable.put(numLegsString, valueString);
                            Log.i(TAG, "numLegsString valueString:" + numLegsString + " " + valueString);
                        }
                        if (name.equalsIgnoreCase("PCARD_AMTS")) {
                            parlayCardAMTConfigs = new ArrayList<WHParlayCardAMTConfigData>();
                        }
                        // The config is built at the start tag but only added at the matching end
                        // tag.
                        if (name.equalsIgnoreCase("AMT")) {
                            String minString = xpp.getAttributeValue(null, "min");
                            String maxString = xpp.getAttributeValue(null, "max");
                            String numLegsString = xpp.getAttributeValue(null, "num_legs");

                            eachConfig = new WHParlayCardAMTConfigData();
                            eachConfig.setNumLegs(numLegsString);
                            eachConfig.setMinAMT(minString);
                            eachConfig.setMaxAMT(maxString);
                            Log.i(TAG, "minString maxString numLegsString:" + eachConfig.getMinAMT() + " " + eachConfig.getMaxAMT() + " " + eachConfig.getNumLegs());
                        }


                        // The entry is built at the start tag and kept or dropped at the end tag
                        // according to its status.
                        if (name.equalsIgnoreCase("ENTRY")) {
                            String num = xpp.getAttributeValue(null, "number");
                            String dec = xpp.getAttributeValue(null, "description");
                            String status = xpp.getAttributeValue(null, "status");
                            String date = xpp.getAttributeValue(null, "date");
                            String time = xpp.getAttributeValue(null, "time");

                            eachParlayCardEntry = new WHParlayCardEntry();
                            eachParlayCardEntry.setParlayCardSelectionNumber(num);
                            eachParlayCardEntry.setParlayCardSelectionDescription(dec);
                            eachParlayCardEntry.setParlayCardSelectionStatus(status);
                            eachParlayCardEntry.setDate(date);
                            eachParlayCardEntry.setTime(time);
                            Log.i(TAG, "num dec stats:" + eachParlayCardEntry.getParlayCardSelectionNumber() + " " + eachParlayCardEntry.getParlayCardSelectionDescription() + " " + eachParlayCardEntry.getParlayCardSelectionStatus());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Appends the config built at the latest AMT start tag.
                        if (name.equalsIgnoreCase("AMT")) {
                            if (eachConfig != null) {
                                parlayCardAMTConfigs.add(eachConfig);
                            }
                        }

                        // Only statuses BON or BOFF, case-insensitively, are kept, and only the
                        // BON test trims first. For example, " BON " is kept but " BOFF " is not.
                        // A null status throws NullPointerException, which neither catch clause
                        // handles.
                        if (name.equalsIgnoreCase("ENTRY")) {
                            Log.i(TAG, "eng entry:" + eachParlayCardEntry.getParlayCardSelectionStatus().trim().equalsIgnoreCase("BON") + " " + eachParlayCardEntry.getParlayCardSelectionStatus());
                            if (eachParlayCardEntry != null) {
                                if (eachParlayCardEntry.getParlayCardSelectionStatus().trim().equalsIgnoreCase("BON")
                                        || eachParlayCardEntry.getParlayCardSelectionStatus().equalsIgnoreCase("BOFF")
                                        ) {
                                    parlayCardEntries.add(eachParlayCardEntry);
                                }
                            }
                        }

                        if (name.equalsIgnoreCase("PCARD_AMTS")) {
                            Log.i(TAG, "parlayCardAMTConfigs: " + parlayCardAMTConfigs.size());
                        }

                        if (name.equalsIgnoreCase("PCARD")) {
                            Log.i(TAG, "parlayCardEntries: " + parlayCardEntries.size());
                        }
                        break;
                }
                eventType = xpp.next();
            }

            // Publishes the parsed configs and payoff table together with the menu item held in
            // this object's field. Entries and leg limits are reachable only through this object's
            // getters.
            WHParlayCardEntriesSelectionManager.shareManager().setParlayCardAMTConfigs(parlayCardAMTConfigs);
            WHParlayCardEntriesSelectionManager.shareManager().setPayoffTable(payoffTable);
            WHParlayCardEntriesSelectionManager.shareManager().setParlayCardMenuItem(parlayCardMenuItem);

            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshDidFinish(this.TAG);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, this.TAG);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(WHConstant.INTERNET_CONNECTION_EXCEPTION, this.TAG);
            }
        }
    }

    /**
     * Runs before the download so the listener can show a loading state.
     */
    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}

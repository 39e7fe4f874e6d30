/*
 * Shows up to two bar charts, each comparing the user's shared time with an average, for one of
 * two family pairings chosen by an intent extra. statusProcces is a small state machine that sends
 * two server requests in sequence. Each successful reply reaches it through the shared
 * GlobalResponse field. The first reply fills barInfoFirst and sends the second request, and the
 * second reply fills barInfoSecond and draws. requestCounter makes the reply callback drop every
 * reply except the one to the newest request, and the share action sends whichever ticker
 * drawGraphics left in finalTicker.
 */
package com.braranex.kinlocate.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.holographlibrary.Bar;
import com.braranex.kinlocate.holographlibrary.BarGraph;
import com.braranex.kinlocate.util.XMLParser;

import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * StatisticsView visualize statistics information user´s location on family.
 */
public class StatisticsView extends AppBaseActivity {

    /**
     * Relation types passed to getTimeShared: family type 0 requests partner and then kids, and
     * type 1 requests mother and then father.
     */
    public static final String TYPE_TS_PARTNER ="partner";
    public static final String TYPE_TS_KIDS ="kids";
    public static final String TYPE_TS_MOTHER ="mother";
    public static final String TYPE_TS_FATHER ="father";

    BarGraph barGraphOne, barGraphTwo;
    RelativeLayout frameLayoutShare;
    TextView textViewMessage,textShare, textBarOne, textBarTwo,textTimeInfo;

    /**
     * Each round starts at GET_ONE_STATISTICS. After the first request it is
     * GET_WAIT_ONE_STATISTICS, which handles the first reply, and after the second request it is
     * GET_TWO_STATISTICS, which handles the second reply and draws.
     */
    Status status = Status.GET_ONE_STATISTICS;

    /**
     * Only 0 and 1 send requests and set the chart labels. Any other value shows the wait message,
     * sends nothing and leaves the labels from the layout.
     */
    int typeOfMamily = 0;
    public enum Status {
        GET_ONE_STATISTICS,
        GET_WAIT_ONE_STATISTICS,
        GET_TWO_STATISTICS,
        GET_WAIT_TWO_STATISTICS,
    }

    String sRol = null;

    /**
     * Initialize the views and read the family type and role
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        activityNameForAnalytics = "FamilyStatistics";
        setContentView(R.layout.activity_statistics_view);
        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras, since b is used without a null check. A missing
        // int reads as 0, the partner and kids pairing.
        typeOfMamily = (int) b.getInt("com.braranex.kinlocate.type_view");
        sRol = b.getString("com.braranex.kinlocate.rol");

        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        barGraphOne = (BarGraph)findViewById(R.id.graph_one);
        barGraphTwo = (BarGraph)findViewById(R.id.graph_two);
        frameLayoutShare = (RelativeLayout)findViewById(R.id.frameLayoutShare);
        textShare = (TextView)findViewById(R.id.textShare);
        textBarOne = (TextView)findViewById(R.id.textBarOne);
        textBarTwo = (TextView)findViewById(R.id.textBarTwo);
        textTimeInfo = (TextView)findViewById(R.id.textTimeInfo);

        refreshAction(false);

        if (typeOfMamily == 0) {
            textBarOne.setText(R.string.couplesJoinStatistics);
            textBarTwo.setText(R.string.parentsKidsJoinStatistics);
        }else if (typeOfMamily == 1) {
            textBarOne.setText(R.string.motherKidsJoinStatistics);
            textBarTwo.setText(R.string.fatherKidsJoinStatistics);
        }
        eventAnalytics("FamilyLove", "SeeFamilyStatistics", AppMethods.getRolLabelForAnalytics(sRol));
    }

    /**
     * Unbind references set up in the method onCreate
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
        unbindDrawables();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Initialize or refresh data
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen resets the round and fetches both values again. The request
        // counter discards replies still pending from an earlier round.
        status = Status.GET_ONE_STATISTICS;
        statusProcces();
    }

    /**
     * Initialize or refresh data
     * @param view
     */
    public void refreshView(View view) {
        // Same reset as onResume, so a manual refresh restarts from the first request.
        status = Status.GET_ONE_STATISTICS;
        statusProcces();
    }

    /**
     * Terminate the Activity
     *
     * @param view
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * Handles the current state once and moves it forward. onResume and refreshView call it with
     * GET_ONE_STATISTICS, and the reply callback calls it after storing a successful response in
     * GlobalResponse.
     */
    private void statusProcces() {
        switch (status){
            case GET_ONE_STATISTICS: {
                barInfoFirst = null;
                barInfoSecond = null;
                // Hides charts and share views until the round's replies arrive.
                showMessage(R.string.Wait);
                if (typeOfMamily == 0) {
                    getTimeShared(TYPE_TS_PARTNER);
                }else if (typeOfMamily == 1) {
                    getTimeShared(TYPE_TS_MOTHER);
                }
                status = Status.GET_WAIT_ONE_STATISTICS;
            }
            break;
            case GET_WAIT_ONE_STATISTICS:
            {
                barInfoFirst = null;
                // A reply that fails the check or does not parse leaves barInfoFirst null. The
                // second request is still sent, so one bad reply does not block the other chart.
                if (AppServerMethods.checkResponse(GlobalResponse, "Response statiscis step one", false)) {
                    barInfoFirst = new BarInfo();
                    if (!getInfoResponse(GlobalResponse, barInfoFirst)) {
                        barInfoFirst = null;
                    }
                }
                if (typeOfMamily == 0) {
                    getTimeShared(TYPE_TS_KIDS);
                }else if (typeOfMamily == 1) {
                    getTimeShared(TYPE_TS_FATHER);
                }
                status = Status.GET_TWO_STATISTICS;
            }
            break;
            case GET_TWO_STATISTICS:
            {
                barInfoSecond = null;
                // After drawing, status stays at GET_TWO_STATISTICS until onResume or refreshView
                // resets it.
                if (AppServerMethods.checkResponse(GlobalResponse, "Response statiscis step one", false)) {
                    barInfoSecond = new BarInfo();
                    if (!getInfoResponse(GlobalResponse, barInfoSecond)) {
                        barInfoSecond = null;
                    }
                }
                drawGraphics();
            }
            break;
        }
    }

    /**
     * Leaves only the message visible. Used for the wait, few-data and no-network texts.
     */
    private void showMessage(int text){
        barGraphOne.setVisibility(View.GONE);
        barGraphTwo.setVisibility(View.GONE);
        textBarOne.setVisibility(View.GONE);
        textBarTwo.setVisibility(View.GONE);
        frameLayoutShare.setVisibility(View.GONE);
        textTimeInfo.setVisibility(View.GONE);

        textViewMessage.setText(getString(text));
        textViewMessage.setVisibility(View.VISIBLE);
    }
    /**
     * draw graphics.
     */
    public void drawGraphics() {
        // The few-data message appears only when both replies were missing or unparsable. One
        // valid chart is enough to show the share area.
        if ((barInfoFirst == null) && (barInfoSecond == null)) {
            showMessage(R.string.infoMessageFewData);
        }else {
            textViewMessage.setVisibility(View.GONE);
            if (barInfoFirst != null) {
                ArrayList<Bar> points = new ArrayList<Bar>();
                Bar barTime = new Bar();
                barTime.setColor(getResources().getColor(R.color.barStatistics));
                barTime.setValueColor(getResources().getColor(R.color.valueStatistics));
                barTime.setName(getString(R.string.youStatistics));
                barTime.setValue(barInfoFirst.time);
                Bar barAverage = new Bar();
                barAverage.setColor(getResources().getColor(R.color.AppPrimaryColor));
                barAverage.setValueColor(getResources().getColor(R.color.valueStatistics));
                barAverage.setName(getString(R.string.averageStatistics));
                barAverage.setValue(barInfoFirst.average);
                points.add(barTime);
                points.add(barAverage);

                barGraphOne.setShowPopup(false);
                barGraphOne.setVisibility(View.VISIBLE);
                textBarOne.setVisibility(View.VISIBLE);
                barGraphOne.setBars(points);
                // When only one chart is drawn, its ticker becomes the share text. When both are
                // drawn, the second overwrites this one before the random pick below.
                textShare.setText(barInfoFirst.ticker);

                finalTicker = barInfoFirst.ticker;
            } else {
                barGraphOne.setVisibility(View.GONE);
            }

            if (barInfoSecond != null) {
                ArrayList<Bar> points = new ArrayList<Bar>();
                Bar barTime = new Bar();
                barTime.setColor(getResources().getColor(R.color.barStatistics));
                barTime.setValueColor(getResources().getColor(R.color.valueStatistics));
                barTime.setName(getString(R.string.youStatistics));
                barTime.setValue(barInfoSecond.time);
                Bar barAverage = new Bar();
                barAverage.setColor(getResources().getColor(R.color.AppPrimaryColor));
                barAverage.setValueColor(getResources().getColor(R.color.valueStatistics));
                barAverage.setName(getString(R.string.averageStatistics));
                barAverage.setValue(barInfoSecond.average);
                points.add(barTime);
                points.add(barAverage);

                barGraphTwo.setShowPopup(false);
                barGraphTwo.setVisibility(View.VISIBLE);
                textBarTwo.setVisibility(View.VISIBLE);
                barGraphTwo.setBars(points);
                textShare.setText(barInfoSecond.ticker);

                finalTicker = barInfoSecond.ticker;
            } else {
                barGraphTwo.setVisibility(View.GONE);
            }

            // With both charts present, each ticker has an even chance of being the shared text,
            // using a new Random on each draw.
            if ((barInfoFirst != null) && (barInfoSecond != null)) {
                Random r = new Random();
                if (r.nextBoolean()) {
                    finalTicker = barInfoFirst.ticker;
                } else {
                    finalTicker = barInfoSecond.ticker;
                }
                textShare.setText(finalTicker);
            }

            // Shown whenever at least one chart was drawn, even if the other graph stays hidden.
            frameLayoutShare.setVisibility(View.VISIBLE);
            textTimeInfo.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Body of the newest successful reply, written by the callback and read by statusProcces in
     * the state that follows.
     */
    String GlobalResponse = null;

    /**
     * Number of the latest request sent. A reply to an older request is ignored.
     */
    int requestCounter = 0;


    /**
     * Get time shared
     * @param type kind of relation to request
     */
    private void getTimeShared(String type) {
        refreshAction(true);
        // Incrementing before sending makes this request the only current one. Example: requests 1
        // and 2 are pending, and request 1's reply compares 1 with counter 2 and is dropped.
        final int requestId = ++requestCounter;
        AppServerMethods serverMethods = new AppServerMethods();
        serverMethods.getTimeShared(this,type,new AppServerMethods.OnFinishListener() {
            @Override
            public void onData(boolean bResult, String sResponse) {

                // A reply arriving after the activity is finishing is dropped, so the views of a
                // closing screen are not touched. A reply to an older request is dropped too.
                if (isFinishing() || requestId != requestCounter)
                    return;

                // Only the current reply reaches here, so hiding the refresh indicator cannot be
                // undone by a stale reply.
                refreshAction(false);
                if (bResult) {
                    GlobalResponse = sResponse;
                    statusProcces();
                }else {
                    // On failure status is not changed and no further request is sent, so the
                    // round stops until onResume or refreshView resets it.
                    textViewMessage.setText(getString(R.string.notificationMsgNotNet));
                    showMessage(R.string.notificationMsgNotNet);
                }
            }
        });
    }

    /**
     * Parsed values of one chart. time is the user's bar, average is the comparison bar, and
     * ticker is the text offered for sharing.
     */
    class BarInfo{
        String ticker;
        int time;
        int average;
    }

    BarInfo barInfoFirst = null;
    BarInfo barInfoSecond = null;


    /**
     * Reads the ticker, time and average attributes of the first kinlocate element. It returns
     * false when there is no such element or any RuntimeException occurs while parsing. For
     * example, time="12" average="8" gives bars of 12 and 8. On failure barInfo may be partly
     * filled, and both callers then discard it.
     */
    private boolean getInfoResponse(String sResponse, BarInfo barInfo) {

        boolean bRet = false;
        XMLParser parser = new XMLParser();
        try {
        NodeList nl = parser.getDomElement(sResponse)
                .getElementsByTagName("kinlocate");
        if (nl.getLength() > 0) {
            Element e = (Element) nl.item(0);
            barInfo.ticker = e.getAttribute("ticker");
            // A non-numeric time or average makes this method return false.
            barInfo.time = Integer.parseInt(e.getAttribute("time"));
            barInfo.average = Integer.parseInt(e.getAttribute("average"));
            bRet = true;
        }
        } catch (RuntimeException ex) {
            return false;
        }
        return bRet;
    }

    /**
     * Stays null until drawGraphics draws a chart. It is not cleared at the start of a round, so
     * it keeps the previous round's ticker until a new chart is drawn.
     */
    String finalTicker = null;
    /**
     * It allows to share through social networks general statistical information.
     * @param v View
     */
    public void onclickShared(View v){
        eventAnalytics("FamilyLove", "ShareFamilyStatistics", AppMethods.getRolLabelForAnalytics(sRol));

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The shared text is the chosen ticker followed by a fixed suffix, offered through the
        // system chooser.
        sharingIntent.putExtra(Intent.EXTRA_TEXT,finalTicker + " - share.familyfinder.example");
        startActivity(Intent.createChooser(sharingIntent,getString(R.string.app_mark_name)));
    }


}

/*
 * Sends a geolocation packet to the environment's position endpoint as a JSON-typed POST and
 * passes the downloader's lifecycle callbacks on to a data-refresh listener, tagging each one with
 * TAG. doGet reads the URL, builds a fresh downloader through initDownloader and then starts it.
 * The downloader later calls back doOnPreExecute, doOnPostExecute, downloadDidFinish or
 * downloadWithError.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;

public class WHVelveTecPositions implements WHDownloadTaskListener
{
    public static final String TAG = "WHVelveTecPositions";

    private WHDataRefreshListener dataRefreshListener;
    private String positionsUrl;
    private WHDownloader downloader;
    private Activity       activity;
    private WHGCManager      geoManager;

    public WHVelveTecPositions( WHGCManager manager, WHDataRefreshListener dataRefreshListener, Activity activity)
    {
        this.dataRefreshListener = dataRefreshListener;
        this.geoManager = manager;
        this.activity = activity;
    }

    public void doGet(String packetValue){
        Log.i(TAG, "doGet() started");
        // The URL is read again on every call, so a change of environment between calls applies to
        // the next request.
        positionsUrl = WHEnvironmentManager.shared().getPositionUrl();
        // initDownloader reads positionsUrl, so the URL has to be set first; each call creates a
        // new downloader.
        initDownloader(packetValue);

        downloader.processRequest();
    }

    private void initDownloader( String packetValue ){
        // The packet is sent as a POST parameter
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;

        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.setRequestURLString(positionsUrl);
        // The packet is appended as given after the key, with no encoding here, e.g. packet abc
        // gives the body geoPacket=abc.
        downloader.setPostParamsString("geoPacket=" + packetValue);

        downloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        downloader.addRequestProperty(WHAPIHelper.getGCSessionToken(activity));
    }


    @Override
    public void downloadDidFinish( String content ){
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    @Override
    public void downloadWithError( int error )
    {
        Log.i(TAG,"downloadWithError: "+error);

        if(dataRefreshListener != null)
        {
            dataRefreshListener.dataRefreshWithError(error, TAG);
        }
    }

    @Override
    public void doOnPostExecute( int statusCode, String message )
    {

        // Only HTTP 200 counts as success; any other code, e.g. 204, is passed to
        // dataRefreshWithError as the error value.
        if(statusCode == 200)
        {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }else
        {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }

    @Override
    public void doOnPreExecute()
    {
        if(dataRefreshListener != null)
        {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

}

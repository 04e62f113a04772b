/*
 * Callbacks around a download task: before it runs, after it runs with an item count, and on
 * finish or error.
 */
package com.wh.us.interfaces;

public interface WHDownloadTaskListener {

    void doOnPreExecute();

    void doOnPostExecute(int itemsToProcess, String error);

    void downloadDidFinish(String error);

    void downloadWithError(int error);
}

/*
 * Uploads queued report records to the configured report URL and deletes those the server
 * acknowledges. onHandleIntent loops: postPendingReports reads up to report_count_limit records,
 * posts them as a JSON array and returns the response body. That body is parsed as an array of
 * identifiers, whose records are then deleted. The loop ends when nothing is pending, the post
 * fails or the server returns an empty array, and any exception, malformed JSON included, ends the
 * run.
 */
package com.talmelix.flashcard.service;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import base.BaseIntentService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmelix.flashcard.entity.RealmReportItem;

import config.AppConfigManager;

import app.database.MemoryDatabase;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import log.Logger;

import io.IoUtils;

import app.util.HttpHelper;

public class ReportIntentService extends BaseIntentService {

    public ReportIntentService() {
        super("ReportIntentService");
    }

    @Override
    public final void onHandleIntent(@Nullable Intent intent) {
        Logger.log("onHandleIntent()# ");

        try {
            while (true) {
                String jsonString = postPendingReports();

                Logger.log("onHandleIntent()# jsonString: %s", jsonString);

                // post success return remove itemIds
                Gson gson = new Gson();
                // Gson returns null for a null string, so a failed post or an empty queue ends the
                // loop here.
                Long[] itemIds = gson.fromJson(jsonString, Long[].class); //得到ItemId 数组

                if (itemIds == null || itemIds.length == 0) {
                    Logger.log("onHandleIntent()# itemIds == null || itemIds.length == 0");
                    break;
                }

                MemoryDatabase.getInstance();
                Realm realm = MemoryDatabase.getRealm();
                // A transaction already open on this Realm is joined rather than nested, and only
                // a transaction begun here is committed.
                boolean inTransaction = realm.isInTransaction();
                if (!inTransaction) {
                    realm.beginTransaction();
                }
                RealmQuery<RealmReportItem> query = realm.where(RealmReportItem.class);
                // Deletes only records whose identifier the server returned; the rest stay queued
                // for the next pass.
                query.in("identifier", itemIds);
                query.findAll().deleteAllFromRealm();
                if (!inTransaction) {
                    realm.commitTransaction();
                }
                MemoryDatabase.closeRealm(realm);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Nullable
    public final String postPendingReports() {
        MemoryDatabase.getInstance();
        int reportCountLimit = AppConfigManager.getConfig(this).report_count_limit;
        Realm realm = MemoryDatabase.getRealm();
        RealmQuery<RealmReportItem> query = realm.where(RealmReportItem.class);
        // A limit of zero or below means every pending record is sent in one request.
        if (reportCountLimit > 0) {
            query.limit(reportCountLimit);
        }
        // The records are copied out of Realm so the list stays readable after the Realm is closed
        // on the next line.
        List<RealmReportItem> items = realm.copyFromRealm(query.findAll());
        MemoryDatabase.closeRealm(realm);

        if (items.isEmpty())
            return null;

        Logger.log("handleReportPost()# items.size(): %d", items.size());

        String jsonString = null;

        if (!items.isEmpty()) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            jsonString = gson.toJson(items);
        }

        Logger.log("handleReportPost()# jsonString: %s", jsonString);

        //创建POST请求
        if (TextUtils.isEmpty(jsonString)) {
            Logger.log("onHandleIntent()# doPost()# TextUtils.isEmpty(jsonString)");

            return null;
        }

        // A one-element array lets the catch block and the return share one result slot.
        final String[] result = {null};

        String reportUrl = AppConfigManager.getConfig(this).report_url;
        int timeout = AppConfigManager.getConfig(this).http_timeout;
        int method = HttpHelper.NONE;

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream output = null;

        try {
            URL url = new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // A timeout of zero or below leaves the connection's default timeouts in place.
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            OutputStream out = connection.getOutputStream();

            // On Android the default charset used by getBytes is UTF-8, matching the Charset
            // header.
            out.write(jsonString.getBytes());
            out.flush();

            // Any status other than 200 is thrown and caught below, so the method returns null and
            // the caller's loop stops.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(connection.getResponseCode() + ":" + connection.getResponseMessage());
            }

            inputStream = connection.getInputStream();
            output = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int length;

            while ((length = inputStream.read(buf)) != -1) {
                output.write(buf, 0, length);
            }

            result[0] = output.toString();

        } catch (Exception e) {
            e.printStackTrace();

            result[0] = null;

        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            // The streams are closed and the connection dropped whether the post succeeded or not.
            IoUtils.closeQuietly(inputStream, output);
        }

        return result[0];
    }
}

package com.talmelix.flashcard.upgrade.service;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import config.AppConfig2;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Answers upgrade_info.php on this machine; the app's config is pointed at it. */
public final class UpgradeServer {
    private final HttpServer server;
    public volatile String query;
    public volatile int status = 200;
    public volatile String body = "";

    public UpgradeServer(Context context) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upgrade_info.php", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        AppConfig2.getConfig(context).upgrade_info_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upgrade_info.php";
    }

    /** Runs the service on the intent the app started. */
    public static void run(Intent intent) {
        Robolectric.buildIntentService(UpgradeInfoIntentService.class, intent).create().handleIntent();
    }

    public void stop() {
        server.stop(0);
    }
}

package renvalia.vkmacecontrol;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Posts a report to the Discord webhook at discord.webhook-url. The post is sent asynchronously, so
 * the main thread never waits for Discord.
 */
public class DiscordWebhook {

    public static void send(VkMaceControl plugin, String msg) {

        String url = plugin.getConfig().getString("discord.webhook-url");

        if (url == null || url.isEmpty())
            return;

        String json = "{\"content\": \"" + msg
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n") + "\"}";

        HttpClient.newHttpClient().sendAsync(
                HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .build(),
                HttpResponse.BodyHandlers.discarding()
        );
    }
}

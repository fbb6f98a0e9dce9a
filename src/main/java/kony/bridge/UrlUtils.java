package kony.bridge;

import java.util.ArrayList;
import java.util.List;

public class UrlUtils {
    /**
     * Keeps every URL in call order, duplicates included; nothing removes entries.
     */
    private static final List<String> requestedUrls = new ArrayList<String>();

    /** Records the URL among those the app has requested. */
    public static void registerUrl(String url) {
        requestedUrls.add(url);
    }
}

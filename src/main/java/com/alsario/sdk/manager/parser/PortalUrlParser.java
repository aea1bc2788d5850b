/*
 * Picks a captive-portal login URL out of a parsed HTML page by trying three strategies in order
 * and returning the first non-null result. A page titled "Redirect" yields its first anchor's
 * href. Otherwise a form named CMCCWLANFORM becomes a GET URL. Failing both, the first anchor's
 * href is used, unless the title contains 百度, which yields the marker "Already onLine". A null
 * document gives null.
 */
package com.alsario.sdk.manager.parser;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PortalUrlParser {

    /**
     * The title-gated redirect check must run before the ungated anchor fallback, since both read
     * the same first anchor.
     */
    public static String findPortalUrl(Document doc) {
        String url = extractRedirectLink(doc);
        if (url == null) {
            url = buildCmccLoginUrl(doc);
        }
        if (url == null) {
            url = extractTagAttribute(doc, "a", "href");
        }
        return url;
    }

    // A Baidu page title means the device is already online.
    private static String extractTagAttribute(Document doc, String tagName, String attributeName) {
        String attribute = null;
        if (doc != null) {
            String title = doc.title();
            if (title.contains("百度")) {
                // This is a status marker rather than a URL, so callers must tell it apart from a
                // real address.
                attribute = "Already onLine";
            } else if (doc.getElementsByTag(tagName) != null) {
                Element element = doc.getElementsByTag(tagName).first();
                if (element != null) {
                    String redirectUrl = element.attr(attributeName);

                    // jsoup returns an empty string for a missing attribute, so an anchor without
                    // this attribute leaves the result null.
                    if (!redirectUrl.equals("")) {
                        redirectUrl.replaceAll("&amp;", "&");
                        attribute = redirectUrl;
                    }
                }
            }
        }
        return attribute;
    }

    private static String extractRedirectLink(Document doc) {
        String redirectUrl = null;
        if (doc != null) {
            String title = doc.title();
            if (doc.getElementsByTag("a") != null) {
                Element linkHref = doc.getElementsByTag("a").first();
                if (linkHref != null) {
                    redirectUrl = linkHref.attr("href");
                    if (title != null && title.equals("Redirect")) {
                        redirectUrl.replaceAll("&amp;", "&");
                    } else {
                        // With any other title the href is dropped, so the form strategy gets a
                        // chance.
                        redirectUrl = null;
                    }
                }
            }
        }
        return redirectUrl;
    }

    // Builds the CMCC login form's action URL with its named inputs as the query string.
    private static String buildCmccLoginUrl(Document doc) {
        String link = null;
        boolean loop = true;
        while (loop && doc != null) {
            Elements forms = doc.getElementsByTag("form");
            if (forms != null && forms.select("[name=CMCCWLANFORM]") != null) {
                Element form = forms.select("[name=CMCCWLANFORM]").first();
                if (form != null) {
                    link = form.attr("action");
                    Elements inputs = form.select("input[name]");
                    // A form with no named inputs returns its bare action with no "?" appended.
                    if (inputs != null && inputs.size() != 0) {
                        String queryStr = "";
                        for (int i = 0; i < inputs.size(); i++) {
                            Element input = inputs.get(i);
                            if (i != 0) {
                                queryStr += "&";
                            }
                            // Inputs a=1 and b=2 produce "a=1&b=2", giving for example
                            // "/login?a=1&b=2".
                            queryStr += input.attr("name");
                            queryStr += "=";
                            queryStr += input.attr("value");
                        }
                        link += "?" + queryStr;
                    }
                }
            }
            loop = false;
        }
        return link;
    }
}

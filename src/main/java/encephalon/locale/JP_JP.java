/*
 * Supplies a second label set for the same seventeen LocaleBase fields, assigned in the
 * constructor in the same way as the English set.
 */
package main.java.encephalon.locale;

public class JP_JP extends LocaleBase {
    public JP_JP() {
        SERVER_TITLE = "ENCEPHALON";
        KV_KEY = "\u00e5\ufffd\ufffd";
        KV_VALUE = "\u00e3\u0192\ufffd\u00e3\u0192\u00aa\u00e3\u0192\u00a5\u00e3\u0192\u00bc";
        REQUEST_PROTOCOL = "\u00e8\u00a6\ufffd\u00e7\u00b4\u201e";
        // From here on, each label is the English text with a leading "J"; the title and the first
        // three labels use other strings.
        REQUEST_CONTEXTPATH = "JContext Path";
        REQUEST_SCHEME = "JScheme";
        REQUEST_QUERYSTRING = "JQueryString";
        REQUEST_REQUEST_URL = "JRequest URL";
        REQUEST_METHOD = "JMethod";
        REQUEST_LOCAL_NAME = "JLocal Name";
        REQUEST_PATH_TRANSLATED = "JPath Translated";
        REQUEST_REMOTE_HOST = "JRemote Host";
        REQUEST_LOCAL_PORT = "JLocal Port";
        REQUEST_SERVER_NAME = "JServer Name";
        REQUEST_CONTENT_LENGTH = "JContent Length";
        REQUEST_PATH_INFO = "JPath Info";
        REQUEST_HEADER = "JHeader";
    }
}

/*
 * Holds every display label as a public mutable String with a bracketed placeholder default.
 * Subclasses assign their own text in their constructors. Field initializers run before a subclass
 * constructor body, so those assignments win. A label that a subclass skips keeps its placeholder,
 * which makes the gap visible wherever it is shown.
 */
package main.java.encephalon.locale;

public class LocaleBase {
    public LocaleBase(){

    }

    public String SERVER_TITLE = "[*ENCEPHALON*]";

    public String KV_KEY = "[*UNDEFINED*]";
    public String KV_VALUE = "[*UNDEFINED*]";

    public String REQUEST_CONTEXTPATH = "[*UNDEFINED*]";

    public String REQUEST_SCHEME = "[*UNDEFINED*]";
    public String REQUEST_PROTOCOL = "[*UNDEFINED*]";

    public String REQUEST_QUERYSTRING = "[*UNDEFINED*]";
    public String REQUEST_REQUEST_URL = "[*UNDEFINED*]";
    public String REQUEST_METHOD = "[*UNDEFINED*]";

    public String REQUEST_LOCAL_NAME = "[*UNDEFINED*]";
    public String REQUEST_PATH_TRANSLATED = "[*UNDEFINED*]";
    public String REQUEST_REMOTE_HOST = "[*UNDEFINED*]";
    public String REQUEST_LOCAL_PORT = "[*UNDEFINED*]";
    public String REQUEST_SERVER_NAME = "[*UNDEFINED*]";
    public String REQUEST_CONTENT_LENGTH = "[*UNDEFINED*]";
    public String REQUEST_PATH_INFO = "[*UNDEFINED*]";
    public String REQUEST_HEADER = "[*UNDEFINED*]";
}

/*
 * Holds one locale and returns it with its concrete type, so callers need no cast.
 */
package main.java.encephalon.locale;

public class Localizer<L extends LocaleBase> {

    private L loc;

    public Localizer(L locale) {
        loc = locale;
    }

    public L getLocale() {
        return loc;
    }
}

/*
 * Session type fixed to plain LocaleBase through the marker interface, with no state or behaviour.
 */
package main.java.encephalon.session;

import main.java.encephalon.locale.LocaleBase;

public class UserSession implements SessionInterface<LocaleBase> {
}

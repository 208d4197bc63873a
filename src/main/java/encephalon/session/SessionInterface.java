/*
 * Empty marker interface whose type parameter must extend LocaleBase, so implementers need no
 * methods.
 */
package main.java.encephalon.session;

import main.java.encephalon.locale.LocaleBase;

public interface SessionInterface<T extends LocaleBase> {
}

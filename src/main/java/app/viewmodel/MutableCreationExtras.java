/*
 * Creation extras that start as a copy of another set's entries. The int constructor ignores its
 * argument and starts from Empty.INSTANCE.
 */
package app.viewmodel;

import app.checks.Checks;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras(int unused) {
        this(Empty.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        Checks.checkNotNullParameter(initialExtras, "initialExtras");
        this.extras.putAll(initialExtras.extras);
    }
}
